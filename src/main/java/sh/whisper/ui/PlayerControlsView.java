/*
 * Built in code: a full-size overlay under a centred play icon. configure decides whether taps do
 * anything and whether the icon starts visible. A tap then pauses or resumes the shared
 * WhisperVideoPlayer and shows the icon only while playback is paused.
 */
package sh.whisper.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Controls laid over the playing video: a play/pause button in the middle, and a dark overlay
 * the player shows for videos that want one. A tap toggles playback when controls are shown.
 */
public class PlayerControlsView extends FrameLayout {

    private final View overlay;
    private final ImageView playPauseButton;
    /**
     * Read by the click listener; set only in configure.
     */
    private boolean showControls;

    public PlayerControlsView(Context context) {
        super(context);
        overlay = new View(context);
        overlay.setBackgroundColor(0x66000000);
        // Hidden until the player calls setOverlayVisibility.
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No effect when controls are off or no player is active, so a stale view cannot
                // drive the player.
                if (!PlayerControlsView.this.showControls || !WhisperVideoPlayer.isActive()) {
                    return;
                }
                WhisperVideoPlayer player = WhisperVideoPlayer.getInstance();
                if (player.isPlaying()) {
                    player.pause();
                    // While paused the icon shows, so the user can see that a tap resumes; while
                    // playing it is hidden.
                    playPauseButton.setVisibility(VISIBLE);
                } else {
                    player.resume();
                    playPauseButton.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * An auto-playing video hides the play button; a video with no controls ignores taps. The
     * player keeps the orientation lock itself, so lockedOrientation changes nothing here.
     */
    public void configure(boolean autoPlay, boolean showControls, boolean lockedOrientation) {
        this.showControls = showControls;
        // Without controls the view is not clickable, so taps pass to whatever lies beneath it.
        setClickable(showControls);
        // Example: autoPlay false with controls shows the icon; autoPlay true, or no controls,
        // hides it.
        playPauseButton.setVisibility(autoPlay || !showControls ? GONE : VISIBLE);
    }

    public void setOverlayVisibility(int visibility) {
        overlay.setVisibility(visibility);
    }
}
