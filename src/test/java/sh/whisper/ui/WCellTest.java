package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sh.whisper.data.W;
import sh.whisper.data.WFeed;

/** Which cell a whisper gets in a feed. */
@RunWith(RobolectricTestRunner.class)
public class WCellTest {

    @Test
    public void cardsKeepTheirTypeAndWhispersGetTheirFeedsCell() {
        W card = new W();
        card.cellType = WCell.WCellType.TYPE_POLLCARD;
        assertEquals(WCell.WCellType.TYPE_POLLCARD, WCell.getCellType(card, new WFeed(W.WType.WNearby)));

        W plain = new W();
        assertEquals(WCell.WCellType.TYPE_NEARBY, WCell.getCellType(plain, new WFeed(W.WType.WNearby)));
        assertEquals(WCell.WCellType.TYPE_GROUP_GRID, WCell.getCellType(plain, new WFeed(W.WType.WMyFeed)));
        assertEquals(WCell.WCellType.TYPE_REGULAR, WCell.getCellType(plain, new WFeed(W.WType.WPopular)));
    }

    @Test
    public void createCellMakesTheCellOfTheType() {
        assertTrue(WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_NEARBY) instanceof WNearbyWhisperCell);
        assertTrue(WCell.createCell(RuntimeEnvironment.getApplication(), WCell.WCellType.TYPE_REGULAR) instanceof WWhisperCell);
    }
}
