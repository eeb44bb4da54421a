/*
 * Hosts the app's four main pages in a ViewPager, with a bottom tab bar bound to it. The inner
 * adapter builds one child fragment per TAB_* index. Back presses go to the child fragment for the
 * current page, except on the home page, where this fragment's own handleBackPress runs. EventBus
 * events show or hide the bottom bar, jump to the discover page, and start or stop a configured
 * Lottie animation on the create button; each animation id plays once and is recorded in
 * preferences when stopped. onStart resets that Lottie view, which onActivityCreated looks up and
 * the fragment lifecycle runs first.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import sh.whisper.R;
import sh.whisper.data.DynamicAnimations;
import sh.whisper.data.WFragmentPagerAdapter;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.MessagesBadgeView;
import sh.whisper.ui.NotificationsBadgeView;
import sh.whisper.ui.WSlidingTabLayout;
import sh.whisper.ui.WhisperVideoPlayer;

public class HomeFragment extends BaseFragment implements Subscriber {
    public static final String MAIN_FRAGMENT_TAG = "WMainFragment";
    /**
     * These indices match the order of getItem, tabIcons and tabBadges in the adapter, and
     * dispatchBackPressed switches on them.
     */
    public static final int TAB_HOME_INDEX = 0;
    public static final int TAB_DISCOVER_INDEX = 1;
    public static final int TAB_CHAT_INDEX = 2;
    public static final int TAB_ACTIVITY_INDEX = 3;

    private ViewPager viewPager;
    private WSlidingTabLayout bottomBar;
    private LottieAnimationView createButtonAnimation;

    /**
     * Set to true in onActivityCreated and cleared by the next onResume.
     */
    private boolean firstLaunch = true;

    /**
     * Serves a fixed set of four pages. Every per-position lookup indexes an array, so the
     * position must be 0 to 3 or it throws ArrayIndexOutOfBoundsException.
     */
    public class MainPagerAdapter extends WFragmentPagerAdapter {
        public static final int TAB_COUNT = 4;
        /**
         * The drawable at each position is the icon for the tab with that TAB_* index.
         */
        public int[] tabIcons = {
                R.drawable.home_selector,
                R.drawable.discover_selector,
                R.drawable.chat_selector,
                R.drawable.activity_selector
        };
        /**
         * Only the chat and activity tabs get badge views; home and discover stay null. The views
         * are built from the enclosing fragment's activity when the adapter is constructed, so the
         * adapter must be created while the fragment is attached.
         */
        private View[] tabBadges = new View[]{
                null,
                null,
                new MessagesBadgeView(getActivity(), null),
                new NotificationsBadgeView(getActivity(), null)};

        public MainPagerAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public int getTabIndicatorId(int position) {
            return tabIcons[position];
        }

        @Override
        public View getTabNotificationView(int position) {
            return tabBadges[position];
        }

        @Override
        public int getTabTitleMode(int position) {
            // Every tab reports the same title mode.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment = null;

            if (position == TAB_CHAT_INDEX) {
                fragment = InboxViewPagerFragment.newInstance(args);
            } else if (position == TAB_HOME_INDEX) {
                fragment = FeedTabsFragment.newInstance(args);
            } else if (position == TAB_ACTIVITY_INDEX) {
                fragment = WActivityFragment.newInstance(args);
            } else if (position == TAB_DISCOVER_INDEX) {
                fragment = SearchAndDiscoverFragment.newInstance(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    /**
     * Standard fragment factory that stores args as the fragment's arguments.
     */
    public static HomeFragment newInstance(final Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans the child fragments and handles a back press for each one that is an instance of c; a
     * null list does nothing. Every other class is cast to BaseFragment, so c must be a
     * BaseFragment subclass.
     */
    private void notifyFragmentsOfType(final List<Fragment> allFragments, final Class c) {
        if (null != allFragments) {
            for (final Fragment f : allFragments) {
                if (c.isInstance(f)) {
                    if (FeedTabsFragment.class == c) {
                        // The home tab's back press is handled by this fragment itself
                        handleBackPress();
                    } else {
                        ((BaseFragment) f).dispatchBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Plays only when a config with animation JSON exists and its id has not been played yet. In
     * any other case it subscribes to dynamic_animation_load_ready, so event() calls back here
     * with the loaded config later.
     */
    private void playCreateButtonAnimation(final DynamicAnimations.DynamicAnimation config) {
        if (config == null || config.getAnimationJsonObject() == null ||
                WhisperPreferences.hasPlayedAnimation(config.getId())) {
            EventBus.subscribe("dynamic_animation_load_ready", this);
            return;
        }

        // Drops the load-ready subscription once playback is set up, so later load events do not
        // start the animation again.
        EventBus.unsubscribe("dynamic_animation_load_ready", this);

        // Resize the dynamic asset to fit within the frame provided
        float xFactor =
                (float) getResources().getDimensionPixelSize(R.dimen.create_button_size_with_margin) /
                        config.getElementHeight();
        // The same factor scales both axes, which keeps the canvas aspect ratio. For example, a
        // 100 px frame and an element height of 50 give a factor of 2, so a 300x200 canvas becomes
        // 600x400.
        int xSize = (int) (config.getCanvasWidth() * xFactor);
        int ySize = (int) (config.getCanvasHeight() * xFactor);
        FrameLayout.LayoutParams animationParams = new FrameLayout.LayoutParams(xSize, ySize);
        animationParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        createButtonAnimation.setLayoutParams(animationParams);
        // A negative loop count means loop forever; any other value plays without looping.
        createButtonAnimation.loop(config.getLoopCount() < 0);

        createButtonAnimation.setAnimationFromJson(config.getAnimationJsonObject().toString(), null);
        // The stop event hides the view and records the id read back from the tag set next, so the
        // tag is always set whenever this subscription is active.
        EventBus.subscribe("stop_create_button_animation", this);
        createButtonAnimation.setTag(config);
        // After 2000 ms, an animation that is still running is cancelled, rewound and reloaded
        // from the JSON. The view is then shown and played from the start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (createButtonAnimation.isAnimating()) {
                    createButtonAnimation.cancelAnimation();
                    createButtonAnimation.setProgress(0);
                    createButtonAnimation.setAnimationFromJson(config.getAnimationJsonObject().toString(), null);
                }
                createButtonAnimation.setVisibility(View.VISIBLE);
                createButtonAnimation.playAnimation();
            }
        }, 2000);
    };

    @Override
    public void dispatchBackPressed() {
        if (isAdded()) {
            final List<Fragment> allFragments = getChildFragmentManager().getFragments();
            if (null != viewPager) {
                int currentPos = viewPager.getCurrentItem();
                switch (currentPos) {
                    case TAB_ACTIVITY_INDEX: {
                        notifyFragmentsOfType(allFragments, WActivityFragment.class);
                        break;
                    }
                    case TAB_CHAT_INDEX: {
                        notifyFragmentsOfType(allFragments, InboxViewPagerFragment.class);
                        break;
                    }
                    case TAB_DISCOVER_INDEX: {
                        notifyFragmentsOfType(allFragments, SearchAndDiscoverFragment.class);
                        break;
                    }
                    case TAB_HOME_INDEX: {
                        notifyFragmentsOfType(allFragments, FeedTabsFragment.class);
                        break;
                    }
                    default: {
                        // Only reached if the pager index is outside the four TAB_* values.
                        handleBackPress();
                    }
                }
            }
        } else {
            // Not attached: close the host activity instead
            final Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
        }
    };

    @Override
    public void event(final String className, final String eventKey, Bundle eventBundle){
        super.event(className, eventKey, eventBundle);
        if ("show_bottom_bar".equals(className)) {
            if (null != bottomBar){
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if ("hide_bottom_bar".equals(className)) {
            if (null != bottomBar){
                bottomBar.setVisibility(View.INVISIBLE);
            }
        } else if ("open_search".equals(className)) {
            // Page 1 is TAB_DISCOVER_INDEX.
            viewPager.setCurrentItem(1);
        } else if ("dynamic_animation_load_ready".equals(className)){
            String viewName = eventBundle.getString("view_name");
            if ("create_button".equals(viewName)) {
                String id = eventBundle.getString("animation_id");
                DynamicAnimations.DynamicAnimation
                        config = DynamicAnimations.getDynamicAnimation(viewName, id);
                // If the config is still not ready, this call subscribes again and waits for the
                // next load event.
                playCreateButtonAnimation(config);
            }
        } else if ("stop_create_button_animation".equals(className)) {
            // Resets and hides the view, then stores the id so hasPlayedAnimation skips this
            // animation from now on.
            EventBus.unsubscribe("stop_create_button_animation", this);
            createButtonAnimation.cancelAnimation();
            createButtonAnimation.setProgress(0);
            createButtonAnimation.setVisibility(View.GONE);
            WhisperPreferences.addPlayedAnimation(
                    ((DynamicAnimations.DynamicAnimation) createButtonAnimation.getTag()).getId());
        }
    };

    public int getCurrentTab(){
        // Returns -1 before onActivityCreated has found the pager.
        return null == viewPager ? -1 : viewPager.getCurrentItem();
    };

    public void selectTab(final int tabIndex){
        // An out-of-range index, or a pager that is not set up yet, is silently ignored.
        if (tabIndex >= 0 && tabIndex < MainPagerAdapter.TAB_COUNT){
            if (null != viewPager){
                viewPager.setCurrentItem(tabIndex);
            }
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final WhisperRemoteClient remoteClient = WhisperRemoteClient.getInstance();
        // Requests user settings with a null argument; this fragment does not wait for the result.
        remoteClient.fetchUserSettings(null);
        final View contentView = getView();
        if (null != contentView) {
            viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
            // A limit of 3 keeps the current page and the three others alive, so all four child
            // fragments stay in the child fragment manager for dispatchBackPressed to find.
            viewPager.setOffscreenPageLimit(3);
            // Pages are added through the child fragment manager, so they are nested in this
            // fragment.
            viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), getActivity()));

            bottomBar = (WSlidingTabLayout) contentView.findViewById(R.id.bottom_bar);
            bottomBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_background));
            bottomBar.setCustomTabColorizer(new WSlidingTabLayout.TabColorizer(){
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.White);
                }
            });
            // The bar is bound after the adapter is set, so it can read the tab icons and badges
            // from it.
            bottomBar.setViewPager(viewPager);

            // The listener is added below, so this initial selection never reaches it.
            viewPager.setCurrentItem(TAB_HOME_INDEX);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Each selection broadcasts tab_changed with the index and tracks it in
                    // analytics. Discover, chat and activity each also publish their own open
                    // event.
                    final Bundle args = new Bundle();
                    args.putInt("tabNum", position);
                    EventBus.dispatchEvent("tab_changed", null, args);
                    WhisperAnalytics.trackBottomBarSelection(position);
                    if (position == TAB_DISCOVER_INDEX){
                        EventBus.publishEvent("discover_opened");
                    } else if (position == TAB_CHAT_INDEX) {
                        EventBus.publishEvent("inbox_tab_open");
                    } else if (position == TAB_ACTIVITY_INDEX) {
                        EventBus.publishEvent("activity_tab_open");
                    }
                    // Leaving the home page releases an active video player, but only when it has
                    // no current key.
                    if (position != TAB_HOME_INDEX && WhisperVideoPlayer.isActive()) {
                        if (WhisperVideoPlayer.getInstance().currentKey == null) {
                            WhisperVideoPlayer.releasePlayer();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            firstLaunch = true;

            createButtonAnimation = (LottieAnimationView)contentView.findViewById(R.id.lottie_create_button);
            // Asks for the create-button animation without an id. If none is ready, this call
            // subscribes for the load event instead.
            playCreateButtonAnimation(DynamicAnimations.getDynamicAnimation("create_button", null));
            // The view starts hidden; when an animation is set up, its delayed runnable makes the
            // view visible after 2000 ms.
            createButtonAnimation.setVisibility(View.GONE);
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_main_fragment, container, false);
        // Tags the root view with false under key_fit_system_window.
        contentView.setTag(R.id.key_fit_system_window, false);

        final View statusBarBackground = contentView.findViewById(R.id.status_bar_background);
        final ViewGroup.LayoutParams statusBarParams = statusBarBackground.getLayoutParams();
        // Sizes the status bar background to the shared status bar height by changing its existing
        // layout params before the view is attached.
        statusBarParams.height = BaseFragment.statusBarHeight;

        return contentView;
    };

    @Override
    public void onResume() {
        super.onResume();
        if (firstLaunch) {
            firstLaunch = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The three UI events are heard only between onStart and onStop.
        EventBus.subscribe("show_bottom_bar", this);
        EventBus.subscribe("hide_bottom_bar", this);
        EventBus.subscribe("open_search", this);
        // Rewinds the create-button animation each time the fragment starts.
        createButtonAnimation.setProgress(0);
    };

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe("show_bottom_bar", this);
        EventBus.unsubscribe("hide_bottom_bar", this);
        EventBus.unsubscribe("open_search", this);
        // onStop also drops the load-ready subscription, but not stop_create_button_animation.
        EventBus.unsubscribe("dynamic_animation_load_ready", this);
    };

    public void showFeed(int tabIndex, final String feedId){
        // A feed id is honoured only for tab 0. A known feed is dispatched with its type, title
        // and description; an unknown one is published by id alone. Both paths then show the home
        // page and store the id as the scroll target. Any other tab, or an empty id, just selects
        // that tab.
        if (tabIndex == 0 && !TextUtils.isEmpty(feedId)){
            final WFeed feed = SubscriptionsFragment.getFeedById(feedId);
            if (feed != null) {
                Bundle args = new Bundle();
                args.putString("wfeed_key", feedId);
                args.putString("feed_type", feed.getFeedType());
                args.putString("name", feed.getTitle());
                args.putString("description", feed.getDescription());
                EventBus.dispatchEvent("show_feed", feedId, args);
            } else {
                EventBus.publishEventWithValue("show_feed", feedId);
            }
            viewPager.setCurrentItem(0);
            WhisperPreferences.setScrollToFeedId(feedId);
        } else {
            selectTab(tabIndex);
        }
    }
}
