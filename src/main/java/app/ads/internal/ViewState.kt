/*
 * View states whose toString gives the lowercase name, such as expanded, using Locale.US so device
 * locale cannot change it.
 */
package app.ads.internal

import java.util.Locale

enum class ViewState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED,
    HIDDEN,
    DESTROYED;

    override fun toString(): String = super.toString().lowercase(Locale.US)
}
