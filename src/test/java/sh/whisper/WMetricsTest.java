package sh.whisper;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sh.whisper.remote.LocalServers;
import stubs.servers.whisper.WhisperServers;

/** The session heartbeat: sent while the app is in use, again after the server's back-off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class WMetricsTest {
    private static WhisperServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Test
    public void heartbeatIsSentAndRepeatedAfterTheBackOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; the older stack's "ah" header hashes it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String uid = LocalServers.pointAppAndSignIn(app);
        servers.api.setBackOffSeconds(1);
        Whisper.wMetrics.startTrackingTimeInApp();
        try {
            assertTrue(LocalServers.await(() -> servers.api.heartbeatCount(uid) >= 2));
        } finally {
            Whisper.wMetrics.stopTrackingTimeInApp();
        }
    }
}
