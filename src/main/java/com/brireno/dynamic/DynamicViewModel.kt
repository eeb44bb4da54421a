/*
 * Base view model for a list row that serves as its own DynamicLayout by binding itself as the
 * viewModel. It also exposes a nullable error-message LiveData, which dismissErrorMessage clears
 * by setting it to null.
 */
package com.brireno.dynamic

import androidx.annotation.LayoutRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.brireno.core.base.ErrorMessage
import com.brireno.core.base.ErrorMessageViewModel

abstract class DynamicViewModel(@LayoutRes override val layoutId: Int) : ViewModel(),
    DynamicLayout, ErrorMessageViewModel {
    /**
     * Subclasses post errors here; errorMessageSignal exposes the same object read-only.
     */
    val mutableErrorMessageSignal = MutableLiveData<ErrorMessage?>()

    override val viewModel: DynamicViewModel = this
    override val errorMessageSignal: LiveData<ErrorMessage?>
        get() = mutableErrorMessageSignal
    final override fun dismissErrorMessage() {
        mutableErrorMessageSignal.value = null
    }
}
