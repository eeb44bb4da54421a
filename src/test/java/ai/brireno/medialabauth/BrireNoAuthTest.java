/*
 * Exercises the auth singleton against the shared AuthServer. setUp writes the server URL into the
 * SDK's base-URL preference and then initializes the SDK. Each test starts or joins a session on a
 * worker thread before checking tokens, the retrying interceptor and the attribution settings.
 * Server-side queries such as sessionUid and settings confirm what the server itself stored, not
 * only what the SDK reports.
 */
package ai.brireno.medialabauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubs.servers.auth.AuthServer;

/**
 * The auth jobs through BrireNoAuth against the auth stand-in. BrireNoAuth is a process singleton, so
 * each test joins the session whichever test started it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrireNoAuthTest {
    private AuthServer server;
    private final BrireNoAuth auth = BrireNoAuth.getInstance();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is obtained with the two app resource strings joined in order.
        server = AuthServer.shared(app.getString(sh.whisper.R.string.brireno_c1) + app.getString(sh.whisper.R.string.brireno_c2));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AuthClient.BASE_URL_PREF, server.baseUrl() + "/").commit();
        auth.initialize(app);
    }

    /** Runs blocking SDK calls off the main thread, as the SDK requires. */
    private static <T> T background(Callable<T> call) throws Exception {
        // get blocks for at most 30 seconds; it throws TimeoutException past that and
        // ExecutionException if the call itself threw.
        return Executors.newSingleThreadExecutor().submit(call).get(30, TimeUnit.SECONDS);
    }

    private BrireNoUser session() throws Exception {
        return background(auth::startSessionSync);
    }

    @Test
    public void startsASessionForAnAnonymousAccount() throws Exception {
        BrireNoUser user = session();
        assertTrue(server.hasAccount(user.getUid()));
        assertEquals(user.getUid(), server.sessionUid(user.getSessionToken()));
        assertEquals(user.getUid(), auth.getUid());
        // The main looper is idled before getCurrentUser is read, so any update the SDK posted
        // there has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.getSessionToken(), auth.getCurrentUser().getSessionToken());
    }

    @Test
    public void refreshesTheSessionToken() throws Exception {
        BrireNoUser user = session();
        BrireNoUser refreshed = background(auth::refreshToken);
        // A refresh keeps the account but must yield a different token, which the server still
        // maps to the same uid.
        assertNotEquals(user.getSessionToken(), refreshed.getSessionToken());
        assertEquals(user.getUid(), server.sessionUid(refreshed.getSessionToken()));
    }

    @Test
    public void interceptorSendsTheTokenAndRetriesWithANewOneAfter401() throws Exception {
        BrireNoUser user = session();
        // With every session expired, the first attempt gets a 401; the interceptor must then
        // obtain a new token and repeat the request, so a 200 below means the retry went through.
        server.expireSessions();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BrireNoAuthInterceptor(request -> request.url().encodedPath().startsWith("/user/settings")))
                .build();
        Request request = new Request.Builder().url(server.baseUrl() + "/user/settings")
                .post(new FormBody.Builder().add("uid", user.getUid()).add("theme", "dark").build()).build();
        try (Response response = background(() -> client.newCall(request).execute())) {
            assertEquals(200, response.code());
        }
        assertEquals("dark", server.settings(user.getUid()).get("theme"));
        // The token held after the call maps to the same uid, so the renewed session belongs to
        // the same account.
        assertEquals(user.getUid(), server.sessionUid(auth.getCurrentUser().getSessionToken()));
    }

    @Test
    public void attributionIdsGoToTheAccountSettings() throws Exception {
        BrireNoUser user = session();
        auth.setAdvertisingId("ifa-1");
        auth.setAppsFlyerId("af-1");
        long end = System.currentTimeMillis() + 10_000;
        // The setters return before the values are stored, so this loop polls PrefsStore for up to
        // ten seconds until both match, and only then are the server settings checked.
        while (!"af-1".equals(PrefsStore.getSetting("appsflyer_id")) || !"ifa-1".equals(PrefsStore.getSetting("ifa"))) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("ifa-1", server.settings(user.getUid()).get("ifa"));
        assertEquals("af-1", server.settings(user.getUid()).get("appsflyer_id"));
    }
}
