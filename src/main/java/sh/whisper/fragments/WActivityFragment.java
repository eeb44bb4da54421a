/*
 * Shows the user's notification activity as a list read by a CursorLoader from the local
 * notification table, with a header row of personal counts and a padding footer row. Pages come
 * from the server through fetchUserActivity; onComplete stores each page with
 * WhisperDataAccess.processNotifications, and the loader's cursor feeds NotificationAdapter. The
 * shared fields loadingPage, scrollId and hasMoreData gate paging so that only one request is in
 * flight at a time. EventBus actions, subscribed in onResume and dropped in onStop, trigger
 * refreshes, read-marking when the tab changes, and PIN gating. Item clicks either switch to a
 * feed tab or fetch the clicked whisper.
 */
package sh.whisper.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;

import sh.whisper.FirebaseService;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.FeedItem;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WActivityCell2;
import sh.whisper.ui.WActivityFragmentPopupMenu;
import sh.whisper.ui.WButton;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

public class WActivityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        WRequestListener, Subscriber, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG3 = "WActivityFragment";
    /**
     * Set in onAttach and cleared in onDetach. onComplete and onUserVisible check it for null
     * before posting work to the UI thread.
     */
    private Activity activity;
    private ListView listView;
    private LinearLayout emptyListView;
    private WTextView heartsCountText;
    private WTextView whispersCountText;
    private WTextView repliesCountText;
    private WTextView unreadCountText;
    /**
     * onComplete calls setRefreshing(false) on this without a null check, so onCreateView must
     * have set it before any fetch finishes.
     */
    private WActivitySwipeRefreshLayout swipeRefreshLayout;
    private WActivityFragmentPopupMenu popupMenu;

    /**
     * Paging cursor for fetchUserActivity. Null asks for the first page, and the value from the
     * last non-empty response asks for the next page. It becomes "end_of_feed" when a response
     * comes back empty or unreadable.
     */
    private String scrollId;
    /**
     * Adapter refresh that onComplete defers when processRefreshRequests is false. A later
     * deferral replaces it. onUserVisible runs it once on the UI thread on its first visible pass,
     * then clears it.
     */
    private Runnable pendingRunnable;

    private LinearLayout pinProtectedView;
    private BackNavBar backNavBar;

    private NotificationAdapter adapter;
    /**
     * True while a fetchUserActivity request is in flight. loadNextPage and refreshActivity set
     * it, and onComplete clears it at the end for id 20. A refresh or page request made meanwhile
     * is dropped, not queued.
     */
    boolean loadingPage = false;
    /**
     * Last first-visible position seen by the scroll listener. loadMoreIfNeeded compares against
     * it to tell a downward scroll from an upward one.
     */
    int firstVisibleItem = 0;
    /**
     * Set false by an empty or unparsable page, which makes loadNextPage stop asking. Only a later
     * non-empty response, for example after refreshActivity, sets it true again.
     */
    boolean hasMoreData = true;
    /**
     * Asks for one smooth scroll to the top after the next non-empty page is applied. It is reset
     * when that scroll runs.
     */
    private boolean scrollToTop = false;
    /**
     * True after a tab_changed event with tab number 3. A later change to any other tab uses it to
     * mark everything read just once.
     */
    private boolean tabSelected;

    // Accessors for callers outside this class.
    static void deleteNotificationOf(WActivityFragment fragment, String wid) {
        fragment.deleteNotification(wid);
    }

    static Activity attachedActivityOf(WActivityFragment fragment) {
        return fragment.activity;
    }

    static void openWhisperNotificationOf(WActivityFragment fragment, FeedItem notification) {
        fragment.openWhisperNotification(notification);
    }

    /**
     * Builds the footer row that NotificationAdapter returns for its last position. It is an empty
     * full-width view whose height is read from a dimension resource, and it carries no data.
     */
    private View createBottomPadding() {
        int paddingSize = getResources().getDimensionPixelSize(R.dimen.create_button_size_with_margin_plus_a_bit);
        View paddingView = new View(getContext());

        paddingView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                paddingSize));
        return paddingView;
    }

    /**
     * Inflates the header row for position 0 with listView as the parent but not attached, so the
     * list's layout params apply. It keeps the four text views so that refreshMyCountTexts and
     * updateUnreadText can update them later. The counts are formatted with locale grouping; for
     * example, 12345 shows as "12,345" in an English locale.
     */
    private View createHeaderView() {
        View headerView = ((LayoutInflater) Whisper.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_list_header_view, listView, false);

        whispersCountText = headerView.findViewById(R.id.activity_my_whispers_count_text);
        heartsCountText = headerView.findViewById(R.id.activity_my_hearts_count_text);
        repliesCountText = headerView.findViewById(R.id.activity_my_replies_count_text);
        unreadCountText = headerView.findViewById(R.id.activity_unread_count);

        whispersCountText.setText(NumberFormat.getIntegerInstance().format(WhisperPreferences.getTopLevelWhispers()));
        heartsCountText.setText(NumberFormat.getIntegerInstance().format(WhisperPreferences.getHearts()));
        repliesCountText.setText(NumberFormat.getIntegerInstance().format(WhisperPreferences.getReplyWhispers()));

        View whispersButton = headerView.findViewById(R.id.activity_my_whispers_button);
        View heartsButton = headerView.findViewById(R.id.activity_my_hearts_button);
        View repliesButton = headerView.findViewById(R.id.activity_my_replies_button);

        whispersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyWhispers();
            }
        });

        heartsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyHearts();
            }
        });

        repliesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyReplies();
            }
        });

        return headerView;
    }

    /**
     * Each of the three open methods puts a WFeed of one type under "wfeed_key" and dispatches
     * add_single_feed_view_fragment with that bundle, then logs one analytics event.
     */
    private void openMyHearts() {
        Bundle bundle = new Bundle();
        WFeed wFeed = new WFeed(W.WType.WHearts);
        bundle.putParcelable("wfeed_key", wFeed);
        EventBus.dispatchEvent("add_single_feed_view_fragment", null, bundle);
        WhisperAnalytics.trackEvent2("My Hearts");
    }

    private void openMyReplies() {
        Bundle bundle = new Bundle();
        WFeed wFeed = new WFeed(W.WType.WMyReplies);
        bundle.putParcelable("wfeed_key", wFeed);
        EventBus.dispatchEvent("add_single_feed_view_fragment", null, bundle);
        WhisperAnalytics.trackEvent2("My Replies");

    }

    private void openMyWhispers() {
        Bundle bundle = new Bundle();
        WFeed wFeed = new WFeed(W.WType.WMine);
        bundle.putParcelable("wfeed_key", wFeed);
        EventBus.dispatchEvent("add_single_feed_view_fragment", null, bundle);
        WhisperAnalytics.trackEvent2("My Whispers");
    }

    /**
     * Marks one whisper's notifications read and lowers the shared badge counter by the count that
     * markNotificationsRead returns, clamped at zero. For example, activityCount 3 with 5 rows
     * marked gives max(0, -2) = 0. The published event lets badge views redraw.
     */
    private void clearBadgeCount(String wid) {
        int badgeDecrementCount = WhisperDataAccess.markNotificationsRead(Whisper.getAppContext(), wid);
        FirebaseService.activityCount = Math.max(0, FirebaseService.activityCount - badgeDecrementCount);
        EventBus.publishEvent("badge_notif_update");
    }

    /**
     * Arguments are attached before the fragment is added, so the framework keeps them across
     * recreation.
     */
    public static WActivityFragment newInstance(Bundle args) {
        WActivityFragment fragment = new WActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a WPoi feed built from the notification's feed id, type, subtype and name. A null
     * notification or an empty feedId does nothing at all; neither the system notification nor the
     * badge is cleared.
     */
    private void openPoiNotification(FeedItem notification) {
        if (notification != null && !TextUtils.isEmpty(notification.feedId)) {
            WFeed wFeed = new WFeed(W.WType.WPoi,
                    notification.feedId,
                    notification.feedType,
                    notification.feedSubType,
                    notification.feedName);
            Bundle bundle = new Bundle();
            bundle.putParcelable("wfeed_key", wFeed);

            EventBus.dispatchEvent("add_single_feed_view_fragment", null, bundle);

            FirebaseService.cancelNotificationForType(notification.type);
            clearBadgeCount(notification.wid);
        }
    }

    /**
     * Switches the tabbed view to tab 0 with the notification's feedId instead of pushing a new
     * fragment. It then cancels system notifications of that type and clears the badge for the
     * wid. It does nothing without a feedId.
     */
    private void openFeedNotification(FeedItem notification) {
        if (notification != null && !TextUtils.isEmpty(notification.feedId)) {
            Bundle bundle = new Bundle();
            bundle.putInt("tabNum", 0);
            bundle.putString("feedId", notification.feedId);
            EventBus.dispatchEvent("default_sliding_tabs_setup", null, bundle);
            FirebaseService.cancelNotificationForType(notification.type);
            clearBadgeCount(notification.wid);
        }
    }


    /**
     * Fetches the whisper before anything opens. Reply notifications also request the reply's
     * ancestors. The FeedRequestListener is given this fragment and the notification.
     */
    private void openNotificationLink(FeedItem notification) {
        boolean includeReplyAncestors = FirebaseService.NotificationType.REPLY.id.equals(notification.type);
        WhisperRemoteClient.getInstance().fetchWhisperById(notification.wid, includeReplyAncestors, new FeedRequestListener(this, notification));
    }

    /**
     * Clears the badge and the system notification first, then opens a single-whisper browser on a
     * WWidPush feed for the notification's wid.
     */
    private void openWhisperNotification(FeedItem notification) {
        clearBadgeCount(notification.wid);
        FirebaseService.cancelNotificationForType(notification.type);

        Bundle bundle = new Bundle();
        WFeed wFeed = new WFeed(W.WType.WWidPush);
        wFeed.setWid(notification.wid);
        wFeed.setTitleText("Activity");
        bundle.putParcelable("wfeed_key", wFeed);
        EventBus.dispatchEvent("add_single_whisper_browser_fragment", null, bundle);

        WhisperAnalytics.trackBrowserOpened(notification.wid, null, null, "Activity", null);
    }

    /**
     * An open popup menu takes the back press and is dismissed. handleBackPress runs only when no
     * menu is showing.
     */
    @Override
    public void dispatchBackPressed() {
        if (popupMenu == null || !popupMenu.isShowing()) {
            handleBackPress();
        } else {
            popupMenu.dismiss();
        }
    }

    @Override
    public void event(final String action, String description, Bundle data) {
        if ("scroll_to_top3".equals(action)) {
            if (listView != null) {
                listView.smoothScrollToPosition(0);
            }
        } else if ("tab_changed".equals(action) && data != null) {
            int tabNumber = data.getInt("tabNum");
            // Tab number 3 triggers a refresh. Leaving it after it was selected zeroes the badge
            // counter, marks every notification read and cancels system notifications. Moving
            // between other tabs changes nothing, because tabSelected is already false.
            if (tabNumber == 3) {
                refreshActivity();
                tabSelected = true;
            } else {
                if(tabSelected) {
                    FirebaseService.activityCount = 0;
                    WhisperDataAccess.markAllNotificationsRead(Whisper.getAppContext());
                    FirebaseService.cancelNotifications();
                }
                tabSelected = false;
            }
        } else if ("pin_complete".equals(action) ||
                "pin_cancel".equals(action)) {
            updatePinVisibility();
        } else if ("activity_tab_open".equals(action)) {
            // Applies the PIN state to the views first, then publishes showpin.
            updatePinVisibility();
            EventBus.publishEvent("showpin");
        } else if ("refresh_activity_fragment".equals(action)) {
            // scrollToTop changes only when data is present. A bare refresh event therefore keeps
            // any scroll that was already requested.
            if (data != null) {
                scrollToTop = data.getBoolean("scrollToTop", false);
            }
            refreshActivity();
        } else if ("refresh_activity_my_counts".equals(action)) {
            Activity activity = getActivity();
            // The count update touches views, so it is posted to the UI thread. It is skipped when
            // the fragment has no activity.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMyCountTexts();
                    }
                });
            }
        }
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        // Joins refreshListeners here; onDetach undoes both this and the stored activity.
        super.onAttach(activity);
        this.activity = activity;
        refreshListeners.add(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onComplete(int id, boolean success, Bundle response) {
        // Only responses with id 20 are handled. Other ids return without touching the spinner or
        // loadingPage.
        if (id != 20) {
            return;
        }

        if (success) {
            String responseStr = response.getString("response");
            // An empty or unparsable body leaves this null, and the end-of-feed branch below then
            // handles it.
            JSONArray userFeedJsonArray = null;
            if (!TextUtils.isEmpty(responseStr)) {
                try {
                    userFeedJsonArray = new JSONArray(responseStr);
                } catch (JSONException je) {
                    Logger2.error(TAG3, "Exception: " + je);
                }
            }

            if (userFeedJsonArray != null && userFeedJsonArray.length() != 0) {
                // A non-empty page stores the server's next scroll id and writes its rows through
                // processNotifications.
                scrollId = response.getString("scroll_id");
                hasMoreData = true;
                try {
                    WhisperDataAccess.processNotifications(Whisper.getAppContext(), userFeedJsonArray);
                    if (adapter != null) {
                        if (activity != null) {
                            // When processRefreshRequests is false, the adapter refresh and the
                            // pending scroll wait in pendingRunnable for onUserVisible, while the
                            // badge event goes out now. Otherwise both run at once on the UI
                            // thread.
                            if (!processRefreshRequests) {

                                pendingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        if (scrollToTop && listView != null) {
                                            scrollToTop = false;
                                            listView.smoothScrollToPosition(0);
                                        }
                                    }
                                };

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.publishEvent("badge_notif_update");
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        EventBus.publishEvent("badge_notif_update");
                                        if (scrollToTop && listView != null) {
                                            scrollToTop = false;
                                            listView.smoothScrollToPosition(0);
                                        }
                                    }
                                });
                            }

                        }
                    }
                } catch (Exception e) {
                    // A failure while storing is recorded and logged along with the raw body.
                    // scrollId has already moved forward at this point, so the next page request
                    // skips past this page.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Logger2.error(TAG3, "Exception processing /user/activity response: "+ responseStr + " e:" + e);
                }
            } else {
                // An empty or unreadable page ends paging. refreshActivity does not check
                // hasMoreData, so a refresh can still restart it.
                scrollId = "end_of_feed";
                hasMoreData = false;
            }
        }

        // Reached for every id-20 response, successful or not. It stops the spinner and frees
        // loadingPage for the next request.
        swipeRefreshLayout.setRefreshing(false);
        loadingPage = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Loads only rows with flagged=0, newest ts first. The loader id and the args are ignored.
        CursorLoader cursorLoader = new CursorLoader(Whisper.getAppContext(),
                FeedItem.NotificationContractUris.CONTENT_URI, FeedItem.NotificationContractUris.PROJECTION, "flagged=0", null, "ts desc");
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.debug(TAG3, "fragment: onCreateView");
        View bgView = (ViewGroup) inflater.inflate(R.layout.fragment_wactivity, container, false);
        // Adds the status bar height to the top padding while keeping the layout's own padding.
        // setupSwipeRefresh also builds the list view and its adapter.
        bgView.setPadding(bgView.getPaddingLeft(), bgView.getPaddingTop() + statusBarHeight,
                bgView.getPaddingRight(), bgView.getPaddingBottom());
        setupBackNavBar(bgView);
        setupPinProtectedView(bgView);
        setupSwipeRefresh(bgView);

        WhisperAnalytics.trackEvent2("Opened Notifications Activity");
        // Opening the view zeroes the shared badge counter without marking any rows read.
        FirebaseService.activityCount = 0;

        return bgView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        refreshListeners.remove(this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Without a cursor the adapter count drops to 1, so only the header row remains.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        // The adapter takes this cursor before the count is read. The header texts are refreshed
        // on every load.
        adapter.swapCursor(newCursor);

        // setEmptyViewVisible(true) hides the empty view, so a cursor with rows hides it and an
        // empty cursor shows it.
        if (newCursor.getCount() > 0) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
        }
        adapter.notifyDataSetChanged();
        updateUnreadText();
    }

    @Override
    public void onRefresh() {
        // Requests a scroll to the top once data arrives. If a load is already running,
        // refreshActivity drops this refresh, and the spinner stays on until that load's
        // onComplete turns it off.
        scrollToTop = true;
        refreshActivity();
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.subscribe("scroll_to_top3", this);
        EventBus.subscribe("tab_changed", this);
        EventBus.subscribe("activity_tab_open", this);
        EventBus.subscribe("pin_cancel", this);
        EventBus.subscribe("pin_complete", this);
        EventBus.subscribe("refresh_activity_fragment", this);
        EventBus.subscribe("refresh_activity_my_counts", this);

        // Starts the loader here only when processRefreshRequests is set; otherwise onUserVisible
        // starts it. Every resume reloads from the first page and applies the PIN gate again.
        if (processRefreshRequests) {
            getLoaderManager().initLoader(0, null, this);
        }

        refreshActivity();
        updatePinVisibility();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe("scroll_to_top3", this);
        EventBus.unsubscribe("tab_changed", this);
        EventBus.unsubscribe("activity_tab_open", this);
        EventBus.unsubscribe("pin_cancel", this);
        EventBus.unsubscribe("pin_complete", this);
        EventBus.unsubscribe("refresh_activity_fragment", this);
        EventBus.unsubscribe("refresh_activity_my_counts", this);
    }

    @Override
    public void onUserVisible() {
        // initLoader reuses an existing loader with id 0 rather than restarting it. The first
        // visible pass also runs any adapter refresh that onComplete deferred.
        getLoaderManager().initLoader(0, null, this);

        if (firstTimeLoadingFeed) {
            firstTimeLoadingFeed = false;
            if (pendingRunnable != null && activity != null) {
                activity.runOnUiThread(pendingRunnable);
                pendingRunnable = null;
            }
            updatePinVisibility();
        }
    }

    private void loadNextPage() {
        // Requests the page after scrollId unless a request is already in flight or the feed has
        // ended. onComplete clears loadingPage again.
        if (!loadingPage && hasMoreData) {
            Logger2.info("WNotification", "Is paging");
            loadingPage = true;
            WhisperRemoteClient.getInstance().fetchUserActivity(scrollId, WActivityFragment.this);
        }
    }

    private void refreshActivity() {
        // Does nothing while the fragment has no activity. The check and set of loadingPage both
        // run on the UI thread, and a refresh during a load is dropped. The header texts update
        // right away from local data, before the response arrives.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingPage) {
                        return;
                    }
                    loadingPage = true;
                    // Restart paging from the first page.
                    scrollId = null;
                    WhisperRemoteClient.getInstance().fetchUserActivity(null, WActivityFragment.this);
                    updateUnreadText();
                    refreshMyCountTexts();
                }
            });
        }
    }

    private void setupListView(View bgView) {
        listView = (ListView) bgView.findViewById(R.id.activity_list_view);
        // The adapter starts with no cursor; onLoadFinished supplies one. This is why the loader
        // callbacks need setupListView to have run first.
        adapter = new NotificationAdapter(activity, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger2.debug(TAG3, "onItemClick, pos: " + i);
                // Position 0 is the header, so it is ignored; only WActivityCell2 rows carry a
                // notification. Feed-unlock notifications switch tabs, and others open only when
                // they have a wid. Analytics fires for any clicked row with a notification, even
                // when nothing opens.
                if (i > 0 && view instanceof WActivityCell2) {
                    WActivityCell2 featuredNotification = (WActivityCell2) view;
                    FeedItem notification = featuredNotification.getNotification();
                    if (notification != null) {
                        if (FirebaseService.NotificationType.FEED_UNLOCK_PUSH_TYPE.id.equals(notification.type)) {
                            openFeedNotification(notification);
                        } else {
                            if (notification.wid != null) {
                                openNotificationLink(notification);
                            }
                        }
                        // Analytics: If clicked
                        WhisperAnalytics.trackEvent2("Notification Viewed", new Pair<>("Type", notification.type));
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger2.verbose("WNotifications", "firstVisibleItem: " + firstVisibleItem + ", visibleItemCount: " + visibleItemCount + ", totalItemCount: " + totalItemCount);

                // loadMoreIfNeeded must see the previous firstVisibleItem, so the field is updated
                // only after the call.
                loadMoreIfNeeded(firstVisibleItem, visibleItemCount, totalItemCount);
                WActivityFragment.this.firstVisibleItem = firstVisibleItem;
            }

            private void loadMoreIfNeeded(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Loads when ten or fewer rows remain below the visible window, the list has more
                // than ten rows counting header and footer, and the first visible row moved down.
                // For example, total 40, visible 8 and first 23 give 40 - 8 - 23 = 9 ≤ 10, so
                // moving from 22 to 23 loads, but moving from 24 up to 23 does not.
                final int threshold = 10;
                if (totalItemCount - visibleItemCount - firstVisibleItem<= threshold
                        && (totalItemCount > threshold)
                        && firstVisibleItem > WActivityFragment.this.firstVisibleItem ) { // just scrolled down.
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
        });
    }

    private void setupBackNavBar(View bgView) {
        popupMenu = (WActivityFragmentPopupMenu) bgView.findViewById(R.id.activity_popup_menu);
        backNavBar = (BackNavBar) bgView.findViewById(R.id.back_nav_bar_activity);
        // The right button opens the popup menu that dispatchBackPressed later dismisses.
        backNavBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null) {
                    popupMenu.show();
                }
            }
        });
    }

    private void setupPinProtectedView(View bgView) {
        pinProtectedView = (LinearLayout) bgView.findViewById(R.id.pin_protected_view);
        WButton openButton = (WButton) pinProtectedView.findViewById(R.id.enter_pin_button);
        // Only publishes showpin. The resulting pin_complete or pin_cancel event calls
        // updatePinVisibility.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.publishEvent("showpin");
            }
        });
    }

    private void setupSwipeRefresh(View bgView) {
        swipeRefreshLayout = (WActivitySwipeRefreshLayout) bgView.findViewById(R.id.ptr_layout);
        // SwipeRefreshLayout starts a pull only when this returns false. A visible empty view
        // always allows the pull, and the list allows it only at its top. With neither view set,
        // it returns true and blocks the pull.
        swipeRefreshLayout.setCanScrollUpHandler(new WCanScrollUpHandler() {
            @Override
            public boolean onCanChildScrollUp() {
                if (emptyListView != null && emptyListView.getVisibility() == View.VISIBLE) {
                    return false;
                } else if (listView != null){
                    return listView.canScrollVertically(-1);
                }
                return true;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.WPurple_v5));

        emptyListView = (LinearLayout) bgView.findViewById(R.id.activity_empty_list_view);
        setupListView(bgView);

    }

    private void setEmptyViewVisible(boolean isVisible) {
        // True sets the empty view GONE and false makes it VISIBLE. onLoadFinished passes true
        // when the cursor has rows.
        if (isVisible) {
            emptyListView.setVisibility(View.GONE);
        } else {
            emptyListView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePinVisibility() {
        // Returns early until setupPinProtectedView and setupSwipeRefresh have run. After that,
        // exactly one of the PIN prompt and the swipe layout holding the list is visible.
        if (pinProtectedView == null || swipeRefreshLayout == null) { // views not set up yet
            return;
        }

        if (Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
            pinProtectedView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            pinProtectedView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    private void deleteNotification(String wid) {
        // Changes the database through WhisperDataAccess instead of the adapter, then publishes a
        // badge update and shows a short toast.
        WhisperDataAccess.flagNotificationsForWhisper(Whisper.getAppContext(), wid);
        EventBus.publishEvent("badge_notif_update");
        Toast.makeText(Whisper.getAppContext(),
                getResources().getString(R.string.message_deleted_text),
                Toast.LENGTH_SHORT).show();
    }

    private void refreshMyCountTexts() {
        // The null checks cover the time before the adapter first creates the header row that owns
        // these views.
        if (whispersCountText != null) {
            whispersCountText.setText(NumberFormat.getIntegerInstance()
                    .format(WhisperPreferences.getTopLevelWhispers()));
        }

        if (heartsCountText != null) {
            heartsCountText.setText(NumberFormat.getIntegerInstance().format(
                    WhisperPreferences.getHearts()));
        }

        if (repliesCountText != null) {
            repliesCountText.setText(NumberFormat.getIntegerInstance().format(
                    WhisperPreferences.getReplyWhispers()));
        }
    }

    private void updateUnreadText() {
        // With unread rows, the text is the prefix, then the count, then the suffix, and
        // everything after the prefix is bold and red. For example, a 10-character prefix and a
        // count of 4 style from index 10 to the end, covering "4" and the suffix. With no unread
        // rows, the plain activity string is shown.
        if (unreadCountText != null) {
            int unreadCount = WhisperDataAccess.sumUnreadNotifications(Whisper.getAppContext());
            if (unreadCount > 0) {
                String justWhatITitleString = getResources().getString(R.string.activity_with_dash);
                String myActivityTitleWithCount =
                        justWhatITitleString + unreadCount +
                                getResources().getString(R.string.new_activity_title);

                StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(
                        getResources().getColor(R.color.WRed_v5));

                SpannableStringBuilder styledResults =
                        new SpannableStringBuilder(myActivityTitleWithCount);

                int startNum = justWhatITitleString.length();
                int endNum = myActivityTitleWithCount.length();
                styledResults.setSpan(bss, startNum, endNum, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                styledResults.setSpan(redSpan, startNum, endNum, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                unreadCountText.setText(styledResults);
            } else {
                unreadCountText.setText(getResources().getString(R.string.activity));
            }
        }
    }


    /**
     * Wraps the cursor with a header at position 0 and a footer at the end, shifting the cursor
     * rows by one. For example, 5 rows give a count of 7: positions 1 to 5 map to rows 0 to 4, and
     * position 6 is the footer. An empty cursor gives a count of 1, which is the header only.
     */
    private class NotificationAdapter extends CursorAdapter {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_FOOTER = 1;
        private static final int VIEW_TYPE_ITEM = 2;

        public NotificationAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Rebinds a recycled cell to a new FeedItem read from the cursor's current row.
            WActivityCell2 activityCell = (WActivityCell2) view;
            FeedItem notification = new FeedItem(cursor);
            activityCell.setNotification(notification);
        }


        @Override
        public int getCount() {
            int superCount = super.getCount();
            if (superCount == 0) {
                return 1;
            }
            return superCount + 2; // Header and footer
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The header is tested first, so with a count of 1, position 0 is the header and not
            // the footer.
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }

            if (position == getCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }

            return VIEW_TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                View headerView = convertView;
                if (headerView == null) {
                    headerView = createHeaderView();
                }
                return headerView;
            }

            if (position == getCount() - 1) {
                View footerView = convertView;
                if (footerView == null) {
                    footerView = createBottomPadding();
                }
                return footerView;
            }

            // A recycled view that is not a cell, such as a header or footer, is discarded so the
            // base adapter inflates a new one. Subtracting one turns the list position into a
            // cursor row.
            View itemView = convertView;
            if (!(convertView instanceof WActivityCell2)) {
                itemView = null;
            }
            return super.getView(position - 1, itemView, parent);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without attaching to the parent so the list can lay it out. The
            // notification is set here as well as in bindView.
            WActivityCell2 activityCell = (WActivityCell2) inflater.inflate(R.layout.cell_activity2, parent, false);
            FeedItem notification = new FeedItem(cursor);
            activityCell.setNotification(notification);
            return activityCell;
        }

        @Override
        public void onContentChanged() {
            // Keeps CursorAdapter's handling and only adds a debug log.
            super.onContentChanged();
            Logger2.debug(TAG3, "NotificationAdapter.onContentChanged()");
        }
    }

    /**
     * Lets the fragment decide whether the child can scroll up, which controls whether a pull
     * gesture may start. With no handler it reports true, so pulling never starts. The
     * two-argument constructor is the one that layout inflation calls.
     */
    public static class WActivitySwipeRefreshLayout extends SwipeRefreshLayout {

        private WCanScrollUpHandler canScrollUpHandler;

        public WActivitySwipeRefreshLayout(Context context) {
            super(context);
        }

        public WActivitySwipeRefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean canChildScrollUp() {
            if (canScrollUpHandler != null) {
                return canScrollUpHandler.onCanChildScrollUp();
            }
            return true;
        }

        public void setCanScrollUpHandler(WCanScrollUpHandler handler) {
            this.canScrollUpHandler = handler;
        }
    }

    /**
     * Returning true means the content can still scroll up, which suppresses pull-to-refresh.
     */
    public interface WCanScrollUpHandler {
        boolean onCanChildScrollUp();
    }
}
