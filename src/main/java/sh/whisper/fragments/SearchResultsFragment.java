/*
 * Shows the group feeds found by a search and loads further pages as the user scrolls. The query,
 * the first results and a scroll id come from the arguments; the results and scroll id are also
 * saved and restored. requestNextPage sends searchScroll with the current scroll id. onComplete
 * for request 91 adds each new page to both the results list and the adapter and calls
 * refreshSubscription on each new feed. The value "end_of_feed" in scrollId stops paging, and the
 * loading flag allows only one request at a time.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.WLinearLayoutManager;

public class SearchResultsFragment extends BaseFragment implements WRequestListener {

    public static final String TAG = "FeedSearchResultsFragment";

    /**
     * The initial items are passed as the second (group) list, so populateItems receives them as
     * groupFeed. The adapter reads the outer fragment's scrollId, results and query.
     */
    private class SearchResultsAdapter extends WFeedAdapter {

        public SearchResultsAdapter(Context context, List<WFeed> initialItems) {
            super(context, "search", null, initialItems,null);
        }

        @Override
        protected void populateItems(List<WFeed> suggestionsFeed, List<WFeed> groupFeed, List<WFeed> watchingFeed) {
            // There are three cases. A batch with feeds gives one subscribe row each, plus a
            // SubscriptionItem(3) entry once scrollId is null or "end_of_feed". An empty batch
            // when earlier results exist adds only that (3) entry, under the same condition. No
            // results at all gives a SubscriptionItem(4) entry plus a create-tribe row built from
            // the query as a WPoi feed.
            if (null != groupFeed && groupFeed.size() > 0) {
                for (WFeed feed : groupFeed) {
                    items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, feed,"search"));
                }
                // onComplete sets scrollId before calling appendResults, so the (3) entry lands
                // right after the rows of the last page.
                if (scrollId == null || "end_of_feed".equals(scrollId)) {
                    items.add(new SubscriptionItem(3));
                }
            } else if (results.size() > 0) {
                if (scrollId == null || "end_of_feed".equals(scrollId)) {
                    items.add(new SubscriptionItem(3));
                }
            } else {

                items.add(new SubscriptionItem(4));
                WFeed wFeed = new WFeed(W.WType.WPoi, null, null,query);
                items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.CUSTOM_CREATE_TRIBE_HEADER, wFeed,""));

            }
        }


        /**
         * The item count is recorded before populating so that only the new range is announced.
         * For example, with 21 items, a last page of 20 rows plus the (3) entry gives
         * notifyItemRangeInserted(21, 21).
         */
        protected void appendResults(List<WFeed> groupFeed) {
            int localItemCount = items.size();
            populateItems(null, groupFeed,null);
            notifyItemRangeInserted(localItemCount , items.size() - localItemCount);
        }
    }

    /**
     * Used only by the scroll listener, as the distance from the end of the list at which the next
     * page is requested.
     */
    private static final int PAGE_SIZE = 20;
    private BackNavBar topBar;

    public static final String SCROLL_ID_KEY = "scroll_id";
    public static final String QUERY_KEY = "query";
    public static final String RESULTS_KEY = "results";


    private RecyclerView recyclerView;
    private SearchResultsAdapter adapter;

    private String query;
    private ArrayList<WFeed> results;
    private boolean loading;
    /**
     * Paging cursor sent with searchScroll. "end_of_feed" blocks requestNextPage, and onCreateView
     * also skips its first request when the value is empty.
     */
    private String scrollId;

    public static SearchResultsFragment newInstance(Bundle args) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestNextPage() {
        // An empty result list never starts paging, and a request already in flight blocks a
        // second one.
        if (!"end_of_feed".equals(scrollId) && !loading &&
                null != results && results.size() > 0) {
            loading = true;
            WhisperRemoteClient.searchScroll(scrollId, this, this);
        }
    }

    @Override
    public void onComplete(int requestId, boolean success, Bundle resultData) {
        switch (requestId) {
            // search scroll request
            case 91:
                if (success) {
                    if (resultData != null) {
                        // A response with no scroll id defaults to "end_of_feed", so paging stops.
                        scrollId = resultData.getString(SCROLL_ID_KEY, "end_of_feed");
                        ArrayList<WFeed> relevant = resultData.getParcelableArrayList(RESULTS_KEY);
                        if (relevant != null && relevant.size() > 0) {
                            results.addAll(relevant);
                            for (WFeed WFeed : relevant) {
                                WFeed.refreshSubscription();
                            }
                        } else {
                            // An empty page also ends paging, even if the server sent a scroll id.
                            scrollId = "end_of_feed";
                        }
                        // This still runs for an empty or null page, so populateItems can add the
                        // (3) entry after earlier results.
                        adapter.appendResults(relevant);
                    }
                }
                // The flag is cleared on failure too, so the next scroll can retry with the same
                // scroll id. A success with no resultData changes nothing.
                loading = false;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            query = args.getString(QUERY_KEY);
            results = args.getParcelableArrayList(RESULTS_KEY);
            scrollId = args.getString(SCROLL_ID_KEY);

            // The arguments must carry a results list, since its size is read here. This event
            // fires again on recreation, because the arguments are still present.
            WhisperAnalytics.trackEvent2( "Tribe Searched",   new Pair<>("search_term", query),
                    new Pair<>("num_results",String.valueOf(results.size())) );


        }
        // Saved state overrides the argument values, so pages appended before recreation are kept
        // along with their cursor.
        if (savedInstanceState != null) {
            results = savedInstanceState.getParcelableArrayList(RESULTS_KEY);
            scrollId = savedInstanceState.getString(SCROLL_ID_KEY);
        }
        if (results != null) {
            for (WFeed WFeed : results) {
                WFeed.refreshSubscription();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups_list, container, false);

        topBar = (BackNavBar) rootView.findViewById(R.id.top_bar);
        topBar.setText(query);
        topBar.setLeftButtonEvent("on_back_pressed");
        topBar.setTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getRecyclerView()!=null) {
                    getRecyclerView().smoothScrollToPosition(0);
                }
            }
        });



        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new WLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new SearchResultsAdapter(getContext(), results);
        recyclerView.setAdapter(adapter);




        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This uses the fragment's own RecyclerView and adapter through the getters, not
                // the callback parameter.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                int totalItemCount = getAdapter().getItemCount();
                // For example, with 45 items and the last visible position at 25, 25 >= 25
                // triggers a load. With 20 items or fewer the threshold is zero or negative, so
                // every scroll event calls loadMore, and requestNextPage's guard decides whether
                // to send.
                if (!isLoading() && (lastVisibleItem >= (totalItemCount - PAGE_SIZE))) {


                    loadMore();
                }
            }
        });

        // With a live cursor from the arguments or saved state, the next page is fetched at once
        // instead of waiting for a scroll.
        if (!TextUtils.isEmpty(scrollId) && !"end_of_feed".equals(scrollId)) {
            requestNextPage();
        }
        return rootView;
    }


    private SearchResultsAdapter getAdapter(){
        return adapter;
    }
    private  boolean isLoading(){

        return loading;
    }

    private void loadMore(){
        requestNextPage();
    }

    private RecyclerView getRecyclerView(){
        return recyclerView;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole growing list is saved, including appended pages.
        outState.putParcelableArrayList(RESULTS_KEY, results);
        outState.putString(SCROLL_ID_KEY, scrollId);
    }


}
