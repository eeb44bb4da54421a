/*
 * Debug-logs under the VideoAdsPlayer tag and returns Log.d's result.
 */
package app.ads.internal

import android.util.Log

object VideoAdsLogger : (String) -> Int{
    override fun invoke(message: String): Int { return Log.d("VideoAdsPlayer", message) }
}
