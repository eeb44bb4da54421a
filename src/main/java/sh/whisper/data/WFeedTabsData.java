/*
 * Holds the ids, labels and order of the feed tabs, falling back to three built-in tabs when the
 * supplied data is missing or empty.
 */
package sh.whisper.data;

import java.util.ArrayList;
import java.util.Arrays;

public class WFeedTabsData {
    public static final String latestTab = "latest";
    /**
     * The default lists are shared by every instance that uses them, and the getters return the
     * lists themselves rather than copies.
     */
    private static final ArrayList<String> tabIdDefaults = new ArrayList<String>() {
        {
            add("popular");
            add("my_places");
            add("latest");
        }
    };
    private static final ArrayList<String> tabLabelDefaults = new ArrayList<String>() {
        {
            add("Popular");
            add("Places");
            add("Latest");
        }
    };
    private static final int[] tabOrderDefaults = {0, 1, 2};
    public static final String myPlacesTab = "my_places";
    public static final String popularTab = "popular";
    private ArrayList<String> ids = tabIdDefaults;
    private ArrayList<String> labels = tabLabelDefaults;
    private int[] order = tabOrderDefaults;

    public WFeedTabsData() {
    }

    public int getTabCount() {
        return this.ids.size();
    }

    public ArrayList<String> getIds() {
        return this.ids;
    }

    public ArrayList<String> getLabels() {
        return this.labels;
    }

    public int[] getOrder() {
        return this.order;
    }

    public WFeedTabsData(ArrayList<String> tabIdsOL, ArrayList<String> tabLabelsOL, int[] tabOrderOL) {
        // Any null or empty input, or an order array whose entries are all zero, selects all three
        // defaults together. Both {0, 0, 0} and an empty order array fall back, while {1, 0, 2} is
        // kept. The lengths of the three inputs are not compared with each other.
        if (tabIdsOL == null || tabIdsOL.size() <= 0 || tabLabelsOL == null || tabLabelsOL.size() <= 0 || tabOrderOL == null || Arrays.equals(tabOrderOL, new int[tabOrderOL.length])) {
            this.ids = tabIdDefaults;
            this.labels = tabLabelDefaults;
            this.order = tabOrderDefaults;
            return;
        }
        this.order = tabOrderOL;
        this.labels = tabLabelsOL;
        this.ids = tabIdsOL;
    }
}
