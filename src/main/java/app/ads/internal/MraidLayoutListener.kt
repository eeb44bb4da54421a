/*
 * Forwards view layout, configuration and visibility events to the MRAID helper, reading and
 * updating its shared fields. Configuration changes refresh display metrics, visibility changes
 * recompute viewability, and each layout pass refreshes bounds, marks the view laid out and, once
 * content has loaded, moves it from LOADING to DEFAULT.
 */
package app.ads.internal

import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.mraid.MraidHelper
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View

internal class MraidLayoutListener(private val helper: MraidHelper) : AnaAdView.LayoutListener {
    override fun onConfigurationChanged(configuration: Configuration?) {
        val display = helper.context.windowManager.defaultDisplay
        // getMetrics fills the helper's existing DisplayMetrics object in place.
        display.getMetrics(helper.displayMetrics)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        helper.logger.v("MraidHelper", "onLayout - state = ${helper.viewState} l = $left t = $top r = $right b = $bottom")
        if (helper.destroyed) {
            return
        }

        // Expanded and resized views depend on screen size, so it is recomputed before bounds are
        // reset.
        if (helper.viewState == ViewState.EXPANDED || helper.viewState == ViewState.RESIZED) {
            helper.calculateScreenSize()
            helper.resetBounds()
        }
        // A pending bounds request is applied once, from a copy of the default rect, with the flag
        // cleared first.
        if (helper.boundsPending) {
            helper.boundsPending = false
            helper.currentRect = Rect(helper.defaultRect)
            helper.applyBounds()
        } else {
            helper.setReady(false)
        }
        if (helper.viewState == ViewState.RESIZED) {
            // Posting defers the layout update until after this layout pass.
            helper.handler.post { helper.updateLayout() }
        }
        helper.laidOut = true
        // Loading finishes only when both layout and content are done; a queued expand runs after
        // the ready event.
        if (helper.viewState == ViewState.LOADING && helper.contentLoaded) {
            helper.viewState = ViewState.DEFAULT
            helper.finishLoading()
            helper.notifyReadyEvent()
            if (helper.pendingExpand) {
                helper.expand()
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        helper.logger.v("MraidHelper", "onVisibilityChanged - $visibility")
        helper.setViewable(visibility)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        helper.logger.v("MraidHelper", "onWindowVisibilityChanged - $visibility")
        helper.setViewable(helper.adContainer.visibility)
    }
}
