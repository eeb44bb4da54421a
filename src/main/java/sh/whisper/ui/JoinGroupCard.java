/*
 * Shows one group feed as a card with a header image, a name, an optional member count and a join
 * button that changes the subscription through the remote API. The constructor inflates and styles
 * the layout by card type, and setupViewForFeed must then be called to bind a feed, wire the
 * clicks and subscribe to that feed's status-change event on the EventBus. A join tap hides the
 * button behind a spinner and fires a remote call; the matching event reaches event(), which
 * restores the button and applies the new status. setupViewForFeed and the attach/detach callbacks
 * share the registered flag.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRemote;
import sh.whisper.util.WUtil;

public class JoinGroupCard extends RelativeLayout implements Subscriber {

    /**
     * Header height as a fraction of width; it is applied both to the image and to the overlay in
     * initViews.
     */
    private static final float HEADER_ASPECT_RATIO = 0.359375f;
    private WTextView topTextView;
    private WTextView feedNameView;
    private AspectImageView headerImage;
    private WProgressBar progressBar;
    private WJoinButton joinButton;
    private WFeed feed;
    /**
     * True while this card counts itself subscribed on the EventBus for feed's event; checked
     * before subscribing or unsubscribing.
     */
    private boolean registered;
    private WTextView  userCountView;
    private View headerOverlay;
    /**
     * One of the CARD_TYPE_ constants, fixed at construction; initViews and setupViewForFeed read
     * it to pick the top label's text, icon and visibility.
     */
    private int cardType;
    public static final int CARD_TYPE_TOP_FEATURED = 0;
    public static final int CARD_TYPE_IN_STORIES = 1;

    /**
     * Builds a listener that treats touches on the top label's right compound drawable as taps on
     * an info icon; infoValue comes from setupViewForFeed's infoId.
     */
    private View.OnTouchListener createInfoTouchListener(final int infoValue) {
        return new View.OnTouchListener() {

            // Extra hit area to the left of the icon.
            final int touchPaddingPx = WUtil.dipToPixels(10.0f);
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable.
            final int drawableIndex = 2; // right

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WTextView tv = (WTextView) v;
                Drawable[] drawables = tv.getCompoundDrawables();
                Drawable rightDrawable = drawables[drawableIndex];
                View view = v;

                // Hit test: a 600 px wide label with a 48 px icon and 30 px padding (10 dp at
                // density 3) accepts x ≥ 522. Returning true for every action in that zone,
                // ACTION_DOWN included, keeps the view receiving the later ACTION_UP; touches
                // outside return false and pass on.
                if (rightDrawable != null && event.getX() >= (view.getWidth() - (rightDrawable.getBounds().width() + touchPaddingPx))) {
                    // Only the release opens the dialog, so one tap shows it once.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        VerifiedFeedsInfoDialog dialog = new VerifiedFeedsInfoDialog(getContext());
                        // Positive values show the goal-count message; any other value, such as a
                        // negative id, falls back to the generic text.
                        if (infoValue > 0) {
                            dialog.showGoalCountInfo(infoValue);
                        } else {
                            dialog.showGenericGoalInfo();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Views are inflated here, but no feed is bound until setupViewForFeed.
     */
    public JoinGroupCard(Context context, int cardType) {
        super(context);
        this.cardType = cardType;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater comes back, nothing is inflated and every view field stays null.
        if (inflater != null) {
            inflater.inflate(R.layout.card_join_group, this);
            View layout = findViewById(R.id.feed_info_layout);
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // -1 is RelativeLayout.TRUE; this pins the info block to the card's bottom, and the
            // step below pins the top label to its top, on top of the inflated layout's rules.
            bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layout.setLayoutParams(bottomLayoutParams);

            topTextView = (WTextView) findViewById(R.id.top_textview);
            RelativeLayout.LayoutParams topTextViewLayoutParams = (RelativeLayout.LayoutParams) topTextView.getLayoutParams();
            topTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            topTextView.setLayoutParams(topTextViewLayoutParams);

            // Only the featured type gets the more_info icon on the right, which the touch
            // listener later hit-tests; the stories type gets the label alone.
            switch (this.cardType) {
                case CARD_TYPE_TOP_FEATURED:
                    topTextView.setText(getResources().getString(R.string.featured_groups));
                    topTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.more_info),null);
                    break;
                case CARD_TYPE_IN_STORIES:
                    topTextView.setText(getResources().getString(R.string.browser_story_pager_whisper_seen_in));
                    break;
            }
            feedNameView = (WTextView) findViewById(R.id.feed_name);
            headerImage = (AspectImageView) findViewById(R.id.card_header_image);
            headerImage.setAspectRatio(HEADER_ASPECT_RATIO);
            headerOverlay = findViewById(R.id.card_header_overlay);
            // Overlay height is computed from the full display width, not the card's measured
            // size: a 1080 px wide display gives round(0.359375 × 1080) = 388 px.
            RelativeLayout.LayoutParams headerOverlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(HEADER_ASPECT_RATIO * Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels));
            headerOverlay.setLayoutParams(headerOverlayParams);
            joinButton = (WJoinButton) findViewById(R.id.join_button);
            joinButton.setStyle(false, R.drawable.join_group_button);
            progressBar = (WProgressBar) findViewById(R.id.progress_bar);
            userCountView = (WTextView) findViewById(R.id.feed_user_count);
            // Tint lists for the indeterminate drawable exist from Lollipop on; older versions get
            // a white drawable resource instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFFFFFFFF));
                progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_progress));
            }
        }
    }

    private void bindFeedInfo(WFeed feed, boolean displayUserCountView){
        CharSequence feedName;
        if (feed.isVerified()) {
            // Verified names get two leading spaces; the span over index 0 to 1 draws the badge in
            // place of the first space and leaves the second as a gap before the name.
            SpannableString feedNameWithVerified = new SpannableString("  " + feed.getFeedName());
            feedNameWithVerified.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            feedName = feedNameWithVerified;
        } else {
            feedName = feed.getFeedName();
        }
        feedNameView.setText(feedName);

        if (displayUserCountView) {
            // The count both picks the plural form and fills the format argument, so 1 selects the
            // singular string.
            String userCount = getResources().getQuantityString(R.plurals.group_members, feed.getUserCount(), feed.getUserCount());
            userCountView.setText(userCount);
            userCountView.setVisibility(VISIBLE);
        } else {
            userCountView.setVisibility(GONE);
        }
    }


    @Override
    public void event(String type, String wid, final Bundle bundle) {
        if (("feed_subscription_status_changed" + feed.getEventIdentifier()).equals(type)) {
            Activity activity = (Activity)this.getContext();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is swapped back for the button whether or not the call
                        // succeeded; the subscription state changes only when call_success is
                        // true.
                        progressBar.setVisibility(View.GONE);
                        joinButton.setVisibility(View.VISIBLE);
                        if (bundle.getBoolean("call_success")) {
                            Boolean currStatus = bundle.getBoolean("subscribed");
                            feed.setSubscribed(currStatus);
                            joinButton.setSelected(currStatus);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resubscribes after a detach so a card reattached with the same feed keeps listening; skipped
     * when already registered so it does not subscribe twice after setupViewForFeed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered && feed != null) {
            EventBus.subscribe("feed_subscription_status_changed" + feed.getEventIdentifier(), this);
        }
        registered = true;
    }

    /**
     * Drops the subscription while off screen; the next attach or setupViewForFeed restores it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered && feed != null) {
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getEventIdentifier(), this);
        }
        registered = false;
    }

    /**
     * Binds a feed to a card that may already show another one; sourceWid is forwarded on card
     * clicks and infoId drives the featured label.
     */
    public void setupViewForFeed(final WFeed feed, final String sourceWid, boolean displayUserCountView, int infoId) {

        // Leaves the previous feed's event first so a reused card stops reacting to the old feed.
        if (registered && this.feed != null) {
            EventBus.unsubscribe("feed_subscription_status_changed" + this.feed.getEventIdentifier(), this);
            registered = false;
        }

        // A null feed leaves the card unsubscribed but keeps the previous feed field, views and
        // listeners.
        if (feed == null) {
            return;
        }

        this.feed = feed;
        // Subscribes right away, even before attachment; onAttachedToWindow then skips because
        // registered is already true.
        EventBus.subscribe("feed_subscription_status_changed" + this.feed.getEventIdentifier(), this);
        registered = true;

        switch (this.cardType) {
            case CARD_TYPE_TOP_FEATURED:
                // Featured cards hide the label when infoId is 0; otherwise the touch listener is
                // rebuilt for the new id.
                if (infoId == 0) {
                    topTextView.setVisibility(GONE);
                } else {
                    topTextView.setOnTouchListener(createInfoTouchListener(infoId));
                    topTextView.setVisibility(VISIBLE);
                }
                break;
            case CARD_TYPE_IN_STORIES:
                topTextView.setVisibility(VISIBLE);
                break;
        }

        // A card click publishes a request to open this feed on its own; source_wid is added only
        // when non-empty.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feed.setIsSingleFeedViewFragment(true);
                Bundle args = new Bundle();
                args.putParcelable("wfeed_key", feed);
                if (!TextUtils.isEmpty(sourceWid)) {
                    args.putString("source_wid", sourceWid);
                }
                EventBus.publish("add_qr_feed_fragment", null, args);
            }
        });

        // Selected state mirrors the feed's subscription.
        this.joinButton.setSelected(feed.isSubscribed());
        this.joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap by a subscribed founder does nothing. Every other tap hides the button
                // behind the spinner until event() reports the result.
                if (feed.isSubscribed()) {
                    if (!feed.isFounder()) {
                        joinButton.setVisibility(INVISIBLE);
                        progressBar.setVisibility(VISIBLE);
                        // unsubscribe
                        WRemote.remote().feedUnsubscribe(feed, "featured", "discover");
                    }
                } else {
                    joinButton.setVisibility(INVISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    // subscribe
                    WRemote.remote().feedSubscribe(feed, "none", "featured", "discover");
                }

            }
        });

        // A null or empty URL shows the solid drawable directly; otherwise Picasso loads, fits and
        // center-crops into the header, with that same drawable as placeholder and error image.
        if (!TextUtils.isEmpty(feed.getHomeImageUrl())) {
            Whisper.picasso.load(feed.getHomeImageUrl())
                    .placeholder(R.drawable.feed_header_solid_bg)
                    .error(R.drawable.feed_header_solid_bg)
                    .fit()
                    .centerCrop()
                    .into(headerImage);
        } else {
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
        }

        bindFeedInfo(feed, displayUserCountView);
    }
}
