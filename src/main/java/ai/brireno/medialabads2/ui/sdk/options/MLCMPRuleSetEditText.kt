/*
 * Rule-set edit field whose setRuleSet both shows the text and, when a controller exists, stores
 * it as the override.
 */
package ai.brireno.medialabads2.ui.sdk.options

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.R

class MLCMPRuleSetEditText @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) : MLEditText(ctx, attrs, defStyleAttr) {
    fun setRuleSet(rs: String?) {
        setText(rs)
        controller?.cmpRuleSetOverride = rs
    }
}
