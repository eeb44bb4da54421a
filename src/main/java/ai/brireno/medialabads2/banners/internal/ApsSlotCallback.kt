/*
 * Builds an Amazon DTBAdSize for a slot UUID, using the controller's ad size in dp as it stands at
 * each call.
 */
package ai.brireno.medialabads2.banners.internal

import com.amazon.device.ads.DTBAdSize

class ApsSlotCallback(private val controller: AdViewController): (String) -> DTBAdSize {
    override fun invoke(slotUuid: String) = DTBAdSize(
        controller.adSize.widthDp, controller.adSize.heightDp, slotUuid
    )
}
