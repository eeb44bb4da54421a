/*
 * Shows a whisper's image inside a feed cell, with heart and browser actions, and leaves the top
 * and bottom rows to subclasses. The constructor inflates the given layout into the cell and then
 * sets up the top row, the shared image and the bottom row, in that order. setW binds those three
 * parts in the same order each time a whisper is shown. A double tap on the image or a subclass
 * heart control calls toggleHeart. toggleHeart updates the whisper, the remote state, the global
 * counters and the heart label, and plays a flash animation that heartAnimating keeps from
 * overlapping. updateHeartCount, and so toggleHeart, needs heartCount to have been assigned by
 * setupBottomRowViews.
 */
package sh.whisper.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.WUtil;

public abstract class WBaseBigBeautifulWhisperCell extends WCell {

    /**
     * Each constant's float goes unchanged to the image view's setAspectRatio, and FULL also makes
     * updateWhisperImage load with the true flag.
     */
    public enum RATIO {
        FULL(1.4375f),
        SQUARE(1f);

        private final float ratio;

        RATIO(float ratio) {
            this.ratio = ratio;
        }
    }

    /**
     * The constructor runs setupWhisperImage before any caller can reach setRatio, so the image
     * view always starts at SQUARE's 1f and setRatio has to apply a new ratio again.
     */
    protected RATIO aspectRatio = RATIO.SQUARE;
    protected AspectImageView imageOverlay;
    protected WDoubleTapAspectImageView whisperImage;
    protected ImageView heartFlashView;
    /**
     * Set when the first flash phase starts and cleared when either phase ends or is cancelled, so
     * rapid double taps do not stack flash animations.
     */
    protected boolean heartAnimating;

    protected WTextView heartCount;

    /**
     * Subclass hooks run here, inside the superclass constructor. Fields they assign must not have
     * initializers in the subclass, because Java runs those initializers after this constructor
     * and would overwrite the values.
     */
    public WBaseBigBeautifulWhisperCell(Context context, AttributeSet attrs, int layout, boolean showFooter) {
        super(context, attrs, showFooter);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layout, this);

        setupTopRowViews(v);
        setupWhisperImage(v);
        setupBottomRowViews(v);

