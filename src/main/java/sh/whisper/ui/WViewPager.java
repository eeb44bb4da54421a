/*
 * An image pager whose height is set to the image area the browser computed, while its width is
 * left to the parent. setImageDimensions stores the size and asks for a new layout, and onMeasure
 * applies it.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Point;

/**
 * The image pager at the top of the older browser: a WhisperImageViewPager sized to the image
 * area the browser computed.
 */
public class WViewPager extends WhisperImageViewPager {

    private Point imageDimensions;

    public WViewPager(Context context) {
        super(context);
    }

    public void setImageDimensions(Point size) {
        this.imageDimensions = size;
        // Without a new layout pass, the new height would not take effect until something else
        // caused one.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, for example y = 720 gives EXACTLY 720 px. A null size or a
        // height of 0 or less leaves the parent's spec unchanged.
        if (imageDimensions != null && imageDimensions.y > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(imageDimensions.y, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
