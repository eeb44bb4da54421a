/*
 * Public main-thread entry point for in-stream video ads. initialize injects dependencies,
 * registers the hosting activity and then runs the base init. The remaining methods forward to the
 * controller only once initialized.
 */
package ai.brireno.medialabads2.video

import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.Util
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner

@MainThread
class BrireNoVideoAdInStream(
    private val context: Context,
    listener: VideoAdInStreamListener
) : BrireNoBaseVideoAdStream(context, listener) {

    fun initialize(
        owner: LifecycleOwner,
        adUnitName: String,
        contentPlayer: ContentPlayer,
        adPlayerContainer: FrameLayout,
        streamAdRequest: StreamAdRequest
    ) {
        // Injection must come first, because adActivityRegistry, logger and the base class's other
        // lateinit fields are used right after.
        Dagger.sdkComponent.inject(this)

        // context must be or wrap a ComponentActivity; otherwise the non-null assertion throws a
        // NullPointerException.
        adActivityRegistry.registerAdActivity(Util.getComponentActivity(context)!!)
        logger.v("BrireNoVideoAdInStream","initialize")

        super.init(owner, adUnitName, adPlayerContainer, contentPlayer, streamAdRequest = streamAdRequest)
    }

    fun onPauseVideo() = super.onPause()
    fun onPlayVideo() = super.onPlay()
    fun onResumeVideo() = super.onResume()

    fun switchContentPlayer(contentPlayer: ContentPlayer) {
        if (isInitialized) controller.switchContentPlayer(contentPlayer)
    }

    fun switchAdContainer(newAdContainer: FrameLayout) {
        if (isInitialized) controller.switchAdContainer(newAdContainer)
    }

    fun setFullScreenMode(fullScreen: Boolean) {
        if (isInitialized) controller.setFullScreenMode(fullScreen)
    }
}
