/*
 * Adapts a MoPubView to the BannerView interface. getView returns the wrapped view unchanged,
 * pause and resume only log, and destroy logs the view's underlying context before destroying it.
 */
package ai.brireno.medialabads2.banners.internal.adserver.mopub

import ai.brireno.medialabads2.banners.internal.BannerView
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.content.MutableContextWrapper
import android.view.View

import com.mopub.mobileads.MoPubView

class MoPubViewWrapper(private val moPubView: MoPubView) : BannerView {

    companion object {
        private const val TAG = "MoPubViewWrapper"
    }

    override fun getView(): View {
        BrireNoLog.v(TAG, "getView")
        return moPubView
    }

    override fun pause() {
        BrireNoLog.v(TAG, "pause")
    }

    override fun resume() {
        BrireNoLog.v(TAG, "resume")
    }

    override fun destroy() {
        // Unwraps a MutableContextWrapper to log its base context, falling back to the view's own
        // context when it is not a wrapper or has no base.
        val ctx = moPubView.context
        var base: Context? = null
        if (ctx is MutableContextWrapper) {
            base = ctx.baseContext
        }
        if (base == null) {
            base = moPubView.context
        }
        BrireNoLog.v(TAG, "destroy moPubView: $moPubView - context: $base")
        moPubView.destroy()
    }
}
