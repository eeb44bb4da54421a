/*
 * Stacks two child fragments in one container and shows one while hiding the other: a
 * subscriptions list, which is always added, and a My Feed FeedFragment, which is added only when
 * a preference allows it. onActivityCreated adds the children or restores them from saved state,
 * and event-bus messages then switch between them, track the view and dispatch "feed_changed". A
 * static flag shared across instances lets other code request the subscriptions view before this
 * fragment is created.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WhisperVideoPlayer;

public class GroupsTabFragment extends BaseFragment {

  public static final String TAG = "WGroupsTabFragment";
  public static final String SUBSCRIPTIONS_FRAG_KEY = "key_subscriptions_frag";
  public static final String FEED_FRAG_KEY = "key_feed_frag";

  private static final String VISIBLE_FRAG_KEY = "key_visible_frag";

  private View rootView;

  private SubscriptionsFragment subscriptionsFragment;
  private FeedFragment feedFragment;

  /**
   * FeedTabsFragment.selectGroupsTab sets this flag, and it is reset to false when
   * onActivityCreated or the subscriptions event consumes it.
   */
  public static boolean showSubscriptionsOnResume = false;

  public static GroupsTabFragment newInstance(Bundle args) {
    GroupsTabFragment f = new GroupsTabFragment();
    f.setArguments(args);

    return f;
  }

  /**
   * Does nothing unless this fragment and both children are added, so when My Feed is disabled
   * (feedFragment null) no switch happens. Subscriptions slide up, and anything else slides down.
   */
  private void showFragment(BaseFragment show, BaseFragment hide) {
    if (!isAdded() || show == null || !show.isAdded() || hide == null || !hide.isAdded()) {
      return;
    }

    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if ("SubscriptionsFragment".equals(show.getTag())) {
      ft.setCustomAnimations(
          R.anim.slide_up_fragment_enter, R.anim.slide_up_fragment_exit);
    } else {
      ft.setCustomAnimations(
          R.anim.slide_down_fragment_enter, R.anim.slide_down_fragment_exit);
    }
    ft.show(show).hide(hide).commitAllowingStateLoss();
  }

  /**
   * The same label is sent as both the feed name and the feed id.
   */
  private void trackFeedView(String feedName) {
    WhisperAnalytics.trackEvent2("Feed Viewed",
        new Pair<>("feed_name", feedName),
        new Pair<>("feed_id", feedName),
        new Pair<>("source", "Core Navigation"));
  }

  /**
   * Showing subscriptions dispatches "feed_changed" with an empty bundle so listeners see no feed,
   * and it pauses any active video.
   */
  @Override public void event(String event, String data, Bundle bundle) {
    super.event(event, data, bundle);

    if ("show_groups_tab_subscriptions".equals(event)) {
      showSubscriptionsOnResume = false;
      showFragment(subscriptionsFragment, feedFragment);
      EventBus.publishEvent("refresh_user_feeds");
      trackFeedView("Groups list");
      if (feedFragment != null) {
        Bundle b = new Bundle();
        EventBus.dispatchEvent("feed_changed", null, b);
        if (WhisperVideoPlayer.isActive()) {
          WhisperVideoPlayer.getInstance().pause();
        }
      }
    } else if ("show_groups_tab_feed".equals(event)) {
      showFragment(feedFragment, subscriptionsFragment);
      trackFeedView("My Feed");
      if (feedFragment != null) {
        Bundle b =  new Bundle();
        b.putParcelable("wfeed_key", new WFeed(W.WType.WMyFeed));
        EventBus.dispatchEvent("feed_changed", null, b);
      }
    }
  }

  public String getVisibleFeedKey() {
    if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
      return SUBSCRIPTIONS_FRAG_KEY;
    } else if (feedFragment != null && feedFragment.isVisible()) {
      return FEED_FRAG_KEY;
    }

    return null;
  }

  public void refreshVisibleFeed() {
    if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
      subscriptionsFragment.scrollToTop();
    } else if (feedFragment != null && feedFragment.isVisible()) {
      feedFragment.scrollToTop();
    }
  }

  public void trackVisibleFeed() {
    if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
      trackFeedView("Groups list");
    } else if (feedFragment != null && feedFragment.isVisible()) {
      trackFeedView("My Feed");
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // On a fresh start the feed child is hidden when there are no subscriptions or when the flag
    // is set; otherwise subscriptions are hidden. Without My Feed, nothing is hidden.
    if (savedInstanceState == null) {
      FragmentManager fm = getChildFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      subscriptionsFragment = SubscriptionsFragment.newInstance(null);
      ft.add(rootView.getId(), subscriptionsFragment, "SubscriptionsFragment");

      if (WhisperPreferences.isShowMyFeedInGroupsTab()) {
        Bundle b = new Bundle();
        W.WType type = W.WType.WMyFeed;
        b.putParcelable("wfeed_key", new WFeed(type));
        feedFragment = FeedFragment.newInstance(b);
        ft.add(rootView.getId(), feedFragment, "WBaseFeedFragment" + type.name());
        if (WhisperPreferences.getSubscribedFeedsCount() <= 0 || showSubscriptionsOnResume) {
          ft.hide(feedFragment);
          showSubscriptionsOnResume = false;
        } else {
          ft.hide(subscriptionsFragment);
        }
      }
      ft.commitAllowingStateLoss();
    } else {
      // Either child may come back null if it was not added when state was saved.
      subscriptionsFragment = (SubscriptionsFragment) getChildFragmentManager().getFragment(savedInstanceState, SUBSCRIPTIONS_FRAG_KEY);
      feedFragment = (FeedFragment) getChildFragmentManager().getFragment(savedInstanceState, FEED_FRAG_KEY);
      // A missing visible key defaults to subscriptions. For example, a saved FEED_FRAG_KEY with
      // the flag false shows the feed, while the flag set forces subscriptions.
      if (!showSubscriptionsOnResume && !SUBSCRIPTIONS_FRAG_KEY.equals(savedInstanceState.getString(VISIBLE_FRAG_KEY, SUBSCRIPTIONS_FRAG_KEY))) {
        showFragment(feedFragment, subscriptionsFragment);
        return;
      }
      showSubscriptionsOnResume = false;
      showFragment(subscriptionsFragment, feedFragment);
    }
  }

  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);

    // Subscribing in onAttach and unsubscribing in onDetach keeps events arriving while the tab is
    // hidden.
    EventBus.subscribe("show_groups_tab_subscriptions", this);
    EventBus.subscribe("show_groups_tab_feed", this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root view's id is the container id for both children, so the layout root must have an
    // id.
    rootView = inflater.inflate(R.layout.fragment_groups_tab, container, false);

    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();

    EventBus.unsubscribe("show_groups_tab_subscriptions", this);
    EventBus.unsubscribe("show_groups_tab_feed", this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // When both children report visible, the feed key is written last and wins. When neither is
    // visible, no key is stored and restore falls back to subscriptions.
    if (subscriptionsFragment != null && subscriptionsFragment.isAdded()) {
      getChildFragmentManager().putFragment(outState, SUBSCRIPTIONS_FRAG_KEY, subscriptionsFragment);
      if (subscriptionsFragment.isVisible()) {
        outState.putString(VISIBLE_FRAG_KEY, SUBSCRIPTIONS_FRAG_KEY);
      }
    }

    if (feedFragment != null && feedFragment.isAdded()) {
      getChildFragmentManager().putFragment(outState, FEED_FRAG_KEY, feedFragment);
      if (feedFragment.isVisible()) {
        outState.putString(VISIBLE_FRAG_KEY, FEED_FRAG_KEY);
      }
    }
  }

}
