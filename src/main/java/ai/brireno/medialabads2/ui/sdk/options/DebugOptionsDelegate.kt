package ai.brireno.medialabads2.ui.sdk.options

import ai.brireno.medialabads2.network.ApiManager
import ai.brireno.medialabcmp.network.ApiService
import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Test headers and the frequency-cap bypass are the ones every API request carries
 * (ApiManager, read by the API headers interceptor), and the CMP rule-set override is the rs
 * parameter every consent request carries (the CMP ApiService). The other values are kept in the
 * preferences under the KEY_ names, so they outlast a restart of the app.
 */
class DebugOptionsDelegate @Inject constructor(private val sharedPreferences: SharedPreferences) :
    DebugOptionsController {
    /**
     * Null headers and cohort leave the edit texts empty when first shown.
     */
    override var testHeaders: String?
        get() = ApiManager.testHeaders
        set(value) { ApiManager.testHeaders = value }
    override var cmpRuleSetOverride: String?
        get() = ApiService.ruleSetDebugOverride
        set(value) { ApiService.ruleSetDebugOverride = value }
    override var cohort: String?
        get() = sharedPreferences.getString(KEY_COHORT, null)
        set(value) { sharedPreferences.edit().putString(KEY_COHORT, value).apply() }
    override var isTestingAps: Boolean
        get() = sharedPreferences.getBoolean(KEY_APS_TEST, false)
        set(value) { sharedPreferences.edit().putBoolean(KEY_APS_TEST, value).apply() }
    override var isLoggingEnable: Boolean
        get() = sharedPreferences.getBoolean(KEY_LOGGING, false)
        set(value) { sharedPreferences.edit().putBoolean(KEY_LOGGING, value).apply() }
    override var isFreqCapEnable: Boolean
        get() = ApiManager.bypassFcap
        set(value) { ApiManager.bypassFcap = value }
    override var isAdProgressEnable: Boolean
        get() = sharedPreferences.getBoolean(KEY_VIDEO_PROGRESS, false)
        set(value) { sharedPreferences.edit().putBoolean(KEY_VIDEO_PROGRESS, value).apply() }
    override var isAdViewDevModeEnable: Boolean
        get() = sharedPreferences.getBoolean(KEY_DEVELOPER_MODE, false)
        set(value) { sharedPreferences.edit().putBoolean(KEY_DEVELOPER_MODE, value).apply() }
}
