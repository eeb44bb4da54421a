/*
 * Drives the whisper browser opened by tapping a Popular cell, along with posting through
 * WhisperAddManager, the PIN gate on the chat and activity tabs, sharing and the rating dialog.
 * openInBrowser seeds a whisper, taps its cell and checks the browser is on top; tapShare empties
 * the started-activity queue before tapping share, so the next started activity is the chooser.
 * Effects are checked on the server through Screens.servers, in places by reading its fields
 * through reflection. pinOff runs after every test, so each one leaves the PIN turned off whatever
 * it set.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WCell;

/** The post browser, posting, and the chat and activity tabs behind the PIN. */
public class PostAndChatScreensTest extends ScreensTest {
    @After
    public void pinOff() {
        WhisperPreferences.setPinEnabled(false);
    }

    @Test
    public void tappedCellOpensTheBrowserWhereHeartReplyAndChatWork() throws Exception {
        String wid = openInBrowser("erin", "Heart me");

        assertTrue(s.await(() -> s.root().findViewById(R.id.heart_meta) != null && s.root().findViewById(R.id.heart_meta).isShown()));
        s.click(s.root().findViewById(R.id.heart_meta));
        // The heart must reach the server as exactly one heart on that whisper.
        assertTrue(s.await(() -> Screens.servers.api.hearts(wid) == 1));

        s.click(s.root().findViewById(R.id.reply_meta));
        assertTrue(s.top() instanceof WhisperCreateFragment);
        // The reply screen is closed so the chat button of the browser beneath can be tapped.
        s.navigator.popCover();
        s.click(s.root().findViewById(R.id.chat_meta));
        assertTrue(s.top() instanceof WMessageFragment);
        WMessageFragment chat = (WMessageFragment) s.top();
        EditText input = Screens.views(chat.getView(), EditText.class, View::isShown).get(0);
        input.setText("Hi Erin");
        // The message is sent by calling the fragment directly once the text is in the first shown
        // input.
        chat.sendChatMessage();
        // The sent text must be among the messages the poster has not yet acknowledged.
        assertTrue(s.await(() -> String.join("", Screens.servers.messaging.unacked("erin")).contains("Hi Erin")));
    }

    @Test
    public void rateDialogSendsTheUnhappyUsersFeedback() throws Exception {
        // nine hearts given before, no active day yet; the tenth heart is given in the browser
        openInBrowser("gus", "Love me");
        assertTrue(s.await(() -> s.root().findViewById(R.id.heart_meta) != null && s.root().findViewById(R.id.heart_meta).isShown()));
        // Set after the browser is up, so the counts take effect at the ninth heart with no
        // lookback window.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("heart_prompts", 9).putInt("rating_lookback_window", 0).commit();
        // three active days: the app is resumed on a day after the last one, three times (its heartbeat counts the day);
        // after two, the tenth heart shows no dialog, and taking it back leaves the tenth for the third day
        for (int day = 1; day <= 3; day++) {
            // The last heartbeat is put a day back before each resume, so every resume counts as a
            // new active day.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putLong("app_rating_last_heartbeat", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).commit();
            s.controller.pause().resume();
            s.idle();
            if (day == 2) {
                s.click(s.root().findViewById(R.id.heart_meta));
                assertNull(ShadowDialog.getLatestDialog());
                s.click(s.root().findViewById(R.id.heart_meta));
            }
        }
        s.click(s.root().findViewById(R.id.heart_meta));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing and must contain the love_whisper question.
        assertTrue(dialog.isShowing() && !Screens.views(dialog.getWindow().getDecorView(), TextView.class,
                t -> t.getText().toString().contains(dialog.getContext().getString(R.string.love_whisper))).isEmpty());
        s.click(Screens.views(dialog.getWindow().getDecorView(), TextView.class, t -> "Not really".contentEquals(t.getText())).get(0));
        Screens.views(dialog.getWindow().getDecorView(), EditText.class, t -> true).get(0).setText("Too slow");
        // A short settle lets the typed feedback register before the send button is tapped.
        s.settle(200);
        s.click(Screens.views(dialog.getWindow().getDecorView(), TextView.class,
                t -> dialog.getContext().getString(R.string.send_feedback).contentEquals(t.getText())).get(0));
        // Sending closes the dialog and marks the app as rated.
        assertTrue(!dialog.isShowing() && WhisperPreferences.hasRatedApp());
        // The server keeps the feedback in a field named feedback, read through reflection and
        // matched by its text.
        Field sent = Screens.servers.api.getClass().getDeclaredField("feedback");
        sent.setAccessible(true);
        assertTrue(s.await(() -> { try { return sent.get(Screens.servers.api).toString().contains("Too slow"); } catch (IllegalAccessException e) { return false; } }));
    }

