/*
 * Overlay for a video that shows either a feed pair of images (ad label and sound-off) or a
 * browser pair (ad label and sound-on), never both at once. setupOverlay records whether the
 * overlay is in the browser and whether it uses a rounded background, then applies them.
 * setOverlayVisibility later reuses those recorded flags when the overlay is shown again, so it
 * reflects whichever setupOverlay call came last.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sh.whisper.R;

public class VideoOverlayView extends FrameLayout {
    private static final String LOG_TAG = "VideoOverlayView";
    private ImageView feedAdLabel;
    private ImageView feedSoundOff;
    private ImageView browserAdLabel;
    private ImageView browserSoundOn;
    private boolean inBrowser = false;
    private boolean roundedBackground = false;

    public VideoOverlayView(Context context) {
        super(context);
        Log.i(LOG_TAG, "VideoOverlayView");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the overlay layout into this frame. The four lookups below depend on those ids
        // existing in it.
        inflater.inflate(R.layout.whisper_video_overlay, this);
        feedAdLabel = (ImageView) findViewById(R.id.feed_ad_label);
        browserAdLabel = (ImageView) findViewById(R.id.browser_ad_label);
        feedSoundOff = (ImageView) findViewById(R.id.feed_sound_off);
        browserSoundOn = (ImageView) findViewById(R.id.browser_sound_on);
    }

    /**
     * Showing replays setupOverlay with the last stored flags. Hiding only hides the four images
     * and leaves the flags and the background as they were.
     */
    public void setOverlayVisibility(int vis) {
        if(vis == View.VISIBLE)
            setupOverlay(inBrowser, true, roundedBackground);
        else {
            feedAdLabel.setVisibility(GONE);
            feedSoundOff.setVisibility(GONE);
            browserAdLabel.setVisibility(GONE);
            browserSoundOn.setVisibility(GONE);
        }
    }

    public void setupOverlay(boolean isBrowser, boolean showOverlay, boolean roundedBG) {
        inBrowser = isBrowser;
        roundedBackground = roundedBG;

        // The background follows the rounded flag on every call, even when showOverlay is false.
        if(roundedBackground)
            setBackground(getResources().getDrawable(R.drawable.black_rounded_corner_overlay));
        else
            setBackground(null);

        // Each branch sets all four images, so no image keeps a visibility from an earlier call.
        if(showOverlay) {
            if (inBrowser) {
                feedAdLabel.setVisibility(GONE);
                feedSoundOff.setVisibility(GONE);
                browserAdLabel.setVisibility(VISIBLE);
                browserSoundOn.setVisibility(VISIBLE);
            } else {
                feedAdLabel.setVisibility(VISIBLE);
                feedSoundOff.setVisibility(VISIBLE);
                browserAdLabel.setVisibility(GONE);
                browserSoundOn.setVisibility(GONE);
            }
        } else {
            feedAdLabel.setVisibility(GONE);
            feedSoundOff.setVisibility(GONE);
            browserAdLabel.setVisibility(GONE);
            browserSoundOn.setVisibility(GONE);
        }
    }
}
