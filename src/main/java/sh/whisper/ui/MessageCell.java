/*
 * Renders one chat message row and rebinds it in place, choosing between an image attachment, an
 * animated GIF taken from a "/giphy" text, or plain linkified text. bind is the entry point: it
 * finds the child views on first use, lets shouldRebind skip work for an unchanged image message,
 * and then resets margins, bubble, retry state, timestamp and sending spinner. Image data goes
 * from bind into setImage directly, or through fetchImage, which loads a local file via Picasso
 * into this cell. When there is no local file, fetchImage first downloads the attachment and then
 * calls itself again. onBitmapLoaded posts to setImage, which drops the bitmap if pendingMessage
 * no longer equals the bound message. Taps go through clickListener to the MessageTouchListener
 * set by setShowImagesListener. getDrawable, showSendingState and setupMessageCellLayout all need
 * a prior bind.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.Message2;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * The cell is its own Picasso Target, so fetchImage loads straight into it and onBitmapLoaded
 * receives the result.
 */
public class MessageCell extends LinearLayout implements Target, WRequestListener {
	private static final String logTag = "MessageCell";
	/**
	 * Used when the message is from a different day-of-year than now, e.g. "3:05 PM, March 04";
	 * TIME_FORMAT alone gives "3:05 PM".
	 */
	private static final String DATE_TIME_FORMAT = "h:mm a, MMMM dd";
	private static final String TIME_FORMAT = "h:mm a";
	/**
	 * These are in dp and are converted to pixels in the text branch of bind.
	 */
	private static final int BUBBLE_PADDING_VERTICAL = 7;
	private static final int BUBBLE_PADDING_HORIZONTAL = 14;
	private static final int VERTICAL_MARGIN_LARGE = Whisper.getAppContext()
		.getResources().getDimensionPixelSize(R.dimen.message_cell_vertical_margin_large);
	private static final int VERTICAL_MARGIN_SMALL = Whisper.getAppContext()
		.getResources().getDimensionPixelSize(R.dimen.message_cell_vertical_margin_small);
	private static final int GIF_HORIZONTAL_MARGIN = Whisper.getAppContext()
		.getResources().getDimensionPixelSize(R.dimen.gif_message_cell_horizontal_margin);
	private static final int HORIZONTAL_MARGIN = Whisper.getAppContext()
		.getResources().getDimensionPixelSize(R.dimen.message_cell_horizontal_margin);
	private static final int RIGHT_HORIZONTAL_MARGIN = Whisper.getAppContext()
		.getResources().getDimensionPixelSize(R.dimen.message_right_cell_horizontal_margin);
	/**
	 * These layout param objects are static and shared by every cell, so changing one changes
	 * every cell that uses it; the lastInStack step in bind copies one instead of editing it.
	 */
	private static final LinearLayout.LayoutParams PARAMS_NONE;
	private static final LinearLayout.LayoutParams PARAMS_TOP;
	private static final LinearLayout.LayoutParams PARAMS_MIDDLE;
	private static final LinearLayout.LayoutParams PARAMS_BOTTOM;
	private static final RelativeLayout.LayoutParams LEFT_ALIGNED_PARAMS;
	private static final RelativeLayout.LayoutParams RIGHT_ALIGNED_PARAMS;
	private static final RelativeLayout.LayoutParams LEFT_ALIGNED_MARGIN_PARAMS;
	private static final RelativeLayout.LayoutParams CENTERED_PARAMS;
	private static final RelativeLayout.LayoutParams RIGHT_ALIGNED_MARGIN_PARAMS;
	/**
	 * The message currently shown; shouldRebind compares incoming models against it.
	 */
	private Message2 message;
	/**
	 * The message an image load was started for; setImage shows a bitmap only if this still equals
	 * message.
	 */
	private Message2 pendingMessage;

