/*
 * Launches WMainActivity through the full app start against the local servers and checks how it
 * reacts to links, to tapped pushes, to the server's version answer and to back presses. launch
 * signs in, builds and resumes the activity, and idles the main looper. stop closes the controller
 * launch stored and resets the server's version answer and the static outdated flag, so one test's
 * state does not leak into the next. Links and tapped notifications reach the running activity
 * through controller.newIntent, and the FragmentNavigator singleton shows which tab or cover ended
 * up on top.
 */
package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import sh.whisper.event.EventBus;
import sh.whisper.fragments.BrowserFragment;
import sh.whisper.fragments.HomeFragment;
import sh.whisper.fragments.ProfileFragment;
import sh.whisper.remote.LocalServers;
import stubs.servers.whisper.WhisperServers;

/**
 * The launcher's own jobs, from the whole start against the local stand-ins: links handed to
 * WNotificationHandler, the in-background flag, the version check's answer, the share sheet, and the
 * covers FragmentNavigator stacks over home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class WMainActivityTest {

    /**
     * Shared by all tests in the class. Its api part lets a test set version answers and look up
     * whisper ids.
     */
    private static WhisperServers servers;
    /**
     * Set by launch and closed by stop, so every test must call launch at least once.
     */
    private ActivityController<WMainActivity> controller;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    private WMainActivity launch(Intent intent) throws Exception {
        LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(WMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void stop() {
        // Restores the default version answer before the next test.
        servers.api.setVersions(0, List.of());
        Whisper.outdated = false;
        controller.close();
    }

    @Test
    public void linksOpenTheWhisperThenTheTabAndTheFlagFollowsTheScreen() throws Exception {
        // The whisper id is looked up by its text in the server's seeded data, so the link points
        // at a whisper that exists.
        String wid = servers.api.widOf("Coffee first");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("whisperapp://wid/" + wid)));
        FragmentNavigator navigator = FragmentNavigator.getInstance();
        assertTrue(LocalServers.await(() -> navigator.getTopFragment() instanceof BrowserFragment));
        // The flag is clear while the activity is resumed; the pause at the end of the test sets
        // it.
        assertFalse(WMainActivity.inBackground);

        // A tab link on the running activity leaves no covers open, so the whisper browser opened
        // above is gone, and it selects tab 1.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("whisperapp://open?tab=1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, navigator.getCoverCount());
        assertEquals(1, navigator.getHomeFragment().getCurrentTab());
        // a tapped push of an unknown type with a link to a tab opens that tab
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage.Builder("s@gcm.googleapis.com")
                .addData("push_type", "promo_spring").addData("deep_link", "whisperapp://open?tab=3").addData("notification_id", "78").build());
        // The notification's content intent is unwrapped to the Intent it would start, and that
        // Intent is delivered as if the user had tapped it.
        controller.newIntent(shadowOf(shadowOf((NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(78).contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, navigator.getHomeFragment().getCurrentTab());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("whisperapp://whisper/" + wid)));
        assertTrue(LocalServers.await(() -> navigator.getTopFragment() instanceof BrowserFragment));

        controller.pause();
        assertTrue(WMainActivity.inBackground);
    }

    @Test
    public void aLinkThatStartsTheAppOpensItsTab() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("whisperapp://open?tab=3")));
        assertEquals(3, FragmentNavigator.getInstance().getHomeFragment().getCurrentTab());
    }

    @Test
    public void outOfDateVersionIsToldAndBannedVersionLeadsToTheStoreAndCloses() throws Exception {
        // A server minimum one above this build's version code marks the app outdated without
        // banning it.
        servers.api.setVersions(Whisper.versionCode + 1, List.of());
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(LocalServers.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("A new version is available.", ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertTrue(Whisper.outdated);
        // Closed here so the second launch starts a fresh activity; stop closes that one.
        controller.close();

        // Listing the current version code bans this build, even with a minimum of zero.
        servers.api.setVersions(0, List.of(Whisper.versionCode));
        WMainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Waits for a dialog other than the first, since getLatestDialog keeps returning the
        // earlier one until a new one appears.
        assertTrue(LocalServers.await(() -> ShadowDialog.getLatestDialog() != told));
        AlertDialog banned = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(banned).isCancelable());
        banned.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Started intents with no data are skipped; the first one with data is the store link.
        while (started != null && started.getData() == null) {
            started = shadowOf(activity).getNextStartedActivity(); // the permission requests before it
        }
        assertTrue(started.getData().toString().startsWith("market://details"));
        // Once the store is opened, the banned build finishes its activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coversStackOverHomeAndBackReturns() throws Exception {
        WMainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        FragmentNavigator navigator = FragmentNavigator.getInstance();
        assertTrue(navigator.getTopFragment() instanceof HomeFragment);

        // The profile cover is on top as soon as publishEvent returns, without idling the looper.
        EventBus.publishEvent("add_profile_fragment");
        assertTrue(navigator.getTopFragment() instanceof ProfileFragment);
        assertEquals(1, navigator.getCoverCount());

        activity.onBackPressed();
        // The looper is idled before the checks, so the work posted by the back press has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, navigator.getCoverCount());
        assertTrue(navigator.getTopFragment() instanceof HomeFragment);
    }
}
