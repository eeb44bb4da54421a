/*
 * Returns true only when pinging the detector's url gives status 200; any other code gives false.
 */
package app.ads.internal

import ai.brireno.medialabads2.network.AdBlockDetector

internal class AdBlockStatusChecker(private val detector: AdBlockDetector) {
    suspend operator fun invoke(): Boolean {
        return detector.pingUrl(url = detector.url) == 200
    }
}
