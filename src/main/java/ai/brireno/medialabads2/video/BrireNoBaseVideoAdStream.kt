/*
 * Base for in-stream video ads, holding injected collaborators that a subclass must inject before
 * calling init. init moves the state from IDLE to INITIALIZING and asks AdUnitConfigManager for
 * the ad unit's component, which a ComponentInjector consumes. Each lifecycle method forwards to
 * VideoAdController only in the INITIALIZED state. onDestroy returns to IDLE so init can run
 * again.
 */
package ai.brireno.medialabads2.video

import app.ads.internal.ComponentInjector
import ai.brireno.medialabads2.AdActivityRegistry
import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.di.SdkVideoScope
import ai.brireno.medialabads2.util.MLLogger
import ai.brireno.medialabads2.util.Util
import ai.brireno.medialabads2.video.internal.VideoAdController
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.RestrictTo
import androidx.lifecycle.LifecycleOwner
import javax.inject.Inject

abstract class BrireNoBaseVideoAdStream(
    context: Context,
    internal val listener: VideoAdInStreamListener
) {

    @SdkVideoScope
    @Inject internal lateinit var logger: MLLogger

    @Inject
    internal lateinit var adUnitConfigManager: AdUnitConfigManager
    @Inject internal lateinit var controller: VideoAdController
    @Inject
    internal lateinit var adActivityRegistry: AdActivityRegistry

    /**
     * Only this library and tests can write the state; callers outside it can only read it.
     */
    var inStreamState = InStreamState.IDLE
        @RestrictTo(RestrictTo.Scope.TESTS, RestrictTo.Scope.LIBRARY)
        internal set

    internal open fun init(
        owner: LifecycleOwner? = null,
        adUnitName: String,
        adPlayerContainer: FrameLayout,
        contentPlayer: ContentPlayer? = null,
        streamAdRequest: StreamAdRequest
    ) {
        if (Util.isBelowMinSdkVersion) return

        // The enum is compared by declaration order, so a repeated init while INITIALIZING or
        // INITIALIZED is ignored until onDestroy resets the state.
        if (inStreamState > InStreamState.IDLE) return
        inStreamState = InStreamState.INITIALIZING

        // Once the ad unit's component is available, set up the controller for playback
        // ComponentInjector sets INITIALIZED once the controller is set up; until then every
        // lifecycle call below is a no-op.
        val injector = ComponentInjector(this, owner, contentPlayer, adPlayerContainer, streamAdRequest)
        // A null component is skipped, and the state then stays INITIALIZING.
        adUnitConfigManager.getComponentForAdUnit(adUnitName = adUnitName) { component ->
            component?.let(injector)
        }
    }

    val isInitialized: Boolean
            get() = inStreamState == InStreamState.INITIALIZED

    fun onComplete() {
        if (isInitialized) controller.onComplete()
    }

    fun onDestroy() {
        if (isInitialized) controller.onDestroy()
        // The state is reset even when it was never initialized, so a half-finished setup can also
        // be cleared.
        inStreamState = InStreamState.IDLE
    }

    fun onError() {
        if (isInitialized) controller.onError()
    }

    internal fun onPause() {
        if (isInitialized) controller.forcePause()
    }

    internal fun onPlay() {
        // Playing triggers an ad load on the controller instead of resuming playback.
        if (isInitialized) controller.loadAd()
    }

    internal fun onResume() {
        if (isInitialized) controller.clearForcedPause()
    }
}
