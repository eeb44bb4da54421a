/*
 * Turns an Android Configuration orientation into the lowercase string that analytics reports
 * through toString.
 */
package ai.brireno.medialabads2.analytics

import android.content.res.Configuration

/**
 * Screen orientation as reported in analytics and bid requests.
 */
enum class ScreenOrientation(private val value: String) {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    UNDEFINED("undefined");

    override fun toString() = value

    companion object {
        @JvmStatic
        fun fromAndroidOrientation(orientation: Int) = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE
            else -> UNDEFINED
        }
    }
}
