/*
 * Picks the VAST URL for a controller that is not destroyed. The bid's creative wins, otherwise
 * the bid manager's fallback URL is used, and the fallback is cleared once read. A missing or
 * blank result drops the request, tracks an event and completes the request as failed. Otherwise
 * the VAST is loaded and the bid that was used is invalidated.
 */
package app.ads.internal

import ai.brireno.medialabads2.video.internal.VideoAdController

internal class VastUrlResolver(private val controller: VideoAdController) : Function0<Unit> {
    override fun invoke() = resolveVastUrl()

    private fun resolveVastUrl() {
        if (!controller.isDestroyed) {
            // If the creative is null and a fallback is set, the fallback is used. If both are
            // null, vastUrl stays null.
            controller.vastUrl = controller.anaBid?.creative ?: controller.anaBidManager.fallbackVastUrl

            controller.logger.v("VideoAdController - ${controller.hashCode()}", "bid: ${controller.anaBid?.creative}")
            controller.logger.v("VideoAdController - ${controller.hashCode()}", "fallback: ${controller.anaBidManager.fallbackVastUrl}")

            // Cleared whether or not it was used, so a fallback serves this one resolution only.
            controller.anaBidManager.fallbackVastUrl = null

            // Copied to a local so the null check smart-casts it for loadVast.
            val vastUrl = controller.vastUrl
            if (vastUrl.isNullOrBlank()) {
                controller.logger.d(
                    "VideoAdController - ${controller.hashCode()}",
                    "No VAST ad tag URL specified. Canceling ad request.",
                )
                controller.dropAdRequest()
                controller.trackEvent(event = "Video No Ad Tag Received")
                controller.completeAdRequest(false)
            } else {
                controller.loadVast(vastUrl)
                controller.anaBid?.id?.let { controller.anaBidManager.invalidateBid(it) }
            }
        }
    }
}
