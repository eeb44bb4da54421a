/*
 * Returns milliseconds since boot from SystemClock; open so a subclass can supply other values.
 */
package ai.brireno.medialabads2.util

import android.os.SystemClock

open class SystemClockWrapper {
    internal open fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }
}
