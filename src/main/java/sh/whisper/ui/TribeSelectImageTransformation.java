/*
 * A Picasso transformation that scales a bitmap to targetWidth while keeping its aspect ratio, and
 * records the source size in the caller's Rect.
 */
package sh.whisper.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class TribeSelectImageTransformation implements Transformation{

    int targetWidth;
    Rect originalSize;

    public TribeSelectImageTransformation(int targetWidth, Rect originalSize) {

        this.targetWidth = targetWidth;
        this.originalSize = originalSize;
    }

    @Override
    public String key() {
        return "whisper-tribe-select-transformation" + targetWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        if (targetWidth <= 0) {
            return source;
        }
        // Left and top carry width and height: a 2000×1500 source gives left 2000 and top 1500,
        // and at targetWidth 500 the result is 500×375.
        originalSize.left = source.getWidth();
        originalSize.top = source.getHeight();
        double ratio = (double) source.getHeight() / (double) source.getWidth();
        int targetHeight = (int) (targetWidth * ratio);
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (result != source) {
            source.recycle();
        }
        return result;
    }
}
