/*
 * Contract for view models exposing a nullable, dismissible error message.
 */
package com.brireno.core.base

import androidx.lifecycle.LiveData

interface ErrorMessageViewModel {

    val errorMessageSignal: LiveData<ErrorMessage?>

    fun dismissErrorMessage()
}
