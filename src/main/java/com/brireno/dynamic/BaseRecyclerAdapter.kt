/*
 * Generic data-binding adapter: subclasses supply a layout id, a binding variable id and an object
 * for each position, and this class inflates and binds them without per-type view holders.
 * getItemViewType returns the layout id, so RecyclerView passes that id back to onCreateViewHolder
 * as viewType, which inflates it. onBindViewHolder then sets the object into the variable.
 */
package com.brireno.dynamic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter(private val lifecycleOwner: LifecycleOwner) :
    RecyclerView.Adapter<BaseRecyclerAdapter.GenericDataBindingViewHolder>() {

    abstract fun getLayoutIdForPosition(position: Int): Int

    abstract fun getVariableIdForPosition(position: Int): Int

    abstract fun getObjForPosition(position: Int): Any?

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as the view type so onCreateViewHolder can inflate it directly
        return getLayoutIdForPosition(position)
    }


    override fun onBindViewHolder(holder: GenericDataBindingViewHolder, position: Int) {
        val obj = getObjForPosition(position)
        holder.bind(getVariableIdForPosition(position), obj)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericDataBindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                viewType,
                parent,
                false)
        // Without a lifecycle owner, LiveData referenced in the layout would not update the bound
        // views.
        binding.lifecycleOwner = lifecycleOwner
        return GenericDataBindingViewHolder(binding)
    }

    class GenericDataBindingViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(variableId: Int, obj: Any?) {
            binding.setVariable(variableId, obj)
            // Runs the binding now rather than on the next frame, so the recycled view shows the
            // new item before it is laid out.
            binding.executePendingBindings()
        }
    }
}
