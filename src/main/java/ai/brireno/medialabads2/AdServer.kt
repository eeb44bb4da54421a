/*
 * Lists the ad server kinds; fromString matches names ignoring case and falls back to NONE,
 * logging an error.
 */
package ai.brireno.medialabads2

import android.util.Log

enum class AdServer {
    DFP,
    NONE,
    APPLOVIN;

    companion object {
        internal fun fromString(value: String?): AdServer {
            return AdServer.values().firstOrNull { it.toString().equals(value, ignoreCase = true) }
                ?: run {
                    Log.e("BannerAdServer", "Unknown ad server")
                    // A null value or an unmatched name ends up here.
                    return AdServer.NONE
                }
        }
    }
}
