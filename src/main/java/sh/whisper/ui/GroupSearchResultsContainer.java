/*
 * Renders the group part of a search result: two headers built from the search query, one
 * subscribe-capable cell per sub-feed up to the feed's total count, and a "view all" button when
 * the feed holds more sub-feeds than that count. initViews finds the headers and button, and
 * showSearchResults needs them. showSearchResults inserts the cells from child index 1 onward,
 * after the first child of the inflated layout. The whole container is hidden when the feed has no
 * sub-feeds.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.WFeedAdapter.SubscriptionItem;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;

public class GroupSearchResultsContainer extends LinearLayout {
   private WTextView groupsHeader;
   private WTextView whispersHeader;
   private WButton viewAllButton;

   public GroupSearchResultsContainer(Context context) {
      super(context);
      this.initViews();
   }

   public GroupSearchResultsContainer(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initViews();
   }

   public GroupSearchResultsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initViews();
   }

   @TargetApi(21)
   public GroupSearchResultsContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.initViews();
   }

   /**
    * Inflates the layout into this view, then forces full width with wrapped height, vertical
    * stacking and 4dp side padding. The header and button lookups only run if a LayoutInflater was
    * obtained.
    */
   private void initViews() {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
      if (inflater != null) {
         inflater.inflate(R.layout.group_search_results_container, this);
         setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
         setOrientation(VERTICAL);
         // Converts 4dp to pixels for the current screen density, so a density of 2.0 gives 8px of
         // left and right padding.
         int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
         setPadding(padding, 0, padding, 0);
         groupsHeader = (WTextView) findViewById(R.id.text_view_header_groups);
         whispersHeader = (WTextView) findViewById(R.id.text_view_header_whispers);
         viewAllButton = (WButton) findViewById(R.id.button_view_all);
      }
   }

   public void showSearchResults(final WFeed feed, boolean showWhispers) {
      final ArrayList<WFeed> subFeeds = feed.getSubFeeds();
      final String query = feed.getSearchQuery();
      WFeedListCell feedCell;
      SubscriptionItem subscriptionItem;
      int subFeedsSize;
      int totalCount = feed.getTotalCount();
      groupsHeader.setText(getResources().getString(R.string.group_search_results_header, query));
      whispersHeader.setText(getResources().getString(R.string.whisper_search_results_header, query));
      if (subFeeds != null && subFeeds.size() > 0) {
         for (WFeed subFeed : subFeeds) {
            subFeed.refreshSubscription();
         }
         // Caps the number of cells at the total count. For example, 5 sub-feeds with a total
         // count of 3 produce 3 cells, and the check below then shows the view-all button because
         // 5 > 3.
         subFeedsSize = Math.min(subFeeds.size(), totalCount);
         subscriptionItem = new SubscriptionItem(
               2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, subFeeds.get(0), "search");
         //noinspection ConstantConditions
         feedCell = new WFeedListCell(getContext());
         // Cells are inserted starting after the first child of the inflated layout, so they
         // appear between that child and whatever follows it.
         int childIndex = 1;
         // In the multi-cell path, the first cell goes at index 1 with a FIRST_ITEM background,
         // middle cells follow, and the last gets LAST_ITEM. With 3 cells, sub-feed 0 goes at 1,
         // sub-feed 1 at 2, and the loop ends with childIndex 3, where sub-feed 2 is placed.
         if (subFeedsSize != 1) {
            feedCell.bind(subscriptionItem, WFeedListCell.BackgroundType.FIRST_ITEM);
            addView(feedCell, childIndex);
            int i = 1;
            for (childIndex = 2; i < subFeedsSize - 1; i++, childIndex++) {
               subscriptionItem = new SubscriptionItem(
                     2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, subFeeds.get(i), "search");
               WFeedListCell wFeedListCell = new WFeedListCell(getContext());
               wFeedListCell.bind(subscriptionItem, WFeedListCell.BackgroundType.MIDDLE_ITEM);
               wFeedListCell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
               addView(wFeedListCell, childIndex);
            }
            subscriptionItem = new SubscriptionItem(
                  2, SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, subFeeds.get(subFeedsSize - 1), "search");
            feedCell = new WFeedListCell(getContext());
            feedCell.bind(subscriptionItem, WFeedListCell.BackgroundType.LAST_ITEM);
            feedCell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(feedCell, childIndex);
         } else {
            feedCell.bind(subscriptionItem, WFeedListCell.BackgroundType.ONLY_ITEM);
            feedCell.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(feedCell, childIndex);
         }
         // Compares the full sub-feed list, not the capped cell count, against the total count to
         // decide whether more results exist.
         if (subFeeds.size() > totalCount) {
            viewAllButton.setVisibility(View.VISIBLE);
            viewAllButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Bundle bundle = new Bundle();
                  // The view-all screen receives the full sub-feed list plus the query and the
                  // feed's next scroll id, so it can continue paging from where this result
                  // stopped.
                  bundle.putParcelableArrayList("results", subFeeds);
                  bundle.putString("query", query);
                  bundle.putString("scroll_id", feed.getNextScrollId());
                  EventBus.dispatchEvent("add_feed_search_results_fragment", null, bundle);
               }
            });
         } else {
            viewAllButton.setVisibility(View.GONE);
         }
         whispersHeader.setVisibility(showWhispers ? View.VISIBLE : View.GONE);
         setVisibility(View.VISIBLE);
      } else {
         setVisibility(View.GONE);
      }
   }
}
