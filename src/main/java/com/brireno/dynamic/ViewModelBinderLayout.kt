/*
 * A ConstraintLayout that is its own LifecycleOwner and hosts a data-binding layout with a
 * DynamicViewModel. On attach it moves the binding root into itself and creates a model in its
 * private store if none was set. It then binds the model to the layout, moves its lifecycle to
 * STARTED and calls setupViews. On detach it destroys the lifecycle, clears the store and forgets
 * only the model it created, so the next attach builds a fresh one. setDoneAction gives subclasses
 * an EditText done-key handler.
 */
package com.brireno.dynamic

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import com.google.android.material.snackbar.Snackbar

abstract class ViewModelBinderLayout<V: ViewDataBinding, VM: DynamicViewModel>
    : ConstraintLayout, LifecycleOwner {
    abstract var binding: V?
    var viewModel: VM? = null
    // The model this view made in its own store; one set from outside (a row's binding) is kept.
    private var ownViewModel: VM? = null

    constructor(ctx: Context): this(ctx, null)
    constructor(ctx: Context, attributeSet: AttributeSet?): this(ctx, attributeSet, 0)
    constructor(ctx: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(ctx, attributeSet, defStyleAttr)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    private var lifecycleRegistry = LifecycleRegistry(this)
    /**
     * This store lives as long as this view object but is cleared on every detach.
     */
    private val viewModelStore = ViewModelStore()

    abstract fun createViewModel(): DynamicViewItem?

    open fun attachBinding() {
        // Android refuses to add a view that still has a parent, so that parent is emptied first;
        // this removes all of its children, not just the root.
        binding?.root?.parent?.let {
            (it as? ViewGroup)?.removeAllViews()
        }

        addView(binding?.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attachBinding()

        // A model is created only when none is held; otherwise the held one is rebound to the
        // binding.
        if (viewModel == null) {
            with (ScopeFinder) {
                viewModel = createViewModel()?.toDynamicViewModel(viewModelStore) as VM
                ownViewModel = viewModel
            }
        }

        // The model supplies its own binding variable id, so any layout declaring that variable
        // can take it.
        viewModel?.let { vmDynamic ->
            binding?.setVariable(vmDynamic.variableId, viewModel)
        }

        // A destroyed registry is treated as finished, so a reattached view gets a new one before
        // moving to STARTED.
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.currentState = Lifecycle.State.STARTED

        setupViews()
    }

    // Custom class for a done-press action in an EditText
    data class DoneConfig(
            val clearedText: String,
            val updateText: String,
            val onValueUpdated: (String?) -> Unit
    )

    private fun handleEditorAction(
            editText: EditText, config: DoneConfig,
            view: TextView, actionId: Int,
            event: KeyEvent?): Boolean {

        /**
         * Only the enter key's down event counts, so a hardware enter press fires once rather than
         * on both down and up.
         */
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.action == KeyEvent.ACTION_DOWN
                        && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            var text: String? = view.text.toString()

            // The text is never null here, so only empty text matters: "" is passed on as null
            // with the cleared message, while "5" is passed as "5" with the update message.
            if (text.isNullOrEmpty()) {
                text = null
                Snackbar.make(editText, config.clearedText, Snackbar.LENGTH_SHORT).show()
            } else {
                Snackbar.make(editText, config.updateText, Snackbar.LENGTH_SHORT).show()
            }

            config.onValueUpdated(text)
        }

        /**
         * Returning false leaves the event unconsumed, so the editor's default done handling still
         * runs.
         */
        return false
    }

    // Extension function that handles a done press and passes the entered value (or null when empty) on
    fun EditText.setDoneAction(config: DoneConfig) {
        setOnEditorActionListener { v, id, e ->
            handleEditorAction(this, config, v, id, e)
        }
    }
    abstract fun setupViews()

    override fun onDetachedFromWindow() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        // Clearing the store ends the model this view created.
        viewModelStore.clear()
        // The identity check keeps a model set from outside across detach and drops only the one
        // whose store was just cleared.
        if (viewModel === ownViewModel) viewModel = null
        super.onDetachedFromWindow()
    }
}
