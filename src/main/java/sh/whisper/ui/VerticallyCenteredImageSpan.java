/*
 * Draws an image span whose vertical position comes from the line box and the text's font height.
 * The drawable is kept in a weak cache, so repeated draws reuse it until it is garbage collected.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class VerticallyCenteredImageSpan extends ImageSpan {
    private WeakReference<Drawable> cachedDrawable;

    public VerticallyCenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * Returns the cached drawable. When the reference was never set or has been cleared, it
     * reloads the drawable through getDrawable and caches it again.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if(wr != null)
            d = cachedDrawable.get();

        if(d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // image to draw
        Drawable drawable = getCachedDrawable();
        // font metrics of text to be replaced
        Paint.FontMetrics fm = paint.getFontMetrics();
        int iconHeight = drawable.getIntrinsicHeight();
        // height of the ImageSpan
        int rect_height = bottom - top;
        // font height
        float font_height = fm.bottom - fm.top;
        // padding
        float center_y = Math.abs(rect_height - font_height) + (rect_height - iconHeight) / 2;

        // The offset is the gap between the line box and the font height plus half the space left
        // around the icon, using integer division. For example, a 40 box, 38.5 font height and 30
        // icon give 1.5 + 5 = 6.5.
        canvas.save();
        // The drawable paints within its own bounds, so translating the canvas moves its origin.
        // Save and restore keep this shift from affecting later text drawing.
        canvas.translate(x, top + center_y);
        drawable.draw(canvas);
        canvas.restore();
    }
}
