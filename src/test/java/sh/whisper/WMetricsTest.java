package sh.whisper;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sh.whisper.data.WhisperPreferences;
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
        String uid = LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        // The auth SDK keeps its session per process; this test's app gets the uid as the SDK stores it.
        WhisperPreferences.setUid(uid);
        servers.api.setBackOffSeconds(1);
        Whisper.wMetrics.startTrackingTimeInApp();
        try {
            assertTrue(LocalServers.await(() -> servers.api.heartbeatCount(uid) >= 2));
        } finally {
            Whisper.wMetrics.stopTrackingTimeInApp();
        }
    }
}
