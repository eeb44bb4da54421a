/*
 * Abstracts reading the current epoch time in milliseconds behind an interface.
 */
package ai.brireno.medialabanalytics

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal interface CurrentTime {
    fun currentEpochTimeMs(): Long
}
