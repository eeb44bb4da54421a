/*
 * Subclasses the app so each Robolectric test starts it against the local servers. onCreate writes
 * the SDKs' base-URL preferences and the event uploader's URL before calling super, so the SDKs
 * read them as they start. It also disconnects the shared chat socket an earlier test's app left
 * connected. initAnalyticsAndAuth then points the app itself at the servers and sets up a new user
 * before the real initialisation runs. Any failure is rethrown unchecked, so the app fails to
 * start instead of starting half configured.
 */
package sh.whisper;

import android.preference.PreferenceManager;

import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.LocalServers;
import stubs.servers.ads.AdsServer;
import stubs.servers.analytics.AnalyticsServer;
import stubs.servers.auth.AuthServer;

/**
 * The app as the start runs it: the whole Whisper start, with the app's and the SDKs' settings pointed at
 * the local stand-ins before the app and the SDKs start.
 */
public class LocalWhisper extends Whisper {
    @Override
    public void onCreate() {
        try {
            LocalServers.start();
            // commit writes synchronously, so the values are stored before super.onCreate starts
            // the SDKs that read them. The auth URL and the uploader URL get a trailing slash; the
            // other two do not.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("ai.brireno.medialabauth.base_url", AuthServer.shared(
                            getString(R.string.brireno_c1) + getString(R.string.brireno_c2)).baseUrl() + "/")
                    .putString("ai.brireno.medialabanalytics.base_url", AnalyticsServer.shared().baseUrl())
                    .putString("ai.brireno.settings.ENVIRONMENT_URL", AdsServer.shared().baseUrl())
                    .commit();
            sh.whisper.eventtracker.EventUploader.BASE_URL = AnalyticsServer.shared().baseUrl() + "/";
            // The chat socket outlives each test's app, and the start's connect leaves a connect loop
            // that still runs to retry on its own, out of reach of a later restart or disconnect:
            // the earlier app's socket is ended here, as a new process starts with none.
            ChatSocket.getInstance().disconnect();
        } catch (Exception e) {
            // onCreate cannot declare checked exceptions, so they are wrapped as unchecked.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Runs first in the app's start, once the app's statics are set: the app is pointed at the stand-ins here. */
    @Override
    protected void initAnalyticsAndAuth() {
        try {
            LocalServers.pointApp(this);
            LocalServers.forNewUser(this);
            Whisper.GIPHY_API_KEY = "local"; // the GIF stand-in, like the real service, refuses an empty key
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs after the app is pointed at the local servers, so the real analytics and auth setup
        // sees those URLs and the new user.
        super.initAnalyticsAndAuth();
    }
}
