/*
 * Failures arrive as an ErrorResult holding the Throwable, and values as a SuccessResult.
 */
package com.renlarix.sdk.rx

import com.renlarix.sdk.exception.Either

/**
 * Receives the outcome of a flow: a value, or the Throwable that ended it.
 */
interface FlowCollector<T> {
    fun emit(result: Either<Throwable, T>)
}
