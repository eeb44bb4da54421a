/*
 * A Picasso transformation that center-crops a bitmap to a 1080:388 width-to-height shape, writes
 * the crop into the caller's Rect, and then scales the crop to targetWidth. The cache key holds
 * only targetWidth.
 */
package sh.whisper.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.squareup.picasso.Transformation;

public class TribeHeaderCenterCropTransformation implements Transformation {
    Rect cropRect;
    int targetWidth;

    public TribeHeaderCenterCropTransformation(Rect cropRect, int targetWidth) {
        this.cropRect = cropRect;
        this.targetWidth = targetWidth;
    }

    @Override
    public String key() {
        return "tribes_header_center_crop" + targetWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Skips all work when no target width is set or the source is under 388 px tall.
        if (targetWidth <= 0 || source.getHeight() < 388) {
            return source;
        }

        // Example: a 2000×500 source gives 718 px, which is too tall, so the height becomes 500
        // and the width 500/388×1080 = 1391; the rect is then left 305, top 0, right 1696, bottom
        // 500.
        int croppedHeight = (int)((((double)source.getWidth())/1080) * 388);
        int croppedWidth = source.getWidth();
        if (croppedHeight > source.getHeight()) {
            croppedHeight = source.getHeight();
            croppedWidth = (int)((((double)croppedHeight)/388) * 1080);
        }
        // cropRect is the caller's object, so after transform it holds the chosen area.
        cropRect.left = source.getWidth()/2 - croppedWidth/2;
        cropRect.top = source.getHeight()/2 - croppedHeight/2;
        cropRect.right = cropRect.left + croppedWidth;
        cropRect.bottom = source.getHeight()/2 + croppedHeight/2;
        Bitmap centerCropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.right-cropRect.left, cropRect.bottom - cropRect.top);
        // Picasso expects the input to be recycled when a different bitmap is returned;
        // createBitmap can return source itself when the crop covers all of it.
        if (centerCropped != source) {
            source.recycle();
        }
        double ratio = (double) centerCropped.getHeight() / (double) centerCropped.getWidth();
        int targetHeight = (int) (targetWidth * ratio);
        Bitmap result = Bitmap.createScaledBitmap(centerCropped, targetWidth, targetHeight, false);
        if (result != centerCropped) {
            centerCropped.recycle();
        }

        return result;
    }
}
