/*
 * Copies the user agent string of a WebView into the app's default shared preferences under
 * PREF_USER_AGENT, and each call overwrites the value stored before.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

/**
 * Keeps the user agent of the ad web views in default preferences, where PixelService reads it so
 * that the pixels go out with the same user agent as the ad.
 */
class AdRequestHelper {

    static final String PREF_USER_AGENT = "ai.brireno.medialabads.user_agent";

    private final Context context;

    AdRequestHelper(Context context) {
        // Only the application context is kept, so a helper made from an Activity does not hold on
        // to that Activity.
        this.context = context.getApplicationContext();
    }

    void saveUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        // A null user agent writes nothing and the stored value stays; apply writes to disk in the
        // background.
        if (userAgent != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(PREF_USER_AGENT, userAgent).apply();
        }
    }
}
