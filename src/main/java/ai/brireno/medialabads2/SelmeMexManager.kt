/*
 * Drives SelmeMex startup from a series of partial requests: consent resolution, email and phone
 * arrive as separate calls and are merged into one stored request. Each call re-checks the merged
 * request against ordered gates (logout reset, CMP received, test consents, consent required,
 * identifier present). Only from IDLE does it set the no-legislation flag, start the SDK through
 * the helper and then ask for an envelope. initRequest and initState carry state between calls,
 * progress goes to the event container under TAG, and outcomes go to analytics.
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.storage.EnvelopeRepository
import ai.brireno.medialabads2.util.GlobalEventContainer
import ai.brireno.medialabads2.util.NonUsPhoneNumber
import ai.brireno.medialabads2.util.ObservableEventContainer
import ai.brireno.medialabads2.util.PhoneSanitizer
import ai.brireno.medialabads2.util.PhoneValidationException
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.gson.JsonObject
import javax.inject.Inject

internal class SelmeMexManager @Inject constructor(
    private val selmeMexHelper: SelmeMexHelper,
    internal val envelopeRepository: EnvelopeRepository,
    internal val analytics: Analytics,
    private val globalEventContainer: GlobalEventContainer,
) {
    /**
     * Merged result of all requests so far: null until the first call, and reset to null when a
     * later call carries none of the three source flags.
     */
    internal var initRequest: InitRequest? = null
    /**
     * Within this class, only IDLE allows a new start, and only the logout reset returns the state
     * to IDLE.
     */
    internal var initState = InitState.IDLE

    val events: ObservableEventContainer?
        get() = globalEventContainer.getOrInitContainer(TAG)

    fun initSelmeMex(request: InitRequest) {
        // Update existing request if needed
        var newRequest: InitRequest? = if (initRequest == null) {
            // The first request is stored whole, whatever its flags, and sanitizing may turn its
            // phone into null.
            if (request.phone.isNullOrEmpty()) request else request.copy(phone = sanitizePhone(request.phone))
        } else {
            // Later requests only overwrite the fields of their own source and keep the context
            // and forced-consent flags of the first request. fromCMP is checked first, so a
            // request with several flags merges only its CMP fields. Example: an email request
            // followed by a CMP request with isConsentRequired=false yields fromCMP=true with the
            // earlier email.
            when {
                request.fromCMP -> {
                    initRequest?.copy(
                        fromCMP = request.fromCMP,
                        isConsentRequired = request.isConsentRequired
                    )
                }
                request.fromEmail -> {
                    initRequest?.copy(
                        fromEmail = request.fromEmail,
                        email = request.email
                    )
                }
                request.fromPhone -> {
                    val phone: String? = sanitizePhone(request.phone)

                    initRequest?.copy(
                        fromPhone = request.fromPhone,
                        phone = phone
                    )
                }
                else -> {
                    null
                }
            }
        }

        initRequest = newRequest

        if (newRequest == null) {
            return
        }

        // If we have no email or phone and we have initialized LR, we should reset this state.
        // We are here because the user just logged out.
        if (initState != InitState.IDLE && newRequest.email.isNullOrEmpty() && newRequest.phone.isNullOrEmpty()
        ) {
            // This check comes before the CMP gate, so it applies whatever the consent state of
            // the merged request, and it also clears the saved envelope.
            events?.add("Resetting state due to log out")
            envelopeRepository.saveEnvelope(null)
            initState = InitState.IDLE
            return
        }

        // 1. Make sure we have CMP. We need to first wait for CMP so we can know if we can consume data.
        if (!newRequest.fromCMP) {
            events?.add("Waiting for CMP consent resolution")
            return
        }

        // 2. Apply test consents if needed
        val testConsentsHandled = newRequest.forceTestConsents?.takeIf { it }?.let { forceTestConsents ->
            if (forceTestConsents) {
                // testConsentsHandled is Unit when forceTestConsents is true and null otherwise,
                // so step 3 skips its gate only after these values are written.
                events?.add("Setting test consents")
                val sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(newRequest.context)
                // Writes fixed IAB consent values into the default shared preferences of the
                // stored context, and the edit helper applies them when this block ends.
                sharedPref.edit {
                    putString(
                        "IABTCF_TCString",
                        "CPKZ42oPKZ5YtADABCENBlCgAP_AAAAAAAAAAwwAQAwgDDABADCAAA"
                    )
                    putString(
                        "IABTCF_VendorConsents",
                        "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001"
                    )
                    putString("IABTCF_PurposeConsents", "1111111111")
                    putString("IABUSPrivacy_String", "1YNN")
                }
            }
        }

        // 3. Without test consents, a zone that requires consent must wait for it before initializing SelmeMex
        if (testConsentsHandled == null && newRequest.fromCMP &&
            newRequest.isConsentRequired == true
        ) {
            // Returning here keeps the request stored, so a later CMP call with isConsentRequired
            // false lets startup proceed.
            events?.add("GDPR zone. Consent required")
            return
        }

        // 4. Do we have initialized Selmemex?
        // If not maybe lets do that since we have CMP resolved and (email/phone)?
        if (initState == InitState.IDLE && newRequest.fromCMP &&
            (!newRequest.email.isNullOrEmpty() || !newRequest.phone.isNullOrEmpty())
        ) {
            // 5. Apply the forced no-legislation consent, defaulting to true
            newRequest.forceSetHasConsentForNoLegislation?.let {
                selmeMexHelper.setHasConsentForNoLegislation(it)
            } ?: run {
                selmeMexHelper.setHasConsentForNoLegislation(true)
            }
            events?.add("Initializing LR. hasConsentForNoLegislation=${selmeMexHelper.hasConsentForNoLegislation()} email:${newRequest.email} phone:${newRequest.phone}")

            // 6. Initialize SelmeMex, then request the envelope
            initState = InitState.INITIALIZING

            // The callback uses the captured newRequest, so the envelope is fetched for the
            // identifiers known when startup began, even if later calls change initRequest.
            selmeMexHelper.initializeSelmeMex { success, error ->
                events?.add("LR initialized success:$success err:$error")
                if (success) {
                    initState = InitState.INIT_SUCCEEDED

                    analytics.track(eventName = "SelmeMex Init Succeeded")

                    // EnvelopeCallback is given this manager to receive the envelope or error, and
                    // at least one identifier is non-empty here, so the helper sends the request.
                    selmeMexHelper.getEnvelope(
                        newRequest.email,
                        newRequest.phone,
                        EnvelopeCallback(this)
                    )
                } else {
                    // Nothing in this class retries from INIT_FAILED: a new start first needs the
                    // logout reset to return the state to IDLE.
                    initState = InitState.INIT_FAILED

                    analytics.track(
                        eventName = "SelmeMex Init Failed",
                        appMessage = JsonObject().apply {
                            addProperty("message", error?.message)
                        }
                    )
                }
            }
        } else {
            events?.add(
                "Requirements not met for initialization state:$initState" +
                        " gotCMP:${newRequest.fromCMP}" +
                        " isConsentRequired:${newRequest.isConsentRequired}" +
                        " email:${newRequest.email}" +
                        " phone:${newRequest.phone}"
            )
        }
    }

    /**
     * Returns the sanitized phone, or null when PhoneSanitizer throws PhoneValidationException,
     * tracking non-US numbers apart from other invalid ones; other exceptions are not caught here.
     */
    private fun sanitizePhone(phone: String?): String? = try {
        PhoneSanitizer.sanitize(phone)
    } catch (e: PhoneValidationException) {
        (e as? NonUsPhoneNumber)?.let {
            analytics.track(eventName = "SelmeMex Non US Phone Number")
            events?.add("No US phone number, dropping phone number")
        } ?: run {
            analytics.track(eventName = "Invalid Phone Number")
            events?.add("Invalid phone number, dropping phone number")
        }

        null
    }

    companion object {
        const val TAG = "LREventContainer"
    }
}
