/*
 * Builds the main screen's four-tab pager (a Groups tab with no feed of its own, then Popular,
 * Nearby and Latest) and keeps the TabLayout, the ViewPager and the per-tab fragments in step
 * through one TabEntry array. onCreate builds that array, or rebuilds it from saved state, before
 * onCreateView wires the pager and tabs, because the adapter and the tab setup both read it.
 * Events on the bus, subscribed in onStart and onResume and dropped in onStop, switch tabs, open
 * single feeds or stories, or bring up the subscriptions view. Page changes publish "feed_changed"
 * and log analytics, and a feed id queued in WPrefs is consumed on resume and cleared once a tab
 * matches it.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.SortComparator;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WOkHttp;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.WSlider;
import sh.whisper.ui.WTextView;

public class WFeedView extends WBaseFragment implements Subscriber {
    /**
     * Fixed page count: the adapter reports it, and the save and restore loops index tabs[0..3] by
     * it, so it must match the four entries initTabs creates.
     */
    private static final int TAB_COUNT = 4;
    private static final String KEY_TAB_NAMES = "tab_names";
    private static final String KEY_WFEEDS = "wfeeds";
    /**
     * Holds currentTabIndex at save time; onCreateView reads it back only to decide whether the
     * first tab's view is logged immediately.
     */
    private static final String KEY_RESTORE_TO_PAGE = "restore_to_page";

    private TabLayout tabLayout;
    private View quickReturnShadow;
    private ViewPager viewPager;
    private FeedPagerAdapter pagerAdapter;
    private FrameLayout paperAirplaneLayout;

    /**
     * Set only by initTabs; on a restored instance initTabs is skipped, so this keeps its field
     * default of 0 and setupTabs selects the first tab.
     */
    private int defaultTabIndex;
    private TabEntry[] tabs;

    /**
     * Stays -1 until a page is chosen; onPageSelected compares against it to skip repeat
     * selections, and trackCurrentFeedViewed range-checks it.
     */
    private int currentTabIndex = -1;

    /**
     * Loaded from WPrefs in onResume and set back to null whenever a tab matching it, or the
     * subscriptions tab, is selected.
     */
    private String pendingScrollFeedId = null;

    /**
     * Finds the tab whose title equals the Groups tab string. The static flag covers a
     * WGroupsTabFragment that has not built its children yet, and the event covers one that
     * already has. If no title matches, nothing happens and the stored id is left as is.
     */
    private void selectSubscriptionsTab() {
        String subscriptionsTabName = getString(R.string.main_tribes_tab);
        for (int index = 0; index < tabs.length; index++) {
            if (subscriptionsTabName.equals(tabs[index].title)) {
                tabLayout.getTabAt(index).select();
                WGroupsTabFragment.sShowSubscriptionsOnLaunch = true;
                EventBus.publish("show_groups_tab_subscriptions");
                // Clear so that we don't keep opening over and over.
                WPrefs.setScrollToFeedId("");
                pendingScrollFeedId = null;
                return;
            }
        }
    }

    /**
     * Maps each pager position to the fragment for tabs[position]; a null feed marks the Groups
     * tab, which gets a WGroupsTabFragment instead of a feed fragment.
     */
    private class FeedPagerAdapter extends FragmentPagerAdapter {

        public FeedPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            WFeed wFeed = tabs[position].feed;
            WBaseFragment fragment;
            if (wFeed == null) {
                // Groups tab
                fragment = WGroupsTabFragment.newInstance(null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("wfeed_key", wFeed);
                // Only the default tab chosen by initTabs gets this flag; on a restored instance
                // that is always position 0.
                if (position == defaultTabIndex) {
                    // Mark the default tab's fragment as visible from the start.
                    bundle.putBoolean("isVisible", true);
                }
                fragment = WBaseFeedFragment.newInstance(bundle);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Upper-cases with the device's default locale.
            return tabs[position].title.toUpperCase();
        }

        /**
         * Runs whether FragmentPagerAdapter creates the fragment or reuses an existing one, so
         * tabs[position].fragment always points at the live instance that reselect handling and
         * tracking use. A Nearby feed gets a fresh WSlider as its QR view each time this runs.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WBaseFragment fragment = (WBaseFragment) super.instantiateItem(container, position);
            tabs[position].fragment = fragment;
            WFeed feed = tabs[position].feed;
            if (feed != null && feed.getWType() == W.WType.WNearby) {
                WBaseFeedFragment feedFragment = (WBaseFeedFragment)fragment;
                WSlider qrButton = new WSlider(Whisper.getAppContext());
                feedFragment.setQRView(qrButton);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    public static WFeedView newInstance(Bundle bundle) {
        WFeedView fragment = new WFeedView();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void event(String event, String id, Bundle bundle) {
        if ("show_feed".equals(event)) {
            if (bundle != null) {
                showFeed(bundle.getString("wfeed_key"), bundle.getString("feed_type"),
                        bundle.getString("name"), bundle.getString("description"));
            } else {
                if (id != null) {
                    showFeedById(id);
                }
            }
        } else if ("language_changed".equals(event)) {
            refreshAllFeeds();
        } else if ("show_subscriptions_tab".equals(event)) {
            selectSubscriptionsTab();
        } else if ("tab_changed".equals(event)) {
            if (bundle != null && bundle.getInt("tabNum") == 0) {
                trackCurrentFeedViewed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the tabs (feeds) that will appear at the top of the main screen
        if (savedInstanceState == null) {
            initTabs();
        } else {
            tabs = new TabEntry[TAB_COUNT];

            String[] tabNames = savedInstanceState.getStringArray(KEY_TAB_NAMES);
            Parcelable[] wFeeds = savedInstanceState.getParcelableArray(KEY_WFEEDS);

            for (int i = 0; i < TAB_COUNT; i++) {
                // getParcelableArray returns Parcelable[], so each element is cast; the Groups
                // tab's element is null and is restored as a null feed.
                WFeed wFeed = (WFeed) wFeeds[i];
                tabs[i] = new TabEntry(tabNames[i], wFeed, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_feed_view, container, false);

        // Set up the view pager
        setupViewPager(contentView);

        quickReturnShadow = contentView.findViewById(R.id.quick_return_shadow);
        paperAirplaneLayout = (FrameLayout) contentView.findViewById(R.id.paper_airplane_layout);

        int pageToRestoreTo = -1;
        if (savedInstanceState != null) {
            pageToRestoreTo = savedInstanceState.getInt(KEY_RESTORE_TO_PAGE, -1);
        }
        setupTabs(contentView, pageToRestoreTo);

        setupAppBar(contentView);

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        WOkHttp.cancelAll(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.subscribe("show_feed", this);

        // Open a feed that was queued to be shown.
        pendingScrollFeedId = WPrefs.getScrollToFeedId();
        if (!TextUtils.isEmpty(pendingScrollFeedId)) {
            showFeedById(pendingScrollFeedId);
        }

        EventBus.publish("main_fragment_startup_complete");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String[] tabNames = new String[TAB_COUNT];
        WFeed[] wFeeds = new WFeed[TAB_COUNT];
        for (int i = 0; i < TAB_COUNT; i++) {
            tabNames[i] = tabs[i].title;
            wFeeds[i] = tabs[i].feed;
        }

        outState.putStringArray(KEY_TAB_NAMES, tabNames);
        outState.putParcelableArray(KEY_WFEEDS, wFeeds);
        outState.putInt(KEY_RESTORE_TO_PAGE, currentTabIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.subscribe("show_subscriptions_tab", this);
        EventBus.subscribe("hide_empty_school_feed", this);
        EventBus.subscribe("language_changed", this);
        EventBus.subscribe("tab_changed", this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe("show_feed", this);
        EventBus.unsubscribe("show_subscriptions_tab", this);
        EventBus.unsubscribe("hide_empty_school_feed", this);
        EventBus.unsubscribe("language_changed", this);
        EventBus.unsubscribe("tab_changed", this);

        paperAirplaneLayout.clearAnimation();
    }

    /**
     * The launch preference is lower-cased and matched by substring, with later checks winning: a
     * value containing both "popular" and "latest" gives index 3, and one containing none of the
     * three keeps the Groups tab at index 0.
     */
    private void initTabs() {
        tabs = new TabEntry[TAB_COUNT];

        String launchTab = WPrefs.getLaunchTab().toLowerCase();
        defaultTabIndex = 0;

        Context context = Whisper.getAppContext();

        // The Groups tab, which has no feed of its own.
        tabs[0] = new TabEntry(context.getString(R.string.main_tribes_tab), null, 0);

        WFeed aFeed = new WFeed(W.WType.WPopular);
        tabs[1] = new TabEntry(aFeed.getFeedName(), aFeed, 0);
        if (launchTab.contains("popular")) {
            defaultTabIndex = 1;
        }

        aFeed = new WFeed(W.WType.WNearby);
        tabs[2] = new TabEntry(aFeed.getFeedName(), aFeed, 0);
        if (launchTab.contains("nearby")) {
            defaultTabIndex = 2;
        }

        aFeed = new WFeed(W.WType.WLatest);
        tabs[3] = new TabEntry(aFeed.getFeedName(), aFeed, 0);
        if (launchTab.contains("latest")) {
            defaultTabIndex = 3;
        }
    }

    private void setupViewPager(View contentView) {
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        // With a limit equal to the page count (4), the pager creates every page, not just the
        // neighbours, so each TabEntry gets its fragment early.
        viewPager.setOffscreenPageLimit(tabs.length);

        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires only on a real change of page. For the Groups tab, a visible subscriptions
                // list triggers a feed refresh and leaves currentFeed null, while a visible My
                // Feed is reported as a new WMyFeed. Tracking still reads tabs[position].feed, so
                // the Groups tab is logged through WGroupsTabFragment.
                boolean feedChanged = currentTabIndex != position;
                if (feedChanged) {
                    currentTabIndex = position;
                    WFeed currentFeed = tabs[position].feed;
                    WBaseFragment fragment = tabs[position].fragment;
                    if (fragment instanceof WGroupsTabFragment) {
                        String visibleFeed = ((WGroupsTabFragment)fragment).getVisibleFragmentType();
                        if (WGroupsTabFragment.KEY_SUBSCRIPTIONS_FRAG.equals(visibleFeed)) {
                            EventBus.publish("refresh_user_feeds");
                        } else if (WGroupsTabFragment.KEY_FEED_FRAG.equals(visibleFeed)) {
                            currentFeed = new WFeed(W.WType.WMyFeed);
                        }
                    }
                    trackCurrentFeedViewed();

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("wfeed_key", currentFeed);
                    EventBus.publish("feed_changed", null, bundle);

                    // The same feed that was just published is also stored in the static
                    // Whisper.currentFeed.
                    Whisper.currentFeed = currentFeed;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The collapsing toolbar is pushed below the status bar by adding sStatusBarHeight to both its
     * top margin and its minimum height. Each tab gets a custom WTextView that the selection
     * listener restyles, grey and medium when unselected, purple and bold when selected.
     */
    private void setupTabs(View contentView, int pageRestoreNum) {
        final CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) contentView.findViewById(R.id.collapsing_toolbar_layout);

        // Add the status bar height to the collapsing toolbar, both minimum height and
        // top margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                collapsingToolbarLayout.getLayoutParams();
        layoutParams.topMargin = sStatusBarHeight;
        collapsingToolbarLayout.setMinimumHeight(collapsingToolbarLayout.getMinimumHeight() +
                sStatusBarHeight);

        // Add the tabs to the Tab Layout
        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // Set layout
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            params.gravity = Gravity.CENTER;

            // WTextView for the tab
            String tabText = tab.getText().toString();
            WTextView textView = new WTextView(getContext());
            textView.setText(tabText);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5));
            textView.setStyle(WTextView.FontStyle.MEDIUM);
            textView.setPadding(0, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);

            tab.setCustomView(textView);

            // Remove padding from the tabs - make them as small as possible
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout tabView = (LinearLayout) tabStrip.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // True only while onTabSelected moves the pager, so a reselect fired during that move
            // is ignored.
            private boolean selecting = false;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                WTextView view = (WTextView) tab.getCustomView();

                int color = ContextCompat.getColor(getContext(), R.color.WPurple_v5);
                view.setTextColor(color);
                view.setStyle(WTextView.FontStyle.BOLD);

                selecting = true;
                viewPager.setCurrentItem(tab.getPosition());
                selecting = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                WTextView view = (WTextView) tab.getCustomView();

                int color = ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5);
                view.setTextColor(color);
                view.setStyle(WTextView.FontStyle.MEDIUM);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Don't scroll while onTabSelected is moving the view pager.
                if (!selecting) {
                    // Reselecting a tab scrolls it to the top: the Groups tab directly, feed tabs
                    // through a per-feed "scroll_to_top" event.
                    if (tabs[tab.getPosition()].fragment instanceof WGroupsTabFragment) {
                        WGroupsTabFragment fragment = (WGroupsTabFragment) tabs[tab.getPosition()].fragment;
                        fragment.scrollToTop();
                    } else {
                        WFeed wfeed = tabs[tab.getPosition()].feed;
                        if (wfeed != null) {
                            EventBus.publish("scroll_to_top" + wfeed.getEventIdentifier());
                        }
                    }
                }
            }
        });

        TabLayout.Tab defaultTab = tabLayout.getTabAt(defaultTabIndex);
        // When the default is tab 0, which setupWithViewPager has already selected, select() fires
        // onTabReselected rather than onTabSelected. So the selected styling is applied by hand
        // below.
        defaultTab.select();
        // Style the default tab as selected.
        WTextView view = (WTextView) defaultTab.getCustomView();
        int color = ContextCompat.getColor(getContext(), R.color.WPurple_v5);
        view.setTextColor(color);
        view.setStyle(WTextView.FontStyle.BOLD);
        // For a non-zero default, the select above has already driven onPageSelected, which set
        // this. For index 0 no page change fires, so this assignment is what sets it.
        currentTabIndex = defaultTabIndex;

        // Logs the first tab's view right away only when this page would open on tab 0: either the
        // saved page was 0, or nothing was saved and the default is 0. It also requires the
        // parent's current position to be 0; otherwise the later "tab_changed" event with tabNum 0
        // logs it.
        if (pageRestoreNum == 0 || (pageRestoreNum == -1 && currentTabIndex == 0)) {
            if (((WMainFragment) getParentFragment()).getCurrentPosition() == 0) {
                // Already on this page, so log the view now.
                trackCurrentFeedViewed();
            }
        }

        // Keeps the pager on the default tab even when the select above was only a reselect.
        viewPager.setCurrentItem(defaultTab.getPosition());
    }

    /**
     * The range check covers the initial -1. Feed tabs log directly, while the Groups tab
     * delegates so that the log names whichever child is visible. Nothing is logged if that
     * fragment has not been instantiated yet.
     */
    private void trackCurrentFeedViewed() {
        if (currentTabIndex >= 0 && currentTabIndex < tabs.length) {
            WFeed currentFeed = tabs[currentTabIndex].feed;
            if (currentFeed != null) {
                Analytics.trackFeedViewed(currentFeed, "Core Navigation", null);
            } else {
                WBaseFragment currentFragment = tabs[currentTabIndex].fragment;
                if (currentFragment instanceof WGroupsTabFragment) {
                    ((WGroupsTabFragment) currentFragment).trackViewedEvent();
                }
            }
        }
    }

    /**
     * On Lollipop and above, the empty state set matches every state, so the animator pins the app
     * bar's elevation at 0 in all states; the separate shadow view is shown instead.
     */
    private void setupAppBar(View contentView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appbar = (AppBarLayout) contentView.findViewById(R.id.quick_return);
            StateListAnimator animator = new StateListAnimator();
            animator.addState(new int[0],
                    ObjectAnimator.ofFloat(appbar, "elevation", 0));
            appbar.setStateListAnimator(animator);
            appbar.setElevation(0);
        }
        quickReturnShadow.setVisibility(View.VISIBLE);
    }

    /**
     * With no feed type, showFeed can only switch to a tab whose feed id matches; it builds and
     * opens nothing.
     */
    private void showFeedById(String feedId) {
        showFeed(feedId, null, null, null);
    }

    /**
     * A tab whose feed id matches wins and clears the queued id; the Groups tab has no feed and
     * never matches. Otherwise the feed type decides: "category" builds a topic feed, "school",
     * "place" and "tribe" reuse a subscribed feed or build a POI feed, and "story" is fetched
     * asynchronously. Any other type, or an empty one, opens nothing.
     */
    private void showFeed(final String feedId, final String feedType, String name,
                          String description) {
        if (feedId == null) {
            return;
        }

        // If one of the tabs shows this feed, switch to it.
        boolean foundFeed = false;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].feed != null && (tabs[i].feed.getFeedId().equals(feedId))) {
                tabLayout.getTabAt(i).select();
                WPrefs.setScrollToFeedId("");
                pendingScrollFeedId = null;

                foundFeed = true;
                break;
            }
        }

        if (!foundFeed && !TextUtils.isEmpty(feedType)) {
            WFeed feed = null;
            switch (feedType) {
                case "category":
                    feed = new WFeed(W.WType.WTopic, feedId, feedType, "");
                    break;
                case "school":
                case "place":
                case "tribe":
                    // The rest are POIs; reuse the subscribed feed if there is one.
                    feed = SubscriptionsFragment.getFeedById(feedId);
                    if (feed == null) {
                        feed = new WFeed(W.WType.WPoi, feedId, feedType, "");
                        if (!TextUtils.isEmpty(name)) {
                            feed.setDisplayName(name);
                        }
                        if (!TextUtils.isEmpty(description)) {
                            feed.setDescription(description);
                        }
                    }
                    break;
                case "story":
                    // Final so the listener can fill it when the fetch completes. On success it is
                    // published as "add_story_fragment"; on failure a short toast is shown.
                    final WFeed storyFeed = new WFeed(W.WType.WStory, feedId, feedType, "");
                    WRequestListener wRequestListener = new WRequestListener() {
                        @Override
                        public void onComplete(int requestCode, boolean success, Bundle feed) {
                            if (success && feed != null) {
                                // Handle response here
                                storyFeed.parseResponse(feed);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("wfeed_key", storyFeed);
                                bundle.putBoolean("refresh", false);
                                EventBus.publish("add_story_fragment", null, bundle);
                            } else {
                                CharSequence text = Whisper.getAppContext().getResources().getString(R.string.open_story_error);
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(Whisper.getAppContext(), text, duration);
                                toast.show();
                            }
                        }
                    };
                    WhisperRemoteClient.fetchWithReset(storyFeed.getPath(), storyFeed.getQueryParams(),
                            true, storyFeed.getWType(), wRequestListener, new Object());
                    // feed stays null for a story, so the block below publishes nothing for it.
                    break;
            }

            // Tribes and schools switch to the Groups tab and open as a QR feed fragment;
            // categories and places open as a single feed view.
            if (feed != null) {
                feed.setIsSingleFeedViewFragment(true);
                Bundle bundle = new Bundle();
                bundle.putParcelable("wfeed_key", feed);
                if ("tribe".equals(feedType) || "school".equals(feedType)) {
                    // Tribes and schools open over the subscriptions tab.
                    selectSubscriptionsTab();
                    EventBus.publish("add_qr_feed_fragment", null, bundle);
                } else {
                    EventBus.publish("add_single_feed_view_fragment", null, bundle);
                }
            }
        }
    }

    /**
     * One tab's state: its title, its feed (null for Groups) and the fragment the adapter last
     * instantiated for it, which is the only mutable field. The sort value is 0 for every entry
     * created here.
     */
    private static class TabEntry implements SortComparator.Sortable {
        private final String title;
        private final WFeed feed;
        private final long sort;
        private WBaseFragment fragment;

        public TabEntry(String title, WFeed feed, long sort) {
            this.title = title;
            this.feed = feed;
            this.sort = sort;
        }

        @Override
        public long getSort() {
            return sort;
        }
    }
}
