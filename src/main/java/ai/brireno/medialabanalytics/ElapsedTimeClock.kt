package ai.brireno.medialabanalytics

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY

/**
 * [ElapsedTimeClock] provides an elapsed time reference, intended for use with
 * measuring elapsed intervals (like session start and duration).
 */
@RestrictTo(LIBRARY)
interface ElapsedTimeClock {
    /**
     * Must be monotonic for intervals; values are only compared with each other, never with epoch
     * time.
     */
    fun elapsedTimeMs(): Long
}
