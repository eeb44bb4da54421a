/*
 * Sizes an image view from its width alone, ignoring the parent's height constraint.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height is its width multiplied by a configurable aspect ratio
 */
public class AspectImageView extends ImageView {

    /**
     * The default gives 460 px of height for a 320 px width.
     */
    public float aspectRatio = 1.4375f;
    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The cast truncates: a 100 px width gives 143.75, measured as 143.
        int height = (int)(width * aspectRatio);
        setMeasuredDimension(width, height);
    }

    /**
     * Does not request a new layout; the ratio applies at the next measure.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
