/*
 * Declares the video ad subcomponent, built from one VideoModule. It inherits the root graph's
 * bindings and member-injects the video controller, player and bid manager. build() needs
 * videoModule set first, because Dagger cannot construct that module itself.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.video.internal.VideoAdController
import ai.brireno.medialabads2.video.internal.VideoAdsPlayer

import dagger.Subcomponent

@Subcomponent(modules = [VideoModule::class])
internal interface VideoComponent: AdSubComponent {
    @Subcomponent.Builder
    interface Builder {
        fun videoModule(module: VideoModule): Builder
        fun build(): VideoComponent
    }

    fun inject(videoAdController: VideoAdController)
    fun inject(anaBidManager: AnaBidManager)
    fun inject(videoAdsPlayer: VideoAdsPlayer)
}
