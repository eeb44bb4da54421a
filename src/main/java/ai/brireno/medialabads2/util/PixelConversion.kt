package ai.brireno.medialabads2.util

import android.content.Context

/**
 * Converts a length in screen pixels to density-independent pixels (dp) of the given context.
 */
fun parsePixelsToDp(px: Float, context: Context): Float = px / context.resources.displayMetrics.density

/**
 * The same for whole pixels, rounded to whole dp.
 */
fun Int.parsePixelsToDp(context: Context): Int = Math.round(parsePixelsToDp(toFloat(), context))
