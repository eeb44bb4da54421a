/*
 * Concrete adapter over a list of DynamicLayout rows that feeds each row's layout id, variable id
 * and view model to the base adapter. Assigning values swaps the backing list, then either
 * dispatches fine-grained updates computed by DiffUtil, when a callback provider was given, or
 * falls back to notifyDataSetChanged.
 */
package com.brireno.dynamic

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil

open class DynamicRecyclerAdapter(
    lifecycleOwner: LifecycleOwner,
    values: List<DynamicLayout> = emptyList(),
    private val diffCallbackProvider: ((oldList: List<*>, newList: List<*>) -> DiffUtil.Callback)? = null
) : BaseRecyclerAdapter(lifecycleOwner) {

    private var currentValues = values

    var values: List<DynamicLayout>
        get() = currentValues
        set(newValue) {
            val oldValue = currentValues
            // The list must be replaced before dispatching, because the dispatched updates make
            // RecyclerView read getItemCount and bind against the new list.
            currentValues = newValue
            diffCallbackProvider?.run {
                val callback = invoke(oldValue, currentValues)
                val result = DiffUtil.calculateDiff(callback)
                result.dispatchUpdatesTo(this@DynamicRecyclerAdapter)
            } ?: run { notifyDataSetChanged() }
        }

    override fun getItemCount(): Int = values.size

    override fun getLayoutIdForPosition(position: Int): Int = values[position].layoutId

    override fun getVariableIdForPosition(position: Int): Int = values[position].variableId

    override fun getObjForPosition(position: Int): Any? = values[position].viewModel

}
