/*
 * Acts as the app-facing singleton for an ads SDK, holding options, listeners and user properties
 * until a BrireNoAdsSdkManager exists and then forwarding calls to it. initialize records its
 * arguments and blocks while a registration launcher runs; initSdkComponent builds the dependency
 * graph once, and initMediaLabsSdkManager creates the manager through a second launcher. Until the
 * manager is set, user setters write into a local UserProperties, and consent calls only log an
 * error. destroy clears this state and tells every init listener.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.analytics.AdRevenueListener
import ai.brireno.medialabads2.cmp.ConsentCompletionListener
import ai.brireno.medialabads2.cmp.ConsentStatusListener
import ai.brireno.medialabads2.cmp.TcfData
import ai.brireno.medialabads2.data.UserGender
import ai.brireno.medialabads2.data.UserProperties
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.DaggerSdkComponent
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.di.SdkModule
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util
import app.ads.internal.AdRegistrationLauncher
import app.ads.internal.SdkInitLauncher

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.annotation.RestrictTo

import kotlinx.coroutines.runBlocking

open class BrireNoAds {
    companion object {
        private const val TAG = "BrireNoAds"
        const val KEY_APS_TEST = "ai.brireno.apstst"

        /**
         * Returns whether the given TCF vendor is allowed, based on the stored TCF data.
         *
         * @param vendorId the TCF vendor ID
         * @param context a [Context] instance used to read the TCF data
         * @return A Boolean indicating the result of the check.
         */
        @JvmStatic
        fun isVendorAllowed(
            context: Context, vendorId: Int
        ) = TcfData(context).isVendorAllowed(vendorId)

        /**
         * Shared instance; isInitializationComplete reads the manager from this object even when
         * called on another BrireNoAds.
         */
        @JvmStatic
        val instance = BrireNoAds()
    }

    /**
     * destroy and setInitializedForTests both write this flag, and isInitializationComplete also
     * needs it to be true.
     */
    internal var initialized = false

    internal var autoShowPrivacyConsent = false
    internal var cohort: String? = null
    internal var uidListener: BrireNoUidListener? = null
    internal var consentStatusListener: ConsentStatusListener? = null
    internal var consentCompletionListener: ConsentCompletionListener? = null
    private var eventListener: EventListener? = null

    internal var adRevenueListener: AdRevenueListener? = null

    /**
     * Kept here so listeners added before the manager exists are not lost; as a HashSet, adding
     * the same listener twice stores it once.
     */
    internal val initListeners = HashSet<SdkInitListener>()
    private var sdkManager: BrireNoAdsSdkManager? = null

    /**
     * Gives other internal code read and write access to the private manager.
     */
    internal var brireNoAdsSdkManager: BrireNoAdsSdkManager?
        get() = sdkManager
        set(value) {
            sdkManager = value
        }

    /**
     * Lazy, so each provider and the registry are built on first use and then shared with
     * SdkModule.
     */
    internal val rootActivityProvider: RootActivityProvider by lazy { RootActivityProvider() }
    internal val adActivityProvider: AdActivityProvider by lazy { AdActivityProvider() }
    internal val adActivityRegistry: AdActivityRegistry by lazy { AdActivityRegistry() }

    // Local storage for user properties before SDK manager initialization.
    internal var userProperties = UserProperties()

    @Synchronized
    fun addSdkInitListener(listener: SdkInitListener) {
        // On devices below the minimum version the listener is not stored at all, matching the
        // same guard in initialize.
        if (Util.isBelowMinSdkVersion) return

        initListeners.add(listener)
        // If the manager already runs, it must know the listener too; if not, the stored copy is
        // all there is.
        sdkManager?.addSdkInitListener(listener)
    }

    @Synchronized
    fun removeSdkInitListener(listener: SdkInitListener) {
        // Removed from both places so neither the manager nor a later manager setup calls it
        // again.
        sdkManager?.removeSdkInitListener(listener)
        initListeners.remove(listener)
    }

    @JvmOverloads
    @Synchronized
    fun initialize(
        context: Context,
        autoShowPrivacyConsent: Boolean = true,
        cohort: String? = null,
        sdkListener: SdkInitListener? = null,
        uidListener: BrireNoUidListener? = null,
        consentStatusListener: ConsentStatusListener? = null,
        consentCompletionListener: ConsentCompletionListener? = null,
        eventListener: EventListener? = null,
    ) {
        if (Util.isBelowMinSdkVersion) return

        // A repeat call overwrites these options and listeners, while initListeners only grows.
        this.autoShowPrivacyConsent = autoShowPrivacyConsent
        this.cohort = cohort
        if (sdkListener != null) {
            initListeners.add(sdkListener)
        }
        this.uidListener = uidListener
        this.consentStatusListener = consentStatusListener
        this.consentCompletionListener = consentCompletionListener
        this.eventListener = eventListener

        // runBlocking blocks the calling thread until the component exists and the root activity
        // listener is registered. The manager is created and initialized as soon as an ad activity
        // is registered (at once if one already is), and isInitialized reports true from then on.
        runBlocking {
            // The registration takes a listener; without one from the app, events go nowhere.
            AdRegistrationLauncher(this@BrireNoAds, context, eventListener ?: object : EventListener {
                override fun onEvent(event: String, properties: Bundle?) {}
            })()
        }
    }

    fun addRevenueListener(adRevenueListener: AdRevenueListener) {
        this.adRevenueListener = adRevenueListener
    }

    fun setUserId(id: String?) {
        // The fallback runs when the safe call gives null, which covers the case of no manager
        // yet; the value then waits in userProperties.
        sdkManager?.setPublisherUid(id) ?: run {
            userProperties.publisherUid = id
        }
    }

    fun setContentUrls(urls: List<String>?) {
        sdkManager?.setContentUrls(urls) ?: run {
            userProperties.urls = urls
        }
    }

    fun setUserGender(gender: UserGender) {
        sdkManager?.setUserGender(gender) ?: run {
            userProperties.gender = gender
        }
    }

    fun setUserEmail(email: String?) {
        sdkManager?.setUserEmail(email) ?: run {
            userProperties.email = email
        }
    }

    fun setUserPhone(phoneNumber: String?) {
        sdkManager?.setUserPhone(phoneNumber) ?: run {
            userProperties.phone = phoneNumber
        }
    }

    fun setUserAge(age: Int) {
        sdkManager?.setUserAge(age) ?: run {
            userProperties.age = age
        }
    }

    fun isInitialized(): Boolean = initialized

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun setInitializedForTests(isInitialized: Boolean) {
        initialized = isInitialized
    }

    open fun showConsentFormIfRequired(
        activity: Activity,
        consentFormListener: ConsentCompletionListener? = null
    ) {
        // With no manager, consentFormListener is never called; only an error is logged.
        sdkManager?.showConsentFormIfRequired(activity, consentFormListener)
            ?: Log.e(TAG, "Must call initialize first")
    }

    open fun shouldAllowUserInitiatedConsentUpdate(): Boolean =
        sdkManager?.shouldAllowUserInitiatedConsentUpdate()
            ?: false.also { Log.e(TAG, "Must call initialize first") }

    open fun showUserInitiatedConsentUpdateForm(
        activity: Activity,
        consentFormListener: ConsentCompletionListener? = null
    ) {
        sdkManager?.showUserInitiatedConsentUpdateForm(activity, consentFormListener)
            ?: Log.e(TAG, "Must call initialize first")
    }

    fun resetCmpStatusForTests() {
        sdkManager?.resetCmpStatusForTests()
            ?: Log.e(TAG, "Must call initialize first")
    }

    /**
     * Needs both conditions: with initialized true but no manager, or a manager whose initSuccess
     * is false, the result is false.
     */
    fun isInitializationComplete() =
        if (initialized) instance.sdkManager?.initSuccess == true else false

    // Registers an ad activity with the SDK's ad activity registry.
    fun registerAdActivity(activity: ComponentActivity) {
        adActivityRegistry.registerAdActivity(activity)
    }

    // Tears down the SDK manager and clears all state set by initialize.
    internal fun destroy() {
        BrireNoLog.v(TAG, "destroy")
        autoShowPrivacyConsent = false
        cohort = null
        uidListener = null
        consentStatusListener = null
        consentCompletionListener = null
        // The manager is destroyed before the root activity is cleared at the next steps, because
        // this call reads that activity's class name.
        sdkManager?.destroy(rootActivityProvider.activity.javaClass.simpleName)
        sdkManager = null
        rootActivityProvider.setActivity(null)
        adActivityProvider.setActivity(null)
        initialized = false
        // initListeners itself is not cleared, so these listeners stay registered for a later
        // initialize.
        initListeners.forEach { it.onDestroyed() }
    }

    internal fun initMediaLabsSdkManager() {
        // An existing manager is reused on repeat calls; BrireNoAdsInitializer creates, injects
        // and initializes the manager with the listeners and user properties stored here.
        runBlocking {
            SdkInitLauncher(this@BrireNoAds)()
        }
    }

    internal fun initSdkComponent(context: Context, eventListener: EventListener?) {
        // Only the first call builds the graph; later calls with another context or eventListener
        // change nothing.
        if (!Dagger.isInitialized()) {
            // getIdentifier returns 0 when the resource is missing, and check then throws
            // IllegalStateException with this message.
            val resId = context.resources.getIdentifier("ana_api_key", "string", context.packageName)
            check(resId != 0) { "String resource 'ana_api_key' not found." }
            val apiKey = context.resources.getString(resId)
            // The system property may be null; it is passed on as is.
            val appAgent = System.getProperty("http.agent")
            // Any failure to read the version is logged, and "0.0.0" is used below instead.
            val appVersion = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                Log.e(TAG, "Error getting package version: $e")
                null
            }

            val sdkModule = SdkModule(
                context,
                rootActivityProvider,
                adActivityProvider,
                adActivityRegistry,
                context.packageName,
                appVersion ?: "0.0.0",
                apiKey,
                appAgent,
                eventListener,
            )

            val sdkComponent = DaggerSdkComponent.builder().sdkModule(sdkModule).build()
            // Storing the component globally is what makes Dagger.isInitialized skip this block on
            // later calls.
            Dagger.sdkComponent = sdkComponent
        }
    }
}
