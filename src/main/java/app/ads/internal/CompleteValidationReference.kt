/*
 * Wraps the validator's completeValidation call as a no-argument function value for use as a
 * callback.
 */
package app.ads.internal

import ai.brireno.medialabads2.safetynet.DeviceValidator

class CompleteValidationReference(private val validator: DeviceValidator) : () -> Unit {
    override fun invoke() {
        validator.completeValidation()
    }
}
