/*
 * Robolectric tests of how the network layer handles failure, run against the shared local
 * servers. Each test signs in a new user. It then either makes the API server fail the next calls
 * or points the chat socket at a port that accepts and drops every connection. Results are read
 * from request callbacks, from the post manager's retry delay and queue, and from when the
 * connection attempts arrive. The last test restores the messaging port in finally so later tests
 * reach the real messaging server.
 */
package sh.whisper.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import sh.whisper.LocalWhisper;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import stubs.servers.whisper.WhisperServers;

/** The network layer's error paths: auth refresh, the post retry queue's back-off, the chat stream's reconnect back-off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class RemoteErrorPathsTest {
    private static WhisperServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Before
    public void signIn() throws Exception {
        String uid = LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        LocalServers.forNewUser(RuntimeEnvironment.getApplication());
        // pointAppAndSignIn can return before the app stores the uid, so the test waits until
        // requests will carry it.
        assertTrue(LocalServers.await(() -> uid.equals(Whisper.getCurrentUid())));
    }

    @Test
    public void aCallAnswered401Or420IsRetriedThroughTheAuthRefresh() throws Exception {
        for (int status : new int[]{401, 420}) {
            // failNext(path, status, 1) fails only the first call to that path, and the unique
            // link keeps that one failure from being spent by another caller or by the other
            // status.
            String link = "auth" + status + "-" + System.nanoTime(); // a path no other caller uses
            servers.api.failNext("/whisper/shortened/" + link, status, 1);
            AtomicReference<Boolean> ok = new AtomicReference<>();
            // The callback's success flag is stored, and await polls until it is set.
            WhisperRemoteClient.getInstance().fetchShortUrl(link, (id, success, data) -> ok.set(success));
            assertTrue(LocalServers.await(() -> ok.get() != null));
            // without the app client's auth interceptor (RemoteHttpSetup) the 401/420 would fail the call
            assertTrue("after " + status, ok.get());
        }
    }

    @Test
    public void aFailedPostIsQueuedRetriedAfterTheDelayAndTheDelayDoubles() throws Exception {
        WhisperAddManager manager = WhisperAddManager.getInstance();
        // Only the first add fails with 503; the retry is then answered normally.
        servers.api.failNext("/whisper/add", 503, 1);
        W post = new W();
        post.text = "retried " + System.nanoTime();
        AtomicReference<Boolean> first = new AtomicReference<>();
        manager.createWhisper(post, (id, ok, data) -> first.set(ok));
        assertTrue(LocalServers.await(() -> first.get() != null));
        assertEquals(false, first.get());
        // After the first failure the delay is still the base value, not yet doubled.
        assertEquals(WhisperAddManager.RETRY_DELAY_MILLIS, manager.getRetryDelayMillis());

        // The queued retry reaches the server after the delay.
        assertTrue(LocalServers.await(() -> servers.api.widOf(post.text) != null));
        // For example, with a base of R the delay must reach 2R once the retry has gone out.
        assertTrue(LocalServers.await(() -> manager.getRetryDelayMillis() == 2 * WhisperAddManager.RETRY_DELAY_MILLIS));
        // The retried post has left the manager's queue.
        assertTrue(manager.getQueuedWhispers().stream().noneMatch(w -> post.text.equals(w.text)));
    }

    @Test
    public void chatStreamReconnectsWithADoublingDelay() throws Exception {
        BlockingQueue<Long> tries = new LinkedBlockingQueue<>();
        // Port 0 takes a free port, and binding to loopback keeps the server local.
        try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        // Each connection is closed at once, so every attempt fails and the chat
                        // socket's reconnect loop tries again; each attempt's nanoTime is queued.
                        Socket s = down.accept();
                        tries.add(System.nanoTime());
                        s.close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
            // restart makes the socket connect with the port just stored.
            WhisperPreferences.setRemoteMessagingServerPort(down.getLocalPort());
            ChatSocket.getInstance().restart();
            // Four attempts give three gaps between them.
            long[] at = new long[4];
            for (int i = 0; i < at.length; i++) {
                // Each attempt gets 20 s, which leaves room for a delay that has already doubled
                // twice.
                Long t = tries.poll(20, TimeUnit.SECONDS);
                assertNotNull("connection attempt " + i, t);
                at[i] = t;
            }
            long first = at[1] - at[0], second = at[2] - at[1], third = at[3] - at[2];
            // Gaps of 1 s, 2 s and 4 s pass: the first is at least 0.9 s, and each later gap is
            // more than 1.5 times the one before. A constant delay fails.
            assertTrue(first >= TimeUnit.MILLISECONDS.toNanos(900));
            assertTrue(second > first * 3 / 2);
            assertTrue(third > second * 3 / 2);
        } finally {
            // Runs even when an assertion fails, so later tests get a disconnected socket and the
            // real messaging port.
            ChatSocket.getInstance().disconnect();
            WhisperPreferences.setRemoteMessagingServerPort(servers.messaging.port());
        }
    }
}
