/*
 * Drives an MRAID ad's state from its web views' layout, visibility and configuration callbacks,
 * and keeps no state of its own: every flag it reads or clears belongs to the MraidHelper. A
 * layout of the current web view refreshes sizes in the loading and default states, runs the
 * layout step until the helper marks it done, and then flushes a pending state change. For
 * interstitials, that flush also sets the default state, sends ready and may start the pending
 * action. Visibility and configuration changes act only for interstitials.
 */
package app.ads.internal

import ai.brireno.medialabads2.ana.AnaWebView
import ai.brireno.medialabads2.ana.mraid.MraidHelper
import android.content.res.Configuration
import android.view.View
import android.webkit.WebView

internal class MraidWebViewLayoutListener(private val helper: MraidHelper) : AnaWebView.WebViewLayoutListener {
    override fun onLayout(
        webView: WebView,
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Two web views can report layout, but only the one the helper treats as current drives
        // state changes.
        val isCurrent = webView == helper.currentWebView
        // The log names the view 1 when it is webView1 and 2 for any other view, then shows
        // whether it is current, the view state, the changed flag and the bounds.
        helper.logger.v(
            "MraidHelper",
            "onLayoutWebView - " +
                    "${if (webView == helper.webView1) "1" else "2"} " +
                    "$isCurrent (${helper.viewState}) " +
                    "$changed $left $top $right $bottom"
        )
        if (isCurrent) {
            // A layout caused by forcing full screen is skipped once, and the flag is cleared so
            // the next layout is handled normally.
            if (helper.isForcingFullScreen) {
                helper.logger.v("MraidHelper", "onLayoutWebView ignored, isForcingFullScreen")
                helper.isForcingFullScreen = false
            } else {
                // Screen size is only recalculated before the ad is expanded or resized, so a
                // layout during those states keeps its size.
                if (helper.viewState == ViewState.LOADING || helper.viewState == ViewState.DEFAULT) {
                    // Order kept: calculateScreenSize runs before updateSize on every current
                    // layout in these two states.
                    helper.calculateScreenSize()
                    helper.updateSize()
                }

                // This listener never sets layoutDone, so this step repeats on every current
                // layout until helper code sets it.
                if (!helper.layoutDone) {
                    helper.updateLayout(true)
                    // For interstitials the current rect is copied back field by field onto the
                    // default rect, so the instance shared with the helper is kept.
                    if (helper.placementState.currentPlacementType() == PlacementType.INTERSTITIAL && helper.currentRect != helper.defaultRect) {
                        // The four edges go from defaultRect into currentRect, e.g. a current
                        // bottom of 50 becomes the default's 480, and only then does
                        // syncRectsToDefault run.
                        helper.currentRect.left = helper.defaultRect.left
                        helper.currentRect.top = helper.defaultRect.top
                        helper.currentRect.right = helper.defaultRect.right
                        helper.currentRect.bottom = helper.defaultRect.bottom
                        helper.syncRectsToDefault()
                    }
                }
                // The flag is cleared before notifying, so a layout triggered from within the
                // notification does not fire the change twice.
                if (helper.stateChangePending) {
                    helper.stateChangePending = false
                    if (helper.placementState.currentPlacementType() == PlacementType.INTERSTITIAL) {
                        // Interstitials move to the default view state here, with isDefaultState
                        // set to match, before the state event goes out.
                        helper.viewState = ViewState.DEFAULT
                        helper.isDefaultState = true
                    }
                    // Only the first notification is sent; a later pending change skips it if one
                    // was already delivered.
                    if (!helper.stateChangeNotified) {
                        helper.logger.v("MraidHelper", "calling notifyStateChangeEvent 1")
                        helper.notifyStateChangeEvent()
                    }
                    if (helper.placementState.currentPlacementType() == PlacementType.INTERSTITIAL) {
                        // Ready, then the optional pending action, follow the state change only
                        // for interstitials.
                        helper.notifyReadyEvent()
                        if (helper.shouldStartOnReady) {
                            helper.startPendingAction()
                        }
                    }
                }
            }
        } else {
            helper.logger.v("MraidHelper", "onLayoutWebView ignored, not current")
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        helper.logger.v("MraidHelper", "onVisibilityChanged - $visibility")
        // Visibility reaches setViewable as the raw View constant (VISIBLE, INVISIBLE or GONE),
        // and only for interstitials.
        if (helper.placementState.currentPlacementType() == PlacementType.INTERSTITIAL) {
            helper.setViewable(visibility)
        }
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        // Refreshes the display metrics in place after rotation so later size calculations use the
        // new dimensions.
        if (helper.placementState.placementType == PlacementType.INTERSTITIAL) {
            // getMetrics fills the helper's existing DisplayMetrics object in place, so any code
            // holding that object sees the new values.
            helper.context.getWindowManager().getDefaultDisplay().getMetrics(helper.displayMetrics)
        }
    }
}
