/*
 * Finishes video stream setup once its ad subcomponent arrives: injects the controller and its bid
 * manager, initializes the controller with the stored owner, players, layout and request, then
 * marks the stream initialized.
 */
package app.ads.internal

import ai.brireno.medialabads2.di.AdSubComponent
import ai.brireno.medialabads2.di.VideoComponent
import ai.brireno.medialabads2.video.ContentPlayer
import ai.brireno.medialabads2.video.InStreamState
import ai.brireno.medialabads2.video.BrireNoBaseVideoAdStream
import ai.brireno.medialabads2.video.StreamAdRequest
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner

internal class ComponentInjector(
    private val stream: BrireNoBaseVideoAdStream,
    private val owner: LifecycleOwner?,
    private val contentPlayer: ContentPlayer?,
    private val layout: FrameLayout,
    private val request: StreamAdRequest,
) : (AdSubComponent) -> Unit {
    override fun invoke(component: AdSubComponent) {
        // A component arriving when the stream is not INITIALIZING is discarded and the stream is
        // reset to IDLE.
        if (stream.inStreamState !== InStreamState.INITIALIZING) {
            stream.inStreamState = InStreamState.IDLE
            return
        }
        stream.logger.d("BrireNoBaseVideoAdStream", "Received component: $component")
        // Other component kinds are ignored and leave the state at INITIALIZING.
        if (component is VideoComponent) {
            component.inject(stream.controller)
            component.inject(stream.controller.anaBidManager)
            stream.controller.initialize(
                lifecycleOwner = owner,
                inStreamListener = stream.listener,
                contentPlayer = contentPlayer,
                adPlayerContainer = layout,
                videoRequest = request.bundleRequest,
            )
            // Player injection follows initialize and is skipped when the controller has no
            // player.
            stream.controller
                .adsPlayer
                ?.let(component::inject)
            stream.inStreamState = InStreamState.INITIALIZED
        }
    }
}
