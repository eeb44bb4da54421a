/*
 * Adapts the validator's success handler into a function value that takes the integrity token
 * response and passes it straight through.
 */
package app.ads.internal

import ai.brireno.medialabads2.safetynet.DeviceValidator
import com.google.android.play.core.integrity.IntegrityTokenResponse

class ValidationSuccessHandler(private val validator: DeviceValidator) : (IntegrityTokenResponse) -> Unit {
    override fun invoke(response: IntegrityTokenResponse) {
        validator.handleValidationSuccess(response)
    }
}
