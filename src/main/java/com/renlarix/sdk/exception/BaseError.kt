/*
 * Not a Throwable, so errors travel as values and cannot be thrown.
 */
package com.renlarix.sdk.exception

/**
 * An error of the video SDK, with its message and optional cause.
 */
open class BaseError(val message: String? = null, val cause: Throwable? = null) {
    override fun toString(): String = "${javaClass.simpleName}(message=$message, cause=$cause)"
}
