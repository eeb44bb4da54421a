package sh.whisper.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

/**
 * Crops to the caller's rect and then scales to targetWidth, keeping the aspect ratio. The rect
 * must lie inside the source, or createBitmap throws; an empty rect (no crop chosen yet) keeps the whole source.
 */
public class TribeHeaderCropTransformation implements Transformation {
    Rect cropRect;
    int targetWidth;

    public TribeHeaderCropTransformation(Rect cropRect, int targetWidth) {
        this.cropRect = cropRect;
        this.targetWidth = targetWidth;
    }

    @Override
    public String key() {
        // The rect is part of the key, so different crops of the same image are cached separately.
        return "tribes_header_crop" + cropRect.flattenToString() + " " + targetWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (targetWidth <= 0) {
            return source;
        }
        Rect cropRect = this.cropRect.isEmpty() ? new Rect(0, 0, source.getWidth(), source.getHeight()) : this.cropRect;
        Bitmap centerCropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.right-cropRect.left, cropRect.bottom - cropRect.top);
        if (centerCropped != source) {
            source.recycle();
        }
        double ratio = (double) centerCropped.getHeight() / (double) centerCropped.getWidth();
        // The height is truncated. For example, a 400×300 crop with targetWidth 200 gives 200×150.
        int targetHeight = (int) (targetWidth * ratio);
        Bitmap result = Bitmap.createScaledBitmap(centerCropped, targetWidth, targetHeight, false);
        if (result != centerCropped) {
            centerCropped.recycle();
        }

        return result;
    }
}
