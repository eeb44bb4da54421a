/*
 * Lists the injection targets common to banner and interstitial subcomponents, which both extend
 * this interface.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.ana.AdsVisibilityTracker
import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.ana.mraid.MraidHelper

internal interface AdComponent {

    fun inject(anaAdController: AnaAdController)

    fun inject(adVisibilityTracker: AdsVisibilityTracker)

    fun inject(anaBidManager: AnaBidManager)

    fun inject(mraidHelper: MraidHelper)

    fun inject(trackedView: AdsVisibilityTracker.TrackedView)

}
