/*
 * Serves as the Picasso callback for a feed header image. A loaded bitmap is shown in the
 * ImageView and a tribe_image_loaded event is published. A failed load turns the image into a
 * retry button and shows a short toast.
 */
package sh.whisper.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import sh.whisper.R;
import sh.whisper.event.EventBus;

class ImageTarget implements Target {
    final ImageView imageView;
    final WFeedHeaderView headerView;

    ImageTarget(WFeedHeaderView headerView, ImageView imageView) {
        this.headerView = headerView;
        this.imageView = imageView;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) { }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        EventBus.publishEvent("tribe_image_loaded");
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable drawable) {
        // Until the image is tapped, this replaces its previous click behavior. RetryClickListener
        // puts the header's image-select listener back once it retries.
        imageView.setOnClickListener(new RetryClickListener(this));
        Toast.makeText(headerView.getContext(), R.string.image_failed_tap_background,
                Toast.LENGTH_SHORT).show();
    }
}
