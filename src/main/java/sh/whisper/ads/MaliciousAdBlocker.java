/*
 * Decides whether an intent that is about to start an activity may go ahead, and reports every
 * decision it makes on a non-null intent. allowStartNewActivity runs its checks in a fixed order:
 * null intent, whitelisted action or ad SDK component, interstitial showing, ad tapped, then a
 * stored preference. The first check that passes allows the start. Each non-null path calls
 * trackNewActivity, which turns the intent into JSON and sends it to the log, Crashlytics and
 * analytics under a message chosen by the outcome. The static sLastOpenedIntent and
 * sLastOpenedIntentTime fields are shared across calls and suppress repeated "started" reports
 * within one second.
 */
package sh.whisper.ads;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.WPrefs;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.BannerTapListenerContainer;
import sh.whisper.util.Logger2;

/**
 * {@link MaliciousAdBlocker} detects intents by ads trying to take the user away from the app via redirects.
 *
 */
public class MaliciousAdBlocker {
    private static final String TAG = "MaliciousAdBlocker";
    /**
     * isPlayStoreIntent matches this against the URI host by prefix, so "play.google.com/store"
     * style links count.
     */
    private static final String PLAY_STORE_HOST = "play.google.com";
    /**
     * Matched as a scheme prefix, so any "market..." scheme counts as a Play Store link.
     */
    private static final String PLAY_STORE_SCHEME = "market";
    /**
     * Each of these domain strings is matched as a substring of the component class name, and only
     * for intents that have no action.
     */
    private static final String MEDIA_LAB_DOMAIN = "ai.brireno";
    private static final String AMAZON_DOMAIN = "com.amazon.device.ads";
    private static final String APPLOVIN_DOMAIN = "com.applovin";
    private static final String MOPUB_DOMAIN = "com.mopub";

    // used to dedupe logging of the same intent opened repeatedly
    private static Intent sLastOpenedIntent;
    /**
     * Milliseconds from SystemClock.elapsedRealtime. It starts at 0 and sLastOpenedIntent starts
     * null, so the first allowed intent is never skipped: equals(null) is false.
     */
    private static long sLastOpenedIntentTime;

    /**
     * Checks if it is ok to start a new activity with the given intent. Starting is allowed for
     * whitelisted intents, while an interstitial is showing, after an ad was tapped, or when
     * the preference allows ad redirects.
     *
     * @param intent The intent being used to start the new activity.
     * @return True if it is ok to start this activity
     */
    public static boolean allowStartNewActivity(Intent intent) {
        // Returns before any tracking, because trackNewActivity reads the intent's fields and
        // needs a non-null intent.
        if (intent == null) {
            Logger2.v(TAG, "allowStartNewActivity received null intent");
            return true;
        }

        // First check whitelist
        if (isWhiteListedIntent(intent)) {
            // The second flag set to true selects the "New Whitelist Activity Started" message in
            // trackNewActivity.
            trackNewActivity(true, true, false, intent);
            return true;
        }

        // Arguments are (allowIntent, redirected, adProviderTap): here the start is allowed but
        // not whitelisted and not tied to a tap.
        if (InterstitialAdManager.getInstance().isShowingInterstitial()) {
            trackNewActivity(true, false, false, intent);
            // This is okay, interstitial activity is showing
            return true;
        }

        // If an ad has been tapped, the user is intended to leave the app
        if (BannerTapListenerContainer.areAnyAdsTapped()) {
            trackNewActivity(true, false, true, intent);
            return true;
        }

        // This is the fallback: the stored preference both decides the result and is passed to
        // tracking, so a false value is reported as a blocked redirect.
        boolean shouldAllowIntent = WPrefs.shouldAllowMaliciousDfpRedirects();
        trackNewActivity(shouldAllowIntent, false,false, intent);
        return shouldAllowIntent;
    }

