/*
 * Builds an abstract message compose footer: each constructor inflates send_footer through
 * initView, which finds the text field, send and chooser buttons, an image preview and a
 * horizontal GIF tray, then calls the subclass hooks setListeners and setInitialSendText. User
 * actions are passed outward to a SendListener set from outside. An image send moves through
 * startLoading, which swaps the text field for a preview with a spinner and greys the send button,
 * and back through stopLoading or resetView, which restore the text field. The GIF tray's adapter
 * puts a spacer at position 0, so GIF i sits at adapter position i + 1.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Objects;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.GiphyMeta;
import sh.whisper.data.WPrefs;
import sh.whisper.remote.WRequestListener;

public abstract class WSendFooter extends FrameLayout implements WRequestListener {

	/**
	 * Button paddings in dp; initView converts them to pixels, so at density 2.0 the 12 dp
	 * horizontal becomes 24 px and the 4 dp vertical becomes 8 px.
	 */
	private final int mDefaultPaddingHorizontal = 12;
	private final int mDefaultPaddingVertical = 4;

	protected int mButtonPaddingHorizontal;
	protected int mButtonPaddingVertical;

	public WRecyclerView mGifAndStickerTray;
	protected GifAdapter mGifAdapter;
	protected WLinearLayoutManager mLinearLayoutManager;

	protected boolean isTabletScreen = false;


	protected View mLayoutContainer;
	protected WEditText mSendText;
	/**
	 * Set by showKeyboard and hideKeyboard only, not read back from the input method, so it
	 * records the last request rather than what is on screen.
	 */
	public boolean mKeyboardVisible;
	protected Editable mSwapText;
	protected WTextView mSendButton;
	protected ImageButton mImageChooserButton;
	protected ImageButton mGifChooserButton;
	protected View.OnClickListener mGifChooserButtonOnClickListener;
	protected ImageView mGifXButton;
	protected RelativeLayout mSendImageLayout;
	protected WProgressBar mSendImageLoading;
	protected ImageView mSendImage;
	protected ImageView mStopImageSend;

	/**
	 * Set true by startLoading and cleared only by stopLoading; resetView leaves it as it is.
	 */
	protected Boolean mLoading = false;

	protected SendListener mSendListener;
	/**
	 * Read by KeyPreImeListener: when false, a pre-IME key with the GIF tray showing triggers the
	 * GIF chooser click instead of reaching the keyboard.
	 */
	public boolean mPopKeyboardOnBack;


	public interface SendListener {
		void onImageLoadCanceled();


		void sendCameraImage();

		void sendGalleryImage();

		void sendChatMessage();

		void sendGiphy(Bundle data);

		void onImageRemoved();
	}

	public WSendFooter(Context context) {
		super(context);
		initView();
	}

	/**
	 * Returns an empty string rather than null when the text field was not found.
	 */
	public String getText() {
		if (mSendText != null) {
			return mSendText.getText().toString();
		} else {
			return "";
		}
	}


	protected boolean hasCamera() {
		PackageManager pm = getContext().getPackageManager();

		// True if the device reports either a front camera or the general camera feature.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void hideKeyboard() {
		if (mSendText != null) {
			// Focus is cleared before the input method is asked to hide, using the field's window
			// token.
			mSendText.clearFocus();
			InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSendText.getWindowToken(), 0);
			mKeyboardVisible = false;
		}
	}

	protected abstract void setInitialSendText();

	/**
	 * Runs from every constructor, so the abstract setListeners and setInitialSendText run during
	 * the superclass constructor, before any subclass field initializers have run.
	 */
	protected void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.send_footer, this);
		setBackgroundColor(getResources().getColor(R.color.transparent));
		// Masking screenLayout keeps just the size class; large and xlarge count as tablet, normal
		// and small do not.
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		isTabletScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
				screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		mLayoutContainer = findViewById(R.id.chat_layout_container);

		mImageChooserButton = (ImageButton) findViewById(R.id.send_image_chooser);
		mGifChooserButton = (ImageButton) findViewById(R.id.send_gif_chooser);

		mSendButton = (WTextView) findViewById(R.id.send_button);
		mGifXButton = (ImageView) findViewById(R.id.gif_x_button);
		mSendText = (WEditText) findViewById(R.id.send_text);
		// requireNonNull makes a layout without send_text fail here with a NullPointerException.
		mSendText.setOnKeyPreImeCallback(new KeyPreImeListener(this, Objects.requireNonNull(mSendText)));
		mSendImageLayout = (RelativeLayout) findViewById(R.id.send_image_container);
		mSendImageLoading = (WProgressBar) findViewById(R.id.send_image_loading);
		mSendImage = (ImageView) findViewById(R.id.send_image);
		mStopImageSend = (ImageView) findViewById(R.id.send_image_stop);
		mStopImageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView(false);
			}
		});
		mButtonPaddingHorizontal = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefaultPaddingHorizontal,
				getResources().getDisplayMetrics()));
		mButtonPaddingVertical = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mDefaultPaddingVertical,
				getResources().getDisplayMetrics()));

		if (!WPrefs.isGiphyEnabled()) {
			mGifChooserButton.setVisibility(GONE);
		}

		mGifAndStickerTray = (WRecyclerView) findViewById(R.id.gif_chooser);
		// Runs before the first layout pass, when getHeight returns 0.
		mGifAndStickerTray.setTranslationY(-mGifAndStickerTray.getHeight());
		mGifAndStickerTray.setHasFixedSize(true);
		mGifAdapter = new GifAdapter(new ArrayList<GiphyMeta>());
		mGifAndStickerTray.setAdapter(mGifAdapter);
		mLinearLayoutManager = new WLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		mGifAndStickerTray.setLayoutManager(mLinearLayoutManager);

		setListeners();
		setInitialSendText();
	}

	/**
	 * Restores the text entry state after an image preview; resetText decides whether the typed
	 * text is cleared too. The send button ends up active only when text remains, so
	 * resetView(false) with "hi" typed leaves it purple.
	 */
	public void resetView(boolean resetText) {
		if (resetText) {
			setText("");
		}
		mSendImageLoading.setVisibility(GONE);
		mSendImageLayout.setVisibility(GONE);
		// Reverses the disabled GIF button drawable that startLoading sets.
		mGifChooserButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_gif));
		mSendImage.setImageBitmap(null);
		mStopImageSend.setVisibility(GONE);
		mSendText.setVisibility(VISIBLE);
		updateButtonBackground(mSendText.getText().length() > 0);
	}

	abstract void setListeners();


	public void setSendListener(SendListener sendListener) {
		this.mSendListener = sendListener;
	}

	public void setText(String text) {
		if (mSendText != null) {
			mSendText.setText(text);
		}
	}

	protected void showKeyboard() {
		if (mSendText != null) {
			mSendText.requestFocus();
			// Focus is requested at once but the soft input is shown 200 ms later, while
			// mKeyboardVisible is set to true immediately.
			mSendText.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) Whisper.getAppContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mSendText, 0);
				}
			}, 200);
			mKeyboardVisible = true;
		}
	}

	/**
	 * Shows the image preview in its loading state: the image is sized to the larger side by the
	 * smaller side, the container to the landscape dimensions, the spinner shows, the stop button
	 * stays hidden and the send button is greyed.
	 */
	public void startLoading() {
		mLoading = true;
		int maxImageSize = getResources().getDimensionPixelSize(R.dimen.chat_footer_image_larger_side);
		int maxSmallerImageSize =
				getResources().getDimensionPixelSize(R.dimen.chat_footer_image_smaller_side);
		int maxContainerHeight =
				getResources().getDimensionPixelSize(R.dimen.chat_footer_container_landscape_height);
		int maxContainerWidth =
				getResources().getDimensionPixelSize(R.dimen.chat_footer_container_landscape_width);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSendImage.getLayoutParams();
		lp.width = maxImageSize;
		lp.height = maxSmallerImageSize;
		mSendImage.setLayoutParams(lp);

		RelativeLayout.LayoutParams layoutLp =
				(RelativeLayout.LayoutParams) mSendImageLayout.getLayoutParams();
		layoutLp.width = maxContainerWidth;
		layoutLp.height = maxContainerHeight;
		mSendImageLayout.setLayoutParams(layoutLp);

		mSendImageLoading.setVisibility(VISIBLE);
		mSendImageLayout.setVisibility(VISIBLE);
		mSendImage.setImageBitmap(null);
		mStopImageSend.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the text field's space in the layout while the preview
		// shows.
		mSendText.setVisibility(INVISIBLE);
		mGifChooserButton.setBackground(getResources().getDrawable(R.drawable.chat_gif_disabled));
		updateButtonBackground(false);
	}

	/**
	 * Does nothing unless startLoading ran first; otherwise it clears the flag, tells the listener
	 * the load was cancelled and restores the view without clearing the text.
	 */
	public void stopLoading() {
		if (mLoading) {
			mLoading = false;
			if (mSendListener != null) {
				mSendListener.onImageLoadCanceled();
			}
			resetView(false);

		}
	}

	/**
	 * Purple with white text when active, gray with light grey text otherwise.
	 */
	public void updateButtonBackground(boolean isActive) {
		if (isActive) {
			mSendButton.setBackground(getResources().getDrawable(R.drawable.rounded_send_button_purple));
			mSendButton.setTextColor(getResources().getColor(R.color.White));
		} else {
			mSendButton.setBackground(getResources().getDrawable(R.drawable.rounded_send_button_gray));
			mSendButton.setTextColor(getResources().getColor(R.color.WLightGrey_v5));
		}
	}


	public WSendFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WSendFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(21)
	public WSendFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private class GifViewHolder extends RecyclerView.ViewHolder {

		public GifViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Keeps its own list of GIF metadata; getItemCount adds one spacer item at position 0 whenever
	 * the list is not empty.
	 */
	class GifAdapter extends RecyclerView.Adapter<GifViewHolder> {
		ArrayList<GiphyMeta> mGifs = new ArrayList<>();

		public GifAdapter(ArrayList<GiphyMeta> gifs) {
			// The constructor copies the given items into its own list, so later changes to the
			// caller's list are not seen.
			if (gifs != null && !gifs.isEmpty()) {
				mGifs.addAll(gifs);
			}
		}

		@Override
		public GifViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			// View type 1 is the leading spacer: a plain view as wide as gif_list_side_margin and
			// as tall as the tray.
			if (i == 1) {
				View v = new View(getContext());
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.gif_list_side_margin), ViewGroup.LayoutParams.MATCH_PARENT);
				v.setLayoutParams(params);
				return new GifViewHolder(v);

			} else {
				SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_cell, parent, false);
				return new GifViewHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(GifViewHolder holder, int position) {
			// Position 0 is the spacer and is left as it is; GIF cells read mGifs at position - 1.
			if (position != 0 && holder.itemView instanceof SimpleDraweeView) {
				holder.itemView.getLayoutParams().height = mGifAndStickerTray.getHeight();
				// Height follows the tray and width keeps the GIF's aspect ratio in integer math:
				// a 300 px tray and a 480 by 270 GIF give 300 * 480 / 270 = 533 px.
				holder.itemView.getLayoutParams().width = holder.itemView.getLayoutParams().height * mGifs.get(position - 1).mWidth / mGifs.get(position - 1).mHeight;

				((SimpleDraweeView) holder.itemView).getHierarchy().setRoundingParams(new RoundingParams()
						.setRoundAsCircle(false)
						.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR)
						.setOverlayColor(getResources().getColor(R.color.White))
						.setCornersRadius(getResources().getDimension(R.dimen.chat_bubble_corner_radius)));

				// Decoding is resized to the cell's pixel size and starts from a preview frame;
				// the controller then plays animations as soon as they load.
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mGifs.get(position - 1).mGiphyUrl))
						.setResizeOptions(new ResizeOptions(holder.itemView.getLayoutParams().width, holder.itemView.getLayoutParams().height))
						.setImageDecodeOptions(
								ImageDecodeOptions.newBuilder()
										.setDecodePreviewFrame(true)
										.build()
						)
						.build();

				final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setImageRequest(request)
						.setAutoPlayAnimations(true)
						.build();

				((SimpleDraweeView) holder.itemView).setController(controller);
				holder.itemView.setOnClickListener(new OnClickListener() {
					// Uses the position captured at bind time; the bundle carries url, width and
					// height for sendGiphy, and a visible tray then gets the GIF chooser click
					// replayed.
					@Override
					public void onClick(View v) {
						if (mSendListener != null) {
							Bundle bundle = new Bundle();
							bundle.putString("url", mGifs.get(position - 1).mGiphyUrl);
							bundle.putInt("width", mGifs.get(position - 1).mWidth);
							bundle.putInt("height", mGifs.get(position - 1).mHeight);
							mSendListener.sendGiphy(bundle);
						}
						if (mGifAndStickerTray.getVisibility() == View.VISIBLE) {
							mGifChooserButtonOnClickListener.onClick(mGifChooserButton);
						}
					}
				});
			}

		}

		/**
		 * New items are added at the end, after the spacer and the existing items, so the first
		 * inserted adapter position equals the old GIF count plus 1, unless the tray was empty,
		 * in which case the spacer is inserted at position 0 along with them.
		 */
		public void appendData(ArrayList<GiphyMeta> gifs) {
			if (mGifs != null && gifs != null) {
				int oldCount = mGifs.size();
				mGifs.addAll(gifs);
				// For example, 5 GIFs into an empty tray insert positions 0 to 5, the spacer
				// included, while 2 GIFs after 3 existing ones insert positions 4 and 5.
				if (oldCount == 0 && !gifs.isEmpty()) {
					notifyItemRangeInserted(0, gifs.size() + 1);
				} else {
					notifyItemRangeInserted(oldCount + 1, gifs.size());
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) { //zeroth position
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * Stores the given list itself rather than a copy, replacing null with a new empty list,
		 * then redraws every item.
		 */
		public void setGifs(ArrayList<GiphyMeta> gifs) {
			if (gifs != null) {
				mGifs = gifs;
			} else {
				mGifs = new ArrayList<>();
			}
			notifyDataSetChanged();

		}

		@Override
		public int getItemCount() {
			if (!mGifs.isEmpty()) {
				return mGifs.size() + 1; //we add in the margin
			} else {
				// An empty list shows nothing, not even the spacer.
				return 0;
			}
		}
	}

}
