/*
 * Card cell that shows one whisper as a square image with its first in-story entry beneath it, and
 * opens the browser fragment on tap. The image overlay takes its background from the loaded color
 * profile, and reset clears it for reuse.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import sh.whisper.R;

public class WhisperInStoryCard extends WCell {

    private SquareWhisperWithMetaOverlay overlay;
    private InStoriesContainer inStoriesContainer;

    public WhisperInStoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_whisper_in_story_card, this, true);

        overlay = (SquareWhisperWithMetaOverlay) findViewById(R.id.story_card_whisper_image);
        // Unlike the pager, the card sets the profile color on the overlay itself, without
        // animation.
        overlay.setColorProfileListener(new WhisperImageViewPager.ColorProfileListener() {
            @Override
            public void onColorProfileLoaded(View parent, int color) {
                overlay.setBackgroundColor(color);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WhisperInStoryCard.this.openBrowserFragment("grid", overlay.getWhisperImageView());
            }
        });
        inStoriesContainer = (InStoriesContainer) findViewById(R.id.story_card_in_stories_container);

        container = (FrameLayout) findViewById(R.id.browser_whisper_video_frame);
        addView(rippleView);
    }

    @Override
    public void reset() {
        super.reset();
        // Color 0 is fully transparent, so a reused card shows no color from its previous whisper.
        overlay.setBackgroundColor(0);
    }

    @Override
    protected void onWhisperChanged() {
        overlay.setWFeed(feed);
        overlay.setShouldShowHeartsAndReplies(true);
        // The in-story container below is bound to only the first entry; subList(0, 1) throws if
        // getInStories() is empty, so the whisper must carry at least one.
        overlay.setWAndUpdateViews(whisper);

        // no callback
        inStoriesContainer.bind(whisper.getInStories().subList(0, 1), null, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width and height are set to the measured width before super measures, keeping the image
        // square: 1080 px wide gives a 1080 x 1080 overlay.
        overlay.getLayoutParams().height = measuredWidth;
        overlay.getLayoutParams().width = measuredWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
