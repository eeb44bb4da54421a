/*
 * Shows one suggested feed as a tappable card with a header image, the feed name, an optional
 * member count and a join button. bind attaches a feed and wires two actions: tapping the card
 * dispatches an event to open that feed, and tapping the join button asks the remote client to
 * subscribe or unsubscribe. The card listens for that feed's subscription-status event only while
 * it is both bound and attached to a window. That event hides the spinner and, on success, updates
 * the feed and the button. bind can be called again to reuse the card for another feed.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;

public class WSuggestedFeedCard extends LinearLayout implements Subscriber {

    private static final float HEADER_ASPECT_RATIO = .359375f;

    private WFeed feed;

    private boolean fromWhisper;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. bind checks it so that a card
     * bound while off screen does not subscribe until it is attached.
     */
    private boolean attached;

    private WTextView feedName;
    private WTextView userCountText;
    private AspectImageView headerImage;
    private WProgressBar progressBar;
    private WJoinButton joinButton;

    public WSuggestedFeedCard(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor calls this. It inflates the card layout into this view and caches the
     * child views. The child fields are set only when the system returns an inflater.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.card_suggested_feed, this);
            this.setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.grey_border);
            feedName = (WTextView) findViewById(R.id.feed_name);
            headerImage = (AspectImageView) findViewById(R.id.card_header_image);
            headerImage.setAspectRatio(HEADER_ASPECT_RATIO);
            joinButton = (WJoinButton) findViewById(R.id.card_join_button);
            joinButton.setStyle(false, R.drawable.join_group_button_stroke);
            progressBar = (WProgressBar) findViewById(R.id.progress_bar);
            userCountText = (WTextView) findViewById(R.id.feed_user_count);
        }
    }

    /**
     * Sets the name and the member-count line. For a promoted feed the name gets two leading
     * spaces and a badge image span replaces the first one, leaving the second as a gap. For
     * example, "  News" shows the badge, a space, then News.
     */
    private void bindFeed(WFeed f, boolean showUserCount) {
        CharSequence name;
        if (f.isPromoted()) {
            SpannableString s = new SpannableString("  " + f.getName());
            s.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            name = s;
        } else {
            name = f.getName();
        }
        feedName.setText(name);
        if (showUserCount) {
            // The member count picks the plural form and also fills the format argument, so a
            // count of 1 and a count of 5 can produce differently worded strings.
            String text = getResources().getQuantityString(R.plurals.group_members, f.getMemberCount(), f.getMemberCount());
            userCountText.setText(text);
            userCountText.setVisibility(VISIBLE);
        } else {
            userCountText.setVisibility(GONE);
        }
    }

    @Override
    public void event(String aEvent, String anEventId, Bundle aBundle) {
        // Only the event keyed by the current feed's key is handled, so cards for other feeds
        // ignore it. Any matching event, success or not, ends the pending state that the join
        // button started.
        if (("feed_subscription_status_changed" + feed.getKey()).equals(aEvent)) {
            progressBar.setVisibility(GONE);
            joinButton.setVisibility(VISIBLE);
            // On failure the feed and the button keep their previous subscribed state. A missing
            // subscribed flag reads as false.
            if (aBundle.getBoolean("call_success")) {
                Boolean b = aBundle.getBoolean("subscribed");
                feed.setSubscribed(b);
                joinButton.setSelected(b);
            }
        }
    }

    public void bind(WFeed f, final String anOrigin, final boolean showUserCount, boolean fromWhisper) {
        if (f == null)
            return;

        // Moves the listener from the old feed's event key to the new one, so a reused card never
        // reacts to events for a feed it no longer shows.
        if (feed != null)
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getKey(), this);
        feed = f;
        if (attached)
            EventBus.subscribe("feed_subscription_status_changed" + feed.getKey(), this);
        this.fromWhisper = fromWhisper;
        // The listener reads the feed field at tap time, so it always opens the feed that is
        // currently bound. The origin id is added only when it is non-empty.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                feed.setOpened(true);
                Bundle b = new Bundle();
                b.putParcelable("wfeed_key", feed);
                b.putString("source", fromWhisper ? "whisper" : "featured");
                if (!TextUtils.isEmpty(anOrigin))
                    b.putString("source_wid", anOrigin);
                EventBus.dispatchEvent("swap_qr_feed_fragment", null, b);
                if (fromWhisper)
                    WhisperAnalytics.trackEvent2("Card Tapped",
                        new Pair<>("type", "related_tribe"),
                        new Pair<>("target_feed_name", feed.getName()),
                        new Pair<>("target_feed_id", feed.getId()));
            }
        });
        joinButton.setSelected(feed.isSubscribed());
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A subscribed mandatory feed ignores the tap. Otherwise the button becomes
                // INVISIBLE, which keeps its space, and the progress bar shows until the status
                // event arrives. The source is whisper or featured. The last argument is the
                // lower-cased feed name when the card came from a whisper, otherwise discover.
                boolean joined = feed.isSubscribed();

                if (joined) {
                    if (!feed.isMandatory()) {
                        joinButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        WhisperRemoteClient.getInstance().unsubscribeFeed(feed, fromWhisper ? "whisper" : "featured", fromWhisper ? feed.getName().toLowerCase() : "discover");
                    }
                } else {
                    joinButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    WhisperRemoteClient.getInstance().subscribeFeed(feed, "none", fromWhisper ? "whisper" : "featured", fromWhisper ? feed.getName().toLowerCase() : "discover");
                }
            }
        });

        // Without a header URL the solid background is set directly. With one, Picasso shows that
        // same drawable while loading and on error, then fits and center-crops the loaded image.
        if (!TextUtils.isEmpty(feed.getHeaderImageUrl())) {
            Whisper.picasso
                .load(feed.getHeaderImageUrl())
                .placeholder(R.drawable.feed_header_solid_bg)
                .error(R.drawable.feed_header_solid_bg)
                .fit()
                .centerCrop()
                .into(headerImage);
        } else {
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
        }
        bindFeed(f, showUserCount);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WSuggestedFeedCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public WSuggestedFeedCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public WSuggestedFeedCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Subscribes to the bound feed's status event, and logs a view only when the card came from a
     * whisper. Before the first bind the feed is null, so nothing happens here.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (feed != null) {
            EventBus.subscribe("feed_subscription_status_changed" + feed.getKey(), this);
            if (fromWhisper)
                WhisperAnalytics.trackEvent2("Card Viewed",
                    new Pair<>("type", "related_tribe"),
                    new Pair<>("target_feed_name", feed.getName()),
                    new Pair<>("target_feed_id", feed.getId()));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (feed != null)
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getKey(), this);
    }
}
