/*
 * Grid cell that shows one whisper as a square image, with an optional video frame and overlay,
 * above a row holding a group icon, the group name and a heart count. The constructor inflates the
 * layout, finds the children and adds the inherited ripple view. setW fills the children from a W,
 * or hides the cell when the inherited whisper is null. onMeasure sizes the image first and reuses
 * its measured size for the container and overlay, and onLayout places all three in that square
 * and stacks the info row under it. Taps on the cell open the browser fragment, while taps on the
 * icon or name dispatch an event to open the place's feed.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.util.WUtil;

public class WGroupWhisperGridCell extends WCell {
	public static final String TAG = "WGroupWhisperGridCell";
	
	protected AspectImageView image;
	private ImageView icon;
	private WTextView groupName;
	protected AspectImageView imageOverlay;
	
	// cell_group_whisper_heart_count
	private WTextView heartCount;
	
	/**
	 * Pixel insets kept inside the padding: horizontalInset on both left and right, topInset above
	 * the image and bottomInset below the info row. They stay zero until the constructor converts
	 * them from dips.
	 */
	private int horizontalInset = 0;
	private int topInset = 0;
	private int bottomInset = 0;
	
	/**
	 * Scratch rectangles reused by every onLayout pass: bounds is the area inside padding, and
	 * contentRect is bounds shrunk by the insets, whose top is later moved below the square.
	 */
	private Rect contentRect = new Rect();
	private Rect bounds = new Rect();
	
    /**
     * Shared by the icon and the group name, and only acts when the whisper has a non-empty
     * toPlaceId. It builds a WPoi feed from the whisper's place fields, marks it loading, and
     * dispatches it with the source and whisper id under add_qr_feed_fragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (whisper != null && ! TextUtils.isEmpty(whisper.toPlaceId)) {
                Bundle b = new Bundle();

                WFeed feed = new WFeed(W.WType.WPoi, whisper.toPlaceId,
                        whisper.toPlaceType, whisper.toPlaceSubtype,
                        whisper.toPlaceDisplayName);
                feed.setLoading(true);

                b.putParcelable("wfeed_key", feed);
                b.putString("source",
                        "feed");
                b.putString("source_wid", whisper.wid);
                EventBus.dispatchEvent("add_qr_feed_fragment", null, b);
            }
        }
    };

	/**
	 * Clears all three image drawables after the base reset so a reused cell does not show the
	 * previous whisper's pictures while new ones load.
	 */
	@Override
	public void reset() {
		super.reset();
		image.setImageDrawable(null);
		imageOverlay.setImageDrawable(null);
		icon.setImageDrawable(null);
	}

	public WGroupWhisperGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cell_group_whisper_grid, this, true);
		
		image = (AspectImageView)findViewById(R.id.cell_group_whisper_image);
		icon = (ImageView) findViewById(R.id.cell_group_whisper_icon);
		groupName = (WTextView) findViewById(R.id.cell_group_whisper_group_name);
		heartCount = (WTextView) findViewById(R.id.cell_group_whisper_heart_count);
		
		// container and photoView are inherited fields and must be set here, because onMeasure and
		// onLayout read container's visibility.
		container = (FrameLayout) findViewById(R.id.cell_group_whisper_video_frame);
		imageOverlay = (AspectImageView)findViewById(R.id.cell_group_whisper_image_overlay);
		photoView = (ImageView) findViewById(R.id.whisper_video_badge);

		// The inherited ripple view is added last, so the FrameLayout draws it above the inflated
		// children.
		addView(rippleView);
		
		horizontalInset = WUtil.dipToPixels(3.0F);
		bottomInset = WUtil.dipToPixels(4.0F);
		topInset = WUtil.dipToPixels(1.0F);

		// Taps elsewhere on the cell open the browser fragment with the image view; the icon and
		// name get their own listener below, which takes their taps instead.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowserFragment("grid", image);
			}
		});

		icon.setOnClickListener(clickListener);
		groupName.setOnClickListener(clickListener);
	}

	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {

		// Unlike the FrameLayout version, margins are ignored: each child spec comes only from the
		// parent spec, the space already used and the layout-params size. The cast expects
		// FrameLayout params on every child.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

		final int childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
				parentWidthMeasureSpec, widthUsed, lp.width);
		final int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(
				parentHeightMeasureSpec, heightUsed, lp.height);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A cell that is not VISIBLE lays out nothing, so its children keep their earlier
		// positions.
		if (getVisibility() == View.VISIBLE) {
			bounds.left = getPaddingLeft();
			bounds.top = getPaddingTop();
			bounds.right = r - l - getPaddingRight();
			bounds.bottom = b - t - getPaddingBottom();
			
			contentRect.left = bounds.left + horizontalInset;
			contentRect.top = bounds.top + topInset;
			contentRect.right = bounds.right - horizontalInset;
			contentRect.bottom = bounds.bottom - bottomInset;
			
			// handle the square stuff
			final int heightForSquare = image.getMeasuredHeight();
			// The image's measured height from onMeasure sets the square's height, and the
			// container and overlay reuse it so all three overlap exactly.
			image.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + heightForSquare);
			
			if (container.getVisibility() != View.GONE) {
				container.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + heightForSquare);
			}

			if (imageOverlay.getVisibility() != View.GONE) {
				imageOverlay.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.top + heightForSquare);
			}

			// The ripple spans the bounds inside padding, not the inset content area.
			rippleView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
			
			// right now we have the whole area.  accounting for the square image
			contentRect.top += heightForSquare;

			// next, lay out the group info
			final int iconWidth = icon.getMeasuredWidth();
			final int groupNameHeight = groupName.getMeasuredHeight();
			// Centers the name row vertically in the strip below the square. For example, a 40px
			// strip and a 20px name give an anchor 10px below the strip's top.
			int groupNameAnchor = contentRect.top + ((contentRect.bottom - contentRect.top - groupNameHeight) / 2);

			// The icon is centered on the name row; if the icon is taller than the name, the
			// offset is negative and the icon rises above the anchor.
			int iconTop = groupNameAnchor + (groupNameHeight - icon.getMeasuredHeight()) / 2;
			icon.layout(contentRect.left, iconTop, contentRect.left + iconWidth, iconTop + icon.getMeasuredHeight());
			// The name starts right after the icon and keeps its measured width, which onMeasure
			// limited to the space left after the icon and the heart count.
			groupName.layout(contentRect.left + iconWidth, groupNameAnchor, contentRect.left + iconWidth + groupName.getMeasuredWidth() , groupNameAnchor + groupNameHeight);
			
			// Now heartCount centered vertically on the group name
			int heartTop = groupNameAnchor + (groupNameHeight - heartCount.getMeasuredHeight()) / 2;
			// The heart count is right-aligned to the content edge.
			heartCount.layout(contentRect.right - heartCount.getMeasuredWidth() , heartTop, contentRect.right, heartTop + heartCount.getMeasuredHeight());

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// do initial calculations of the padding and constants
		int paddingX = getPaddingLeft() + getPaddingRight();
		// Padding plus both horizontal insets are counted as already used. With 10px of padding,
		// 6px of insets and a 200px exact spec, 184px are left for the image.
		int insetX = horizontalInset * 2;
		int paddingY = getPaddingTop() + getPaddingBottom();
		int insetY = topInset + bottomInset;
		int excessWidth = paddingX + insetX;
		
		measureChildWithMargins(image, widthMeasureSpec, excessWidth, heightMeasureSpec, 0);
		// The image's measured width and height become EXACTLY specs, so the container and overlay
		// match the square. Like onLayout, this skips them when they are GONE.
		final int spec = MeasureSpec.makeMeasureSpec(image.getMeasuredWidth(), MeasureSpec.EXACTLY);
		
		// we took care of padding, now let's draw our square
		final int squareHeight = MeasureSpec.makeMeasureSpec(image.getMeasuredHeight(), MeasureSpec.EXACTLY);
		
		if (container.getVisibility() != View.GONE) {
			container.measure(spec, squareHeight);	
		}

		if (imageOverlay.getVisibility() != View.GONE) {
			imageOverlay.measure(spec, squareHeight);
		}

		// measure the icon, heart count and group name
		measureChildWithMargins(icon, widthMeasureSpec, excessWidth, heightMeasureSpec, 0);
		// Each measured width is added to the used width, so the name gets only what remains. For
		// example, 184px, minus a 24px icon and a 40px count, leaves 120px.
		excessWidth += icon.getMeasuredWidth();

		measureChildWithMargins(heartCount, widthMeasureSpec, excessWidth, heightMeasureSpec, 0);
		excessWidth += heartCount.getMeasuredWidth();

		measureChildWithMargins(groupName, widthMeasureSpec, excessWidth, heightMeasureSpec, 0);
		
		// how big are we?
		int measuredWidth = paddingX + insetX + image.getMeasuredWidth();
		measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);
		// Only the group name's height is added for the info row, and resolveSize reconciles both
		// totals with the parent's specs.
		int measuredHeight = paddingY + insetY + image.getMeasuredHeight() + groupName.getMeasuredHeight();
		measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
		
		// the ripple view spans the cell without the insets
		rippleView.measure(
				MeasureSpec.makeMeasureSpec(measuredWidth - insetX, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measuredHeight - insetY, MeasureSpec.EXACTLY)
				);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	public void setW(W w) {
		super.setW(w);
		// Bitmaps are cleared before any load so the previous whisper's images do not linger.
		image.setImageBitmap(null);
		icon.setImageBitmap(null);
		
		// A null whisper hides the cell with GONE. Otherwise the cell is made visible again,
		// because a reused cell may have been hidden before.
		if (this.whisper != null) {
			setVisibility(View.VISIBLE);
			WUtil.loadWhisperImage(whisper, image, true);
			
			if (w.video) {
				photoView.setVisibility(View.VISIBLE);
				// The overlay file is loaded only for the user's own video whisper that has a mock
				// video url and no video url, and only if the file exists. An IOException while
				// resolving the file is printed.
				if (whisper.mine && whisper.videoUrl == null && whisper.mockVideoUrl != null) {
					try {
						if (WUtil.getWhisperOverlayFile(whisper).exists()) {
							imageOverlay.setVisibility(View.VISIBLE);
							Whisper.picasso.load(WUtil.getWhisperOverlayFile(whisper)).fit().into(imageOverlay);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					imageOverlay.setVisibility(View.GONE);
				}
			} else {
				photoView.setVisibility(View.GONE);
				imageOverlay.setVisibility(View.GONE);
			}
			
			heartCount.setText(WUtil.formatCount(getContext(), whisper.hearts, 4));
			groupName.setText(whisper.toPlaceDisplayName);

			// The place's home image is loaded into the icon through Picasso, cropped to fit, with
			// a loading placeholder and the tribe icon on error. Without a url, the tribe icon is
			// set directly.
			if (!TextUtils.isEmpty(whisper.toPlaceImageUrlHome)) {
				Whisper.picasso
						.load(whisper.toPlaceImageUrlHome)
						.fit()
						.centerCrop()
						.placeholder(R.drawable.w_loading_small)
						.error(R.drawable.tribe_feed_icon).into(icon);
			} else {
				icon.setImageResource(R.drawable.tribe_feed_icon);
			}
			
		} else {
			setVisibility(View.GONE);
		}
	}
}
