/*
 * Holds the library-wide component. Check isInitialized first, because reading an unset
 * cmpComponent throws.
 */
package ai.brireno.medialabcmp.di

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
object Dagger {
    internal val isInitialized
        get() = Dagger::cmpComponent.isInitialized
    internal lateinit var cmpComponent: CmpComponent
}
