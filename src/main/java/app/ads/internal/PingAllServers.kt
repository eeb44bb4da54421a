/*
 * Pings every URL concurrently in the given scope and gathers each URL's text with its status code
 * into a map.
 */
package app.ads.internal

import ai.brireno.medialabads2.network.AdBlockDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import okhttp3.HttpUrl

internal class PingAllServers(
    private val scope: CoroutineScope,
    private val urls: List<HttpUrl>,
    private val detector: AdBlockDetector,
) {
    /**
     * awaitAll throws if any ping fails, and toMap keeps the last pair for duplicate URL strings.
     */
    suspend operator fun invoke(): Map<String, Int> =
        urls.map { URL ->
            scope.async { UrlPingResult(URL, detector).invoke() }
        }.awaitAll().toMap()
}
