/*
 * Holds the key, class and factory used to obtain a row's view model.
 */
package com.brireno.dynamic

import androidx.lifecycle.ViewModelProvider

interface DynamicViewItem {
    val viewModelKey: String
    val viewModelClass: Class<out DynamicViewModel>
    val viewModelFactory: ViewModelProvider.Factory
}
