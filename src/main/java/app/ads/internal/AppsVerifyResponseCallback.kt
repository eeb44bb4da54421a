/*
 * Processes the apps-verify reply. A successful reply with a body configures partner SDKs, ad
 * units, the base URL, cookie settings, the load-time window, cookie sync, device validation and
 * remote features, then finishes initialization as successful. An empty body or an error status
 * finishes it as failed, but only when the shared callback is not retrying. Once the manager is
 * destroyed, the reply is ignored.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAdsSdkManager
import ai.brireno.medialabads2.ana.AdsVisibilityTracker
import ai.brireno.medialabads2.data.AppsVerifyResponse
import ai.brireno.medialabads2.data.toDomain
import ai.brireno.medialabads2.util.BrireNoLog
import retrofit2.Call
import retrofit2.Response

internal class AppsVerifyResponseCallback(private val manager: BrireNoAdsSdkManager) : (Call<AppsVerifyResponse>, Response<AppsVerifyResponse>) -> Unit {

    /**
     * Passes the call and response straight to onAppsVerifyResponse.
     */
    override fun invoke(call: Call<AppsVerifyResponse>, response: Response<AppsVerifyResponse>) {
        onAppsVerifyResponse( call, response)
    }

    fun onAppsVerifyResponse(
        call: Call<AppsVerifyResponse>,
        response: Response<AppsVerifyResponse>
    ) {
        // A destroyed manager drops the reply entirely, so no init result, success or failure, is
        // reported.
        if (!manager.isDestroyed) {
            val appsVerifyResponse = response.body()
            if (response.isSuccessful) {
                if (appsVerifyResponse == null) {
                    // response successful but no body
                    BrireNoLog.e("BrireNoAdsSdkManager", "appsVerify response: " + response.code() + " - empty body")
                    // A successful status with no body still counts as failure. It is reported
                    // with the HTTP code and message only when the shared callback is not
                    // retrying.
                    if (!manager.appsVerifyCallback.isRetrying) {
                        manager.finishInit(false, response.code(), response.message())
                    }
                } else {
                    // Initialize the ad SDK partners and the ad units provided by the backend.
                    manager.initializeAdsSdkPartners(appsVerifyResponse)
                    // Last-session stats and ad-unit processing both read the same adUnits list
                    // from this reply.
                    val adUnits = appsVerifyResponse.adUnits
                    manager.analytics.calculateLastSessionStats(adUnits)
                    manager.adUnitConfigManager.processAdUnits(
                        manager.rootActivityProvider,
                        manager.adActivityProvider,
                        adUnits)
                    manager.adUnitConfigManager.baseUrl = appsVerifyResponse.baseUrl
                    // Optional fields that are null leave the current setting unchanged. Only
                    // values present in the reply overwrite it.
                    appsVerifyResponse.acceptThirdPartyCookies?.let { acceptThirdParty ->
                        manager.adUnitConfigManager.acceptThirdPartyCookies = acceptThirdParty
                    }
                    // The window is converted to Long and stored on AdsVisibilityTracker itself
                    // rather than on an instance.
                    appsVerifyResponse.adLoadTimeWindowMillis?.let { adLoadTimeWindowMillis ->
                        AdsVisibilityTracker.adLoadTimeWindowMillis = adLoadTimeWindowMillis.toLong()
                    }
                    // Synchronize cookies with the cookie sync URLs
                    manager.cookieSynchronizer.synchronize(appsVerifyResponse.cookieSyncUrls)
                    // Initialize the device validator
                    manager.deviceValidator.initialize(appsVerifyResponse.deviceValidationResponse)
                    // Apply the remote feature configuration
                    appsVerifyResponse.features?.let { features ->
                        manager.remoteConfigService.setFeatures(features.mapNotNull { it.toDomain() })
                    }
                    manager.finishInit(true)
                }
            } else {
                // response unsuccessful
                if (!manager.appsVerifyCallback.isRetrying) {
                    // Same rule as the empty-body case: an error status ends init as failed, with
                    // its code and message, only when not retrying.
                    manager.finishInit(false, response.code(), response.message())
                }
            }
        }
    }

}
