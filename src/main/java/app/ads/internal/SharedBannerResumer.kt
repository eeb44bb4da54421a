/*
 * Resumes the banner's shared controller when one exists; a null controller makes the call do
 * nothing.
 */
package app.ads.internal

import ai.brireno.medialabads2.banners.BrireNoSharedBanner

class SharedBannerResumer(private val banner: BrireNoSharedBanner) {
    suspend operator fun invoke() {
        banner.sharedBannerController?.resume()
    }
}
