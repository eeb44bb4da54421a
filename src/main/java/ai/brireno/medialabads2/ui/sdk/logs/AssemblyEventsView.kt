/*
 * Shows the logged events for one tag. The binding adapter supplies MLEventsViewModel, and
 * setupViews lists the registered tags in a spinner. Each spinner selection goes to selectTag,
 * which switches the container being observed. Tapping the description view copies the current
 * events text through EventsCopyToClipboardHandler.
 */
package ai.brireno.medialabads2.ui.sdk.logs

import ai.brireno.medialabads2.databinding.ControllerEventsViewBinding
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.databinding.BindingAdapter
import app.ads.internal.EventsCopyToClipboardHandler
import com.brireno.dynamic.DynamicViewItem
import com.brireno.dynamic.ViewModelBinderLayout

@BindingAdapter("bindMLEventsViewModel")
fun AssemblyEventsView.bindMLEventsViewModel(viewModel: MLEventsViewModel?) {
    this.viewModel = viewModel
}

/**
 * Debug option: pick an event container in the spinner to see its events; a tap on them copies
 * them to the clipboard.
 */
class AssemblyEventsView @JvmOverloads constructor(
    ctx: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ViewModelBinderLayout<ControllerEventsViewBinding, MLEventsViewModel>(ctx, attr, defStyle) {

    override var binding: ControllerEventsViewBinding? =
        ControllerEventsViewBinding.inflate(LayoutInflater.from(context), null, true)

    override fun createViewModel(): DynamicViewItem = MLEventsViewItem()

    override fun setupViews() {
        val model = viewModel ?: return
        val binding = binding ?: return
        // Data binding only observes LiveData expressions in the layout while a lifecycle owner is
        // set.
        binding.lifecycleOwner = this
        // The tag list is read once, so containers registered later only appear after setupViews
        // runs again.
        val tags = model.tags
        binding.controllerSpinners.adapter =
            ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, tags)
        binding.controllerSpinners.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                model.selectTag(tags[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        val copyHandler = EventsCopyToClipboardHandler(this)
        // Passes the latest events value. It is null before any tag has been shown, and also after
        // a lookup that gave no container.
        binding.tvDesc.setOnClickListener { copyHandler(model.events.value) }
    }
}
