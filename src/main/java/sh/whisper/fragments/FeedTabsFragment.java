/*
 * Shows four swipeable tabs in a ViewPager linked to a TabLayout. Tab 0 has no feed and hosts a
 * GroupsTabFragment; tabs 1 to 3 hold popular, nearby and latest WFeeds and host FeedFragments.
 * onCreate builds the tabs array or rebuilds it from saved state, and onCreateView then wires the
 * pager, the tab strip and the app bar in that order. The pager adapter records each child
 * fragment back into its TabEntry, and page changes use those entries for analytics and a
 * "feed_changed" dispatch. Event-bus messages and a scroll-to-feed preference can select a tab or
 * ask other screens to open a feed.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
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
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WSlider;
import sh.whisper.ui.WTextView;

public class FeedTabsFragment extends BaseFragment implements Subscriber {

  /**
   * The tabs array, the saved-state arrays and the adapter's page count all use this size, and
   * initTabs fills exactly indices 0 to 3.
   */
  private static final int TAB_COUNT = 4;
  private static final String WFEEDS_KEY = "wfeeds";
  private static final String TAB_NAMES_KEY = "tab_names";
  private static final String RESTORE_PAGE_KEY = "restore_to_page";

  /**
   * Each index is the same position in both the pager and the tab strip; the fragment inside each
   * entry stays null until the adapter instantiates that page.
   */
  private TabEntry[] tabs;
  private TabLayout tabLayout;
  private int defaultTabIndex;
  private ViewPager viewPager;
  private FeedPagerAdapter pagerAdapter;
  /**
   * A value of -1 means no page has been recorded yet. onPageSelected compares against this value
   * to skip repeat selections, and onSaveInstanceState saves it under RESTORE_PAGE_KEY.
   */
  private int currentPage = -1;
  private View quickReturnShadow;
  private FrameLayout paperAirplaneLayout;

  /**
   * This holds the feed id read from preferences in onResume. It is cleared whenever a matching
   * tab gets selected.
   */
  private String pendingFeedName = null;

  /**
   * Matches tabs by display name against the groups-tab string. It sets the static flag for a
   * GroupsTabFragment that is not yet created and also publishes an event for one that is already
   * live. It clears the scroll-to preference so the next onResume does not reopen that feed. If no
   * tab matches, nothing happens.
   */
  private void selectGroupsTab() {
    final String target = getString(R.string.main_tribes_tab);
    for (int i = 0; i < tabs.length; i++) {
      if (target.equals(TabEntry.getName(tabs[i]))) {
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        tab.select();
        GroupsTabFragment.showSubscriptionsOnResume = true;
        EventBus.publishEvent("show_groups_tab_subscriptions");

        // Empty out tracker for current feed.
        WhisperPreferences.setScrollToFeedId("");
        pendingFeedName = null;
        return;
      }
    }

  }

  /**
   * Each entry holds a tab's title, its feed (null for the groups tab), a sort value that is
   * always 0 here, and the child fragment set by instantiateItem.
   */
  private static class TabEntry implements SortComparator.Sortable {
    private final String name;
    private final WFeed feed;
    private final long sortOrder;
    private BaseFragment fragment;

    public TabEntry(String name, WFeed feed, long sortOrder) {
      this.name = name;
      this.feed = feed;
      this.sortOrder = sortOrder;
    }

    @Override
    public long getSort() {
      return this.sortOrder;
    }

    static BaseFragment getFragment(TabEntry tabEntry) {
      return tabEntry.fragment;
    }

    static String getName(TabEntry tabEntry) {
      return tabEntry.name;
    }

    static WFeed getFeed(TabEntry tabEntry) {
      return tabEntry.feed;
    }

    static void setFragment(TabEntry tabEntry, BaseFragment fragment) {
      tabEntry.fragment = fragment;
    }
  }

  /**
   * The launch-tab preference is lowercased and matched by substring, and later checks override
   * earlier ones. For example, "popular_latest" ends at index 3, and a value with no match leaves
   * the default at 0.
   */
  private void initTabs() {
    tabs = new TabEntry[TAB_COUNT];
    String launchTab = WhisperPreferences.getLaunchTab().toLowerCase();
    int defaultTabIndex = 0;
    // The null feed marks this as the groups tab. The adapter builds a GroupsTabFragment for it,
    // and feed-key matching skips it.
    tabs[0] = new TabEntry(Whisper.getAppContext().getString(R.string.main_tribes_tab), null, 0);
    WFeed wFeedItem = new WFeed(W.WType.WPopular);
    tabs[1] = new TabEntry(wFeedItem.getTitle(), wFeedItem, 0);
    if (launchTab.contains("popular")){
      defaultTabIndex = 1;
    }
    wFeedItem = new WFeed(W.WType.WNearby);
    tabs[2] = new TabEntry(wFeedItem.getTitle(), wFeedItem, 0);
    if (launchTab.contains("nearby")){
      defaultTabIndex = 2;
    }
    wFeedItem = new WFeed(W.WType.WLatest);
    tabs[3] = new TabEntry(wFeedItem.getTitle(), wFeedItem, 0);
    if (launchTab.contains("latest")){
      defaultTabIndex = 3;
    }
    this.defaultTabIndex = defaultTabIndex;
  }

  public static FeedTabsFragment newInstance(Bundle args) {
    FeedTabsFragment f = new FeedTabsFragment();
    f.setArguments(args);

    return f;
  }

  /**
   * Without a feed type, only an exact match against an existing tab's feed key can have an
   * effect.
   */
  private void showFeed(String feedId) {
    showFeedWithType(feedId, null, null, null);
  }

  /**
   * A null feedId does nothing. A matching tab is selected first; otherwise feedType chooses how
   * to build a feed and which event opens it. An unknown or empty type dispatches nothing.
   */
  private void showFeedWithType(String feedId, String feedType, String name, String description) {
    if (feedId != null) {
      for (int i = 0; i < tabs.length; i++) {
        if (tabs[i].feed != null && tabs[i].feed.getFeedKey().equals(feedId)) {
          TabLayout.Tab tab = tabLayout.getTabAt(i);
          tab.select();
          // Empty out tracker for current feed.
          WhisperPreferences.setScrollToFeedId("");
          pendingFeedName = null;
          return;
        }
      }
      if (!TextUtils.isEmpty(feedType)) {
        WFeed feed = null;
        switch (feedType) {
          case "tribe":
          case "school":
          case "place":
            // A feed the user already subscribes to is reused; otherwise a new POI feed is built,
            // with name and description set only when non-empty.
            feed = SubscriptionsFragment.getFeedById(feedId);
            if (null == feed) {
              feed = new WFeed(W.WType.WPoi, feedId, feedType, "");

              if (!TextUtils.isEmpty(name)) {
                feed.setDisplayName(name);
              }

              if (!TextUtils.isEmpty(description)) {
                feed.setDescription(description);
              }
            }
            break;
          case "category":
            feed = new WFeed(W.WType.WTopic, feedId, feedType, "");
            break;
          // Story feeds are fetched asynchronously and opened from the callback. Because feed
          // stays null here, the dispatch block below is skipped for stories.
          case "story":
            final WFeed storyFeed = new WFeed(W.WType.WStory, feedId, feedType, "");
            WhisperRemoteClient.fetchWithReset(storyFeed.getPath(), storyFeed.getQueryParams(), true,
                storyFeed.getFeedKind(), new WRequestListener() {
                  @Override public void onComplete(int requestCode, boolean success, Bundle result) {
                    if (success && null != result) {
                      storyFeed.parseResponseHasItems(result);
                      Bundle bundle = new Bundle();
                      bundle.putParcelable("wfeed_key", storyFeed);
                      bundle.putBoolean("refresh", false);
                      EventBus.dispatchEvent("add_story_fragment", null, bundle);
                    } else {
                      Toast.makeText(Whisper.getAppContext(),
                          Whisper.getAppContext().getResources().getString(R.string.open_story_error),
                          Toast.LENGTH_SHORT).show();
                    }
                  }
                }, new Object());
        }

        // Tribe and school feeds first switch to the groups tab and open as a qr feed fragment.
        // Place and category feeds open as a single-feed view.
        if (feed != null) {
          feed.setLoading(true);
          Bundle b2 = new Bundle();
          b2.putParcelable("wfeed_key", feed);
          if ("tribe".equals(feedType) || "school".equals(feedType)) {
            selectGroupsTab();
            EventBus.dispatchEvent("add_qr_feed_fragment", null, b2);
          } else {
            EventBus.dispatchEvent("add_single_feed_view_fragment", null, b2);
          }
        }
      }
    }
  }

  /**
   * A state list with an empty state set matches every state. It pins the app bar's elevation at 0
   * whatever its state, and the separate shadow view is shown in its place.
   */
  private void setupAppBar(View v) {
    final AppBarLayout quickReturn = v.findViewById(R.id.quick_return);
    StateListAnimator anim = new StateListAnimator();
    anim.addState(new int[0], ObjectAnimator.ofFloat(quickReturn,"elevation", 0));
    quickReturn.setStateListAnimator(anim);
    quickReturn.setElevation(0);
    quickReturnShadow.setVisibility(View.VISIBLE);
  }

  /**
   * Moves the collapsing toolbar below the status bar by adding statusBarHeight to its top margin
   * and its minimum height. It then restyles each tab and selects the default one.
   */
  private void setupTabs(View v, int scrollPage) {
    final CollapsingToolbarLayout llContent = v.findViewById(R.id.collapsing_toolbar_layout);
    ((ViewGroup.MarginLayoutParams) llContent.getLayoutParams()).topMargin = statusBarHeight;
    llContent.setMinimumHeight(llContent.getMinimumHeight() + statusBarHeight);

    tabLayout = v.findViewById(R.id.tab_layout);
    // This creates one tab per adapter page from getPageTitle, so viewPager must already have its
    // adapter. That is why onCreateView calls setupViewPager before this method.
    tabLayout.setupWithViewPager(viewPager);

    WTextView textView;

    int count = tabLayout.getTabCount();
    for (int i = 0; i < count; i++) {
      String title;
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, 0, 0, 0);
      layoutParams.gravity = Gravity.CENTER;

      // The text comes from getPageTitle, which has already been uppercased.
      title = tab.getText().toString();
      textView = new WTextView(getContext());
      textView.setText(title);
      textView.setTextColor(ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5));
      textView.setStyle(WTextView.FontStyle.MEDIUM);
      textView.setPadding(0,0,0,0);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      textView.setGravity(Gravity.CENTER);
      textView.setLayoutParams(layoutParams);

      tab.setCustomView(textView);

      //force flat tab styling
      LinearLayout vg = (LinearLayout) tabLayout.getChildAt(0);
      // Child 0 of the TabLayout is the strip holding the tab views, and its i-th child is tab i's
      // view.
      LinearLayout linearLayout = (LinearLayout) vg.getChildAt(i);
      linearLayout.setPadding(0, 0, 0, 0);
    }
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      // The flag is true only while onTabSelected drives the pager. A reselect callback that fires
      // during that call is therefore ignored, and only a real re-tap scrolls or refreshes.
      private boolean programmaticSelect = false;

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        WTextView tv = (WTextView) tab.getCustomView();
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
        tv.setStyle(WTextView.FontStyle.BOLD);
        programmaticSelect = true;
        getViewPager(FeedTabsFragment.this).setCurrentItem(tab.getPosition());
        programmaticSelect = false;
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        WTextView tv = (WTextView) tab.getCustomView();
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5));
        tv.setStyle(WTextView.FontStyle.MEDIUM);
      }

      // Re-tapping the groups tab scrolls its visible child to the top. Other tabs publish
      // "scroll_to_top" plus the feed's cache key, so only that feed's listeners react.
      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        if (programmaticSelect) {
          return;
        }
        BaseFragment f = TabEntry.getFragment(getTabs(FeedTabsFragment.this)[tab.getPosition()]);
        if (f instanceof GroupsTabFragment) {
          ((GroupsTabFragment) f).refreshVisibleFeed();
        } else {
          WFeed feed = TabEntry.getFeed(getTabs(FeedTabsFragment.this)[tab.getPosition()]);
          if (feed != null) {
            EventBus.publishEvent("scroll_to_top" + feed.getCacheKey());
          }
        }
      }
    });
    // Styling is applied here by hand. When the default tab is already selected (index 0 right
    // after setupWithViewPager), select() fires a reselect rather than onTabSelected.
    TabLayout.Tab tab = tabLayout.getTabAt(defaultTabIndex);
    tab.select();
    WTextView tv = (WTextView) tab.getCustomView();
    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
    tv.setStyle(WTextView.FontStyle.BOLD);

    // This is set before setCurrentItem below, so onPageSelected for the same position returns
    // early instead of tracking twice.
    currentPage = defaultTabIndex;

    // The feed is tracked only when the restored page is 0, or when there is no restored page (-1)
    // and the default is 0, and the parent's current tab is 0. For example, a fresh launch
    // defaulting to tab 0 is tracked, while a restore to page 2 is not.
    if ((scrollPage == 0 || (scrollPage == -1 && currentPage == 0)) &&
        ((HomeFragment) getParentFragment()).getCurrentTab() == 0) {
      trackCurrentFeed();
    }

    viewPager.setCurrentItem(tab.getPosition());
  }

  private void setupViewPager(View v) {
    viewPager = v.findViewById(R.id.view_pager);
    // An offscreen limit equal to the tab count keeps every page alive. Each TabEntry then gets
    // its fragment without the user visiting that page.
    viewPager.setOffscreenPageLimit(tabs.length);
    pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
    viewPager.setAdapter(pagerAdapter);

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
      @Override
      public void onPageScrollStateChanged(int state) { }

      @Override
      public void onPageSelected(int position) {
        if (getCurrentPage(FeedTabsFragment.this) == position) {
          return;
        }

        setCurrentPage(FeedTabsFragment.this, position);

        // For the groups tab feedItem starts null. It becomes a My Feed feed only when the groups
        // tab is showing its feed child. When the subscriptions child is showing, it stays null
        // and "feed_changed" carries a null feed.
        WFeed feedItem = TabEntry.getFeed(getTabs(FeedTabsFragment.this)[position]);
        BaseFragment f = TabEntry.getFragment(getTabs(FeedTabsFragment.this)[position]);
        if (f instanceof GroupsTabFragment) {
          String selectedTab = ((GroupsTabFragment) f).getVisibleFeedKey();
          if (GroupsTabFragment.SUBSCRIPTIONS_FRAG_KEY.equals(selectedTab)) {
            // Refresh with updated subscriptions
            EventBus.publishEvent("refresh_user_feeds");
          } else if (GroupsTabFragment.FEED_FRAG_KEY.equals(selectedTab)) {
            // Load my feed feed item
            feedItem = new WFeed(W.WType.WMyFeed);
          }
        }
        callTrackCurrentFeed(FeedTabsFragment.this);
        Bundle b = new Bundle();
        b.putParcelable("wfeed_key", feedItem);

        EventBus.dispatchEvent("feed_changed", null, b);

        // Store 'current' feed for later retrieval.
        Whisper.currentFeed = feedItem;
      }
    });
  }

  private void trackCurrentFeed() {
    // The range check excludes the initial -1. For the feed-less groups tab, tracking is delegated
    // to whichever child it shows.
    if (currentPage >= 0 && currentPage < tabs.length) {
      WFeed currentSelectedFeed = TabEntry.getFeed(tabs[currentPage]);
      if (null != currentSelectedFeed) {
        WhisperAnalytics.trackFeedViewed(currentSelectedFeed, /* source */ "Core Navigation", null);
      } else {
        BaseFragment maybeGroupsTabF = TabEntry.getFragment(tabs[currentPage]);
        if (maybeGroupsTabF instanceof GroupsTabFragment) {
          ((GroupsTabFragment) maybeGroupsTabF).trackVisibleFeed();
        }
      }
    }
  }

  @Override
  public void event(String event, String data, Bundle bundle) {
    // For "show_feed", a bundle takes priority over the plain data string. "tab_changed" tracks
    // only for tabNum 0, matching the parent-tab check in setupTabs.
    if ("show_feed".equals(event)) {
      if (null != bundle) {
        showFeedWithType(bundle.getString("wfeed_key"), bundle.getString("feed_type"),
            bundle.getString("name"), bundle.getString("description"));
      } else if (null != data) {
        showFeed(data);
      }
    } else if ("language_changed".equals(event)) {
      refreshAllFeeds();
    } else if ("show_subscriptions_tab".equals(event)) {
      selectGroupsTab();
    } else if ("tab_changed".equals(event) && null != bundle) {
      int tabNum = bundle.getInt("tabNum");
      if (tabNum == 0) {
        trackCurrentFeed();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A restore rebuilds entries from the saved parallel arrays, which must each hold TAB_COUNT
    // items. Fragments stay null until the pager instantiates pages again.
    if (null == savedInstanceState) {
      initTabs();
    } else {
      tabs = new TabEntry[TAB_COUNT];
      String[] names = savedInstanceState.getStringArray(TAB_NAMES_KEY);
      Parcelable[] feeds = savedInstanceState.getParcelableArray(WFEEDS_KEY);
      for (int i = 0; i < TAB_COUNT; i++) {
        WFeed f = (WFeed) feeds[i];
        tabs[i] = new TabEntry(names[i], f, 0);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_feed_view, container, false);
    setupViewPager(v);
    quickReturnShadow = v.findViewById(R.id.quick_return_shadow);
    paperAirplaneLayout = v.findViewById(R.id.paper_airplane_layout);
    // The saved page, or -1 when there is none, only decides whether setupTabs tracks the first
    // view.
    setupTabs(v, savedInstanceState != null ? savedInstanceState.getInt(RESTORE_PAGE_KEY, -1) : -1);
    setupAppBar(v);

    return v;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    RemoteApi.cancelRequests(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // "show_feed" is subscribed here, while the other events are subscribed in onStart; onStop
    // removes all of them.
    EventBus.subscribe("show_feed", this);

    // The preference value, if non-empty, is shown through the tab-matching path, which clears the
    // preference on a match.
    pendingFeedName = WhisperPreferences.getScrollToFeedId();
    if (!TextUtils.isEmpty(pendingFeedName)) {
      showFeed(pendingFeedName);
    }

    EventBus.publishEvent("main_fragment_startup_complete");
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only names and feeds are saved; the FragmentManager restores the child fragments itself.
    String[] names = new String[TAB_COUNT];
    WFeed[] feeds = new WFeed[TAB_COUNT];
    for (int i = 0; i < TAB_COUNT; i++) {
      names[i] = TabEntry.getName(tabs[i]);
      feeds[i] = TabEntry.getFeed(tabs[i]);
    }

    outState.putStringArray(TAB_NAMES_KEY, names);
    outState.putParcelableArray(WFEEDS_KEY, feeds);
    outState.putInt(RESTORE_PAGE_KEY, currentPage);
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
   * FragmentPagerAdapter keeps fragments in the FragmentManager by position, so getItem runs only
   * when none exists yet. instantiateItem runs every time, including after a restore, which makes
   * it the place where TabEntry.fragment is kept current.
   */
  private class FeedPagerAdapter extends FragmentPagerAdapter {
    public FeedPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      WFeed feedItem = TabEntry.getFeed(getTabs(FeedTabsFragment.this)[position]);
      if (null == feedItem) {
        return GroupsTabFragment.newInstance(null);
      }

      Bundle args = new Bundle();
      args.putParcelable("wfeed_key", feedItem);

      // Only the launch tab's feed fragment receives the isVisible argument.
      if (position == getDefaultTabIndex(FeedTabsFragment.this)) {
        args.putBoolean("isVisible", true);
      }
      FeedFragment f = FeedFragment.newInstance(args);

      return f;
    }

    @Override public CharSequence getPageTitle(int position) {
      return TabEntry.getName(getTabs(FeedTabsFragment.this)[position]).toUpperCase();
    }

    @Override public int getCount() {
      return TAB_COUNT;
    }

    @Override public Object instantiateItem(ViewGroup container, final int position) {
      BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
      TabEntry.setFragment(getTabs(FeedTabsFragment.this)[position], f);

      WFeed feed = TabEntry.getFeed(getTabs(FeedTabsFragment.this)[position]);
      // A nearby feed gets a slider header. The cast holds because any tab with a feed is built by
      // getItem as a FeedFragment.
      if (null != feed && feed.getFeedKind() == W.WType.WNearby) {
        WSlider slider = new WSlider(Whisper.getAppContext());
        ((FeedFragment)f).setHeaderView(slider);
      }

      return f;
    }
  }

  /**
   * These static helpers give the anonymous listeners and the inner adapter access to private
   * fields and methods.
   */
  static int getCurrentPage(FeedTabsFragment fragment) {
    return fragment.currentPage;
  }

  static int getDefaultTabIndex(FeedTabsFragment fragment) {
    return fragment.defaultTabIndex;
  }

  static TabEntry[] getTabs(FeedTabsFragment fragment) {
    return fragment.tabs;
  }

  static ViewPager getViewPager(FeedTabsFragment fragment) {
    return fragment.viewPager;
  }

  static void setCurrentPage(FeedTabsFragment fragment, int currentPage) {
    fragment.currentPage = currentPage;
  }

  static void callTrackCurrentFeed(FeedTabsFragment fragment) {
    fragment.trackCurrentFeed();
  }
}
