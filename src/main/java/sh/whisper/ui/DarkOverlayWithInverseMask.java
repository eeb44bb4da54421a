/*
 * View that covers its whole area with a translucent black layer, with a fully clear rectangle cut
 * out of it. The mask bitmap is built lazily in dispatchDraw from the current size and
 * inverseMaskRect, then cached. onLayout drops the cache, so the next draw rebuilds the mask at
 * the new size. Changing the rectangle alone does not rebuild the mask; it takes effect after the
 * next layout.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import sh.whisper.R;

/**
 *<p>
 * Utility View to create translucent overlay with (inverse rectangular) mask
 * </p>
 */
public class DarkOverlayWithInverseMask extends View {

    private RectF inverseMaskRect;
    private Bitmap maskBitmap;

    /* Creates a darkened bitmap and erases the interior mask rect from it;
     * the bitmap is then drawn with `drawBitmap`
    */
    protected void buildMask(){
        int width = getWidth(), height = getHeight();
        // With a zero width or height nothing is built, and dispatchDraw tries again on the next
        // draw.
        if (width > 0 && height > 0) {
            try {
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas maskCanvas = new Canvas(maskBitmap);
                RectF canvas = new RectF(0, 0, getWidth(), getHeight());
                Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
                clear.setColor(getResources().getColor(R.color.TranslucentBlack));
                maskCanvas.drawRect(canvas, clear);
                clear.setColor(Color.TRANSPARENT);
                // SRC_OUT with a transparent source clears the pixels under the rectangle, which
                // leaves a see-through hole in the dark layer.
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                maskCanvas.drawRect(inverseMaskRect, clear);
            } catch (OutOfMemoryError e) {
                // If memory runs out, the error is recorded and the bitmap stays null, so this
                // frame draws no overlay and the next draw tries again.
                FirebaseCrashlytics.getInstance().recordException(e);
                maskBitmap = null;
            }
        }
    }

    public DarkOverlayWithInverseMask(Context context){
        super(context);
    }

    public DarkOverlayWithInverseMask(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public DarkOverlayWithInverseMask(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public RectF getInverseMaskRectF() {
        return inverseMaskRect;
    }

    @Override
    public boolean isInEditMode(){
        return true;
    }

    public void setInverseMaskRectF(RectF fogMaskRect) {
        this.inverseMaskRect = fogMaskRect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);
        // Built on first draw, or after onLayout has cleared it, and drawn above the view's
        // children.
        if(maskBitmap == null) buildMask();
        if (maskBitmap != null) canvas.drawBitmap(maskBitmap, 0, 0, null);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any layout pass may change the size, so the cached mask is dropped and rebuilt on the
        // next draw.
        maskBitmap = null;
    }
}
