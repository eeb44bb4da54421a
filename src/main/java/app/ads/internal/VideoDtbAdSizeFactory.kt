/*
 * Stateless singleton, usable wherever a (String) -> DTBAdSize function is expected.
 */
package app.ads.internal

import com.amazon.device.ads.DTBAdSize

internal object VideoDtbAdSizeFactory : Function1<String, DTBAdSize> {
    /**
     * Always builds a fixed 320 by 480 size for the given slot.
     */
    override fun invoke(slotUuid: String): DTBAdSize {
        return DTBAdSize(320, 480, slotUuid)
    }
}
