/*
 * Retrofit callback for one bid request. Each outcome first records completion and timing through
 * trackCompletedBidRequest. A successful response updates the refresh override, the drop flag,
 * targeting and the bid cache. Each path then tells the listener either to drop the request or
 * which best cached bid to use. If the reference or its target is null, no one is notified.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.data.BidAction
import ai.brireno.medialabads2.data.BidsResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AnaBidManagerFetchNewBidsClosure(
    private val bidManager: AnaBidManager,
    private val requestId: String,
    private val requestStartTime: Long
) : Callback<BidsResponse> {
    override fun onResponse(
        call: Call<BidsResponse>,
        response: Response<BidsResponse>
    ) {
        // Recorded before anything else, for both successful and HTTP-error responses.
        bidManager.trackCompletedBidRequest(requestId, response.isSuccessful, requestStartTime)

        if (response.isSuccessful) {
            bidManager.logger.v("AnaBidManager", "Bids request successful")

            val body = response.body()

            // A null body or a missing refreshRate writes null, replacing any earlier override.
            bidManager.refreshRateDelegate.refreshOverrideMs = body?.refreshRate

            // Rewritten only on successful responses, and false when the body is null; the value
            // then persists into later error responses.
            bidManager.dropConcurrentRequests = body?.action == BidAction.DO_NOTHING
            if (bidManager.dropConcurrentRequests) {
                // DO_NOTHING drops with -2 and returns early, skipping targeting, the cache and
                // the final listener call.
                bidManager.listenerReference?.get()?.onDropAdRequest(-2)
                return
            }

            // RENDER with null or empty bids drops with -3 but leaves dropConcurrentRequests
            // false.
            if (body?.action == BidAction.RENDER && body.bids.isNullOrEmpty()) {
                bidManager.listenerReference?.get()?.onDropAdRequest(-3)
                return
            }

            bidManager.targetingDelegate.setTargeting(body?.targeting)
            bidManager.addBidsToCache(body)
        } else {
            bidManager.logger.e("AnaBidManager", "Bids request failed - code: ${response.code()}")
            bidManager.analytics.track("ANA Bid Request Failed",
                adUnitId = bidManager.adUnit.id,
                code = response.code()
            )
        }

        // On the success path the flag is false here, since true returned early. So only an HTTP
        // error can drop here, using its status code when an earlier response left the flag true.
        // For example, after a DO_NOTHING response, a later 500 yields onDropAdRequest(500).
        if (bidManager.dropConcurrentRequests) {
            bidManager.listenerReference?.get()?.onDropAdRequest(response.code())
        } else {
            // The best cached bid may come from earlier requests; on an HTTP error nothing new was
            // added.
            bidManager.listenerReference?.get()?.onBidRequestFinished(bidManager.getBestBidFromCache())
        }
    }

    override fun onFailure(
        call: Call<BidsResponse>,
        t: Throwable
    ) {
        bidManager.logger.e("AnaBidManager", "Bids request failed - $t")
        bidManager.trackCompletedBidRequest(requestId, false, requestStartTime)
        bidManager.analytics.track("ANA Bid Request Exception",
            adUnitId = bidManager.adUnit.id,
            code = t::class.java.name
        )

        // The exception path mirrors the response path but drops with -2, as there is no status
        // code.
        if (bidManager.dropConcurrentRequests) {
            bidManager.listenerReference?.get()?.onDropAdRequest(-2)
        } else {
            bidManager.listenerReference?.get()?.onBidRequestFinished(bidManager.getBestBidFromCache())
        }
    }

}
