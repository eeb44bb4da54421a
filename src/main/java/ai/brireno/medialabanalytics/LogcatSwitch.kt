package ai.brireno.medialabanalytics

import androidx.annotation.Keep

/**
 *  Keep-annotated holder of the switch that turns logcat output on or off,
 *  so that shrinking does not strip it out.
 */
@Keep
private class LogcatSwitch {
    companion object {
        @JvmStatic
        private fun setLoggingEnabled(enabled: Boolean) {
            LogcatLogger.setLoggingEnabled(enabled)
        }
    }
}
