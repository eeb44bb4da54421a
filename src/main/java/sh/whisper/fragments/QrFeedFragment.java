/*
 * Shows one feed's page: a collapsing header with toolbar, three tabs that replace one another (a
 * child FeedFragment listing posts, a subscribers list and a promote panel), a create button, and
 * a spinner plus three tooltips or popups that all share one dark overlay. onCreate reads the feed
 * from the arguments, and onCreateView binds the views in a fixed order, restores which tab was
 * visible, pushes the feed into every view, then waits for the header to be laid out before
 * choosing which tooltip to show. Between onResume and onStop the fragment listens on the event
 * bus for update and subscription-status events keyed by the feed's cache key. Header callbacks
 * switch tabs with fades, and popup-menu callbacks edit, flag or unsubscribe through confirm
 * dialogs. onDestroyView nulls every view field, so callbacks that can run later check
 * getView()/isAdded() or null-check the views first.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.DarkOverlayWithInverseMask;
import sh.whisper.ui.WFeedHeaderView;
import sh.whisper.ui.WFeedPopupMenu;
import sh.whisper.ui.WFeedPromoteTab;
import sh.whisper.ui.WFeedSubscribersView;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.WUtil;

public class QrFeedFragment extends BaseFragment
        implements WFeedPopupMenu.FeedPopupListener, WFeedHeaderView.FeedHeaderListener {
    public static final String TAG = "WQrFeedFragment";

    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads the header key and
     * restoreTabState reads the three tab keys.
     */
    private static final String HEADER_COLLAPSED_KEY = "header_collapsed";
    private static final String PROMOTE_TAB_VISIBLE_KEY = "promote_tab_visible";
    private static final String SUBSCRIBERS_TAB_VISIBLE_KEY = "subscribers_tab_visible";
    private static final String PROMOTE_TAB_SAVED_STATE_KEY = "promote_tab_saved_state";
    /**
     * Resolved once when the class loads, from the application context; the offset listener uses
     * it to set how far the header must scroll before the title is fully opaque.
     */
    private static final int TOP_BAR_HEIGHT = Whisper.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.top_bar_height);

    /**
     * Parcelable from the "wfeed_key" argument, updated in place by the event handler and shared
     * with the header, menu and tabs; many methods dereference it without a null check.
     */
    private WFeed feed;
    private WFeedHeaderView headerView;
    /**
     * Kept across view recreation, so bindTabs only looks it up or creates it while the field is
     * still null.
     */
    private FeedFragment whispersFragment;
    private WFeedPopupMenu overflowMenu;
    private WFeedPromoteTab promoteTab;
    private ImageButton createButton;
    private DarkOverlayWithInverseMask darkOverlay;

    private ViewGroup joinTooltip;
    private ViewGroup promoteTooltip;
    private ViewGroup promoteReminderPopup;
    private ProgressBar progressBar;
    private WFeedSubscribersView subscribersTab;
    private WTextView titleView;
    private View whispersTab;
    /**
     * One-shot listener set in onCreateView and cleared by removeGlobalLayoutListener once the
     * header has a size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Captured once in onCreate as "subscribed or founder"; when an unsubscribe later succeeds, it
     * decides whether the page closes itself.
     */
    private Boolean isSchoolOrTribe;
    private String source;
    private String sourceWid;
    /**
     * True whenever the app bar offset is non-zero; it is saved across recreation and stops
     * tooltips from being drawn over a collapsed header.
     */
    private boolean headerCollapsed = false;
    /**
     * Set this to true in {@link #onActivityCreated(Bundle)} to avoid duplicate Feed Viewed events
     * also see {@link #event(String, String, Bundle)}
     */
    private boolean viewTracked = false;

    /**
     * Cancels both view animations and property animators on all three tabs, so a fade started by
     * an earlier tap does not keep running against the fade a new tab switch starts.
     */
    private void clearTabAnimations() {
        whispersTab.clearAnimation();
        whispersTab.animate().cancel();
        promoteTab.clearAnimation();
        promoteTab.animate().cancel();
        subscribersTab.clearAnimation();
        subscribersTab.animate().cancel();
    }

    /**
     * Besides hiding, it resets the overlay's mask so later uses of the overlay (the spinner,
     * other popups) have no hole over the join button, and it records the tooltip as shown so
     * showJoinTooltipIfNeeded skips it from then on. Does nothing once the views are released.
     */
    private void hideJoinTooltip() {
        if (joinTooltip != null && darkOverlay != null) {
            joinTooltip.setVisibility(View.GONE);
            darkOverlay.setVisibility(View.GONE);
            darkOverlay.setInverseMaskRectF(new RectF(0, 0, 0, 0));//reset inverse mask
            WhisperPreferences.setHasShownFeedJoinTooltip(true);
        }
    }

    /**
     * Writes no preference: the reminder is marked as shown in the database when it is displayed,
     * not when it is dismissed.
     */
    private void hidePromoteReminder() {
        if (promoteReminderPopup != null && darkOverlay != null) {
            promoteReminderPopup.setVisibility(View.GONE);
            darkOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Records the promote tooltip as shown, so showJoinTooltipIfNeeded falls through to the
     * reminder on later visits.
     */
    private void hidePromoteTooltip() {
        if (promoteTooltip != null && darkOverlay != null) {
            promoteTooltip.setVisibility(View.GONE);
            darkOverlay.setVisibility(View.GONE);
            WhisperPreferences.setHasShownFeedPromoteTooltip(true);
        }
    }

    /**
     * Shows at most one overlay item. A non-member who has never seen the join tooltip gets the
     * join spotlight. A subscriber or founder of an approved, unlocked, non-school feed gets the
     * promote tooltip once, then on later calls the reminder while members are pending. It needs
     * every view bound and the header laid out, because it reads the join button's rect.
     */
    private void showJoinTooltipIfNeeded() {
        if (headerCollapsed) {//no need to show over header
            return;
        }

        // Members always take this branch, even if the join tooltip was never shown; non-members
        // take it only after the join tooltip has been seen, and then nothing is shown.
        if (WhisperPreferences.hasShownFeedJoinTooltip() || feed.isFounder() || feed.isSubscribed()) {
            if ((feed.isSubscribed() || feed.isFounder()) && feed.isApproved() && !feed.isLocked()
                    && !"school".equals(feed.getFeedType())) {
                if (!WhisperPreferences.hasShownFeedPromoteTooltip()) {
                    promoteTooltip.setVisibility(View.VISIBLE);//show promote tooltip
                    darkOverlay.setVisibility(View.VISIBLE);
                } else {
                    // For example, with pendingCount 3 the plural resource is picked for quantity
                    // 3 and formatted with 3; a count of 0 shows nothing.
                    int pendingCount = feed.getPendingCount();
                    if (pendingCount > 0 && !WhisperDataAccess.isFeedSubscribed(feed)) {
                        //show reminder to promote
                        WTextView membersToGo = (WTextView) promoteReminderPopup
                                .findViewById(R.id.tooltip_members_togo);
                        membersToGo.setText(getResources().getQuantityString(R.plurals.promote_reminder_tooltip_subtitle,
                                pendingCount, pendingCount));

                        darkOverlay.setVisibility(View.VISIBLE);
                        promoteReminderPopup.setVisibility(View.VISIBLE);

                        //remember that we showed it
                        new Thread() {
                            @Override
                            public void run() {
                                WhisperDataAccess.markPromoteReminderShown(feed.getFeedKey());
                            }
                        }.start();
                    }
                }
            }
        } else {//show join tooltip
            // The mask cuts a hole where the join button is, and the tooltip is moved down by the
            // rect's bottom edge so it sits below the button. Each call adds to the current Y,
            // which is why the layout listener removes itself after one call.
            RectF joinButtonRect = headerView.getJoinButtonRect();
            darkOverlay.setInverseMaskRectF(joinButtonRect);
            joinTooltip.setY(joinTooltip.getY() + joinButtonRect.bottom);
            joinTooltip.setVisibility(View.VISIBLE);
            darkOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Arguments must carry the WFeed under "wfeed_key"; "source" and "source_wid" are optional and
     * only reach analytics.
     */
    public static QrFeedFragment newInstance(Bundle args) {
        QrFeedFragment fragment = new QrFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Safe to call repeatedly (after the first layout, in onStop and in onDestroyView). The field
     * is cleared only while headerView exists, so onDestroyView calls this before it nulls
     * headerView.
     */
    private void removeGlobalLayoutListener() {
        if (globalLayoutListener != null) {
            if (headerView != null) {
                ViewTreeObserver vto = headerView.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(globalLayoutListener);
                globalLayoutListener = null;
            }
        }
    }

    /**
     * The promote flag wins over the subscribers flag. If neither is set, the visibilities stay as
     * inflated. The promote tab's saved URLs are restored whichever tab is visible.
     */
    private void restoreTabState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.getBoolean(PROMOTE_TAB_VISIBLE_KEY)) {
            promoteTab.setVisibility(View.VISIBLE);
            subscribersTab.setVisibility(View.GONE);
            whispersTab.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        } else if (savedInstanceState.getBoolean(SUBSCRIBERS_TAB_VISIBLE_KEY)) {
            subscribersTab.setVisibility(View.VISIBLE);
            whispersTab.setVisibility(View.GONE);
            promoteTab.setVisibility(View.GONE);
            createButton.setVisibility(View.GONE);
        }

        if (savedInstanceState.containsKey(PROMOTE_TAB_SAVED_STATE_KEY)) {
            promoteTab.setUrlsFromSavedState(savedInstanceState.getBundle(PROMOTE_TAB_SAVED_STATE_KEY));
        }
    }

    /**
     * The overlay is shared, so hiding the spinner also hides the overlay even if a tooltip had
     * been showing over it. Does nothing after the views are released.
     */
    private void setProgressVisible(boolean visible) {
        if (progressBar != null && darkOverlay != null) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
                darkOverlay.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                darkOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the arguments for the create screen and sends them over the event bus.
     */
    private void bindCreateButton(View view) {
        createButton = (ImageButton) view.findViewById(R.id.create_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("source_type", "default");
                args.putString("source_feed_name", feed.getTitle());
                // Because && binds tighter than ||, this reads (school AND subscribed AND
                // unlocked) OR tribe: any tribe feed, or only a joined, unlocked school feed, is
                // pre-tagged as the target group.
                if (feed != null && (("school".equals(feed.getFeedType()) && feed.isSubscribed() && !feed.isLocked()
                        || "tribe".equals(feed.getFeedType())))) {
                    args.putString("source_feed_id", feed.getFeedKey());
                    args.putString("source_feed_name", feed.getTitle());
                    args.putBoolean("default_tagged_group", true);
                }
                EventBus.dispatchEvent("add_whisper_create_fragment", null, args);
            }
        });
    }

    /**
     * The overlay consumes every touch. While the spinner is visible, touches are swallowed so
     * nothing behind it can be tapped. Otherwise the first visible item in the order reminder,
     * promote tooltip, join tooltip is dismissed.
     */
    private void bindDarkOverlay(View view) {
        darkOverlay = (DarkOverlayWithInverseMask) view.findViewById(R.id.dark_overlay);
        darkOverlay.setInverseMaskRectF(new RectF(0, 0, 0, 0));
        darkOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (getView() == null || !isAdded()) {
                    return true;
                }

                if (progressBar.getVisibility() == View.VISIBLE) {
                    return true; //consume to stop propagation
                } else if (promoteReminderPopup.getVisibility() == View.VISIBLE) {
                    hidePromoteReminder();
                } else if (promoteTooltip.getVisibility() == View.VISIBLE) {
                    hidePromoteTooltip();
                } else if (joinTooltip.getVisibility() == View.VISIBLE) {
                    // Only a press that lands inside the spotlighted rect also requests a join;
                    // any touch dismisses the tooltip.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        if (darkOverlay.getInverseMaskRectF().contains(x, y)) {
                            headerView.requestJoin();
                        }
                    }
                    hideJoinTooltip();
                }
                return true;
            }
        });
    }

    /**
     * Tapping the title scrolls whichever tab is visible back to the top. The toolbar and the
     * overflow menu get a top margin equal to the status bar height so they sit below it.
     */
    private void bindToolbar(View view) {
        titleView = (WTextView) view.findViewById(R.id.toolbar_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whispersTab != null && whispersTab.getVisibility() == View.VISIBLE && whispersFragment != null) {
                    whispersFragment.scrollToTop();
                } else if (subscribersTab != null && subscribersTab.getVisibility() == View.VISIBLE) {
                    subscribersTab.scrollToTop();
                }
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.feed_header_toolbar);
        ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLayoutParams.topMargin = BaseFragment.statusBarHeight;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.publishEvent("on_back_pressed");
            }
        });

        overflowMenu = (WFeedPopupMenu) view.findViewById(R.id.feed_overflow_menu);
        ViewGroup.MarginLayoutParams popupMenuParams = (ViewGroup.MarginLayoutParams) overflowMenu.getLayoutParams();
        popupMenuParams.topMargin = BaseFragment.statusBarHeight;
        overflowMenu.setListener(this);
        view.findViewById(R.id.toolbar_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overflowMenu != null) {
                    overflowMenu.show();
                }
            }
        });

        headerView = (WFeedHeaderView) view.findViewById(R.id.feed_header_view);
        headerView.setFeedHeaderListener(this);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.feed_collapsing_toolbar);
        // Applies the saved collapsed state right away, without animation, so a recreated page
        // does not flash the expanded look.
        collapsingToolbarLayout.setScrimsShown(headerCollapsed, false);//don't animate
        final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.feed_app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Updated before the view check so the collapsed flag stays current even when the
                // view is gone.
                headerCollapsed = verticalOffset != 0;

                if (getView() == null || !isAdded()) {
                    return;
                }

                // verticalOffset runs from 0 (expanded) to minus the total scroll range
                // (collapsed). Example: range 600, TOP_BAR_HEIGHT 150, offset -225 gives alpha
                // 0.375, title fade range 450 and titleAlpha 0.5, so the header's two content
                // alphas become 0.5 and 0.625. The title reaches full opacity once the offset
                // reaches range minus TOP_BAR_HEIGHT.
                float currentOffset = Math.abs(verticalOffset);
                float totalRange = appBarLayout.getTotalScrollRange();
                float alpha = currentOffset / totalRange;
                float offsetAlpha = totalRange - TOP_BAR_HEIGHT;
                float titleAlpha = Math.min(1f, Math.abs(verticalOffset) / offsetAlpha);
                titleView.setAlpha(titleAlpha);

                headerView.setContentAlpha(1 - titleAlpha, 1 - alpha);
            }
        });

        // A single state with an empty state set matches every state, so this animator replaces
        // the app bar's default one and keeps its elevation at 0, so no shadow appears when it
        // collapses.
        StateListAnimator animator = new StateListAnimator();
        animator.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
        appBarLayout.setStateListAnimator(animator);
        appBarLayout.setElevation(0);
    }

    /**
     * The tooltip's button goes through hideJoinTooltip, so it also clears the mask and records
     * the tooltip as shown.
     */
    private void bindJoinTooltip(View view) {
        joinTooltip = (ViewGroup) view.findViewById(R.id.join_tooltip);
        joinTooltip.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideJoinTooltip();
            }
        });
    }

    private void bindProgressBar(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.feed_progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * A tap anywhere on the popup dismisses it. The share button also asks the header to select
     * the promote tab.
     */
    private void bindPromoteReminder(View view) {
        promoteReminderPopup = (ViewGroup) view.findViewById(R.id.promote_reminder_popup);
        promoteReminderPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePromoteReminder();
            }
        });

        View shareWithSocialButton = promoteReminderPopup.findViewById(R.id.tooltip_share_with_social_button);
        shareWithSocialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePromoteReminder();
                if (headerView != null) {
                    headerView.selectPromoteTab();
                }
            }
        });
    }

    /**
     * After the tooltip hides, the promote tab is selected 500 ms later. The Handler is created
     * during the click, so it posts on the UI thread. The runnable checks headerView because the
     * view may be destroyed during the delay.
     */
    private void bindPromoteTooltip(View view) {
        promoteTooltip = (ViewGroup) view.findViewById(R.id.promote_tooltip);
        promoteTooltip.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePromoteTooltip();
                //give a small delay
                int animDelay = 500;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.selectPromoteTab();
                        }
                    }
                }, animDelay);
            }
        });
    }

    /**
     * After recreation the child FragmentManager has already restored the list fragment while the
     * field is still null, so it is looked up by tag first. A new one is added only when the tag
     * is absent, which prevents a duplicate list.
     */
    private void bindTabs(View view) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        whispersTab = view.findViewById(R.id.feed_whispers_tab);
        if (whispersFragment == null) {//first time loading this fragment
            whispersFragment = (FeedFragment) childFragmentManager.findFragmentByTag("WBaseFeedFragment");
            if (whispersFragment == null) {
                Bundle args = new Bundle();
                args.putParcelable("wfeed_key", feed);
                whispersFragment = FeedFragment.newInstance(args);
                childFragmentManager
                        .beginTransaction()
                        .add(whispersTab.getId(), whispersFragment, "WBaseFeedFragment")
                        .commitAllowingStateLoss();
            }
        }

        subscribersTab = (WFeedSubscribersView) view.findViewById(R.id.feed_subscribers_tab);
        promoteTab = (WFeedPromoteTab) view.findViewById(R.id.feed_promote_tab);
        // The promote tab's URL fetch drives the shared spinner and overlay through onStart and
        // onComplete.
        promoteTab.setFetchBranchUrlListener(new WFeedPromoteTab.FetchBranchUrlListener() {
            @Override
            public void onStart() {
                setProgressVisible(true);
            }

            @Override
            public void onComplete() {
                setProgressVisible(false);
            }
        });
    }

    /**
     * Stamps the in-memory feed and publishes the event right away, then saves the timestamp on a
     * background thread. It runs on every onCreateView, so each view recreation counts as a new
     * view.
     */
    private void trackFeedViewed() {
        final long now = System.currentTimeMillis();
        feed.setLastViewedTimestamp(now);
        EventBus.publishEvent("feed_viewed");
        new Thread() {
            @Override
            public void run() {
                WhisperDataAccess.updateFeedLastViewed(feed);
            }
        }.start();
    }

    /**
     * Pushes the current feed into the title, header, menu and promote tab, so every one of those
     * views must already be bound.
     */
    private void refreshFeedViews() {
        if (feed != null) {
            feed.refreshSubscription();
            titleView.setText(feed.getTitle());
            headerView.setWFeed(feed);
            overflowMenu.setWFeed(feed);
            promoteTab.setup(getActivity(), feed);
        }
    }

    /**
     * Each press closes one transient item, in the order menu, reminder, join tooltip, promote
     * tooltip. Only when none is open does the normal back run; the child list is then marked not
     * visible and the sliding tabs are asked to reappear.
     */
    @Override
    public void dispatchBackPressed() {
        if (overflowMenu != null && overflowMenu.isShowing()) {
            overflowMenu.dismiss();
        } else if (promoteReminderPopup.getVisibility() == View.VISIBLE) {
            hidePromoteReminder();
        } else if (joinTooltip.getVisibility() == View.VISIBLE) {
            hideJoinTooltip();
        } else if (promoteTooltip.getVisibility() == View.VISIBLE) {
            hidePromoteTooltip();
        } else {
            super.dispatchBackPressed();
            if (whispersFragment != null) {
                whispersFragment.setVisibleToUser(false);
            }
            EventBus.publishEvent("show_sliding_tabs");
        }
    }

    /**
     * Opens the feed create screen in edit mode through the event bus, passing the whole feed.
     */
    @Override
    public void editFeed() {
        Bundle extras = new Bundle();
        extras.putParcelable("feed", feed);
        extras.putString("edit_source", "menu");
        EventBus.dispatchEvent("add_feed_create_fragment", null, extras);
    }

    /**
     * The event names carry the feed's cache key, so only events for this feed match. An update
     * copies the displayed fields from the incoming feed onto the shared instance, but only if the
     * feed keys are equal, and refreshes the views only while they exist.
     */
    @Override
    public void event(String event, String eventId, Bundle extras) {
        super.event(event, eventId, extras);
        if (("feed_updated" + feed.getCacheKey()).equals(event)) {
            if (extras != null && extras.containsKey("wfeed_key")) {
                WFeed mutatedFeed = extras.getParcelable("wfeed_key");
                if (mutatedFeed.getFeedKey().equals(feed.getFeedKey())) {
                    feed.setDisplayName(mutatedFeed.getTitle());
                    feed.setDescription(mutatedFeed.getDescription());
                    feed.setBrowserImageUrl(mutatedFeed.getBrowserImageUrl());
                    feed.setHomeImageUrl((mutatedFeed.getHomeImageUrl()));
                    feed.setListImageUrl(mutatedFeed.getListImageUrl());
                    feed.setUserCount(mutatedFeed.getUserCount());
                    feed.setGoalUserCount(mutatedFeed.getGoalUserCount());
                    feed.refreshSubscription();
                    if (getView() != null && isAdded()) {
                        refreshFeedViews();
                    }

                    // onActivityCreated tracks the view only when the title is already known.
                    // Otherwise the first matching update tracks it here, and viewTracked keeps
                    // later updates from tracking it again.
                    if (!viewTracked) {
                        WhisperAnalytics.trackFeedViewed(feed, source, sourceWid);
                        viewTracked = true;
                    }
                }
            }
        } else if (("feed_subscription_status_changed" + feed.getCacheKey()).equals(event)) {
            // Expects non-null extras. If the subscribed flag is set, the local flag is updated
            // and the menu refreshed. An unsubscribe leaves the page only if the user was a member
            // when it opened, then logs the "block" choice. The spinner is hidden in every case,
            // failures included.
            if (extras.getBoolean("call_success")) {
                if (extras.getBoolean("subscribed")) {//subscribed
                    feed.setSubscribed(true);
                    if (overflowMenu != null) {
                        overflowMenu.refreshMenu();
                    }
                } else {
                    if (isAdded() && isSchoolOrTribe) {
                        EventBus.publishEvent("on_back_pressed");
                    }

                    WhisperAnalytics.trackEvent2("POI Block Confirmation Dismissed",
                            new Pair<>("feed_id", feed.getFeedKey()),
                            new Pair<>("feed_name", feed.getTitle()),
                            new Pair<>("selection", "block")
                    );
                }
            }
            setProgressVisible(false);
        }
    }

    /**
     * Shows a confirm dialog; confirming starts the spinner and reports the feed, and the page
     * closes on success if still attached. The toast uses the application context so it still
     * works after detach, and setProgressVisible is null-guarded if the view is gone.
     */
    @Override
    public void flagFeed() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WRequestListener reportFeedListener = new WRequestListener() {
                    @Override
                    public void onComplete(int statusCode, boolean success, Bundle extras) {
                        if (success) {
                            if (isAdded()) {
                                EventBus.publishEvent("on_back_pressed");
                            }
                        } else {
                            Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                        }

                        setProgressVisible(false);
                    }
                };
                setProgressVisible(true);
                WhisperRemoteClient.getInstance().reportFeed(feed, reportFeedListener);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };

        DialogUtils.createConfirmDialog(getContext(),
                getString(R.string.feed_flag_confirmation_title),
                getString(R.string.feed_flag_confirmation_text),
                confirmListener, cancelListener).show();
    }

    /**
     * Reports every back press as handled; dispatchBackPressed decides what actually closes.
     */
    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Tracks the view here only when the title is already known; otherwise viewTracked stays
        // false and the event handler tracks it on the first update.
        super.onActivityCreated(savedInstanceState);
        if (feed != null && !TextUtils.isEmpty(feed.getTitle())) {
            WhisperAnalytics.trackFeedViewed(feed, source, sourceWid);
            viewTracked = true;
        }
    }

    /**
     * Reads the feed and the analytics source from the arguments and marks the feed as loading. It
     * restores headerCollapsed before any view exists, so bindToolbar and the tooltip check see
     * the saved value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feed = getArguments().getParcelable("wfeed_key");
            feed.refreshSubscription();
            isSchoolOrTribe = feed.isSubscribed() || feed.isFounder();
            feed.setLoading(true);
            source = getArguments().getString("source");
            sourceWid = getArguments().getString("source_wid");
        }
        if (savedInstanceState != null) {
            headerCollapsed = savedInstanceState.getBoolean(HEADER_COLLAPSED_KEY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The root consumes every touch so taps do not fall through to whatever sits beneath this
        // fragment.
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(R.layout.fragment_qr_feed, parent, false);
        view.setTag(R.id.key_fit_system_window, false);
        view.setTag(R.id.key_show_light_status_bar, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; //consume touches
            }
        });

        // Order matters: restoreTabState needs the tabs and the create button, and
        // refreshFeedViews needs the title, header, menu and promote tab. The overlay's touch
        // handler reads the spinner and tooltips only when touched.
        bindToolbar(view);
        bindTabs(view);
        bindCreateButton(view);
        bindProgressBar(view);
        bindDarkOverlay(view);
        bindJoinTooltip(view);
        bindPromoteTooltip(view);
        bindPromoteReminder(view);
        restoreTabState(savedInstanceState);
        refreshFeedViews();

        // Waits until the header has a non-zero size, because the join button's rect is
        // meaningless before layout. It then removes itself, so the tooltip's Y shift is applied
        // once.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (headerView != null && headerView.getWidth() != 0 && headerView.getHeight() != 0) {
                    showJoinTooltipIfNeeded();
                    removeGlobalLayoutListener();
                }
            }
        };
        ViewTreeObserver vto = headerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(globalLayoutListener);

        trackFeedViewed();

        return view;
    }

    /**
     * The listener is removed before headerView is nulled, because removal reaches the header's
     * tree observer. The feed and the child list fragment are kept for the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeGlobalLayoutListener();
        whispersTab = null;
        promoteTab = null;
        subscribersTab = null;
        headerView = null;
        titleView = null;
        overflowMenu = null;
        createButton = null;
        promoteTooltip = null;
        joinTooltip = null;
        promoteReminderPopup = null;
        progressBar = null;
        darkOverlay = null;
    }

    /**
     * Tabs are tested by visibility OR alpha, so a tab halfway through a fade is still faded out.
     * The promote tab fades in only when it is not fully shown, so repeated taps do not repeat
     * onShown or the analytics event.
     */
    @Override
    public void onPromoteButtonClicked() {
        if (getView() == null || !isAdded()) {
            return;
        }

        clearTabAnimations();

        if (whispersTab.getVisibility() == View.VISIBLE || whispersTab.getAlpha() > 0) {
            WUtil.fadeOut(createButton, 200);
            WUtil.fadeOut(whispersTab, 200);
        }

        if (subscribersTab.getVisibility() == View.VISIBLE || subscribersTab.getAlpha() > 0) {
            WUtil.fadeOut(subscribersTab, 200);
        }

        if (promoteTab.getVisibility() != View.VISIBLE || promoteTab.getAlpha() < 1f) {
            WUtil.fadeIn(promoteTab, 200);
            promoteTab.onShown();
            WhisperAnalytics.trackEvent2("Tribe Promote Viewed",
                    new Pair<>("feed_id", feed.getFeedKey()),
                    new Pair<>("feed_name", feed.getTitle()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribes in onStop; events sent while the fragment is stopped are
        // not received.
        EventBus.subscribe("feed_updated" + feed.getCacheKey(), this);
        EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the flags of tabs that still exist are saved. A missing flag reads as false in
        // restoreTabState.
        super.onSaveInstanceState(outState);
        outState.putBoolean(HEADER_COLLAPSED_KEY, headerCollapsed);
        if (promoteTab != null) {
            outState.putBoolean(PROMOTE_TAB_VISIBLE_KEY, promoteTab.getVisibility() == View.VISIBLE);
            outState.putBundle(PROMOTE_TAB_SAVED_STATE_KEY, promoteTab.getSaveStateBundle());
        }
        if (subscribersTab != null) {
            outState.putBoolean(SUBSCRIBERS_TAB_VISIBLE_KEY, subscribersTab.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe("feed_updated" + feed.getCacheKey(), this);
        EventBus.unsubscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
        removeGlobalLayoutListener();
    }

    @Override
    public void onSubscribersButtonClicked() {
        if (getView() == null || !isAdded()) {
            return;
        }

        // The subscriber list gets the current feed before it fades in.
        subscribersTab.setWFeed(feed);
        clearTabAnimations();

        if (promoteTab.getVisibility() == View.VISIBLE || promoteTab.getAlpha() > 0) {
            WUtil.fadeOut(promoteTab, 200);
        }

        if (whispersTab.getVisibility() == View.VISIBLE || whispersTab.getAlpha() > 0) {
            WUtil.fadeOut(createButton, 200);
            WUtil.fadeOut(whispersTab, 200);
        }

        // The fade-in and the analytics event run only when the list is not already fully visible.
        if (subscribersTab.getVisibility() != View.VISIBLE || subscribersTab.getAlpha() < 1f) {
            WUtil.fadeIn(subscribersTab, 200);
            WhisperAnalytics.trackEvent2("Members List Viewed",
                    new Pair<>("type", feed.getFeedType()),
                    new Pair<>("feed_id", feed.getFeedKey()),
                    new Pair<>("feed_name", feed.getTitle()));
        }
    }

    @Override
    public void onWhispersButtonClicked() {
        if (getView() == null || !isAdded()) {
            return;
        }

        clearTabAnimations();

        if (promoteTab.getVisibility() == View.VISIBLE || promoteTab.getAlpha() > 0) {
            WUtil.fadeOut(promoteTab, 200);
        }
        if (subscribersTab.getVisibility() == View.VISIBLE || subscribersTab.getAlpha() > 0) {
            WUtil.fadeOut(subscribersTab, 200);
        }

        // The create button fades with the posts tab because it belongs to that tab only; the
        // other two tabs fade it out.
        if (whispersTab.getVisibility() != View.VISIBLE || whispersTab.getAlpha() < 1f) {
            WUtil.fadeIn(whispersTab, 200);
            WUtil.fadeIn(createButton, 200);
        }
    }

    /**
     * Confirming starts the spinner and sends the request with no callback. The result comes back
     * as the subscription-status event, which hides the spinner and logs "block"; cancelling logs
     * "cancel" here.
     */
    @Override
    public void unsubscribeFeed() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setProgressVisible(true);
                WhisperRemoteClient.getInstance().unsubscribeFeed(feed, "feed page", feed.getFeedType().toLowerCase());
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WhisperAnalytics.trackEvent2("POI Block Confirmation Dismissed",
                        new Pair<>("feed_id", feed.getFeedKey()),
                        new Pair<>("feed_name", feed.getTitle()),
                        new Pair<>("selection", "cancel")
                );
            }
        };
        String confirmationTitle = getResources().getString(R.string.block_confirmation_title);
        String confirmationText;
        // School feeds get their own confirmation text; every other feed type gets the tribe text.
        if ("school".equals(feed.getFeedType())) {
            confirmationText = getResources().getString(R.string.block_confirmation_text_school);
        } else {
            confirmationText = getResources().getString(R.string.block_confirmation_text_tribe);
        }
        DialogUtils.createConfirmDialog(
                getContext(), confirmationTitle, confirmationText, confirmListener, cancelListener).show();
    }
}
