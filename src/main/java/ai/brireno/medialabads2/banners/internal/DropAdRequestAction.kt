/*
 * Reports a dropped ad request to the controller's listener as a failed load with the given code.
 */
package ai.brireno.medialabads2.banners.internal

class DropAdRequestAction(private val controller: AdViewController) : (Int) -> Unit {
    override fun invoke(errorCode: Int) {
        controller.listener.onAdLoadFinished(false, errorCode)
    }
}
