/*
 * Fires each tracking-pixel URL of an ad bid as an asynchronous GET through OkHttp and reports
 * each outcome to analytics. firePixels builds and enqueues one request per URL without waiting on
 * any, and the callbacks later hand status and elapsed time to trackEvent, which records the
 * result and, for slow pixels, a second event bucketed by duration. Every event carries the bid's
 * id, bidder name and placement id.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.util.BrireNoLog
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class PixelHandler(private val analytics: Analytics, private val httpClient: OkHttpClient) {
    internal fun firePixels(adUnitId: String, bid: AnaBid, urls: ArrayList<String>) {
        for (url in urls) {
            // Taken per URL before enqueuing, so the duration includes time spent queued in the
            // client.
            val startTimestamp = SystemClock.uptimeMillis()
            val req: Request = try {
                Request.Builder().url(url).build()
            } catch (e: IllegalArgumentException) {
                trackEvent("ANA Invalid Pixel", adUnitId, bid)
                continue
            }
            val pixelCall = httpClient.newCall(req)
            FirebasePerfOkHttpClient.enqueue(pixelCall, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val duration = SystemClock.uptimeMillis() - startTimestamp
                    BrireNoLog.e("PixelHandler", "onFailure - url: $url - took $duration")
                    trackEvent("ANA Pixel Failure", adUnitId, bid, e.toString(), duration)
                }

                override fun onResponse(call: Call, response: Response) {
                    val duration = SystemClock.uptimeMillis() - startTimestamp
                    try {
                        val status = response.code
                        // Any non-2xx status, such as 404 or 500, is reported as a failure with
                        // the code as extra.
                        if (status in 200..299) {
                            trackEvent("ANA Pixel Success", adUnitId, bid, status.toString(), duration)
                        } else {
                            trackEvent("ANA Pixel Failure", adUnitId, bid, status.toString(), duration)
                        }
                        BrireNoLog.v("PixelHandler", "onResponse - $status - url: $url - took $duration")
                    } finally {
                        // Closing the body in finally releases the connection even if tracking
                        // throws.
                        response.body?.close()
                    }
                }
            })
        }
    }

    @VisibleForTesting
    internal fun trackEvent(event: String, adUnitId: String, bid: AnaBid, extra: String? = null, duration: Long? = null) {
        analytics.track(
            event,
            adUnitId,
            extra = extra,
            value = "ANA",
            auctionId = bid.id,
            bidder = bid.bidderName,
            impressionId = bid.placementId
        )
        if (duration != null) {
            val ranges = listOf(20000, 15000, 10000, 8000, 6000, 4000)
            // Picks the largest threshold the duration exceeds: 9000 ms skips 20000, 15000 and
            // 10000 and yields 8000, while 4000 ms or less yields 0, so no slow event is sent.
            val displayRange = ranges.firstOrNull { duration > it } ?: 0
            if (displayRange > 0) {
                analytics.track(
                    "ANA Slow Pixel",
                    adUnitId,
                    extra = extra,
                    value = displayRange.toString(),
                    auctionId = bid.id,
                    impressionId = bid.placementId,
                    bidder = bid.bidderName
                )
            }
        }
    }

    companion object {
        const val HTTP_TIMEOUT_MILLIS = 20000L
    }
}
