/*
 * A grid cell that shows a whisper's image with a row beneath it holding the timestamp, the heart
 * count and the reply count; a tap calls openBrowserFragment with the image. onMeasure sizes the
 * image from the available width minus padding and margins, makes the video frame and overlay
 * match the image, then measures the three labels from left to right. onLayout places the labels
 * in one row under the image. setW loads the image and counts, and for video whispers shows a
 * badge and possibly a local overlay image; a null whisper hides the cell. container, videoBadge,
 * contentView and whisper are inherited from WCell.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.util.WUtil;

public class WWhisperCell extends WCell {

    public static final String TAG = "WWhisperCell";

    /**
     * Pixel margins set in the constructor from 3, 1 and 4 dp. They inset the content area inside
     * the padding.
     */
    private int horizontalMargin = 0;
    private int topMargin = 0;
    private int bottomMargin = 0;

    private Rect contentRect = new Rect();
    private Rect bounds = new Rect();

    protected AspectImageView image;
    protected AspectImageView imageOverlay;

    private WTextView heartCountText;
    private WTextView replyCountText;
    private WTextView timestampText;

    public WWhisperCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_whisper, this, true);

        image = (AspectImageView) findViewById(R.id.cell_whisper_image);

        heartCountText = (WTextView) findViewById(R.id.cell_whisper_heart_count);
        replyCountText = (WTextView) findViewById(R.id.cell_whisper_reply_count);

        timestampText = (WTextView) findViewById(R.id.cell_whisper_timestamp);

        container = (FrameLayout) findViewById(R.id.cell_whisper_video_frame);

        imageOverlay = (AspectImageView) findViewById(R.id.cell_whisper_image_overlay);
        videoBadge = (ImageView) findViewById(R.id.whisper_video_badge);

        horizontalMargin = WUtil.dipToPixels(3);
        bottomMargin = WUtil.dipToPixels(4);
        topMargin = WUtil.dipToPixels(1);

        setupClick();

        // contentView is added last, so it is drawn above the image and the labels.
        addView(contentView);
    }

    private void updateCounts() {
        // Ads hide the reply count. The hearts and the timestamp are always set.
        if (whisper.ad) {
            replyCountText.setVisibility(GONE);
        } else {
            replyCountText.setVisibility(VISIBLE);
            replyCountText.setText(WUtil.formatCountDefault(getContext(), whisper.replies));
        }
        replyCountText.setText(WUtil.formatCountDefault(getContext(), whisper.replies));
        heartCountText.setText(WUtil.formatCountDefault(getContext(), whisper.hearts));

        timestampText.setText(WUtil.getTimeAgoAbbrev(getContext(), whisper.timestamp));
    }

    @Override
    public void clearImages() {
        super.clearImages();
        image.setImageDrawable(null);
        imageOverlay.setImageDrawable(null);
    }

    protected void setupClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowserFragment("grid", image);
            }
        });
    }

    /**
     * Unlike the framework version, this adds neither the parent's padding nor the child's
     * margins. Callers include padding and margins in widthUsed and pass 0 for the height used.
     */
    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A hidden cell skips layout entirely.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // bounds is the area inside the padding, and contentRect shrinks it by the dp margins.
        // Both are reused fields that are rewritten on every pass.
        bounds.left = getPaddingLeft();
        bounds.top = getPaddingTop();
        bounds.right = (right - left) - getPaddingRight();
        bounds.bottom = (bottom - top) - getPaddingBottom();

        contentRect.left = bounds.left + horizontalMargin;
        contentRect.top = bounds.top + topMargin;

        contentRect.right = bounds.right - horizontalMargin;
        contentRect.bottom = bounds.bottom - bottomMargin;

        int imageHeight = image.getMeasuredHeight();
        image.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + imageHeight);

        if (container.getVisibility() != View.GONE)
            container.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + imageHeight);

        if (imageOverlay.getVisibility() != View.GONE)
            imageOverlay.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + imageHeight);

        // The labels start directly below the image and stretch to the bottom of the content area.
        contentRect.top = contentRect.top + imageHeight;

        int timestampWidth = timestampText.getMeasuredWidth();
        int replyWidth = replyCountText.getMeasuredWidth();
        int heartWidth = heartCountText.getMeasuredWidth();


        timestampText.layout(contentRect.left,
                contentRect.top,
                contentRect.left + timestampWidth,
                contentRect.bottom);
        replyCountText.layout(contentRect.right - replyWidth,
                contentRect.top,
                contentRect.right,
                contentRect.bottom);

        // The heart count is centred in the gap between the timestamp and the reply count. For
        // example, with content width 300, timestamp 60, reply 40 and heart 50, the gap is 200 and
        // heartLeft is 75, so the hearts span 135 to 185 from the content's left edge. If the gap
        // is no wider than the label, the hearts sit right after the timestamp.
        int emptySpace = contentRect.right - contentRect.left - replyWidth - timestampWidth;
        int heartLeft = 0;
        if (emptySpace > heartWidth) {

            heartLeft = (emptySpace - heartWidth) / 2;

        }
        heartCountText.layout(contentRect.left + timestampWidth + heartLeft,
                contentRect.top,
                contentRect.left + timestampWidth + heartLeft + heartWidth,
                contentRect.bottom);

        // contentView covers the whole padded area, including the image and the labels.
        contentView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        int marginH = horizontalMargin * 2;
        int marginV = topMargin + bottomMargin;

        // Each later label is measured with the widths already taken, so the heart count gets only
        // the space that the timestamp and the reply count leave.
        int widthUsed = paddingH + marginH;

        measureChildWithMargins(image, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);

        // The video frame and the overlay are forced to exactly the image's measured size so they
        // cover it.
        if (container.getVisibility() != View.GONE)
            container.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY));

        if (imageOverlay.getVisibility() != View.GONE)
            imageOverlay.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY));

        measureChildWithMargins(timestampText, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        widthUsed += timestampText.getMeasuredWidth();

        measureChildWithMargins(replyCountText, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);
        widthUsed += replyCountText.getMeasuredWidth();

        measureChildWithMargins(heartCountText, widthMeasureSpec, widthUsed, heightMeasureSpec, 0);

        int w = image.getMeasuredWidth() + paddingH + marginH;
        // The height is the image plus one label row (using the timestamp's height), plus padding
        // and vertical margins. resolveSize then clamps both sizes to the parent's specs.
        int h = image.getMeasuredHeight() + paddingV + marginV + timestampText.getMeasuredHeight();

        w = resolveSize(w, widthMeasureSpec);
        h = resolveSize(h, heightMeasureSpec);

        // contentView is measured at the final size minus the margins.
        contentView.measure(MeasureSpec.makeMeasureSpec(w - marginH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - marginV, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    public void setW(W w) {
        super.setW(w);

        // The old bitmap is cleared first, so a reused cell does not show the previous whisper's
        // image while the new one loads.
        image.setImageBitmap(null);

        if (whisper != null) {
            setVisibility(View.VISIBLE);
            WUtil.loadWhisperImage(whisper,
                                    image,
                                    true);


            updateCounts();
            if (w.video) {
                videoBadge.setVisibility(View.VISIBLE);
                // The overlay applies only to the user's own video whisper that has a mock video
                // URL but no video URL. It loads from a local file and is shown only if that file
                // exists. An IOException while locating the file is printed, and the overlay is
                // left as it was.
                if (whisper.mine && whisper.videoUrl == null && whisper.mockVideoUrl != null) {
                    try {
                        if (WUtil.getWhisperOverlayFile(whisper).exists()) {
                            imageOverlay.setVisibility(View.VISIBLE);
                            Whisper.picasso
                                .load(WUtil.getWhisperOverlayFile(whisper))
                                .fit()
                                .into(imageOverlay);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    imageOverlay.setVisibility(View.GONE);
                }
            } else {
                videoBadge.setVisibility(View.GONE);
                imageOverlay.setVisibility(View.GONE);
            }

        } else {
            setVisibility(View.GONE);
        }
    }
}
