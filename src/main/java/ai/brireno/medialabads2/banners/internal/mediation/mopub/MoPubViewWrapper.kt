/*
 * Adapts a MoPubView to BannerView: getView returns the wrapped view itself, destroy forwards to
 * MoPubView.destroy, and pause and resume only log.
 */
package ai.brireno.medialabads2.banners.internal.mediation.mopub

import ai.brireno.medialabads2.banners.internal.BannerView
import ai.brireno.medialabads2.util.BrireNoLog

import android.content.Context
import android.content.MutableContextWrapper
import android.view.View

import com.mopub.mobileads.MoPubView

/**
 * Wraps MoPubView as a View and implements basic lifecycle callbacks
 */
internal class MoPubViewWrapper (
    private val moPubView: MoPubView
) : BannerView {
    override fun destroy() {
        // A MutableContextWrapper's base context is unwrapped for the log message only; destroy
        // runs the same either way.
        var context: Context = moPubView.context
        if (context is MutableContextWrapper) {
            context.baseContext?.run { context = this }
        }
        BrireNoLog.v(TAG, "destroy moPubView: $moPubView - context: $context")
        moPubView.destroy()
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

    companion object {
        private const val TAG = "MoPubViewWrapper"
    }
}
