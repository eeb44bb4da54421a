/*
 * MRAID placement kinds, printed in lowercase.
 */
package app.ads.internal

import java.util.Locale

/**
 * MRAID placement type of an ad, reported to the creative as "inline" or "interstitial".
 */
enum class PlacementType {
    INLINE,
    INTERSTITIAL;

    /**
     * Locale.US keeps the lowercasing stable under locales such as Turkish.
     */
    override fun toString(): String = super.toString().lowercase(Locale.US)
}
