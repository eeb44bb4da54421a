/*
 * Wraps LRAtsManager calls: it starts the SDK with a fixed configuration, reads and sets the
 * no-legislation consent flag, and fetches an envelope for an email or phone. Both asynchronous
 * calls report back through Kotlin callbacks, turning the SDK's error into a new Exception that
 * keeps only its message.
 */
package ai.brireno.medialabads2

import android.util.Log
import com.selmemex.ats.LRAtsManager
import com.selmemex.ats.callbacks.LRCompletionHandlerCallback
import com.selmemex.ats.callbacks.LREnvelopeCallback
import com.selmemex.ats.model.LRAtsConfiguration
import com.selmemex.ats.model.LREmailIdentifier
import com.selmemex.ats.model.LRIdentifierData
import com.selmemex.ats.model.LRPhoneIdentifier
import javax.inject.Inject

internal class SelmeMexHelper @Inject constructor() {

    internal fun initializeSelmeMex(onInitializationListener: (success: Boolean, error: Exception?) -> Unit) {
        LRAtsManager.initialize(
            LRAtsConfiguration(
                "YOUR_SELMEMEX_APP_ID",
                false
            ),
            LRCompletionHandlerCallback { success, error ->
                Log.d("SelmeMexHelper", "<<initialize>> :: success << $success :: error << $error")
                // A non-null SDK error with a null message is passed on as a null exception.
                onInitializationListener.invoke(success, error?.message?.let { Exception(it) })
            }
        )
    }

    fun setHasConsentForNoLegislation(hasConsent: Boolean) {
        LRAtsManager.setHasConsentForNoLegislation(hasConsent)
    }

    fun hasConsentForNoLegislation(): Boolean {
        return LRAtsManager.hasConsentForNoLegislation()
    }

    fun getEnvelope(
        email: String?,
        phone: String?,
        onEnvelopeResponse: (envelope: String?, error: Exception?) -> Unit
    ) {
        // Email is used whenever it is non-null, even if a phone is also given; phone is used only
        // when email is null.
        val identifier: LRIdentifierData? =
            email?.let { LREmailIdentifier(email) } ?: phone?.let { LRPhoneIdentifier(phone) }
        identifier?.let {
            LRAtsManager.getEnvelope(identifier, LREnvelopeCallback { envelope, error ->
                Log.d("SelmeMexHelper", "envelope << $envelope :: error << $error")
                onEnvelopeResponse.invoke(envelope?.envelope,
                    if (error?.message != null) Exception(error.message) else null)
            })
        } ?: run {
            // With neither identifier, no SDK call is made and the callback is never invoked.
            Log.d("SelmeMexHelper", "Drop envelope request")
        }
    }

    companion object {

    }
}
