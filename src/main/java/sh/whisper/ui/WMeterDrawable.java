/*
 * Draws a horizontal meter: an outlined, white-filled rounded bar joined to a circle centered on
 * an anchor image view, plus a colored fill whose length follows a percentage. setSize must run
 * after the anchor has been measured and before draw, because draw skips everything while the
 * derived sizes are zero. setColor colors both the outline and the fill.
 */
package sh.whisper.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import sh.whisper.R;
import sh.whisper.Whisper;

public class WMeterDrawable extends Drawable {
    private static final int CORNER_RADIUS = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.meter_corner_radius);
    /**
     * The outline is twice the poll option stroke dimension. All three sizes are read once from
     * app resources when the class loads.
     */
    private static final int STROKE_WIDTH = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.rounded_poll_option_stroke) * 2;
    private static final int FILL_PADDING = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.meter_color_fill_padding);

    private Paint strokePaint;
    private Paint fillPaint = new Paint();
    private Paint progressPaint;
    float percentage;

    private float width;
    private ImageView anchorView;
    private float height;
    private float halfHeight;
    private float verticalInset;
    private float fullFillWidth;

    public WMeterDrawable() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(STROKE_WIDTH);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Traces a closed rounded rectangle counter-clockwise, starting on the right edge below the
     * top corner, with quadratic curves for the corners. Radii are clamped to half the width and
     * height: a 100 by 20 box with radius 15 gets rx 15 and ry 10, leaving straight edges of 70
     * and 0. With the percentage flag set, left, top and right move by +FILL_PADDING, bottom by
     * -FILL_PADDING, and both radii shrink by it.
     */
    private Path createRoundedPath(float l, float t, float r, float b, float rx, float ry, boolean percentage) {
        if(percentage) {
            l += FILL_PADDING;
            t += FILL_PADDING;
            r += FILL_PADDING;
            b -= FILL_PADDING;
            rx -= FILL_PADDING;
            ry -= FILL_PADDING;
        }

        float fW = r - l;
        float fH = b - t;

        float fW2 = fW / 2;
        float fH2 = fH / 2;

        if (rx > fW2)
            rx = fW2;

        if (ry > fH2)
            ry = fH2;

        float fRectW = fW - rx * 2;
        float fRectH = fH - ry * 2;

        Path path = new Path();
        path.moveTo(r, t + ry);
        path.rQuadTo(0, -ry, -rx, -ry);
        path.rLineTo(-fRectW, 0);
        path.rQuadTo(-rx, 0, -rx, ry);
        path.rLineTo(0, fRectH);
        path.rQuadTo(0, ry, rx, ry);
        path.rLineTo(fRectW, 0);
        path.rQuadTo(rx, 0, rx, -ry);
        path.close();

        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        if(fullFillWidth == 0 || halfHeight == 0)
            return;

        // The bar is inset by the stroke on its sides and sits in a band half the anchor's height,
        // moved down by a quarter of it. With a 60-high anchor, that band runs from 15 to 45
        // before the stroke inset.
        float l = STROKE_WIDTH;
        float t = STROKE_WIDTH + verticalInset;
        float r = width - STROKE_WIDTH;
        float b = halfHeight - STROKE_WIDTH + verticalInset;

        Path backgroundPath = createRoundedPath(l, t, r, b, CORNER_RADIUS, CORNER_RADIUS, false);
        canvas.drawPath(backgroundPath, strokePaint);

        float endCircleX = anchorView.getX() + (anchorView.getWidth() / 2);
        float endCircleY = anchorView.getY() + (anchorView.getHeight() / 2);
        // The circle is centered on the anchor view's center and spans its height minus the
        // stroke.
        float endCircleRadius = (height / 2) - STROKE_WIDTH;

        // Draw the meter stroke
        canvas.drawCircle(endCircleX, endCircleY, endCircleRadius, strokePaint);

        // Draw the meter background
        canvas.drawPath(backgroundPath, fillPaint);
        // The fills come after both outlines, so each white fill covers the inner half of its own
        // stroke. Where bar and circle overlap, it also covers the other shape's outline, leaving
        // one joined outline.
        canvas.drawCircle(endCircleX, endCircleY, endCircleRadius, fillPaint);

        // A positive value is clamped into 0.18 to 1 and written back to the field. For example,
        // 0.1 with a fill width of 240 becomes 0.18 and ends at 43.2 before padding. Zero or a
        // negative value draws no fill.
        if(percentage > 0) {
            if (percentage < 0.18f)
                percentage = 0.18f;
            else if (percentage > 1)
                percentage = 1;

            // Draw the meter percentage fill
            Path perPath = createRoundedPath(l, t, fullFillWidth * percentage, b, CORNER_RADIUS, CORNER_RADIUS, true);
            canvas.drawPath(perPath, progressPaint);
        }
    }

    public void setColor(int color) {
        strokePaint.setColor(color);
        progressPaint.setColor(color);
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Geometry comes from the anchor's measured size. A width of 300 with a 60 by 60 anchor gives
     * height 60, band 30, inset 15 and a fill width of 240.
     */
    public void setSize(float width, ImageView anView) {
        anchorView = anView;
        this.width = width;
        height = anchorView.getMeasuredHeight();
        halfHeight = height / 2;
        fullFillWidth = this.width - anchorView.getMeasuredWidth();
        verticalInset = (height - halfHeight) / 2;
    }
}
