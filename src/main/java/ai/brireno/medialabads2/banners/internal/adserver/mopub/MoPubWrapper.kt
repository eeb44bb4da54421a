/*
 * Forwards SDK initialization checks and Activity lifecycle events to MoPub's static methods one
 * to one. This gives callers an instance they can hold and pass around in place of direct static
 * calls.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub

import android.app.Activity
import android.content.Context

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener

class MoPubWrapper {

    internal fun isSdkInitialized(): Boolean {
        return MoPub.isSdkInitialized()
    }

    internal fun initializeSdk(context: Context, config: SdkConfiguration, listener: SdkInitializationListener?) {
        return MoPub.initializeSdk(context, config, listener)
    }

    /**
     * Each lifecycle method passes the Activity through unchanged and returns whatever MoPub
     * returns.
     */
    internal fun onStart(activity: Activity) {
        return MoPub.onStart(activity)
    }

    internal fun onStop(activity: Activity) {
        return MoPub.onStop(activity)
    }

    internal fun onPause(activity: Activity) {
        return MoPub.onPause(activity)
    }

    internal fun onResume(activity: Activity) {
        return MoPub.onResume(activity)
    }

    internal fun onDestroy(activity: Activity) {
        return MoPub.onDestroy(activity)
    }
}
