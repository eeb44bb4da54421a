/*
 * Holds one named section of feeds together with a sort key, which SortComparator reads through
 * getSort. getFlattenedListOfFeeds joins the feeds of many sections into one list.
 */
package sh.whisper.data;

import java.util.ArrayList;

public class FeedSection implements SortComparator.Sortable{

    public final String mSectionName;
    /**
     * Given separately by the caller, and not derived from mFeeds.size().
     */
    public final int mItemCount;
    public final boolean mShowDivider;
    public final long mSort;
    public final ArrayList<WFeed> mFeeds;

    public FeedSection(String sectionName, int itemCount, ArrayList<WFeed> feeds, boolean showDivider, long sort) {
        mSectionName = sectionName;
        mItemCount = itemCount;
        mShowDivider = showDivider;
        mSort = sort;
        mFeeds = feeds;
    }

    /**
     * Keeps section order and feed order. Example: sections [a, b] and [c] give [a, b, c]. A
     * section whose mFeeds is null throws NullPointerException at addAll.
     */
    public static ArrayList<WFeed> getFlattenedListOfFeeds(ArrayList<FeedSection> sectionedFeeds) {
        ArrayList<WFeed> flattenedFeeds = new ArrayList<>();
        for (FeedSection section : sectionedFeeds) {
            flattenedFeeds.addAll(section.mFeeds);
        }

        return flattenedFeeds;
    }

    @Override
    public long getSort() {
        return mSort;

    }
}