    /** A new whisper by the poster, opened as the user opens it: tapped in the Popular feed. */
    private String openInBrowser(String poster, String text) throws Exception {
        // The poster's name is used both as the id and as the shown name.
        String wid = Screens.servers.api.seedWhisper(poster, poster, text, null);
        s.click(s.text("POPULAR"));
        assertTrue(s.await(() -> !s.views(WCell.class, c -> c.isShown() && c.whisper != null && wid.equals(c.whisper.wid)).isEmpty()));
        s.click(s.views(WCell.class, c -> c.isShown() && c.whisper != null && wid.equals(c.whisper.wid)).get(0));
        // Tapping the cell must put the browser on top.
        assertTrue(s.top() instanceof BrowserFragment);
        return wid;
    }

    @Test
    public void browserMenuFlagsTheWhisper() throws Exception {
        String wid = openInBrowser("ivy", "Flag me");
        assertTrue(s.await(() -> !s.views(View.class, v -> v.getId() == R.id.overflow_button && v.isShown()).isEmpty()));
        s.click(s.views(View.class, v -> v.getId() == R.id.overflow_button && v.isShown()).get(0));
        s.click(s.text(s.root().getContext().getString(R.string.whisper_flag_label)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Field flagged = Screens.servers.api.getClass().getDeclaredField("flaggedByUid");
        flagged.setAccessible(true);
        // The map is fetched once, so the wait sees the flag only if the server adds to this same
        // map rather than replacing it.
        Map<?, ?> byUid = (Map<?, ?>) flagged.get(Screens.servers.api);
        assertTrue(s.await(() -> byUid.containsKey(Screens.uid) && ((Set<?>) byUid.get(Screens.uid)).contains(wid)));
    }

    @Test
    public void failedPostGoesToTheRetryQueueAndIsSentLater() throws Exception {
        // One failure is queued for the add path, so the first attempt fails and the queued retry
        // succeeds.
        Screens.servers.api.failNext("/whisper/add", 500, 1);
        W w = new W();
        w.text = "Posted on the second try";
        List<Boolean> answers = new ArrayList<>();
        // the create screen hears of the failure as this listener does
        WhisperAddManager.getInstance().createWhisper(w, (id, success, data) -> answers.add(success));
        // The failed post must land in the queue once and its listener must hear a single failure.
        assertTrue(s.await(() -> WhisperAddManager.getInstance().getQueuedWhispers().size() == 1));
        assertEquals(List.of(false), answers);
        assertTrue(s.await(() -> Screens.servers.api.widOf("Posted on the second try") != null));
        // Once the server has the whisper, the queue must empty again.
        assertTrue(s.await(() -> WhisperAddManager.getInstance().getQueuedWhispers().isEmpty()));
    }

    @Test
    public void chatTabAsksForThePinAndOpensWithTheRightOne() throws Exception {
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        // The PIN is kept locally here, so it is checked on the device without the server.
        WhisperPreferences.setPin("2468");
        Pin.setValidated(false);
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        assertTrue(s.top() instanceof PinFragment);
        EditText pin = s.top().getView().findViewById(R.id.pin_input);
        // A wrong PIN leaves the PIN screen on top.
        pin.setText("1111");
        assertTrue(s.top() instanceof PinFragment);
        pin.setText("2468");
        s.idle();
        assertTrue(s.top() instanceof HomeFragment);
        assertTrue(s.await(() -> s.text("Protected by PIN") == null));

        // a restored account: the PIN is kept on the server only, and the right one unlocks
        AtomicBoolean kept = new AtomicBoolean();
        // The server keeps a PIN that is never stored on the device, as for a restored account.
        WhisperRemoteClient.getInstance().setPin("1357", (id, ok, data) -> kept.set(ok));
        assertTrue(s.await(kept::get));
        // With the local PIN cleared, the typed PIN can only be checked against the server.
        WhisperPreferences.setPin(null);
        Pin.setValidated(false);
        s.open("showpin", null);
        ((EditText) s.top().getView().findViewById(R.id.pin_input)).setText("1357");
        assertTrue(s.await(() -> s.top() instanceof HomeFragment));
    }

    @Test
    public void wrongPinTypedAgainWhileTheServerChecksItStaysLocked() throws Exception {
        // a restored account: the PIN is kept on the server only
        AtomicBoolean kept = new AtomicBoolean();
        WhisperRemoteClient.getInstance().setPin("1357", (id, ok, data) -> kept.set(ok));
        assertTrue(s.await(kept::get));
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        WhisperPreferences.setPin(null);
        Pin.setValidated(false);
        EditText pin = s.open("showpin", null).getView().findViewById(R.id.pin_input);
        // the same wrong digits again before the server has answered the first try
        pin.setText("2468");
        // The same wrong PIN is typed twice before the first check is answered; neither may
        // unlock.
        pin.setText("2468");
        assertTrue(!Pin.isValidated(null));
        assertTrue(s.await(() -> s.text(s.root().getContext().getString(R.string.pin_wrong)) != null));
        // The settle leaves time for any late answer, and the PIN screen must still be on top and
        // unvalidated.
        s.settle(500);
        assertTrue(s.top() instanceof PinFragment);
        assertTrue(!Pin.isValidated(null));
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
        // Backing out of the PIN screen leaves the tab showing its locked placeholder.
        s.navigator.onBackPressed();
        s.idle();
        assertTrue(s.text("Protected by PIN") != null);
    }

    @Test
    public void shareButtonOffersALinkThatLeadsToTheWhisper() throws Exception {
        String wid = openInBrowser(Screens.uid, "Share me"); // share shows on one's own whispers
        ShadowActivity activity = tapShare();
        assertTrue(s.await(() -> activity.peekNextStartedActivity() != null));
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is opened as a real HTTP request with redirects off, so the 302 and its
        // Location header are seen as sent.
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals("whisper/" + wid, c.getHeaderField("Location"));
    }

    @Test
    public void shareWithNoLinkOpensNoChooserUntilALinkComes() throws Exception {
        openInBrowser(Screens.uid, "No link for me");
        // One failure is queued for the share link, so the first tap gets no link and the second
        // gets one.
        Screens.servers.api.failNext("/share/link", 500, 1);
        ShadowActivity activity = tapShare();
        s.settle(1000);
        // No chooser may start within the settle after the failed link.
        assertNull(activity.peekNextStartedActivity());
        tapShare();
        assertTrue(s.await(() -> activity.peekNextStartedActivity() != null));
    }

    /** Taps share in the browser, with no activity started before it left in the queue. */
    private ShadowActivity tapShare() throws Exception {
        ShadowActivity activity = shadowOf(s.controller.get());
        // Each call pops one started activity until the queue is empty.
        while (activity.getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        assertTrue(s.await(() -> s.root().findViewById(R.id.share_button) != null && s.root().findViewById(R.id.share_button).isShown()));
        s.click(s.root().findViewById(R.id.share_button));
        return activity;
    }
}
