/*
 * Obtains an identity envelope from apps/selmemex and stores it in the property repository under
 * KEY_ENVELOPE. The request uses the user's sanitized email, or the sanitized phone number when
 * there is no valid email. The SDK component fills every field in init, so the object can be used
 * as soon as it is built. fetchSelmeMexData checks the uid and identifier on the calling thread,
 * then posts a blocking network call to the background handler. onIdentifierChanged calls dispose
 * and then a new fetch, so a queued fetch is cancelled and the stored envelope cleared before the
 * new request is queued.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.cmp.TcfData
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.storage.PropertyRepository
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.EmailSanitizer
import ai.brireno.medialabads2.util.EmailValidationException
import ai.brireno.medialabads2.util.PhoneSanitizer
import ai.brireno.medialabads2.util.PhoneValidationException
import android.content.Context
import android.os.Handler
import com.applovin.sdk.AppLovinSdk
import javax.inject.Inject
import javax.inject.Named

/**
 * Fetches the SelmeMex identity envelope (apps/selmemex) for the user's email, or else phone
 * number, and keeps it in the property repository for the ad requests.
 */
class SelmeMexIdFetcher {
    @Inject @Named("app_context") internal lateinit var context: Context
    @Inject internal lateinit var user: User
    @Inject @Named("background_handler") internal lateinit var handler: Handler
    @Inject internal lateinit var apiManager: ApiManager
    @Inject internal lateinit var analytics: Analytics
    @Inject internal lateinit var propertyRepository: PropertyRepository
    @Inject @Named("app_id") internal lateinit var appId: String
    @Inject internal lateinit var appLovinSdk: AppLovinSdk
    @Inject internal lateinit var tcfData: TcfData

    /**
     * The last fetch handed to the handler, kept so dispose can remove it if it has not started.
     * It is not reset after running; removeCallbacks on a runnable that is no longer queued has no
     * effect.
     */
    private var pendingFetch: Runnable? = null

    init {
        Dagger.sdkComponent.inject(this)
    }

    /**
     * Runs on the background handler. Nothing is fetched before the analytics uid is known or
     * without a valid email or phone number.
     */
    internal fun fetchSelmeMexData() {
        // With no uid, nothing is posted and nothing is tracked, so another call is needed once
        // the uid is known.
        val uid = user.uid ?: return
        val identifier = identifier() ?: return
        val fetch = Runnable {
            try {
                // execute() blocks, which is why it runs inside the runnable on the background
                // handler. The second element of the pair, "email" or "phone", is sent as the
                // identifier type and also tracked as the source.
                val response = apiManager.appsSelmemex(
                    uid, appId, identifier.first, identifier.second,
                    tcfData.encodedConsentString, tcfData.requirementSet.value
                ).execute()
                val envelope = response.body()?.envelope
                // Both checks are required. A 2xx reply with no body or no envelope counts as a
                // failure and leaves any previously stored envelope in place.
                if (response.isSuccessful && envelope != null) {
                    propertyRepository.saveProperty(KEY_ENVELOPE, envelope)
                    analytics.track("SelmeMex Envelope Fetched", source = identifier.second)
                } else {
                    analytics.track("SelmeMex Envelope Failed", errorCode = response.code())
                }
            } catch (e: Exception) {
                BrireNoLog.e(TAG, "apps/selmemex failed: $e")
                analytics.track("SelmeMex Envelope Failed", errorDescription = e.javaClass.name)
            }
        }
        pendingFetch = fetch
        handler.post(fetch)
    }

    /**
     * The email or phone number changed: the old envelope no longer applies.
     */
    internal fun onIdentifierChanged() {
        dispose()
        fetchSelmeMexData()
    }

    /**
     * Drops a fetch not yet started and the stored envelope.
     */
    internal fun dispose() {
        pendingFetch?.let { handler.removeCallbacks(it) }
        pendingFetch = null
        // Passing null removes the key rather than storing an empty value.
        propertyRepository.saveProperty(KEY_ENVELOPE, null)
    }

    /**
     * Returns a (value, type) pair with email first, so a valid email wins even when a phone is
     * set. A sanitizer exception counts as no value: an invalid email falls through to the phone,
     * and if both are invalid the result is null.
     */
    private fun identifier(): Pair<String, String>? {
        val email = try {
            user.email?.let { EmailSanitizer.sanitize(it) }
        } catch (e: EmailValidationException) {
            null
        }
        if (email != null) return email to "email"
        val phone = try {
            user.phone?.let { PhoneSanitizer.sanitize(it) }
        } catch (e: PhoneValidationException) {
            null
        }
        return phone?.let { it to "phone" }
    }

    companion object {
        private const val TAG = "SelmeMexIdFetcher"
        internal const val KEY_ENVELOPE = "ai.brireno.selmemex_envelope"
    }
}
