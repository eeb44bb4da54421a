/*
 * Points the app under test at in-process local servers and gives each test a new signed-in user.
 * start creates the servers once per JVM and seeds a group and two whispers. pointApp rewrites the
 * app's static host fields and preferences. signIn gets a session from the auth server, and
 * forNewUser clears state left by an earlier user. Order matters: pointApp and forNewUser read the
 * servers that start made. await runs the main looper while waiting, and background runs blocking
 * calls off the test thread.
 */
package sh.whisper.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ai.brireno.medialabauth.BrireNoAuth;
import ai.brireno.medialabauth.BrireNoUser;
import sh.whisper.R;
import sh.whisper.SessionManager;
import sh.whisper.eventtracker.EventTracker;
import stubs.servers.auth.AuthServer;
import stubs.servers.whisper.LocalTls;
import stubs.servers.whisper.WhisperServers;

/**
 * Test support: the app pointed at the local stand-ins of its servers (app API, messaging, auth)
 * through the settings the app has, with an auth session, as the start does. The stand-ins answer
 * http and https on one port; the app's https-only calls (chat socket, message send) trust them
 * through the JVM defaults that LocalTls sets.
 */
public final class LocalServers {
    /**
     * Null until the first start, then shared by every test class in the JVM.
     */
    static WhisperServers servers;

    private LocalServers() {
    }

    /** Starts the stand-ins once per JVM; call from @BeforeClass, before the app opens any TLS connection. */
    public static synchronized WhisperServers start() throws Exception {
        // The null check under synchronized means the seed data is written once; later tests see
        // it plus whatever earlier tests added.
        if (servers == null) {
            LocalTls.install();
            servers = new WhisperServers();
            // seedGroup answers the new group's id, and the first whisper goes into that group;
            // the second has none. Tests find these whispers by their text.
            String bob = servers.api.seedGroup("Night owls", "for the sleepless");
            servers.api.seedWhisper("bob", "Bob", "Who else is up?", bob);
            servers.api.seedWhisper("ann", "Ann", "Coffee first", null);
        }
        return servers;
    }

    /** Points the app at the stand-ins and signs in; answers the user's uid. */
    public static String pointAppAndSignIn(Application app) throws Exception {
        pointApp(app);
        return signIn(app);
    }

    /**
     * Points the app at the stand-ins through its settings (the API hosts, the messaging server's
     * preferences), and gives the device an ANDROID_ID, which Robolectric leaves unset; runs
     * early in the app's start (LocalWhisper).
     */
    public static void pointApp(Application app) throws Exception {
        // Plain http for the clients that read these flags; the https-only calls still reach the
        // same port.
        RemoteApi.useHttps = false;
        WOkHttp.useHttps = false;
        WhisperRemoteClient.API_BASE_URL = servers.api.host();
        WhisperRemoteClient.S3_HOST = servers.api.host();
        WhisperRemoteClient.GIPHY_HOST = servers.api.host();
        WRemote.W_BASE = servers.api.host();
        WRemote.WEAVER_BASE = servers.api.host();
        // Runs before the preference writes below, so the app's helpers read this test's
        // preferences and not an earlier application's.
        forgetCachedPreferences(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("remote_messaging_server_name", servers.messaging.name())
                .putString("base_image_url", servers.api.baseUrl() + "/img/")
                .putInt("remote_messaging_server_port", servers.messaging.port()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "10ca1de71ce00001");
    }

    /**
     * The preference helpers keep the SharedPreferences of the first Application they saw; under
     * Robolectric each test has a new one, so they are pointed at the current test's.
     */
    static void forgetCachedPreferences(Application app) throws Exception {
        for (String holder : new String[]{"sh.whisper.data.WhisperPreferences:preferences",
                "sh.whisper.data.WPrefs:prefs", "ai.brireno.medialabauth.PrefsStore:prefs"}) {
            // Each entry names a class and one of its static fields, split at the colon.
            String[] parts = holder.split(":");
            java.lang.reflect.Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
            f.setAccessible(true);
            // the auth SDK initialises once per process: hand it this test's preferences
            f.set(null, parts[0].endsWith("PrefsStore") ? PreferenceManager.getDefaultSharedPreferences(app) : null);
        }
    }

    /** An auth session from the auth stand-in, handed to the event tracker as the start does; answers the uid. */
    public static String signIn(Application app) throws Exception {
        // Repeated here so signIn also works when called without pointApp, and the base_url below
        // lands in this test's preferences.
        forgetCachedPreferences(app);
        // Keyed by the two string resources joined; forNewUser builds the same key.
        AuthServer auth = AuthServer.shared(app.getString(R.string.brireno_c1) + app.getString(R.string.brireno_c2));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ai.brireno.medialabauth.base_url", auth.baseUrl() + "/").commit();
        BrireNoAuth.getInstance().initialize(app);
        // startSessionSync blocks, so it runs on another thread. A hang then fails after 30 s with
        // a TimeoutException instead of stopping the test run.
        BrireNoUser user = background(() -> BrireNoAuth.getInstance().startSessionSync());
        EventTracker.getInstance().onUserReady(user);
        return user.getUid();
    }

    public static <T> T background(Callable<T> call) throws Exception {
        // An exception thrown by call arrives wrapped in an ExecutionException from get.
        return Executors.newSingleThreadExecutor().submit(call).get(30, TimeUnit.SECONDS);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (or 15 s pass). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper's clock 20 ms and sleeps 20 ms of real time so server
        // threads can answer. When 15 s pass, the condition is checked once more and that result
        // is returned for callers to assert.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * What a test's new user needs besides the sign-in: the API stand-in knows a caller that sends no
     * uid parameter (the inbox, for one) by its session_token header, as the real API does; and the
     * messaging credentials the app keeps for its process (SessionManager) are not an earlier test's user's.
     */
    public static void forNewUser(Application app) throws Exception {
        AuthServer auth = AuthServer.shared(app.getString(R.string.brireno_c1) + app.getString(R.string.brireno_c2));
        // The API server resolves session_token headers to uids through the auth server's
        // sessionUid.
        servers.api.checkSessions(auth::sessionUid, false);
        // Cleared so the chat socket fetches this user's messaging credentials when it next
        // connects.
        SessionManager.ttKey = null;
        SessionManager.ttSecret = null;
        SessionManager.ttToken = null;
        SessionManager.ttAuth = null;
    }

    /**
     * Ends the app's chat socket and waits until its connect loop is over (the socket is then
     * DISCONNECTED): while it connects it fetches and stores the messaging credentials.
     */
    public static void endChatSocket() throws Exception {
        ChatSocket.getInstance().disconnect();
        // state is private, so it is read by reflection; String.valueOf gives its name whatever
        // its type.
        java.lang.reflect.Field state = ChatSocket.class.getDeclaredField("state");
        state.setAccessible(true);
        if (!await(() -> {
            try {
                return "DISCONNECTED".equals(String.valueOf(state.get(ChatSocket.getInstance())));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        })) {
            // Reached when await's 15 s end and the socket still isn't DISCONNECTED.
            throw new IllegalStateException("the chat socket did not end");
        }
    }
}
