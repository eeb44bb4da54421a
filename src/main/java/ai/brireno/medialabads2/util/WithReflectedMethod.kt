/*
 * Looks up a declared method by class name and parameter types, makes it accessible and passes the
 * class and method to block. An exception from the lookup or from block itself is logged and
 * handed to errorBlock.
 */
package ai.brireno.medialabads2.util

import android.util.Log
import java.lang.reflect.Method

fun withReflectedMethod(
    className: String,
    methodName: String,
    parameterTypes: Array<Class<*>>,
    errorBlock: (error: Throwable) -> Unit = { },
    block: (Pair<Class<*>, Method>) -> Unit

) {
    try {
        Class.forName(className).also { classOfReflectedMethod ->
            classOfReflectedMethod.getDeclaredMethod(
                methodName,
                *parameterTypes
            ).also {
                it.isAccessible = true
                block(classOfReflectedMethod to it)
            }
        }
    } catch (e: Exception) {
        Log.e("onReflected", e.message.toString())
        errorBlock(e)
    }
}
