/*
 * Instance wrapper over the static MoPub API: each method passes its arguments unchanged to the
 * MoPub call of the same name, so SDK setup and activity lifecycle events go through an object
 * rather than static calls.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import android.app.Activity
import android.content.Context

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener

class MoPubWrapper {
    internal fun initializeSdk(
        context: Context,
        config: SdkConfiguration,
        listener: SdkInitializationListener?
    ) {
        // A null listener is passed through as is.
        MoPub.initializeSdk(context, config, listener)
    }

    internal fun isSdkInitialized() : Boolean {
        return MoPub.isSdkInitialized()
    }

    internal fun onDestroy(activity: Activity) {
        MoPub.onDestroy(activity)
    }

    internal fun onPause(activity: Activity) {
        MoPub.onPause(activity)
    }

    internal fun onResume(activity: Activity) {
        MoPub.onResume(activity)
    }

    internal fun onStart(activity: Activity) {
        MoPub.onStart(activity)
    }

    internal fun onStop(activity: Activity) {
        MoPub.onStop(activity)
    }
}
