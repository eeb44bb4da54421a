package ai.brireno.medialabads2.interstitials

import ai.brireno.medialabads2.AdActivityRegistry
import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.di.AdSubComponent
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.InterstitialComponent
import ai.brireno.medialabads2.interstitials.internal.BrireNoInterstitialController
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util

import android.app.Activity
import android.util.Log

import androidx.activity.ComponentActivity

import javax.inject.Inject

private const val TAG = "BrireNoInterstitial"

/**
 * Public entry point for interstitial ads, which are full-screen ads that
 * cover the interface of a host app.
 */
class BrireNoInterstitial {
    @Inject
    internal lateinit var bidManagerMap: AnaBidManagerMap

    @Inject
    internal lateinit var controller: BrireNoInterstitialController

    @Inject
    internal lateinit var adUnitConfigManager: AdUnitConfigManager

    @Inject
    internal lateinit var adActivityRegistry: AdActivityRegistry

    private var destroyed = false
    private var initialized = false

    /**
     * Both problems are logged when both apply; every public call except initialize and destroy is
     * gated here.
     */
    private fun isUsable(): Boolean {
        if (destroyed) {
            Log.e(TAG, "Interstitial has been destroyed")
        }
        if (!initialized) {
            Log.e(TAG, "Not initialized")
        }
        return !destroyed && initialized
    }

    /**
     * Adds a key-value pair for custom targeting.
     *
     * @param key   Key to set
     * @param value Value to set
     */
    fun addCustomTargetingValue(key: String, value: String) {
        if (!isUsable()) {
            return
        }
        controller.addCustomTargetingValue(key, value)
    }

    /**
     * Removes all custom targeting data set using
     * [addCustomTargetingValue]
     *
     */
    fun clearCustomTargetingValues() {
        if (!isUsable()) {
            return
        }
        controller.clearCustomTargetingValues()
    }

    /**
     * Destroys the ad
     */
    fun destroy() {
        // The injected fields are only set once initialize has run, so touching controller earlier
        // would throw UninitializedPropertyAccessException.
        if (initialized) {
            controller.destroy()
        }
        // Set even without initialization, so a destroyed instance stays unusable; initialize does
        // not check this flag.
        destroyed = true
    }

    /**
     * Initializes the interstitial manager with a listener
     *
     * @param activity      Activity to associate with the interstitials
     * @param listener      Callback methods for interstitial ad events
     * @param adUnitName    Ad unit name from configuration file (default is "interstitial")
     */
    @JvmOverloads
    fun initialize(activity: Activity,
                   listener: InterstitialListener,
                   adUnitName: String = "interstitial") {
        // Returns before injection, so on old SDKs initialized stays false and every other public
        // method logs and does nothing.
        if (Util.isBelowMinSdkVersion) {
            return
        }
        // A second call is rejected, so the first activity, listener and ad unit stay in effect.
        if (initialized) {
            BrireNoLog.e(TAG, "Already initialized")
            return
        }
        BrireNoLog.v(TAG, "initialize")
        Dagger.sdkComponent.inject(this)
        // The cast throws ClassCastException when the activity is not a ComponentActivity, after
        // injection has already run but before initialized is set, so a later call may retry.
        adActivityRegistry.registerAdActivity(activity as ComponentActivity)
        this.listener = listener
        adUnitConfigManager.getComponentForAdUnit(adUnitName) { component: AdSubComponent? ->
            BrireNoLog.v(TAG, "Received component: $component")
            // A null component or one of another type is dropped silently: no listener callback
            // fires and the controller is never initialized.
            if (component is InterstitialComponent) {
                controller.initialize(activity, component, listener)
            }
        }
        // Set right after the request is issued, not when the component arrives, so calls made
        // before the callback are forwarded to a controller that may not be initialized yet.
        initialized = true
    }

    /**
     * Listener for interstitial ad events
     */
    interface InterstitialListener {
        /**
         * Called when the ad failed to be displayed
         *
         * @param errorCode Error code
         */
        fun onAdDisplayFailed(errorCode: Int)

        /**
         * Called when user has clicked on interstitial ad
         */
        fun onInterstitialClicked()

        /**
         * Called when interstitial ad was dismissed
         */
        fun onInterstitialDismissed()

        /**
         * Called when interstitial ad was displayed
         */
        fun onInterstitialDisplayed()

        /**
         * Called when loading ad failed
         *
         * @param errorCode Error code describing reason for error
         */
        fun onLoadFailed(errorCode: Int)

        /**
         * Called when loading interstitial ad succeeded
         */
        fun onLoadSucceeded()
    }

    /**
     * Loads an interstitial advertisement
     */
    fun loadAd() {
        if (!isUsable()) {
            return
        }
        controller.loadAd()
    }

    /**
     * Listener for interstitial ad events
     */
    private var listener: InterstitialListener? = null

    /**
     * Removes custom targeting value set using
     * [addCustomTargetingValue]
     * @param key   Key to remove custom targeting data for
     */
    fun removeCustomTargetingValue(key: String) {
        if (!isUsable()) {
            return
        }
        controller.removeCustomTargetingValue(key)
    }

    /**
     * Attempts to show interstitial ad
     *
     * @param trigger  String to set as trigger name
     * @return         false if not initialized or destroyed, otherwise the controller's result
     */
    fun showAd(trigger: String): Boolean {
        // Returns false without calling the controller, so callers cannot tell an unusable
        // instance from a show that failed.
        return if (!isUsable()) {
            false
        } else controller.showAd(trigger)
    }
}
