/*
 * Feeds a RecyclerView with a flat list of SubscriptionItem rows built from subscribed, suggested
 * and pending-invitation feed lists. populateItems fixes the row order and the per-section counts.
 * onCreateViewHolder builds a view for each row type, and onBindViewHolder binds only feed rows
 * and subscription cards, using the rows on either side to pick the cell background.
 * removeAddSchoolHeader and removeFeed edit items in place and refresh the neighbouring rows,
 * while updateFeeds rebuilds everything. addSchoolHeaderPosition is shared state that these edits
 * keep pointing at the add-school row, or at -1.
 */
package sh.whisper;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.AspectImageView;
import sh.whisper.ui.JoinGroupCardView;
import sh.whisper.ui.WFeedListCell;
import sh.whisper.ui.WTextView;

public class WFeedAdapter extends RecyclerView.Adapter<WFeedAdapter.ItemViewHolder>
{
    /**
     * Row view types, read from SubscriptionItem.getType by getItemViewType and switched on in
     * onCreateViewHolder; TYPE_FEED_ITEM covers several variants told apart by FeedItemType.
     */
    public static final int TYPE_NUX = 0;
    public static final int TYPE_SUGGESTED_HEADER = 1;
    public static final int TYPE_FEED_ITEM = 2;
    public static final int TYPE_CREATE_TRIBE_FOOTER = 3;
    public static final int TYPE_EMPTY_TRIBE = 4;
    public static final int TYPE_PENDING_INVITATIONS = 5;
    public static final int TYPE_SUBSCRIBED_HEADER = 6;
    public static final int TYPE_SELECT_GROUP = 7;
    public static final int TYPE_SUBSCRIPTION_CARD = 8;
    public static final int TYPE_MY_FEED = 9;
    /**
     * Handed to each WFeedListCell when it is created, so a later setListener call reaches only
     * cells created after it.
     */
    protected WFeedListCell.FeedListCellListener listener;
    /**
     * Computed when the class loads, so Whisper.getAppContext() must already return a context at
     * that point.
     */
    private static final int TEN_DP_PX =
            Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.ten_dp);
    private static final int TWELVE_DP_PX =
            Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.twelve_dp);
    /**
     * Three times the ten-dp size; with ten_dp at 30 px this is 90 px of side margin for the NUX
     * text.
     */
    private static final int NUX_MARGIN_PX = 3 * TEN_DP_PX;
    // rows shown by the adapter
    protected List<SubscriptionItem> items;
    // count of feeds user subscribed
    protected int subscribedCount;
    /**
     * Index of the ADD_MY_SCHOOL_HEADER row in items, or -1 when there is none; removeFeed shifts
     * it when an earlier row goes away.
     */
    protected int addSchoolHeaderPosition;
    protected Context context;
    /**
     * Used as the label of every subscribed-feed row.
     */
    protected String source;
    // count of suggested feeds
    protected int suggestedCount;
    // 'Pending invitations' header view
    private WTextView pendingInvitationsView;
    // count of pending invitations
    protected int pendingCount;
    /**
     * Used only to inflate the My Feed button row.
     */
    private LayoutInflater inflater;

    public WFeedAdapter(Context context, String source, List<WFeed> subscribedTribes,
            List<WFeed> suggestedTribes, List<WFeed> pendingTribes)
    {
        items = new ArrayList<>();
        subscribedCount = 0;
        suggestedCount = 0;
        pendingCount = 0;

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.source = source;
        populateItems(subscribedTribes, suggestedTribes, pendingTribes);
    }

    /**
     * Clicking the button dispatches the create-feed event with create_source set to "search".
     */
    private View createFooter()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View footer = inflater.inflate(R.layout.create_tribe_footer, null, false);
        footer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        footer.findViewById(R.id.button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle keysBundle = new Bundle();
                keysBundle.putString("create_source", "search");
                EventBus.dispatchEvent("add_feed_create_fragment", null, keysBundle);
            }
        });

        return footer;
    }

    private View createEmptyTribeView()
    {
        WTextView emptyView = new WTextView(context);
        emptyView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setStyle(WTextView.FontStyle.MEDIUM);
        emptyView.setTextColor(ContextCompat.getColor(context, R.color.WMediumGrey_v5));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setText(R.string.tribe_doesnt_exist);
        emptyView.setPadding(0, TWELVE_DP_PX, 0, TEN_DP_PX);

        return emptyView;
    }

    private View createSelectGroupView()
    {
        WTextView selectGroupView = new WTextView(context);
        selectGroupView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        selectGroupView.setStyle(WTextView.FontStyle.MEDIUM);
        selectGroupView.setTextColor(
                context.getResources().getColor(R.color.WMediumGrey_v5));
        selectGroupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        selectGroupView.setText(R.string.select_a_group);
        selectGroupView.setPadding(0, TWELVE_DP_PX, 0, TEN_DP_PX);

        return selectGroupView;
    }

    /**
     * Stacks the header image and centred NUX text in a FrameLayout with a bottom margin of ten
     * dp; the image keeps a fixed aspect ratio and is centre-cropped.
     */
    private View createNuxView()
    {
        FrameLayout frameLayout = new FrameLayout(context);
        RecyclerView.LayoutParams frameLp =
                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLp.setMargins(0, 0, 0, TEN_DP_PX);
        frameLayout.setLayoutParams(frameLp);

        AspectImageView aspectImageView = new AspectImageView(context);
        aspectImageView.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        aspectImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        aspectImageView.setImageResource(R.drawable.home_tab_header_background);
        aspectImageView.setAspectRatio(0.45857987F);

        // NUX text centered over the header image
        WTextView whisperTextView = new WTextView(context);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(NUX_MARGIN_PX, 0, NUX_MARGIN_PX, 0);
        whisperTextView.setLayoutParams(lp);
        whisperTextView.setStyle(WTextView.FontStyle.MEDIUM);
        whisperTextView.setTextColor(context.getResources().getColor(R.color.WDarkGrey_v5));
        whisperTextView.setText(
                context.getResources().getString(R.string.subscription_tab_nux_text));
        whisperTextView.setGravity(Gravity.CENTER);
        whisperTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        frameLayout.addView(aspectImageView);
        frameLayout.addView(whisperTextView);

        return frameLayout;
    }

    private View createSubscribedHeader()
    {
        WTextView tribeHeader = new WTextView(context);
        tribeHeader.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        tribeHeader.setStyle(WTextView.FontStyle.MEDIUM);
        tribeHeader.setTextColor(context.getResources().getColor(R.color.WMediumGrey_v5));
        tribeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tribeHeader.setText(R.string.subscribed_groups);
        tribeHeader.setPadding(0, TWELVE_DP_PX, 0, TEN_DP_PX);

        return tribeHeader;
    }

    private View createSuggestedHeader()
    {
        WTextView tribeHeader = new WTextView(context);
        tribeHeader.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        tribeHeader.setStyle(WTextView.FontStyle.MEDIUM);
        tribeHeader.setTextColor(context.getResources().getColor(R.color.WMediumGrey_v5));
        tribeHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tribeHeader.setText(R.string.suggested_groups);
        tribeHeader.setPadding(0, TWELVE_DP_PX, 0, TEN_DP_PX);

        return tribeHeader;
    }

    /**
     * One cached view is created on the first call and reused. Its text is reset from pendingCount
     * on every call, so calling it after the counts change refreshes the shown number.
     */
    private View createPendingInvitationsHeader()
    {
        if (pendingInvitationsView == null)
        {
            pendingInvitationsView = new WTextView(context);
            pendingInvitationsView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            pendingInvitationsView.setStyle(WTextView.FontStyle.MEDIUM);
            pendingInvitationsView.setTextColor(
                    context.getResources().getColor(R.color.WMediumGrey_v5));
            pendingInvitationsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            pendingInvitationsView.setPadding(0, TWELVE_DP_PX, 0, TEN_DP_PX);
        }

        pendingInvitationsView.setText(
                context.getResources().getString(R.string.pending_invitations, pendingCount));

        return pendingInvitationsView;
    }

    /**
     * Returns the total number of feeds in the three lists, not header rows; 2 subscribed, 3
     * suggested and 1 pending give 6.
     */
    public int getHeaderCount()
    {
        return subscribedCount + suggestedCount + pendingCount;
    }

    public int getSubscribedCount()
    {
        return subscribedCount;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getType();
    }

    /**
     * Header, NUX and footer rows are static views and need no binding. At the list edges the
     * missing neighbour is passed as null.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        if (getItemViewType(position) == TYPE_FEED_ITEM
                || getItemViewType(position) == TYPE_SUBSCRIPTION_CARD)
        {
            SubscriptionItem prevItem = position - 1 >= 0 ? items.get(position - 1) : null;
            SubscriptionItem nextItem =
                    position + 1 < items.size() ? items.get(position + 1) : null;
            holder.bind(items.get(position), prevItem, nextItem);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Types without their own case, TYPE_FEED_ITEM included, fall to the default
        // WFeedListCell.
        switch (viewType)
        {
            case TYPE_MY_FEED:
                View view = inflater.inflate(R.layout.button_groups_tab_feed, parent, false);
                view.setOnClickListener(v ->
                {
                    WhisperAnalytics.trackToggledMyFeed("My Feed");
                    // Opens the groups-tab feed through EventBus after tracking the toggle.
                    EventBus.publishEvent("show_groups_tab_feed");
                });
                return new ItemViewHolder(view);
            case TYPE_NUX:
                return new ItemViewHolder(createNuxView());
            case TYPE_SUBSCRIBED_HEADER:
                return new ItemViewHolder(createSubscribedHeader());
            case TYPE_SUGGESTED_HEADER:
                return new ItemViewHolder(createSuggestedHeader());
            case TYPE_SELECT_GROUP:
                return new ItemViewHolder(createSelectGroupView());
            case TYPE_CREATE_TRIBE_FOOTER:
                return new ItemViewHolder(createFooter());
            case TYPE_EMPTY_TRIBE:
                return new ItemViewHolder(createEmptyTribeView());
            case TYPE_PENDING_INVITATIONS:
                return new ItemViewHolder(createPendingInvitationsHeader());
            case TYPE_SUBSCRIPTION_CARD:
                // Reuses the view variable declared in the TYPE_MY_FEED case, which stays in scope
                // for the whole switch block.
                view = new JoinGroupCardView(parent.getContext(), 0);
                view.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            default:
                WFeedListCell cell = new WFeedListCell(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                cell.setListener(listener);
                return new ItemViewHolder(cell);
        }

    }

    /**
     * Removes the add-school row and refreshes the row that moves into its slot and the row above,
     * so their backgrounds are recomputed. With the header at 3 of 10 rows, row 3 is removed and
     * then the new rows 3 and 2 are refreshed. Setting -1 makes repeated calls do nothing.
     */
    public void removeAddSchoolHeader()
    {
        if (addSchoolHeaderPosition >= 0 && addSchoolHeaderPosition < items.size())
        {
            items.remove(addSchoolHeaderPosition);
            notifyItemRemoved(addSchoolHeaderPosition);
            if (addSchoolHeaderPosition < items.size())
            {
                notifyItemChanged(addSchoolHeaderPosition);
            }
            if (addSchoolHeaderPosition - 1 >= 0)
            {
                notifyItemChanged(addSchoolHeaderPosition - 1);
            }
            addSchoolHeaderPosition = -1;
        }
    }

    /**
     * Removes only the first row whose feed key matches; header rows have no feed and are never
     * matched. Null keys and an empty list return at once.
     */
    public void removeFeed(String feedKey)
    {
        if (items.size() <= 0 || feedKey == null)
        {
            return;
        }

        for (int i = 0; i < items.size(); i++)
        {
            WFeed item = items.get(i).getFeed();
            if (item != null && feedKey.equals(item.getFeedKey()))
            {
                items.remove(i);
                // Keeps the add-school index valid when a row above it is removed.
                if (i < addSchoolHeaderPosition)
                {
                    addSchoolHeaderPosition--;
                }
                notifyItemRemoved(i);
                // refresh the neighbours so their backgrounds are recomputed
                if (i == 0)
                {
                    notifyItemChanged(i);
                }
                else if (i == items.size())
                {
                    notifyItemChanged(i - 1);
                }
                else
                {
                    // Here i points to the row that moved up, so rows i-1 and i are refreshed.
                    // Removing index 4 from 8 rows leaves 7 and refreshes rows 3 and 4.
                    notifyItemRangeChanged(i - 1, 2);
                }
                break;
            }
        }
    }

    /**
     * Rebuilds all rows and counts from the new lists and redraws the whole list.
     */
    public void updateFeeds(List<WFeed> subscribedGroups, List<WFeed> suggestedGroups,
            List<WFeed> pendingGroups)
    {
        items.clear();
        populateItems(subscribedGroups, suggestedGroups, pendingGroups);
        notifyDataSetChanged();
    }

    public void setListener(WFeedListCell.FeedListCellListener listener)
    {
        this.listener = listener;
    }

    /**
     * Row order: the My Feed button if enabled, NUX when fewer than 3 feeds are subscribed,
     * pending header and pending rows, the subscribed header (only when invitations exist), the
     * add-school row unless dismissed, the find-group row if enabled, subscribed rows, the create
     * row, then the suggested header and rows. With 1 subscribed, 0 pending, 2 suggested, My Feed
     * and find-group off and school not dismissed, this gives NUX, add-school at 1, subscribed,
     * create, suggested header and 2 suggested rows, 7 in all.
     */
    protected void populateItems(List<WFeed> subscribedGroups, List<WFeed> suggestedGroups,
            List<WFeed> pendingGroups)
    {
        // A null list counts as zero, and the pending and suggested loops run only when their
        // count is positive, so a null list is never iterated.
        subscribedCount = subscribedGroups == null ? 0 : subscribedGroups.size();
        suggestedCount = suggestedGroups == null ? 0 : suggestedGroups.size();
        pendingCount = pendingGroups == null ? 0 : pendingGroups.size();
        boolean found = false;
        if (WhisperPreferences.isShowMyFeedInGroupsTab())
        {
            items.add(new SubscriptionItem(TYPE_MY_FEED));
        }
        if (subscribedCount < 3)
        {
            items.add(new SubscriptionItem(TYPE_NUX));
        }
        if (pendingCount > 0)
        {
            // Refreshes the cached header text with the new pendingCount before its row is added.
            createPendingInvitationsHeader();
            items.add(new SubscriptionItem(TYPE_PENDING_INVITATIONS));
            for (WFeed tribe : pendingGroups)
            {
                items.add(new SubscriptionItem(WFeedAdapter.TYPE_FEED_ITEM,
                        SubscriptionItem.FeedItemType.NORMAL_WITH_PENDING_INVITATION_BUTTON, tribe,
                        "invite"));
            }
        }
        if (pendingCount > 0)
        {
            items.add(new SubscriptionItem(TYPE_SUBSCRIBED_HEADER));
        }
        // Reset first so an earlier build never leaves a stale index.
        addSchoolHeaderPosition = -1;
        if (!WhisperPreferences.isDismissedAddMySchool())
        {
            addSchoolHeaderPosition = items.size();
            items.add(new SubscriptionItem(TYPE_FEED_ITEM,
                    SubscriptionItem.FeedItemType.ADD_MY_SCHOOL_HEADER));
        }

        if (WhisperPreferences.shouldShowFindGroupButton())
        {
            items.add(new SubscriptionItem(TYPE_FEED_ITEM,
                    SubscriptionItem.FeedItemType.ADD_MY_TRIBE_HEADER));
        }

        if (subscribedGroups != null)
        {
            for (WFeed tribe : subscribedGroups)
            {
                // Elements must be non-null; any subscribed feed of type "school" marks the
                // add-school row for removal below.
                if ("school".equals(tribe.getFeedType()))
                {
                    found = true;
                }
                items.add(new SubscriptionItem(WFeedAdapter.TYPE_FEED_ITEM,
                        SubscriptionItem.FeedItemType.NORMAL_WITHOUT_SUBSCRIBE_BUTTON, tribe, source));
            }
        }

        // a subscribed school feed makes the 'add my school' header unnecessary
        if (found)
        {
            // The add-school row was added before any subscribed row, so its stored index is still
            // correct here.
            if (addSchoolHeaderPosition >= 0 && addSchoolHeaderPosition < items.size())
            {
                items.remove(addSchoolHeaderPosition);
                addSchoolHeaderPosition = -1;
            }
        }

        // Typed as a feed row so it joins the background grouping of the subscribed rows above it.
        items.add(new SubscriptionItem(TYPE_FEED_ITEM,
                SubscriptionItem.FeedItemType.CREATE_TRIBE_HEADER));

        if (suggestedCount > 0)
        {
            items.add(new SubscriptionItem(TYPE_SUGGESTED_HEADER));
            for (WFeed tribe : suggestedGroups)
            {
                items.add(new SubscriptionItem(TYPE_FEED_ITEM,
                        SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, tribe,
                        "suggested"));
            }
        }
    }

    /**
     * Holds typed references only to WFeedListCell or JoinGroupCardView roots; other views leave
     * both null and bind does nothing.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {

        private WFeedListCell cellView;
        private JoinGroupCardView subscriptionCardView;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            if (itemView instanceof WFeedListCell)
            {
                cellView = (WFeedListCell) itemView;
            }
            else if (itemView instanceof JoinGroupCardView)
            {
                subscriptionCardView = (JoinGroupCardView) itemView;
            }
        }

        /**
         * Neighbours of type TYPE_FEED_ITEM form one visual group. For NUX, add-school, one
         * subscribed row, create and the suggested header, the add-school row gets FIRST_ITEM, the
         * subscribed row MIDDLE_ITEM and the create row LAST_ITEM.
         */
        private WFeedListCell.BackgroundType computeBackground(SubscriptionItem prevItem,
                SubscriptionItem nextItem)
        {
            boolean prevNormal = prevItem != null && prevItem.getType() == WFeedAdapter.TYPE_FEED_ITEM;
            boolean nextNormal = nextItem != null && nextItem.getType() == WFeedAdapter.TYPE_FEED_ITEM;
            WFeedListCell.BackgroundType type;
            if (prevNormal && nextNormal)
            {
                type = WFeedListCell.BackgroundType.MIDDLE_ITEM;
            }
            else if (nextNormal)
            {
                type = WFeedListCell.BackgroundType.FIRST_ITEM;
            }
            else if (prevNormal)
            {
                type = WFeedListCell.BackgroundType.LAST_ITEM;
            }
            else
            {
                type = WFeedListCell.BackgroundType.ONLY_ITEM;
            }
            return type;
        }

        /**
         * Binds a cell or card only when the holder's view matches the row type. Card rows need a
         * non-null feed because its goal user count is read.
         */
        public void bind(SubscriptionItem item, SubscriptionItem prevItem,
                SubscriptionItem nextItem)
        {
            if (cellView != null && item.getType() == WFeedAdapter.TYPE_FEED_ITEM)
            {
                WFeedListCell.BackgroundType type = computeBackground(prevItem, nextItem);
                cellView.bind(item, type);
            }
            else if (subscriptionCardView != null && item.getType() == WFeedAdapter.TYPE_SUBSCRIPTION_CARD)
            {
                subscriptionCardView.bindFeed(item.getFeed(), null, true,
                        item.getFeed().getGoalUserCount());
            }
        }
    }

    /**
     * One adapter row. type is the view type, and feedItemType picks the variant within
     * TYPE_FEED_ITEM rows. label is "invite", "suggested" or the adapter's source for feed rows.
     * The one-argument constructor leaves the feed, feedItemType and label null.
     */
    public static class SubscriptionItem
    {
        private WFeed feed;
        private int type;
        private String label;
        private FeedItemType feedItemType;

        public FeedItemType getFeedItemType()
        {
            return feedItemType;
        }

        public String getLabel()
        {
            return label;
        }

        public int getType()
        {
            return type;
        }

        public WFeed getFeed()
        {
            return feed;
        }

        public SubscriptionItem(int type)
        {
            feed = null;
            this.type = type;
        }

        public SubscriptionItem(int type, FeedItemType feedItemType)
        {
            feed = null;
            this.type = type;
            this.feedItemType = feedItemType;
        }

        public SubscriptionItem(int type, FeedItemType feedItemType, WFeed feed, String label)
        {
            this.feed = feed;
            this.type = type;
            this.feedItemType = feedItemType;
            this.label = label;
        }

        /**
         * Variant of a TYPE_FEED_ITEM row, passed to WFeedListCell.bind together with the item.
         */
        public enum FeedItemType
        {
            // Subscribed item, doesn't have subscribe button
            NORMAL_WITHOUT_SUBSCRIBE_BUTTON,
            // Suggested item, has subscribe button
            NORMAL_WITH_SUBSCRIBE_BUTTON,
            // Pending invitation item
            NORMAL_WITH_PENDING_INVITATION_BUTTON,
            SELECTION_WITH_RADIO_BUTTON,
            /**
             * The row whose index the adapter tracks in addSchoolHeaderPosition.
             */
            ADD_MY_SCHOOL_HEADER,
            ADD_MY_TRIBE_HEADER,
            CREATE_TRIBE_HEADER,
            CUSTOM_CREATE_TRIBE_HEADER
        }
    }

}
