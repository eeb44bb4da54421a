/*
 * Builds the whole ad view in the constructor. It makes a JavaScript-enabled WebView, saves its
 * user agent first, wraps it in an AnaAdView, and loads the creative HTML last. Attach and tap
 * events come back through the attach listener and the WebViewClient into onShown and onClick,
 * which share firePixels. resume, pause and destroy are forwarded to the view until destroy runs;
 * after that, they and the impression do nothing.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Shows one ANA bid: its creative in a web view inside an AnaAdView of widthPx x heightPx (an
 * interstitial fills its parent). The first time the view is attached to a window counts as the
 * impression; a link the user follows in the creative is a click, opened in the browser. Both fire
 * the bid's pixels through PixelService and are passed to the listener, if any.
 */
class AnaAdController {

    interface AnaAdControllerListener {
        void onAdClicked();

        void onAdImpression();

        void onLeftApplication();

        void onAdExpanded();

        void onAdCollapsed();
    }

    private final Context context;
    private final String adUnitName;
    private final AnaBid bid;
    private final AnaAdControllerListener listener;
    private final AnaAdView view;
    /**
     * Set once, so a later attach, such as after the view moves to a new parent, records no second
     * impression.
     */
    private boolean impressionRecorded;
    private boolean destroyed;

    AnaAdController(Context context, int widthPx, int heightPx, String adUnitName, AnaBid bid,
                    AnaAdControllerListener listener, boolean isInterstitial, AdRequestHelper adRequestHelper) {
        this.context = context;
        this.adUnitName = adUnitName;
        this.bid = bid;
        this.listener = listener;

        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Saved before the creative loads, so the pixels PixelService sends for this ad can use
        // this web view's user agent.
        adRequestHelper.saveUserAgent(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads without a user gesture, such as redirects inside the creative, carry on in
                // the web view. A tapped link becomes a click instead, and returning true keeps
                // the web view from loading it.
                if (!request.hasGesture()) {
                    return false;
                }
                onClick(request.getUrl());
                return true;
            }
        });

        view = new AnaAdView(context, webView);
        // An interstitial ignores widthPx and heightPx; a banner gets exactly that size, centered
        // in its FrameLayout parent.
        view.setLayoutParams(isInterstitial
                ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(widthPx, heightPx, Gravity.CENTER));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // A null base URL makes the web view load the HTML with about:blank as its origin.
        webView.loadDataWithBaseURL(null, bid.getCreative(), "text/html", "UTF-8", null);
    }

    AnaAdView getView() {
        return view;
    }

    void resume() {
        if (!destroyed) {
            view.resume();
        }
    }

    void pause() {
        if (!destroyed) {
            view.pause();
        }
    }

    /**
     * Only the first call destroys the web view.
     */
    void destroy() {
        if (!destroyed) {
            destroyed = true;
            view.destroy();
        }
    }

    private void onShown() {
        // A view attached after destroy records no impression.
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        Logger.debug("AnaAdController", adUnitName + " impression - bid: " + bid.getBidId());
        firePixels(bid.getImpressionPixels());
        if (listener != null) {
            listener.onAdImpression();
        }
    }

    private void onClick(Uri uri) {
        Logger.debug("AnaAdController", adUnitName + " click - " + uri);
        firePixels(bid.getClickPixels());
        if (listener != null) {
            listener.onAdClicked();
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // onLeftApplication comes after the click pixels, onAdClicked and startActivity, in that
        // order.
        if (listener != null) {
            listener.onLeftApplication();
        }
    }

    /**
     * A null or empty pixel list sends nothing; otherwise all the URLs go to PixelService in one
     * call, along with the unit name and the bid.
     */
    private void firePixels(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            PixelService.enqueuePixels(context, urls.toArray(new String[0]), adUnitName, bid);
        }
    }
}
