/*
 * Shows the consent web view, taken from an injected ConsentWebViewLoader, over a dimmed backdrop
 * and gives that loader a reference back to this activity. onCreate must inject first, then attach
 * the web view to the layout container, and finally resize it once after the first layout pass.
 * onDestroy empties the container and tears the loader down. Back presses step through the web
 * view's history before closing.
 */
package ai.brireno.medialabcmp

import ai.brireno.medialabcmp.di.Dagger
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.RestrictTo
import javax.inject.Inject
import sh.whisper.eventtracker.EventTracker

/**
 * An activity that displays the consent modal in a webview
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class ConsentActivity : Activity() {

  @Inject
  lateinit var consentWebViewLoader: ConsentWebViewLoader

  private var webViewContainer: FrameLayout? = null
  private var webView: WebView? = null

  override fun onBackPressed() {
    if (webView?.canGoBack() == true) {
      webView?.goBack()
    } else {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    EventTracker.getInstance().init(applicationContext)

    val dagger = Dagger
    // Without the injection graph no loader can be supplied, so the activity records the failure
    // and closes; super.onCreate still runs first because Android requires it.
    if (!dagger.isInitialized) {
      BrireNoLog.e(TAG, "Dagger not initialized")
      EventTracker.getInstance().trackEventWeaverOnly("CMP Activity Load Error")
      super.onCreate(savedInstanceState)
      finish()
      return
    }
    // The activity is injected first so consentWebViewLoader exists, then the loader gets its own
    // dependencies.
    dagger.cmpComponent.inject(this)
    dagger.cmpComponent.inject(consentWebViewLoader)

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_media_lab_consent)

    val webView = this.consentWebViewLoader.getWebView()
    this.webView = webView
    if (webView == null) {
      BrireNoLog.e(TAG, "WebView was null")
      EventTracker.getInstance().trackEventWeaverOnly("CMP WebView Not Found")
      finish()
      return
    }
    // A view can have only one parent and addView throws otherwise, so a web view still attached
    // elsewhere is detached first.
    if (webView.parent is ViewGroup) {
      val existingParent = webView.parent as ViewGroup?
      existingParent?.removeView(webView)
      EventTracker.getInstance().trackEventWeaverOnly("CMP WebView Already Added")
    }

    val webViewContainer = findViewById<FrameLayout>(R.id.cmpWebViewContainer)
    val webViewLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    webViewLayoutParams.gravity = Gravity.CENTER
    webView.layoutParams = webViewLayoutParams
    // The transparent web view over a container at alpha 120 of 255 lets the app behind show
    // through dimmed.
    webView.setBackgroundColor(Color.argb(0, 0, 0, 0))
    webViewContainer.setBackgroundColor(Color.argb(120, 0, 0, 0))
    webViewContainer.addView(webView)
    this.consentWebViewLoader.consentActivity = this
    this.webViewContainer = webViewContainer

    val viewTreeObserver = webViewContainer.viewTreeObserver
    // Measured height exists only after layout, so this one-shot listener removes itself on its
    // first call.
    viewTreeObserver.addOnGlobalLayoutListener(object
      : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        this@ConsentActivity.webViewContainer?.let { v ->
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.viewTreeObserver?.removeOnGlobalLayoutListener(this)
          } else {
            //noinspection deprecation
            v.viewTreeObserver?.removeGlobalOnLayoutListener(this)
          }

          // Under 500 px the web view keeps full height; otherwise it takes 88.5%, e.g. 1000 px
          // gives 885 px.
          if (v.measuredHeight < MIN_WEBVIEW_HEIGHT_PX) {
            webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    .also { it.gravity = Gravity.CENTER }
          } else {
            webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (v.measuredHeight * 0.885).toInt())
                    .also { it.gravity = Gravity.CENTER }
          }
        }
      }
    })
  }

  override fun onDestroy() {
    BrireNoLog.v(TAG, "onDestroy - finishing: $isFinishing")
    super.onDestroy()
    // The loader is destroyed only if injection ran, which the uninitialized-graph path skips.
    webViewContainer?.removeAllViews()
    if (this::consentWebViewLoader.isInitialized) {
      this.consentWebViewLoader.destroy()
    }
  }

  companion object {
    private const val TAG = "CmpConsentActivity"
    private const val MIN_WEBVIEW_HEIGHT_PX = 500
  }
}
