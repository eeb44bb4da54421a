/*
 * Runs when the controller's OM session closes and, if the controller is not destroyed, starts a
 * new session on its web view and signals an impression.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.banners.internal.OmHelper

internal class AnaAdControllerRecreateOmSessionForNewActivityClosure(private val controller: AnaAdController) : OmHelper.SessionCloseCallback {
    override fun onSessionClosed() {
        if (controller.destroyed) {
            return
        }
        // A container that is not attached to a window gets no new session or impression from this
        // callback.
        if (controller.adViewContainer.isAttachedToWindow) {
            controller.omHelper.createAdSession(controller.webView)
            controller.omHelper.signalImpression()
        }
    }
}
