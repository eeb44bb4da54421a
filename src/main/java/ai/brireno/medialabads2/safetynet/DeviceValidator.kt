/*
 * Runs the device validation cycle around one shared field, the nonce; every step reads it and
 * stops when it is null. initialize stores a nonce and posts completeValidation to the background
 * handler. completeValidation checks Google Play services and requests an integrity token bound to
 * that nonce, passing a successful response to ValidationSuccessHandler. handleValidationSuccess
 * posts the apps/validate call to the same handler. A successful reply with a new nonce and a
 * positive time to live restarts the cycle after that delay. Failures at every stage are only
 * tracked; nothing here retries them.
 */
package ai.brireno.medialabads2.safetynet

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.DeviceValidation
import ai.brireno.medialabads2.data.DeviceValidationResponse
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.network.ApiManager
import android.content.Context
import android.os.Handler
import android.util.Log
import app.ads.internal.CompleteValidationReference
import app.ads.internal.ServicesErrorTracker
import app.ads.internal.ValidationSuccessHandler
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import javax.inject.Inject
import javax.inject.Named

/**
 * Proves the device to the ads server: with the nonce that apps/verify hands out, a Play Integrity
 * token is requested and posted to apps/validate. The server may hand out a new nonce and a time
 * to live, after which the validation is repeated.
 */
class DeviceValidator {
    @Inject @Named("app_context") internal lateinit var context: Context
    @Inject internal lateinit var integrityManager: IntegrityManager
    @Inject internal lateinit var user: User
    @Inject @Named("background_handler") internal lateinit var handler: Handler
    @Inject internal lateinit var apiManager: ApiManager
    @Inject internal lateinit var analytics: Analytics

    /**
     * Google Play services results that prevent validation, by the name they are tracked under.
     */
    internal val servicesErrorCodes = mapOf(
        ConnectionResult.SERVICE_MISSING to "Play Services Missing",
        ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED to "Play Services Update Required",
        ConnectionResult.SERVICE_DISABLED to "Play Services Disabled",
        ConnectionResult.SERVICE_INVALID to "Play Services Invalid",
    )

    /**
     * Nonce for the next token request. initialize sets it, and a successful validation may
     * replace it with the server's renewed one.
     */
    private var nonce: String? = null
    /**
     * One instance is reused so the same object can be both removed with removeCallbacks and
     * posted again, directly or with a delay.
     */
    private val completeValidation = CompleteValidationReference(this)

    init {
        Dagger.sdkComponent.inject(this)
    }

    /**
     * A response without a nonce asks for no validation.
     */
    internal fun initialize(response: DeviceValidationResponse?) {
        // First removes any pending or ttl-scheduled run, so repeated calls never queue two
        // cycles. This happens even when the new response has no nonce; in that case the old nonce
        // stays stored but nothing is scheduled.
        handler.removeCallbacks(completeValidation)
        nonce = response?.nonce ?: return
        handler.post(completeValidation)
    }

    internal fun completeValidation() {
        val nonce = nonce ?: return
        // Any result other than SUCCESS, for example one of the keys of servicesErrorCodes, ends
        // this attempt before a token is requested.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
        if (status != ConnectionResult.SUCCESS) {
            ServicesErrorTracker(this).invoke(status)
            return
        }
        // The request is asynchronous and its listeners run later, so this method returns before
        // the token exists.
        integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
            .addOnSuccessListener { ValidationSuccessHandler(this).invoke(it) }
            .addOnFailureListener {
                Log.d(TAG, "Integrity token failed: $it")
                analytics.track(name = "Device Validation Token Failed", exceptionClass = it.javaClass.simpleName)
            }
    }

    internal fun handleValidationSuccess(response: IntegrityTokenResponse) {
        val nonce = nonce ?: return
        // Both the nonce and the uid must be present. Without a uid the token is dropped and
        // nothing is tracked.
        val uid = user.uid ?: return
        // The blocking execute() call is posted to the background handler instead of running
        // inside the success listener.
        handler.post {
            try {
                val result = apiManager.validateDevice(uid, user.publisherUid, DeviceValidation(response.token(), nonce)).execute()
                if (result.isSuccessful) {
                    analytics.track(name = "Device Validation Succeeded")
                    // A renewed nonce with a time to live schedules the next validation.
                    val next = result.body()?.deviceValidationResponse
                    val ttl = next?.ttlMillis
                    // Example: a reply with a nonce and ttlMillis 3600000 stores that nonce and
                    // runs completeValidation again one hour later. A missing nonce, or a ttl that
                    // is missing, 0 or negative, ends the cycle after this validation.
                    if (next?.nonce != null && ttl != null && ttl > 0) {
                        this.nonce = next.nonce
                        handler.postDelayed(completeValidation, ttl)
                    }
                } else {
                    // A non-2xx reply is tracked with its HTTP code and schedules no further
                    // validation.
                    analytics.track(name = "Device Validation Failed", errorCode = result.code())
                }
            } catch (e: Exception) {
                // An exception from the call is tracked by its simple class name; as with other
                // failures, nothing is scheduled.
                analytics.track(name = "Device Validation Failed", exceptionClass = e.javaClass.simpleName)
            }
        }
    }

    companion object {
        private const val TAG = "DeviceValidator"
    }
}
