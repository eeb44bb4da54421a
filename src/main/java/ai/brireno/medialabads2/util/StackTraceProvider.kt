/*
 * Supplies stack frames as a list and can be implemented by a lambda.
 */
package ai.brireno.medialabads2.util

fun interface StackTraceProvider {
    fun getStackTrace(): List<StackTraceElement>
}
