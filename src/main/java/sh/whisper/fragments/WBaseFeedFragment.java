/*
 * Shows one feed of whispers in a pull-to-refresh list, and swaps to an empty-state view when the
 * feed may not load or has nothing to show. Network fetches go through WhisperRemoteClient and
 * come back in onComplete. From there the fragment either reloads the first page from WCore's
 * store or sorts and appends a new page, and scrolling near the end calls page() for more.
 * EventBus events drive visibility, row updates, refreshes and scrolling, and nearbyAllowed gates
 * refreshes, paging and reloads. View fields exist only between onCreateView and onDestroyView, so
 * async callbacks check getView() first.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.SortComparator;
import sh.whisper.data.TimestampComparator;
import sh.whisper.data.W;
import sh.whisper.data.WCore;
import sh.whisper.data.WFeed;
import sh.whisper.data.WLocation;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WOkHttp;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.tracking.WhisperViewTracker;
import sh.whisper.ui.EmptyFeedView;
import sh.whisper.ui.ExoPlayerVideoRecyclerView;
import sh.whisper.ui.LockedPreorderedPoiView;
import sh.whisper.ui.WLinearLayoutManager;
import sh.whisper.ui.WRecyclerViewAdapter;
import sh.whisper.ui.WStickyHeaderRecyclerViewAdapter;
import sh.whisper.ui.WVideoPlayer;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WBaseFeedFragment extends WBaseFragment
        implements Subscriber, WRequestListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "WBaseFeedFragment";

    /**
     * Padding in dp, converted to pixels in setupRecyclerView; with sticky headers it is applied
     * only on top, otherwise on left, top and right.
     */
    private static final int RECYCLER_PADDING_DP = 4;

    /**
     * Host activity, set in onAttach and cleared in onDetach; refreshFeed returns early while it
     * is null and uses it to run its work on the UI thread.
     */
    private Activity activity = null;

    /**
     * True while a fetch, or the async load that follows it, is in progress; page() will not start
     * while it is set, and loadFirstPage, sortAndAppendWhispers or onComplete clears it.
     */
    private boolean loading = false;
    /**
     * Whether this feed is the one on screen; it switches video playback and decides whether
     * refresh spinners are shown.
     */
    private boolean visible = false;

    /**
     * Start of the current visible period for duration tracking, null when none is running.
     */
    private Date visibleSince;
    /**
     * Set when a tab change hid this feed, so only a later return to tab 0 makes it visible again.
     */
    private boolean pausedByTab = false;

    /**
     * Set when a refresh_feed event arrives while there is no view; the reload then happens in
     * lazyLoadContents or onCreateView.
     */
    private boolean pendingRefresh;
    /**
     * From the refresh argument, default true: the first load fetches from the server when true
     * and only reads the stored whispers when false.
     */
    private boolean refreshOnLoad = true;
    /**
     * Whether this feed may load at all. updateLocationFlag computes it, and onResume or a
     * subscription status event later sets it true; refreshFeed, page, reloadFeedKeepPosition and
     * setupRecyclerView check it.
     */
    private boolean nearbyAllowed;

    private ExoPlayerVideoRecyclerView recyclerView = null;

    private WFeed feed;
    private WRecyclerViewAdapter adapter = null;
    /**
     * Taken from the wcreated_whisper argument and handed to the adapter constructor.
     */
    private W createdWhisper;

    private WLinearLayoutManager layoutManager = null;
    private AppBarLayout quickReturnBar;
    private boolean stickyHeaders = false;
    /**
     * Quick-return view given to setQRView before the fragment had a view; onCreateView attaches
     * it.
     */
    private View pendingQrView;
    /**
     * Shown when a request for a tribe feed fails with status 404.
     */
    private AlertDialog groupDeletedDialog;

    /**
     * True while the empty-state container is shown instead of the list; page() does nothing while
     * it is set.
     */
    private boolean showingEmpty;

    private SwipeRefreshLayout feedRefreshLayout;
    private SwipeRefreshLayout emptyFeedRefreshLayout;
    private FrameLayout emptyFeedContainer;

    /**
     * Set once setQRView has been called, so leaving the empty state shows the quick-return bar
     * again.
     */
    private boolean qrViewSet = false;
    private View qrShadow;

    /**
     * Sends the visible time as an analytics event once the feed is hidden: when visible it stamps
     * the start, otherwise it measures whole seconds since that stamp. For example 3.9 s truncates
     * to 3 and is dropped, while 4.5 s becomes 4 and is sent. The stamp is cleared after each
     * measurement, so a second hide in a row sends nothing.
     */
    private void trackViewDuration() {
        if (visible) {
            visibleSince = new Date();
        } else {
            if (visibleSince != null) {
                long duration = (new Date().getTime() - visibleSince.getTime()) / 1000;
                if (duration >= 4) { // ignore incidental viewings
                    BasicNameValuePair p = new BasicNameValuePair("duration", String.valueOf(duration));
                    Analytics.trackEvent("School Viewed", p);
                }
                visibleSince = null;
            }
        }
    }

    /**
     * onCreate reads wfeed_key, wcreated_whisper, isVisible and refresh from these arguments.
     */
    public static WBaseFeedFragment newInstance(Bundle args) {
        WBaseFeedFragment f = new WBaseFeedFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Puts the quick-return view into the toolbar inside root v and makes the toolbar scroll away
     * with the list. The toolbar comes back on any upward scroll and snaps to fully shown or
     * hidden. The pull-to-refresh layout gets the scrolling behaviour, so it is laid out below the
     * app bar.
     */
    private void attachQuickReturn(View v, View view) {
        v.findViewById(R.id.quick_return).setVisibility(View.VISIBLE);
        Toolbar toolBar = (Toolbar) v.findViewById(R.id.tool_bar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolBar.getLayoutParams();
        params.setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        ViewGroup PTRLayout = ((ViewGroup) v.findViewById(R.id.ptr_layout));
        ((CoordinatorLayout.LayoutParams) PTRLayout.getLayoutParams()).setBehavior(new
                AppBarLayout.ScrollingViewBehavior());

        toolBar.addView(view);
        v.findViewById(R.id.qr_shadow).setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized with onCreateView on this fragment, so a view passed here is either attached to
     * an existing view or left in pendingQrView before onCreateView checks it.
     */
    synchronized public void setQRView(View v) {
        qrViewSet = true;
        View view = getView();
        if (view == null) {
            pendingQrView = v;
        } else {
            attachQuickReturn(view, v);
        }
    }

    /**
     * Reads the suggested object from the response body, returning null when the key is missing or
     * the body does not parse as JSON.
     */
    private JSONObject parseSuggested(Bundle data) {
        try {
            String jsonString = data.getString("response_body");
            JSONObject o = new JSONObject(jsonString);

            if (o.has("suggested")) {
                return o.optJSONObject("suggested");
            }
        } catch (JSONException jse) {}

        return null;
    }

    /**
     * Finds the row of w off the main thread, then redraws it on the main thread.
     */
    private void refreshWhisperRow(final W w) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Reads the field once, so the null check and the lookup use the same adapter.
                WRecyclerViewAdapter a = adapter;
                if (a != null) {
                    return a.indexOfWhisper(w);
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer pos) {
                super.onPostExecute(pos);
                // The adapter may have changed since the lookup, so the row is redrawn only if it
                // still holds a whisper with the same wid and the view still exists.
                if (pos < 0 || getView() == null || !adapter.isWhisperAt(pos, w.wid)) return;
                adapter.notifyItemChanged(pos);
            }
        }.execute();
    }

    /**
     * Starts a fetch of the first page unless the inherited refresh-request flag is off or no
     * activity is attached; the work runs on the UI thread because it touches the refresh layouts.
     */
    private void refreshFeed(final boolean refreshLastLocation) {
        if (!mProcessRefreshRequests) {
            return;
        }

        // Stop if the activity is not associated with the fragment
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A feed that may not load only has its spinners stopped.
                if (nearbyAllowed) {
                    // A nearby feed is fetched only with location enabled and coarse location
                    // permission; without them it shows the empty state instead.
                    if (feed.isNearby()) {
                        if (refreshLastLocation) {
                            // Asks for a fresh location fix; a refresh_location event passes false
                            // here, and the other callers pass true.
                            EventBus.publish("request_refresh_last_location");
                        }
                        if (!WUtil.isLocationEnabled() || !
                                PermissionManager.hasPermission(getActivity(),
                                        PermissionManager.Permission.COARSE_LOCATION)) {
                            Analytics.trackEvent("nearby request but location not enabled");
                            if (visible && getView() != null) {
                                feedRefreshLayout.setRefreshing(false);
                                emptyFeedRefreshLayout.setRefreshing(false);
                                showEmptyState(true);
                            }
                            return;
                        }
                    }

                    // Clearing the scroll id makes the query start from the first page.
                    feed.setScrollId(null);
                    ArrayList<Pair<String, String>> params = feed.getQueryParams();
                    // Null params mean the feed cannot build its query yet; the log treats this as
                    // having no lat/lon.
                    if (params != null) {
                        RemoteApi.cancelRequests(this);
                        EventBus.publish("refreshed");
                        if (visible && getView() != null) {
                            // Only the layout currently shown gets the spinner.
                            if (feedRefreshLayout.getVisibility() == View.VISIBLE) {
                                feedRefreshLayout.setRefreshing(true);
                            } else if (emptyFeedRefreshLayout.getVisibility() == View.VISIBLE) {
                                emptyFeedRefreshLayout.setRefreshing(true);
                            }
                        }
                        // Set before the fetch so scrolling does not start a page request
                        // meanwhile; onComplete or the load it starts clears it.
                        loading = true;
                        // Fetches with the reset argument true, where page() passes false.
                        WhisperRemoteClient.fetchWithReset(feed.getPath(),
                                params,
                                true,
                                feed.getWType(),
                                WBaseFeedFragment.this,
                                this);
                    } else if (getView() != null) {
                        Logger2.d(TAG, "skipping nearby request because we don't have a lat/lon yet.");
                        feedRefreshLayout.setRefreshing(false);
                        emptyFeedRefreshLayout.setRefreshing(false);
                    }
                } else if (getView() != null) {
                    feedRefreshLayout.setRefreshing(false);
                    emptyFeedRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Finds the removed whisper off the main thread, then deletes its row on the main thread.
     * removeWhisper rechecks the wid, so nothing is removed if the row moved meanwhile. Removing
     * the last row switches to the empty state.
     */
    private void removeWhisperRow(final W toRemoveItem) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if (adapter != null) {
                    return adapter.indexOfWhisper(toRemoveItem);
                }

                return -1;
            }

            @Override
            protected void onPostExecute(Integer toRemove) {
                super.onPostExecute(toRemove);
                if (toRemove < 0 || getView() == null) return;

                if (adapter.removeWhisper(toRemove, toRemoveItem.wid)) {
                    adapter.notifyItemRemoved(toRemove);
                    if (adapter.isEmpty()) showEmptyState(true);
                }

            }
        }.execute();
    }



    /**
     * Replaces the adapter contents with WCore's stored whispers for the feed and scrolls to the
     * top. It clears loading even when the view is gone, since it ends the fetch that onComplete
     * handled.
     */
    private void loadFirstPage() {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... paramVarArgs) {
                return WCore.getWhispers(Whisper.getAppContext(), feed, true);
            }

            @Override
            protected void onPostExecute(ArrayList<W> foundWhispers) {
                super.onPostExecute(foundWhispers);
                if (getView() != null) {
                    if (feed.getWType() == W.WType.WPopular) {
                        // For the popular feed, announces popular fragment loaded after the first
                        // layout that follows the new data; the listener removes itself, so this
                        // fires once.
                        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                Logger2.v("Startup Time Tracking", "Popular - onLayoutChange");
                                recyclerView.removeOnLayoutChangeListener(this);
                                EventBus.publish("popular fragment loaded");
                            }
                        });
                    }
                    adapter.setWhispers(foundWhispers, null);
                    adapter.notifyDataSetChanged();

                    // An empty text search is not shown as empty while it has group search results
                    // to preview; every other empty result shows the empty state.
                    if (foundWhispers.size() == 0) {
                        if (feed.getWType() == W.WType.WTextSearch && feed.getGroupSearchResultsPreviewCount() > 0) {
                            if (showingEmpty) {
                                showEmptyState(false);
                            }
                        } else {
                            if (!showingEmpty) {
                                showEmptyState(true);
                            }
                        }
                    } else if (layoutManager != null) {
                        // With rows, leave the empty state and jump to the first row; when
                        // layoutManager is null this branch is skipped.
                        if (showingEmpty) showEmptyState(false);
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }

                loading = false;
            }
        }.execute();
    }

    /**
     * Reloads stored whispers while keeping the reader's place. setWhispers returns the index of
     * the feed's current item wid, and a negative value skips the scroll.
     */
    private void reloadFeedKeepPosition() {
        if (!nearbyAllowed) return;

        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... paramVarArgs) {
                return WCore.getWhispers(Whisper.getAppContext(), feed, true);
            }

            @Override
            protected void onPostExecute(ArrayList<W> foundWhispers) {
                super.onPostExecute(foundWhispers);
                if (getView() == null) return;
                int pos = adapter.setWhispers(foundWhispers, feed.getCurrentFeedItemWid());
                adapter.notifyDataSetChanged();

                if (foundWhispers.size() == 0) {
                    if (!showingEmpty) {
                        showEmptyState(true);
                    }
                } else {
                    if (showingEmpty) {
                        showEmptyState(false);
                    }
                    if (pos >= 0) {
                        // With sticky headers the list has top padding, so the offset is minus the
                        // padding dimension and the row moves up by that much; otherwise the row
                        // sits at the top edge.
                        int offset = stickyHeaders ? (-1 * getResources().getDimensionPixelSize(R.dimen.wbff_recycler_view_padding)) : 0;
                        layoutManager.scrollToPositionWithOffset(pos, offset);
                    }
                }
            }
        }.execute();
    }

    /**
     * Nearby feeds need location enabled and coarse permission. Point-of-interest feeds are
     * blocked when locked, when showing an original_locked or preordered notice, when of type
     * empty or fake_school, or when an unapproved tribe. Every other type may load.
     */
    private void updateLocationFlag() {
        switch (feed.getWType()) {
            case WNearby:
                nearbyAllowed = WLocation.isLocationEnabled() && PermissionManager.hasPermission(
                        getActivity(), PermissionManager.Permission.COARSE_LOCATION);
                break;
            case WPoi:
                // this is handled by empty states
                nearbyAllowed = !(feed.isLocked() ||
                        "original_locked".equals(feed.getNuxToShowValue()) ||
                        "preordered".equals(feed.getNuxToShowValue()) ||
                        "empty".equals(feed.getFeedType()) ||
                        "fake_school".equals(feed.getFeedType()) ||
                        ("tribe".equals(feed.getFeedType()) && !feed.isApproved())
                );
                break;
            default:
                nearbyAllowed = true;
        }
    }

    /**
     * Switches between the list and the empty-state container. Showing empty needs the feed to
     * supply an empty view, and a null view falls through to the non-empty path. Leaving empty
     * happens only when nearbyAllowed is true, so a blocked feed keeps whatever is showing.
     */
    private void showEmptyState(boolean empty) {
        if (!isAdded() || getView() == null) {
            return;
        }

        if (empty) {
            View emptyView = feed.getEmptyFeedView();
            if (emptyView != null) {
                showingEmpty = true;
                feedRefreshLayout.setVisibility(View.GONE);
                emptyFeedRefreshLayout.setVisibility(View.VISIBLE);
                // Pull-to-refresh on the empty view works only when loading is allowed.
                emptyFeedRefreshLayout.setEnabled(nearbyAllowed);
                // The container holds one empty view at a time.
                emptyFeedContainer.removeAllViews();
                emptyFeedContainer.addView(emptyView);
                if (emptyView instanceof LockedPreorderedPoiView) {
                    // A locked or preordered view waits for the subscription status event, which
                    // event() answers by allowing loading and refreshing.
                    EventBus.subscribe("feed_subscription_status_changed" + feed.getEventIdentifier(), this);
                }
                // An empty nearby feed that may load waits for refresh_location and keeps the
                // quick-return bar; other empty states hide the bar and its shadow.
                if (nearbyAllowed && feed.getWType() == W.WType.WNearby) {
                    EventBus.subscribe("refresh_location", this);
                    quickReturnBar.setVisibility(View.VISIBLE);
                    qrShadow.setVisibility(View.VISIBLE);
                } else {
                    quickReturnBar.setVisibility(View.GONE);
                    qrShadow.setVisibility(View.GONE);
                }
                return;
            }
        }

        if (nearbyAllowed) {
            showingEmpty = false;
            feedRefreshLayout.setVisibility(View.VISIBLE);
            emptyFeedRefreshLayout.setVisibility(View.GONE);
            // The bar reappears only if a quick-return view was set.
            if (qrViewSet) {
                quickReturnBar.setVisibility(View.VISIBLE);
                qrShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the list from the feed's stored whispers, or from an empty list when the feed may not
     * load. With sticky headers it uses that adapter's decorations and touch listener; otherwise
     * it uses the plain adapter. It runs before onCreateView assigns feedRefreshLayout, which the
     * scroll listener uses later.
     */
    private void setupRecyclerView(View v) {
        recyclerView = (ExoPlayerVideoRecyclerView) v.findViewById(R.id.grid);
        recyclerView.setHasFixedSize(true);

        ArrayList<W> whispers;
        if (nearbyAllowed) {
            whispers = WCore.getWhispers(getActivity(), feed, true);
        } else {
            whispers = new ArrayList<>();
        }
        int padding = WUtil.dipToPixels(RECYCLER_PADDING_DP);
        if (stickyHeaders) {
            recyclerView.setPadding(0, padding, 0, 0);
            adapter = new WStickyHeaderRecyclerViewAdapter(whispers, feed, createdWhisper);
            recyclerView.addItemDecoration(((WStickyHeaderRecyclerViewAdapter) adapter).getStickyDecoration());
            recyclerView.addItemDecoration(((WStickyHeaderRecyclerViewAdapter) adapter).createDividerDecoration(getActivity()));
            recyclerView.addOnItemTouchListener(((WStickyHeaderRecyclerViewAdapter) adapter).createTouchListener());
        } else {
            recyclerView.setPadding(padding, padding, padding, 0);
            adapter = new WRecyclerViewAdapter(whispers, feed, createdWhisper);
            layoutManager = new WLinearLayoutManager(getActivity());
        }
        layoutManager = new WLinearLayoutManager(getActivity());
        layoutManager.setOrientation(WLinearLayoutManager.VERTICAL);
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

                if (layoutManager == null) return;

                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                // A story-share row, when shown, is left out of the row count.
                int total = adapter.showStoryShare ? adapter.getItemCount() - 1 : adapter.getItemCount();

                boolean atTop = (recyclerView != null && recyclerView.getChildCount() > 0
                        && first == 0);

                // Pull-to-refresh works only when the list has children and row 0 is the first
                // visible row.
                feedRefreshLayout.setEnabled(atTop);

                // start paging when within the last few items
                if (!loading && last >= total - 1 - 3) {
                    // With 20 rows the threshold is 16, so paging starts once index 16 or later is
                    // visible; page() applies its own guards.
                    page();
                }
            }
        });

        // Applies the current visibility so video playback matches it now that the list exists.
        setWBFFIsVisible(visible);
    }

    /**
     * Hooks the layout to onRefresh and colours the spinner. The spinner starts hidden above by
     * the larger of its circle diameter and the top bar height, and comes to rest 35 dp down.
     */
    private void configureRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.WPurple_v5));
        refreshLayout.setProgressViewOffset(false,
                Math.round(-1.0f * Math.max(refreshLayout.getProgressCircleDiameter(),
                getResources().getDimensionPixelSize(R.dimen.top_bar_height))),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources()
                        .getDisplayMetrics())));
    }

    /**
     * Sorts a fetched page off the main thread, by timestamp when the feed's sort order is ts desc
     * and with SortComparator otherwise, then appends it. The list passed in is sorted in place.
     */
    private void sortAndAppendWhispers(final ArrayList<W> whispers) {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                if ("ts desc".equals(feed.getSortOrder())) {
                    TimestampComparator tsc = new TimestampComparator();
                    Collections.sort(whispers, tsc);
                } else {
                    SortComparator sc = new SortComparator();
                    Collections.sort(whispers, sc);
                }
                return whispers;
            }

            @Override
            protected void onPostExecute(ArrayList<W> sortedWhispers) {
                super.onPostExecute(sortedWhispers);

                if (getView() != null) {
                    // Count and last-row state are read before adding, so the changed and inserted
                    // ranges can be worked out.
                    int count = adapter.getItemCount();
                    // Example: 10 items with a story-share row give start 9; if the last row was
                    // not full, row 8 is redrawn, and new total minus 10 items are inserted from
                    // 9.
                    boolean lastRowFull = adapter.isLastRowFull();

                    // Load the data
                    adapter.addWhispers(sortedWhispers);

                    // Determine start index of insert
                    int start = adapter.showStoryShare ? count - 1 : count;

                    // Don't try to refresh a row that doesn't exist or is full
                    if (start > 0 && !lastRowFull) {
                        // Refresh last row
                        adapter.notifyItemChanged(start - 1);
                    }
                    // Insert new whispers
                    adapter.notifyItemRangeInserted(start, adapter.getItemCount() - count);
                }

                // Cleared even when the view is gone, ending the page fetch.
                loading = false;
            }
        }.execute();
    }

    @Override
    public void event(String name, String info, Bundle data) {

        Logger2.i("WBFF:Event", "name: "+name+" value: "+info);
        if ("tab_changed".equals(name) && data != null) {
            // Tab 0 brings back a feed that a tab change paused; any other tab hides a visible
            // feed and flushes pending view tracking.
            if (data.getInt("tabNum") == 0) {
                if (pausedByTab) {
                    setWBFFIsVisible(true);
                    pausedByTab = false;
                }
            } else {
                if (visible) {
                    setWBFFIsVisible(false);
                    pausedByTab = true;
                    WhisperViewTracker.getInstance().flushEventQueue();
                }
            }
            // Runs after visible has changed, so it starts or ends the timed period.
            if (feed.shouldTrackTime()) trackViewDuration();
        } else if ("feed_changed".equals(name) && data != null) {
            WFeed f = data.getParcelable("wfeed_key");
            // A matching feed becomes visible and resumes banner ads; any other feed being shown
            // hides this one if visible and pauses its ads.
            if (f != null && feed.isSameFeed(f)) {
                setWBFFIsVisible(true);
                if (adapter != null) {
                    Logger2.v(TAG, "Resuming ads for " + feed.getFeedName());
                    adapter.resumeBannerAds();
                }
            } else {
                if (visible) {
                    setWBFFIsVisible(false);
                    WhisperViewTracker.getInstance().flushEventQueue();
                    if (adapter != null) {
                        Logger2.v(TAG, "Pausing ads for " + feed.getFeedName());
                        adapter.pauseBannerAds();
                    }
                }
            }
            if (feed.shouldTrackTime()) trackViewDuration();

        } else if (("feed_whisper_removed" + feed.getEventIdentifier()).equals(name)){
            if (data != null && adapter != null) {
                removeWhisperRow((W) data.getParcelable("w"));
            }
        } else if (("reply_created" + feed.getEventIdentifier()).equals(name)) {
            if (data != null && adapter != null) {
                refreshWhisperRow((W) data.getParcelable("parent"));
            }
        } else if (("refresh_feed" + feed.getEventIdentifier()).equals(name)) {
            if (data != null) {
                String wid = data.getString("wid");
                if (!TextUtils.isEmpty(wid)) {
                    feed.setCurrentFeedItemWid(wid);
                }
                String scrollId = data.getString("scroll_id");
                if (!TextUtils.isEmpty(scrollId)) {
                    feed.setScrollId(scrollId);
                }
            }

            // Without a view, the reload waits for lazyLoadContents or onCreateView.
            if (getView() == null) pendingRefresh = true;
            else reloadFeedKeepPosition();
        } else if (("scroll_to_top" + feed.getEventIdentifier()).equals(name)) {
            if (recyclerView != null)
                scrollToTop();
        } else if ("show_sliding_tabs".equals(name)) {
            if (visible && recyclerView != null) {
                recyclerView.playCenteredVideo();
            }
        } else if ("pending_invitations_count_updated".equals(name)) {
            if (adapter != null && feed.getWType() == W.WType.WMyFeed) {
                adapter.notifyItemChanged(0);
            }
        } else if (("feed_subscription_status_changed" + feed.getEventIdentifier()).equals(name)) {
            // The subscription change unblocks the feed, so loading is allowed, a refresh starts,
            // and the subscription taken in showEmptyState is dropped.
            nearbyAllowed = true;
            refreshFeed(true);
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getEventIdentifier(), this);
        } else if ("refresh_location".equals(name)) {
            // Location arrived for the nearby empty state; refresh without asking for another fix,
            // then stop listening.
            refreshFeed(false);
            EventBus.unsubscribe("refresh_location", this);
        }

        Boolean res = feed.handleEvent(name, info);
        if (res != null) {
            if (res) {
                refreshFeed(!"refresh_location".equals(name));
            } else {
                page();
            }
        }
    }

    @Override
    public void lazyLoadContents() {
        if (mFirstTimeLoadingFeed) {
            mFirstTimeLoadingFeed = false;
            if (refreshOnLoad) {
                refreshFeed(true);
            } else {
                loadFirstPage();
            }
        } else if (pendingRefresh) {
            pendingRefresh = false;
            reloadFeedKeepPosition();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A feed that may not load starts in the empty state.
        showEmptyState(!nearbyAllowed);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registered in the inherited listener set until onDetach removes it.
        sOnRefreshListenersSet.add(this);
    }

    @Override
    public void onComplete(int requestId, boolean success, Bundle b) {
        if (success) {
            if (showingEmpty) {
                // Clears the no-location flag and announces the change before hiding the empty
                // view.
                EmptyFeedView.noLocationShown = false;
                EventBus.publish("showing_no_location_change");
                showEmptyState(false);
            }

            ArrayList<W> whispers = feed.parseResponse(b);

            // A reset response is shown through loadFirstPage from the store, and a non-empty page
            // is appended; an empty page only ends loading.
            if (b.getBoolean("reset")) {
                loadFirstPage();
            } else if (whispers != null && whispers.size() > 0) {
                sortAndAppendWhispers(whispers);
            } else {
                loading = false;
            }

            if (feed.getWType() == W.WType.WRelated && adapter != null) {
                adapter.loadFromJson(parseSuggested(b));
            }

        } else if ("tribe".equals(feed.getFeedType()) &&
                b != null && b.getInt("rc") == 404) {
            // group deleted
            feed.removeWhispersFromFeed();
            loadFirstPage();

            // The dialog is null without a view, since it is built in onCreateView and cleared in
            // onDestroyView.
            if (groupDeletedDialog != null) {
                groupDeletedDialog.show();
            }
        } else {
            // Only an adapter with no rows switches to the empty state, so a failed page fetch
            // leaves loaded rows visible.
            if (adapter != null && adapter.isEmpty()) {
                showEmptyState(true);
            }

            // Loading is cleared here on plain failure; the other branches clear it directly or
            // when their async load finishes.
            loading = false;
        }

        if (getView() != null) {
            feedRefreshLayout.setRefreshing(false);
            emptyFeedRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            feed = args.getParcelable("wfeed_key");
            createdWhisper = args.getParcelable("wcreated_whisper");
            updateLocationFlag();
            // A single-feed view starts visible; otherwise the isVisible argument decides.
            if (feed.isSingleFeedViewFragment()) {
                setWBFFIsVisible(true);
            } else if (args.containsKey("isVisible") &&
                        args.getBoolean("isVisible")) {
                setWBFFIsVisible(true);
            }

            refreshOnLoad = args.getBoolean("refresh", true);
        }

        EventBus.subscribe("should_refresh", this);
        EventBus.subscribe("tab_changed", this);
        EventBus.subscribe("feed_changed", this);
        EventBus.subscribe("scroll_to_top" + feed.getEventIdentifier(), this);
        EventBus.subscribe("refresh_feed" + feed.getEventIdentifier(), this);
        EventBus.subscribe("feed_whisper_removed" + feed.getEventIdentifier(), this);
        EventBus.subscribe("reply_created" + feed.getEventIdentifier(), this);
        EventBus.subscribe("show_sliding_tabs", this);

        // The feed registers this fragment for its own events too.
        feed.subscribeForEvents(this);
    }

    @Override
    synchronized public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Logger2.d("WFF", "fragment: onCreateView");
        View v = inflater.inflate(R.layout.fragment_wfeed, container, false);

        // A pending view that already has a parent is not added again, since a view can have only
        // one parent.
        if (pendingQrView != null && pendingQrView.getParent() == null) {
            attachQuickReturn(v, pendingQrView);
        }
        quickReturnBar = (AppBarLayout) v.findViewById(R.id.quick_return);
        qrShadow = v.findViewById(R.id.qr_shadow);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears android's shadow that appears for SDK 21+
            StateListAnimator sla = new StateListAnimator();
            ObjectAnimator animator = ObjectAnimator.ofFloat(quickReturnBar, "elevation", 0f);
            // An empty state set matches every state, so elevation stays 0.
            sla.addState(new int[0], animator);
            quickReturnBar.setStateListAnimator(sla);
            quickReturnBar.setElevation(0f);
        }

        emptyFeedRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.empty_feed_view_ptr);
        emptyFeedContainer = (FrameLayout) v.findViewById(R.id.empty_feed_view);
        configureRefreshLayout(emptyFeedRefreshLayout);

        setupRecyclerView(v);

        feedRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
        configureRefreshLayout(feedRefreshLayout);

        // Same first-load logic as lazyLoadContents, run here only when refresh requests are on.
        if (mProcessRefreshRequests && mFirstTimeLoadingFeed) {
            mFirstTimeLoadingFeed = false;
            if (refreshOnLoad) {
                refreshFeed(true);
            } else {
                loadFirstPage();
            }
        } else if (pendingRefresh) {
            pendingRefresh = false;
            reloadFeedKeepPosition();
        }

        // Rebuilt with each view and made non-cancelable, so it closes through OK, which goes back
        // when on the single feed view.
        groupDeletedDialog = DialogUtils.buildAlertWithOK(
                getContext(), null, getResources().getString(R.string.group_deleted), getResources()
                        .getString(R.string.fail_message_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // only act when shown on the single feed view
                        if (feed.isSingleFeedViewFragment()) {
                            EventBus.publish("on_back_pressed");
                        }
                    }
                });
        groupDeletedDialog.setCancelable(false);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every EventBus subscription taken in onCreate and afterwards.
        EventBus.unsubscribeFromAll(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys banner ads and drops all view references; async callbacks check getView() or
        // null before touching them.
        if (adapter != null) adapter.destroyBannerAds();
        adapter = null;
        recyclerView = null;
        layoutManager = null;
        feedRefreshLayout = null;
        emptyFeedRefreshLayout = null;
        emptyFeedContainer = null;
        pendingQrView = null;
        quickReturnBar = null;
        qrShadow = null;
        groupDeletedDialog = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // refreshFeed stops once activity is null.
        activity = null;
        sOnRefreshListenersSet.remove(this);
    }

    @Override
    public void onPause() {
        // Stops any video player and pauses banner ads while the fragment is not in front;
        // onResume resumes the ads.
        super.onPause();
        if (WVideoPlayer.playerInstanceExists()) WVideoPlayer.stopPlayer();
        if (adapter != null) adapter.pauseBannerAds();
    }

    @Override
    public void onRefresh() {
        Logger2.v(TAG, "PTR: refresh started "+ feed.getTrackingName());
        refreshFeed(true);
    }

    @Override
    public void onResume() {
        // A nearby feed showing its empty state re-checks location and permission. With both, it
        // may load, and it refreshes if a location is known; otherwise the empty view is shown
        // again.
        super.onResume();
        if (feed.getWType() == W.WType.WNearby) {
            if (showingEmpty) {
                if (WLocation.isLocationEnabled() && PermissionManager.hasPermission(
                        getActivity(), PermissionManager.Permission.COARSE_LOCATION)) {
                    nearbyAllowed = true;
                    if (WLocation.getSharedInstance().getLocation() == null) {
                        showEmptyState(true);
                    } else {
                        refreshFeed(true);
                    }
                } else {
                    showEmptyState(true);
                }
            }
        }
        if (visible) {
            recyclerView.playCenteredVideo();
        }
        if (adapter != null) adapter.resumeBannerAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.d("WFF", "base fragment: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends queued view tracking before the fragment stops.
        WhisperViewTracker.getInstance().flushEventQueue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A feed in the saved state replaces the one from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("wfeed_key")) {
            feed = savedInstanceState.getParcelable("wfeed_key");
        }

        Logger2.d("WFF", "fragment: onViewCreated");
    }

    /**
     * Fetches the next page, with reset false and no extra listener, only when the feed may load,
     * is not empty, has more pages, nothing is loading and refresh requests are on. loading is set
     * before the request, so repeated scroll callbacks start just one fetch.
     */
    public void page() {
        if (nearbyAllowed
                && !showingEmpty
                && feed.hasMorePages()
                && !loading
                && mProcessRefreshRequests) {
            loading = true;
            Logger2.i("WBFF", "Is paging");
            WhisperRemoteClient.fetchWithReset(feed.getPath(),
                    feed.getQueryParams(),
                    false,
                    feed.getWType(),
                    this,
                    null);
        }
    }

    /**
     * Scrolls back to row 0 through the layout manager's speed-controlled scroll, and does nothing
     * before the list exists.
     */
    public void scrollToTop() {
        if (recyclerView != null && layoutManager != null) {
            layoutManager.scrollToPositionWithSpeed(recyclerView, null, 0, 5);
        }
    }

    /**
     * Stores visibility, switches list video playback to match, then calls playCenteredVideo;
     * before the list exists only the flag changes.
     */
    public void setWBFFIsVisible(boolean isVisible) {
        this.visible = isVisible;
        Logger2.i("WBFF:Visibility", feed.getTrackingName() + (visible ? " Is Now Visible" : " Is No Longer Visible"));
        if (recyclerView != null) {
            recyclerView.setShouldPlayVideos(isVisible);
            recyclerView.playCenteredVideo();
        }
    }
}
