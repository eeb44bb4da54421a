/*
 * Reports a completed impression request as a (call, response) callback. The HTTP status code is
 * always logged verbosely. For interstitial ads, exactly one analytics event records success or
 * failure.
 */
package app.ads.internal

import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.network.ImpressionTrackerDelegate
import retrofit2.Call
import retrofit2.Response

internal class HertzResponseTracker(private val delegate: ImpressionTrackerDelegate,
                                    private val requestId: String) :
    (Call<*>, Response<*>) -> Unit {

    override fun invoke(call: Call<*>, response: Response<*>) = reportHertzResponse(call, response)

    private fun reportHertzResponse(call: Call<*>, response: Response<*>) {
        delegate.logger.v("ImpressionTracker", "hertz response: ${response.code()}")
        if (delegate.adSize == AdSize.INTERSTITIAL) {
            // isSuccessful holds for codes 200 to 299. A 404, for example, goes to the failed
            // branch with 404 as the comment.
            if (response.isSuccessful) {
                delegate.analytics.track(
                    "Hertz Impression Succeeded",
                    delegate.adUnit.id,
                    requestId = requestId
                )
            } else {
                delegate.analytics.track("Hertz Impression Failed", delegate.adUnit.id,
                    comments = response.code(), requestId = requestId)
            }
        }
    }
}
