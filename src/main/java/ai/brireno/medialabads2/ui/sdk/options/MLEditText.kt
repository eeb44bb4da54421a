/*
 * Edit text that holds the options view model without keeping it alive. bindController stores a
 * weak reference, and controller reads it, giving null if nothing is bound or the model was
 * collected.
 */
package ai.brireno.medialabads2.ui.sdk.options

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import java.lang.ref.WeakReference

open class MLEditText @JvmOverloads constructor(
    ctx: Context, attr: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(ctx, attr, defStyle) {
    private var controllerRef: WeakReference<AssemblyOptionsViewModel?>? = null

    internal fun bindController(controller: AssemblyOptionsViewModel?) {
        // Clears the previous reference before replacing it, so rebinding drops the old model.
        controllerRef?.clear()
        controllerRef = WeakReference(controller)
    }

    val controller: AssemblyOptionsViewModel?
        get() = controllerRef?.get()
}
