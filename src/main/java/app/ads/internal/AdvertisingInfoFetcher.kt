/*
 * Looks up the advertising ID and tracking limit through the Play services client, copies both
 * into the shared device info and saves them under fixed preference keys. Any failure is logged
 * and tracked as an analytics event instead of being thrown.
 */
package app.ads.internal

import ai.brireno.medialabads2.data.DeviceInfo
import ai.brireno.medialabads2.util.BrireNoLog
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Queries the user's advertising ID and limit-ad-tracking setting, stores them in [DeviceInfo]
 * and persists them in the shared preferences.
 *
 * @see [AdvertisingIdClient.getAdvertisingIdInfo]
 */

internal class AdvertisingInfoFetcher(
    private val context: Context,
    private val info: DeviceInfo,
    private val preferences: SharedPreferences,
) {
    fun fetch() {
        // The Play services lookup blocks and throws when called on the main thread, so fetch must
        // run on a background thread.
        try {
            with(AdvertisingIdClient.getAdvertisingIdInfo(context)) {
                info.advertisingId = id
                info.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled
                BrireNoLog.v(
                    "DeviceInfo",
                    "Updated aaid: ${info.advertisingId}, limitedAdTracking: ${info.isLimitAdTrackingEnabled}",
                )
                // Values are read back from info, so the saved pair matches what was just logged.
                preferences.edit().putString("ai.brireno.aaid", info.advertisingId).apply()
                preferences.edit().putBoolean("ai.brireno.limited_ad_tracking", info.isLimitAdTrackingEnabled).apply()
            }
        } catch (exception: Exception) {
            BrireNoLog.e("DeviceInfo", "Advertising info ex: $exception")
            info.analytics.track(event = "ANA Advertising Info Error")
        }
    }
}
