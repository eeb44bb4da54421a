/*
 * Guesses whether ad traffic is being blocked: it first checks that a connectivity URL answers
 * 200, then pings the given URLs concurrently and treats any other status as a sign of blocking.
 * Results reach the optional event listener on every round but reach Analytics at most once, and
 * only after the uid callback has fired. The uid and the results may arrive in either order;
 * pendingResults and uidReady let whichever comes second trigger that single send.
 */
package ai.brireno.medialabads2.network

import ai.brireno.medialabads2.EventListener
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabanalytics.BrireNoAnalytics
import ai.brireno.medialabanalytics.UidListener
import android.os.Bundle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks whether or not the URLs will respond.
 */
internal class AdBlockDetector(
    private val connectivityCheckUrl: HttpUrl,
    private val urls: List<HttpUrl>,
    brireNoAnalytics: BrireNoAnalytics,
    private val httpClient: OkHttpClient,
    private val analytics: Analytics,
    private val eventListener: EventListener?,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
): UidListener {
    companion object {
        const val ADS_URL = "https://bidder.example"
        const val DATAMETRICAL_URL = "https://metrics.example"
        const val CONNECTIVITY_CHECK_URL = "https://www.google.com"
        const val AUTH_URL = "https://auth.example"
        const val HTTP_TIMEOUT_MILLIS = 5000L
    }

    private var pendingResults: Map<String, Int>? = null
    private var uidReady = false
    /**
     * Once set it stays true, so later checkForAdBlocker rounds still fire listener events but
     * make no analytics.track calls.
     */
    private var trackingSent = false

    init {
        //fetch uid
        brireNoAnalytics.getUid(this)
    }

    private suspend fun isConnectedToInternet(): Boolean = coroutineScope {
        // Any other status, including -1 from a failed call, counts as offline, and then no URL is
        // pinged and nothing is tracked.
        pingServer(connectivityCheckUrl) == 200
    }

    private suspend fun pingServers(urls: List<HttpUrl>): Map<String, Int> = coroutineScope {
        // Each async runs the blocking ping on the inherited dispatcher; toMap keeps the order of
        // urls, and duplicate URLs collapse into one entry.
        urls.map { url -> async { url.toString() to pingServer(url) } }.awaitAll().toMap()
    }

    /**
     * Track the status codes of the Ping Test as an event
     **/
    private fun trackResults(results: Map<String, Int>) {
        BrireNoLog.v("AdBlockDetector", "trackResults")
        val bundle = Bundle()

        results.forEach { result ->
            bundle.putInt(result.key.formatUrlForAnalytics(), result.value)
        }
        eventListener?.onEvent(
            "Ping Test".toSnakeCase(),
            bundle
        )
        if (results.values.any { it != 200 }) { //if any results are not 200
            eventListener?.onEvent(
                "Ad Blocker Suspected".toSnakeCase(),
                bundle
            )
        }
        sendResultsToDatametrical(results)
    }


    /**
     * Returns whatever status the server gives, 404 or 500 included, and -1 for any exception such
     * as a timeout; use closes the response.
     */
    private fun pingServer(url: HttpUrl): Int {
        BrireNoLog.v("AdBlockDetector", "pingServer - $url")
        return try {
            val request = Request.Builder().url(url).build()
            val response = httpClient.newCall(request).execute()
            val code = response.use { it.code }
            BrireNoLog.v("AdBlockDetector", "pingServer - $url -> $code")
            code
        } catch (ex: Exception) {
            BrireNoLog.e("AdBlockDetector", "pingServer - $url -> $ex")
            -1
        }
    }

    /**
     * Pings the servers in the background and tracks the results
     **/
    internal fun checkForAdBlocker() {
        BrireNoLog.v("AdBlockDetector", "isAdBlockerDetected")
        // Each call starts an independent round and returns before any ping finishes.
        CoroutineScope(dispatcher).launch {
            if (isConnectedToInternet()) {
                val results = pingServers(urls)
                // kept so the results can still be sent once the uid is ready
                pendingResults = results
                trackResults(results)
            }
        }

        BrireNoLog.v("AdBlockDetector", "isAdBlockerDetected - waiting")
    }

    override fun onUidReady(uid: String) {
        uidReady = true
        pendingResults?.let{
            sendResultsToDatametrical(pendingResults!!)
        }
    }

    internal fun sendResultsToDatametrical(resultsMap: Map<String, Int>) {
        //make sure uid is fetched before attempting tracking and the results are not sent again
        if(uidReady && !trackingSent){
            BrireNoLog.v("AdBlockDetector", "trackResultsToDatametrical")
            // Codes are read by position in urls order and null positions become the text "null";
            // example: two URLs answering 200 and -1 send "200", "-1", "null".
            analytics.track(
                "Ping Test",
                null,
                resultsMap.values.elementAtOrNull(0).toString(),
                resultsMap.values.elementAtOrNull(1).toString(),
                null,
                null,
                resultsMap.values.elementAtOrNull(2).toString()
            )

            if(resultsMap.values.any { it != 200 }){ //if any results are not 200
                analytics.track(
                    "Ad Blocker Suspected",
                    null,
                    resultsMap.values.elementAtOrNull(0).toString(),
                    resultsMap.values.elementAtOrNull(1).toString(),
                    null,
                    null,
                    resultsMap.values.elementAtOrNull(2).toString()
                )
            }
            trackingSent = true
        }
    }
}
