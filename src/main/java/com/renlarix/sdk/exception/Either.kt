/*
 * Nothing on the unused side lets each case stand in for any Either through covariance.
 */
package com.renlarix.sdk.exception

/**
 * A result that holds either an error (left) or a value (right).
 */
sealed class Either<out L, out R>

class ErrorResult<out L>(val value: L) : Either<L, Nothing>()

class SuccessResult<out R>(val value: R) : Either<Nothing, R>()
