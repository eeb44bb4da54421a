/*
 * Builds the main screen: a four-page ViewPager for feed, discover, chat inbox and activity,
 * driven by a bottom tab bar with icon tabs and badge views on chat and activity. Each page change
 * is published as "tab_changed" and tracked, and leaving the feed releases the shared video player
 * unless a lock master holds it. The fragment also handles EventBus requests to show or hide the
 * bottom bar and open search, and routes back presses to the child of the current tab's type. It
 * plays a Lottie animation over the create button once its data is loaded, if that animation is
 * not yet recorded as played. The views are wired in onActivityCreated, which must run before
 * onStart touches createButtonAnimation.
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
import sh.whisper.data.WFeed;
import sh.whisper.data.WFragmentPagerAdapter;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRemote;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.MessagesBadgeView;
import sh.whisper.ui.NotificationsBadgeView;
import sh.whisper.ui.WSlidingTabLayout;
import sh.whisper.ui.WVideoPlayer;

public class WMainFragment extends WBaseFragment implements Subscriber {

    /**
     * Page indices; they must match the adapter's getItem switch and the order of tabIcons.
     */
    public static final int FEED_POSITION = 0;
    public static final int DISCOVER_POSITION = 1;
    public static final int CHAT_POSITION = 2;
    public static final int ACTIVITY_POSITION = 3;

    public static final String TAG = "WMainFragment";
    
    private ViewPager viewPager;      // Fixed 4 tabs: Feed/Discover/Chat/Activity
    private WSlidingTabLayout tabLayout;
    private LottieAnimationView createButtonAnimation;

    /**
     * Set to true in onActivityCreated and cleared on the first onResume.
     */
    private boolean firstResume = true;

    /**
     * Supplies the four pages and the tab bar's icon and badge views, all indexed by the position
     * constants above.
     */
    public class WMainFragmentPagerAdapter extends WFragmentPagerAdapter {

        private View[] tabNotificationViews;
        public int[] tabIcons;

        public static final int PAGE_COUNT=4;

        public WMainFragmentPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm, ctx);
            tabIcons = new int[] { R.drawable.home_selector,
                    R.drawable.discover_selector,
                    R.drawable.chat_selector,
                    R.drawable.activity_selector };

            // Only the chat and activity tabs carry badge views; feed and discover have null
            // entries.
            tabNotificationViews = new View[] { null, null, new MessagesBadgeView(getActivity(), null),
                    new NotificationsBadgeView(getActivity(), null) };
        }

        /**
         * Creates a new fragment with an empty Bundle on each call; a position outside the four
         * constants returns null.
         */
        @Override
        public Fragment getItem(final int pos) {
            Fragment retVal = null;
            Bundle args = new Bundle();
            switch (pos) {
                case FEED_POSITION:
                    retVal = WFeedView.newInstance(args);
                    break;
                case DISCOVER_POSITION:
                    retVal = SearchAndDiscoverFragment.newInstance(args);
                    break;
                case CHAT_POSITION:
                    retVal = WInboxViewPagerFragment.newInstance(args);
                    break;
                case ACTIVITY_POSITION:
                    retVal = WActivityFragment.newInstance(args);
                    break;
            }

            return retVal;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public int getTabTitleMode(int pos) {
            return 1;
        }

        @Override
        public int getTabIndicatorId(int pos) {
            return tabIcons[pos];
        }

        @Override
        public View getTabNotificationView(int pos) {
            return tabNotificationViews[pos];
        }
    }

    public WMainFragment() {
        super();
    }
    
    public static WMainFragment newInstance(Bundle args) {      
        WMainFragment f = new WMainFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Handles every child in the list that is of the given type. For the feed type,
     * twoStepBackground runs once per match instead of the child's own back handling; other types
     * are cast to WBaseFragment and their onBackPressed is called.
     */
    private void dispatchBackPressToFragments(List<Fragment> fragmentList, Class fragmentTypeToDispatch) {
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (fragmentTypeToDispatch.isInstance(f)) {
                    if (WFeedView.class == fragmentTypeToDispatch) {
                        // Handle background twostep differently, no onBackPress requirement for the Feed.
                        twoStepBackground();
                        continue;
                    } else {
                        ((WBaseFragment) f).onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void event(String event, String title, Bundle extras) {
        // The base class handles the event first; the branches below add this screen's own
        // handling.
        super.event(event, title, extras);
        
        if ("show_bottom_bar".equals(event)) {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else if ("hide_bottom_bar".equals(event)) {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.INVISIBLE);
            }
        } else if ("open_search".equals(event)){
            // Changing to the discover tab fires onPageSelected, which also publishes
            // "discover_opened".
            viewPager.setCurrentItem(DISCOVER_POSITION);
        } else if ("dynamic_animation_load_ready".equals(event)) {
            // Only the create_button view is handled; the animation is looked up by view name plus
            // the id sent with the event.
            String viewName = extras.getString("view_name");
            if ("create_button".equals(viewName)) {
                String animationId = extras.getString("animation_id");
                playCreateButtonAnimation(DynamicAnimations.getDynamicAnimation(viewName, animationId));
            }
        } else if ("stop_create_button_animation".equals(event)) {
            // Unsubscribes first so only one stop is handled per play. The id is read from the tag
            // set in playCreateButtonAnimation and recorded, so the same animation is skipped next
            // time.
            EventBus.unsubscribe("stop_create_button_animation", this);
            createButtonAnimation.cancelAnimation();
            createButtonAnimation.setProgress(0.0f);
            createButtonAnimation.setVisibility(View.GONE);
            WPrefs.addHasBeenPlayedAnimation(((DynamicAnimations.DynamicAnimation)createButtonAnimation.getTag()).getId());
        }
    }

    private void playCreateButtonAnimation(final DynamicAnimations.DynamicAnimation animation) {
        // Plays only an animation that has JSON data and is not yet recorded as played. Otherwise
        // it subscribes to "dynamic_animation_load_ready", which calls back into this method
        // through event().
        if (animation != null
                && animation.getAnimationJsonObject() != null
                && !WPrefs.isAnimationHasBeenPlayed(animation.getId())) {

            EventBus.unsubscribe("dynamic_animation_load_ready", this);

            // Scales the canvas so the animated element's height equals the create button size.
            // For example, with a 120 px button size and an element height of 60, the scale is 2,
            // and a 300 by 400 canvas becomes 600 by 800; the int casts truncate any fraction.
            float scalingToInvert = (float) getResources().getDimensionPixelSize(R.dimen.create_button_size_with_margin)/animation.getElementHeight();
            int w = (int)(animation.getCanvasWidth() * scalingToInvert);
            int h = (int)(animation.getCanvasHeight() * scalingToInvert);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
            // Anchors the scaled canvas at the bottom centre, where the create button sits.
            lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
            createButtonAnimation.setLayoutParams(lp);

            // A negative loop count means loop without end; any other count plays without looping.
            createButtonAnimation.loop(animation.getLoopCount()<0);
            createButtonAnimation.setAnimationFromJson(animation.getAnimationJsonObject().toString(), null);

            EventBus.subscribe("stop_create_button_animation", this);
            createButtonAnimation.setTag(animation);
            // Waits 2000 ms before showing the view. If an earlier run is still animating, it is
            // cancelled, rewound and reloaded from the JSON so playback starts from the beginning.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (createButtonAnimation.isAnimating()) {
                        createButtonAnimation.cancelAnimation();
                        createButtonAnimation.setProgress(0.0f);
                        createButtonAnimation.setAnimationFromJson(animation.getAnimationJsonObject().toString(), null);
                    }
                    createButtonAnimation.setVisibility(View.VISIBLE);
                    createButtonAnimation.playAnimation();
                }
            }, 2000);
        } else {
            //Not ready, but subscribe for when ready.
            EventBus.subscribe("dynamic_animation_load_ready", this);
        }
    }

    /**
     * Returns -1 until onActivityCreated has found the pager.
     */
    public int getCurrentPosition() {
        return (viewPager == null) ? -1 : viewPager.getCurrentItem();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WRemote.remote().getUserSettings(null);

        View view = getView();
        if (view != null) {
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            // A limit of 3 with four pages keeps every page alive when the user is on any tab.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new WMainFragmentPagerAdapter(getChildFragmentManager(), getActivity()));

            tabLayout = (WSlidingTabLayout) view.findViewById(R.id.bottom_bar);
            tabLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_bar_background));

            tabLayout.setCustomTabColorizer(new WSlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return getResources().getColor(R.color.White);
                }
            });

            // The tab bar is bound after the adapter is set, so it can read the icons and badge
            // views.
            tabLayout.setViewPager(viewPager);

            viewPager.setCurrentItem(0);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //Stub method.
                }

                @Override
                public void onPageSelected(int newTabNum) {
                    Bundle b = new Bundle();
                    b.putInt("tabNum", newTabNum);
                    EventBus.publish("tab_changed", null, b);

                    Analytics.trackTabChangeEvent(newTabNum);

                    if (newTabNum == DISCOVER_POSITION) {
                        EventBus.publish("discover_opened");
                    }


                    // Leaving the feed releases the video player, unless playerLockMaster is set.
                    if (newTabNum != FEED_POSITION && WVideoPlayer.playerInstanceExists() && WVideoPlayer.getInstance().playerLockMaster == null) {
                        WVideoPlayer.releasePlayer();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //Stub method.
                }
            });

            firstResume = true;

            createButtonAnimation = (LottieAnimationView) view.findViewById(R.id.lottie_create_button);
            playCreateButtonAnimation(DynamicAnimations.getDynamicAnimation("create_button", null));
            // Kept hidden here; the delayed runnable in playCreateButtonAnimation makes it visible
            // when playback starts.
            createButtonAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // When the fragment is not added, there is no child manager to route to, so the activity
        // is finished directly.
        if (isAdded() == false) {
            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        } else {
            List<Fragment> childFragments = getChildFragmentManager().getFragments();
            if (viewPager != null) {
                switch (viewPager.getCurrentItem()) {
                    case FEED_POSITION:
                        dispatchBackPressToFragments(childFragments, WFeedView.class);
                        break;
                    case CHAT_POSITION:
                        dispatchBackPressToFragments(childFragments, WInboxViewPagerFragment.class);
                        break;
                    case ACTIVITY_POSITION:
                        dispatchBackPressToFragments(childFragments, WActivityFragment.class);
                        break;
                    case DISCOVER_POSITION:
                        dispatchBackPressToFragments(childFragments, SearchAndDiscoverFragment.class);
                        break;
                    // Reached only for an index outside the four position constants.
                    default:
                        twoStepBackground();
                        break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_fragment, container, false);

        view.setTag(R.id.key_fit_system_window, false);
        // Sizes the status bar background view to the status bar height.
        view.findViewById(R.id.status_bar_background).getLayoutParams().height = sStatusBarHeight;
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if (firstResume) {          
            firstResume = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.subscribe("show_bottom_bar", this);
        EventBus.subscribe("hide_bottom_bar", this);
        EventBus.subscribe("open_search", this);
        
        // Rewinds the create button animation each time the fragment starts.
        createButtonAnimation.setProgress(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        
        EventBus.unsubscribe("show_bottom_bar", this);
        EventBus.unsubscribe("hide_bottom_bar", this);
        EventBus.unsubscribe("open_search", this);
        // Also drops any pending load-ready subscription, so an animation that finishes loading
        // while stopped is not played.
        EventBus.unsubscribe("dynamic_animation_load_ready", this);
    }

    public void scrollToPosition(int pos) {
        
        // Positions outside 0 to PAGE_COUNT - 1 are ignored.
        if ((pos < 0) || (pos >= WMainFragmentPagerAdapter.PAGE_COUNT)) {
            return;
        }
        
        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
        }
    }

    public void scrollToPosition(int pos, String feed_id) {
        // A feed jump with a non-empty id publishes "show_feed" with the feed's type, name and
        // description when SubscriptionsFragment knows the feed, and with only the id otherwise.
        // It then shows the feed tab and stores the id in WPrefs. Any other position, or an empty
        // id, falls back to the plain scroll.
        if (pos == FEED_POSITION && !TextUtils.isEmpty(feed_id)) {
            WFeed targetFeed = SubscriptionsFragment.getFeedById(feed_id);

            if (targetFeed != null) {
                Bundle b = new Bundle();
                b.putString("wfeed_key", feed_id);
                b.putString("feed_type", targetFeed.getFeedType());
                b.putString("name", targetFeed.getFeedName());
                b.putString("description", targetFeed.getDescription());
                EventBus.publish("show_feed", feed_id, b);
            } else {
                EventBus.publish("show_feed", feed_id);
            }

            viewPager.setCurrentItem(FEED_POSITION);
            
            WPrefs.setScrollToFeedId(feed_id);
        } else {
            scrollToPosition(pos);
        }
    }
    
    

}
