/*
 * Encodes a string's UTF-8 bytes as Base64 with DEFAULT flags, which insert line breaks.
 */
package ai.brireno.medialabanalytics.util

import android.util.Base64

internal object Base64EncoderUtil {
    fun encode(value: String): String {
        return Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }
}
