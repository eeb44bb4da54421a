/*
 * Handles a tap on a header image whose cropped load failed by starting that load again. It reads
 * the feed's image URL and crop bounds through the ImageTarget's header view. It then builds a
 * fresh target, tags the header image with it and restores the header's image-select listener.
 * Finally it reloads the image with a crop sized to the header image's current width instead of
 * the screen width.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Target;

import sh.whisper.R;
import sh.whisper.Whisper;

class RetryClickListener implements View.OnClickListener {
    final ImageTarget imageTarget;

    RetryClickListener(ImageTarget imageTarget) {
        this.imageTarget = imageTarget;
    }

    @Override
    public void onClick(final View view) {
        // With no image URL there is nothing to retry, so the tap is ignored.
        if (!TextUtils.isEmpty(imageTarget.headerView.feed.getHomeImageUrl())) {
            Rect rect = imageTarget.headerView.feed.getBounds();
            // A negative left or top, or right and bottom both zero, are the bounds that setWFeed
            // loads without cropping, so here the tap is dropped.
            if (rect.left < 0 || rect.top < 0 || (rect.right == 0 && rect.bottom == 0)) {
                // do nothing
                return;
            } else {
                Point p = new Point();
                ((WindowManager) imageTarget.headerView.getContext().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getSize(p);
                // A new target is needed because the failed one has already reported. Tagging the
                // image keeps the target referenced, since Picasso holds targets weakly.
                Target target = imageTarget.headerView.createImageTarget(imageTarget.headerView.headerImage);
                imageTarget.headerView.headerImage.setTag(target);
                imageTarget.imageView.setOnClickListener(imageTarget.headerView.imageSelectClickListener);
                Whisper.picasso
                        .load(imageTarget.headerView.feed.getHomeImageUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.feed_header_solid_bg)
                        .error(R.drawable.feed_header_solid_bg)
                        .transform(new TribeHeaderCropTransformation(rect, imageTarget.headerView.headerImage.getWidth()))
                        .into(target);

            }
        }
    }
}
