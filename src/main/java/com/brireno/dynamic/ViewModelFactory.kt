/*
 * Builds a ViewModelProvider.Factory from a lambda, so models needing constructor arguments can
 * come from ViewModelProvider.
 */
package com.brireno.dynamic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object ViewModelFactory {
    inline fun <reified VM : ViewModel> viewModelFactory(
        crossinline f: () -> VM
    ) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = f() as T
    }
}
