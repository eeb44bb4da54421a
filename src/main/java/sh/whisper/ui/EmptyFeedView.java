/*
 * Fills a scrollable empty-state screen for a feed: setWFeed picks an image, two lines of text and
 * an optional action button from the feed's kind, then sizes a bottom filler view. The private
 * show and setup methods overwrite the same inflated child views, and their button handlers
 * publish EventBus events or call the location and remote clients. Those child views are cached by
 * the constructor, so setWFeed depends on inflation having succeeded there. noLocationShown is a
 * static flag shared by all instances and set when the nearby no-location state is shown.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W.WType;
import sh.whisper.data.WFeed;
import sh.whisper.data.WLocation;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;

public class EmptyFeedView extends NestedScrollView {

  private WButton actionButton;
  private ImageView imageView;
  private WTextView primaryTextView;
  private WTextView secondaryTextView;

  private WFeed feed;
  private View bottomFiller;

  /**
   * Static, so every instance shares it; this file only ever sets it to true, in setWFeed's nearby
   * branch, and never resets it.
   */
  public static boolean noLocationShown = false;
  
  /**
   * Inflates the layout into this view and caches its children; if no inflater is returned, these
   * fields stay null, and the show methods and setWFeed dereference them.
   */
  public EmptyFeedView(Context context ) {
    super(context);

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
      .LAYOUT_INFLATER_SERVICE);
    if (inflater != null) {
      inflater.inflate(R.layout.empty_feed_view, this);

      // Being clickable makes this view consume taps, so they are not handed to views behind the
      // empty state.
      setClickable(true);
      setBackgroundColor(getResources().getColor(R.color.White));

      bottomFiller = findViewById(R.id.bottom_filler);
      primaryTextView = findViewById(R.id.text_view_1);
      secondaryTextView = findViewById(R.id.text_view_2);
      imageView = findViewById(R.id.image_view);
      actionButton = findViewById(R.id.button);
    }
  }

  /**
   * Used by the hearts and my-replies buttons; it always sends a new nearby feed under wfeed_key,
   * whatever feed this view is bound to.
   */
  private void openAddSingleFeedFragment() {
    Bundle extras = new Bundle();
    extras.putParcelable("wfeed_key", new WFeed(WType.WNearby));
    EventBus.dispatchEvent("add_single_feed_view_fragment", null, extras);
  }

  private void showPlaceEmptyState() {
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.map));
    primaryTextView.setText(getResources().getString(R.string.empty_place_filler_text_1));
    secondaryTextView.setText(getResources().getString(R.string.empty_place_filler_text_2));
    actionButton.setVisibility(GONE);
  }

  /**
   * Also the fallback for kinds without a dedicated state; it resets the image height, while the
   * place and locked states leave whatever height an earlier state set.
   */
  private void showNoInternetState() {
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
    imageView.getLayoutParams().height = getResources()
        .getDimensionPixelSize(R.dimen.generic_empty_view_image_height);
    primaryTextView.setText(getResources().getString(R.string.empty_generic_error_1));
    secondaryTextView.setText(getResources().getString(R.string.empty_generic_error_2));
    actionButton.setVisibility(GONE);
  }

  /**
   * Branches in priority order: a missing coarse-location permission first, then disabled location
   * services, and only then the case where both are fine but no fix exists. Each branch replaces
   * the button's click listener, so the button matches the latest check.
   */
  private void showNoLocationState() {
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_location));
    imageView.getLayoutParams().height = getResources()
        .getDimensionPixelSize(R.dimen.no_location_empty_view_image_height);
    primaryTextView.setText(getResources().getString(R.string.empty_view_message_nearby_1));

    // Padding is set before the branch, so all three button variants share the same large side and
    // bottom padding.
    int sidePadding = getResources().getDimensionPixelSize(
        R.dimen.empty_feed_view_button_side_padding_large);
    int bottomPadding = getResources().getDimensionPixelSize(
        R.dimen.empty_feed_view_button_bottom_padding);
    actionButton.setPadding(sidePadding, 0, sidePadding, bottomPadding);
    if (!PermissionManager.hasPermission(Whisper.getAppContext(),
        PermissionManager.Permission.COARSE_LOCATION)) {
      secondaryTextView.setText(getResources().getString(R.string.empty_view_message_nearby_2));
      actionButton.setText(getResources().getString(R.string.empty_view_button_nearby_allow));
      actionButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          EventBus.publishEvent("request_location_permission");
        }
      });
    } else if(!WLocation.isLocationEnabled()) {
        secondaryTextView.setText(getResources().getString(R.string.empty_view_message_nearby_3));
        actionButton.setText(getResources().getString(R.string.empty_view_button_nearby));
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventBus.publishEvent("open_location_settings");
                WhisperAnalytics.trackEvent2("Turn On Location Button Tapped", new Pair<>("origin", "nearby"));
            }
        });
    } else {
       secondaryTextView.setText(getResources().getString(R.string.empty_view_message_nearby_4));
       actionButton.setText(getResources().getString(R.string.empty_view_button_nearby_try_again));
       actionButton.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(final View v) {
               WLocation.getSharedInstance().getLocation();
           }
       });
       // Tracked when the waiting state is displayed, not on tap; tapping only asks WLocation for
       // a location again.
       WhisperAnalytics.trackEvent2("Waiting For Location View Displayed");
    }
  }

  private void showLockedPoiEmptyState() {
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.hour_glass));
    primaryTextView.setText(getResources().getString(R.string.locked_noty_poi_text_1));
    secondaryTextView.setText(getResources().getString(R.string.locked_noty_poi_text_2));
    actionButton.setVisibility(GONE);
  }

  /**
   * Shows the locked place with a notify button. On success the view switches to
   * showLockedPoiEmptyState and the feed is marked, so a later setWFeed on it takes the
   * isRequestNotification branch instead; on failure the button stays and a toast appears.
   */
  private void setupLockedPoiView(final WFeed feed) {
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.hour_glass));
    imageView.getLayoutParams().height = getResources()
        .getDimensionPixelSize(R.dimen.notify_me_empty_view_image_height);
    primaryTextView.setText(getResources().getString(R.string.locked_poi_text_1));
    secondaryTextView.setText(getResources().getString(R.string.locked_poi_text_2));
    actionButton.setText(getResources().getString(R.string.locked_button_text));
    actionButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        WhisperRemoteClient.getInstance().requestNotification(feed.getFeedKey(),
            new WRequestListener() {
              @Override public void onComplete(int code, boolean success, Bundle bundle) {
                if(success) {
                  EmptyFeedView.this.showLockedPoiEmptyState();
                  feed.setRequestNotification(true);
                } else {
                  Toast.makeText(getContext(),
                      getResources().getString(R.string.locked_noty_poi_failed_text),
                      Toast.LENGTH_SHORT).show();
                }
              }
            }
        );
        // Tracked on every tap, independent of the request's outcome.
        WhisperAnalytics.trackEvent2("POI Unlock Notification Activated",
            new Pair<>("feed_id",
              feed.getFeedKey()),
            new Pair<>("feed_name",
              feed.getTitle()));
      }
    });
  }

  /**
   * Stores the feed and rebuilds the whole empty state from its kind, then sizes the bottom
   * filler; the image, texts and button shown all come from this call.
   */
  public void setWFeed(WFeed wFeed) {
    feed = wFeed;
    WType feedKind = feed.getFeedKind();
    switch (feedKind) {
      case WHearts:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_hearts));
        primaryTextView.setText(getResources().getString(R.string.empty_view_message_hearts_1));
        secondaryTextView.setText(getResources().getString(R.string.empty_view_message_hearts_2));
        actionButton.setText(getResources().getString(R.string.empty_view_button_hearts));
        actionButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            openAddSingleFeedFragment();
          }
        });
        break;
      case WMine:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_whispers));
        primaryTextView.setText(getResources().getString(R.string.empty_view_message_mine_1));
        secondaryTextView.setText(getResources().getString(R.string.empty_view_message_mine_2));
        actionButton.setVisibility(GONE);
        break;
      case WMyReplies:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_replies));
        primaryTextView.setText(getResources().getString(R.string.empty_view_message_my_replies_1));
        secondaryTextView.setText(
            getResources().getString(R.string.empty_view_message_my_replies_2));
        actionButton.setText(getResources().getString(R.string.empty_view_button_my_replies));
        actionButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            openAddSingleFeedFragment();
          }
        });
        break;
      case WNearby:
        // Short-circuit evaluation means getLocation is only called once services are on and
        // permission is granted. With a location available, the empty feed is shown as the generic
        // error; otherwise the flag is set, the change is published and the no-location state is
        // drawn.
        if (WLocation.isLocationEnabled() &&
            PermissionManager.hasPermission(Whisper.getAppContext(),
              PermissionManager.Permission.COARSE_LOCATION) &&
            WLocation.getSharedInstance().getLocation() != null) {
          showNoInternetState();
        } else {
          noLocationShown = true;
          // The flag is set just before this event, so listeners reading noLocationShown already
          // see true.
          EventBus.publishEvent("showing_no_location_change");
          showNoLocationState();
        }
        break;
      case WPoi:
        // Checked in order: a feed type of empty wins; then a feed that is neither locked nor
        // flagged original_locked gets the generic error; a locked feed whose notification was
        // already requested gets the waiting state; any other gets the notify button.
        if ("empty".equals(feed.getFeedType())) {
          showPlaceEmptyState();
        } else if (!"original_locked".equals(feed.getNuxToShowValue()) && !feed.isLocked()) {
          showNoInternetState();
        } else if (feed.isRequestNotification()) {
          showLockedPoiEmptyState();
        } else {
          setupLockedPoiView(feed);
        }
        break;
      default:
        showNoInternetState();
    }
    // A feed that is not loading gets create_button_size; a loading feed gets the larger
    // single-feed size, except WStory, whose filler keeps the height it already had.
    if (!feed.isLoading()) {
      bottomFiller.getLayoutParams().height =
          (int) getResources().getDimensionPixelSize(R.dimen.create_button_size);
    } else {
      if (feed.getFeedKind() != WType.WStory) {
        bottomFiller.getLayoutParams().height = (int) getResources().getDimensionPixelSize(
            R.dimen.create_button_size_single_feed_view_plus_margin);
      }
    }
  }
}