    private static boolean isPlayStoreIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }

        Uri uri = intent.getData();
        return (uri.getScheme() != null && uri.getScheme().startsWith(PLAY_STORE_SCHEME))
                || (uri.getHost() != null && uri.getHost().startsWith(PLAY_STORE_HOST));
    }

    /**
     * An intent with no component gives an empty class name, which contains none of the SDK
     * domains. So an intent with neither action nor component is not whitelisted.
     */
    private static boolean isWhiteListedIntent(Intent intent) {
        String action = intent.getAction();
        String component = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        if (action == null) {
            // Ad SDK activities started without an action
            return component.contains(MOPUB_DOMAIN) || component.contains(APPLOVIN_DOMAIN) || component.contains(MEDIA_LAB_DOMAIN)
                    || component.contains(AMAZON_DOMAIN);
        }

        // Sharing, picking, chooser, camera-capture and settings-style actions are let through
        // without looking at their data.
        switch (action) {
            case Intent.ACTION_SEND:
            case Intent.ACTION_PICK:
            case Intent.ACTION_CHOOSER:
            case MediaStore.ACTION_IMAGE_CAPTURE:
            case "com.huawei.intent.action.hwCHOOSER":
            case "android.intent.action.hwCHOOSER":
            case "com.pinterest.action.PIN_IT":
            case "com.facebook.platform.PLATFORM_ACTIVITY":
            case "com.google.android.gms.plus.action.SHARE_GOOGLE":
            case Intent.ACTION_SENDTO:
                return true;

            case Intent.ACTION_VIEW:
                Uri uri = intent.getData();
                if (uri == null || uri.getScheme() == null || !(uri.getScheme().equals("instagram") || uri.getScheme().equals("fb") ||
                        // If the intent is to redirect to the app's own host
                        "redirect.example".equals(uri.getHost()) || uri.equals(Uri.parse("market://details?id=" + Whisper.getAppContext().getPackageName())))) {
                    return false;
                }

                return true;

            default:
                // This is a case-sensitive substring test, so an action such as
                // "android.settings.WIFI_SETTINGS" is allowed.
                if (action.contains("SETTINGS")) {
                    return true;
                }

                return false;
        }
    }


    /**
     * Builds the event JSON first and then sends exactly one kind of report. The reports are:
     * allowed (split into whitelisted and other), blocked Play Store link, or other blocked
     * redirect.
     */
    private static void trackNewActivity(boolean allowIntent, boolean redirected, boolean adProviderTap, Intent intent) {
        String eventMessage = null;
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("ad_tapped", adProviderTap);
            eventData.put("action", intent.getAction());
            eventData.put("package", intent.getPackage());
            if (intent.getComponent() != null) {
                eventData.put("component", intent.getComponent().toString());
            }

            if (intent.getData() != null) {
                eventData.put("data", intent.getDataString());
            }

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Extras are copied under their own keys, so an extra named "action", "package" or
                // "data" overwrites the field written above.
                for (String key : bundle.keySet()) {
                    eventData.put(key, bundle.get(key));
                }
            }

        } catch (JSONException e) {
            // The JSON may be only partly filled in after this, and reporting still goes ahead
            // with what was added.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (allowIntent) {

            long currentTime = SystemClock.elapsedRealtime();
            // dedupe
            if ((currentTime - sLastOpenedIntentTime) <= 1000L && intent.equals(sLastOpenedIntent)) {
                Logger2.v(TAG, "Skipping logging intent open event");
                return;
            }

            // redirected is true only for whitelisted intents, so the two messages tell whitelist
            // passes apart from the interstitial, tap and preference passes.
            if (redirected) {
                eventMessage = "New Whitelist Activity Started - " + eventData.toString();
                Logger2.v(TAG, eventMessage);
                FirebaseCrashlytics.getInstance().recordException(new Exception(eventMessage));
                Analytics.trackEventWeaverOnly("New Whitelist Activity Started",
                        new BasicNameValuePair("object_type", intent.getAction()),
                        new BasicNameValuePair("extra_json", eventData.toString()));
            } else {
                eventMessage = "New Activity Started - " + eventData.toString();
                Logger2.v(TAG, eventMessage);
                FirebaseCrashlytics.getInstance().recordException( new Exception(eventMessage));
                Analytics.trackEventWeaverOnly("New Activity Started",
                        new BasicNameValuePair("object_type", intent.getAction()),
                        new BasicNameValuePair("extra_json", eventData.toString()));
            }

            // Stored only after a report is actually sent, so a skipped duplicate does not extend
            // the one-second window.
            sLastOpenedIntentTime = currentTime;
            sLastOpenedIntent = intent;
        } else if (isPlayStoreIntent(intent)) {
            eventMessage = "Ad App Store Redirect Blocked - " + eventData.toString();
            Logger2.e(TAG, eventMessage);
            FirebaseCrashlytics.getInstance().recordException( new Exception(eventMessage));
            Analytics.trackEventWeaverOnly("Ad App Store Redirect Blocked",
                    new BasicNameValuePair("object_type", intent.getAction()),
                    new BasicNameValuePair("extra_json", eventData.toString()));
        } else {
            eventMessage = "Ad Redirect Blocked - " + eventData.toString();
            Logger2.e(TAG, eventMessage);
            FirebaseCrashlytics.getInstance().recordException( new Exception(eventMessage));
            Analytics.trackEventWeaverOnly("Ad Redirect Blocked",
                    new BasicNameValuePair("object_type", intent.getAction()),
                    new BasicNameValuePair("extra_json", eventData.toString()));
        }

        // Adds the message as a Crashlytics breadcrumb as well as the recorded exception. The
        // duplicate path returns earlier and so adds no breadcrumb.
        if (eventMessage != null) {
            FirebaseCrashlytics.getInstance().log(eventMessage);
        }
    }
}
