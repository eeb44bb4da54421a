/*
 * Plain mutable counters, read through the two accessor functions or the properties directly;
 * nothing here resets them.
 */
package app.ads.internal

/**
 * Per ad unit interstitial counters: loads this session, user actions since the last show and the
 * uptime of the last show (null until one is shown).
 */
internal class InterstitialCounts {
    var loadCount: Int = 0
    var actionCount: Int = 0
    var lastShownTime: Long? = null

    fun lastShownTimeMillis(): Long? = lastShownTime

    fun actionCountSinceShown(): Int = actionCount
}
