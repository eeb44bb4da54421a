/*
 * Shows a web page inside a fragment whose inflated layout supplies the WebView, with the page URL
 * and an optional callback URL taken from the fragment arguments. onCreateView inflates the
 * layout, then onActivityCreated reads the arguments, sets up the WebView and loads the URL.
 * Navigations containing the callback URL are published on the event bus with the full URL, and
 * the fragment then asks to pop itself; mailto links go to a send intent; every other link loads
 * in place.
 */
package sh.whisper.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sh.whisper.R;
import sh.whisper.event.EventBus;
import sh.whisper.util.Logger2;

public class WBaseWebViewFragment extends WBaseFragment {

    public static final String TAG = WBaseWebViewFragment.class.getSimpleName();

    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_CALLBACK_URL = "CALLBACK_URL";

    protected String mUrl;
    protected String mCallBackUrl;
    protected WebView mWebView;

    public static WBaseWebViewFragment newInstance(Bundle inInfoBundle) {
        WBaseWebViewFragment instance = new WBaseWebViewFragment();
        instance.setArguments(inInfoBundle);

        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Used without a null check, so the fragment must be built with an arguments bundle, as
        // newInstance does.
        Bundle extras = getArguments();

        mUrl = extras.getString(EXTRA_URL);
        Logger2.d(TAG, "Open url: " + mUrl);
        mCallBackUrl = extras.getString(EXTRA_CALLBACK_URL);

        mWebView = (WebView) getView().findViewById(R.id.base_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page can finish loading after the fragment has been detached, and the subclass
                // hook may touch the activity or resources.
                if (isAdded()) {
                    updateUIWhenPageFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.v("WSocialLogin", "Url: " + url);

                // A substring match, so the callback also fires when the redirect adds a query
                // string or path after the callback value; returning true keeps the WebView from
                // loading that URL.
                if (mCallBackUrl != null && url.contains(mCallBackUrl)) {
                    EventBus.publish("wwebview_callback", url);
                    EventBus.publish("pop_back_stack");
                    return true;
                }
                else if (url.startsWith("mailto:")) {
                    // Mail links go to an external send intent instead of loading in the WebView;
                    // with no app to handle it, the link does nothing.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_CC,mt.getCc());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.setType("message/rfc822");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger2.d(TAG, "No activity to handle mailto: " + e);
                    }
                    return true;
                }
                else {
                    // False lets the WebView load the URL itself.
                    return false;
                }
            }
        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.d(TAG, "fragment: onCreateView");
        // Called only so the base class registers the back-press event from the arguments or saved
        // state; its returned view is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_base_web_view, container, false);
    }

    /**
     * No-op hook, called after each page load finishes while the fragment is added.
     */
    protected void updateUIWhenPageFinished() {}
}
