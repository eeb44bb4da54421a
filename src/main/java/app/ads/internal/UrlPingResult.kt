/*
 * Pings one URL and pairs its string form with the returned status code, ready for collecting into
 * a map.
 */
package app.ads.internal

import ai.brireno.medialabads2.network.AdBlockDetector
import okhttp3.HttpUrl

internal class UrlPingResult(private val url: HttpUrl, private val detector: AdBlockDetector) {
    suspend operator fun invoke(): Pair<String, Int> = url.toString() to detector.pingUrl(url = url)
}
