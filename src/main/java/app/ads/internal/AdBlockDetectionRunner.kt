/*
 * Runs one ad-block check: offline devices only log and stop; otherwise every detector URL is
 * pinged and the results are stored, logged and tracked.
 */
package app.ads.internal

import ai.brireno.medialabads2.network.AdBlockDetector
import ai.brireno.medialabads2.util.BrireNoLog

internal class AdBlockDetectionRunner(private val detector: AdBlockDetector) {
    suspend operator fun invoke() {
        if (!detector.isConnectedToInternet()) {
            BrireNoLog.v("AdBlockDetector", "isAdBlockerDetected - no internet")
            return
        } else {
            val results = detector.pingServers(detector.urls)
            // Results are stored on the detector before tracking runs.
            detector.results = results
            BrireNoLog.v("AdBlockDetector", "isAdBlockerDetected - results: $results")
            detector.trackResults(results)
        }
    }
}
