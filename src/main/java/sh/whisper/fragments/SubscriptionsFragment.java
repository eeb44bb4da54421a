/*
 * Lists the user's groups in three sections: subscribed, suggested and invited. It also keeps a
 * process-wide index of the subscribed ones. When the view is created, the subscribed list comes
 * from local storage. Once the activity is created, requestFeeds asks the server, and onComplete
 * parses, sorts and compares the reply. onComplete replaces the lists and refreshes the adapter
 * only when something differs, and it saves the subscribed list on a background thread.
 * updateFeedMap and updatePendingCount rebuild the static feedsById map and pendingInvitationCount
 * from the instance lists, and the static lookups read them. EventBus subscriptions made in
 * onAttach and dropped in onDetach let other screens trigger a reload or a redraw.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.SortComparator;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WFeedListCell;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;

public class SubscriptionsFragment extends BaseFragment implements WFeedListCell.FeedListCellListener, Subscriber, WRequestListener {
    public static final String TAG = "SubscriptionsFragment";

    private FrameLayout rootView;
    private RecyclerView recyclerView;
    private LinearLayout errorView;
    private WFeedAdapter feedAdapter;
    private ArrayList<WFeed> subscribedFeeds = new ArrayList<WFeed>();
    private ArrayList<WFeed> suggestedFeeds = new ArrayList<WFeed>();
    private ArrayList<WFeed> invitedFeeds = new ArrayList<WFeed>();
    /**
     * requestFeeds sets this flag and every exit from onComplete clears it, so each instance has
     * at most one fetch outstanding.
     */
    private boolean loadInProgress = false;
    /**
     * Static, so shared by every instance and read through the static helpers. It is keyed by feed
     * key and holds only subscribed feeds.
     */
    private static HashMap<String, WFeed> feedsById = new HashMap<>();
    private static int pendingInvitationCount = 0;

    public static SubscriptionsFragment newInstance(Bundle args) {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static int getPendingInvitationCount() {
        return pendingInvitationCount;
    }

    /**
     * Publishes the count every time it runs, even when the value is unchanged.
     */
    private void updatePendingCount()
    {
        if (invitedFeeds == null) {
            return;
        }

        pendingInvitationCount = invitedFeeds.size();
        EventBus.publishEvent("pending_invitations_count_updated");
    }

    public static WFeed getFeedById(String feedId) {
        if (feedsById == null) {
            return null;
        }

        return feedsById.get(feedId);
    }

    /**
     * Returns a new list, so callers can change it without touching the index.
     */
    public static List<WFeed> getAllFeeds() {
        return new ArrayList<>(feedsById.values());
    }

    /**
     * Each feed needs a non-null feed type, because equals is called on it.
     */
    public static boolean hasTribeFeed() {
        if (feedsById != null) {
            for (WFeed feed : feedsById.values()) {
                if (feed.getFeedType().equals("tribe")) {
                    return true;
                }
            }
        }
        return false;
    }

    // true if any subscribed feed is a tribe or an unlocked school
    public static boolean hasTribeOrUnlockedSchoolFeed() {
        if (feedsById != null) {
            for (WFeed feed : feedsById.values()) {
                if (feed.getFeedType().equals("tribe")) {
                    return true;
                }
                if (feed.getFeedType().equals("school") && !feed.isLocked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears and refills the shared index from subscribedFeeds. A repeated key keeps the later
     * feed, while the stored preference count is the list size.
     */
    private void updateFeedMap() {
        if (subscribedFeeds == null) {
            return;
        }

        feedsById.clear();
        for (WFeed feed : subscribedFeeds) {
            feedsById.put(feed.getFeedKey(), feed);
        }

        WhisperPreferences.setSubscribedFeedsCount(subscribedFeeds.size());
    }

    public static boolean containsFeed(String feedKey)
    {
        if (feedsById == null) {
            return false;
        }
        return feedsById.containsKey(feedKey);
    }

    /**
     * Compares position by position, so the same feeds in another order count as changed: [A, B]
     * against [B, A] returns true at index 0. A null list or a size difference counts as a change
     * at once. The last-viewed timestamp is not compared.
     */
    private boolean feedsChanged(List<WFeed> currentFeeds, List<WFeed> newFeeds) {
        if (currentFeeds == null || newFeeds == null || currentFeeds.size() != newFeeds.size()) {
            return true;
        }

        WFeed newFeed;
        WFeed currentFeed;

        for (int i = 0; i < newFeeds.size(); i++) {
            newFeed = newFeeds.get(i);
            currentFeed = currentFeeds.get(i);

            if (!newFeed.getFeedKey().equals(currentFeed.getFeedKey())) {
                return true;
            }

            if (newFeed.isLocked() != currentFeed.isLocked()) {
                return true;
            }

            if (newFeed.isDeleted() != currentFeed.isDeleted()) {
                return true;
            }

            if (newFeed.isApproved() != currentFeed.isApproved()) {
                return true;
            }

            if (newFeed.isVerified() != currentFeed.isVerified()) {
                return true;
            }

            if (!TextUtils.equals(newFeed.getHeaderImageUrl(), currentFeed.getHeaderImageUrl())) {
                return true;
            }

            if (!TextUtils.equals(newFeed.getTitle(), currentFeed.getTitle())) {
                return true;
            }

            if (!TextUtils.equals(newFeed.getDescription(), currentFeed.getDescription())) {
                return true;
            }

            if (newFeed.isPinned() != currentFeed.isPinned()) {
                return true;
            }

            // getNuxToShowValue on the new feed must not be null, because equals is called on it.
            if (!newFeed.getNuxToShowValue().equals(currentFeed.getNuxToShowValue())) {
                return true;
            }

            if (newFeed.isUnread() != currentFeed.isUnread()) {
                return true;
            }
        }

        return false;
    }

    private void requestFeeds() {
        if (loadInProgress) {
            return;
        }

        // The reply arrives in onComplete, which clears the flag again.
        loadInProgress = true;
        //trigger request to get feeds
        WhisperRemoteClient.getInstance().fetchUserFeeds(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the stored subscriptions before any network reply. The cast requires getFeeds to
        // return an ArrayList.
        subscribedFeeds = (ArrayList<WFeed>) WhisperDataAccess.getFeeds();
        updateFeedMap();
        // Invitations come only from a server reply, so the count published here is the size of
        // the current invitedFeeds, which is empty on a first creation.
        updatePendingCount();

        rootView = (FrameLayout) inflater.inflate(R.layout.fragment_subscription, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter receives the current list objects, and later replacements reach it through
        // updateFeeds.
        feedAdapter = new WFeedAdapter(getContext(), "tribes", this.subscribedFeeds, this.suggestedFeeds, this.invitedFeeds);
        feedAdapter.setListener(this);

        recyclerView.setAdapter(feedAdapter);

        errorView = (LinearLayout) rootView.findViewById(R.id.error_view);

        rootView.findViewById(R.id.refresh_button_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1080 degrees is three counter-clockwise turns over 3000 ms. If a load is
                // already running, requestFeeds returns without starting another.
                v.animate().rotationBy(-1080.0f)
                        .setDuration(3000);
                requestFeeds();
            }
        });

        return rootView;
    }

    @Override
    public void removeAddMySchool() {
        feedAdapter.removeAddSchoolHeader();
    }

    @Override
    public void removeDeletedFeed(final WFeed feed) {
        Context context = getContext();
        // The feed is removed from the adapter and unsubscribed on the server only after the user
        // confirms.
        DialogUtils.createConfirmDialog(context, getString(R.string.deleted_feed_title), getString(R.string.deleted_feed), getString(R.string.main_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                feedAdapter.removeFeed(feed.getFeedKey());
                WhisperRemoteClient.getInstance().unsubscribeFeed(feed, "", "tribes");
            }
        }).show();
    }

    @Override
    public void startGroupSearch() {
        EventBus.publishEvent("open_search");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the matching unsubscribes in onDetach.
        EventBus.subscribe("refresh_user_feeds", this);
        EventBus.subscribe("feed_viewed", this);
        EventBus.subscribe("fragment_feed_lists_updated", this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that onComplete uses already exist.
        requestFeeds();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.unsubscribe("refresh_user_feeds", this);
        EventBus.unsubscribe("feed_viewed", this);
        EventBus.unsubscribe("fragment_feed_lists_updated", this);
    }

    private void removeInvitation(final String feedKey) {
        if (feedKey == null) return;

        // Removes only the first matching invitation. Returning right after the removal keeps the
        // for-each loop from continuing over a list it has just changed.
        for (WFeed invitedFeed : invitedFeeds) {
            if (feedKey.equals(invitedFeed.getFeedKey())) {
                invitedFeeds.remove(invitedFeed);
                updatePendingCount();
                return;
            }
        }
    }

    @Override
    public void event(String eventName, String value, Bundle extras) {
        switch (eventName) {
            case "refresh_user_feeds":
                // A refresh event that arrives before the view exists is ignored, and
                // onActivityCreated requests feeds later.
                if (recyclerView != null) {
                    requestFeeds();
                }
                break;
            case "feed_viewed":
                // Pushes the unchanged lists again so the adapter redraws.
                feedAdapter.updateFeeds(subscribedFeeds, suggestedFeeds, invitedFeeds);
                break;
            case "fragment_feed_lists_updated":
                // Reloads subscriptions from storage and rebuilds the index. A feed passed under
                // wfeed_key is dropped from the invitations, then the adapter updates and the list
                // scrolls to the top.
                subscribedFeeds = (ArrayList<WFeed>) WhisperDataAccess.getFeeds();
                updateFeedMap();
                if (extras != null && extras.containsKey("wfeed_key")) {
                    WFeed wFeed = extras.getParcelable("wfeed_key");
                    removeInvitation(wFeed.getFeedKey());
                }
                feedAdapter.updateFeeds(subscribedFeeds, suggestedFeeds, invitedFeeds);
                recyclerView.scrollToPosition(0);
                break;
        }
    }

    @Override
    public void onComplete(int requestCode, boolean success, Bundle response) {
        // The flag is still cleared so that a later request is not blocked.
        if (!isAdded()) {
            loadInProgress = false;
            return;
        }

        ArrayList<WFeed> calculatedFeeds = new ArrayList<WFeed>();
        // The same list object as calculatedFeeds, captured for the background save below.
        final List<WFeed> subscribedFeedsSnapShot = calculatedFeeds;
        ArrayList<WFeed> calculatedSuggestedFeeds = new ArrayList<WFeed>();
        ArrayList<WFeed> calculatedInvitedFeeds = new ArrayList<WFeed>();

        if (success && response != null) {
            // Cleared first so that a reply listing no school leaves none of the previous school
            // values behind.
            WhisperAnalytics.removeSuperProperties2("user_school_id", "user_school_name", "user_school_state");

            try {
                JSONObject jsonWrapper = new JSONObject(response.getString("response_body", ""));
                JSONObject jsonResponse = jsonWrapper.getJSONObject("feeds");
                // "subscribed" is required and throws if missing, whereas "suggested" and
                // "invited" are optional. After a parse error, partly filled lists are neither
                // applied nor saved.
                JSONArray jsonSubscribed = jsonResponse.getJSONArray("subscribed");
                int schoolCount = 0;
                if (jsonSubscribed != null && jsonSubscribed.length() > 0) {
                    for (int i = 0; i < jsonSubscribed.length(); i++) {
                        JSONObject jsonFeed = jsonSubscribed.getJSONObject(i);
                        WFeed wFeed = new WFeed(W.WType.WPoi, jsonFeed);
                        wFeed.setSubscribed(true);
                        calculatedFeeds.add(wFeed);
                        // Each school sets the school properties again under the same keys. The
                        // state comes from the NUX value: original_locked gives expired,
                        // preordered gives preordered, confirm_card gives unlocked, and any other
                        // value gives unlock_confirmed.
                        if ("school".equals(wFeed.getFeedType())) {
                            schoolCount++;
                            WhisperAnalytics.addSuperProperties2(
                                    new Pair<>("user_school_id", wFeed.getFeedKey()),
                                    new Pair<>("user_school_name", wFeed.getTitle()),
                                    ("original_locked".equals(wFeed.getNuxToShowValue()) ? new Pair<>("user_school_state", "expired") :
                                            ("preordered".equals(wFeed.getNuxToShowValue()) ? new Pair<>("user_school_state", "preordered") :
                                                    ("confirm_card".equals(wFeed.getNuxToShowValue()) ? new Pair<>("user_school_state", "unlocked") :
                                                            new Pair<>("user_school_state", "unlock_confirmed"))))
                            );
                        }
                    }
                }
                // Recorded even when the count is zero.
                WhisperAnalytics.addSuperProperties2(new Pair<>("user_school_count", String.valueOf(schoolCount)));

                // A missing suggested or invited array leaves its list empty.
                JSONArray jsonSuggested = jsonResponse.optJSONArray("suggested");
                if (jsonSuggested != null && jsonSuggested.length() > 0) {
                    for (int i = 0; i < jsonSuggested.length(); i++) {
                        JSONObject jsonFeed = jsonSuggested.getJSONObject(i);
                        WFeed wFeed = new WFeed(W.WType.WPoi, jsonFeed);
                        calculatedSuggestedFeeds.add(wFeed);
                    }
                }

                JSONArray jsonInvited = jsonResponse.optJSONArray("invited");
                if (jsonInvited != null && jsonInvited.length() > 0) {
                    for (int i = 0; i < jsonInvited.length(); i++) {
                        JSONObject jsonFeed = jsonInvited.getJSONObject(i);
                        WFeed wFeed = new WFeed(W.WType.WPoi, jsonFeed);
                        calculatedInvitedFeeds.add(wFeed);
                    }
                }
            } catch (JSONException e) {
                // School analytics set before the failing entry stay in place. The flag is cleared
                // here because this path skips the end of the method.
                e.printStackTrace();
                loadInProgress = false;
                return;
            }

            // All three lists are sorted before the comparison, which goes by position.
            SortComparator sortComparator = new SortComparator();
            Collections.sort(calculatedFeeds, sortComparator);
            Collections.sort(calculatedSuggestedFeeds, sortComparator);
            Collections.sort(calculatedInvitedFeeds, sortComparator);

            WFeed calculatedFeed;
            WFeed currentFeed;
            // Copies each feed's last-viewed time from the previous index. That index still holds
            // the old subscriptions because updateFeedMap has not run yet. Newly subscribed feeds
            // keep their parsed value.
            for (int i = 0; i < calculatedFeeds.size(); i++) {
                calculatedFeed = calculatedFeeds.get(i);
                currentFeed = getFeedById(calculatedFeed.getFeedKey());
                if (currentFeed != null) {
                    calculatedFeed.setLastViewedTimestamp(currentFeed.getLastViewedTimestamp());
                }
            }

            if (feedsChanged(subscribedFeeds, calculatedFeeds) || feedsChanged(suggestedFeeds, calculatedSuggestedFeeds) || feedsChanged(invitedFeeds, calculatedInvitedFeeds)) {
                // One-shot listener that removes itself on the first layout after the update, so
                // the loaded event is published once per change.
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        recyclerView.removeOnLayoutChangeListener(this);
                        Logger2.debug("Startup Time Tracking", "SubscriptionsFragment - onLayoutChange");
                        EventBus.publishEvent("subscriptions fragment loaded");
                    }
                });
                subscribedFeeds = calculatedFeeds;
                // Must run before the invitation filter below, because containsFeed reads the
                // rebuilt index.
                updateFeedMap();
                suggestedFeeds = calculatedSuggestedFeeds;
                // Walks backwards so that a removal does not shift entries not yet visited. With
                // invites A, B, C and B subscribed, index 2 keeps C, index 1 drops B and index 0
                // keeps A.
                for (int i = calculatedInvitedFeeds.size() - 1; i >= 0; i--) {
                    WFeed inviteFeed = calculatedInvitedFeeds.get(i);
                    if (containsFeed(inviteFeed.getFeedKey())) {
                        calculatedInvitedFeeds.remove(i);
                    }
                }

                invitedFeeds = calculatedInvitedFeeds;
                updatePendingCount();
                feedAdapter.updateFeeds(subscribedFeeds, suggestedFeeds, invitedFeeds);

                // Sets super properties for the group count and the titles one per line, or a
                // placeholder text when there are no groups.
                int subscribedCount = 0;
                StringBuilder subscribedGroups = new StringBuilder();
                if (subscribedFeeds == null || subscribedFeeds.size() == 0) {
                    subscribedGroups.append("No Groups yet");
                } else {
                    subscribedCount = subscribedFeeds.size();
                    for (WFeed wFeed : subscribedFeeds) {
                        subscribedGroups.append(wFeed.getTitle());
                        subscribedGroups.append(System.getProperty("line.separator"));
                    }
                }
                WhisperAnalytics.addSuperProperties2(new Pair<>("Total Groups subscribed", Integer.toString(subscribedCount)));
                WhisperAnalytics.addSuperProperties2(new Pair<>("Group subscribed", subscribedGroups.toString()));
            } else {
                Logger2.debug(TAG, "Feeds did not change");
            }

            // Any parsed reply, changed or not, hides the error view and shows the list.
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Saves the parsed subscriptions off the main thread, even when nothing changed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WhisperDataAccess.saveFeeds(subscribedFeedsSnapShot);
                }
            }).start();

        } else if (feedAdapter == null || feedAdapter.getHeaderCount() == 0) {
            // A failed request shows the error view only when the adapter reports no headers;
            // otherwise the current content stays on screen.
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        loadInProgress = false;
    }

    /**
     * Does nothing before the view has been created.
     */
    public void scrollToTop() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }
}
