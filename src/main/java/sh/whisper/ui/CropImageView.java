/*
 * Image view with a full-width horizontal crop band that the user drags up and down, while the
 * areas above and below it are shaded with translucent grey. cropCenterY is in view pixels and
 * cropHalfHeight is in image pixels; scaledHalfHeight turns the latter into view pixels using view
 * height over image height. setImageSize has to supply the source dimensions before the band can
 * be sized. getCropRect maps the band back to image pixels, and setCropOffset restores a previous
 * rect, waiting until the view has a size if needed.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import sh.whisper.R;
import sh.whisper.Whisper;

public class CropImageView extends ImageView {

    /**
     * With referenceHandleSize, sets the band's half-height to 194/1080 of the image width; for a
     * 1080-wide image that is 194 image pixels, a band 388 tall.
     */
    static final int referenceHeight = 1080;
    static final int referenceHandleSize = 194;

    /**
     * -1 until the first real size, when it is set to the vertical middle of the view.
     */
    int cropCenterY = -1;
    private int scaledHalfHeight;
    private int cropHalfHeight;
    private Paint overlayPaint;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Half of the system paging slop; a finger that moves less than this from its down point still
     * counts as a tap.
     */
    private static final int touchSlop = ViewConfiguration.get(Whisper.getAppContext()).getScaledPagingTouchSlop() / 2;

    private int imageWidth = 0;
    private int imageHeight = 0;
    /** Image row of the band's top to restore once the view is sized; -1 when none. */
    private int pendingCropTop = -1;

    public CropImageView(Context context) {
        super(context);
        initPaint();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        setAdjustViewBounds(true);
        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.WLightGrey_v5));
        overlayPaint.setAlpha(160);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Shades from the top of the view to the band's top edge; the next line shades from the
        // band's bottom edge to the bottom of the view.
        canvas.drawRect(0, 0, getWidth(), cropCenterY - scaledHalfHeight, overlayPaint);
        canvas.drawRect(0, cropCenterY + scaledHalfHeight, getWidth(), getHeight(), overlayPaint);
    }

    /**
     * Puts the band back where a rect from getCropRect had it; left is not used, since the band
     * always spans the full width. Before the view has its size the offset is kept and applied
     * when the size arrives.
     */
    public void setCropOffset(int left, int top) {
        pendingCropTop = top;
        if (getHeight() != 0 && imageHeight != 0) {
            applyCropOffset(getHeight());
        }
    }

    private void applyCropOffset(int h) {
        if (pendingCropTop >= 0) {
            // Converts the band's top plus its half-height from image rows to view rows; e.g. top
            // 100 and half 194 in a 1080-tall image shown 540 tall gives (100 + 194) × 0.5 = 147.
            cropCenterY = (int) ((pendingCropTop + cropHalfHeight) * ((double) h / (double) imageHeight));
            pendingCropTop = -1;
            invalidate();
        }
    }

    public Rect getCropRect() {
        // Scales the band centre from view pixels back to image pixels before the clamps below are
        // applied.
        int adjustedCenterY = (int) ((cropCenterY) * ((double) imageHeight / (double) getHeight()));

        int left = 0;
        int right = imageWidth;
        // Keeps the top within 0 and imageHeight minus the band height; e.g. image 1080, half 194,
        // centre 1000 gives top min(806, 692) = 692 and bottom min(1194, 1080) = 1080.
        int top = Math.min(Math.max(adjustedCenterY - cropHalfHeight, 0), imageHeight - cropHalfHeight * 2);
        int bottom = Math.min(adjustedCenterY + cropHalfHeight, imageHeight);
        return new Rect(left, top, right, bottom);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so the first non-zero size is still handled as the first layout.
        if (w == 0 || h == 0) {
            return;
        }
        // On the first real size the band is centred and sized, and any pending offset is applied;
        // without an image height this returns early and setImageBitmap sizes the band later.
        if (oldh == 0 || oldw == 0) {
            if (cropCenterY == -1) cropCenterY = h / 2;
            if (imageHeight == 0) return;
            cropHalfHeight = imageWidth * referenceHandleSize / referenceHeight;
            scaledHalfHeight = (int) (cropHalfHeight * ((double) h / (double) imageHeight));
            applyCropOffset(h);
        } else {
            if (imageHeight != 0) {
                // Scales the centre by the ratio of new to old height so the band stays at the
                // same relative position; the compound assignment truncates the result back to
                // int.
                cropCenterY *= ((double) h / (double) oldh);
                scaledHalfHeight = (int) (cropHalfHeight * ((double) h / (double) imageHeight));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retval = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                lastY = event.getRawY();
                retval = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger has moved beyond the slop from its down
                // point; after that the band follows each move by its offset from lastY.
                if (!dragging && Math.abs(event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float diffY = event.getRawY() - lastY;
                    lastY = event.getRawY();
                    cropCenterY += diffY;
                    // Clamps the centre so the whole band stays inside the view.
                    cropCenterY = Math.min(cropCenterY, getHeight() - scaledHalfHeight);
                    cropCenterY = Math.max(cropCenterY, scaledHalfHeight);
                }
                retval = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                } else {
                    // A touch that never became a drag is reported as a click.
                    performClick();
                }
                retval = true;
                break;
        }
        // Redraws on every touch event, so the band follows the finger.
        invalidate();
        return retval;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Sizes the band only when the view height and image height are both known; otherwise
        // onSizeChanged sizes it later.
        if (getHeight() == 0 || imageHeight == 0) return;
        cropHalfHeight = imageWidth * referenceHandleSize / referenceHeight;
        scaledHalfHeight = (int) (cropHalfHeight * ((double) getHeight() / (double) imageHeight));
    }
}
