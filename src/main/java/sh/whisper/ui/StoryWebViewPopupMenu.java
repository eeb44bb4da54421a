/*
 * Holds the page address given by setUrl and builds two menu items over it when the base menu asks
 * for them. Both items close the menu first, then do nothing if no address was set or it is empty.
 */
package sh.whisper.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import sh.whisper.R;

/**
 * Overflow menu of the in-story web page: copy its address or open it in the browser.
 */
public class StoryWebViewPopupMenu extends WOverflowPopupMenu {

    private String url;

    public StoryWebViewPopupMenu(Context context) {
        super(context);
    }

    public StoryWebViewPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same as dismiss, offered under this name for callers.
     */
    public void hide() {
        dismiss();
    }

    @Override
    protected void populateItems() {
        addDefaultItem(getResources().getString(R.string.story_menu_copy_link), NO_ICON, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!TextUtils.isEmpty(url)) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Stored with the label "url"; it replaces whatever the clipboard held before.
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                }
            }
        });
        addDefaultItem(getResources().getString(R.string.story_menu_open_browser), NO_ICON, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The view's context may not be an Activity, and starting an activity from a
                    // non-activity context requires this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
