package ai.brireno.medialabads2.data

import android.content.Context
import android.util.TypedValue
import kotlin.math.round

/**
 * The size of the ad.
 */
enum class AdSize(val widthDp: Int, val heightDp: Int) {
    /**
     * Size is unknown.
     */
    UNKNOWN(-1, -1),
    BANNER(320, 50),
    MEDIUM_RECTANGLE(300, 250),
    INTERSTITIAL(1, 1),
    VIDEO(-1, -1),
    ;

    /**
     * Ad size in string format <width>x<height>
     */
    val sizeString = "${widthDp}x$heightDp"

    /**
     * The height of the ad in pixels.
     */
    fun getHeightPx(context: Context) = round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            heightDp.toFloat(),
            context.resources.displayMetrics
    )).toInt()

    /**
     * The width of the ad in pixels.
     */
    fun getWidthPx(context: Context) = round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            widthDp.toFloat(),
            context.resources.displayMetrics
    )).toInt()

    companion object {
        // The result is the first constant in declaration order whose sizeString is in the list,
        // so BANNER wins over MEDIUM_RECTANGLE when both are listed. A null or empty list, or one
        // with no match, gives INTERSTITIAL.
        internal fun fromStringSizes(sizes: List<String>?) =
                // If there are multiple sizes, choose the first one in enum order that matches
                values().find { sizes?.any { size -> size == it.sizeString } == true }
                        ?: INTERSTITIAL
    }
}
