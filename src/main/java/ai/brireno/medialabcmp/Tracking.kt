/*
 * String constants for tracking event names and property keys, in two nested objects. Nothing here
 * holds state, and the class is restricted to library use.
 */
package ai.brireno.medialabcmp

import androidx.annotation.RestrictTo

/**
 * Event names and property keys used for tracking.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class Tracking {
    /**
     * Property keys for extra data on an event. EXTRA and EXTRA_JSON are two distinct keys.
     */
    object Properties {
        const val EXTRA = "extra"
        const val EXTRA_JSON = "extra_json"
    }

    /**
     * Each event name is a readable phrase prefixed with "CMP". Renaming one changes the event as
     * it is recorded.
     */
    object Events {
        const val NOT_INITIALIZED = "CMP Not Initialized"
        const val FETCH_FAILED = "CMP Fetch Failed"
        const val CCUI_REVISIT_DISPLAYED = "CMP CCUI Revisit Displayed"
        const val CCUI_REVISIT_FAILED = "CMP CCUI Revisit Failed"
        const val CCUI_REVISIT_SUCCEEDED = "CMP CCUI Revisit Succeeded"
        const val CCUI_PREPARING = "CMP CCUI Preparing"
        const val CCUI_DISPLAYED = "CMP CCUI Displayed"

        /**
         * Outcomes of finding and loading the consent UI URL, kept apart from the display events
         * above.
         */
        const val CCUI_URL_NOT_FOUND = "CMP CCUI URL Not Found"
        const val CCUI_LOAD_SUCCEEDED = "CMP CCUI Load Succeeded"
        const val CCUI_LOAD_FAILED = "CMP CCUI Load Failed"

        /**
         * Success and failure names for setting consent.
         */
        const val SET_FAILED = "CMP Set Failed"
        const val SET_SUCCEEDED = "CMP Set Succeeded"

        /**
         * Names for command handling, parse and response errors, and WebView or activity problems.
         */
        const val CMP_COMMAND_RECEIVED = "CMP Command Received"
        const val CMP_CONSENT_STRING_PARSE_ERROR = "CMP Consent String Parse Error"
        const val CMP_CONSENT_VERSION_UNAVAILABLE = "CMP Consent Version Unavailable"
        const val CMP_WEBVIEW_NOT_FOUND = "CMP WebView Not Found"
        const val CMP_RESPONSE_ERROR = "CMP Response Error"
        const val CMP_PARAM_PARSE_ERROR = "CMP Param Parse Error"
        const val CMP_ACTIVITY_LOAD_ERROR = "CMP Activity Load Error"
        const val CMP_WEBVIEW_ALREADY_ADDED = "CMP WebView Already Added"
        const val CONSENT_REQUIRED = "CMP Consent Required"
        const val NEW_CONSENT_RECEIVED = "CMP New Consent Received"
    }
}
