/*
 * Shows a vertical, scrollable list of featured group feeds that arrives as a parcelable list in
 * the fragment arguments. In onCreate, a list in saved state replaces the one from the arguments,
 * and each feed then has its subscription refreshed. onCreateView hands that list to a private
 * WFeedAdapter subclass, whose populateItems turns it into rows. Tapping the top bar title scrolls
 * the list back to the top. onSaveInstanceState writes the same list back under the same key, so a
 * recreated fragment restores it.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.WFeed;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.WLinearLayoutManager;

public class AllFeaturedGroupsFragment extends BaseFragment {
    public static final String TAG5 = "AllFeaturedGroupsFragment";
    /**
     * One key is used for both the creation arguments and the saved instance state, so either
     * source yields the same ArrayList of WFeed.
     */
    public static final String KEY_FEATURED_GROUPS = "featured_groups";

    private BackNavBar topBar;

    private FeaturedGroupsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays null when neither the arguments nor the saved state hold a list, and it is then passed
     * to the adapter as null.
     */
    private ArrayList<WFeed> feeds;
    private boolean isLoading;
    private String searchQuery;

    public AllFeaturedGroupsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param args arguments
     * @return A new instance of AllFeaturedGroupsFragment.
     */
    public static AllFeaturedGroupsFragment newInstance(Bundle args) {
        // Callers are expected to put the feed list into args under KEY_FEATURED_GROUPS.
        AllFeaturedGroupsFragment fragment = new AllFeaturedGroupsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            feeds = args.getParcelableArrayList(KEY_FEATURED_GROUPS);
        }

        // This runs after the arguments are read, so on recreation the saved list overrides the
        // original argument list.
        if (savedInstanceState != null) {
            feeds = savedInstanceState.getParcelableArrayList(KEY_FEATURED_GROUPS);
        }
        // The null check skips the refresh loop when no list was supplied.
        if (feeds != null) {
            for (WFeed feed : feeds) {
                feed.refreshSubscription();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_groups_list, container, false);
        topBar = (BackNavBar) rootView.findViewById(R.id.top_bar);
        topBar.setText(getString(R.string.featured_groups));
        topBar.setLeftButtonEvent("on_back_pressed");
        topBar.setTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read through the static accessor, and the null check keeps a click
                // from dereferencing a view that was never assigned.
                if (getRecyclerView(AllFeaturedGroupsFragment.this) != null) {
                    getRecyclerView(AllFeaturedGroupsFragment.this).smoothScrollToPosition(0);
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager linearLayoutManager = new WLinearLayoutManager(getContext());
        ((WLinearLayoutManager) linearLayoutManager).setOrientation(RecyclerView.VERTICAL);

        // This clears any padding the inflated layout may have set, so rows run edge to edge.
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setLayoutManager(linearLayoutManager);
        // This tells RecyclerView that item changes do not resize the view itself, so it can skip
        // a relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        adapter = new FeaturedGroupsAdapter(getContext(), feeds);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // The current list, including the refreshed subscriptions, is stored so that onCreate can
        // read it back.
        outstate.putParcelableArrayList(KEY_FEATURED_GROUPS, feeds);
    }

    /**
     * This gives the anonymous click listener in onCreateView its access to the fragment's list
     * view.
     */
    static RecyclerView getRecyclerView(final AllFeaturedGroupsFragment fragment) {
        return fragment.recyclerView;
    }

    private class FeaturedGroupsAdapter extends WFeedAdapter {
        public FeaturedGroupsAdapter(Context context, List<WFeed> items) {
            // The feeds go in the middle list slot, with the other two lists null.
            super(context, "search",
                    null,
                    items,
                    null);
        }

        @Override
        protected void populateItems(List<WFeed> subscribedFeeds, List<WFeed> suggestedFeeds, List<WFeed> invitedFeeds) {
            // An empty or null list adds nothing; for three feeds, the first becomes a type 8 item
            // with no feed item type and the other two become type 2 items with a subscribe
            // button.
            if (suggestedFeeds != null && suggestedFeeds.size() > 0) {
                items.add(new SubscriptionItem(8, null, suggestedFeeds.get(0), "suggested"));
                for (WFeed feed : suggestedFeeds.subList(1, suggestedFeeds.size())) {
                    items.add(new SubscriptionItem(2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, feed, "suggested"));
                }
            }
        }
    }
}
