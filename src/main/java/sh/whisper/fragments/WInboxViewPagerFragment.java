/*
 * Hosts a two-page inbox pager of WInboxFragment pages under a tab strip, marking the selected
 * page visible and the other hidden through setVisibleInPager. The pager is built either at once
 * in onCreateView, when mProcessRefreshRequests is set or state is being restored, or later in
 * lazyLoadContents while mFirstTimeLoadingFeed is still true. Both paths clear that flag, so the
 * setup runs once. onSaveInstanceState stores the added pages under two keys that onCreateView
 * reads back. While started, the fragment listens on EventBus for lock and unlock events, and back
 * presses go to the current page.
 */
package sh.whisper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.ui.SwipingLockableViewPager;

public class WInboxViewPagerFragment extends WBaseFragment implements Subscriber {

    /**
     * Keys under which the child FragmentManager records the two page fragments in the saved
     * bundle; onCreateView reads them back with the same keys.
     */
    private static final String FIRST_PAGE_FRAGMENT_KEY = "first_page_fragment";
    private static final String SECOND_PAGE_FRAGMENT_KEY = "second_page_fragment";

    /**
     * pagerAdapter stays null until one of the two setup paths runs; onBackPressed and onStart
     * check for that.
     */
    WInboxFragmentPagerAdapter pagerAdapter;
    TabLayout tabLayout;
    SwipingLockableViewPager viewPager;

    public WInboxViewPagerFragment() { }

