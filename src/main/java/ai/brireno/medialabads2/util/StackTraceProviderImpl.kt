/*
 * Copies the current thread's stack trace into a list, innermost frame first, including the frames
 * of this method and of the lookup itself.
 */
package ai.brireno.medialabads2.util

/**
 * The stack of the calling thread, as seen where getStackTrace is called.
 */
class StackTraceProviderImpl : StackTraceProvider {
    override fun getStackTrace(): List<StackTraceElement> = Thread.currentThread().stackTrace.toList()
}
