/*
 * Shows two WInboxFragment pages in a swipe-lockable pager, with a TabLayout strip built from the
 * pager. The pager is set up in onCreateView when processRefreshRequests is set or state is being
 * restored; otherwise it is set up the first time onUserVisible runs, guarded by the inherited
 * firstTimeLoadingFeed flag. Each page's visible-in-pager flag is kept true for the current page
 * and false for the other, both on selection and in onStart. Lock and unlock events hide or show
 * the tabs and turn swiping off or on. Page fragments are saved in onSaveInstanceState and reused
 * when the view is recreated.
 */
package sh.whisper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class InboxViewPagerFragment extends BaseFragment implements Subscriber {

    TabLayout tabLayout;
    SwipingLockableViewPager viewPager;
    /**
     * Bundle keys under which the two page fragments are stored in the saved state.
     */
    private static final String FIRST_PAGE_KEY = "first_page_fragment";
    private static final String SECOND_PAGE_KEY = "second_page_fragment";
    InboxPagerAdapter pagerAdapter;

    public static InboxViewPagerFragment newInstance(Bundle args) {
        InboxViewPagerFragment f = new InboxViewPagerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onUserVisible() {
        if (firstTimeLoadingFeed) {
            firstTimeLoadingFeed = false;
            tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
            viewPager = (SwipingLockableViewPager) getView().findViewById(R.id.inbox_viewpager);
            pagerAdapter = new InboxPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            // getItem returns the stored page instance, so the flag is set on the page actually
            // shown.
            pagerAdapter.getItem(0).setVisibleInPager(true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With two pages, the other page is the opposite index: selecting 1 gives
                    // lastPosition 0, and selecting 0 gives 1.
                    int lastPosition = 0;
                    if (position == 0) {
                        lastPosition = 1;
                    }
                    pagerAdapter.getItem(position).setVisibleInPager(true);
                    pagerAdapter.getItem(lastPosition).setVisibleInPager(false);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void dispatchBackPressed() {
        // Forwards the press to the current page; it does nothing until the adapter exists.
        if (pagerAdapter != null) pagerAdapter.getItem(viewPager.getCurrentItem()).dispatchBackPressed();
    }

    @Override
    public void event(String className, String eventKey, Bundle eventBundle) {
        // Locking hides the tab strip as well as disabling swipes, so neither tabs nor swipes can
        // change the page.
        if ("lock_viewpager_swiping".equals(className)) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setSwipeToPageEnabled(false);
        } else if ("unlock_viewpager_swiping".equals(className)) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setSwipeToPageEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_inbox_viewpager, container, false);
        if (null != content) {
            // Adds the status bar height to the top padding so the content starts below it.
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + statusBarHeight,
                    content.getPaddingRight(), content.getPaddingBottom());
            tabLayout = (TabLayout) content.findViewById(R.id.tab_layout);
            viewPager = (SwipingLockableViewPager) content.findViewById(R.id.inbox_viewpager);
            if (savedInstanceState == null) {
                // On a fresh start, the adapter is built here only when processRefreshRequests is
                // set; otherwise onUserVisible builds it later.
                if (processRefreshRequests) pagerAdapter = new InboxPagerAdapter(getChildFragmentManager());
            } else {
                // On restore, the saved page fragments are reused, and any page not found in the
                // bundle is recreated with its index.
                WInboxFragment firstPageFragment = (WInboxFragment) getChildFragmentManager().getFragment(savedInstanceState, FIRST_PAGE_KEY);
                WInboxFragment secondPageFragment = (WInboxFragment) getChildFragmentManager().getFragment(savedInstanceState, SECOND_PAGE_KEY);

                if (firstPageFragment == null) firstPageFragment = WInboxFragment.newInstance(0);
                if (secondPageFragment == null) secondPageFragment = WInboxFragment.newInstance(1);

                pagerAdapter = new InboxPagerAdapter(getChildFragmentManager(), firstPageFragment, secondPageFragment);
            }

            // Clearing firstTimeLoadingFeed stops onUserVisible from building a second adapter and
            // listener.
            if (processRefreshRequests || savedInstanceState != null) {
                firstTimeLoadingFeed = false;
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                pagerAdapter.getItem(0).setVisibleInPager(true);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        int lastPosition = 0;
                        if (position == 0) {
                            lastPosition = 1;
                        }
                        pagerAdapter.getItem(position).setVisibleInPager(true);
                        pagerAdapter.getItem(lastPosition).setVisibleInPager(false);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                tabLayout.setupWithViewPager(viewPager);
            }
        }
        return content;
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pages currently added are saved, since putFragment needs the fragment to be in this
        // fragment manager.
        if (pagerAdapter != null && pagerAdapter.fragments != null) {
            final WInboxFragment feedFragmentPage1 = pagerAdapter.getItem(0);
            if (feedFragmentPage1 != null && feedFragmentPage1.isAdded()) {
                // save the appropriate page fragment
                getChildFragmentManager().putFragment(outState, FIRST_PAGE_KEY, feedFragmentPage1);
            }
            final WInboxFragment feedFragmentPage2 = pagerAdapter.getItem(1);
            if (feedFragmentPage2 != null && feedFragmentPage2.isAdded()) {
                getChildFragmentManager().putFragment(outState, SECOND_PAGE_KEY, feedFragmentPage2);
            }
        }
    }

    public class InboxPagerAdapter extends FragmentPagerAdapter {

        /**
         * Always holds exactly two pages, in index order, set by the constructors.
         */
        private List<WInboxFragment> fragments = new ArrayList<>();

        public InboxPagerAdapter(FragmentManager fm){
            // Fresh pages get index 0 and 1, matching their pager positions.
            this(fm, WInboxFragment.newInstance(0), WInboxFragment.newInstance(1));
        }

        public InboxPagerAdapter(FragmentManager fm, WInboxFragment firstPageFragment, WInboxFragment secondPageFragment) {
            super(fm);
            fragments.add(firstPageFragment);
            fragments.add(secondPageFragment);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public WInboxFragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Page 1 uses the favorites title and any other index uses the all title, read through
            // the fragment's context.
            return getContext().getResources().getString((i == 1) ? R.string.inbox_viewpager_favorites : R.string.inbox_viewpager_all);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.subscribe("lock_viewpager_swiping", this);
        EventBus.subscribe("unlock_viewpager_swiping", this);
        // Reapplies the visibility flags after a restart; lastPage is the page not currently
        // shown.
        if (viewPager != null && pagerAdapter != null) {
            int currPage = viewPager.getCurrentItem();
            int lastPage = (currPage == 1) ? 0 : 1;
            pagerAdapter.getItem(currPage).setVisibleInPager(true);
            pagerAdapter.getItem(lastPage).setVisibleInPager(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops handling lock events while the fragment is stopped.
        EventBus.unsubscribe("lock_viewpager_swiping", this);
        EventBus.unsubscribe("unlock_viewpager_swiping", this);
    }
}
