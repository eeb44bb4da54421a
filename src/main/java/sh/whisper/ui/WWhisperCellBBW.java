/*
 * Renders one whisper as a large list cell. It has a header with a place icon, a name and an
 * optional distance, and a square image that opens the whisper on a single tap and toggles a heart
 * on a double tap. Below sit heart and reply counts, a timestamp and up to two reply previews. The
 * constructor inflates the layout and caches every view, then setW binds the header, image and
 * replies from the whisper and feed fields it shares with WCell. The animating flag is shared by
 * playHeartFlash and reset so that one flash runs at a time.
 */
package sh.whisper.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.WUtil;

/**
 * Supplies cellTopContainer as the view the sticky-header adapter pins while this cell scrolls.
 */
public class WWhisperCellBBW extends WCell implements WStickyHeaderRecyclerViewAdapter.ViewWithStickyHeader{

	private ImageView headerIcon;
	private WTextView headerText;
	private WTextView distanceText;

	private View cellTopContainer;

	private WTextView heartCount;
	private WTextView replyCount;

	private WDoubleTapAspectImageView whisperImage;

	private ImageView heartFlash;
	private boolean animating;
	private AspectImageView overlayImage;

	private View replyContainer;
	private WTextView firstReply;
	private WTextView secondReply;
	private WTextView viewAllReplies;

	private WTextView timestamp;

	public WWhisperCellBBW(Context context, AttributeSet attrs) {
		// All view fields are looked up here, before any bind call, because the bind methods use
		// them without null checks.
		super(context, attrs, false);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.cell_whisper_big_beautiful, this);

		setupTopRowViews(v);

		setupWhisperImage(v);

