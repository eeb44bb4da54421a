/*
 * Lets the clipboard handler observe LiveData. Equality and hash follow the wrapped handler, so
 * two adapters around the same handler compare equal.
 */
package app.ads.internal

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * A LiveData observer of a (String?) -> Unit function.
 */
class FunctionObserverAdapter( private val function: EventsCopyToClipboardHandler) : Observer<String?>, FunctionAdapter {
    /**
     * Matches any observer that is also a FunctionAdapter with an equal delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(message: String?) { function(message) }
}
