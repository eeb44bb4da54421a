/*
 * Hosts third-party ad views and tells RedirectBlocker about each finger lift seen inside them,
 * without taking touches away from the ad.
 */
package ai.brireno.medialabads2.maliciousadblockers

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

open class ThirdPartyAdContainer: FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_UP) RedirectBlocker.instance?.notifyThirdPartyAdClicked()
        // Always false, so the ad's own views still receive the whole gesture and this container
        // only observes it.
        return false
    }
}
