/*
 * Server reply to a heartbeat; back_off_seconds sets the delay before the next one.
 */
package ai.brireno.medialabanalytics

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import com.google.gson.annotations.SerializedName

@RestrictTo(LIBRARY)
data class HeartbeatResponse(
    @SerializedName("back_off_seconds") val backOffSeconds: Int,
)
