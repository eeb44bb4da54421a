/*
 * Creates AnaAdController instances, passing every argument unchanged to the constructor,
 * including a null listener.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.data.AnaBid

internal class AnaAdControllerFactory {

    internal fun getAnaAdController(
        anaBid: AnaBid,
        isInterstitial: Boolean,
        widthPx: Int,
        heightPx: Int,
        listener: AnaAdController.AnaAdControllerListener?
    ): AnaAdController {
        return AnaAdController(anaBid,isInterstitial, widthPx, heightPx, listener)
    }
}
