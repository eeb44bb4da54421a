/*
 * Checks how a whisper's cell type is chosen from its own type and its feed, that the factory
 * builds the matching class, and how a poll card votes. The vote test binds a poll whisper to a
 * card, clicks both options, and reads the result back from the whisper's fields. It then binds
 * the same whisper to a fresh card, which must rebuild the voted state from those fields alone.
 * The helper walks the view tree to find the option views.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sh.whisper.data.W;
import sh.whisper.data.WFeed;

/** Which cell a whisper gets in a feed, and a poll card's vote. */
@RunWith(RobolectricTestRunner.class)
public class WCellTest {

    @Test
    public void cardsKeepTheirTypeAndWhispersGetTheirFeedsCell() {
        W card = new W();
        // A cell type already set on the whisper wins over the type the feed would give.
        card.cellType = WCell.WCellType.TYPE_POLLCARD;
        assertEquals(WCell.WCellType.TYPE_POLLCARD, WCell.getCellType(card, new WFeed(W.WType.WNearby)));

        W plain = new W();
        // A whisper with the default cell type takes its cell from the feed: WNearby gives
        // TYPE_NEARBY, WMyFeed gives TYPE_GROUP_GRID and WPopular gives TYPE_REGULAR.
        assertEquals(WCell.WCellType.TYPE_NEARBY, WCell.getCellType(plain, new WFeed(W.WType.WNearby)));
        assertEquals(WCell.WCellType.TYPE_GROUP_GRID, WCell.getCellType(plain, new WFeed(W.WType.WMyFeed)));
        assertEquals(WCell.WCellType.TYPE_REGULAR, WCell.getCellType(plain, new WFeed(W.WType.WPopular)));
    }

    @Test
    public void createCellMakesTheCellOfTheType() {
        assertTrue(WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_NEARBY) instanceof WNearbyWhisperCell);
        assertTrue(WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_REGULAR) instanceof WWhisperCell);
    }

    @Test
    public void pollTakesOneVoteAndKeepsIt() throws Exception {
        W w = new W();
        w.wid = "poll1";
        w.cellType = WCell.WCellType.TYPE_POLLCARD;
        // There are two options: "a" (Yes) with 1 vote and "b" (No) with 3.
        w.cardJsonString = "{\"content\":{\"question\":\"Q?\",\"options\":["
                + "{\"id\":\"a\",\"option_text\":\"Yes\",\"current_vote_count\":1},"
                + "{\"id\":\"b\",\"option_text\":\"No\",\"current_vote_count\":3}]}}";
        WCell card = WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_POLLCARD);
        card.setwFeed(new WFeed(W.WType.WPopular));
        card.setW(w);

        // The options come back in depth-first view order, so index 0 is taken to be "a".
        WPollOption yes = findOptions(card)[0];
        WPollOption no = findOptions(card)[1];
        yes.performClick();
        // The second click must change nothing: the vote stays on "a".
        no.performClick();

        // The chosen option's id is stored on the whisper itself.
        assertEquals("a", w.extraString);
        JSONObject first = new JSONObject(w.cardJsonString).getJSONObject("content").getJSONArray("options").getJSONObject(0);
        // The vote is written back into cardJsonString: option "a" goes from 1 to 2.
        assertEquals(2, first.getInt("current_vote_count"));

        // A new card bound to the same whisper must show "a" as voted from the stored state alone.
        WCell again = WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_POLLCARD);
        again.setwFeed(new WFeed(W.WType.WPopular));
        again.setW(w);
        assertTrue(findOptions(again)[0].isVoted());
        assertFalse(findOptions(again)[1].isVoted());
    }

    /**
     * Returns the WPollOption views in depth-first order, with each group's children taken by
     * index. If none are found the array is empty, and the callers' [0] throws.
     */
    private static WPollOption[] findOptions(View root) {
        java.util.List<WPollOption> found = new java.util.ArrayList<>();
        collect(root, found);
        return found.toArray(new WPollOption[0]);
    }

    /**
     * The walk stops descending at a WPollOption, so any option nested inside another option is
     * not collected.
     */
    private static void collect(View v, java.util.List<WPollOption> found) {
        if (v instanceof WPollOption) {
            found.add((WPollOption) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }
}
