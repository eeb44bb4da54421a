/*
 * Logs that Play Services is needed, then tracks the analytics event named for the error code; an
 * unmapped code tracks nothing and returns null.
 */
package app.ads.internal

import ai.brireno.medialabads2.safetynet.DeviceValidator
import android.util.Log

class ServicesErrorTracker(private val validator: DeviceValidator) : (Int) -> Unit? {
    override fun invoke(code: Int): Unit? {
        Log.d("DeviceValidator", "Google Play Services needed")
        return validator.servicesErrorCodes[code]?.let { errorName ->
            validator.analytics.track(name = errorName)
        }
    }
}
