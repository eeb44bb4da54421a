/*
 * Checks the toggle cell's click handling and both video player singletons. Each player is handed
 * parallel lists of urls, containers, ids and overlay flags, plus an index into them and a key.
 * The checks are that the player's view lands in the given container, that a call without the
 * owning key leaves the player where it is, and that a later url with a query string replaces the
 * current item. Each player is released at the end through its static releasePlayer.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The toggle cell, and the two video players as the cells hand them a video and its container. */
@RunWith(RobolectricTestRunner.class)
public class ToggleAndVideoTest {

    @Test
    public void theToggleCellFlipsOnATapUnlessToldNotTo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WToggleCell cell = new WToggleCell(activity);
        List<Boolean> seen = new ArrayList<>();
        // The listener records every state it is told about, in order.
        cell.setOnToggleListener((v, checked) -> seen.add(checked));
        cell.performClick();
        cell.performClick();
        // After this call, the third click still reaches the listener but leaves the state at
        // false. The result is true, false, false rather than a third flip.
        cell.setShouldToggleStateOnClick(false);
        cell.performClick();
        assertEquals(List.of(true, false, false), seen);
    }

    @Test
    public void eachPlayerPlaysIntoTheCellsContainerAndHoldsItForItsKey() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout cell = new FrameLayout(activity);
        FrameLayout other = new FrameLayout(activity);
        // The assertions look only at where the player's view goes and at its playing flag, not at
        // the media.
        ArrayList<String> urls = new ArrayList<>(List.of("http://localhost:9/a.mp4"));
        ArrayList<String> ids = new ArrayList<>(List.of("w1"));
        // The lists are read in step: the index argument 0 picks the url, container, id and
        // overlay flag at position 0.
        ArrayList<Boolean> overlay = new ArrayList<>(List.of(false));

        WhisperVideoPlayer player = WhisperVideoPlayer.getInstance();
        player.play(urls, new ArrayList<ViewGroup>(List.of(cell)), ids, 0, true, 300, 300, "feed", activity, overlay, false);
        // Playing attaches the player's view inside the container that the cell handed over.
        assertTrue(cell.getChildCount() > 0);
        assertTrue(player.isPlaying());
        // another caller without the key does not take the player
        player.play(new ArrayList<>(List.of("http://localhost:9/b.mp4")), new ArrayList<ViewGroup>(List.of(other)), ids, 0, true, 300, 300, null, activity, overlay, false);
        // The other container stays empty because the player stays with the cell that played under
        // the "feed" key.
        assertEquals(0, other.getChildCount());
        player.pause();
        assertFalse(player.isPlaying());
        // Releasing clears the static instance, which isActive then reports.
        WhisperVideoPlayer.releasePlayer();
        assertFalse(WhisperVideoPlayer.isActive());

        FrameLayout olderCell = new FrameLayout(activity);
        // The older player takes the same arguments, here under the "browser" key. Fresh lists are
        // built because the release above emptied the ones handed to the first player.
        WVideoPlayer older = WVideoPlayer.getInstance();
        // (releasing empties the lists it was handed)
        older.play(new ArrayList<>(List.of("http://localhost:9/a.mp4")), new ArrayList<ViewGroup>(List.of(olderCell)),
                new ArrayList<>(List.of("w1")), 0, true, 300, 300, "browser", activity, new ArrayList<>(List.of(false)), false);
        assertTrue(olderCell.getChildCount() > 0);
        assertTrue(older.isPlaying());
        WVideoPlayer.releasePlayer();
        // After release, no instance of the older player is left.
        assertFalse(WVideoPlayer.playerInstanceExists());
    }

    @Test
    public void aVideoUrlWithAQueryStringPlaysThatVideoNotThePreviousOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout cell = new FrameLayout(activity);
        WhisperVideoPlayer player = WhisperVideoPlayer.getInstance();
        player.play(new ArrayList<>(List.of("http://localhost:9/a.mp4")), new ArrayList<ViewGroup>(List.of(cell)),
                new ArrayList<>(List.of("w1")), 0, true, 300, 300, "feed", activity, new ArrayList<>(List.of(false)), false);
        // a signed url: its last dot is followed by the query string
        String signed = "http://localhost:9/b.mp4?sig=1";
        // The second call uses the same cell with a new id and a url whose last dot is followed by
        // a query string.
        player.play(new ArrayList<>(List.of(signed)), new ArrayList<ViewGroup>(List.of(cell)),
                new ArrayList<>(List.of("w2")), 0, true, 300, 300, "feed", activity, new ArrayList<>(List.of(false)), false);

        // The private field named "player" is read by reflection. Renaming that field makes this
        // line throw NoSuchFieldException.
        java.lang.reflect.Field exo = WhisperVideoPlayer.class.getDeclaredField("player");
        exo.setAccessible(true);
        com.google.android.exoplayer2.Player playing = (com.google.android.exoplayer2.Player) exo.get(player);
        // The current item's uri must equal the whole signed url, query included, so it is
        // b.mp4?sig=1 and not a.mp4.
        assertEquals(signed, playing.getCurrentMediaItem().playbackProperties.uri.toString());
        WhisperVideoPlayer.releasePlayer();
    }
}
