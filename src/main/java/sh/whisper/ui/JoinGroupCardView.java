/*
 * Shows a card for a group feed with a header image, title, optional member count and a join
 * button, in one of two modes that choose the text above the card. bindFeed fills the card and
 * registers this view on EventBus for the feed's subscription-status event, keyed by the feed's
 * cache key; event later hides the progress bar and applies the result to the button. The
 * subscribed flag keeps that registration in step across rebinding, attaching and detaching. The
 * mode is fixed in the constructor before init reads it.
 */
package sh.whisper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.WUtil;

public class JoinGroupCardView
    extends RelativeLayout
    implements Subscriber {

    /**
     * Mode values for the constructor; init and bindFeed switch on them, and any other value
     * matches neither case, leaving the top text at its layout defaults.
     */
    public static final int MODE_FEATURED = 0;
    public static final int MODE_SEEN_IN = 1;

    private WTextView topTextView;
    private WTextView feedNameView;
    private AspectImageView headerImage;
    private View headerOverlay;
    private WJoinButton joinButton;
    private WProgressBar progressBar;
    private WTextView userCountView;

    private WFeed feed;
    /**
     * Tracks whether this view is registered for the current feed's status event, checked before
     * each subscribe or unsubscribe so rebinding and attach/detach do not register twice.
     */
    private boolean subscribed;
    private int mode;

    /**
     * Header height as a fraction of width: a 1080 px wide display gives 1080 × 0.359375 =
     * 388.125, rounded to 388 px for the overlay.
     */
    private static final float HEADER_ASPECT_RATIO = .359375f;

    public JoinGroupCardView(Context context, int mode) {
        super(context);
        this.mode = mode;
        init();
    }

    // Opens the info dialog when the trailing drawable of the text view is tapped
    private View.OnTouchListener createInfoTouchListener(final int value) {
        return new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right drawable; the slop widens the tappable
            // zone by 10 dp to its left.
            final int touchZone = 2;
            final int touchSlopPx = WUtil.dipToPixels(10.0f);

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Drawable drawableRight = ((WTextView)view).getCompoundDrawables()[touchZone];
                if (drawableRight != null) {
                    // For a 600 px wide view, a 48 px drawable and a 30 px slop, tapZone is 600 −
                    // 78 = 522, so touches at x ≥ 522 count.
                    int tapZone = view.getWidth() - (drawableRight.getBounds().width() + touchSlopPx);
                    if (event.getX() >= tapZone) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            VerifiedFeedsInfoDialog feedsInfoDialog = new VerifiedFeedsInfoDialog(JoinGroupCardView.this.getContext());
                            // A positive value shows the goal count; zero or a negative value
                            // shows the generic text.
                            if (value > 0) {
                                feedsInfoDialog.showGoalCountInfo(value);
                            } else {
                                feedsInfoDialog.showGenericGoalInfo();
                            }
                        }
                        // Every event inside the zone is consumed, including ACTION_DOWN, so the
                        // later ACTION_UP still reaches this listener; only ACTION_UP opens the
                        // dialog.
                        return true;
                    }
                }

                // Touches outside the zone, or with no right drawable, fall through to the view's
                // normal touch handling.
                return false;
            }
        };
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.card_join_group, this);
            // Pins the feed info block to the bottom and the top text to the top of the card in
            // code, in addition to the inflated layout's rules.
            LayoutParams feedInfoLayout = (LayoutParams)findViewById(R.id.feed_info_layout).getLayoutParams();
            feedInfoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            findViewById(R.id.feed_info_layout).setLayoutParams(feedInfoLayout);

            LayoutParams topDescParams = (LayoutParams)(topTextView = (WTextView)findViewById(R.id.top_textview)).getLayoutParams();
            topDescParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            topTextView.setLayoutParams(topDescParams);

            // Only featured mode adds the more-info drawable, so the touch listener set in
            // bindFeed finds a right drawable only in that mode.
            switch(mode) {
                case JoinGroupCardView.MODE_FEATURED:
                    topTextView.setText(getResources().getString(R.string.featured_groups));
                    topTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.more_info), null);
                    break;

                case JoinGroupCardView.MODE_SEEN_IN:
                    topTextView.setText(getResources().getString(R.string.browser_story_pager_whisper_seen_in));
                    break;
            }

            feedNameView = (WTextView)findViewById(R.id.feed_name);
            headerImage = (AspectImageView)findViewById(R.id.card_header_image);
            headerImage.setAspectRatio(HEADER_ASPECT_RATIO);
            headerOverlay = findViewById(R.id.card_header_overlay);
            // The overlay height comes from the full display width, not the card's measured width,
            // using the same ratio as the header image.
            headerOverlay.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    Math.round(Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels * HEADER_ASPECT_RATIO)));

            joinButton = (WJoinButton)findViewById(R.id.join_button);
            joinButton.setStyle(false, R.drawable.join_group_button);

            progressBar = (WProgressBar)findViewById(R.id.progress_bar);
            userCountView = (WTextView)findViewById(R.id.feed_user_count);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    private void bindFeedInfo(WFeed feed, boolean showUserCount) {
        CharSequence feedTitle;

        if (feed.isVerified()) {
            // Two spaces are prepended and the badge span covers only the first character, leaving
            // one plain space between badge and title.
            SpannableString feedName = new SpannableString("  " + feed.getTitle());
            feedTitle = feedName;
            feedName.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0, 1, 17);
        } else {
            feedTitle = feed.getTitle();
        }

        feedNameView.setText(feedTitle);

        if (showUserCount) {
            // The member count both selects the plural form and fills the format argument, so in
            // English 1 picks the one form and 5 the other.
            String userCt = getResources().getQuantityString(R.plurals.group_members, feed.getMemberCount(), feed.getMemberCount());
            userCountView.setText(userCt);
            userCountView.setVisibility(VISIBLE);
        } else {
            userCountView.setVisibility(GONE);
        }
    }

  /**
   * Reacts only to the status event for the current feed's cache key. The view updates are posted
   * to the UI thread; on a failed call they only restore the button with its previous selection.
   */
  @Override
  public void event(final String name, final String originId, final Bundle bundle) {
    if (("feed_subscription_status_changed" + feed.getCacheKey()).equals(name)) {
      Activity activity = (Activity) getContext();
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            progressBar.setVisibility(View.GONE);
            joinButton.setVisibility(View.VISIBLE);

            // Only a successful call updates the feed's subscribed state and the button's
            // selection.
            if (bundle.getBoolean("call_success")) {
              Boolean isSubscribed = bundle.getBoolean("subscribed");
              feed.setSubscribed(isSubscribed);
              joinButton.setSelected(isSubscribed);
            }
          }
        });
      }
    }
  }

  /**
   * Drops the registration for the previously bound feed first, so a rebind stops listening to the
   * old key; a null feed returns right after, leaving the view unregistered with its old contents.
   * In featured mode animationDelay is also the info-dialog value: 0 hides the top text, any other
   * value shows it with the tap listener.
   */
  public void bindFeed(final WFeed feed, final String sourceWid, boolean isAugmented, final int animationDelay) {
        if (subscribed && this.feed != null) {
            EventBus.unsubscribe("feed_subscription_status_changed" + this.feed.getCacheKey(), this);
            subscribed = false;
        }

        if (feed == null) {
            return;
        }

        this.feed = feed;
        EventBus.subscribe("feed_subscription_status_changed" + this.feed.getCacheKey(), this);
        subscribed = true;

        switch(mode) {
            case JoinGroupCardView.MODE_FEATURED:
                if (animationDelay == 0) {
                    topTextView.setVisibility(GONE);
                } else {
                    topTextView.setOnTouchListener(createInfoTouchListener(animationDelay));
                    topTextView.setVisibility(VISIBLE);
                }
                break;

            case JoinGroupCardView.MODE_SEEN_IN:
                topTextView.setVisibility(VISIBLE);
                break;
        }

        // Tapping the card marks the feed as loading and opens it through an add_qr_feed_fragment
        // event, adding source_wid only when it is non-empty.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                feed.setLoading(true);

                Bundle extras = new Bundle();
                extras.putParcelable("wfeed_key", feed);
                if (!TextUtils.isEmpty(sourceWid)) {
                  extras.putString("source_wid", sourceWid);
                }
                EventBus.dispatchEvent("add_qr_feed_fragment", null, extras);
            }
        });

        joinButton.setSelected(feed.isSubscribed());
        joinButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                // An already subscribed founder gets no response from the button. Otherwise the
                // button is hidden, keeping its space with INVISIBLE, and the spinner shows until
                // event reports the result.
                if (feed.isSubscribed()) {
                    if (!feed.isFounder()) { // Founders can't unsubscribe
                        joinButton.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        WhisperRemoteClient.getInstance()
                            .unsubscribeFeed(feed, "featured", "discover");
                    }
                } else {
                    joinButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    WhisperRemoteClient.getInstance()
                        .subscribeFeed(feed, "none", "featured", "discover");
                }
            }
        });

        // Without a home image URL the solid header drawable is set directly; with one, Picasso
        // also uses that drawable as placeholder and on error.
        if (!TextUtils.isEmpty(feed.getHomeImageUrl())) {
            Whisper.picasso
                .load(feed.getHomeImageUrl())
                .placeholder(R.drawable.feed_header_solid_bg)
                .error(R.drawable.feed_header_solid_bg)
                .fit()
                .centerCrop()
                .into(headerImage);
        } else {
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
        }

        // isAugmented decides whether the member count line is shown.
        bindFeedInfo(feed, isAugmented);
    }

    /**
     * Registers again after reattachment if onDetachedFromWindow had dropped the registration; the
     * flag check avoids a second registration when bindFeed already subscribed.
     */
    @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!subscribed && feed != null) {
      EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
    }
    subscribed = true;
  }

  /**
   * Unregisters while off screen so a detached card receives no status events; onAttachedToWindow
   * registers it again.
   */
  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (subscribed && feed != null) {
      EventBus.unsubscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
    }
    subscribed = false;
  }
}
