/*
 * Tests WMetrics's session heartbeat and its Wi-Fi check under Robolectric, against the local
 * servers. The first test signs in, shortens the server's back-off to one second, and waits until
 * the server has counted two heartbeats for that uid. It stops tracking in a finally block. The
 * second test builds a WMetrics by hand on a device whose Wi-Fi network info is null and checks
 * that it reports no Wi-Fi.
 */
package sh.whisper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.eventtracker.EventTracker;
import sh.whisper.remote.LocalServers;
import sh.whisper.remote.WRemote;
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
        // With a one-second back-off, the second heartbeat follows soon enough for await to see
        // it.
        servers.api.setBackOffSeconds(1);
        Whisper.wMetrics.startTrackingTimeInApp();
        try {
            // Two counted heartbeats prove the repeat after the back-off, not just the first send.
            assertTrue(LocalServers.await(() -> servers.api.heartbeatCount(uid) >= 2));
        } finally {
            // Stops tracking even when the wait fails, so the tracking this test started is always
            // ended.
            Whisper.wMetrics.stopTrackingTimeInApp();
        }
    }

    /** A device without Wi-Fi has no Wi-Fi network info: the start still builds its metrics. */
    @Test
    public void theMetricsOfTheStartAreBuiltOnADeviceWithoutWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, since the connectivity queries below need this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // Built directly from the app's remote, a main-thread handler, the event tracker and a
        // Mixpanel instance. Construction must not throw on the missing Wi-Fi info.
        WMetrics metrics = new WMetrics(WRemote.remote(), new Handler(Looper.getMainLooper()),
                EventTracker.getInstance(), MixpanelAPI.getInstance(app, Whisper.MIXPANEL_TOKEN, false));
        assertFalse(metrics.isWifiConnected());
    }
}
