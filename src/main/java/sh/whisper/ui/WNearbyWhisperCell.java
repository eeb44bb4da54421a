/*
 * A grid cell that shows a whisper's image, a video badge over it, and a fixed-height meta line
 * under it with the location or distance, plus an optional action icon at the right end of that
 * line. setW binds the data: it clears the old image, starts the new load, and calls bindMeta,
 * which picks the meta text and, from the A/B cohort, the icon and the listener behind it.
 * onMeasure sizes the image to the available width less padding and insets and gives the meta line
 * a 50dp strip, and onLayout stacks them in that order inside the inset rectangle. Touches on the
 * icon area of the meta line go to the current action listener, and other clicks on the cell open
 * the browser fragment.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WAbTestData;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.WUtil;

public class WNearbyWhisperCell extends WCell {
    private static final String TAG = "WNearbyWhisperCell";
    private AspectImageView image;
    private WTextView metaText;
    /**
     * The insets are set in pixels in the constructor, and onMeasure and onLayout must both
     * subtract them the same way or children would be cut off.
     */
    private int horizontalInset = 0;
    private int topInset = 0;
    private int bottomInset = 0;
    private int metaHeight;
    /**
     * Both rectangles are reused on every layout pass rather than allocated, and are recomputed
     * from scratch each time.
     */
    private Rect paddedRect = new Rect();
    private Rect insetRect = new Rect();
    /**
     * Set by bindMeta to the chat or reply listener, or null; while null the meta line's touch
     * listener never intercepts touches.
     */
    private View.OnClickListener actionClickListener = null;

    /**
     * Opens the message screen through the event bus, passing the whisper and its source feed,
     * then records a feed-chat analytics event; it does nothing if either whisper or feed is null.
     */
    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (whisper != null && feed != null) {
                Bundle args = new Bundle();
                args.putParcelable("w", whisper);
                args.putString("origin", "feed");
                args.putString("source_feed_name", feed.getName());
                args.putString("source_feed_id", feed.getId());
                EventBus.dispatchEvent("add_message_fragment", null, args);

                WhisperAnalytics.trackFeedChat(whisper, feed.getName());
            }
        }
    };

    /**
     * Opens the whisper-create screen as a reply, with the parent whisper and the feed's reply
     * source; unlike chat, it records no analytics.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (whisper != null && feed != null) {
                Bundle args = new Bundle();
                // Source information from the feed
                args.putString("source_feed_name", feed.getName());
                args.putString("source_feed_id", feed.getId());

                // The whisper being replied to
                args.putParcelable("parent_wid", whisper);

                args.putString("reply_source", feed.getReplySource());
                EventBus.dispatchEvent("add_whisper_create_fragment", null, args);
            }
        }
    };

    public WNearbyWhisperCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.cell_nearby_whisper, this, true);

        image = (AspectImageView) findViewById(R.id.cell_nearby_image);
        container = (FrameLayout) findViewById(R.id.cell_whisper_video_frame);
        photoView = (ImageView) findViewById(R.id.whisper_video_badge);

        metaText = (WTextView) findViewById(R.id.cell_nearby_feed_meta_text);
        metaText.setCompoundDrawablePadding(WUtil.dipToPixels(3));
        metaText.setOnTouchListener(new View.OnTouchListener() {
            final int extraSlop = 2;
            // Extra touch area to the left of the action icon
            final int iconMargin = WUtil.dipToPixels(10);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Example: a
                // 300px-wide meta line with a 48px icon and a 10dp margin of 30px at 3x density
                // makes any touch at x >= 222 count as an icon touch.
                if (actionClickListener != null && metaText.getCompoundDrawables()[2] != null && event.getX() >= metaText.getWidth() - (metaText.getCompoundDrawables()[2].getBounds().width() + iconMargin)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        actionClickListener.onClick(metaText);
                    }
                    // Every event in the icon area is consumed, not just ACTION_UP, so the whole
                    // gesture stays with the meta line and the cell's own click listener does not
                    // fire as well; the action itself runs only on ACTION_UP.
                    return true;
                }

                // Touches left of the icon area fall through to the text view's default handling.
                return false;
            }
        });

        horizontalInset = WUtil.dipToPixels(3);
        bottomInset = WUtil.dipToPixels(4);
        topInset = WUtil.dipToPixels(1);

        // Fixed height of the meta strip; onMeasure gives the meta text exactly this height and
        // adds it to the cell height.
        metaHeight = WUtil.dipToPixels(50);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere outside the icon area opens the browser fragment, with the image
                // passed along.
                openBrowserFragment("grid", image);
            }
        });

        // The ripple view is added after the inflated children, so it comes last in child order,
        // and it is measured and laid out over the padded area.
        addView(rippleView);
    }

    /**
     * Reads whisper fields directly, so a non-null whisper must already be bound; setW calls this
     * only after its null check.
     */
    private void bindMeta() {
        String meta = whisper.location;

        // In the nearby feed the formatted distance and unit replace the location text.
        if (feedType == W.WType.WNearby) {
            meta = getResources().getString(R.string.distance_meta_short, whisper.distance, whisper.nearbyDistanceUnit);
        }

        // Where no icon applies, the drawable and listener are both cleared so a recycled cell
        // does not keep an earlier whisper's action; the default case changes neither.
        switch (WAbTestData.getCohortType()) {
            case NO_BUTTON:
                metaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                actionClickListener = null;
                break;
            case CHAT_BUTTON:
                // The chat icon is shown only on whispers that are not the user's own.
                if (!whisper.mine) {
                    metaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_chat, 0);
                    actionClickListener = chatClickListener;
                } else {
                    metaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    actionClickListener = null;
                }
                break;
            case REPLY_BUTTON:
                metaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.feed_reply, 0);
                actionClickListener = replyClickListener;
                break;
            default:
                break;
        }

        metaText.setText(meta);
    }

    @Override
    public void reset() {
        super.reset();
        // Drops the bitmap as well, on top of whatever the base reset clears.
        image.setImageDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A cell with no whisper is GONE, and then its children are not repositioned.
        if (getVisibility() == View.VISIBLE) {
            paddedRect.left = getPaddingLeft();
            paddedRect.top = getPaddingTop();
            // r - l and b - t turn the parent-relative bounds into this view's own width and
            // height.
            paddedRect.right = r - l - getPaddingRight();
            paddedRect.bottom = b - t - getPaddingBottom();

            insetRect.left = paddedRect.left + horizontalInset;
            insetRect.top = paddedRect.top + topInset;
            insetRect.right = paddedRect.right - horizontalInset;
            insetRect.bottom = paddedRect.bottom - bottomInset;

            // Uses the height computed in onMeasure, so measure must run before layout.
            int imageHeight = image.getMeasuredHeight();
            image.layout(insetRect.left, insetRect.top, insetRect.right, insetRect.top + imageHeight);
            container.layout(insetRect.left, insetRect.top, insetRect.right, insetRect.top + imageHeight);
            // The meta text fills the space from the image's bottom to the inset bottom, which
            // after a normal measure equals metaHeight.
            metaText.layout(insetRect.left, insetRect.top + imageHeight, insetRect.right, insetRect.bottom);
            rippleView.layout(paddedRect.left, paddedRect.top, paddedRect.right, paddedRect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: zero padding and a 3dp inset at 2x density give cellMeasureWidth 12; with an
        // exact 400px width spec the image is offered 388px.
        int paddingWidth = getPaddingRight() + getPaddingLeft();
        int cellMeasureWidth = paddingWidth + (horizontalInset * 2);
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int cellMeasureHeight = paddingHeight + topInset + bottomInset;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();

        int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, cellMeasureWidth, params.width);
        // No height is reserved here, so the image's height spec is not reduced by the insets or
        // the meta strip.
        int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, params.height);
        image.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        // The video frame is forced to exactly the image's measured size so the badge overlay
        // matches the picture.
        container.measure(MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY));
        int imageWidth = image.getMeasuredWidth();
        metaText.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(metaHeight, MeasureSpec.EXACTLY));

        int measuredWidth = View.resolveSize(cellMeasureWidth + imageWidth, widthMeasureSpec);
        // Example: insets of 1dp and 4dp at 2x give 10px; with a 388px image and a 100px meta
        // strip the wanted height is 498, and resolveSize caps it to the parent's spec.
        int measuredHeight = View.resolveSize(cellMeasureHeight + image.getMeasuredHeight() + metaHeight, heightMeasureSpec);
        rippleView.measure(MeasureSpec.makeMeasureSpec(measuredWidth - (horizontalInset * 2), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight - (topInset + bottomInset), MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void setW(W wI){
        super.setW(wI);
        // Clears the previous bitmap first so a recycled cell does not keep showing the old
        // picture while the new one loads.
        image.setImageBitmap(null);
        if (wI != null) {
            setVisibility(View.VISIBLE);
            // Uses the whisper field set by super.setW, not the wI argument.
            WUtil.loadWhisperImage(whisper, image, true);
            bindMeta();

            // The badge over the image is shown only for video whispers.
            if (wI.video) {
                photoView.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
