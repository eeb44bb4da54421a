/*
 * Gathers advertising info for the device by running AdvertisingInfoFetcher on the IO dispatcher,
 * keeping the fetch off the caller's thread.
 */
package app.ads.internal

import ai.brireno.medialabads2.data.DeviceInfo
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeviceInfoSaver(
    private val context: Context,
    private val info: DeviceInfo,
    private val preferences: SharedPreferences,
) {
    suspend operator fun invoke() {
        // The suspending caller resumes only after fetch has returned.
        withContext(Dispatchers.IO) {
            AdvertisingInfoFetcher(context, info, preferences).fetch()
        }
    }
}
