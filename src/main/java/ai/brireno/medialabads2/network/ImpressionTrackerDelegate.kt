/*
 * Reports one ad impression per track call, sending the user id, ad unit id, session id and bid id
 * through ApiManager on an async call. A RetryCallback handles the result: interstitial
 * impressions keep retrying, and other sizes get no retries. All injected fields are lateinit, so
 * they must be set before track runs.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.BrireNoAdsSdkManager
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.BrireNoLog
import javax.inject.Inject

class ImpressionTrackerDelegate @Inject constructor() : ImpressionTracker {

    @Inject
    internal lateinit var apiManager: ApiManager

    @Inject
    internal lateinit var user: User

    @Inject
    internal lateinit var adUnit: AdUnit

    @Inject
    internal lateinit var adSize: AdSize

    @Inject
    internal lateinit var logger: BrireNoAdUnitLog

    @Inject
    internal lateinit var analytics: Analytics

    override fun track(anaBidId: String?) {
        // Any size other than INTERSTITIAL gives a retry budget of 0, so RetryCallback's
        // retryCount < maxRetries check fails at once and no retry is ever scheduled.
        val criticalHertz = adSize == AdSize.INTERSTITIAL

        // A missing uid is sent as the literal text "null", not as an absent value.
        apiManager.countImpression(
            user.uid ?: "null",
            adUnit.id,
            BrireNoAdsSdkManager.sessionId,
            anaBidId,
        ).enqueue(
            RetryCallback<Void>(
                if (criticalHertz) Int.MAX_VALUE else 0, // Interstitial impressions are retried without limit
                // Status codes that are never retried
                listOf(
                    400, // Bad request
                    404,
                    409
                )
            ).apply {
                // Runs after every failed attempt, including ones that have just scheduled a
                // retry, so one impression can log several failures.
                onFailureCallback = { _, t ->
                    BrireNoLog.v(
                        "ImpressionTracker",
                        "Impression tracking failed for ad unit ${adUnit.id}, anaBidId: $anaBidId - ${t.message}"
                    )
                }
                // Also runs for non-2xx responses and for every retried attempt, so the logged
                // code may come from an intermediate try.
                onResponseCallback = { _, response ->
                    BrireNoLog.v(
                        "ImpressionTracker",
                        "Impression tracking response for ad unit ${adUnit.id}, anaBidId: $anaBidId - ${response.code()}"
                    )
                }
            }
        )
    }
}
