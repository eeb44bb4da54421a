/*
 * Tests how `SessionManager.getTtAuth` obtains messaging credentials. It first sends the chat
 * socket away and clears the cached static values, so the credentials have to be fetched from the
 * messaging server and stored in the preferences. It then sets known values in the preferences and
 * checks that the auth header is built from them. The expected header is Base64 of `key:secret`,
 * built by `basic`.
 */
package sh.whisper.data;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sh.whisper.SessionManager;
import sh.whisper.LocalWhisper;
import sh.whisper.remote.LocalServers;
import stubs.servers.whisper.MessagingServer;
import stubs.servers.whisper.WhisperServers;

/** The messaging credentials: fetched from the API once, kept in the prefs, read from there later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class SessionCredentialsTest {

    private static String basic(String key, String secret) {
        // Base64 of `key:secret` with `NO_WRAP`, so there is no line break in the result. For
        // example, key `k` and secret `s` encode the bytes of `k:s`.
        return Base64.encodeToString((key + ":" + secret).getBytes(), Base64.NO_WRAP);
    }

    private static void forgetCredentialsInMemory() {
        // These statics hold the credentials in memory; once they are null, `getTtAuth` has to get
        // them from the preferences or the server.
        SessionManager.ttAuth = null;
        SessionManager.ttKey = null;
        SessionManager.ttSecret = null;
    }

    @Test
    public void credentialsComeFromTheServerOnceThenFromThePrefs() throws Exception {
        WhisperServers servers = LocalServers.start();
        String uid = LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        // The auth SDK keeps its session per process; this test's app gets the uid as the SDK stores it.
        WhisperPreferences.setUid(uid);
        // the start's chat socket fetches and stores the same credentials while it connects
        LocalServers.endChatSocket();
        // The statics are cleared after the socket has ended, so the values the socket stored in
        // memory cannot answer the call below.
        forgetCredentialsInMemory();

        // Runs on a background thread, because this call fetches from the server.
        String auth = LocalServers.background(SessionManager::getTtAuth);
        MessagingServer.Credentials issued = servers.messaging.credentialsFor(uid);
        // Matches what the server issued for this uid, which shows the credentials came from the
        // server.
        assertEquals(basic(issued.key, issued.secret), auth);
        // The fetched key was also written to the preferences, where later calls read it.
        assertEquals(issued.key, WhisperPreferences.getTtKey());

        forgetCredentialsInMemory();
        WhisperPreferences.setTtKey("stored-key");
        WhisperPreferences.setTtSecret("stored-secret");
        // With the statics empty, the header is built from the stored pair without contacting the
        // server.
        assertEquals(basic("stored-key", "stored-secret"), SessionManager.getTtAuth());
        // Cleared again so later tests in the process do not get this test's pair.
        forgetCredentialsInMemory();
    }
}
