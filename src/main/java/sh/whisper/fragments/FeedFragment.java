/*
 * Shows one WFeed as a scrolling list of whispers. It fills the list from WhisperDataAccess and
 * pulls pages from WhisperRemoteClient. refreshFeed starts a reset fetch and loadNextPage starts a
 * paging fetch; onComplete then either reloads the whole list from WhisperDataAccess or sorts and
 * appends the parsed page. EventBus events, many suffixed with the feed's cache key, drive row
 * removal, reply redraws, reloads, scrolling and visibility, and visibility controls video
 * playback and banner ads. The flags loadingPage, showingEmpty and feedEnabled are shared by every
 * path: they gate paging and decide whether the list or the empty view is on screen. Background
 * tasks check getView() before touching views, because onDestroyView nulls every view reference.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WLocation;
import sh.whisper.data.SortComparator;
import sh.whisper.data.TimestampComparator;
import sh.whisper.data.W;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.TrackingManager;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.EmptyFeedView;
import sh.whisper.ui.ExoPlayerVideoRecyclerView;
import sh.whisper.ui.LockedPreorderedPoiView;
import sh.whisper.ui.WLinearLayoutManager;
import sh.whisper.ui.WRecyclerViewAdapter;
import sh.whisper.ui.WStickyHeaderRecyclerViewAdapter;
import sh.whisper.ui.WhisperVideoPlayer;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class FeedFragment extends BaseFragment implements Subscriber, WRequestListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "WBaseFeedFragment";

    /**
     * A page is requested once the last visible position is within this many items of the item
     * count. For example, with 20 feed items, paging starts when position 16 or later is the last
     * one visible.
     */
    private static final int LOOKAHEAD_ITEMS = 4;

    /**
     * Set in onAttach and cleared in onDetach; refreshFeed does nothing while it is null, because
     * it needs the activity to post to the UI thread.
     */
    private Activity activity;
    private WFeed feed;
    /**
     * Read from the "wcreated_whisper" argument and handed to whichever adapter setupRecyclerView
     * builds.
     */
    private W createdWhisper;
    /**
     * feedRefreshLayout wraps the list and emptyRefreshLayout wraps emptyFeedContainer.
     * updateEmptyState keeps exactly one of them visible.
     */
    private SwipeRefreshLayout feedRefreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private FrameLayout emptyFeedContainer;

    /**
     * Set when a fetch starts. It is cleared once results are applied or once a request ends with
     * nothing to add. While it is true, the scroll listener and loadNextPage start no further
     * page.
     */
    private boolean loadingPage = false;

    /**
     * visibleToUser controls video playback and whether refresh spinners are touched. pausedByTab
     * records that a tab change, not a feed change, hid this fragment, so that returning to tab 0
     * makes it visible again.
     */
    private boolean visibleToUser = false;
    private boolean pausedByTab = false;

    /**
     * Set when a refresh_feed event arrives while there is no view. It is consumed by onCreateView
     * or onUserVisible, which then call reloadFeed.
     */
    private boolean pendingRefresh;
    /**
     * Comes from the "refresh" argument and defaults to true. On first load it chooses a network
     * refresh over showing cached posts only.
     */
    private boolean refreshOnStart = true;

    private ExoPlayerVideoRecyclerView recyclerView = null;
    private WRecyclerViewAdapter adapter = null;
    private WLinearLayoutManager layoutManager = null;

    /**
     * showingEmpty mirrors which refresh layout is visible. feedEnabled is computed by
     * updateFeedEnabled. stickyHeaders selects the sticky-header adapter and padding in
     * setupRecyclerView, and the scroll offset in reloadFeed.
     */
    private boolean showingEmpty;
    private boolean feedEnabled;
    private boolean stickyHeaders = false;
    /**
     * A header passed to setHeaderView before the view existed; onCreateView attaches it if it has
     * no parent yet.
     */
    private View pendingHeader;
    private boolean quickReturnAttached = false;
    private AppBarLayout quickReturnBar;
    private View quickReturnShadow;
    /**
     * Built in onCreateView and shown when a tribe feed's fetch fails with rc 404.
     */
    private AlertDialog groupDeletedDialog;

    /**
     * Start of the current visible span, measured by trackSchoolView.
     */
    private Date viewStartTime;

    /**
     * Requests the feed's first page from the server on the UI thread. verifyCache is true for
     * user-driven refreshes; for nearby feeds it also publishes a request to refresh the last
     * location.
     */
    private void refreshFeed(final boolean verifyCache) {
        if (processRefreshRequests && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedEnabled) {
                        if (feed.isNearby()) {
                            if (verifyCache) {
                                EventBus.publishEvent("request_refresh_last_location");
                            }

                            // Without location services or the coarse-location permission, a
                            // nearby feed is not fetched. The spinners are stopped and the empty
                            // view is offered instead.
                            if(!WUtil.isLocationEnabled() || !PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
                                WhisperAnalytics.trackEvent2("nearby request but location not enabled");

                                if (visibleToUser && getView() != null) {
                                    feedRefreshLayout.setRefreshing(false);
                                    emptyRefreshLayout.setRefreshing(false);

                                    updateEmptyState(true);
                                }

                                return;
                            }
                        }

                        // Clearing the scroll id makes the fetch start from the first page rather
                        // than continue paging.
                        feed.setScrollId(null);
                        ArrayList<Pair<String, String>> queryParams = feed.getQueryParams();
                        // The log message below attributes null query params to a nearby feed that
                        // has no coordinates yet. In that case only the spinners are reset.
                        if (queryParams != null) {
                            RemoteApi.cancelRequests(this);
                            EventBus.publishEvent("refreshed");

                            // Spins whichever layout is showing, so refreshes started by events
                            // show progress as well as pull gestures do.
                            if (visibleToUser && getView() != null) {
                                if (feedRefreshLayout.getVisibility() == View.VISIBLE) {
                                    feedRefreshLayout.setRefreshing(true);
                                } else if (emptyRefreshLayout.getVisibility() == View.VISIBLE) {
                                    emptyRefreshLayout.setRefreshing(true);
                                }
                            }

                            loadingPage = true;

                            // The third argument is true here and false in loadNextPage.
                            // onComplete branches on the response bundle's "reset" flag to reload
                            // the list or to append to it.
                            WhisperRemoteClient.fetchWithReset(feed.getPath(), queryParams, true, feed.getFeedKind(), FeedFragment.this, this);
                        } else if (getView() != null) {
                            Logger2.info(TAG, "skipping nearby request because we don't have a lat/lon yet.");
                            feedRefreshLayout.setRefreshing(false);
                            emptyRefreshLayout.setRefreshing(false);
                        }
                    } else if (getView() != null) {
                        // A disabled feed is never fetched; this only stops a spinner started by a
                        // pull gesture.
                        feedRefreshLayout.setRefreshing(false);
                        emptyRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Finds the whisper's position on a background thread, then removes it on the main thread.
     * adapter.removeWhisper receives both the position and the wid, and the row is only animated
     * out when it returns true. Removing the last row switches to the empty view.
     */
    private void removeWhisper(final W whisper) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // adapter is null after onDestroyView; -1 means nothing is removed.
                if (adapter != null) {
                    return adapter.indexOfWhisper(whisper);
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer pos) {
                super.onPostExecute(pos);
                if (pos >= 0) {
                    // The view may have been destroyed while the lookup ran, so it is checked
                    // again here.
                    if (getView() != null && adapter.removeWhisper(pos, whisper.wid)) {
                        adapter.notifyItemRemoved(pos);

                        if (adapter.isEmpty()) {
                            updateEmptyState(true);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the feed's cached whispers off the main thread, replaces the adapter contents and
     * scrolls to the top. This is how a reset fetch or a tribe 404 reaches the list.
     */
    private void loadInitialFeed() {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                return WhisperDataAccess.getFeedWhispers(Whisper.getAppContext(), feed, true);
            }

            @Override
            protected void onPostExecute(ArrayList<W> feedPosts) {
                super.onPostExecute(feedPosts);
                if (getView() != null) {
                    if (feed.getFeedKind() == W.WType.WPopular) {
                        // One-shot listener for popular feeds: after the first layout that follows
                        // the data swap, it removes itself and announces that popular has loaded.
                        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                Logger2.warning("Startup Time Tracking", "Popular - onLayoutChange");
                                recyclerView.removeOnLayoutChangeListener(this);
                                EventBus.publishEvent("popular fragment loaded");
                            }
                        });
                    }
                    adapter.setWhispers(feedPosts, null);
                    adapter.notifyDataSetChanged();

                    if (feedPosts.size() == 0) {
                        // A text search with a positive total count keeps the list visible even
                        // though it has no rows yet. Any other empty result shows the empty view.
                        if (feed.getFeedKind() == W.WType.WTextSearch && feed.getTotalCount() > 0) {
                            if (showingEmpty) {
                                updateEmptyState(false);
                            }
                        } else if (!showingEmpty) {
                            updateEmptyState(true);
                        }
                    } else if (layoutManager != null) {
                        if (showingEmpty) {
                            updateEmptyState(false);
                        }
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }

                // Clears the flag set by refreshFeed even when the view is gone, so later paging
                // is not blocked.
                loadingPage = false;
            }
        }.execute();
    }

    /**
     * Like loadInitialFeed, but restores the reading position. setWhispers returns the index of
     * feed.getSavedWid(), and a negative value means no scroll.
     */
    private void reloadFeed() {
        if (!feedEnabled) {
            return;
        }
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                return WhisperDataAccess.getFeedWhispers(Whisper.getAppContext(), feed, true);
            }

            @Override
            protected void onPostExecute(ArrayList<W> feedPosts) {
                super.onPostExecute(feedPosts);
                if (getView() != null) {
                    int startingPos = adapter.setWhispers(feedPosts, feed.getSavedWid());
                    adapter.notifyDataSetChanged();

                    if (feedPosts.size() == 0) {
                        if (!showingEmpty) {
                            updateEmptyState(true);
                        }
                    } else {
                        if (showingEmpty) {
                            updateEmptyState(false);
                        }
                        if (startingPos >= 0) {
                            int offset = 0;
                            // With sticky headers, the row is pulled up by the list padding; a
                            // padding of 8 px gives an offset of -8.
                            if (stickyHeaders) {
                                offset = -1 * getResources().getDimensionPixelSize(R.dimen.wbff_recycler_view_padding);
                            }
                            layoutManager.scrollToPositionWithOffset(startingPos, offset);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Every feed kind starts out enabled. A nearby feed needs location services and the
     * coarse-location permission. A POI feed is disabled when it is locked, when its nux value is
     * original_locked or preordered, when its type is empty or fake_school, or when it is an
     * unapproved tribe.
     */
    private void updateFeedEnabled() {
        feedEnabled = true;

        switch (feed.getFeedKind()) {
            case WNearby :
                feedEnabled = WLocation.isLocationEnabled() && PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION);
                break;
            case WPoi :
                feedEnabled = !(feed.isLocked() ||
                    "original_locked".equals(feed.getNuxToShowValue()) ||
                    "preordered".equals(feed.getNuxToShowValue()) ||
                    "empty".equals(feed.getFeedType()) ||
                    "fake_school".equals(feed.getFeedType()) ||
                    ("tribe".equals(feed.getFeedType()) && !feed.isApproved()));
                break;
        }
    }

    /**
     * Shows the empty view only when one is requested and feed.createView returns a view.
     * Otherwise an enabled feed gets its list back, and a disabled feed with no empty view is left
     * as it is. Both event subscriptions made here are dropped again by the matching event()
     * branches after a single use.
     */
    private void updateEmptyState(boolean isShowingEmpty) {
        if (isAdded() && getView() != null) {
            View emptyFeedView = null;

            if (isShowingEmpty) {
                emptyFeedView = feed.createView();
            }

            if (emptyFeedView != null) {
                showingEmpty = true;

                feedRefreshLayout.setVisibility(View.GONE);
                emptyRefreshLayout.setVisibility(View.VISIBLE);
                // Pull-to-refresh on the empty view only works for an enabled feed.
                emptyRefreshLayout.setEnabled(feedEnabled);

                emptyFeedContainer.removeAllViews();
                emptyFeedContainer.addView(emptyFeedView);

                if (emptyFeedView instanceof LockedPreorderedPoiView) {
                    EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
                }

                // An enabled nearby feed that is empty waits for the next location fix, which
                // arrives as refresh_location and triggers a refresh.
                if(feedEnabled && feed.getFeedKind() == W.WType.WNearby) {
                    EventBus.subscribe("refresh_location", this);
                    quickReturnBar.setVisibility(View.VISIBLE);
                    quickReturnShadow.setVisibility(View.VISIBLE);
                } else {
                    quickReturnBar.setVisibility(View.GONE);
                    quickReturnShadow.setVisibility(View.GONE);
                }
            } else if (feedEnabled) {
                showingEmpty = false;

                feedRefreshLayout.setVisibility(View.VISIBLE);
                emptyRefreshLayout.setVisibility(View.GONE);

                // The bar returns only if setHeaderView has supplied a header.
                if (quickReturnAttached) {
                    quickReturnBar.setVisibility(View.VISIBLE);
                    quickReturnShadow.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Loads cached whispers synchronously on the main thread when the feed is enabled, builds the
     * adapter and layout manager, and installs the scroll listener that drives paging and
     * pull-to-refresh. The sticky path pads the top only and adds divider, header and touch
     * handling. The plain path pads the left, top and right by 4 dp.
     */
    private void setupRecyclerView(View view) {
        recyclerView = (ExoPlayerVideoRecyclerView) view.findViewById(R.id.grid);
        recyclerView.setHasFixedSize(true);

        ArrayList<W> feedPosts = new ArrayList<>();
        if (feedEnabled) {
            feedPosts = WhisperDataAccess.getFeedWhispers(getActivity(), feed, true);
        }

        int paddingSize = WUtil.dipToPixels(4);
        if (stickyHeaders) {
            recyclerView.setPadding(0, paddingSize, 0, 0);
            WStickyHeaderRecyclerViewAdapter stickyAdapter = new WStickyHeaderRecyclerViewAdapter(feedPosts, feed, createdWhisper);
            adapter = stickyAdapter;

            recyclerView.addItemDecoration(stickyAdapter.createDividerDecoration(getActivity()));

            RecyclerView.ItemDecoration headersDecor = stickyAdapter.getStickyDecoration();
            recyclerView.addItemDecoration(headersDecor);

            recyclerView.addOnItemTouchListener(stickyAdapter.createTouchListener());
        } else {
            recyclerView.setPadding(paddingSize, paddingSize, paddingSize, 0);
            adapter = new WRecyclerViewAdapter(feedPosts, feed, createdWhisper);
            layoutManager = new WLinearLayoutManager(getActivity());
        }

        layoutManager = new WLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Holds the last visible position. With a story-share footer and getItemCount
                    // 21, totalItemCount is 20, and last position 16 meets 20 - 4.
                    int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                    // The footer row does not count as a feed item
                    int totalItemCount = adapter.showStoryShare ? adapter.getItemCount() - 1 : adapter.getItemCount();

                    // Swipe refresh is enabled only while the first item is visible, so a downward
                    // drag in mid-list scrolls instead of refreshing.
                    boolean isAtTop = (recyclerView != null && recyclerView.getChildCount() > 0 && firstVisibleItem == 0);
                    feedRefreshLayout.setEnabled(isAtTop);

                    if (!loadingPage) {
                        if (visibleItemCount >= totalItemCount - LOOKAHEAD_ITEMS) {
                            loadNextPage();
                        }
                    }
                }
            }
        });

        // Reapplies the visibility flag so that the new recycler view learns whether to play
        // videos; setVisibleToUser may have run in onCreate before this view existed.
        setVisibleToUser(visibleToUser);
    }

    /**
     * The spinner starts hidden above the layout by the larger of its own diameter and the top bar
     * height, and it settles 35 dp below the top. With a 40 px circle and a 56 px bar, it starts
     * at -56.
     */
    private void configureRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.WPurple_v5));
        refreshLayout.setProgressViewOffset(false,
                Math.max(refreshLayout.getProgressCircleDiameter(), getResources().getDimensionPixelSize(R.dimen.top_bar_height)) * -1,
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics())));
    }

    /**
     * Sorts a fetched page in place on a background thread, by timestamp when the sort order is
     * "ts desc" and by SortComparator otherwise. It then appends the page and notifies the
     * inserted range.
     */
    private void sortAndAppend(final ArrayList<W> whispers) {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                if ("ts desc".equals(feed.getSortOrder())) {
                    TimestampComparator timestampComparator = new TimestampComparator();
                    Collections.sort(whispers, timestampComparator);
                } else {
                    SortComparator comparator = new SortComparator();
                    Collections.sort(whispers, comparator);
                }
                return whispers;
            }

            @Override
            protected void onPostExecute(ArrayList<W> feedPosts) {
                super.onPostExecute(feedPosts);

                if (getView() != null) {
                    // Item count before the append. With a story-share footer the new rows go just
                    // before it: with 10 items and 5 appended, footerIdx is 9 and 15 - 10 = 5 rows
                    // are inserted at position 9.
                    int curFooterIdx = adapter.getItemCount();
                    int footerIdx;
                    boolean lastRowFull = adapter.isLastRowFull();
                    adapter.addWhispers(whispers);
                    if (adapter.showStoryShare) {
                        footerIdx = curFooterIdx - 1;
                    } else {
                        footerIdx = curFooterIdx;
                    }

                    // When the last row was not full before this append, the appended whispers
                    // fill it first, so the row just before the insertion point is redrawn as well
                    // as the inserted range.
                    if (footerIdx > 0 && !lastRowFull) {
                        adapter.notifyItemChanged(footerIdx - 1);
                    }

                    adapter.notifyItemRangeInserted(footerIdx, adapter.getItemCount() - curFooterIdx);
                }

                // Ends the paging fetch started by loadNextPage, even if the view is gone.
                loadingPage = false;
            }
        }.execute();
    }

    /**
     * Called on each visibility event for paging feeds. Becoming visible records a start time.
     * Becoming hidden logs the span in whole seconds, and only spans of at least 4 s are tracked:
     * 9500 ms logs 9, while 3999 ms gives 3 and is dropped.
     */
    private void trackSchoolView() {
        if (visibleToUser) {
            viewStartTime = new Date();
        } else if (viewStartTime != null) {
            long delay = (new Date().getTime() - viewStartTime.getTime()) / 1000;
            if (delay >= 4) {
                WhisperAnalytics.trackEvent2("School Viewed", new Pair<>("duration", String.valueOf(delay)));
            }
            viewStartTime = null;
        }
    }

    /**
     * The scroll flags make the toolbar scroll away with the list, reappear on any upward scroll,
     * and snap fully open or closed. ScrollingViewBehavior places the pull-to-refresh layout below
     * the AppBarLayout and lets its scrolling drive the bar.
     */
    private void attachQuickReturn(View rootView, View viewToAttach) {
        View qrContainer = rootView.findViewById(R.id.quick_return);
        qrContainer.setVisibility(View.VISIBLE);
        Toolbar toolbar = rootView.findViewById(R.id.tool_bar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

        ViewGroup ptrLayout = rootView.findViewById(R.id.ptr_layout);
        CoordinatorLayout.LayoutParams ptrLayoutParams = (CoordinatorLayout.LayoutParams) ptrLayout.getLayoutParams();
        ptrLayoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

        toolbar.addView(viewToAttach);
        View quickReturnShadow = rootView.findViewById(R.id.qr_shadow);
        quickReturnShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the "suggested" object from the response body, or null when the key is absent or the
     * body is not valid JSON.
     */
    private JSONObject parseSuggested(Bundle bundle) {
        JSONObject suggested = null;
        String body = bundle.getString("response_body");
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.has("suggested")) {
                suggested = jsonObject.optJSONObject("suggested");
            }
        } catch (JSONException e) {
            suggested = null;
        }

        return suggested;
    }

    /**
     * onCreate reads "wfeed_key", "wcreated_whisper", "isVisible" and "refresh" from these
     * arguments, and it dereferences the feed right away.
     */
    public static FeedFragment newInstance(Bundle args) {
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.setArguments(args);
        return feedFragment;
    }

    /**
     * Locates the parent whisper off the main thread, then redraws its row only if isWhisperAt
     * confirms that the row still holds that wid.
     */
    private void refreshParentWhisper(final W parent) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                WRecyclerViewAdapter a = adapter;
                return a != null ? a.indexOfWhisper(parent) : -1;
            }

            @Override
            protected void onPostExecute(Integer pos) {
                super.onPostExecute(pos);
                if (getView() != null && adapter.isWhisperAt(pos, parent.wid)) {
                    adapter.notifyItemChanged(pos);
                }
            }
        }.execute();
    }

    public void loadNextPage() {
        // All five conditions must hold: an enabled, non-empty feed with more pages, no fetch in
        // flight, and the inherited processRefreshRequests set.
        if (feedEnabled && !showingEmpty && feed.hasMorePages() && !loadingPage && processRefreshRequests) {
            loadingPage = true; // prevent multiple paging queries from occurring
            Logger2.debug("WBFF", "Is paging");
            WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), false, feed.getFeedKind(), this, null);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && layoutManager != null) {
            layoutManager.scrollToPositionWithSpeed(recyclerView, null, 0, 5.0f);
        }
    }

    /**
     * Synchronized with onCreateView, so a header is either attached to the live view or stored
     * for onCreateView to attach. quickReturnAttached is set in both cases so that
     * updateEmptyState can restore the bar.
     */
    public synchronized void setHeaderView(View view) {
        quickReturnAttached = true;
        View rootView = getView();
        if (rootView == null) {
            pendingHeader = view;
        } else {
            attachQuickReturn(rootView, view);
        }
    }

    /**
     * Safe to call before a view exists: only the flag is stored until setupRecyclerView reapplies
     * it.
     */
    public void setVisibleToUser(boolean isVisible) {
        visibleToUser = isVisible;
        Logger2.debug("WBFF:Visibility", feed.describe() + (visibleToUser ? " Is Now Visible" : " Is No Longer Visible"));

        if (recyclerView != null) {
            recyclerView.setShouldPlayVideos(isVisible);
            recyclerView.playCenteredVideo();
        }
    }

    /**
     * The first call either refreshes from the network or shows cached posts, depending on
     * refreshOnStart. firstTimeLoadingFeed is shared with onCreateView, so only one of them
     * performs the first load. Later calls apply a deferred reload.
     */
    @Override
    public void onUserVisible() {
        if (firstTimeLoadingFeed) {
            firstTimeLoadingFeed = false;
            if (refreshOnStart) {
                refreshFeed(true);
            } else {
                loadInitialFeed();
            }
        } else {
            if (pendingRefresh) {
                pendingRefresh = false;
                reloadFeed();
            }
        }
    }

    @Override
    public void event(String eventName, String tag, Bundle data) {
        Logger2.debug("WBFF:Event", "name: " + eventName + " value: " + tag);

        if ("tab_changed".equals(eventName) && data != null) {

            // Tab 0 restores visibility only if a tab change had hidden the fragment. Any other
            // tab hides a visible fragment and flushes tracking.
            int tabNum = data.getInt("tabNum");
            if (tabNum == 0) {
                if (pausedByTab) {
                    setVisibleToUser(true);
                    pausedByTab = false;
                }
            } else {
                if (visibleToUser) {
                    setVisibleToUser(false);
                    pausedByTab = true;

                    TrackingManager.getInstance().requestFlush();
                }
            }

            if (feed.supportsPaging()) {
                trackSchoolView();
            }

        } else if ("feed_changed".equals(eventName) && data != null) {

            WFeed wFeed = data.getParcelable("wfeed_key");
            // If the newly shown feed is this one, it becomes visible and its ads resume.
            // Otherwise a visible fragment is hidden, tracking is flushed and ads pause.
            if (wFeed != null && feed.isSameFeed(wFeed)) {
                setVisibleToUser(true);
                if (adapter != null) {
                    Logger2.warning(TAG, "Resuming ads for " + feed.getTitle());
                    adapter.resumeBannerAds();
                }
            } else {
                if (visibleToUser) {
                    setVisibleToUser(false);
                    TrackingManager.getInstance().requestFlush();
                    if (adapter != null) {
                        Logger2.warning(TAG, "Pausing ads for " + feed.getTitle());
                        adapter.pauseBannerAds();
                    }
                }
            }

            if (feed.supportsPaging()) {
                trackSchoolView();
            }

        } else if (("feed_whisper_removed" + feed.getCacheKey()).equals(eventName)) {
            if (data != null && adapter != null) {
                removeWhisper((W) data.getParcelable("w"));
            }
        } else if (("reply_created" + feed.getCacheKey()).equals(eventName)) {
            if (data != null && adapter != null) {
                final W parent = (W) data.getParcelable("parent");
                refreshParentWhisper(parent);
            }
        } else if (("refresh_feed" + feed.getCacheKey()).equals(eventName)) {
            // Either key may be absent or empty, and such values leave the feed's current wid or
            // scroll id unchanged.
            if (data != null) {
                String wid = data.getString("wid");
                if (!TextUtils.isEmpty(wid)) {
                    feed.setCurrentWid(wid);
                }

                String scrollId = data.getString("scroll_id");
                if (!TextUtils.isEmpty(scrollId)) {
                    feed.setScrollId(scrollId);
                }
            }

            // Without a view, the reload waits for onCreateView or onUserVisible.
            if (getView() == null) {
                pendingRefresh = true;
            } else {
                reloadFeed();
            }

        } else if (("scroll_to_top" + feed.getCacheKey()).equals(eventName)) {
            if (recyclerView != null) {
                scrollToTop();
            }
        } else if ("show_sliding_tabs".equals(eventName)) {
            if (visibleToUser) {
                if (recyclerView != null) {
                    recyclerView.playCenteredVideo();
                }
            }

        } else if ("pending_invitations_count_updated".equals(eventName)) {
            // For the user's own feed, row 0 is redrawn when the invitation count changes.
            if (adapter != null && feed.getFeedKind() == W.WType.WMyFeed) {
                adapter.notifyItemChanged(0);
            }

        } else if (("feed_subscription_status_changed" + feed.getCacheKey()).equals(eventName)) {
            // One-shot: the subscription was made by updateEmptyState for a locked or preordered
            // POI view. Once the status changes, the feed is treated as enabled and refreshed.
            feedEnabled = true;
            refreshFeed(true);

            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
        } else if ("refresh_location".equals(eventName)) {
            // One-shot as well; verifyCache is false, so this refresh does not request another
            // location refresh.
            refreshFeed(false);
            EventBus.unsubscribe("refresh_location", this);
        }

        // null means the event is not a refresh trigger for this feed. true refreshes, without a
        // location request when the trigger was refresh_location, and false loads the next page.
        Boolean refresh = feed.checkRefreshEvent(eventName, tag);
        if (refresh != null) {
            if (refresh) {
                refreshFeed(!"refresh_location".equals(eventName));
            } else {
                loadNextPage();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A disabled feed tries to show its empty view. An enabled feed passes false, which shows
        // the list.
        updateEmptyState(!feedEnabled);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

        // refreshListeners is inherited; onDetach removes this fragment again.
        refreshListeners.add(this);
    }

    /**
     * On success, the empty state is dropped first, and the parsed page is either reloaded from
     * the cache (reset) or sorted and appended. A tribe feed failing with rc 404 resets its flag,
     * reloads and shows the group-deleted dialog. Any other failure shows the empty view if the
     * list is empty. loadingPage is cleared here directly or by the loader that is started, and
     * the spinners stop whenever a view exists.
     */
    @Override
    public void onComplete(int reqId, boolean success, Bundle bundle) {
        if (success) {
            if (showingEmpty) {
                // Leaving the empty state clears the no-location marker and announces the change.
                EmptyFeedView.noLocationShown = false;
                EventBus.publishEvent("showing_no_location_change");
                updateEmptyState(false);
            }

            ArrayList<W> feedPosts = feed.parseResponse(bundle);

            if (bundle.getBoolean("reset")) {
                loadInitialFeed();
            } else if (feedPosts != null && feedPosts.size() > 0) {
                sortAndAppend(feedPosts);
            } else {
                loadingPage = false;
            }

            if (feed.getFeedKind() == W.WType.WRelated && adapter != null) {
                adapter.loadFromJson(parseSuggested(bundle));
            }
        } else if ("tribe".equals(feed.getFeedType()) && bundle != null && bundle.getInt("rc") == 404) {
            feed.resetFeedFlag();
            loadInitialFeed();
            if (groupDeletedDialog != null) {
                groupDeletedDialog.show();
            }
        } else if (adapter != null && adapter.isEmpty()) {
            updateEmptyState(true);
            loadingPage = false;

        } else {
            loadingPage = false;
        }

        if (getView() != null) {
            feedRefreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads the feed and options from the arguments, sets the initial visibility, and subscribes
     * to global events and to events suffixed with this feed's cache key. onDestroy unsubscribes
     * them all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            feed = args.getParcelable("wfeed_key");
            createdWhisper = args.getParcelable("wcreated_whisper");
            updateFeedEnabled();
            // A loading feed is always made visible; otherwise the optional "isVisible" argument
            // decides.
            if (feed.isLoading()) {
                setVisibleToUser(true);
            } else if (args.containsKey("isVisible")) {
                if (args.getBoolean("isVisible")) {
                    setVisibleToUser(true);
                }
            }

            refreshOnStart = args.getBoolean("refresh", true);
        }

        EventBus.subscribe("should_refresh", this);
        EventBus.subscribe("tab_changed", this);
        EventBus.subscribe("feed_changed", this);

        EventBus.subscribe("scroll_to_top" + feed.getCacheKey(), this);
        EventBus.subscribe("refresh_feed" + feed.getCacheKey(), this);
        EventBus.subscribe("feed_whisper_removed" + feed.getCacheKey(), this);
        EventBus.subscribe("reply_created" + feed.getCacheKey(), this);
        EventBus.subscribe("show_sliding_tabs", this);

        feed.notifyRefresh(this);
    }

    /**
     * Synchronized with setHeaderView, so a pending header is attached at most once. The empty
     * layout is configured before setupRecyclerView, the list's refresh layout after it. The first
     * load or a deferred reload starts before the view is returned.
     */
    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info("WFF", "fragment: onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_wfeed,
                container, false);

        if (pendingHeader != null && pendingHeader.getParent() == null) {
            attachQuickReturn(rootView, pendingHeader);
        }

        quickReturnBar = rootView.findViewById(R.id.quick_return);
        quickReturnShadow = rootView.findViewById(R.id.qr_shadow);
        // A single state with an empty state set matches every state, so the bar's elevation stays
        // at 0 whatever its state.
        StateListAnimator sla = new StateListAnimator();
        sla.addState(new int[0], ObjectAnimator.ofFloat(quickReturnBar, "elevation", 0));
        quickReturnBar.setStateListAnimator(sla);
        quickReturnBar.setElevation(0);

        emptyRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_feed_view_ptr);
        emptyFeedContainer = (FrameLayout) rootView.findViewById(R.id.empty_feed_view);
        configureRefreshLayout(emptyRefreshLayout);

        setupRecyclerView(rootView);

        feedRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        configureRefreshLayout(feedRefreshLayout);

        if (processRefreshRequests && firstTimeLoadingFeed) {
            firstTimeLoadingFeed = false;
            if (refreshOnStart) {
                refreshFeed(true);
            } else {
                loadInitialFeed();
            }
        } else if (pendingRefresh) {
            pendingRefresh = false;
            reloadFeed();
        }

        // Not cancelable: it can only be closed with OK, which publishes a back-press when the
        // feed is loading.
        groupDeletedDialog = DialogUtils.createDialog(getContext(), null, getResources().getString(R.string.group_deleted),
                getResources().getString(R.string.fail_message_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (feed.isLoading()) {
                            EventBus.publishEvent("on_back_pressed");
                        }
                    }
                });
        groupDeletedDialog.setCancelable(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.unsubscribeFromAll(this);
    }

    /**
     * Destroys banner ads, then drops every view reference. Background tasks that finish later see
     * getView() == null and skip their UI work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.destroyBannerAds();
        }

        adapter = null;
        recyclerView = null;
        layoutManager = null;
        feedRefreshLayout = null;
        emptyRefreshLayout = null;
        emptyFeedContainer = null;
        pendingHeader = null;
        quickReturnBar = null;
        quickReturnShadow = null;

        groupDeletedDialog = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;

        refreshListeners.remove(this);
    }

    /**
     * Pauses the shared video player and the banner ads; onResume resumes the ads.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.pausePlayback();
        }

        if (adapter != null) {
            adapter.pauseBannerAds();
        }
    }

    /**
     * Called by both refresh layouts when the user pulls; always requests a location refresh for
     * nearby feeds.
     */
    @Override
    public void onRefresh() {
        Logger2.warning(TAG, "PTR: refresh started " + feed.describe());
        refreshFeed(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A nearby feed that is showing empty re-checks location access, which the user may have
        // granted while the fragment was paused. Without a fix yet, the empty view stays, and it
        // subscribes to refresh_location. With a fix, the feed refreshes.
        if (feed.getFeedKind() == W.WType.WNearby && showingEmpty) {
            if (WLocation.isLocationEnabled() && PermissionManager.hasPermission(getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
                feedEnabled = true;
                if (WLocation.getSharedInstance().getLocation() == null) {
                    updateEmptyState(true);
                } else {
                    refreshFeed(true);
                }
            } else {
                updateEmptyState(true);
            }
        }

        if (visibleToUser) {
            recyclerView.playCenteredVideo();
        }

        if (adapter != null) {
            adapter.resumeBannerAds();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger2.info("WFF", "base fragment: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Tracking events are flushed whenever the fragment stops.
        TrackingManager.getInstance().requestFlush();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A feed in the saved state replaces the one read from the arguments in onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("wfeed_key")) {
            feed = savedInstanceState.getParcelable("wfeed_key");
        }

        Logger2.info("WFF", "fragment: onViewCreated");
    }
}
