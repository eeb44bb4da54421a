/*
 * Holds one tagger section; only expanded can change after construction, so the UI can open or
 * close a section in place.
 */
package sh.whisper.data;

import java.util.ArrayList;

/** A labelled section of groups in the place tagger (one "section_name" with its "items"). */
public class FeedGroup implements SortComparator.Sortable {
    public final String label;
    public final int count;
    /**
     * Stored as the caller's list, not a copy, so later changes to that list show here; count is
     * passed separately, and nothing checks that it equals feeds.size().
     */
    public final ArrayList<WFeed> feeds;
    public boolean expanded;
    /**
     * Returned by getSort so that SortComparator can order the sections.
     */
    public final long sort;

    public FeedGroup(String label, int count, ArrayList<WFeed> feeds, boolean expanded, long sort) {
        this.label = label;
        this.count = count;
        this.feeds = feeds;
        this.expanded = expanded;
        this.sort = sort;
    }

    @Override
    public long getSort() {
        return sort;
    }
}
