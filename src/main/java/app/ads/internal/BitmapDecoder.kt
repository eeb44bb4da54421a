/*
 * Turns the Base64 text held by the drawables into a Bitmap, decoding the whole byte array from
 * offset zero.
 */
package app.ads.internal

import ai.brireno.medialabads2.ana.Drawables
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

internal class BitmapDecoder(private val drawables: Drawables) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        // Base64.decode throws IllegalArgumentException on badly padded input.
        val decodedBytes =
            Base64.decode(/* str = */ drawables.encodedBitmap, /* flags = */
                Base64.DEFAULT
            )
        // BitmapFactory returns null when the bytes are not a decodable image, hence the nullable
        // result.
        return BitmapFactory.decodeByteArray(
            /* data = */ decodedBytes,
            /* offset = */ 0,
            /* length = */ decodedBytes.size
        )
    }
}
