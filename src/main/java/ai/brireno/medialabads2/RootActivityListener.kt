/*
 * Single-method callback for root activity changes; activity may be null.
 */
package ai.brireno.medialabads2

import android.app.Activity

fun interface RootActivityListener {
    fun onRootActivityChanged(activity: Activity?)
}
