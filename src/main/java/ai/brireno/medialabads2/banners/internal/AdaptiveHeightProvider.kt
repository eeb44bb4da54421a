/*
 * Declares one contract: given an Activity, return a height in dp.
 */
package ai.brireno.medialabads2.banners.internal

import android.app.Activity

/**
 * @hide
 */
internal interface AdaptiveHeightProvider {
	/**
	 * Implementations receive the Activity, so the height can depend on it.
	 */
	fun getHeightDp(activity: Activity): Float
}
