/*
 * Resolves a DynamicViewItem into a DynamicViewModel through ViewModelProvider, using the item's
 * own factory and class. The three overloads differ only in scope: an owner such as an activity, a
 * fragment, or a bare ViewModelStore. Calls with the same key and scope return the instance
 * already in that store.
 */
package com.brireno.dynamic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

object ScopeFinder {
    fun DynamicViewItem.toDynamicViewModel(activity: ViewModelStoreOwner,
                                           key: String = viewModelKey
    ) : DynamicViewModel
        = ViewModelProvider(activity, viewModelFactory).get(key, viewModelClass)

    fun DynamicViewItem.toDynamicViewModel( fragment: Fragment,
                                            key: String = viewModelKey
    ) : DynamicViewModel
        = ViewModelProvider(fragment, viewModelFactory).get(key, viewModelClass)

    /**
     * The store overload lets code with no store owner, such as ViewModelBinderLayout, keep models
     * in a store it clears itself.
     */
    fun DynamicViewItem.toDynamicViewModel( viewModelStore: ViewModelStore,
                                            key: String = viewModelKey
    ) : DynamicViewModel
        = ViewModelProvider(viewModelStore, viewModelFactory).get(key, viewModelClass)
}