	private RelativeLayout messageCell;
	private WTextView messageText;
	private RoundedImageView messageImage;
	private SimpleDraweeView gifView;
	private LinearLayout messageAndErrorContainer;
	private RelativeLayout messageContainer;
	private RelativeLayout timestampContainer;
	private WTextView timestampText;
	private ImageView failedIcon;
	private WButton acceptButton;
	private WProgressBar sendingAnimation;
	private LinearLayout iconsContainer;

	private MessageTouchListener touchListener;
	/**
	 * Holds the full bitmap only when it is shown unpixelated; the message_image click does
	 * nothing while this is null.
	 */
	private Bitmap image;

	public int position = -1;

	/**
	 * Chooses the vertical margins in setupMessageCellLayout: large at an outer edge, small at an
	 * edge shared with a neighbour.
	 */
	public enum Grouping {
		NONE, TOP, MIDDLE, BOTTOM
	}

	static {
	// width, height
		PARAMS_NONE = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		PARAMS_TOP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		PARAMS_MIDDLE = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		PARAMS_BOTTOM = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		LEFT_ALIGNED_PARAMS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		RIGHT_ALIGNED_PARAMS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		LEFT_ALIGNED_MARGIN_PARAMS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		CENTERED_PARAMS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		RIGHT_ALIGNED_MARGIN_PARAMS = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// Margins per grouping: NONE is large/large, TOP is large/small, MIDDLE is small/small,
		// BOTTOM is small/large, so adjacent grouped cells sit closer together.
		PARAMS_NONE.setMargins(0, VERTICAL_MARGIN_LARGE, 0, VERTICAL_MARGIN_LARGE);
		PARAMS_TOP.setMargins(0, VERTICAL_MARGIN_LARGE, 0, VERTICAL_MARGIN_SMALL);
		PARAMS_MIDDLE.setMargins(0, VERTICAL_MARGIN_SMALL, 0, VERTICAL_MARGIN_SMALL);
		PARAMS_BOTTOM.setMargins(0, VERTICAL_MARGIN_SMALL, 0, VERTICAL_MARGIN_LARGE);
		LEFT_ALIGNED_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		LEFT_ALIGNED_PARAMS.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
		LEFT_ALIGNED_PARAMS.setMargins(0, 0, HORIZONTAL_MARGIN, 0);
		RIGHT_ALIGNED_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RIGHT_ALIGNED_PARAMS.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
		// Own messages without GIF use RIGHT_HORIZONTAL_MARGIN on the left; the MARGIN variants
		// below use HORIZONTAL_MARGIN and are applied to GIF cells.
		RIGHT_ALIGNED_PARAMS.setMargins(RIGHT_HORIZONTAL_MARGIN, 0, 0, 0);
		LEFT_ALIGNED_MARGIN_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		LEFT_ALIGNED_MARGIN_PARAMS.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
		LEFT_ALIGNED_MARGIN_PARAMS.setMargins(0, 0, HORIZONTAL_MARGIN, 0);
		RIGHT_ALIGNED_MARGIN_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RIGHT_ALIGNED_MARGIN_PARAMS.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
		RIGHT_ALIGNED_MARGIN_PARAMS.setMargins(HORIZONTAL_MARGIN, 0, 0, 0);
		CENTERED_PARAMS.addRule(RelativeLayout.CENTER_HORIZONTAL);
		CENTERED_PARAMS.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
		CENTERED_PARAMS.setMargins(0, 0, 0, 0);
	}

	/**
	 * Child views are not looked up here; bind calls getViews on first use.
	 */
	public MessageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean viewsInitialized = false;

