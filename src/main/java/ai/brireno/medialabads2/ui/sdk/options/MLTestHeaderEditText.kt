/*
 * Separate type for the test-header field, the receiver of setupHeaderEditText; all behavior comes
 * from MLEditText.
 */
package ai.brireno.medialabads2.ui.sdk.options

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R

open class MLTestHeaderEditText @JvmOverloads constructor(
    ctx: Context, attr: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle
) : MLEditText(ctx, attr, defStyle)
