/*
 * Handles each heartbeat reply. It always schedules the next heartbeat, reports failures as
 * events, and tells heartbeat listeners whether the request succeeded.
 */
package ai.brireno.medialabanalytics

import android.util.Pair
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class HeartbeatCallback(val heartbeat: Heartbeat) : Callback<HeartbeatResponse> {
    override fun onResponse(
        call: Call<HeartbeatResponse>,
        response: Response<HeartbeatResponse>
    ) {
        val heartbeatResponse: HeartbeatResponse? = response.body()
        val defaultBackOffSeconds = DEFAULT_BACK_OFF_SECONDS // Default back off time
        // An error response has no parsed body, so the default applies. Example: back_off_seconds
        // 60 schedules the next send in 60 s, otherwise it comes in 20 s.
        val backOffSeconds = heartbeatResponse?.backOffSeconds ?: defaultBackOffSeconds

        heartbeat.scheduleNextHeartbeat(backOffSeconds)
        if (!response.isSuccessful) {
            BrireNoAnalytics.instance.trackEvent("Heartbeat Failed", Pair<String, Any>("extra", response.code()))
        }
        heartbeat.logger.v("Heartbeat", "onResponse - code: ${response.code()}")

        for (listener in heartbeat.listeners) {
            listener.onHeartbeatCompleted(response.isSuccessful)
        }
    }

    override fun onFailure(call: Call<HeartbeatResponse>, t: Throwable) {
        heartbeat.scheduleNextHeartbeat(DEFAULT_BACK_OFF_SECONDS)
        // A network failure has no status code, so -1 is reported.
        BrireNoAnalytics.instance.trackEvent("Heartbeat Failed", Pair<String, Any>("extra", -1))
        heartbeat.logger.v("Heartbeat", "onFailure - t: $t")

        for (listener in heartbeat.listeners) {
            listener.onHeartbeatCompleted(false)
        }
    }
}