	/**
	 * Must run before any other method touches the child fields; bind guarantees this through
	 * viewsInitialized.
	 */
	private void getViews() {
		viewsInitialized = true;
		messageText = this.findViewById(R.id.message_text);
		messageAndErrorContainer = this.findViewById(R.id.message_and_error_container);
		messageCell = this.findViewById(R.id.message_cell);
		messageContainer = this.findViewById(R.id.message_container);
		acceptButton = this.findViewById(R.id.button_image_accept);
		timestampContainer = this.findViewById(R.id.timestamp_container);
		timestampText = this.findViewById(R.id.timestamp_text);
		messageImage = this.findViewById(R.id.message_image);
		gifView = this.findViewById(R.id.message_gif);
		messageImage.setCornerRadius((int) getResources().getDimension(R.dimen.chat_bubble_corner_radius));
		failedIcon = this.findViewById(R.id.message_failed_icon);
		sendingAnimation = this.findViewById(R.id.message_sending_animation);
		iconsContainer = this.findViewById(R.id.icons_container);
	}

	/**
	 * Minimum size of the pixelated grid in scaleBitmap, width by height.
	 */
	private static final int SCALE_WIDTH = 12;
	private static final int SCALE_HEIGHT = 17;

	// Pixelates the bitmap by shrinking it to a few pixels and scaling it back to its original size.
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Bitmap tempBitmap = null;
		try {
			float initialWidth = bitmap.getWidth();
			float initialHeight = bitmap.getHeight();
			float scaleWidth = SCALE_WIDTH / initialWidth;
			float scaleHeight = SCALE_HEIGHT / initialHeight;

			// The larger factor makes both sides reach about 12 by 17 before truncation. For
			// example, 600x400 gives 0.02 and 0.0425, so 0.0425 is used, which scales to 25x17 and
			// then back to 600x400.
			float scale = Math.max(scaleWidth, scaleHeight);

			float newPreScaleWidth = initialWidth * scale;
			float newPreScaleHeight = initialHeight * scale;

			// Filtering is off in both steps, so the enlarged pixels keep hard edges.
			tempBitmap = Bitmap.createScaledBitmap(bitmap, (int) newPreScaleWidth, (int) newPreScaleHeight, false);
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int) initialWidth, (int) initialHeight, false);

		} catch (OutOfMemoryError error) {
			FirebaseCrashlytics.getInstance().recordException(new Exception(error));
			// On out-of-memory the error is reported and null is returned; setImage then leaves
			// the current drawable in place.
			tempBitmap = null;
		}
		return tempBitmap;
	}

	/**
	 * Returns the image size scaled so that its side that is larger relative to the screen matches
	 * the screen exactly, up or down. On a 1080x1920 display, 2160x1920 gives ratios 2 and 1 and
	 * becomes 1080x960, while 540x480 is scaled up to the same 1080x960. A missing file, or a
	 * result that isn't positive, yields an empty Rect.
	 */
	public static Rect getScaledImageDimensions2(File imageFile) {
		Rect rect = new Rect();
		if (imageFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the header dimensions; no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			DisplayMetrics metrics = Whisper.getAppContext().getResources().getDisplayMetrics();
			float displayWidth = metrics.widthPixels;
			float displayHeight = metrics.heightPixels;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

			float widthRatio = options.outWidth / displayWidth;
			float heightRatio = options.outHeight / displayHeight;

			float maxRatio = Math.max(widthRatio, heightRatio);

			// If both dimensions are 0, maxRatio is 0 and 0/0 is NaN, which casts to 0, so the
			// zero-size branch below is taken.
			int scaledWidth = (int) (options.outWidth / maxRatio);
			int scaledHeight = (int) (options.outHeight / maxRatio);

			if (scaledWidth > 0 && scaledHeight > 0) {
				rect.set(0, 0, scaledWidth, scaledHeight);
			} else {
				FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - getScaledImageDimensions() - Image had zero dimension."));
			}
		} else {
			Logger2.error(logTag, "MessageCell - getScaledImageDimensions() - Image did not exist.");
			FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - getScaledImageDimensions() - Image did not exist."));
		}
		return rect;
	}

	/**
	 * Non-image messages always rebind. Two image messages rebind only if localId, visible, sent
	 * or retry differ, or if hasAttachment differs while no full image is held (&& binds tighter
	 * than ||). This avoids restarting the image load for the same picture. A retry model also
	 * forces a rebind whenever the failed icon is not showing yet.
	 */
	private boolean shouldRebind(Message2 model){
		boolean should = false;
		if(message == null || !message.isImage || !model.isImage) {
			should = true;
		} else if(message.localId != model.localId || message.visible != model.visible|| message.sent != model.sent
				||  message.hasAttachment != model.hasAttachment && image == null || message.retry != model.retry){
			should = true;
		}
		if(model.retry && failedIcon.getVisibility() != VISIBLE){
			should = true;
		}
		return should;
	}

	/**
	 * Own messages, or messages already marked hasAttachment, are read from WUtil.chatDir. The
	 * file is named by messageId, or by localId when messageId is empty. Any other message is
	 * downloaded first.
	 */
	private void fetchImage(){
		if(message.hasAttachment || message.mine){
			File imageFile;
			if(!TextUtils.isEmpty(message.messageId)){
				imageFile = new File(WUtil.chatDir, message.messageId);
			} else {
				imageFile = new File(WUtil.chatDir, String.valueOf(message.localId));
			}
			if(imageFile.exists()){
				Rect rect = getScaledImageDimensions2(imageFile);
				int width = rect.width();
				int height = rect.height();

				// Sizing the placeholder from the scaled dimensions gives the bubble the right
				// orientation before the bitmap arrives.
				setImageSize(width, height);
				messageImage.setImageDrawable(getResources().getDrawable(R.drawable.w_loading_medium));
				// Recorded before the load starts, so setImage can tell whether the bitmap still
				// belongs to this binding.
				pendingMessage = message;
				if(width > 0 && height > 0){
					Whisper.picasso.load(imageFile).resize(width, height).into(this);
				} else {
					FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - getImage() - Image had zero dimension."));
				}
			} else {
				Logger2.error(logTag, "MessageCell - getImage() - Image did not exist.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - getImage() - Image did not exist."));
			}
		} else {
			WhisperRemoteClient client = WhisperRemoteClient.getInstance();
			// Captured so the download callback can tell whether the cell still shows this message
			// when it finishes.
			final Message2 requested = message;
			client.downloadAttachment2(message.messageId, message.localId, new WRequestListener() {
				@Override
				public void onComplete(int statusCode, boolean error, Bundle result) {
					if(statusCode == WhisperRemoteClient.IMAGE_DOWNLOAD){
						post(new Runnable() {
							@Override
							public void run() {
								// Compared by reference; if the cell was bound to another message
								// meanwhile, the result is ignored. Otherwise hasAttachment is set
								// and the recursive call takes the local-file branch.
								if(requested == message) {
									message.hasAttachment = true;
									fetchImage();
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Only orientation is used: wider-than-tall gets the landscape dimens, and square or taller
	 * gets the portrait ones. The accept button gets the same size so it covers the image exactly.
	 */
	private void setImageSize(int width, int height){
		int biggerDimension = getResources().getDimensionPixelSize(R.dimen.chat_image_larger_side);
		int smallerDimension = getResources().getDimensionPixelSize(R.dimen.chat_image_smaller_side);

		if(width > height){
			messageImage.setLayoutParams(new RelativeLayout.LayoutParams(biggerDimension, smallerDimension));
			acceptButton.setLayoutParams(new RelativeLayout.LayoutParams(biggerDimension, smallerDimension));
		} else {
			messageImage.setLayoutParams(new RelativeLayout.LayoutParams(smallerDimension, biggerDimension));
			acceptButton.setLayoutParams(new RelativeLayout.LayoutParams(smallerDimension, biggerDimension));

		}
	}

	/**
	 * Only an own message with retry set shows the failed icon and makes the bubble tappable. The
	 * else branch clears listeners but keeps the background, which bind sets just before calling
	 * this.
	 */
	private void updateRetryState(){
		if(message.mine && message.retry) {			
			failedIcon.setVisibility(VISIBLE);
			failedIcon.setClickable(true);
			failedIcon.setOnClickListener(clickListener);
			messageContainer.setBackgroundResource(R.drawable.message_bubble_retry);
			messageContainer.setClickable(true);
			messageContainer.setOnClickListener(clickListener);
		} else {
			failedIcon.setVisibility(GONE);
			failedIcon.setClickable(false);
			failedIcon.setOnClickListener(null);
			messageContainer.setClickable(false);
			messageContainer.setOnClickListener(null);
		}
	}

	private void updateTimestamp(){
		timestampContainer.setVisibility(VISIBLE);
		Date messageDate = new Date(message.timestamp);
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(new Date());
		// Only day-of-year is compared, so a message from the same day number in another year also
		// shows just the time.
		int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
		currentCalendar.setTime(messageDate);
		int messageDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
		SimpleDateFormat ft = messageDay != currentDay ? new SimpleDateFormat(DATE_TIME_FORMAT) : new SimpleDateFormat(TIME_FORMAT);
		String dateString = ft.format(messageDate);
		timestampText.setText(dateString);
	}

	/**
	 * Runs on the UI thread, either from bind or posted by onBitmapLoaded. A late bitmap for a
	 * previously bound message fails the equals check and is only logged.
	 */
	private synchronized void setImage(final Bitmap bitmap){
		Logger2.debug(logTag, "setImage() id = " + message.localId);
		if(pendingMessage.equals(message)) {
			// The bubble background is dropped so the image stands alone.
			messageContainer.setBackground(null);
			setImageSize(bitmap.getWidth(), bitmap.getHeight());
			// With visible set, a pixelated copy is shown under a translucent dark accept button,
			// alpha 150 of 255. image stays null, so the full bitmap is not offered for viewing.
			if(message.visible){
				image = null;
				PaintDrawable drawable = new PaintDrawable(Color.argb(150, 0, 0, 0));
				drawable.setCornerRadius(getResources().getDimension(R.dimen.chat_bubble_corner_radius));
				acceptButton.setBackground(drawable);
				acceptButton.setVisibility(VISIBLE);
				acceptButton.setOnClickListener(clickListener);
				Bitmap scaledBitmap = scaleBitmap(bitmap);
				if(scaledBitmap != null) {
					messageImage.setVisibility(VISIBLE);
					messageImage.setImageBitmap(scaledBitmap);
				}
			} else {
				// Otherwise the full bitmap is shown and kept in image, so a tap can open it.
				image = bitmap;
				messageImage.setImageBitmap(bitmap);
				messageImage.setVisibility(VISIBLE);
				messageImage.setClickable(true);
				messageImage.setOnClickListener(clickListener);
				acceptButton.setVisibility(GONE);
			}
			messageContainer.setClickable(false);
			messageContainer.setOnClickListener(null);
		} else {
			Logger2.error(logTag, "onBitmapLoaded but M object changed.");
		}
	}

	/**
	 * Returns whatever messageImage currently holds: placeholder, pixelated copy or full bitmap.
	 */
	public Drawable getDrawable(){
		return messageImage.getDrawable();
	}

	public void showSendingState() {
		failedIcon.setVisibility(GONE);
		sendingAnimation.setVisibility(VISIBLE);
		// Text messages get the normal right bubble back in place of the retry bubble; image
		// messages keep their background.
		if (!message.isImage)
			messageContainer.setBackgroundResource(R.drawable.message_bubble_right);
		messageImage.setClickable(false);
		messageImage.setOnClickListener(null);
		messageContainer.setClickable(false);
		messageContainer.setOnClickListener(null);
	}

	/**
	 * One listener shared by several child views, dispatched on view id. Every branch checks for a
	 * null touchListener, so taps do nothing until setShowImagesListener is called.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.message_image:
					if(touchListener != null && image != null) {
						// An image message in retry state retries on tap instead of opening the
						// image.
						if (message.retry) {
							touchListener.retryMessage(message,MessageCell.this);
						} else {
							touchListener.showFullImage(image);
						}
					}
					break;
				case R.id.button_image_accept:
					if(touchListener != null) {
						touchListener.setImageAcceptance(message, true);
					}
					break;
				case R.id.message_container:
				case R.id.message_failed_icon:
					// The bubble and failed icon only act when retry is set, matching the
					// listeners attached by updateRetryState.
					if(touchListener != null && message.retry) {
						touchListener.retryMessage(message,MessageCell.this);
					}
					break;
			}
		}
	};

	@Override
	public void onPrepareLoad(Drawable drawable) {

	}

	@Override
	public void onBitmapFailed(Exception e, Drawable drawable) {
		Logger2.error(logTag, "onBitmapFailed");
		FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - onBitmapFailed()"));
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
		if(bitmap != null){
			// Deferred to the view's message queue; the pendingMessage check in setImage runs only
			// when the runnable executes.
			messageImage.post(new Runnable() {
				@Override
				public void run() {
					setImage(bitmap);
				}
			});
		} else {
			FirebaseCrashlytics.getInstance().recordException(new Exception("MessageCell - onBitmapLoaded() - Null bitmap."));
		}
	}

	@Override
	public void onComplete(int statusCode, boolean error, Bundle result) {
		// Marks whatever message is bound when the posted runnable runs, then loads it from disk
		// through fetchImage.
		if(statusCode == WhisperRemoteClient.IMAGE_DOWNLOAD){
			post(new Runnable() {
				@Override
				public void run() {
					message.hasAttachment = true;
					fetchImage();
				}
			});
		}
	}

	/**
	 * Link clickability is applied on every call, but everything else happens only when
	 * shouldRebind approves. For an unchanged image message, new grouping, timestamp or
	 * lastInStack values are not applied.
	 */
	public synchronized void bind(Message2 model, Grouping grouping, boolean lastInStack, boolean showTimestamp, Bitmap bitmap, boolean linksClickable, int maxWidth) {
		if (!viewsInitialized) getViews();
		messageText.setLinksClickable(linksClickable);

		if(shouldRebind(model)) {			
			// Stops a load started for the previous message from delivering to this cell.
			Whisper.picasso.cancelRequest(this);
			message = model;
			setupMessageCellLayout(grouping);
			if(message.mine) {
				messageContainer.setBackgroundResource(R.drawable.message_bubble_right);
			} else {
				messageContainer.setBackgroundResource(R.drawable.message_bubble_left);
			}
			// Listeners, visibility and the held image from an earlier message are reset before
			// the new content is set up.
			updateRetryState();
			image = null;
			messageImage.setClickable(false);
			gifView.setClickable(false);
			messageImage.setOnClickListener(null);
			gifView.setVisibility(GONE);
			acceptButton.setVisibility(GONE);
			if (message.isImage) {
				messageImage.setImageDrawable(getResources().getDrawable(R.drawable.w_loading_medium));
				if (message.mine) {
					messageContainer.setBackgroundResource(R.drawable.message_bubble_right);
				} else {
					messageContainer.setBackgroundResource(R.drawable.message_bubble_left);
				}

				// Zero padding lets the image fill the bubble.
				messageContainer.setPadding(0, 0, 0, 0);
				messageText.setVisibility(View.GONE);
				// Set before setImage, which checks it; a supplied bitmap skips loading entirely.
				pendingMessage = message;
				if (bitmap != null) {
					setImage(bitmap);
				} else {
					fetchImage();
				}
			} else {
				messageImage.setImageBitmap(null);
				messageImage.setVisibility(GONE);
				// GIF messages have the form "/giphy <url> <width> <height>"
				if (message.text != null && message.text.split(" ").length == 4 && message.text.split(" ")[0].equals("/giphy")) {
					messageText.setVisibility(View.GONE);
					String[] text = message.text.split(" ");
					gifView.setVisibility(VISIBLE);
					gifView.setClickable(true);
					Integer w;
					Integer h;
					try {
						w = Integer.valueOf(text[2]);
						h = Integer.valueOf(text[3]);
					} catch (NumberFormatException e) {
						w = -1;
						h = -1;
					}
					// Unparsable or negative sizes fall back to 200x200.
					if (h < 0 || w < 0){
						h = 200;
						w = 200;
					}

					// The normal size fits 60% of maxWidth and is capped at 3x; the selected size
					// fits the full maxWidth and is capped at 5x. Both factors divide by the
					// width. With maxWidth 1000 and a 200x150 GIF, wScaled is 3, giving 600x450,
					// and hScaled is 5, giving 1000x750. A 100x80 GIF hits both caps: 300x240 and
					// 500x400.
					float f = (float) maxWidth;
					float wScaled = ( f * .60f) / ((float)w);
					float hScaled = f / ((float)w);

					Integer normalScaledWidth;
					Integer normalScaledHeight;
					Integer selectScaledWidth;
					Integer selectScaledHeight;

					if(wScaled <= 3f){
						normalScaledWidth = Math.round((float)w * wScaled);
						normalScaledHeight = Math.round((float)h * wScaled);
					} else {
						normalScaledWidth = w * 3;
						normalScaledHeight = h * 3 ;
					}
					if(hScaled <= 5f){
						selectScaledWidth = Math.round((float)w * hScaled);
						selectScaledHeight = Math.round((float)h * hScaled);
					} else {
						selectScaledWidth = w * 5;
						selectScaledHeight = h * 5;
					}
					// When selected, the container keeps only the BELOW rule and loses left/right
					// alignment, so the enlarged GIF starts at the parent's left edge.
					if (message.selected) {
						gifView.setLayoutParams(new RelativeLayout.LayoutParams(selectScaledWidth, selectScaledHeight));
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
						messageAndErrorContainer.setLayoutParams(lp);
					} else {
						gifView.setLayoutParams(new RelativeLayout.LayoutParams(normalScaledWidth, normalScaledHeight));
						if (message.mine) {
							messageAndErrorContainer.setLayoutParams(RIGHT_ALIGNED_MARGIN_PARAMS);
						} else {
							messageAndErrorContainer.setLayoutParams(LEFT_ALIGNED_MARGIN_PARAMS);
						}

					}
					// OVERLAY_COLOR paints white outside the rounded corners, so the rounding only
					// looks right on a white background.
					gifView.getHierarchy().setRoundingParams(new RoundingParams()
							.setRoundAsCircle(false)
							.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR)
							.setOverlayColor(getResources().getColor(R.color.White))
					.setCornersRadius(getResources().getDimension(R.dimen.chat_bubble_corner_radius)));

					// Toggles selected on the model itself, so the next bind reads the same state
					// at the check above. It reuses the sizes computed in this binding.
					gifView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (message.selected) {
								message.selected = false;
								gifView.setLayoutParams(new RelativeLayout.LayoutParams(normalScaledWidth, normalScaledHeight));
								if (message.mine) {
									messageAndErrorContainer.setLayoutParams(RIGHT_ALIGNED_MARGIN_PARAMS);
								} else {
									messageAndErrorContainer.setLayoutParams(LEFT_ALIGNED_MARGIN_PARAMS);
								}
							} else {
								message.selected = true;
								gifView.setLayoutParams(new RelativeLayout.LayoutParams(selectScaledWidth, selectScaledHeight));
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
								lp.addRule(RelativeLayout.BELOW, R.id.timestamp_container);
								messageAndErrorContainer.setLayoutParams(lp);
							}

						}
					});

					// The URL is the second token; auto-play starts the animation once the image
					// loads.
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(text[1]))
							.setImageDecodeOptions(ImageDecodeOptions.newBuilder()
									.setDecodePreviewFrame(true)
									.build())
							.build();
					AbstractDraweeController controller =
							Fresco.newDraweeControllerBuilder()
									.setImageRequest(request)
									.setAutoPlayAnimations(true)
									.build();
					gifView.setController(controller);
					messageContainer.setPadding(0,0,0,0);

				} else {
					messageText.setText(message.text);					
					messageText.setVisibility(View.VISIBLE);					
					gifView.setVisibility(GONE);
					// Linkify runs after setText, because it scans the text that is already set.
					Linkify.addLinks(messageText, Linkify.ALL);					
					if(message.mine) {
						messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.MessageBubbleMineText));
						messageText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.MessageBubbleMineLink));
					} else {
						messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.MessageBubbleTheirsText));
						messageText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.MessageBubbleTheirsLink));
					}
					// Converts the dp constants for the current density; at density 2.0 this gives
					// 28px horizontal and 14px vertical.
					int bubbleHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUBBLE_PADDING_HORIZONTAL, getResources().getDisplayMetrics());
					int bubbleVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUBBLE_PADDING_VERTICAL, getResources().getDisplayMetrics());
					messageContainer.setPadding(bubbleHorizontal, bubbleVertical, bubbleHorizontal, bubbleVertical);
				}
			}
			// setupMessageCellLayout has already set one of the shared PARAMS objects, so a fresh
			// copy is made with its bottom margin doubled. For example, BOTTOM becomes twice
			// VERTICAL_MARGIN_LARGE.
			if(lastInStack){
				LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)messageCell.getLayoutParams());
				LinearLayout.LayoutParams messageCellParams = new LinearLayout.LayoutParams(layoutParams.width, layoutParams.height);
				messageCellParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin * 2);
				messageCell.setLayoutParams(messageCellParams);
			}
			if(showTimestamp){
				updateTimestamp();
			} else {
				timestampContainer.setVisibility(GONE);
			}
			// The spinner shows only for an own message that is neither sent nor marked for retry.
			if(message.mine) {
				if (!message.sent && !message.retry)
					sendingAnimation.setVisibility(VISIBLE);
				else
					sendingAnimation.setVisibility(GONE);
			} else {
				sendingAnimation.setVisibility(GONE);
			}
		}
	}


	/**
	 * Callbacks fired by clickListener. retryMessage receives the cell along with the message.
	 */
	public interface MessageTouchListener {
		void showFullImage(Bitmap bitmap);
		void setImageAcceptance(Message2 message, boolean isAccepted);

		void retryMessage(Message2 message, MessageCell cell);
	}

	/**
	 * Needs message to be set. Grouping picks the vertical margins the same way for both sides,
	 * and ownership picks right or left alignment and whether the icons container shows.
	 */
	public void setupMessageCellLayout(Grouping grouping) {
		if(message.mine) {						
			switch(grouping) {
				case NONE:						
					messageCell.setLayoutParams(PARAMS_NONE);
					break;
				case TOP:
					messageCell.setLayoutParams(PARAMS_TOP);
					break;
				case MIDDLE:					
					messageCell.setLayoutParams(PARAMS_MIDDLE);
					break;
				case BOTTOM:					
					messageCell.setLayoutParams(PARAMS_BOTTOM);
					break;				
			}
			
			messageAndErrorContainer.setLayoutParams(RIGHT_ALIGNED_PARAMS);
			iconsContainer.setVisibility(VISIBLE);
		} else {						
			switch(grouping) {
				case NONE:						
					messageCell.setLayoutParams(PARAMS_NONE);
					break;
				case TOP:
					messageCell.setLayoutParams(PARAMS_TOP);
					break;
				case MIDDLE:					
					messageCell.setLayoutParams(PARAMS_MIDDLE);
					break;
				case BOTTOM:					
					messageCell.setLayoutParams(PARAMS_BOTTOM);
					break;				
			}
			messageAndErrorContainer.setLayoutParams(LEFT_ALIGNED_PARAMS);
			iconsContainer.setVisibility(GONE);
		}
	}

	/**
	 * Returns null before the first bind.
	 */
	public Message2 getM() {
		return message;
	}	

	/**
	 * Without a listener, every tap handler in clickListener does nothing.
	 */
	public void setShowImagesListener(MessageTouchListener l) {
		touchListener = l;
	}
}
