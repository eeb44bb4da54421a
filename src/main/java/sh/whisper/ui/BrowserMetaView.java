/*
 * Action bar under a whisper in the browser, with heart, chat, reply and share buttons that turn
 * taps into EventBus dispatches carrying the bound whisper. setW sets the heart count and its
 * selected state, and picks which buttons show depending on whether the whisper is the user's own,
 * an ad, or someone else's. setWFeed supplies the feed whose title, type and id are added to the
 * chat and share bundles when set. Heart taps are not handled here; they go to the
 * HeartToggleListener, which can push the new state back through updateHeart.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;

public class BrowserMetaView extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = "WBrowserMetaView";

    private W whisper;
    private WButton heartButton;
    private WButton chatButton;
    private WButton replyButton;
    private WButton shareButton;
    private View chatShareContainer;
    private HeartToggleListener heartToggleListener;
    private WFeed sourceFeed;

    /**
     * Callback for heart taps; without one, tapping the heart does nothing.
     */
    public interface HeartToggleListener {
        void toggleHeart();
    }

    public BrowserMetaView(Context context) {
        super(context);
        initView();
    }

    public BrowserMetaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public BrowserMetaView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.browser_meta_view, this);
        heartButton = findViewById(R.id.heart_meta);
        heartButton.setOnClickListener(this);
        chatButton = findViewById(R.id.chat_meta);
        chatButton.setOnClickListener(this);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        replyButton = findViewById(R.id.reply_meta);
        chatShareContainer = findViewById(R.id.chat_share_container);
        replyButton.setOnClickListener(this);

        // Makes the bar consume taps on its empty areas, so they do not reach the views behind it.
        setClickable(true);
    }

    public void setHeartToggleListener(HeartToggleListener listener) {
        heartToggleListener = listener;
    }

    public void setWFeed(WFeed feed) {
        sourceFeed = feed;
    }

    /**
     * Changes only the button and not whisper.hearts, so the next setW redraws from the whisper's
     * own fields.
     */
    public void updateHeart(boolean liked, String text) {
        heartButton.setSelected(liked);
        heartButton.setText(text);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.reply_meta:
                Bundle params = new Bundle();
                params.putString("source_type", "browser");
                params.putString("source_tab", "home");
                params.putParcelable("parent_wid", whisper);
                EventBus.dispatchEvent("add_whisper_create_fragment", null, params);
                break;
            case R.id.heart_meta:
                if (heartToggleListener != null) heartToggleListener.toggleHeart();
                break;
            case R.id.chat_meta:
                // Chat opens only for a bound whisper that is not the user's own.
                if (whisper == null || whisper.mine) break;
                Bundle b = new Bundle();
                b.putParcelable("w", whisper);
                b.putString("origin", "browser");
                if(sourceFeed != null){
                    b.putString("source_feed_name", sourceFeed.getTitle());
                    b.putString("source_feed_id", sourceFeed.getFeedId());
                }
                EventBus.dispatchEvent("add_message_fragment", null, b);
                // Tracks the chat open with the feed title when a feed was set, or null otherwise.
                WhisperAnalytics.trackBrowserChat(false, whisper, sourceFeed != null ? sourceFeed.getTitle() : null);
                break;
            case R.id.share_button:
                if (whisper != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("share_whisper_flag", null);
                    bundle.putParcelable("w", whisper);
                    if(sourceFeed != null){
                        bundle.putString("source_feed", sourceFeed.getTitle());
                        bundle.putString("source_type", sourceFeed.getFeedType());
                        bundle.putString("source_feed_id", sourceFeed.getFeedId());
                    }
                    // Always added, whether or not a feed was set, so the share screen can tell it
                    // was opened from the browser.
                    bundle.putString("source", "browser");
                    EventBus.dispatchEvent("add_wshare_fragment", null, bundle);
                }
                break;

        }

    }

    public void setW(W whisper) {
        // A null whisper leaves the previous whisper and the button states unchanged.
        if (whisper != null) {
            this.whisper = whisper;
            // display hearts
            if (this.whisper.hearted && this.whisper.hearts == 0) {
                heartButton.setText(String.valueOf(this.whisper.hearts + 1));
            } else {
                int hearts = Math.max(this.whisper.hearts, 0);
                if (hearts > 0) {
                    heartButton.setText(String.valueOf(hearts));
                } else {
                    heartButton.setText(getResources().getString(R.string.heart));
                }
            }
            if (this.whisper.hearted) {
                heartButton.setSelected(true);
            } else {
                heartButton.setSelected(false);
            }

            // Own whispers get share and reply but no chat, other users' whispers get chat and
            // reply but no share, and ads hide chat and reply.
            if (this.whisper.mine) {
                chatButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                replyButton.setVisibility(View.VISIBLE);
                chatShareContainer.setVisibility(View.VISIBLE);
            } else if (this.whisper.ad) {
                chatButton.setVisibility(View.GONE);
                replyButton.setVisibility(View.GONE);
                // Share is hidden only for video ads; for other ads it keeps whatever visibility
                // the previous setW left.
                if (this.whisper.video) {
                    shareButton.setVisibility(View.GONE);
                }
                chatShareContainer.setVisibility(View.GONE);
            } else {
                chatButton.setVisibility(View.VISIBLE);
                replyButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                chatShareContainer.setVisibility(View.VISIBLE);
            }

        }
    }
}
