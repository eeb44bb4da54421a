/*
 * Shows a scrollable, paged list of feed search results for one query. onCreate takes the query,
 * the first page of results and a scroll id from the arguments, lets saved state override the
 * results and scroll id, and refreshes each feed's subscription state. onCreateView builds the
 * list, and a scroll listener calls page() as the user nears the end. page() allows one request at
 * a time, keyed by scrollId. onComplete appends the returned feeds to both results and the
 * adapter, then clears pageInFlight. The string "end_of_feed" in scrollId means no more pages.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.WLinearLayoutManager;

public class FeedSearchResultsFragment extends WBaseFragment implements WRequestListener {
	/**
	 * Used only as a distance from the end of the list that triggers paging, not as a request
	 * size.
	 */
	private static final int PAGE_SIZE = 20;

	public static final String TAG = "FeedSearchResultsFragment";
	public static final String KEY_SEARCH_RESULTS = "results";
	public static final String KEY_SCROLL_ID = "scroll_id";
	public static final String KEY_SEARCH_QUERY = "query";

	private RecyclerView recyclerView;
	private SearchResultsAdapter adapter;
	private BackNavBar topBar;

	private ArrayList<WFeed> results;
	/**
	 * Set by page() and cleared in onComplete for request type 91, so scroll events cannot send
	 * duplicate requests.
	 */
	private boolean pageInFlight;
	private String searchQuery;
	/**
	 * Cursor for the next page: page() stops on "end_of_feed", and the adapter also treats null as
	 * the end when it adds its footer row.
	 */
	private String scrollId;

	public static FeedSearchResultsFragment newInstance(Bundle args) {
		FeedSearchResultsFragment frag = new FeedSearchResultsFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			searchQuery = args.getString(KEY_SEARCH_QUERY);
			results = args.getParcelableArrayList(KEY_SEARCH_RESULTS);
			scrollId = args.getString(KEY_SCROLL_ID);
			Analytics.trackEvent("Tribe Searched",
					new BasicNameValuePair("search_term", searchQuery),
					new BasicNameValuePair("num_results", String.valueOf(results.size())));
		}
		// After recreation, saved state replaces the argument values so that pages appended later
		// are not lost; searchQuery always comes from the arguments.
		if (savedInstanceState != null) {
			results = savedInstanceState.getParcelableArrayList(KEY_SEARCH_RESULTS);
			scrollId = savedInstanceState.getString(KEY_SCROLL_ID);
		}

		if (results != null) {
			for (WFeed feed : results) {
				feed.updateSubscriptionState();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_groups_list, container, false);
		topBar = (BackNavBar) view.findViewById(R.id.top_bar);
		topBar.setText(searchQuery);
		topBar.setLeftButtonEvent("on_back_pressed");
		// Tapping the title scrolls the list back to the top.
		topBar.setTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recyclerView != null)
					recyclerView.smoothScrollToPosition(0);
			}
		});

		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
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
				LinearLayoutManager layoutManager = (LinearLayoutManager) FeedSearchResultsFragment.this.recyclerView.getLayoutManager();
				final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				// Example: with 60 rows the threshold is 40, so paging starts once row 40 is
				// visible; with fewer than 20 rows the threshold is negative and any scroll calls
				// page().
				final int size = adapter.getItemCount() - PAGE_SIZE;

				// Load the next page once the user gets close to the end of the list
				if (!pageInFlight && lastVisibleItemPosition >= size) {
					page();
				}
			}
		});
		// If the arguments carry a live cursor, the next page is requested as soon as the view is
		// built, without waiting for a scroll.
		if (!TextUtils.isEmpty(scrollId) && !"end_of_feed".equals(scrollId)) {
			page();
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_SEARCH_RESULTS, results);
		outState.putString(KEY_SCROLL_ID, scrollId);
	}

	/**
	 * Requests a page only when paging has not ended, no request is outstanding and at least one
	 * result is already loaded.
	 */
	private void page() {
		if (!"end_of_feed".equals(scrollId)) {
			if (!pageInFlight) {
				if (results != null && results.size() > 0) {
					pageInFlight = true;
					WRemote.pageGroupSearchResults(scrollId, this, this);
				}
			}
		}
	}

	@Override
	public void onComplete(int requestType, boolean success, Bundle result) {
		switch (requestType) {
			// Only request type 91 is handled; other types leave pageInFlight unchanged.
			case 91:
				if (success && result != null) {
					// A response without scroll_id is treated as the end of the results.
					scrollId = result.getString("scroll_id", "end_of_feed");
					ArrayList<WFeed> feeds = result.getParcelableArrayList("results");
					if (feeds != null && feeds.size() > 0) {
						results.addAll(feeds);
						for (WFeed feed : feeds) {
							feed.updateSubscriptionState();
						}
					} else {
						// An empty page also ends paging, even if the response returned a cursor.
						scrollId = "end_of_feed";
					}
					// Called even for an empty page, after scrollId is updated, so populateItems
					// can see the end marker and add the footer row.
					adapter.appendItems(feeds);
				}
				// Cleared on failure too, so a later scroll can retry the same cursor.
				pageInFlight = false;
				break;
		}
	}

	/**
	 * Builds rows in the inherited items list; the fragment's results and scrollId decide which
	 * extra rows appear.
	 */
	private class SearchResultsAdapter extends WFeedAdapter {

		public SearchResultsAdapter(Context context, List<WFeed> feeds) {
			super(context, "search", null, feeds, null);
		}


		/**
		 * Rows are counted before and after populateItems so only the new rows are announced: 20
		 * items plus a footer inserts 21 rows at the old size.
		 */
		protected void appendItems(List<WFeed> feeds) {
			final int size = items.size();
			populateItems(null, feeds, null);
			notifyItemRangeInserted(size, items.size() - size);
		}

		@Override
		protected void populateItems(List<WFeed> favorites, List<WFeed> feeds, List<WFeed> channels) {

			// Adds one subscribe row per feed, then adds SubscriptionItem(3) after the last page.
			if (feeds != null && feeds.size() > 0) {
				for (WFeed feed : feeds) {
					items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, feed, "search"));
				}

				if (scrollId == null || "end_of_feed".equals(scrollId)) {
					items.add(new SubscriptionItem(3));
				}
			} else if (results.size() > 0) {
				if (scrollId == null || "end_of_feed".equals(scrollId)) {
					items.add(new SubscriptionItem(3));
				}
			} else {
				// No results: offer to create a tribe named after the query
				items.add(new SubscriptionItem(4));
				// A placeholder feed that carries the search query into the create row.
				final WFeed createFeed = new WFeed(W.WType.WPoi, null, null, searchQuery);
				items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.CUSTOM_CREATE_TRIBE_HEADER, createFeed, ""));
			}
		}
	}
}
