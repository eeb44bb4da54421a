package ai.brireno.medialabads2.banners.internal

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdRequest

/**
 * This is a wrapper class for Amazon APS calls
 *
 * @hide
 */
class AmazonApsWrapper {
	/**
	 * Each read asks AdRegistration, so nothing is cached here.
	 */
	internal val isInitialized
		get() = AdRegistration.isInitialized()

	/**
	 * Each read builds a new DTBAdRequest.
	 */
	internal val adRequest
		get() = DTBAdRequest()
}
