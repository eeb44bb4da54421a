/*
 * Shows a web page in a WebView and watches where it navigates. The URL and an optional callback
 * URL come from the fragment arguments. They are read in onActivityCreated, after onCreateView has
 * inflated the layout that holds the WebView. A navigation whose URL contains the callback URL is
 * published on the EventBus with its full URL and closes the screen through "pop_back_stack".
 * Mailto links go to an email app, and all other links load in place. Subclasses override
 * onPageLoaded to react to finished loads.
 */
package sh.whisper.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sh.whisper.R;
import sh.whisper.event.EventBus;
import sh.whisper.util.Logger2;

public class BaseWebViewFragment extends BaseFragment {
    public static final String TAG = "WBaseWebViewFragment";


    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_CALLBACK_URL = "CALLBACK_URL";

    protected WebView webView;
    protected String url;
    protected String callbackUrl;

    /**
     * args must be non-null and should hold EXTRA_URL, because onActivityCreated reads both from
     * it.
     */
    public static BaseWebViewFragment newInstance(Bundle args) {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hook that runs after each page finishes loading while the fragment is still added. It is
     * empty by default.
     */
    protected void onPageLoaded() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        url = args.getString(EXTRA_URL);
        Logger2.info(TAG, "Open url: " + url);

        callbackUrl = args.getString(EXTRA_CALLBACK_URL);

        View rootView = getView();
        webView = (WebView) rootView.findViewById(R.id.base_web_view);
        final WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A load can finish after the fragment has left its activity, and the hook is
                // skipped in that case.
                if (!isAdded()) {
                    return;
                }

                onPageLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.debug("WSocialLogin", "Url: " + url);

                // This is a substring match. With a callback value of /done, a page path ending in
                // /done?code=1 is intercepted and its whole URL is published. Returning true stops
                // the WebView from loading it.
                if (callbackUrl != null && url.contains(callbackUrl)) {
                    EventBus.publishEventWithValue("wwebview_callback", url);
                    EventBus.publishEvent("pop_back_stack");
                    return true;
                } else if (url.startsWith("mailto:"))
                {
                    // Splits the mailto link into recipient, cc, body and subject for an
                    // ACTION_SEND intent. The method returns true whether or not an email app was
                    // found.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.setType("message/rfc822");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger2.info(TAG, "No activity to handle mailto: " + e);
                    }
                    return true;
                }
                // Returning false lets the WebView load the URL itself.
                return false;
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super is still called so that BaseFragment reads the back-press event name. The view it
        // returns is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger2.info(TAG, "fragment: onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_base_web_view, container, false);
        return rootView;
    }
}
