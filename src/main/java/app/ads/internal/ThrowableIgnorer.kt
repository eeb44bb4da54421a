/*
 * Error handler that discards any throwable it is given, doing nothing.
 */
package app.ads.internal

internal object ThrowableIgnorer : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = Unit
}
