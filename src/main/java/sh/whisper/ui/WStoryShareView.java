/*
 * A centered text button that shares a story's link. setShareData supplies the activity and feed
 * and hides the button when there is no link. A tap then opens the system share sheet with the
 * link as plain text and tracks the share under the feed's id.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import sh.whisper.data.WFeed;
import sh.whisper.tracking.WhisperAnalytics;

/**
 * Share button of a story: sends the story's link through the system share sheet.
 */
public class WStoryShareView extends WTextView {

    private Activity activity;
    private WFeed feed;

    public WStoryShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setStyle(FontStyle.MEDIUM);
        // A label set in the layout XML is kept; the default label is used only when none was
        // given.
        if (getText() == null || getText().length() == 0) {
            setText(sh.whisper.R.string.story_share);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void setShareData(Activity activity, WFeed feed) {
        this.activity = activity;
        this.feed = feed;
        // Without a share URL there is nothing to send, so the button takes no space at all.
        setVisibility(feed != null && !TextUtils.isEmpty(feed.getShareUrl()) ? VISIBLE : GONE);
    }

    private void share() {
        // A tap can come before setShareData, or after a feed without a link was set, so nothing
        // happens then.
        if (activity == null || feed == null || TextUtils.isEmpty(feed.getShareUrl())) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, feed.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, feed.getShareUrl());
        activity.startActivity(Intent.createChooser(send, feed.getTitle()));
        // This is tracked once the chooser has been started, not when the user finishes sharing.
        WhisperAnalytics.trackEvent2("Story Shared", new Pair<String, Object>("feed_id", feed.getFeedId()));
    }
}
