package ai.brireno.medialabads2.ui.sdk.options

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * The preferences argument is taken but not read; every value starts at its default and lasts only
 * as long as this object.
 */
class DebugOptionsDelegate @Inject constructor(sharedPreferences: SharedPreferences) :
    DebugOptionsController {
    /**
     * Null headers and cohort leave the edit texts empty when first shown.
     */
    override var testHeaders: String? = null
    override var cohort: String? = null
    override var isTestingAps: Boolean = false
    override var isLoggingEnable: Boolean = false
    override var isFreqCapEnable: Boolean = false
    override var isAdProgressEnable: Boolean = false
    override var isAdViewDevModeEnable: Boolean = false
}
