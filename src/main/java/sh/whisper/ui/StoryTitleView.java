/*
 * Stacks a 120 dp tall image over a bold, centred title and fills both from a story feed.
 * setStoryFeed can be called again on the same view and replaces both.
 */
package sh.whisper.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.Whisper;
import sh.whisper.data.WFeed;

/**
 * A story's header image with its title under it, as shown on story cards and on Discover.
 */
public class StoryTitleView extends LinearLayout {

    private final ImageView imageView;
    private final WTextView titleView;

    public StoryTitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        titleView = new WTextView(context);
        titleView.setStyle(WTextView.FontStyle.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStoryFeed(WFeed feed) {
        titleView.setText(feed != null ? feed.getTitle() : null);
        // Clearing first keeps the previous story's image from showing when the new feed has no
        // header URL or its image is still loading.
        imageView.setImageDrawable(null);
        if (feed != null && !TextUtils.isEmpty(feed.getHeaderImageUrl())) {
            // fit() waits until the image view is measured and then scales the picture to its
            // size. A null feed leaves an empty title and no image.
            Whisper.picasso.load(feed.getHeaderImageUrl()).fit().centerCrop().into(imageView);
        }
    }
}
