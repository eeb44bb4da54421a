// Stand-in for core.AtsController, the core of the ATS (authenticated traffic) identity SDK that
// com.selmemex.ats.LRAtsManager fronts; not served. No identity server is reachable: initialize reports failure
// and an envelope request answers with no envelope, both through the caller's callback, which is the app's own
// one-method interface (invoke), reached by reflection because its types live in the app module.
package core;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import callback.DealIdCallback;
import callback.SdkCallback;

public final class AtsController {
    private static final String TAG = "AtsController";
    private static final String SDK_VERSION = "0.0.0-standin";

    private static Object managerCallback;
    private static final List<SdkCallback> sdkCallbacks = new ArrayList<>();
    private static boolean hasConsentForNoLegislation;
    private static boolean appInForeground;
    private static boolean initialized;

    private AtsController() {
    }

    public static synchronized void setAtsManagerCallback(Object callback) {
        managerCallback = callback;
    }

    public static synchronized void removeAtsManagerCallback() {
        managerCallback = null;
    }

    /** Calls callback.invoke(null, null): no envelope, since no identity server answers. */
    public static void getEnvelope(Object identifier, Object callback) {
        Log.d(TAG, "getEnvelope: no identity service, no envelope");
        // The stub never contacts a server and always answers with no envelope, where the real SDK
        // fetches one for the identifier.
        invoke(callback, null, null);
    }

    /** Calls callback.invoke(false, null): the SDK could not be initialized. */
    public static void initialize(Object configuration, Object callback) {
        Log.d(TAG, "initialize: no identity service available");
        initialized = false;
        // Initialization always fails in this stub, so the app never sees the SDK as initialized.
        invoke(callback, Boolean.FALSE, null);
    }

    public static synchronized void resetSdk() {
        initialized = false;
        hasConsentForNoLegislation = false;
    }

    /** The status object of the app's own model; no status is known without an SDK. */
    public static <T> T getSdkStatus() {
        // Always null in this stub; the real SDK reports its current status.
        return null;
    }

    public static synchronized void setHasConsentForNoLegislation(boolean hasConsent) {
        hasConsentForNoLegislation = hasConsent;
    }

    public static synchronized boolean hasConsentForNoLegislation() {
        return hasConsentForNoLegislation;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void requestDealIds(Object identifier, DealIdCallback callback) {
        callback.invoke(new ArrayList<String>(), null);
    }

    public static synchronized void registerCallback(SdkCallback callback) {
        sdkCallbacks.add(callback);
    }

    public static synchronized void setAppInForeground(boolean inForeground) {
        appInForeground = inForeground;
    }


    private static void invoke(Object callback, Object first, Object second) {
        if (callback == null) {
            return;
        }
        for (Method m : callback.getClass().getMethods()) {
            if (m.getName().equals("invoke") && m.getParameterCount() == 2) {
                try {
                    m.setAccessible(true);
                    m.invoke(callback, first, second);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "callback failed", e);
                }
                return;
            }
        }
    }
}
