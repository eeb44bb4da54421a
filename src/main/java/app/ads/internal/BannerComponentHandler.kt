/*
 * Receives the possibly null sub-component resolved for a banner ad unit and wires it into the
 * view. A BannerComponent initializes the view's controller with the captured size and eager-load
 * flag. It then copies the view's lifecycle-awareness and dynamic-content settings onto the
 * controller, installs a click handler built from the component and tracks an initialization
 * event. Any other result tracks that the ad unit was not found.
 */
package app.ads.internal

import ai.brireno.medialabads2.banners.BrireNoAdView
import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.di.AdSubComponent
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.BrireNoLog

internal class BannerComponentHandler(private val view: BrireNoAdView,
                                      private val size: AdSize,
                                      private val loadEagerly: Boolean,
                                      private val adUnitId: String
                                      ) : (AdSubComponent?) -> Unit {
    override fun invoke(component: AdSubComponent?) {
        BrireNoLog.v(
            TAG,
            "Received banner component $component"
        )
        // A null component also fails this check and takes the not-found branch.
        if (component is BannerComponent) {
            view.controller.initialize(view.context, component, size, loadEagerly, view.controllerListener)
            view.controller.setLifecycleAwarenessEnabled(view.lifecycleAwarenessEnabled)
            view.controller.setShowingDynamicContent(view.isShowingDynamicContent)
            view.clickHandler = ClickHandler(component)
            view.analytics.track("ANA-d Initialized")
        } else {
            // adUnitId is used only here, as the comment on the not-found event.
            view.analytics.track("Ad Unit Not Found", comments = adUnitId)
        }
    }
}

private const val TAG = "BrireNoAdView"
