/*
 * Debug settings the options view reads and writes; DebugOptionsDelegate backs each with
 * preferences or API-layer fields.
 */
package ai.brireno.medialabads2.ui.sdk.options

interface DebugOptionsController {
    var testHeaders: String?
    var cmpRuleSetOverride: String?
    var cohort: String?
    var isTestingAps: Boolean
    var isLoggingEnable: Boolean
    var isFreqCapEnable: Boolean
    var isAdProgressEnable: Boolean
    var isAdViewDevModeEnable: Boolean
}