		setupBottomRowViews(v);
	}

	private void setupBottomRowViews(View v) {
		heartCount = (WTextView)v.findViewById(R.id.cell_bbw_heart_count);
		heartCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleHeart();
			}
		});

		replyCount = (WTextView)v.findViewById(R.id.cell_bbw_reply_count);
		replyCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openReplyComposer();
			}
		});

		replyContainer = v.findViewById(R.id.cell_bbw_reply_container);

		firstReply = (WTextView)v.findViewById(R.id.first_reply);
		secondReply = (WTextView)v.findViewById(R.id.second_reply);
		viewAllReplies = (WTextView)v.findViewById(R.id.view_all_replies);

		timestamp = (WTextView)v.findViewById(R.id.bbw_timestamp);
	}

	private void setupTopRowViews(View v) {
		cellTopContainer = v.findViewById(R.id.cell_bbw_top_container);

		headerIcon = (ImageView)v.findViewById(R.id.header_icon);
		headerText = (WTextView)v.findViewById(R.id.header_text);
		distanceText = (WTextView)v.findViewById(R.id.distance);
	}

	private void setupWhisperImage(View v) {
		heartFlash = (ImageView)v.findViewById(R.id.cell_bbw_heart_flash);
		whisperImage = (WDoubleTapAspectImageView)v.findViewById(R.id.cell_bbw_whisper_image);
		whisperImage.setAspectRatio(1F);
		whisperImage.setWOnTapListener(new WDoubleTapAspectImageView.WOnTapListener() {
			@Override
			public void onSingleTap() {
				openBrowserFragment("list", whisperImage);
			}

			@Override
			public void onDoubleTap() {
				toggleHeart();
			}
		});

		// These lookups run on the cell itself, which works because the layout was inflated into
		// this view above.
		container = (FrameLayout)findViewById(R.id.cell_whisper_video_frame);
		photoView = (ImageView)findViewById(R.id.whisper_video_badge);
		overlayImage = (AspectImageView)findViewById(R.id.cell_whisper_image_overlay);
	}

	/**
	 * The icon is chosen in priority order: the place image URL, then the tribe icon, then the
	 * nearby or user icon by feed kind. Clearing the bitmap and cancelling any pending Picasso
	 * request first keeps a recycled cell from showing, or later receiving, the previous whisper's
	 * icon.
	 */
	private void bindHeader() {
		headerIcon.setImageBitmap(null);
		Whisper.picasso.cancelRequest(headerIcon);
		distanceText.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(whisper.toPlaceImageUrlList)) {
			Whisper.picasso.load(whisper.toPlaceImageUrlList)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.w_loading_small)
					.error(R.drawable.tribe_feed_icon)
					.into(headerIcon);
		} else if ("tribe".equals(whisper.toPlaceType)) {
			headerIcon.setImageResource(R.drawable.tribe_feed_icon);
		} else {
			if (feed.getFeedKind() == W.WType.WNearby) {
				headerIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbw_nearby_icon));
			} else {
				headerIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbw_user_icon));
			}
		}

		// The distance text is built only for Nearby feeds, and a null value leaves distanceText
		// GONE as set above.
		String nearbyDistance = null;
		if (feed.getFeedKind() == W.WType.WNearby) {
			nearbyDistance = getResources().getString(R.string.distance_meta_short, whisper.nearbyDistanceValue, whisper.nearbyDistanceUnit);
		}
		// Tribe and school places show the place name, and a verified feed gets a badge before it.
		// All other places show the whisper's location, or a generic fallback when it is empty.
		if ("tribe".equals(whisper.toPlaceType) || "school".equals(whisper.toPlaceType)) {
			WFeed f = SubscriptionsFragment.getFeedById(whisper.toPlaceId);
			if (f != null && f.isVerified()) {

				// The badge image replaces character 0, and character 1 stays as a gap. For
				// example, "Campus" becomes "  Campus" with the badge drawn over the first space.
				SpannableString ss = new SpannableString("  " + whisper.toPlaceDisplayName);
				ss.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				headerText.setText(ss);

			} else {
				headerText.setText(whisper.toPlaceDisplayName);
			}

			if (nearbyDistance != null) {
				distanceText.setText(nearbyDistance);
				distanceText.setVisibility(View.VISIBLE);
			}
		} else {
			if (TextUtils.isEmpty(whisper.location)) {
				headerText.setText(getResources().getString(R.string.browser_nav_bar_somewhere_text));
			} else {
				headerText.setText(whisper.location);
			}

			if (nearbyDistance != null) {
				distanceText.setText(nearbyDistance);
				distanceText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getStickyHeaderView() {
		return cellTopContainer;
	}

	/**
	 * Clearing both images stops a recycled cell from briefly showing stale content. Resetting
	 * animating is needed because playHeartFlash returns early while it is true, so a stuck flag
	 * would block every later flash in this cell.
	 */
	@Override
	public void reset() {
		super.reset();
		overlayImage.setImageDrawable(null);
		whisperImage.setImageDrawable(null);

		heartFlash.clearAnimation();
		animating = false;

		headerIcon.setImageDrawable(null);
	}

	/**
	 * Hands the bound whisper and the feed type to the reply composer through the event bus.
	 * Nothing happens when no whisper is bound, and feed must be set by then.
	 */
	protected void openReplyComposer() {
		if (whisper != null) {
			Bundle b = new Bundle();
			b.putParcelable("parent_wid", whisper);
			b.putString("reply_source", feed.getFeedType());

			EventBus.dispatchEvent("add_whisper_create_fragment", null, b);
		}
	}

	/**
	 * A whisper that is not hearted gets a heart added, markWhisperMe2 is called, both heart
	 * counters go up and the flash plays. Otherwise the heart is removed through markWhisperMe2Map
	 * and the counters go down, with no animation. Without a feed, the analytics call gets null
	 * for the feed name and id.
	 */
	protected void toggleHeart() {
		if (whisper == null) return;

		String feedName = null;
		String feedId = null;
		if (feed != null) {
			feedName = feed.getTitle();
			feedId = feed.getFeedId();
		}

		if (!whisper.hearted) {
			whisper.incrementHearts();
			WhisperRemoteClient.getInstance().markWhisperMe2(whisper);
			LikeCounter.count++;

			WhisperPreferences.incrementHearts();
			playHeartFlash();

			WhisperAnalytics.trackHeartToggle(true, "bbw", "list", whisper, feedName, feedId);
		} else {
			whisper.decrementHearts();
			WhisperRemoteClient.getInstance().markWhisperMe2Map(whisper);
			LikeCounter.count--;
			
			WhisperPreferences.decrementHearts();

			WhisperAnalytics.trackHeartToggle(false, "bbw", "list", whisper, feedName, feedId);
		}

		updateHeartCount();
	}

	/**
	 * The selected state and text colour follow whisper.hearted. The count shows blank at zero so
	 * the icon stands alone; otherwise WUtil.formatCountDefault formats it.
	 */
	protected void updateHeartCount() {
		if (whisper.hearted) {
			heartCount.setSelected(true);
			heartCount.setTextColor(getResources().getColor(R.color.WRed_v5));
		} else {
			heartCount.setSelected(false);
			heartCount.setTextColor(getResources().getColor(R.color.WMediumGrey_v5));	
		}

		final String hearts = whisper.hearts > 0 ? WUtil.formatCountDefault(getContext(), whisper.hearts) : "";
		heartCount.setText(hearts);
	}

	// Grows the heart over the image, then fades it out again
	private void playHeartFlash() {
		// The early return stops a rapid second double tap from restarting a flash that is still
		// running.
		if (heartFlash == null || animating) return;

		// In phase one the heart grows to full scale and 0.8 alpha over 350 ms. Its start listener
		// makes it visible and raises the animating flag.
		heartFlash.animate().alpha(0.8F).scaleX(1.0F).scaleY(1.0F).setDuration(350L).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				heartFlash.setVisibility(View.VISIBLE);
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When phase one ends, phase two is chained, fading the heart to fully transparent
				// over 200 ms.
				animation.removeAllListeners();
				heartFlash.animate().alpha(0F).setDuration(200L).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						animation.removeAllListeners();
						// The heart is hidden and scaled back to 0 so that the next flash grows
						// from nothing.
						heartFlash.setVisibility(View.INVISIBLE);
						heartFlash.setScaleX(0F);
						heartFlash.setScaleY(0F);
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						// A cancelled fade hides the heart and clears the flag so that later taps
						// can flash again.
						animation.removeAllListeners();
						heartFlash.setVisibility(View.INVISIBLE);
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animation.removeAllListeners();
				heartFlash.setVisibility(View.INVISIBLE);
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * The heart count is refreshed here as well, so each rebind shows the current heart state. The
	 * reply count is blank when there are no replies.
	 */
	private void bindReplies() {
		updateHeartCount();

		replyCount.setText(whisper.replies > 0 ? String.valueOf(whisper.replies) : "");

		timestamp.setText(WUtil.getTimeAgoLong(getContext(), whisper.timestamp));

		// The preview block appears only when a first reply nickname exists. Tapping it opens the
		// whisper, just as a single tap on the image does.
		if (whisper.replyOneNickname != null) {
			replyContainer.setVisibility(View.VISIBLE);

			replyContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openBrowserFragment("list", whisperImage);
				}
			});

			// The nickname is coloured over its own length only. For example, "sam" and "hi" give
			// "sam  hi" with the span over characters 0 to 3.
			String nickAndReply = whisper.replyOneNickname + "  " + whisper.replyOneText;
			SpannableStringBuilder ssb = new SpannableStringBuilder(nickAndReply);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.WDarkGrey_v5)), 0, whisper.replyOneNickname.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			firstReply.setText(ssb);

			if (whisper.replyTwoNickname != null) {
				nickAndReply = whisper.replyTwoNickname + "  " + whisper.replyTwoText;
				ssb = new SpannableStringBuilder(nickAndReply);
				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.WDarkGrey_v5)), 0, whisper.replyTwoNickname.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				secondReply.setText(ssb);
				secondReply.setVisibility(View.VISIBLE);
			} else {
				secondReply.setVisibility(View.GONE);
			}

			// Only two previews fit, so the view-all link shows when there are three or more
			// replies.
			if (whisper.replies > 2) {
				viewAllReplies.setVisibility(View.VISIBLE);
			} else {
				viewAllReplies.setVisibility(View.GONE);
			}
		} else {
			replyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * super.setW runs first to store the whisper and feed, which the three bind calls then read.
	 */
	@Override
	public void setW(W whisper) {
		super.setW(whisper);

		bindHeader();

		bindWhisperImage();

		bindReplies();
	}

	/**
	 * The bitmap is cleared before the thumbnail load so that a recycled cell shows blank until
	 * the new image arrives.
	 */
	protected void bindWhisperImage() {
		whisperImage.setImageBitmap(null);
		WUtil.loadWideThumbnailImage(whisper, whisperImage, null);

		// Videos get the video badge. For the user's own video with no videoUrl but a
		// mockVideoUrl, the local image file is drawn as an overlay when it exists.
		if (whisper.video) {
			photoView.setVisibility(View.VISIBLE);
			if (whisper.mine && whisper.videoUrl == null && whisper.mockVideoUrl != null) {
				try {
					if (WUtil.getWhisperImageFile(whisper).exists()) {
						overlayImage.setVisibility(View.VISIBLE);
						Whisper.picasso.load(WUtil.getWhisperImageFile(whisper))
								.fit()
								.into(overlayImage);
					}
				} catch (IOException e) {
					// If looking up the local file throws, the stack trace is printed and the
					// overlay's visibility is left unchanged.
					e.printStackTrace();
				}
			} else {
				overlayImage.setVisibility(View.GONE);
			}
		} else {
			photoView.setVisibility(View.GONE);
			overlayImage.setVisibility(View.GONE);
		}
	}
}
