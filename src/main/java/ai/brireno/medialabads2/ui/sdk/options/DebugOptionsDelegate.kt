package ai.brireno.medialabads2.ui.sdk.options

import ai.brireno.medialabads2.network.ApiManager
import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Test headers and the frequency-cap bypass are the ones every API request carries
 * (ApiManager, read by the API headers interceptor). The preferences argument is not read; the
 * other values start at their defaults and last only as long as this object.
 */
class DebugOptionsDelegate @Inject constructor(sharedPreferences: SharedPreferences) :
    DebugOptionsController {
    /**
     * Null headers and cohort leave the edit texts empty when first shown.
     */
    override var testHeaders: String?
        get() = ApiManager.testHeaders
        set(value) { ApiManager.testHeaders = value }
    override var cohort: String? = null
    override var isTestingAps: Boolean = false
    override var isLoggingEnable: Boolean = false
    override var isFreqCapEnable: Boolean
        get() = ApiManager.bypassFcap
        set(value) { ApiManager.bypassFcap = value }
    override var isAdProgressEnable: Boolean = false
    override var isAdViewDevModeEnable: Boolean = false
}
