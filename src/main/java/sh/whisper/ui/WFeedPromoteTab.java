/*
 * Shows a title, a share button and an invite card for one group. The share link is cached in a
 * Bundle keyed by channel. share uses the cached link at once; otherwise it notifies the fetch
 * listener and asks the remote client for a link, and onComplete stores the answer and opens the
 * share chooser. setup binds the activity and group and drops the cache when the group changes.
 * Restore saved state only after setup, because the first setup with a group id replaces the
 * bundle.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.data.WFeed;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;

/**
 * Tab on a group page that invites people to the group: it asks the server for the group's share
 * link (kept for the life of the screen, and across its saved state) and hands it to the share
 * sheet.
 */
public class WFeedPromoteTab extends LinearLayout implements WRequestListener {

    public interface FetchBranchUrlListener {
        void onStart();

        void onComplete();
    }

    /**
     * The only channel used: it is both the key in urls and the channel name sent with the link
     * request.
     */
    private static final String CHANNEL = "share_sheet";

    private final WTextView titleView;
    private final WButton shareButton;
    private final AnonymouslyInviteCard inviteCard;
    private FetchBranchUrlListener fetchListener;
    private Activity activity;
    private WFeed feed;
    /**
     * Maps a channel to its link; it holds at most the one "share_sheet" entry.
     */
    private Bundle urls = new Bundle();

    public WFeedPromoteTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new WTextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(R.string.promote_group);
        addView(titleView);
        shareButton = new WButton(context);
        shareButton.setText(R.string.story_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        addView(shareButton);
        // Invites the user's contacts to the group anonymously.
        inviteCard = new AnonymouslyInviteCard(context, null);
        addView(inviteCard);
    }

    public void setFetchBranchUrlListener(FetchBranchUrlListener listener) {
        this.fetchListener = listener;
    }

    public void setup(Activity activity, WFeed feed) {
        String oldKey = this.feed != null ? this.feed.getFeedId() : null;
        this.activity = activity;
        this.feed = feed;
        inviteCard.setwFeed(feed);
        // A null group or a different group id starts an empty cache, while the same group keeps
        // its link.
        if (feed == null || !TextUtils.equals(oldKey, feed.getFeedId())) {
            urls = new Bundle();
        }
    }

    public void onShown() {
        if (feed != null) {
            WhisperAnalytics.trackEvent2("Promote Tab Shown", new Pair<String, Object>("feed_id", feed.getFeedId()));
        }
    }

    public Bundle getSaveStateBundle() {
        // Returns the live bundle, not a copy, so a link fetched later also lands in what the
        // caller holds.
        return urls;
    }

    public void setUrlsFromSavedState(Bundle saved) {
        if (saved != null) {
            // A null bundle keeps the current cache.
            urls = saved;
        }
    }

    private void share() {
        if (feed == null) {
            return;
        }
        String url = urls.getString(CHANNEL);
        if (!TextUtils.isEmpty(url)) {
            startShare(url);
            return;
        }
        if (fetchListener != null) {
            // Lets the host show progress; this class's onComplete calls the matching listener
            // method whatever the result.
            fetchListener.onStart();
        }
        WhisperRemoteClient.getInstance().createShareLink(feed.getFeedId(), "feed", "promote", CHANNEL, this);
    }

    private void startShare(String url) {
        if (activity == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        // The group's title, or null when no group is set, becomes the chooser's title.
        activity.startActivity(Intent.createChooser(send, feed != null ? feed.getTitle() : null));
    }

    @Override
    public void onComplete(int requestId, boolean success, final Bundle data) {
        // Posted so that the listener call and the share start on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (fetchListener != null) {
                    fetchListener.onComplete();
                }
                // The link is read from the "data" entry. A missing or empty link caches and
                // shares nothing, leaving the listener call as the only effect.
                String url = data != null ? data.getString("data") : null;
                if (!TextUtils.isEmpty(url)) {
                    // Cached before sharing so the next tap can share without a new request.
                    urls.putString(CHANNEL, url);
                    startShare(url);
                }
            }
        });
    }
}
