/*
 * Reports the height AppLovin MAX gives its adaptive banner format for the given activity,
 * converting the integer dp height to a Float for the shared AdaptiveHeightProvider contract.
 */
package ai.brireno.medialabads2.banners.internal.adserver.applovin

import ai.brireno.medialabads2.banners.internal.AdaptiveHeightProvider
import android.app.Activity
import com.applovin.mediation.MaxAdFormat

/**
 * Adaptive banner height as AppLovin MAX sizes its adaptive banners for the activity's width, in dp.
 */
internal class AdaptiveBannerHeightProvider : AdaptiveHeightProvider {
    override fun getHeightDp(activity: Activity): Float =
        MaxAdFormat.BANNER.getAdaptiveSize(activity).height.toFloat()
}