        // The footer is appended after the inflated content, so it becomes the last child of the
        // cell.
        if (showFooter) {
            addView(footerView);
        }
    }

    protected abstract void setupTopRowViews(View v);

    protected abstract void setupBottomRowViews(View v);

    /**
     * A single tap opens the browser at the whisper itself (replies false), and a double tap
     * toggles the heart exactly like the subclass heart control.
     */
    protected void setupWhisperImage(View v) {
        heartFlashView = (ImageView) v.findViewById(R.id.cell_bbw_heart_flash);

        whisperImage = (WDoubleTapAspectImageView) v.findViewById(R.id.cell_bbw_whisper_image);
        whisperImage.setAspectRatio(aspectRatio.ratio);
        whisperImage.setWOnTapListener(new WDoubleTapAspectImageView.WOnTapListener() {
            @Override
            public void onSingleTap() {
                openBrowser(false);
            }

            @Override
            public void onDoubleTap() {
                toggleHeart();
            }
        });

        // Passing a root makes inflate return the cell itself, so searching the cell here finds
        // the same views as searching v.
        container = (FrameLayout)findViewById(R.id.cell_group_whisper_video_frame);
        videoBadge = (ImageView)findViewById(R.id.whisper_video_badge);
        imageOverlay = (AspectImageView)findViewById(R.id.cell_group_whisper_image_overlay);
    }

    /**
     * Returns this so calls can be chained. The new ratio is applied to an existing image view at
     * once, but no reload happens: the FULL or SQUARE load path is chosen on the next setW.
     */
    public WBaseBigBeautifulWhisperCell setRatio(RATIO ratio) {
        this.aspectRatio = ratio;

        if (whisperImage != null) {
            whisperImage.setAspectRatio(aspectRatio.ratio);
        }

        return this;
    }

    protected abstract void bindTopRow();

    protected abstract void bindBottomRow();

    @Override
    public void setW(W whisper) {
        // The bind hooks read the whisper field, so they run only after super.setW.
        super.setW(whisper);

        bindTopRow();
        updateWhisperImage();
        bindBottomRow();
    }

    protected void updateWhisperImage() {
        // The old bitmap is cleared first so a recycled cell does not show the previous whisper's
        // image while the new one loads.
        whisperImage.setImageBitmap(null);

        // FULL loads with true, and SQUARE or any other value loads with false.
        switch (aspectRatio) {
            case FULL:
                WUtil.loadWhisperImage(whisper, whisperImage, true);
                break;

            case SQUARE:
            default:
                WUtil.loadWhisperImage(whisper, whisperImage, false);
                break;
        }

        // show the video badge if the whisper has video
        if(whisper.video) {
            videoBadge.setVisibility(View.VISIBLE);
            // for our own whisper whose upload is still pending, show the local image as an overlay
            if (whisper.mine && whisper.uploadedFile == null && whisper.uploadKey != null) {
                // getWhisperOverlayFile can throw IOException. The exception is only printed, and
                // the overlay keeps whatever visibility it had before.
                try {
                    if (WUtil.getWhisperOverlayFile(whisper).exists()) {
                        imageOverlay.setVisibility(View.VISIBLE);
                        Whisper.picasso
                                .load(WUtil.getWhisperOverlayFile(whisper))
                                .fit()
                                .into(imageOverlay);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                imageOverlay.setVisibility(View.GONE);
            }
        } else {
            videoBadge.setVisibility(View.GONE);
            imageOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The selected state and the red or grey text colour follow hearted. The label is empty when
     * hearts is zero or negative, so 0 shows "" and 12 shows the result of formatCountDefault.
     */
    protected void updateHeartCount() {
        if (whisper.hearted) {
            heartCount.setSelected(true);
            heartCount.setTextColor(getResources().getColor(R.color.WRed_v5));
        } else {
            heartCount.setSelected(false);
            heartCount.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));
        }

        String heartString;
        if (whisper.hearts > 0) {
            heartString = WUtil.formatCountDefault(getContext(), whisper.hearts);
        } else {
            heartString = "";
        }

        heartCount.setText(heartString);
    }

    protected void openBrowser(boolean replies) {
        // Does nothing without both a whisper and a feed. The shared feed object is changed to
        // carry this whisper's id before it is passed along, and replies becomes the
        // scroll_to_replies flag.
        if (whisper != null && feed != null) {
            Bundle args = new Bundle();
            feed.setWhisperId(whisper.wid);
            args.putParcelable("wfeed_key", feed);
            args.putBoolean("scroll_to_replies", replies);
            EventBus.send("swap_browser_fragment", null, args);
            Analytics.trackBrowserOpenedEvent(whisper.wid, feed, "list", feed.getName(), whisper.recommenderName);
        }
    }

    protected void openReplyComposer() {
        if (whisper != null) {
            Bundle args = new Bundle();
            // The whole whisper object is passed under parent_wid.
            args.putParcelable("parent_wid", whisper);
            args.putString("reply_source", feed.getSource());
            EventBus.send("add_whisper_create_fragment", null, args);
        }
    }

    /**
     * Chooses heart or unheart from the current hearted flag. Hearting increments the whisper,
     * sends markWhisperMe2 and raises LikeCounter and the heart-prompt count. Unhearting reverses
     * each step, using markWhisperMe2Map for the remote call. Both paths end by refreshing the
     * label, and the feed name and id stay null when there is no feed.
     */
    protected void toggleHeart() {
        if (whisper != null) {
            String feedName = null;
            String feedId = null;


            if (feed != null) {
                feedName = feed.getName();
                feedId = feed.getId();
            }

            if (!whisper.hearted) {
                whisper.incrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2(whisper);
                LikeCounter.count++;
                WhisperPreferences.incrementHeartPrompts();

                // Unhearting lowers the count again, so the prompt can fire more than once. For
                // example, 9 becomes 10 on a heart and fires, an unheart brings it back to 9, and
                // the next heart reaches 10 and fires again.
                if (WhisperPreferences.getHeartPrompts() == 10) {
                    Bundle ratingBundle = new Bundle();
                    ratingBundle.putString("trigger", "hearts");
                    EventBus.send("rate_the_app_triggered", null, ratingBundle);
                }

                // Only hearting plays the flash, and unhearting has no animation.
                playHeartAnimation();
                Analytics.trackHeartEvent(true, "bbw", "list", whisper, feedName, feedId);
            } else {
                whisper.decrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2Map(whisper);
                LikeCounter.count--;
                WhisperPreferences.decrementHeartPrompts();
                Analytics.trackHeartEvent(false, "bbw", "list", whisper, feedName, feedId);
            }
            updateHeartCount();
        }
    }

    /**
     * Runs in two phases: the heart grows to full scale at 0.8 alpha over 350 ms, then fades to 0
     * over 200 ms. Nothing happens if the flash view is missing or an animation is already
     * running.
     */
    private void playHeartAnimation() {
        if (heartFlashView != null && !heartAnimating) {
            heartFlashView
                            .animate()
                            .alpha(0.8f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(350)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    heartFlashView.setVisibility(View.VISIBLE);
                                    heartAnimating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Detaches this finished phase's listener before the fade-out
                                    // phase is chained with its own listener.
                                    animation.removeAllListeners();
                                    heartFlashView
                                            .animate()
                                            .alpha(0)
                                            .setDuration(200)
                                            .setListener(new Animator.AnimatorListener() {

                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    animation.removeAllListeners();
                                                    heartFlashView.setVisibility(View.INVISIBLE);
                                                    // Scale goes back to 0 so the next flash grows from
                                                    // nothing. On cancel only visibility and the flag
                                                    // are reset, and the scale is left where it was.
                                                    heartFlashView.setScaleX(0f);
                                                    heartFlashView.setScaleY(0f);
                                                    heartAnimating = false;
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                    animation.removeAllListeners();
                                                    heartFlashView.setVisibility(View.INVISIBLE);
                                                    heartAnimating = false;
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {
                                                }
                                            });
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animation.removeAllListeners();
                                    heartFlashView.setVisibility(View.INVISIBLE);
                                    heartAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
        }
    }
}
