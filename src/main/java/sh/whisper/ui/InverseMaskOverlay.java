/*
 * Draws a translucent fill over the whole view except one rectangular or circular hole, which is
 * used to spotlight a region beneath it. The hole is a path with an inverse fill, so clipping to
 * it leaves only the area outside the shape drawable. The shape must be set before the bounds,
 * since the path is built only when the bounds are set.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class InverseMaskOverlay extends View {

    /**
     * The default fill is black at alpha 160 out of 255.
     */
    private static final int OVERLAY_COLOR = Color.argb(160, 0, 0, 0);

    private Path unmaskedPath;
    private Paint maskPaint;
    private MaskShape maskShape = MaskShape.RECTANGLE;

    public InverseMaskOverlay(Context context) {
        super(context);
        init();
    }

    public InverseMaskOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InverseMaskOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.maskPaint = new Paint();
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.maskPaint.setColor(OVERLAY_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (unmaskedPath != null) {
            // The path's inverse fill type makes the clip cover everything outside the shape, so
            // the following fill skips the hole; with no path the whole view is filled.
            canvas.clipPath(unmaskedPath);
        }

        // Draw the overlay outside the unmasked region
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), maskPaint);

        super.onDraw(canvas);
    }

    /**
     * An int overload separate from View.setAlpha(float): it changes only the paint's alpha, 0 to
     * 255, and a later setColor replaces it.
     */
    public void setAlpha(int alpha) {
        this.maskPaint.setAlpha(alpha);
    }

    public void setColor(int color) {
        this.maskPaint.setColor(color);
    }

    /**
     * Doesn't reshape a path that already exists; setUnmaskedBounds must be called again for the
     * new shape to apply.
     */
    public void setMaskShape(MaskShape shape) {
        this.maskShape = shape;
    }

    /**
     * Builds a new path on each call from the current maskShape. None of the setters invalidates
     * the view, so changes appear on the next draw.
     */
    public void setUnmaskedBounds(RectF regionBounds) {
        this.unmaskedPath = new Path();
        switch(maskShape) {
            case CIRCLE:
                unmaskedPath.addArc(regionBounds, 0, 360);
                break;
            case RECTANGLE:
                unmaskedPath.addRect(regionBounds, Path.Direction.CW);
                break;
        }
        // The inverse fill is what makes the shape a hole rather than the region that gets
        // covered.
        unmaskedPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public enum MaskShape {

        CIRCLE,
        RECTANGLE
    }
}
