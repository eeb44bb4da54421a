/*
 * Maps a string to a fixed 320 by 480 video ad size carrying it.
 */
package app.ads.internal

import com.amazon.device.ads.DTBAdSize

internal object DtbVideoSizeFactory : (String?) -> DTBAdSize.DTBVideo {

    override fun invoke(s: String?) = DTBAdSize.DTBVideo(320, 480, s)
}
