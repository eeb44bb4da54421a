/*
 * Starts the Facebook SDK with the application context only when isInitialized reports false. An
 * initialization failure is logged and does not reach the caller.
 */
package ai.brireno.medialabads2.thirdparty

import ai.brireno.medialabads2.util.BrireNoLog
import android.content.Context
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import javax.inject.Inject

/**
 * Starts the Meta (Facebook) SDK for the Meta demand partner, unless the app has started it already.
 */
class MetaInitializeHelper @Inject constructor() {
    fun initialize(context: Context) {
        if (FacebookSdk.isInitialized()) return
        try {
            // sdkInitialize is deprecated, hence the suppression. Only FacebookException is
            // caught; any other exception propagates to the caller.
            @Suppress("DEPRECATION")
            FacebookSdk.sdkInitialize(context.applicationContext)
        } catch (e: FacebookException) {
            BrireNoLog.e("MetaInitializeHelper", "Meta SDK not initialized: ${e.message}")
        }
    }
}
