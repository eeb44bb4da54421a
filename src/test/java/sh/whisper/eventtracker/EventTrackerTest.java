/*
 * Tests how `EventTracker` uploads its queue to the analytics server. Ten queued events are sent
 * at once, a single event waits for the 20-second timer, and events from a failed upload are sent
 * by the next flush. Before each test, the user signs in, earlier events are flushed, and the
 * count the server already holds for the uid is taken as the baseline. Time is moved forward with
 * the main looper's clock for the timer and with real sleeps for the upload threads.
 */
package sh.whisper.eventtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.time.Duration;

import sh.whisper.LocalWhisper;
import sh.whisper.remote.LocalServers;
import sh.whisper.tracking.Analytics;
import stubs.servers.analytics.AnalyticsServer;

/** The event tracker batches events and uploads them: at once when 10 are queued, else every 20 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class EventTrackerTest {
    // LocalWhisper's start points EventUploader at the analytics stand-in
    private AnalyticsServer server;
    /**
     * A process-wide instance, so events queued by other tests may still be waiting;
     * `signInAndFlush` sends them before the baseline is taken.
     */
    private final EventTracker tracker = EventTracker.getInstance();
    private String uid;
    private int before;

    /** A signed-in user whose earlier events are all sent: the test counts from there. */
    @Before
    public void signInAndFlush() throws Exception {
        server = AnalyticsServer.shared();
        tracker.init(RuntimeEnvironment.getApplication());
        uid = LocalServers.signIn(RuntimeEnvironment.getApplication());
        // Sends whatever is queued; the sleep that follows gives the upload time to arrive before
        // `before` is read.
        tracker.flushEvents();
        Thread.sleep(1500);
        before = server.events(uid).size();
    }

    @Test
    public void tenQueuedEventsAreUploadedWithoutWaitingForTheTimer() throws Exception {

        // Nine events, one short of the ten that start an upload.
        for (int i = 0; i < 9; i++) {
            tracker.trackEvent("Event " + i, new Pair<>("n", i));
        }
        // After 1.5 s the server count is unchanged, so nine events did not start an upload.
        Thread.sleep(1500);
        assertEquals(before, server.events(uid).size());

        // The tenth queued event starts the upload without the timer.
        tracker.trackEvent("Event 9");
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, running main-looper work in between, because the upload may be
        // started from there.
        while (server.events(uid).size() < before + 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(server.events(uid).size() >= before + 10);
        // The first new event on the server is `Event 0`: the batch arrives in the order the
        // events were queued.
        assertEquals("Event 0", server.events(uid).get(before).get("event").getAsString());
    }

    @Test
    public void aSingleAppEventWaitsForTheTwentySecondFlush() throws Exception {

        Analytics.trackEvent("Push Opened", new BasicNameValuePair("Type", "reply"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Moves the main looper's clock 18 s, which is still under the 20 s flush interval.
        main.idleFor(Duration.ofSeconds(18));
        // A real-time pause, so an upload that had been started would have arrived before the
        // count is checked.
        Thread.sleep(1000);
        assertEquals(before, server.events(uid).size());

        // 18 + 3 = 21 s, which is past the 20 s mark, so the timer's flush goes out.
        main.idleFor(Duration.ofSeconds(3));
        assertTrue(LocalServers.await(() -> server.events(uid).size() > before));
        assertEquals("reply", server.events(uid).get(before).getAsJsonObject("properties").get("Type").getAsString());
    }

    /** An upload that fails leaves the events queued for a later flush, which sends them. */
    @Test
    public void eventsOfAFailedUploadGoOutWithTheNextFlush() throws Exception {
        // The URL is saved so the `finally` block can put it back.
        String url = EventUploader.BASE_URL;
        int closedPort;
        // Binds a free port and closes the socket right away, so nothing listens there and uploads
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        EventUploader.BASE_URL = "http://127.0.0.1:" + closedPort + "/";
        try {
            for (int i = 0; i < 10; i++) {
                // Ten events start an upload right away, and that upload fails against the closed
                // port.
                tracker.trackEvent("Offline " + i);
            }
            // Real time for the failed attempt to finish while the URL still points at the closed
            // port.
            Thread.sleep(3000);
        } finally {
            EventUploader.BASE_URL = url;
        }
        // A flush after the URL is restored sends the events that stayed queued.
        tracker.flushEvents();
        assertTrue(LocalServers.await(() -> server.events(uid).stream()
                .anyMatch(e -> "Offline 0".equals(e.get("event").getAsString()))));
    }
}