    /**
     * Arguments go through setArguments so the framework keeps them when it recreates the
     * fragment.
     */
    public static WInboxViewPagerFragment newInstance(Bundle args) {
        WInboxViewPagerFragment fragment = new WInboxViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void event(String eventName, String groupId, Bundle bundle) {
        // Locking both hides the tab strip and disables swiping; unlocking restores both.
        if ("lock_viewpager_swiping".equals(eventName)) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setSwipeToPageEnabled(false);
        } else if ("unlock_viewpager_swiping".equals(eventName)) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setSwipeToPageEnabled(true);
        }
    }

    @Override
    public void lazyLoadContents() {
        // onCreateView clears this flag when it has already built the pager, so this block runs
        // only when setup was deferred. The views are looked up again through getView because this
        // runs after the view exists.
        if (mFirstTimeLoadingFeed) {
            mFirstTimeLoadingFeed = false;
            tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
            viewPager = (SwipingLockableViewPager) getView().findViewById(R.id.inbox_viewpager);
            pagerAdapter = new WInboxFragmentPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            // The page listener is registered only after this point, so it never sees the initial
            // selection and page 0 has to be flagged by hand.
            pagerAdapter.getItem(0).setVisibleInPager(true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //Stub method.
                }

                public void onPageSelected(int position) {
                    int onFocusPage = position;
                    // With exactly two pages, the other page is the opposite index: position 0
                    // gives 1, and position 1 gives 0.
                    int notInFocusPage = (position == 0) ? 1 : 0;
                    pagerAdapter.getItem(onFocusPage).setVisibleInPager(true);
                    pagerAdapter.getItem(notInFocusPage).setVisibleInPager(false);
                }

                public void onPageScrollStateChanged(int state) {
                    //Stub method.
                }
            });
            // The tab titles come from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A null adapter means the pager was never set up, so there is no page to forward to.
     */
    @Override
    public void onBackPressed() {
        if (pagerAdapter != null) {
            WInboxFragment f = pagerAdapter.getItem(viewPager.getCurrentItem());
            f.dispatchBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inbox_viewpager, container, false);
        if (v != null) {
            // Adds the status bar height to the top padding so the tabs sit below the status bar.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + WBaseFragment.sStatusBarHeight,
                    v.getPaddingRight(), v.getPaddingBottom());

            tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
            viewPager = (SwipingLockableViewPager) v.findViewById(R.id.inbox_viewpager);

            // On restore, the page fragments the child manager saved are reused; any key that is
            // missing gets a fresh page with the matching index.
            if (savedInstanceState != null) {
                WInboxFragment fragment1 = (WInboxFragment) getChildFragmentManager().getFragment(savedInstanceState, FIRST_PAGE_FRAGMENT_KEY);
                WInboxFragment fragment2 = (WInboxFragment) getChildFragmentManager().getFragment(savedInstanceState, SECOND_PAGE_FRAGMENT_KEY);

                if (fragment1 == null) {
                    fragment1 = WInboxFragment.newInstance(0);
                }
                if (fragment2 == null) {
                    fragment2 = WInboxFragment.newInstance(1);
                }

                pagerAdapter = new WInboxFragmentPagerAdapter(getChildFragmentManager(), fragment1, fragment2);
            } else {
                // With no saved state and refresh processing off, pagerAdapter stays null and
                // setup waits for lazyLoadContents.
                if (mProcessRefreshRequests) {
                    pagerAdapter = new WInboxFragmentPagerAdapter(getChildFragmentManager());
                }
            }

            // Mirrors the lazy path; clearing mFirstTimeLoadingFeed here stops lazyLoadContents
            // from building a second adapter.
            if (mProcessRefreshRequests || savedInstanceState != null) {
                mFirstTimeLoadingFeed = false;
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                pagerAdapter.getItem(0).setVisibleInPager(true);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        //Stub method.
                    }

                    public void onPageSelected(int position) {
                        int onFocusPage = position;
                        int notInFocusPage = (position == 0) ? 1 : 0;
                        pagerAdapter.getItem(onFocusPage).setVisibleInPager(true);
                        pagerAdapter.getItem(notInFocusPage).setVisibleInPager(false);
                    }

                    public void onPageScrollStateChanged(int state) {
                        //Stub method.
                    }
                });
                tabLayout.setupWithViewPager(viewPager);
            }
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pages already added to the child manager can be saved; a page that is not saved is
        // recreated from its index on restore.
        if (pagerAdapter != null && pagerAdapter.fragments != null) {
            Fragment f = pagerAdapter.getItem(0);
            if (f != null && f.isAdded()) {
                getChildFragmentManager().putFragment(outState, FIRST_PAGE_FRAGMENT_KEY, f);
            }
            f = pagerAdapter.getItem(1);
            if (f != null && f.isAdded()) {
                getChildFragmentManager().putFragment(outState, SECOND_PAGE_FRAGMENT_KEY, f);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.subscribe("lock_viewpager_swiping", this);
        EventBus.subscribe("unlock_viewpager_swiping", this);

        // Re-applies the visibility flags on each start. offPage is 0 when the current page is 1,
        // and 1 otherwise.
        if (viewPager != null && pagerAdapter != null) {
            int currentPage = viewPager.getCurrentItem();
            int offPage = (currentPage == 1) ? 0 : 1;
            pagerAdapter.getItem(currentPage).setVisibleInPager(true);
            pagerAdapter.getItem(offPage).setVisibleInPager(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the subscriptions made in onStart, so lock and unlock events are handled only
        // while the fragment is started.
        EventBus.unsubscribe("lock_viewpager_swiping", this);
        EventBus.unsubscribe("unlock_viewpager_swiping", this);
    }

    /**
     * Holds two fixed page instances whose list index matches the index passed to newInstance;
     * getCount is fixed at 2, which the two-way toggling above relies on.
     */
    public class WInboxFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<WInboxFragment> fragments = new ArrayList<WInboxFragment>();

        public WInboxFragmentPagerAdapter(FragmentManager fm) {
            this(fm, WInboxFragment.newInstance(0), WInboxFragment.newInstance(1));
        }

        public WInboxFragmentPagerAdapter(FragmentManager fm, WInboxFragment f1, WInboxFragment f2) {
            super(fm);
            fragments.add(f1);
            fragments.add(f2);
        }

        /**
         * Returns the stored instance rather than a new one, so the host's setVisibleInPager calls
         * reach the pages held in this list.
         */
        @Override
        public WInboxFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 is titled with the favorites string; every other position uses the "all"
            // string.
            return getContext().getResources().getString(position == 1
                    ? R.string.inbox_viewpager_favorites
                    : R.string.inbox_viewpager_all);
        }
    }
}
