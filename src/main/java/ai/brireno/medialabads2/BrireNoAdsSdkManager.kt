/*
 * Coordinates SDK startup, consent and user attributes. initialize stores options and listeners
 * and asks BrireNoAnalytics for a uid through a closure. The consent form handlers then call
 * startInit, which does its work once the CMP allows ads and a uid is set: an apps-verify request
 * is sent after the web user agent is fetched, and Meta, device info, the location cache and
 * Vungle are started. finishInit stores the result, notifies queued SdkInitListeners once, and
 * answers later listeners straight from that stored result. The setters write user attributes to
 * SharedPreferences and to User, and destroy shuts the managers down so that startInit does
 * nothing afterwards.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.AdViewPreloadersManager
import ai.brireno.medialabads2.cmp.Cmp
import ai.brireno.medialabads2.cmp.ConsentCompletionListener
import ai.brireno.medialabads2.cmp.ConsentStatus
import ai.brireno.medialabads2.cmp.ConsentStatusListener
import ai.brireno.medialabads2.cmp.RequirementSet
import ai.brireno.medialabads2.cmp.TcfData
import ai.brireno.medialabads2.data.AppsVerifyResponse
import ai.brireno.medialabads2.data.ContentUrls
import ai.brireno.medialabads2.data.DeviceInfo
import ai.brireno.medialabads2.data.RemoteConfigService
import ai.brireno.medialabads2.data.SdkPartner
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.data.UserGender
import ai.brireno.medialabads2.di.AdActivityProvider
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.di.RootActivityProvider
import ai.brireno.medialabads2.network.AdBlockDetector
import ai.brireno.medialabads2.network.ApiManager
import ai.brireno.medialabads2.network.SelmeMexIdFetcher
import ai.brireno.medialabads2.network.RetryCallback
import ai.brireno.medialabads2.network.WebUserAgentProvider
import ai.brireno.medialabads2.safetynet.DeviceValidator
import ai.brireno.medialabads2.storage.PropertyRepository
import ai.brireno.medialabads2.thirdparty.MetaInitializeHelper
import ai.brireno.medialabads2.ui.sdk.options.DebugOptionsController
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.SystemClockWrapper
import ai.brireno.medialabads2.util.Util
import ai.brireno.medialabanalytics.BrireNoAnalytics
import app.ads.internal.AppsVerifyRequestAction
import app.ads.internal.ClearEmailAction
import app.ads.internal.ClearPhoneNumberAction
import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.RestrictTo
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.vungle.ads.VungleAds
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Every dependency is a lateinit field filled by injection, so reading one before injection throws
 * UninitializedPropertyAccessException. destroy guards against this with an isInitialized check.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class BrireNoAdsSdkManager {

    companion object {
        const val KEY_PUBLISHER_UID = "pub_uid"
        /**
         * startInit looks up a string resource by this name, and Vungle is initialized only when
         * that resource exists.
         */
        internal const val VUNGLE_APP_ID_IDENTIFIER = "brireno_vungle_app_id"
        /**
         * Created once when the companion is first loaded, so every use in the process shares one
         * random id.
         */
        internal val sessionId = UUID.randomUUID().toString()

        /**
         * The manager of BrireNoAds.instance; exists once BrireNoAds has been initialized.
         */
        internal val instance: BrireNoAdsSdkManager
            get() = checkNotNull(BrireNoAds.instance.brireNoAdsSdkManager) { "BrireNoAds is not initialized" }
    }

    @Inject lateinit var globalEventContainer: GlobalEventContainer

    @Inject internal lateinit var brireNoAnalytics: BrireNoAnalytics
    @Inject internal lateinit var adUnitConfigManager: AdUnitConfigManager
    @Inject internal lateinit var apiManager: ApiManager
    @Inject internal lateinit var sharedPreferences: SharedPreferences
    @Inject internal lateinit var user: User
    @Inject internal lateinit var analytics: Analytics
    @Inject internal lateinit var deviceInfo: DeviceInfo
    @Inject internal lateinit var contentUrls: ContentUrls
    @Inject internal lateinit var adBlockDetector: AdBlockDetector
    @Inject internal lateinit var remoteConfigService: RemoteConfigService
    @Inject internal lateinit var cookieSynchronizer: CookieSynchronizer
    @Inject internal lateinit var propertyRepository: PropertyRepository
    @Inject internal lateinit var tcfData: TcfData
    @Inject internal lateinit var adActivityProvider: AdActivityProvider
    @Inject internal lateinit var rootActivityProvider: RootActivityProvider
    @Inject internal lateinit var metaInitializeHelper: MetaInitializeHelper
    @Inject internal lateinit var adViewPreloadersManager: AdViewPreloadersManager
    @Inject internal lateinit var bidManagerMap: AnaBidManagerMap
    @Inject internal lateinit var cmp: Cmp
    @Inject internal lateinit var debugOptionsController: DebugOptionsController
    @Inject internal lateinit var util: Util
    @Inject internal lateinit var webUserAgentProvider: WebUserAgentProvider
    @Inject internal lateinit var selmeMexIdFetcher: SelmeMexIdFetcher
    @Inject internal lateinit var deviceValidator: DeviceValidator
    @Inject internal lateinit var appsVerifyCallback: RetryCallback<AppsVerifyResponse>
    @Inject internal lateinit var systemClockWrapper: SystemClockWrapper

    /**
     * Null means initialization is still pending, and true or false is the outcome recorded by
     * finishInit. initialize only runs while this is null, and addSdkInitListener branches on it.
     */
    internal var initSuccess: Boolean? = null
    internal var cohort: String? = null
    internal var autoShowCmpForm: Boolean = false
    /**
     * -1 stands for no error code and is also used when finishInit gets a null errorCode.
     */
    private var initErrorCode: Int = -1
    private var initErrorMessage: String? = null
    /**
     * Listeners are held here only while initSuccess is null. finishInit clears the set after
     * notifying them, so each one hears the outcome once.
     */
    private val sdkInitListeners = mutableSetOf<SdkInitListener>()
    /**
     * compareAndSet lets exactly one caller, on any thread, start CMP initialization.
     */
    private val cmpInitStarted = AtomicBoolean(false)
    /**
     * Set before any work in startInit, so later calls (from either consent handler) do not repeat
     * the verify request or the partner setup.
     */
    private var initStarted: Boolean = false
    internal var uidListener: BrireNoUidListener? = null
    internal var consentStatusListener: ConsentStatusListener? = null
    internal var consentCompletionListener: ConsentCompletionListener? = null
    internal var requirementSet: RequirementSet? = null
    internal var consentStatus: ConsentStatus? = null
    /**
     * Taken from elapsedRealtime at the start of initialize. It stays 0 if initialize has not run,
     * and then the dismissal timing measures from boot.
     */
    private var initStartTimeMillis: Long = 0L
    /**
     * Volatile so that a destroy on one thread is seen by startInit's early return on another.
     */
    @Volatile
    internal var isDestroyed = false

    /**
     * Reads the provider each time rather than keeping an Activity reference here.
     */
    internal val activity: Activity
        get() = rootActivityProvider.activity

    internal fun initCmpSdk() {
        if (cmpInitStarted.compareAndSet(false, true)) {
            BrireNoLog.v("BrireNoAdsSdkManager", "initCmpSdk")
            cmp.initialize(rootActivityProvider.activity, BrireNoAdsSdkManagerInitCmpSdkClosure(this))
        }
    }

    /**
     * Walks the partner configs in the apps-verify response and handles only AMAZON. Amazon setup
     * is skipped entirely when its config has no "id" string.
     */
    internal fun initializeAdsSdkPartners(response: AppsVerifyResponse) {
        val configs = response.getSdkPartnerConfigs()
        for (partner in configs.keys) {
            when (partner) {
                SdkPartner.AMAZON -> {
                    val appKey = configs[partner]?.get("id")?.asString
                    if (appKey != null) {
                        AdRegistration.getInstance(appKey, rootActivityProvider.activity)
                        AdRegistration.useGeoLocation(true)

                        // The ad server of the singleton ad unit wins, then the feed one, else the first ad unit's
                        val adUnits = response.adUnits
                        // The priority is the "singleton" ad unit, then "feed", then the first ad
                        // unit in map order. A null or empty adUnits map means there is no ad server.
                        val adServer = when {
                            adUnits.isNullOrEmpty() -> AdServer.NONE
                            adUnits.containsKey("singleton") -> AdServer.fromString(adUnits["singleton"]?.adServer)
                            adUnits.containsKey("feed") -> AdServer.fromString(adUnits["feed"]?.adServer)
                            else -> AdServer.fromString(adUnits.values.first()?.adServer)
                        }
                        // For example, if the chosen ad unit's server parses to DFP, both the DFP
                        // MRAID policy and Google Ad Manager network info are set. APPLOVIN sets
                        // only MAX network info, and any other value adds nothing.
                        when (adServer) {
                            AdServer.DFP -> {
                                AdRegistration.setMRAIDPolicy(MRAIDPolicy.DFP)
                                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER))
                            }
                            AdServer.APPLOVIN -> {
                                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                            }
                            else -> {}
                        }

                        // APS test mode and logging are turned on only by this stored flag, which
                        // defaults to false.
                        if (sharedPreferences.getBoolean("ai.brireno.apstst", false)) {
                            Log.v("BrireNoAdsSdkManager", "Enabling APS test mode")
                            AdRegistration.enableTesting(true)
                            AdRegistration.enableLogging(true)
                        }
                    }
                }
                else -> BrireNoLog.e("BrireNoAdsSdkManager", "Unknown SDK partner")
            }
        }
    }

    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    internal fun removePreference(key: String) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * Add an SdkInitListener
     * If sdk initialization already finished, the listener callback will be fired immediately.
     *
     * @param listener  SdkInitListener instance
     */
    @Synchronized
    internal fun addSdkInitListener(listener: SdkInitListener) {
        BrireNoLog.v("BrireNoAdsSdkManager", "addSdkInitListener - current status: $initSuccess")
        // A listener added after finishInit gets the same stored code and message that queued
        // listeners received.
        when (initSuccess) {
            true -> listener.onInitSucceeded()
            false -> listener.onInitFailed(initErrorCode, initErrorMessage)
            null -> sdkInitListeners.add(listener)
        }
    }

    /**
     * Called after the consent form finishes, whether it succeeded or failed. It returns at once
     * after destroy and does nothing until the CMP allows ads and the user has a uid.
     */
    internal fun startInit() {
        if (isDestroyed) return
        val uid = user.uid
        // The blocked case is recorded with the requirement set, consent status and auto-show flag
        // passed in the event's generic fields.
        if (!cmp.canRequestAds()) {
            analytics.track(
                "CMP Blocked Ads Init",
                errorCode = requirementSet,
                activityName = consentStatus,
                errorDescription = autoShowCmpForm.toString()
            )
        }
        if (cmp.canRequestAds() && uid != null) {
            if (!initStarted) {
                initStarted = true

                user.uid = uid

                // The verify action is invoked only from the user-agent callback, while the steps
                // below run at once without waiting for it.
                runWithUserAgent(
                    AppsVerifyRequestAction(this, uid)
                )

                metaInitializeHelper.initialize(rootActivityProvider.activity)

                deviceInfo.init(rootActivityProvider.activity, sharedPreferences)

                util.warmLocationCache(rootActivityProvider.activity)

                // A missing resource gives null, and Vungle is then not initialized at all.
                Util.getStringFromResource(
                    rootActivityProvider.activity,
                    VUNGLE_APP_ID_IDENTIFIER
                )
                    ?.let {
                        VungleAds.init(
                            rootActivityProvider.activity,
                            it,
                            VungleInitListener(this)
                        )
                    }
            }
        }
    }

    /**
     * Does nothing when injection never ran, and in that case isDestroyed stays false.
     */
    internal fun destroy(activityName: String) {
        if (this::adUnitConfigManager.isInitialized) {
            BrireNoLog.v("BrireNoAdsSdkManager", "destroy")
            analytics.track("SDK Manager Destroyed", activityName = activityName)
            adUnitConfigManager.destroy()
            adViewPreloadersManager.destroy()
            bidManagerMap.destroy()
            isDestroyed = true
        }
    }

    /**
     * Remove SdkInitListener
     *
     * @param listener  SdkInitListener instance
     */
    @Synchronized
    internal fun removeSdkInitListener(listener: SdkInitListener) {
        sdkInitListeners.remove(listener)
    }

    /**
     * Resets only the CMP's stored status. The manager's own fields are reset by resetForTests.
     */
    internal fun resetCmpStatusForTests() {
        cmp.resetStatusForTests(rootActivityProvider.activity)
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun resetForTests() {
        initSuccess = null
        cmpInitStarted.set(false)
        autoShowCmpForm = false
        initErrorCode = -1
        initErrorMessage = null
        sdkInitListeners.clear()
        consentStatus = null
        requirementSet = null
        initStarted = false
    }

    /**
     * The value is saved through the property repository even when it is null. A null removes the
     * pub_uid analytics super property, and a non-null value sets it.
     */
    internal fun setPublisherUid(publisherUid: String?) {
        propertyRepository.saveProperty("ai.brireno.pub_uid", publisherUid)
        user.publisherUid = publisherUid
        publisherUid?.also {
            analytics.addSuperProperty(KEY_PUBLISHER_UID, it)
        } ?: analytics.removeSuperProperty(KEY_PUBLISHER_UID)
    }

    /**
     * Any age of zero or less clears the stored age and sets user.age to null rather than saving
     * an invalid value. For example, 0 or -5 removes "ai.brireno.age".
     */
    internal fun setUserAge(age: Int) {
        if (age > 0) {
            val ageString = age.toString()
            val editor = sharedPreferences.edit()
            editor.putString("ai.brireno.age", ageString)
            editor.apply()

            user.age = age
        } else {
            user.age = null
            val editor = sharedPreferences.edit()
            editor.remove("ai.brireno.age")
            editor.apply()
        }
    }

    /**
     * A null email delegates clearing to ClearEmailAction and disposes the SelmeMex fetcher. A
     * non-null email is saved, and the fetcher is told that the identifier changed.
     */
    internal fun setUserEmail(email: String?) {
        // The clear action is built up front but runs only when email is null, after the SelmeMex
        // fetcher is disposed.
        val action = ClearEmailAction(this)
        email?.also {
            user.email = it

            val editor = sharedPreferences.edit()
            editor.putString("ai.brireno.email_address", it)
            editor.apply()

            selmeMexIdFetcher.onIdentifierChanged()
        } ?: run {
            selmeMexIdFetcher.dispose()
            action()
        }
    }

    /**
     * The enum's toString() form is what gets stored under the gender key.
     */
    internal fun setUserGender(gender: UserGender) {
        val genderString = gender.toString()
        val editor = sharedPreferences.edit()
        editor.putString("ai.brireno.gender", genderString)
        editor.apply()

        user.gender = gender
    }

    /**
     * A null number is handled entirely by ClearPhoneNumberAction. Unlike email, no SelmeMex
     * fetcher call is made for the phone number.
     */
    internal fun setUserPhone(phoneNumber: String?) {
        val action = ClearPhoneNumberAction(this)
        phoneNumber?.also {
            user.phone = it

            val editor = sharedPreferences.edit()
            editor.putString("ai.brireno.phone_number", it)
            editor.apply()
        } ?: action()
    }

    internal fun shouldAllowUserInitiatedConsentUpdate() = cmp.shouldAllowUserInitiatedConsentUpdate()

    /**
     * The caller's listener fires first, then the manager's handler. That handler also notifies
     * the listener given to initialize, clears it and calls startInit, so both listeners can fire
     * for one form.
     */
    internal fun showConsentFormIfRequired(
        activity: Activity,
        listener: ConsentCompletionListener? = null
    ) {
        cmp.loadAndShowConsentFormIfRequired(
            activity,
            object : ConsentCompletionListener {
                override fun onCompleted() {
                    listener?.onCompleted()
                    handleConsentFormDismissed()
                }

                override fun onConsentFormFailed(code: Int, message: String?) {
                    listener?.onConsentFormFailed(code, message)
                    handleConsentFormFailed(code, message)
                }
            }
        )
    }

    /**
     * This path only notifies the caller and tracks analytics. It does not call startInit or touch
     * the stored consent listener.
     */
    internal fun showUserInitiatedConsentUpdateForm(
        activity: Activity,
        listener: ConsentCompletionListener? = null
    ) {

        cmp.showUserInitiatedConsentUpdateForm(
            activity,
            object : ConsentCompletionListener {
                override fun onCompleted() {
                    listener?.onCompleted()
                    analytics.track("CMP User Self Prompt")
                }

                override fun onConsentFormFailed(code: Int, message: String?) {
                    listener?.onConsentFormFailed(code, message)
                    analytics.track(
                        eventName = "CMP User Self Prompt Error",
                        errorCode = code,
                        errorDescription = message
                    )
                }
            }
        )
    }

    internal fun setContentUrls(contentUrls: List<String>?) {
        this.contentUrls.urls = contentUrls
    }

    /**
     * Guarded by initSuccess, which stays null until finishInit runs, so a second call before then
     * repeats these steps and re-requests the uid.
     */
    @Synchronized
    @JvmOverloads
    internal fun initialize(
        autoShowPrivacyConsent: Boolean = false,
        cohort: String?,
        initListeners: HashSet<SdkInitListener> = HashSet(),
        uidRetrievedListener: BrireNoUidListener? = null,
        consentStatusListener: ConsentStatusListener? = null,
        consentFormCompleteListener: ConsentCompletionListener? = null
    ) {
        if (initSuccess == null) {
            adBlockDetector.checkForAdBlocker()
            initStartTimeMillis = systemClockWrapper.elapsedRealtime()

            // Fills the cookie synchronizer's own injected fields, which the manager's injection
            // does not do.
            Dagger.sdkComponent.inject(cookieSynchronizer)

            this.autoShowCmpForm = autoShowPrivacyConsent

            // A non-blank debug cohort overrides the argument. For example, debug "B" with
            // argument "A" gives "B", while a blank debug value gives "A".
            val debugCohort = debugOptionsController.cohort
            this.cohort = if (!debugCohort.isNullOrBlank()) debugCohort else cohort
            BrireNoLog.v("BrireNoAdsSdkManager", "cohort = ${this.cohort}")

            // addSdkInitListener is also synchronized, and the monitor is reentrant. Because
            // initSuccess is null here, every listener is queued.
            initListeners.forEach {
                addSdkInitListener(it)
            }
            this.uidListener = uidRetrievedListener
            this.consentStatusListener = consentStatusListener
            this.consentCompletionListener = consentFormCompleteListener

            brireNoAnalytics.getUid(BrireNoAdsSdkManagerInitUidClosure(this))
            analytics.track(
                "SDK Manager Initialized",
                activityName = rootActivityProvider.activity.javaClass.simpleName
            )
        }
    }

    /**
     * The user agent value itself is ignored, and the callback is only used as the signal to run.
     */
    private fun runWithUserAgent(run: () -> Unit) {
        webUserAgentProvider.getUserAgent { run() }
    }

    /**
     * The listener given to initialize is notified once and then cleared. Init still proceeds, and
     * startInit decides by canRequestAds whether anything happens.
     */
    internal fun handleConsentFormFailed(code: Int, message: String?) {
        BrireNoLog.v("BrireNoAdsSdkManager", "handleConsentFormFailed - $code: $message")
        analytics.track(
            "CMP Prompt Error",
            errorCode = code,
            activityName = cmp.canRequestAds(),
            errorDescription = message
        )
        this.consentCompletionListener?.onConsentFormFailed(code, message)
        this.consentCompletionListener = null
        startInit()
    }


    internal fun handleConsentFormDismissed() {
        BrireNoLog.v("BrireNoAdsSdkManager", "handleConsentFormDismissed")
        val now = systemClockWrapper.elapsedRealtime()
        // For example, init at 10,000 ms and dismissal at 13,500 ms give 3,500 ms.
        val elapsedMillisSinceInit = now - initStartTimeMillis
        val updatedStatus = cmp.getConsentStatus()
        BrireNoLog.v(
            "BrireNoAdsSdkManager",
            "Consent form dismissed. elapsedMillisSinceInit = $elapsedMillisSinceInit. updatedStatus = $updatedStatus"
        )
        analytics.track(
            "CMP Prompt Displayed",
            elapsedMillis = elapsedMillisSinceInit
        )

        // REQUIRED after the form closes means consent is still needed, and UNKNOWN means the
        // status could not be resolved.
        if (updatedStatus == ConsentStatus.REQUIRED) {
            analytics.track("CMP Prompt Invalid Dismissal")
        } else if (updatedStatus == ConsentStatus.UNKNOWN) {
            analytics.track("CMP Unknown State After Prompt")
        }

        consentCompletionListener?.let {
            it.onCompleted()
        }
        consentCompletionListener = null
        startInit()
    }

    /**
     * A null errorCode becomes -1, and a null message falls back to the throwable's message. For
     * example, finishInit(false, throwable = IOException("timeout")) stores -1 and "timeout" and
     * tracks the exception's class name.
     */
    @Synchronized
    internal fun finishInit(
        success: Boolean,
        errorCode: Int? = null,
        message: String? = null,
        throwable: Throwable? = null
    ) {
        val errorMessage = message
        val exception = throwable
        this.initErrorCode = errorCode ?: -1
        this.initErrorMessage = errorMessage ?: exception?.message
        this.initSuccess = success
        BrireNoLog.v(
            "BrireNoAdsSdkManager",
            "finishInit - success: $success, code: $errorCode, message: $initErrorMessage"
        )
        // The loop is synchronized, like addSdkInitListener and removeSdkInitListener.
        sdkInitListeners.forEach {
            BrireNoLog.v("BrireNoAdsSdkManager", "finishInit - calling adServerListener")
            if (success) {
                it.onInitSucceeded()
            } else {
                it.onInitFailed(initErrorCode, initErrorMessage)
            }
        }
        // Clearing keeps each listener from being notified twice. Listeners added later are
        // answered directly from initSuccess.
        sdkInitListeners.clear()

        if (success) {
            analytics.track("ANA Session Init Succeeded")
        } else {
            // When both a throwable and a message are given, the exception event is tracked and
            // the message is not.
            exception?.let {
                analytics.track("ANA Session Init Exception", errorCode = exception.javaClass.name)
            } ?: run {
                analytics.track(
                    "ANA Session Init Failed",
                    errorCode = initErrorCode,
                    activityName = errorMessage
                )
            }
        }
    }
}
