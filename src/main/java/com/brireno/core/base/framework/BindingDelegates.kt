/*
 * Extension factories that give fragments and activities their view or data bindings. The fragment
 * variants wrap the fragment and a factory that binds an existing View in a
 * FragmentViewBindingDelegate. The activity variants return a lazy value that builds the binding
 * from the activity's layoutInflater.
 */
package com.brireno.core.base.framework

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

object BindingDelegates {

    /**
     * Returns the same delegate as viewBinding. The ViewDataBinding bound only narrows the binding
     * type.
     */
    fun <T : ViewDataBinding> Fragment.dataBinding(
        viewBindingFactory: (View) -> T
    ): FragmentViewBindingDelegate<T> {
        return FragmentViewBindingDelegate(this, viewBindingFactory)
    }

    fun <T : ViewBinding> Fragment.viewBinding(
        viewBindingFactory: (View) -> T
    ): FragmentViewBindingDelegate<T> {
        return FragmentViewBindingDelegate(this, viewBindingFactory)
    }

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so the first access must come from a single
     * thread, normally the main thread.
     */
    fun <T : ViewDataBinding> FragmentActivity.dataBinding(
        bindingInflater: (LayoutInflater) -> T
    ): Lazy<T> {
        // The binding is inflated on first access.
        return lazy(LazyThreadSafetyMode.NONE) {
            bindingInflater.invoke(layoutInflater)
        }
    }

    /**
     * Same unsynchronized lazy as dataBinding, for plain ViewBinding types.
     */
    fun <T : ViewBinding> FragmentActivity.viewBinding(
        bindingInflater: (LayoutInflater) -> T
    ): Lazy<T> {
        // The binding is inflated on first access.
        return lazy(LazyThreadSafetyMode.NONE) {
            bindingInflater.invoke(layoutInflater)
        }
    }
}
