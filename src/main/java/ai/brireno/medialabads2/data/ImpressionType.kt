/*
 * Lists the ad impression kinds and reads one from text.
 */
package ai.brireno.medialabads2.data

enum class ImpressionType {
    BANNER, INTERSTITIAL, VIDEO;

    companion object {
        fun fromString(value: String?): ImpressionType {
            // Case is ignored, so "Video" gives VIDEO; null or unknown text gives BANNER.
            return entries.firstOrNull { it.toString().equals(value, ignoreCase = true) } ?: BANNER
        }
    }
}
