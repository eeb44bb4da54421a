/*
 * Shows a web page inside the base web-view fragment, with a toolbar for exit, history back and
 * forward, the page URL and a share popup menu. onCreateView inflates the layout, and
 * onActivityCreated then binds the toolbar to the base class's webView and url. A back press first
 * closes the popup, then steps back in web history, and only then falls through to the base
 * behaviour.
 */
package sh.whisper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import sh.whisper.R;
import sh.whisper.ui.StoryWebViewPopupMenu;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

public class StoryWebViewFragment extends BaseWebViewFragment {
    public static final String TAG15 = "StoryWebViewFragment";

    private ImageButton exitButton;
    private ImageButton goBackButton;
    private ImageButton goForwardButton;
    private WTextView urlText;
    private StoryWebViewPopupMenu popupMenu;
    private ImageButton shareButton;

    /**
     * The given bundle becomes the fragment's arguments as it is.
     */
    public static StoryWebViewFragment newInstance2(Bundle bundle) {
        StoryWebViewFragment f = new StoryWebViewFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void dispatchBackPressed() {
        // Only propagate the event if we cannot go back in webView history
        if(popupMenu.getVisibility() == View.VISIBLE) {
            // While the popup is open, a back press only closes it.
            popupMenu.hide();
        } else if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.dispatchBackPressed();
        }
    }

    @Override
    protected void onPageLoaded() {
        goBackButton.setEnabled(webView.canGoBack());
        goForwardButton.setEnabled(webView.canGoForward());
    }

    @Override
    public boolean isBackHandled() {
        // Indicate we can handle the BACK key.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is available here because onCreateView has already returned the inflated layout.
        exitButton = (ImageButton) getView().findViewById(R.id.story_exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit reuses the back logic, so it may close the popup or step back in history
                // rather than leave.
                dispatchBackPressed();
            }
        });

        goBackButton = (ImageButton) getView().findViewById(R.id.story_go_back_button);

        // Disabled until onPageLoaded reports that there is history to go back to.
        goBackButton.setEnabled(false);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, since history may have changed since the button was last
                // enabled.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        goForwardButton = (ImageButton) getView().findViewById(R.id.story_go_forward_button);

        goForwardButton.setEnabled(false);
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        urlText = (WTextView) getView().findViewById(R.id.story_url_text);
        // Shows the URL held by the base class, and the popup menu gets the same value.
        urlText.setText(url);

        popupMenu = (StoryWebViewPopupMenu) getView().findViewById(R.id.story_popup_menu);
        popupMenu.setUrl(url);

        shareButton = (ImageButton) getView().findViewById(R.id.story_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG15, "fragment: onCreateView");

        final View view = inflater.inflate(R.layout.fragment_story_web_view, container, false);

        return view;
    }
}
