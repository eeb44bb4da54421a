/*
 * Shows a cached ad controller's view full-screen as an interstitial, found by the bid id passed
 * in the launching intent. onCreate checks that the SDK is initialized, injects dependencies,
 * takes the controller out of AnaInterstitialCache, centres its view on a white FrameLayout and
 * adds a close button at the top-right. Controller callbacks drive closing: a collapse or leaving
 * the app finishes the activity, and the overridden finish records one dismissal event. The close
 * button's visibility follows the controller's custom close flag, with a delayed reveal posted on
 * the injected main handler.
 */
package ai.brireno.medialabads2.interstitials.internal.ana

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.ana.AnaAdController
import ai.brireno.medialabads2.ana.Drawables
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.Util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.annotation.RestrictTo

import javax.inject.Inject
import javax.inject.Named

/**
 * Registers as both the controller's listener and its custom close listener, so it receives
 * lifecycle callbacks as well as close-button visibility changes.
 */
internal class AnaInterstitialActivity : Activity(), AnaAdController.AnaAdControllerListener,
  AnaAdController.AnaAdCustomCloseListener {

  companion object {

    /**
     * Intent extra keys read in onCreate: the bid id is required, while the others only feed
     * analytics and the ad view's size.
     */
    const val KEY_BID_ID = "ana_bid_id"
    const val KEY_PLACEMENT_ID = "placement_id"
    const val KEY_DOMAIN = "domain"
    const val KEY_AD_UNIT_ID = "ad_unit_id"
    const val KEY_WIDTH_PX = "width"
    const val KEY_HEIGHT_PX = "height"

    /** delay before the close button is shown when custom close is used */
    const val CLOSE_BUTTON_DELAY_MILLIS: Long = 5000
  }

  /**
   * Dagger fills these fields in onCreate, and only when the SDK is initialized.
   */
  @Inject
  internal lateinit var interstitialCache: AnaInterstitialCache

  @Inject
  @Named("main_handler")
  internal lateinit var handler: Handler

  @Inject
  internal lateinit var analytics: Analytics

  @Inject
  internal lateinit var util: Util

  /**
   * Assigned only after a successful cache lookup, so callbacks and the close button depend on
   * onCreate having reached that point.
   */
  private lateinit var anaAdController: AnaAdController

  private var bidId: String? = null
  private var adUnitId: String? = null
  private var placementId: String? = null
  private var domain: String? = null
  /**
   * Set by finish, so the dismissal event is tracked at most once even if finish runs several
   * times.
   */
  private var dismissed = false

  /** close button */
  @get:RestrictTo(RestrictTo.Scope.TESTS)
  internal lateinit var closeButton: ImageButton
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    // Finishing before injection leaves analytics uninitialized, which is why finish checks for
    // it.
    if (!BrireNoAds.instance.isInitialized()) {
      finish()
    } else {
      Dagger.sdkComponent.inject(this)

      /* get bundle extras */
      val bidId = intent.extras?.getString(KEY_BID_ID)
      val placementId = intent.extras?.getString(KEY_PLACEMENT_ID)
      val domain = intent.extras?.getString(KEY_DOMAIN)
      adUnitId = intent.extras?.getString(KEY_AD_UNIT_ID)

      // fail?
      if (bidId.isNullOrBlank()) {
        analytics.track("ANA Interstitial No Bid ID", adUnitId)
        finish()
        return
      }

      this.bidId = bidId
      this.placementId = placementId
      this.domain = domain

      // get controller
      val anaAdController = interstitialCache.remove(bidId)
      if (anaAdController == null) {
        Log.e("AnaInterstitialActivity", "Finishing - cached interstitial not found")
        analytics.track("ANA Interstitial Cached Ad Not Found", adUnitId, bidId = bidId)
        finish()
        return
      }

      anaAdController.addListener(this)
      anaAdController.customCloseListener = this
      this.anaAdController = anaAdController

      val layout = FrameLayout(this)
      layout.layoutParams = ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
      layout.setBackgroundColor(Color.WHITE)

      val adView = anaAdController.adView.getView()
      // Bundle.getInt returns 0 for a missing key, so the MATCH_PARENT fallback applies only when
      // the intent has no extras at all.
      val width = intent.extras?.getInt(KEY_WIDTH_PX)
      val height = intent.extras?.getInt(KEY_HEIGHT_PX)

      val layoutParams = FrameLayout.LayoutParams(width ?: FrameLayout.LayoutParams.MATCH_PARENT, height ?: FrameLayout.LayoutParams.MATCH_PARENT)
      layoutParams.gravity = Gravity.CENTER
      adView.layoutParams = layoutParams

      layout.addView(adView)

      // Added after the ad view, so the button sits above it in the FrameLayout's drawing order.
      setupCloseButton(layout)

      setContentView(layout)

      analytics.track("ANA Interstitial Displayed", adUnitId, bidId = bidId, domain = domain, placementId = placementId)
    }
  }

  // Interface methods from AnaAdControllerListener

  override fun onAdLoaded() {
    // interstitial fully loaded
  }

  override fun onAdImpression() {
  }

  override fun onAdClicked() {
  }

  override fun onAdExpanded() {
  }

  /**
   * Finishes first, then tells the controller to release itself.
   */
  override fun onAdCollapsed() {
    // close interstitial
    finish()
    anaAdController.onDestroy()
  }

  /**
   * Unlike onAdCollapsed, this goes through closeAndDestroyInterstitial instead of onDestroy.
   */
  override fun onLeftApplication() {
    // close interstitial
    finish()
    anaAdController.closeAndDestroyInterstitial()
  }

  // Interface methods from AnaAdCustomCloseListener

  override fun useCustomClose(customClose: Boolean) {
    setCloseButtonVisible(customClose)
  }

  // Overrides of standard Activity methods

  override fun onBackPressed() {
    // Back does nothing while the close button is hidden, which enforces the reveal delay, and
    // super is never called, so back never finishes the activity directly.
    if (closeButton.visibility == View.VISIBLE) {
      anaAdController.closeAndDestroyInterstitial()
    }
  }

  /**
   * Can be reached from onCreate's failure paths and from controller callbacks; only the first
   * call records the dismissal.
   */
  override fun finish() {
    super.finish()

    // analytics is not injected yet when the SDK is not initialized
    if (this::analytics.isInitialized && dismissed.not()) {
      analytics.track(
        "ANA Interstitial Dismissed",
        anaId = adUnitId,
        bidId = bidId,
        domain = domain,
        placementId = placementId
      )
    }

    dismissed = true
  }

  // Private helper functions

  private fun setupCloseButton(layout: FrameLayout) {
    // setup close button
    closeButton = ImageButton(this)
    // Builds a 30dp transparent button, 10dp from the top and right edges, that shows the same
    // bitmap whether pressed or not.
    closeButton.setBackgroundColor(Color.TRANSPARENT)

    // setup close button bitmap
    val closeButtonDrawable = BitmapDrawable(resources, Drawables.CLOSE_DRAWABLE.bitmap)
    val closeButtonStates = StateListDrawable()
    closeButtonStates.addState(intArrayOf(-android.R.attr.state_pressed), closeButtonDrawable)
    closeButtonStates.addState(intArrayOf(android.R.attr.state_pressed), closeButtonDrawable)
    closeButton.setImageDrawable(closeButtonStates)

    closeButton.scaleType = ImageView.ScaleType.CENTER_CROP
    val buttonWidthPx = util.getPixelsFromDips(this, 30)
    val buttonHeightPx = util.getPixelsFromDips(this, 30)

    val layoutParams = FrameLayout.LayoutParams(buttonWidthPx, buttonHeightPx)
    layoutParams.gravity = Gravity.RIGHT.or(Gravity.TOP)
    layoutParams.topMargin = util.getPixelsFromDips(this, 10)
    layoutParams.rightMargin = util.getPixelsFromDips(this, 10)

    closeButton.layoutParams = layoutParams
    // A click asks the controller to close and destroy the interstitial instead of finishing here.
    closeButton.setOnClickListener { anaAdController.closeAndDestroyInterstitial() }
    layout.addView(closeButton)

    // Applies the controller's current flag; later changes arrive through useCustomClose.
    setCloseButtonVisible(anaAdController.useCustomClose)
  }

  /**
   * True hides the button and makes it visible after CLOSE_BUTTON_DELAY_MILLIS (5000 ms), while
   * false shows it at once.
   */
  private fun setCloseButtonVisible(visible: Boolean) {
    if (visible) {
      closeButton.visibility = View.GONE
      handler.postDelayed({ closeButton.visibility = View.VISIBLE }, CLOSE_BUTTON_DELAY_MILLIS)
    } else {
      closeButton.visibility = View.VISIBLE
    }
  }
}
