/*
 * Draws a poll option as a white rounded box with a colored outline and a translucent fill from
 * the left whose width follows a percentage. The size comes from setSize, not from the drawable's
 * bounds, and nothing is drawn until both width and height are nonzero. setSelected only swaps the
 * outline width. The geometry always leaves room for the selected width, so the box does not shift
 * when selection changes.
 */
package sh.whisper.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import sh.whisper.R;
import sh.whisper.Whisper;

public class WRoundedPollOptionDrawable extends Drawable {
    private static final int CORNER_RADIUS = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.rounded_poll_option_corner_radius);
    private static final int STROKE_WIDTH = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.rounded_poll_option_stroke);
    private static final int SELECTED_STROKE_WIDTH = Whisper.getAppContext().getResources().getDimensionPixelSize(R.dimen.rounded_poll_option_stroke_selected);

    private Paint strokePaint;
    private Paint backgroundPaint;
    private Paint progressPaint;
    float percentage;
    private int width;
    private int height;

    public WRoundedPollOptionDrawable() {
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(STROKE_WIDTH);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(Color.WHITE);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Builds a shape rounded only on the left and square on the right. From the top right it runs
     * left by fW minus rx, curves round the top-left corner, goes down the side, rounds the
     * bottom-left corner and returns right. For example, l 2, r 98 and radius 10 give a top edge
     * of 86.
     */
    private Path createProgressPath(float l, float t, float r, float b, float rx, float ry) {
        float fW = r - l;
        float fH = b - t;

        float fW2 = fW / 2;
        float fH2 = fH / 2;

        if (rx > fW2)
            rx = fW2;

        if (ry > fH2)
            ry = fH2;

        float fRectW = fW - rx;
        float fRectH = fH - ry * 2;

        Path path = new Path();
        path.moveTo(r, t);
        path.rLineTo(-fRectW, 0);
        path.rQuadTo(-rx, 0, -rx, ry);
        path.rLineTo(0, fRectH);
        path.rQuadTo(0, ry, rx, ry);
        path.rLineTo(fRectW, 0);
        path.close();

        return path;
    }

    /**
     * Same closed rectangle with all four corners curved, radii clamped to half the width and
     * height.
     */
    private Path createOutlinePath(float l, float t, float r, float b, float rx, float ry) {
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
        if(width == 0 || height == 0 )
            return;


        // Insetting by half the selected stroke keeps even the thicker outline inside width by
        // height. The half uses int division, so a selected stroke of 4 insets each edge by 2.
        float l = SELECTED_STROKE_WIDTH / 2;
        float t = SELECTED_STROKE_WIDTH / 2;
        float r = width - SELECTED_STROKE_WIDTH / 2;
        float b = height - SELECTED_STROKE_WIDTH / 2;

        Path p = createOutlinePath(l, t, r, b, CORNER_RADIUS, CORNER_RADIUS);
        canvas.drawPath(p, backgroundPaint);
        canvas.drawPath(p, this.strokePaint);
        // Clipping to the outline keeps the progress fill inside the rounded corners, so its
        // square right edge cannot show outside the box.
        canvas.clipPath(p);

        // Exactly 1 fills the whole outline shape instead of building a progress path. Between 0
        // and 1, the right edge is width times percentage minus the inset: a width of 200 at 0.5
        // with inset 2 ends at 98.
        if(percentage == 1.0f) { //short circuit full percentage values
            canvas.drawPath(p, progressPaint);
        }else if(percentage > 0) {
            p = createProgressPath(l, t, (width * percentage) - SELECTED_STROKE_WIDTH / 2, b, CORNER_RADIUS, CORNER_RADIUS);
            canvas.drawPath(p, progressPaint);
        }
    }

    public void setColor(int color) {
        this.strokePaint.setColor(color);
        progressPaint.setColor(color);
        // Alpha is set after the color because setColor replaces the paint's alpha with the
        // color's own. The fill becomes 64 out of 255, while the outline keeps the color's alpha.
        progressPaint.setAlpha(64);
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setSelected(boolean selected) {
        this.strokePaint.setStrokeWidth(selected ? SELECTED_STROKE_WIDTH : STROKE_WIDTH);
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
     * These values, not getBounds, define the drawn area.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
