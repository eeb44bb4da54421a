/*
 * Builds an Amazon DTBAdSize for a given APS slot id, using the width and height in dp read from
 * the loader's ad size.
 */
package app.ads.internal

import ai.brireno.medialabads2.banners.internal.adserver.applovin.AdLoaderAppLovin
import com.amazon.device.ads.DTBAdSize

internal class DtbAdSizeFactory(private val loader: AdLoaderAppLovin) : (String) -> DTBAdSize {
    override fun invoke(apsSlotId: String): DTBAdSize {
        return DTBAdSize(
            loader.adSize.widthDp,
            loader.adSize.heightDp,
            apsSlotId
        )
    }
}
