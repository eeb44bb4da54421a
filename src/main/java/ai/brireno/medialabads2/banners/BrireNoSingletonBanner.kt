/*
 * Ties a shared banner to its host activity's lifecycle. Every constructor registers the view as
 * an observer. Resume activates it, pause deactivates it, and destroy unregisters it and tears it
 * down. The explicit destroy always passes true, while the lifecycle one passes whether the
 * activity is really going away.
 */
package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util
import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

// A banner that follows its host activity's lifecycle events
class BrireNoSingletonBanner : BrireNoSharedBanner, LifecycleObserver {
    private val tag = "${this::class.java.simpleName} ($context)"

    constructor(context: Context, isAdaptive: Boolean = false) : super(context, isAdaptive) {
        addLifecycleObserver()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addLifecycleObserver()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addLifecycleObserver()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        addLifecycleObserver()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        logger.v(tag, "onDestroy ")
        hostActivity?.lifecycle?.removeObserver(this)
        // Passes true when the host is null or finishing, and false only when the activity exists
        // and is not finishing, such as a destroy during a configuration change.
        destroy(hostActivity?.isFinishing != false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        logger.v(tag, "onPause")
        deactivate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        logger.v(tag, "onResume")
        activate()
    }

    fun addLifecycleObserver() {
        logger.v(tag, "init")
        // Below the minimum SDK no observer is added, so the lifecycle callbacks never fire.
        if (Util.isBelowMinSdkVersion) {
            return
        }

        hostActivity?.lifecycle?.addObserver(this) ?: run {
            logger.e(tag, "Failed to add lifecycle observer")
        }
    }

    fun destroy() {
        BrireNoLog.v("BrireNoSingletonBanner", "destroy")
        hostActivity?.lifecycle?.removeObserver(this)
        destroy(true)
    }
}
