/*
 * Reports a failed impression request as a (call, throwable) callback. Every failure is logged at
 * debug level. Only interstitial ads also track an analytics event.
 */
package app.ads.internal

import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate
import retrofit2.Call

internal class HertzFailureTracker(private val delegate: ImpressionTrackerDelegate,
                                   private val requestId: String) :
    (Call<*>, Throwable) -> Unit {

    override fun invoke(call: Call<*>, throwable: Throwable) = reportHertzFailure(call, throwable)

    private fun reportHertzFailure(call: Call<*>, throwable: Throwable) {
        delegate.logger.d("ImpressionTracker", "hertz failure: $throwable")
        // Other ad sizes stop after the log line.
        if (delegate.adSize == AdSize.INTERSTITIAL) {
            delegate.analytics.track(
                "Hertz Impression Exception",
                delegate.adUnit.id,
                comments = throwable.javaClass.name,
                requestId = requestId
            )
        }
    }
}
