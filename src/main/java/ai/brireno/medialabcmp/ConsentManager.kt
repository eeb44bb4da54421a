/*
 * Manages one app-wide consent session: it fetches consent status for an id from the backend,
 * stores the result and tells waiting listeners when the fetch finishes. `init` must run first,
 * because the query methods throw until a fetch response is stored. The show methods start the
 * consent web view loader and open `ConsentActivity`. Consent coming back from that activity is
 * parsed, written to `ConsentStorage` and posted to the backend. All of this runs on the single
 * `instance`, whose injected fields and listener set are shared by every caller.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabcmp.di.Dagger
import ai.brireno.medialabcmp.model.ConsentFetchResponse
import ai.brireno.medialabcmp.model.ConsentSetData
import ai.brireno.medialabcmp.model.RequirementSet
import ai.brireno.medialabcmp.network.ApiService
import ai.brireno.medialabcmp.network.RetryCallback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Pair
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import sh.whisper.eventtracker.EventTracker

/**
 * The constructor is private, so the `instance` in the companion object is the only object of this
 * class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ConsentManager private constructor() {
    /**
     * Set by `init`. `processNewConsentData` does nothing while this is null.
     */
    private var cmpId: String? = null
    internal var consentFetchResponse: ConsentFetchResponse? = null
    /**
     * Holds three states: null while the fetch is pending, true after a successful fetch and false
     * after a final failure.
     */
    private var initResult: Boolean? = null
    /**
     * Holds the code passed to the last `completeInit`. It is 0 after success and -1 for network
     * failures.
     */
    private var errorCode = 0
    /**
     * Holds listeners only while the fetch is pending. Because it is a set, adding the same
     * listener twice still calls it once.
     */
    private val statusListeners = hashSetOf<ConsentStatusListener>()

    /**
     * The lateinit fields must be injected before `init` runs. Reading one earlier throws.
     */
    @Inject
    internal lateinit var context: Context

    @Inject
    internal lateinit var apiService: ApiService

    @Inject
    internal lateinit var consentFetchCallback: RetryCallback<ConsentFetchResponse>

    @Inject
    internal lateinit var consentSetCallback: RetryCallback<Void>

    @Inject
    internal lateinit var consentStorage: ConsentStorage

    @Inject
    internal lateinit var eventTracker: EventTracker

    @Inject
    internal lateinit var consentStringParser: ConsentStringParser

    @Inject
    internal lateinit var consentWebViewLoader: ConsentWebViewLoader

    internal val isInitialized: Boolean
        @Synchronized get() = initResult == true

    /**
     * Checks the stored response, not `initResult`. A successful fetch with an empty body, or any
     * failed fetch, leaves this throwing.
     */
    private fun ensureInitialized() {
        if (consentFetchResponse == null) {
            eventTracker.trackEvent("CMP Not Initialized")
            throw IllegalStateException("CMP SDK is not initialized")
        }
    }

    /**
     * Shares a lock with `completeInit`, so a listener either joins the set before it is drained
     * or sees the final result at once. It is never lost between the two.
     */
    @Synchronized
    internal fun addConsentStatusListener(listener: ConsentStatusListener) {
        BrireNoLog.v("CmpConsentManager", "addSdkInitListener - current status: $initResult")
        if (initResult == true) {
            listener.onStatusReceived(consentFetchResponse?.shouldPrompt ?: false)
        } else if (initResult == false) {
            listener.onError(errorCode)
        } else {
            statusListeners.add(listener)
        }
    }

    @Synchronized
    internal fun removeConsentStatusListener(listener: ConsentStatusListener) {
        statusListeners.remove(listener)
    }

    internal fun shouldRequestConsent(): Boolean {
        ensureInitialized()
        return consentFetchResponse?.shouldPrompt ?: false
    }

    internal fun consentUrlAvailable(): Boolean {
        val consentUrl = consentFetchResponse?.ccuiUrl
        return consentUrl != null && consentUrl.isNotEmpty()
    }

    /**
     * The listener is registered before the request is queued. If an earlier init already
     * finished, it gets that result at once instead.
     */
    internal fun init(id: String, listener: ConsentStatusListener) {
        Dagger.cmpComponent.inject(consentWebViewLoader)

        consentStorage.setCmpPresent(true)
        // Writes the unknown value only when nothing is stored yet, so an earlier real value
        // survives a new init until the fetch replaces it.
        if (consentStorage.getSubjectToGdpr().isEmpty()) {
            consentStorage.setSubjectToGdpr(RequirementSet.UNKNOWN.value.toString())
        }
        cmpId = id
        addConsentStatusListener(listener)
        val call = apiService.fetchConsentStatus(id)
        // While the callback is still retrying, failures are only logged. Listeners get the -1
        // error only once no retry is pending.
        consentFetchCallback.onFailureCallback = { _, t ->
            BrireNoLog.e("CmpConsentManager", "onFailure - ${t.localizedMessage}")
            if (!consentFetchCallback.isRetrying) {
                eventTracker.trackEvent("CMP Fetch Failed", Pair("extra", -1))
                completeInit(false, -1)
            }
        }
        // The response body is stored before the success check. An empty-body response therefore
        // leaves the manager uninitialized for `ensureInitialized`.
        consentFetchCallback.onResponseCallback = { _, response ->
            consentFetchResponse = response.body()
            if (response.isSuccessful) {
                response.body()?.let {
                    // A GDPR requirement set stores "1". Every other value stores the NONE value,
                    // which replaces the UNKNOWN default written above.
                    if (it.requirementSet == RequirementSet.GDPR.value) {
                        consentStorage.setSubjectToGdpr("1")
                    } else {
                        consentStorage.setSubjectToGdpr(RequirementSet.NONE.value.toString())
                    }
                    if (it.shouldPrompt) {
                        eventTracker.trackEvent("CMP Consent Required", Pair("extra", it.requirementSet))
                        if (it.ccuiUrl.isNullOrEmpty()) {
                            eventTracker.trackEvent("CMP CCUI URL Not Found")
                        }
                    }
                    val tcfEncodedString = it.consent?.tcfV1
                    // The purpose and vendor strings are derived from the same TCF string.
                    // Clearing all three together keeps them from describing different consents.
                    if (it.consent != null && !tcfEncodedString.isNullOrEmpty()) {
                        consentStorage.setConsentString(tcfEncodedString)
                        val (purposeConsents, vendorConsents) = consentStringParser.processConsentString(tcfEncodedString)
                        consentStorage.setPurposeConsents(purposeConsents)
                        consentStorage.setVendorConsents(vendorConsents)
                    } else {
                        consentStorage.setConsentString("")
                        consentStorage.setPurposeConsents("")
                        consentStorage.setVendorConsents("")
                    }
                    BrireNoLog.v("CmpConsentManager", "onResponse - $it")
                    completeInit(true)
                } ?: run {
                    BrireNoLog.e("CmpConsentManager", "onResponse - ${response.code()} - empty body")
                    if (!consentFetchCallback.isRetrying) {
                        eventTracker.trackEvent("CMP Fetch Failed", Pair("extra", response.code()))
                        completeInit(false, response.code())
                    }
                }
            } else {
                // A non-successful status is tracked on every attempt, but init completes only
                // after the last retry.
                BrireNoLog.e("CmpConsentManager", "onResponse - ${response.code()}")
                eventTracker.trackEvent("CMP Fetch Failed", Pair("extra", response.code()))
                if (!consentFetchCallback.isRetrying) {
                    completeInit(false, response.code())
                }
            }
        }
        call.enqueue(consentFetchCallback)
    }

    /**
     * Listeners are called while the lock is held, and the set is cleared before `initResult` is
     * set. Later additions then take the immediate path in `addConsentStatusListener`.
     */
    @Synchronized
    private fun completeInit(
        succeeded: Boolean,
        code: Int = 0,
    ) {
        if (succeeded) {
            statusListeners.forEach { listener ->
                listener.onStatusReceived(consentFetchResponse?.shouldPrompt ?: false)
            }
        } else {
            statusListeners.forEach { listener ->
                listener.onError(code)
            }
        }
        statusListeners.clear()
        errorCode = code
        initResult = succeeded
    }

    /**
     * Unknown or none requirement sets allow every vendor. Otherwise vendor ids count from 1 into
     * the stored string. For "0110", vendor 2 reads index 1, '1', and is allowed. Vendor 0 or
     * vendor 5 fall outside the string and are refused.
     */
    internal fun isVendorAllowed(vendorId: Int): Boolean {
        ensureInitialized()

        // A missing requirement set is looked up as -1.
        return when (RequirementSet.fromInt(consentFetchResponse?.requirementSet ?: -1)) {
            RequirementSet.UNKNOWN, RequirementSet.NONE -> true
            else -> {
                val vendorString = consentStorage.getVendorConsents()
                vendorString.toCharArray().getOrNull(vendorId - 1) == '1'
            }
        }
    }

    /**
     * Returns false without touching the loader when no prompt is needed or there is no URL. True
     * means only that loading has started.
     */
    internal fun prepareConsentActivity(
        context: Context,
        listener: ConsentActivityLoadListener,
    ): Boolean {
        ensureInitialized()

        val consentUrl = consentFetchResponse?.ccuiUrl
        // `shouldRequestConsent` runs the initialization check a second time.
        if (!shouldRequestConsent() || consentUrl == null || consentUrl.isEmpty()) {
            return false
        }
        eventTracker.trackEvent("CMP CCUI Preparing")
        consentWebViewLoader.init(context, consentUrl, listener)
        return true
    }

    /**
     * The activity opens from the load callback, and only if the loader reports ready by then. The
     * boolean returned here comes from `prepareConsentActivity`, not from the display.
     */
    internal fun showConsentActivityAsync(
        context: Context,
        listener: CmpListener,
    ): Boolean {
        return prepareConsentActivity(
            context,
            object : ConsentActivityLoadListener {
                override fun onLoadSucceeded() {
                    showConsentActivityIfReady(context, listener)
                }

                override fun onLoadFailed(
                    statusCode: Int?,
                    message: String?,
                ) {
                    listener.onConsentActivityError(statusCode, message)
                }
            },
        )
    }

    /**
     * Opens the activity only when the loader has finished loading. Otherwise it returns false and
     * does nothing.
     */
    internal fun showConsentActivityIfReady(
        context: Context,
        listener: CmpListener,
    ): Boolean {
        return if (consentWebViewLoader.isReady) {
            launchConsentActivity(context, listener)
            true
        } else {
            false
        }
    }

    /**
     * Ignores `shouldPrompt`. It starts loading the URL and opens the activity in the same call,
     * without waiting for the load. The load result is only logged and tracked.
     */
    internal fun showConsentActivityImmediately(
        context: Context,
        listener: CmpListener,
    ) {
        ensureInitialized()

        val consentUrl = consentFetchResponse?.ccuiUrl
        if (consentUrl == null || consentUrl.isEmpty()) {
            BrireNoLog.e("CmpConsentManager", "showConsentActivityImmediately - consent url not available")
            return
        }
        eventTracker.trackEvent("CMP CCUI Revisit Displayed")
        consentWebViewLoader.init(
            context,
            consentUrl,
            object : ConsentActivityLoadListener {
                override fun onLoadSucceeded() {
                    BrireNoLog.v("CmpConsentManager", "showConsentActivityImmediately - onLoadSucceeded")
                    eventTracker.trackEvent("CMP CCUI Revisit Succeeded")
                }

                override fun onLoadFailed(
                    statusCode: Int?,
                    message: String?,
                ) {
                    BrireNoLog.e("CmpConsentManager", "showConsentActivityImmediately - onLoadFailed - $statusCode: $message")
                    eventTracker.trackEvent("CMP CCUI Revisit Failed", Pair("extra", statusCode))
                }
            },
        )
        launchConsentActivity(context, listener)
    }

    private fun launchConsentActivity(
        context: Context,
        listener: CmpListener,
    ) {
        // Replaces any earlier loader listener, so only the latest caller hears consent changes.
        // Storage is updated before that caller is told.
        consentWebViewLoader.consentStatusListener =
            object : ConsentWebViewLoader.ConsentStatusListener {
                override fun onConsentStatusChanged(newConsentData: String) {
                    processNewConsentData(newConsentData)
                    listener.onConsentStatusChanged(newConsentData)
                }
            }
        val intent = Intent(context, ConsentActivity::class.java)
        // Android requires a new task flag when an activity is started from a context that is not
        // an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        listener.onConsentActivityDisplayed()
        eventTracker.trackEvent("CMP CCUI Displayed")
    }

    // Stores the consent received from the web view and reports it to the backend.
    private fun processNewConsentData(newConsentData: String) {
        // The TCF string and the parsed purpose and vendor strings are written before the backend
        // call. Local queries see the new consent whatever the network result is.
        cmpId?.let {
            eventTracker.trackEvent("CMP New Consent Received")
            val gson = Gson()
            val consentSetData =
                gson.fromJson(
                    newConsentData,
                    ConsentSetData::class.java,
                )
            val (purposeConsents, vendorConsents) = consentStringParser.processConsentString(consentSetData.consent.tcfV1!!)
            consentStorage.setConsentString(consentSetData.consent.tcfV1!!)
            consentStorage.setPurposeConsents(purposeConsents)
            consentStorage.setVendorConsents(vendorConsents)

            val element = gson.toJsonTree(consentSetData)
            val jsonBody = element.asJsonObject
            apiService
                .setConsentStatus(
                    it,
                    jsonBody,
                ).apply {
                    // These handlers are set on the shared `consentSetCallback` for each new
                    // consent. A later consent replaces them before an earlier request finishes.
                    consentSetCallback.onResponseCallback =
                        { _, response ->
                            if (response.code() == 202) {
                                BrireNoLog.v("CmpConsentManager", "new state set successfully $newConsentData")
                            } else {
                                BrireNoLog.e("CmpConsentManager", "error when setting new consent state: $newConsentData")
                                val payload = JsonObject()
                                payload.addProperty("extra", response.code())
                                payload.addProperty("body", response.errorBody()?.string())
                                eventTracker.trackEvent(
                                    "CMP Set Consent Failed",
                                    Pair("extra", payload),
                                )
                            }
                        }
                    consentSetCallback.onFailureCallback =
                        { _, t ->
                            BrireNoLog.e("CmpConsentManager", "error when setting new consent state: $newConsentData")
                            val payload = JsonObject()
                            payload.addProperty("extra", -1)
                            payload.addProperty("body", t.message)
                            eventTracker.trackEvent(
                                "CMP Set Consent Failed",
                                Pair("extra", payload),
                            )
                        }
                }.enqueue(consentSetCallback)
        }
    }

    /**
     * Clears session state so init can run again. Injected fields and values already in
     * `ConsentStorage` are left as they are.
     */
    @VisibleForTesting
    internal fun resetForTests() {
        consentFetchResponse = null
        cmpId = null
        statusListeners.clear()
        initResult = null
        errorCode = 0
    }

    companion object Cmp {
        internal val instance = ConsentManager()
    }
}
