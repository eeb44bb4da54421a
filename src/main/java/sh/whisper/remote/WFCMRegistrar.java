/*
 * Prepares push messaging. It checks Google Play Services availability and fetches the FCM token.
 * It stores the token and registers it with two server endpoints. Each endpoint keeps its own
 * last-accepted token in preferences, so a call is skipped when the token has not changed. That
 * stored token changes only in the success callback, so a failed registration is tried again the
 * next time registerPushTokenWithServers runs. checkPlayServices can also show the Play Services
 * error dialog and record that an upgrade is pending.
 */
package sh.whisper.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.data.WPrefs;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WFCMRegistrar {
    private static final String LOG_TAG = "WFCMRegistrar";

    /**
     * Request code passed to the Play Services error dialog; it is returned with the activity
     * result when the dialog's action completes.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    private static void registerTigerTextToken(@NonNull final String token) {

        // Skips the request when this exact token was already accepted; the stored value is
        // updated only after a successful response.
        if(!token.equals(WPrefs.getLastUpdatedFcmPushTokenForTigerText())) {
            Logger2.v(LOG_TAG, "registerPushTokenWithTigerText");

            WRemote.remote().registerPushTokenWithTigerText(token, new WRequestListener() {
                @Override
                public void onComplete(int requestCode, boolean success, Bundle responseBundle) {
                    if (success) {
                        Logger2.v(LOG_TAG, "registerPushTokenWithTigerText succeeded");
                        WPrefs.setLastUpdatedFcmPushTokenForTigerText(token);
                    }
                    else
                        Logger2.e(LOG_TAG, "registerPushTokenWithTigerText failed");
                }
            });
        } else {
            Logger2.v(LOG_TAG, "registerPushTokenWithTigerText - skipping");
        }
    }

    private static void registerWhisperToken(@NonNull final String token) {
        // Same skip rule as above, but against this endpoint's own stored token.
        if(!token.equals(WPrefs.getLastUpdatedFcmPushTokenForWhisper())) {
            Logger2.v(LOG_TAG, "registerPushTokenWithWhisper");
            WRemote.remote().registerPushTokenWithWhisper(token, new WRequestListener() {
                @Override
                public void onComplete(int requestCode, boolean success, Bundle responseBundle) {
                    if(success){
                        Logger2.v(LOG_TAG, "registerPushTokenWithWhisper succeeded");
                        WPrefs.setLastUpdatedFcmPushTokenForWhisper(token);
                    }
                    else
                        Logger2.e(LOG_TAG, "registerPushTokenWithWhisper failed");
                }
            });
        } else {
            Logger2.v(LOG_TAG, "registerPushTokenWithWhisper - skipping");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     * @return false if Play Services is unavailable with a user-recoverable error, true otherwise
     */
    public static boolean checkPlayServices(final Context context) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only user-recoverable errors take this branch, so success and non-recoverable errors
        // both return true.
        if (ConnectionResult.SUCCESS != resultCode
                && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            // The dialog appears only when the context is an Activity, and dismissing it finishes
            // that activity.
            if (context != null && (context instanceof Activity)) {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode,
                        (Activity) context, PLAY_SERVICES_REQUEST_CODE);
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) context).finish();
                    }
                });
                d.show();
            }

            Logger2.i(LOG_TAG, "This device is not supported.");

            // The event is tracked only when the random draw from 1 to 10 returns 1, so only a
            // sample of failures is reported.
            if(1 == WUtil.randomInRange(1, 10)) {
                Analytics.trackEvent("checkPlayServices failed", new BasicNameValuePair("resultCode", String.valueOf(resultCode)));
            }

            // Records in preferences that a Play Services upgrade is awaited.
            WPrefs.waitingOnGooglePlayServicesVersionUpgrade(true);
            return false;
        }

        return true;
    }

    /**
     * Fetches the FCM push token, stores it and registers it with the Whisper
     * and TigerText servers.
     */
    public static void registerPushTokenWithServers() {
        try {
            // The token arrives asynchronously and only on success. An empty token is ignored, so
            // nothing is stored or registered.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                if (!TextUtils.isEmpty(token)) {
                    WPrefs.fcmPushToken(token);
                    registerWhisperToken(token);
                    registerTigerTextToken(token);
                }
            });
        } catch ( IllegalStateException e ) {
            // An IllegalStateException raised while obtaining the messaging instance or token is
            // recorded to Crashlytics instead of propagating.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
