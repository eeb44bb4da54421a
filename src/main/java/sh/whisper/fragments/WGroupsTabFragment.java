/*
 * Hosts two child fragments in one container, a subscriptions list and, when WPrefs allows it, a
 * My Feed fragment, and shows one while hiding the other. onActivityCreated either adds them
 * fresh, choosing which is visible from the subscription count and the static launch flag, or
 * fetches them back from saved state. Bus events subscribed while attached switch between the two
 * with a slide animation and publish analytics and "feed_changed". The static flag lets WFeedView
 * ask for the subscriptions view before this fragment exists; each branch that acts on it resets
 * it to false.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.WVideoPlayer;

/**
 * This is the fragment shown when the user goes to the Groups tab on the main feed view
 * screen. It shows either the user's subscriptions or their My Feed.
 */
public class WGroupsTabFragment extends WBaseFragment {
    /**
     * These keys serve both as saved-state keys for the child fragments and as the values
     * getVisibleFragmentType returns, which WFeedView compares against.
     */
    public static final String KEY_FEED_FRAG = "key_feed_frag";
    public static final String KEY_SUBSCRIPTIONS_FRAG = "key_subscriptions_frag";
    private static final String KEY_VISIBLE_FRAG = "key_visible_frag";
    /**
     * Static, so it outlives any single instance; it is set by WFeedView and cleared here once
     * acted on.
     */
    public static boolean sShowSubscriptionsOnLaunch = false;
    public static final String TAG = "WGroupsTabFragment";

    private SubscriptionsFragment subscriptionsFragment;
    /**
     * Null when My Feed was disabled in WPrefs at creation; switchFragments then never acts, since
     * it needs both children.
     */
    private WBaseFeedFragment feedFragment;

    private View rootView;

    public static WGroupsTabFragment newInstance(Bundle bundle) {
        WGroupsTabFragment fragment = new WGroupsTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void event(String event, String id, Bundle bundle) {
        super.event(event, id, bundle);
        if ("show_groups_tab_subscriptions".equals(event)) {
            sShowSubscriptionsOnLaunch = false;
            switchFragments(subscriptionsFragment, feedFragment);
            // Refresh the list of subscribed feeds, it may have changed.
            EventBus.publish("refresh_user_feeds");
            trackViewEvent("Groups list");
            if (feedFragment != null) {
                // Leaving My Feed: publish an empty feed change and pause any
                // playing video.
                EventBus.publish("feed_changed", null, new Bundle());
                if (WVideoPlayer.playerInstanceExists()) {
                    WVideoPlayer.getInstance().pause();
                }
            }
        } else if ("show_groups_tab_feed".equals(event)) {
            switchFragments(feedFragment, subscriptionsFragment);
            trackViewEvent("My Feed");
            // Publish My Feed as the current feed.
            if (feedFragment != null) {
                Bundle bundle1 = new Bundle();
                WFeed wFeed = new WFeed(W.WType.WMyFeed);
                bundle1.putParcelable("wfeed_key", wFeed);
                EventBus.publish("feed_changed", null, bundle1);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            subscriptionsFragment = SubscriptionsFragment.newInstance(null);
            transaction.add(rootView.getId(), subscriptionsFragment,
                    "SubscriptionsFragment");

            if (WPrefs.showMyFeedInGroupsTab()) {
                Bundle bundle = new Bundle();
                W.WType type = W.WType.WMyFeed;
                WFeed wFeed = new WFeed(type);
                bundle.putParcelable("wfeed_key", wFeed);
                feedFragment = WBaseFeedFragment.newInstance(bundle);
                transaction.add(rootView.getId(), feedFragment,
                        "WBaseFeedFragment" + type.name());

                // Show the subscriptions if there are none yet or they were asked for.
                if (WPrefs.getSubscribedFeedsCount() <= 0 || sShowSubscriptionsOnLaunch) {
                    sShowSubscriptionsOnLaunch = false;
                    transaction.hide(feedFragment);
                } else {
                    transaction.hide(subscriptionsFragment);
                }
            }
            transaction.commitAllowingStateLoss();
        } else {
            subscriptionsFragment = (SubscriptionsFragment) getChildFragmentManager().
                    getFragment(savedInstanceState, KEY_SUBSCRIPTIONS_FRAG);

            feedFragment = (WBaseFeedFragment) getChildFragmentManager().
                    getFragment(savedInstanceState, KEY_FEED_FRAG);

            // Restore the previously visible fragment.
            if (sShowSubscriptionsOnLaunch ||
                    KEY_SUBSCRIPTIONS_FRAG.equals(
                            savedInstanceState.getString(KEY_VISIBLE_FRAG, KEY_SUBSCRIPTIONS_FRAG))) {
                sShowSubscriptionsOnLaunch = false;
                switchFragments(subscriptionsFragment, feedFragment);
            } else {
                switchFragments(feedFragment, subscriptionsFragment);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.subscribe("show_groups_tab_subscriptions", this);
        EventBus.subscribe("show_groups_tab_feed", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        if (subscriptionsFragment != null && subscriptionsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, KEY_SUBSCRIPTIONS_FRAG, subscriptionsFragment);
            if (subscriptionsFragment.isVisible()) {
                outState.putString(KEY_VISIBLE_FRAG, KEY_SUBSCRIPTIONS_FRAG);
            }
        }

        if (feedFragment != null && feedFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, KEY_FEED_FRAG, feedFragment);
            if (feedFragment.isVisible()) {
                outState.putString(KEY_VISIBLE_FRAG, KEY_FEED_FRAG);
            }
        }
    }

    /**
     * The subscriptions list is checked first; if neither child is visible nothing scrolls.
     */
    public void scrollToTop() {
        if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
            subscriptionsFragment.scrollToTop();
        } else if (feedFragment != null && feedFragment.isVisible()) {
            feedFragment.scrollToTop();
        }
    }

    /**
     * Does nothing unless this fragment and both children are added and non-null. The direction
     * comes from the tag given in onActivityCreated: showing the subscriptions list slides up, and
     * showing the feed slides down.
     */
    private void switchFragments(Fragment visibleFragment, Fragment hiddenFragment) {
        if (!isAdded() || visibleFragment == null || !visibleFragment.isAdded() ||
                hiddenFragment == null || !hiddenFragment.isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if ("SubscriptionsFragment".equals(visibleFragment.getTag())) {
            transaction.setCustomAnimations(R.anim.slide_up_fragment_enter, R.anim.slide_up_fragment_exit);
        } else {
            transaction.setCustomAnimations(R.anim.slide_down_fragment_enter, R.anim.slide_down_fragment_exit);
        }
        transaction.show(visibleFragment).hide(hiddenFragment).commitAllowingStateLoss();
    }

    /**
     * Returns null when neither child is visible, for example before either has been shown.
     */
    public String getVisibleFragmentType() {
        if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
            return KEY_SUBSCRIPTIONS_FRAG;
        } else if (feedFragment != null && feedFragment.isVisible()) {
            return KEY_FEED_FRAG;
        }
        return null;
    }

    public void trackViewedEvent() {
        if (subscriptionsFragment != null && subscriptionsFragment.isVisible()) {
            trackViewEvent("Groups list");
        } else if (feedFragment != null && feedFragment.isVisible()) {
            trackViewEvent("My Feed");
        }
    }

    /**
     * The same label is sent as both the feed name and the feed id.
     */
    private void trackViewEvent(String value) {
        Analytics.trackEvent("Feed Viewed",
                new BasicNameValuePair("feed_name", value),
                new BasicNameValuePair("feed_id", value),
                new BasicNameValuePair("source", "Core Navigation"));
    }
}
