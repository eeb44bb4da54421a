/*
 * Wraps the web view of an AnaAdController so that the controller's resume, pause and destroy
 * reach it, with the web view filling this frame.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The view of an ANA ad: the web view that shows the creative.
 */
class AnaAdView extends FrameLayout {

    private final WebView webView;

    AnaAdView(Context context, WebView webView) {
        super(context);
        this.webView = webView;
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void resume() {
        webView.onResume();
    }

    void pause() {
        webView.onPause();
    }

    void destroy() {
        // The web view leaves the hierarchy before it is destroyed, and it cannot be used
        // afterwards.
        removeView(webView);
        webView.destroy();
    }
}
