/*
 * Error to show, with optional text and an optional retry callback.
 */
package com.brireno.core.base

class ErrorMessage(
    val message: CharSequence? = null,
    val retryAction: (() -> Unit)? = null
)
