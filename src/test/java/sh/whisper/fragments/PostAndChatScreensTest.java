package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sh.whisper.LocalWhisper;
import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WCell;

/** The post browser, posting, and the chat and activity tabs behind the PIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = LocalWhisper.class)
public class PostAndChatScreensTest {
    private Screens s;

    @Before
    public void launch() throws Exception {
        s = Screens.launch();
    }

    @After
    public void close() {
        WhisperPreferences.setPinEnabled(false);
        Pin.setValidated(false);
        s.close();
    }

    @Test
    public void tappedCellOpensTheBrowserWhereHeartReplyAndChatWork() throws Exception {
        String wid = Screens.servers.api.seedWhisper("erin", "Erin", "Heart me", null);
        s.click(s.text("POPULAR"));
        assertTrue(s.await(() -> !s.views(WCell.class, c -> c.isShown() && c.whisper != null && wid.equals(c.whisper.wid)).isEmpty()));
        s.click(s.views(WCell.class, c -> c.isShown() && c.whisper != null && wid.equals(c.whisper.wid)).get(0));
        assertTrue(s.top() instanceof BrowserFragment);

        assertTrue(s.await(() -> s.root().findViewById(R.id.heart_meta) != null && s.root().findViewById(R.id.heart_meta).isShown()));
        s.click(s.root().findViewById(R.id.heart_meta));
        assertTrue(s.await(() -> Screens.servers.api.hearts(wid) == 1));

        s.click(s.root().findViewById(R.id.reply_meta));
        assertTrue(s.top() instanceof WhisperCreateFragment);
        s.navigator.popCover();
        s.click(s.root().findViewById(R.id.chat_meta));
        assertTrue(s.top() instanceof WMessageFragment);
    }

    @Test
    public void failedPostGoesToTheRetryQueueAndIsSentLater() throws Exception {
        Screens.servers.api.failNext("/whisper/add", 500, 1);
        W w = new W();
        w.text = "Posted on the second try";
        WhisperAddManager.getInstance().createWhisper(w, null);
        assertTrue(s.await(() -> WhisperAddManager.getInstance().getQueuedWhispers().size() == 1));
        assertTrue(s.await(() -> Screens.servers.api.widOf("Posted on the second try") != null));
        assertEquals(0, WhisperAddManager.getInstance().getQueuedWhispers().size());
    }

    @Test
    public void chatTabAsksForThePinAndOpensWithTheRightOne() throws Exception {
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        WhisperPreferences.setPin("2468");
        Pin.setValidated(false);
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        assertTrue(s.top() instanceof PinFragment);
        EditText pin = s.top().getView().findViewById(R.id.pin_input);
        pin.setText("1111");
        assertTrue(s.top() instanceof PinFragment);
        pin.setText("2468");
        s.idle();
        assertTrue(s.top() instanceof HomeFragment);
        assertTrue(s.await(() -> s.text("Protected by PIN") == null));
    }

    @Test
    public void activityTabIsGatedByThePin() throws Exception {
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        WhisperPreferences.setPin("2468");
        Pin.setValidated(false);
        s.navigator.getHomeFragment().selectTab(3);
        s.idle();
        assertTrue(s.top() instanceof PinFragment);
        s.navigator.onBackPressed();
        s.idle();
        assertTrue(s.text("Protected by PIN") != null);
    }
}
