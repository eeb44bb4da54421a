/*
 * Tests two things: what `WBackupAgent` keeps when restoring the preferences backup, and how
 * `WLocation` takes a location fix and decides whether to publish it. `restore` wraps the given
 * entry lines in the XML map form of a shared-preferences file and passes it to a new agent as one
 * entity under `PREFS_BACKUP_KEY`. The location tests use reflection to put a fused client into
 * the shared `WLocation` and to clear its static `lastLocation`, so each step starts from a known
 * fix. The published events are recorded through `EventBus`.
 */
package sh.whisper.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sh.whisper.LocalWhisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;

/** The backup agent's restore (only the uid and the PIN flags come back) and the location fix. */
@RunWith(RobolectricTestRunner.class)
public class BackupAndLocationTest {

    private static void restore(String... lines) {
        // Each line is one typed entry, such as `<boolean name=... value=... />`, inside `<map>`,
        // which is the layout of a preferences file.
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + String.join("\n", lines) + "\n</map>\n";
        // A new agent for each restore, so no state carries over between the two calls in the
        // test.
        WBackupAgent agent = Robolectric.buildBackupAgent(WBackupAgent.class).create().get();
        // App version 1, with no new-state descriptor.
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create(WBackupAgent.PREFS_BACKUP_KEY, xml.getBytes(UTF_8))).build(), 1, null);
    }

    @Test
    public void restoreKeepsOnlyTheUidAndPinFlagsAndNeedsTheUid() {
        // Clears all preferences so no uid from another test is present; the first restore must
        // run without one.
        WhisperPreferences.clearAll();
        // A backup without a uid: the restore is marked as failed and the PIN flags are not taken.
        restore("    <boolean name=\"pin_exists\" value=\"true\" />", "    <boolean name=\"pin_enabled\" value=\"true\" />");
        assertTrue(WhisperPreferences.isAppRestoreFailed());
        assertFalse(WhisperPreferences.isPinExists());

        // A messaging key set before the restore; the restore is expected to remove it.
        WhisperPreferences.setTtKey("key-of-this-install");
        restore("    <string name=\"ai.brireno.medialabauth.uid\">u-42</string>",
                "    <boolean name=\"show_nsfw\" value=\"false\" />",
                "    <boolean name=\"pin_exists\" value=\"true\" />",
                "    <boolean name=\"pin_enabled\" value=\"true\" />");
        assertEquals("u-42", WhisperPreferences.getUid());
        assertTrue(WhisperPreferences.isPinExists() && WhisperPreferences.isPinEnabled());
        // The backup says false but the value stays true, because `show_nsfw` is not one of the
        // keys the restore takes.
        assertTrue(WhisperPreferences.isShowNsfw());
        assertNull(WhisperPreferences.getTtKey());
        assertFalse(WhisperPreferences.isAppRestoreFailed());
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    @Config(application = LocalWhisper.class) // the fix is sent to the API stand-in
    public void theCachedFixIsTakenAndAMoveOfTwentyMetresOrLessIsNotPublished() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The coarse permission is granted before any fix is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A one-element array, so the anonymous client always returns the current fix and the test
        // can swap it between steps.
        Location[] fix = {at(40.0, -73.0)};
        // The fused provider of a device with Play services, giving its cached fix.
        FusedLocationProviderClient fused = new FusedLocationProviderClient(app) {
            @Override
            public Task<Location> getLastLocation() {
                return Tasks.forResult(fix[0]);
            }
        };
        WLocation location = WLocation.getSharedInstance();
        // The private field of the shared instance is replaced, so every request in this test goes
        // through the fake client.
        Field client = WLocation.class.getDeclaredField("fusedLocationClient");
        client.setAccessible(true);
        client.set(location, fused);
        Field last = WLocation.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        // The static last location is cleared, so the first fix is taken as new rather than
        // compared with one left by another test.
        last.set(null, null);
        List<String> published = new ArrayList<>();
        Subscriber recorder = (name, value, bundle) -> published.add(name);
        EventBus.subscribe("refresh_location", recorder);
        Bundle onDelta = new Bundle();
        // With forced publishing off, a new fix replaces the current one, and is published, only
        // when it moved far enough.
        onDelta.putBoolean(WLocation.KEY_FORCE_PUBLISH, false);
        try {
            location.getLastLocation();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40.0, location.getLocation().getLatitude(), 1e-9);

            // 0.0001° of latitude is about 111,320 m × 0.0001 ≈ 11 m, which is not more than 20 m:
            // the old position stays and nothing is published.
            fix[0] = at(40.0001, -73.0); // about 11 m
            EventBus.publish("request_refresh_last_location", null, onDelta);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40.0, location.getLocation().getLatitude(), 1e-9);
            assertTrue(published.isEmpty());

            // 0.001° ≈ 111 m, which is more than 20 m: the fix replaces the old one and exactly
            // one `refresh_location` is published.
            fix[0] = at(40.001, -73.0); // about 111 m
            EventBus.publish("request_refresh_last_location", null, onDelta);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(40.001, location.getLocation().getLatitude(), 1e-9);
            assertEquals(List.of("refresh_location"), published);
        } finally {
            // `EventBus` is static, so the recorder is removed even when an assertion fails;
            // otherwise it would keep collecting events in later tests.
            EventBus.unsubscribeFromAll(recorder);
        }
    }

    /** Without a fix at hand, the last position given out is given again: the noised one, not the exact fix. */
    @Test
    public void withoutAFixTheLastNoisedPositionIsGivenAgain() throws Exception {
        Field last = WLocation.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        Location precise = at(40.0, -73.0);
        // A precise fix with 5 m accuracy: the getters hand out a noised position rather than
        // these exact coordinates.
        precise.setAccuracy(5);
        last.set(null, precise);
        // The position handed out while the fix is present; it becomes the remembered value.
        double lat = WhisperPreferences.getLatitude();
        double lon = WhisperPreferences.getLongitude();
        // With the fix cleared, the getters have no fix to read.
        last.set(null, null);
        // A delta of 0 means exactly the same values, not the fix's 40.0, −73.0.
        assertEquals((float) lat, WhisperPreferences.getLatitude(), 0);
        assertEquals((float) lon, WhisperPreferences.getLongitude(), 0);
    }
}
