/*
 * Exposes one process-wide entry point that forwards consent operations to
 * ConsentManager.Cmp.instance once init has run. Before init, listener registrations are held in a
 * local set, and the query methods return false or do nothing. init builds the dependency
 * component and injects the manager. It then hands over the buffered listeners and finally starts
 * the manager with the given id. The synchronized methods keep the buffer and the manager handover
 * consistent with each other. Below API 24, init and listener registration only log an error, so
 * the object stays uninitialized.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabcmp.di.CmpModule
import ai.brireno.medialabcmp.di.Dagger
import ai.brireno.medialabcmp.di.DaggerCmpComponent
import ai.brireno.medialabcmp.network.ApiService

import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView

import okhttp3.Interceptor

import sh.whisper.eventtracker.EventTracker

open class BrireNoCmp private constructor() {
    /**
     * Stays null until init gets past the API check, which is why every forwarding method below
     * falls back to false or does nothing.
     */
    private var consentManager: ConsentManager? = null
    /**
     * Holds listeners added while consentManager is null; init moves them to the manager and then
     * clears the set.
     */
    private val consentStatusListenerSet = HashSet<ConsentStatusListener>()

    /**
     * Call this method during SDK initialization processing typically in your [android.app.Activity.onCreate] method
     * or your Application's [android.app.Application.onCreate] method.
     *
     * @param context the Android context associated with your application
     * @param id the unique ID associated with your network services
     * @param cmpApiBaseUrl the base URL for your network services
     * @param cmpApiInterceptor any custom network interceptor for your network services
     * @param listener an initial consent status listener to be notified when status changes
     */
    @Synchronized
    open fun init(
        context: Context,
        id: String,
        cmpApiBaseUrl: String,
        cmpApiInterceptor: Interceptor?,
        listener: ConsentStatusListener
    ) {
        Log.v(TAG, "Initializing CMP v1.3.6 for ${context.packageName}")
        if (Build.VERSION.SDK_INT < 24) {
            Log.e(TAG, "Unsupported Android SDK version")
            return
        }
        EventTracker.getInstance().init(context)
        val appContext = context.applicationContext

        // Null when the package lookup throws; that null is still passed on to CmpModule.
        val packageInfo: String? = try {
            val pInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            pInfo.versionName
        } catch (e: Exception) {
            Log.e(TAG, "Error getting package version: $e")
            null
        }

        ApiService.appID = context.packageName

        // The component is built only once, so a later init call keeps the context, base URL and
        // interceptor from the first call.
        if (!Dagger.isInitialized) {
            Dagger.cmpComponent = DaggerCmpComponent.builder()
                .cmpModule(CmpModule(appContext, packageInfo, cmpApiBaseUrl, cmpApiInterceptor))
                .build()
        }
        // The manager is injected and assigned before the buffered listeners are transferred, so
        // they are attached before consentManager.init runs.
        Dagger.cmpComponent.inject(ConsentManager.Cmp.instance)
        consentManager = ConsentManager.Cmp.instance
        // Hand over listeners that were registered before initialization
        consentStatusListenerSet.forEach {
            consentManager?.addConsentStatusListener(it)
        }
        consentStatusListenerSet.clear()
        consentManager?.init(id, listener)
    }

    @Synchronized
    open fun addConsentStatusListener(listener: ConsentStatusListener) {
        if (Build.VERSION.SDK_INT < 24) {
            Log.e(TAG, "Unsupported Android SDK version")
            return
        }
        // With no manager yet, the listener waits in the set until init; adding the same listener
        // twice keeps one copy.
        consentManager?.addConsentStatusListener(listener)
            ?: consentStatusListenerSet.add(listener)
    }

    @Synchronized
    open fun removeConsentStatusListener(listener: ConsentStatusListener) {
        // Removes from both places because the listener may still be buffered if init has not run;
        // unlike add, there is no API-level check.
        consentManager?.removeConsentStatusListener(listener)
        consentStatusListenerSet.remove(listener)
    }

    open val isInitialized: Boolean
        get() =
            consentManager?.isInitialized ?: false

    open fun showConsentActivity(context: Context, listener: CmpListener): Boolean =
        consentManager?.showConsentActivityIfReady(context, listener) ?: false

    open fun showConsentActivityImmediately(context: Context, listener: CmpListener) {
        consentManager?.showConsentActivityImmediately(context, listener)
    }

    open fun showConsentActivityAsync(context: Context, listener: CmpListener): Boolean =
        consentManager?.showConsentActivityAsync(context, listener) ?: false

    open fun prepareConsentActivity(
        context: Context,
        listener: ConsentActivityLoadListener
    ): Boolean =
        consentManager?.prepareConsentActivity(context, listener) ?: false

    open fun shouldRequestConsent(): Boolean =
        consentManager?.shouldRequestConsent() ?: false

    /**
     * Below API 24 the answer is false regardless of any stored consent.
     */
    open fun isVendorAllowed(vendorId: Int): Boolean =
        if (Build.VERSION.SDK_INT < 24) {
            false
        } else consentManager?.isVendorAllowed(vendorId) ?: false

    open fun consentUrlAvailable(): Boolean =
        consentManager?.consentUrlAvailable() ?: false

    /**
     * Creates a new bridge on each call and injects it from Dagger.cmpComponent, so init must have
     * built the component first.
     */
    open fun getCmpJSBridge(context: Context, webView: WebView): CmpJSBridge {
        val bridge = CmpJSBridge(context, webView)
        Dagger.cmpComponent.inject(bridge)
        return bridge
    }

    companion object {
        private const val TAG = "BrireNoCmp"

        @JvmStatic
        val instance: BrireNoCmp = BrireNoCmp()
    }
}
