/*
 * Checks that Google Play services are usable and gets the Firebase Cloud Messaging token, then
 * registers that token with two backends through WhisperRemoteClient. fetchToken asks
 * FirebaseMessaging for the token asynchronously, and the success listener handleToken stores it
 * and passes it to registerWithWhisper and registerWithTiger. Each registration keeps its own
 * last-accepted token in WhisperPreferences and sends only when the new token differs.
 * checkPlayServices works on its own and, when given an Activity, shows a dialog that lets the
 * user resolve the problem.
 */
package sh.whisper.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class PushRegistrar {
    private static final String TAG = "WFCMRegistrar";
    private static final int RESOLUTION_REQUEST_CODE = 9000;

    /**
     * Checks whether Google Play services are available on this device.
     *
     * @return false if Play services are unavailable with a user-recoverable error, true otherwise
     */
    public static boolean checkPlayServices(final Context context) {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int resultCode = googleApi.isGooglePlayServicesAvailable(context);
        // Only errors that Play services reports as user-recoverable count as failures; success
        // and non-recoverable errors both fall through to return true.
        if (ConnectionResult.SUCCESS != resultCode
                && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            // The error dialog needs an Activity. With a plain Context, the failure is still
            // logged, sampled and flagged, but no dialog is shown.
            if (context != null && context instanceof Activity) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, RESOLUTION_REQUEST_CODE);
                // Dismissing the dialog finishes the calling Activity, whether or not the user
                // resolved the error.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) context).finish();
                    }
                });
                dialog.show();
            }
            Logger2.warn(TAG, "This device is not supported.");

            // Only report a sample of failures
            if (WUtil.randomInRange(1, 10) == 1) {
                WhisperAnalytics.trackEvent2("checkPlayServices failed",
                        new Pair<>("resultCode", String.valueOf(resultCode))
                );
            }

            // This flag is set only on the failing path and is never cleared here.
            WhisperPreferences.setWaitingOnGooglePlayServicesVersionUpgrade(true);
            return false;
        }

        return true;
    }

    private static void handleToken(String token) {
        // A null or empty token is ignored, so nothing is stored and no registration is sent.
        if (!TextUtils.isEmpty(token)) {
            // The token is saved before either network call, so the newest token is kept even if
            // both registrations fail.
            WhisperPreferences.setFcmPushToken(token);
            registerWithWhisper(token);
            registerWithTiger(token);
        }
    }

    public static void fetchToken() {

        try {
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnSuccessListener(PushRegistrar::handleToken);

        } catch (IllegalStateException e) {
            // The exception is recorded rather than rethrown, so callers get no error, and the
            // token is simply not fetched on this call.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private static void registerWithTiger(@NonNull String token) {
        // The stored value changes only after a successful reply. A failed send therefore leaves
        // the old value in place, and the send is retried the next time this token is handled.
        if (!token.equals(WhisperPreferences.getLastUpdatedFcmPushTokenForTigerText())) {
            Logger2.debug(TAG, "registerPushTokenWithTigerText");
            WhisperRemoteClient.getInstance().registerPushToken(token, new WRequestListener() {
                @Override
                public void onComplete(int requestCode, boolean successful, Bundle data) {
                    if (successful) {
                        Logger2.debug(TAG, "registerPushTokenWithTigerText succeeded");
                        WhisperPreferences.setLastUpdatedFcmPushTokenForTigerText(token);
                    } else {
                        Logger2.error(TAG, "registerPushTokenWithTigerText failed");
                    }
                }
            });
        } else {
            Logger2.debug(TAG, "registerPushTokenWithTigerText - skipping");
        }
    }

    private static void registerWithWhisper(@NonNull String token) {
        // This endpoint uses a separate stored key from registerWithTiger, so success at one
        // endpoint never suppresses sending to the other.
        if (!token.equals(WhisperPreferences.getLastUpdatedFcmPushTokenForWhisper())) {
            Logger2.debug(TAG, "registerPushTokenWithWhisper");
            WhisperRemoteClient.getInstance().registerFcmToken(token, new WRequestListener() {
                @Override
                public void onComplete(int requestCode, boolean successful, Bundle data) {
                    if (successful) {
                        Logger2.debug(TAG, "registerPushTokenWithWhisper succeeded");
                        WhisperPreferences.setLastUpdatedFcmPushTokenForWhisper(token);
                    } else {
                        Logger2.error(TAG, "registerPushTokenWithWhisper failed");
                    }
                }
            });
        } else {
            Logger2.debug(TAG, "registerPushTokenWithWhisper - skipping");
        }
    }
}
