/*
 * A square grid cell that shows a whisper image, a video badge or overlay, and a meta overlay. The
 * meta overlay comes in one of two layouts, inflated once on first request. setWAndUpdateViews
 * fills whichever meta views exist, then loads the image through ImageLoadCallback. On error the
 * callback falls back to a local file for the user's own whisper. On success it builds a Palette
 * asynchronously and hands the derived colour to the registered listener. The synchronized methods
 * and block keep profileColor and the listener consistent between the palette callback and
 * setColorProfileListener. setShouldShowHeartsAndReplies has to run before setWAndUpdateViews, or
 * the text views are still null and get skipped.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.util.WUtil;

public class SquareWhisperWithMetaOverlay extends FrameLayout {
  /**
   * The last fallback in the palette chain, and what getColorProfile returns before any palette
   * exists.
   */
  public static final int DEFAULT_COLOR_PROFILE = Color.TRANSPARENT;
  /**
   * Passed to Palette.Builder.maximumColorCount in onSuccess.
   */
  private static final int MAX_PALETTE_COLORS = 24;

  private ImageView whisperImageView;
  private ImageView overlayImageView;
  private FrameLayout videoFrame;
  private ViewGroup metaContainer;

  private WTextView heartsOverlayView;
  private WTextView repliesOverlayView;
  private WTextView viewsOverlayView;
  private WTextView userNameView;
  private WTextView timestampView;

  private View overflowButton;
  private View rootView;
  private View videoBadge;

  @Nullable
  private WhisperImageViewPager.ColorProfileListener colorProfileListener;

  /**
   * Null until a palette has been generated.
   */
  @Nullable
  private Integer profileColor;
  /**
   * Guards the one-time inflation in setShouldShowHeartsAndReplies, so the layout picked by the
   * first call is kept for this cell's lifetime.
   */
  private boolean metaInflated;
  private WFeed feed;

  /**
   * Ratio of this view's measured width to the image view's measured width, refreshed on every
   * measure. It starts at 1, so setImageScale has no effect before the first measure.
   */
  private float scale = 1.0f;

  public SquareWhisperWithMetaOverlay(@NonNull Context context) {
    super(context);
    setupViews();
  }

  public SquareWhisperWithMetaOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  public SquareWhisperWithMetaOverlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupViews();
  }

  public ImageView getWhisperImageView() {
    return whisperImageView;
  }

  private void setupViews() {
    rootView = View.inflate(getContext(), R.layout.cell_square_whisper_with_meta_overlay, this);
    whisperImageView = (ImageView) rootView.findViewById(R.id.browser_whisper_image);
    overlayImageView = (ImageView) rootView.findViewById(R.id.browser_whisper_image_overlay);
    videoFrame = (FrameLayout) rootView.findViewById(R.id.browser_whisper_video_frame);
    metaContainer = (ViewGroup) rootView.findViewById(R.id.meta_container);
    videoBadge = rootView.findViewById(R.id.whisper_video_badge);
  }

  public void setWFeed(WFeed feed) {
    this.feed = feed;
  }

  /**
   * Prefers light vibrant, then light muted, then muted, then transparent. For a palette with no
   * light swatches and a muted colour X, the result is X. A null palette leaves any earlier colour
   * in place.
   */
  private void setProfileColorFromPalette(Palette palette) {
    if (palette != null) {
      int color = palette.getMutedColor(DEFAULT_COLOR_PROFILE);
      color = palette.getLightMutedColor(color);
      this.profileColor = palette.getLightVibrantColor(color);
    }
  }

  /**
   * Synchronized with the palette callback so it reads a settled value.
   */
  public synchronized int getColorProfile() {
    return profileColor != null ? profileColor : DEFAULT_COLOR_PROFILE;
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Example: with this view 300 px wide and the image view 200 px wide, scale becomes 1.5.
    scale = (float) getMeasuredWidth() / (float) whisperImageView.getMeasuredWidth();
  }

  /**
   * If the colour is already known, the new listener is called at once, so it also gets a colour
   * produced before it was registered. In that case the listener must not be null.
   */
  public synchronized void setColorProfileListener(WhisperImageViewPager.ColorProfileListener colorProfileListener) {
    this.colorProfileListener = colorProfileListener;
    if (profileColor != null) {
      colorProfileListener.onColorProfileLoaded(this, profileColor);
    }
  }

  public void setImageScale(float viewPercentage) {
    // Interpolates linearly from 1 at viewPercentage 0 to scale at 1. With scale 1.5 and 0.5, the
    // result is 1.25.
    float actualScale = 1f + (scale - 1f) * viewPercentage;
    whisperImageView.setScaleX(actualScale);
    whisperImageView.setScaleY(actualScale);
    // The video frame gets the same scale so it stays aligned with the image.
    videoFrame.setScaleX(actualScale);
    videoFrame.setScaleY(actualScale);
  }

  public void setMetaAlpha(float alpha) {
    metaContainer.setAlpha(alpha);
  }

  /**
   * Later calls do nothing, whatever flag they pass. The lookups run on rootView, and any view
   * missing from the chosen layout stays null; setWAndUpdateViews checks each one before use.
   */
  public void setShouldShowHeartsAndReplies(boolean showHeartsAndReplies) {
    if (!metaInflated) {
      metaInflated = true;
      if (showHeartsAndReplies) {
        View.inflate(getContext(), R.layout.overlay_meta_hearts_replies_views, metaContainer);
      } else {
        View.inflate(getContext(), R.layout.overlay_meta_views_name_location, metaContainer);
      }
      heartsOverlayView = (WTextView) rootView.findViewById(R.id.heart_overlay_meta);
      repliesOverlayView = (WTextView) rootView.findViewById(R.id.reply_overlay_meta);
      viewsOverlayView = (WTextView) rootView.findViewById(R.id.views_overlay_meta);
      userNameView = (WTextView) rootView.findViewById(R.id.user_name);
      timestampView = (WTextView)rootView.findViewById(R.id.timestamp_and_location_text);
      overflowButton =  rootView.findViewById(R.id.overflow_button);
      if (overflowButton != null) {
        // Reads feed at tap time, so setWFeed may be called after inflation. With no feed set, the
        // tap does nothing.
        overflowButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if(feed != null) {
              EventBus.publishEventWithValue("open_browser_overflow_popup_menu", feed.getCacheKey());
            }
          }
        });
      }
    }
  }

  public void setWAndUpdateViews(W whisper) {
    if (heartsOverlayView != null) {
      // a hearted whisper with no count yet shows one heart
      int hearts = whisper.hearted && whisper.hearts == 0 ? 1 : Math.max(whisper.hearts, 0);
      heartsOverlayView.setText(String.valueOf(hearts));
    }
    if (repliesOverlayView != null) {
      repliesOverlayView.setText(WUtil.formatCountDefault(getContext(), whisper.replies));
    }
    if (viewsOverlayView != null) {
      viewsOverlayView.setText(WUtil.formatCountDefault(getContext(), whisper.viewCount) + " " + getResources().getString(R.string.views));
    }
    if(userNameView != null) {
      userNameView.setText(whisper.nickname);
    }
    if(timestampView != null) {
      // A reply (hasParent) with a place name gets an empty place. "Nearby" in any case becomes
      // the localized somewhere text. Otherwise the place name is used, then geoTitle, then the
      // somewhere text.
      String place;
      if (!TextUtils.isEmpty(whisper.fromPlaceDisplayName)) {
        if (whisper.hasParent()) {
          place = "";
        } else {
          if ("Nearby".equalsIgnoreCase(whisper.fromPlaceDisplayName)) {
            place = getResources().getString(R.string.browser_nav_bar_somewhere_text);
          } else {
            place = whisper.fromPlaceDisplayName;
          }
        }
      }
      else if(!TextUtils.isEmpty(whisper.geoTitle)) {
        place = whisper.geoTitle;
      }

      else {
        place = getResources().getString(R.string.browser_nav_bar_somewhere_text);
      }
      // The place is always appended after a space, so a reply's text ends with a trailing space.
      timestampView.setText(WUtil.getTimeAgoAbbrev(getContext(), whisper.timestamp) + " " + place);
    }
    // Bound to this whisper so the error fallback and the palette work on the whisper being shown.
    ImageLoadCallback imageLoadCallback
            = new ImageLoadCallback(whisperImageView, whisper);
    WUtil.loadWhisperImageWithCallback(whisper, whisperImageView, false, imageLoadCallback);

    if(whisper.video) {
      videoBadge.setVisibility(VISIBLE);
      // The overlay file is shown only for the user's own video that has no image URL but does
      // have a mock video URL. If that file does not exist, the overlay's visibility is left as it
      // was.
      if (whisper.mine && whisper.imageUrl == null && whisper.mockVideoUrl != null) {
        try {
          File overlayFile = WUtil.getWhisperOverlayFile(whisper);
          if(overlayFile.exists()) {
            overlayImageView.setVisibility(VISIBLE);

            Whisper.picasso.load(WUtil.getWhisperOverlayFile(whisper))
                    .fit()
                    .centerInside()
                    .into(overlayImageView);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        overlayImageView.setVisibility(GONE);
      }
    }
    else {
      videoBadge.setVisibility(GONE);
      overlayImageView.setVisibility(GONE);
    }
  }
  /**
   * Picasso callback that turns a failed load into a local-file retry and a successful load into a
   * palette colour.
   */
  private class ImageLoadCallback implements com.squareup.picasso.Callback {
    private final ImageView imageView;
    private final W whisper;

    private ImageLoadCallback(ImageView imageView, W whisper) {
      this.imageView = imageView;
      this.whisper = whisper;
    }

    /**
     * Only the user's own whisper with a local image gets a fallback. The file path is stored as
     * the view's tag and this callback is reused, so if the local load also fails, the second
     * onError sees the same path and stops instead of looping.
     */
    @Override
    public void onError(Exception e) {
      Whisper.picasso.cancelRequest(imageView);
      File imageFile = null;
      if (whisper != null && whisper.mine && WUtil.hasLocalImage(whisper)) {
        try {
          imageFile = WUtil.getWhisperImageFile(whisper);
        } catch (IOException e1) {
          FirebaseCrashlytics.getInstance().recordException(e1);
          imageFile = null;
        }

        if (imageFile != null && !imageFile.getAbsolutePath().equals(imageView.getTag())) {
          imageView.setTag(imageFile.getAbsolutePath());
          Whisper.picasso.load(imageFile)
                  .fit()
                  .centerInside()
                  .into(imageView, this);
        }
      }
    }

    @Override
    public void onSuccess() {
      // The tag is replaced by the whisper object, which clears any path tag left by an earlier
      // fallback.
      Whisper.picasso.cancelRequest(imageView);
      imageView.setTag(whisper);
      // The drawable must be a BitmapDrawable. With no drawable or no bitmap, no colour is derived
      // and the listener is not called.
      BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
      Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;

      if (bitmap == null) {
        return;
      }

      Palette.Builder paletteBuilder = new Palette.Builder(bitmap);
      paletteBuilder.maximumColorCount(MAX_PALETTE_COLORS);
      // generate runs off the calling thread and reports back through onGenerated.
      paletteBuilder.generate(new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(Palette palette) {
          // Holds the same lock as setColorProfileListener, so a listener registered concurrently
          // gets the colour exactly once, either here or in that method.
          synchronized (SquareWhisperWithMetaOverlay.this) {
            setProfileColorFromPalette(palette);
            if (colorProfileListener != null) {
              colorProfileListener.onColorProfileLoaded(SquareWhisperWithMetaOverlay.this, profileColor);
            }
          }
        }
      });
    }
  }
}
