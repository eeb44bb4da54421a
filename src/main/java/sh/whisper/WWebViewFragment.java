/*
 * Shows a web page inside a fragment and watches where it navigates. newInstance stores the
 * caller's bundle, and onActivityCreated later reads the page URL and an optional callback URL
 * from it. When the WebView is about to load a URL that contains the callback string, that URL is
 * posted on the EventBus and the fragment asks to be popped from the back stack. Mailto links are
 * handed to an email app, and any other link loads in the WebView itself.
 */
package sh.whisper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sh.whisper.event.EventBus;
import sh.whisper.fragments.WBaseFragment;
import sh.whisper.util.Logger2;

/**
 * This fragment shows a web page, e.g. for social login, and reports when the callback url is reached
 */
public class WWebViewFragment extends WBaseFragment {
    public static final String URL_ARG = "URL";
    public static final String CALLBACK_URL_ARG = "CALLBACK_URL";
    public static final String TAG = "WWebViewFragment";

    /**
     * Callers supply URL_ARG and may add CALLBACK_URL_ARG; without a callback value, only mailto
     * links are intercepted.
     */
    public static WWebViewFragment newInstance(Bundle args) {
        WWebViewFragment fragment = new WWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug(TAG, "fragment: onCreateView");
        return inflater.inflate(R.layout.social_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read without a null check, so this fragment relies on being built through
        // newInstance or given arguments some other way.
        Bundle args = getArguments();
        String url = args.getString(URL_ARG);
        Logger2.debug(TAG, "Open url: "+url);
        final String callbackUrl = args.getString(CALLBACK_URL_ARG);

        WebView webView = (WebView)getView().findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger2.info("WSocialLogin", "Url: " + url);
                if(callbackUrl != null && url.contains(callbackUrl)) {
                    // callback reached: report the url and close this fragment
                    EventBus.post("wwebview_callback", url);
                    EventBus.post("pop_back_stack");
                    // Returning true keeps the WebView from loading the intercepted URL; returning
                    // false lets it load normally.
                    return true;
                } else if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes an array, so the single To address is wrapped in one.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    i.setType("message/rfc822");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Logger2.debug(TAG, "No activity to handle mailto: " + e);
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }
}
