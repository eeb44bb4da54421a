/*
 * Full-screen image viewer that shows a remote URL, a local path or a bitmap passed in its
 * arguments. onCreate copies these into fields and clears the arguments. onCreateView shows the
 * first available source in that order and publishes "on_back_pressed" when there is none or when
 * the image is tapped. onAttach and onDetach work as a pair: they switch the window's soft input
 * mode and the status bar colour, and restore resize mode and grey on detach.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.ui.BackNavBar;

public class ImageAttachmentViewFragment extends WBaseFragment {
	public static final String TAG = "ImageAttachmentViewFragment";
	public static final String KEY_LOCAL_PATH = "local_path";
	public static final String KEY_REMOTE_URL = "remote_url";
	public static final String KEY_IMAGE_BITMAP = "image_bitmap";

	private ImageView imageView;

	private String localPath;
	private String remoteUrl;
	private Bitmap bitmap;

	/**
	 * Does nothing before the view exists, because the keyboard is closed through the view's
	 * window token.
	 */
	private void hideKeyboard() {
		final View view = getView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * true sets hidden plus adjust-resize, false sets adjust-nothing; a null activity or window is
	 * skipped.
	 */
	private void applySoftInputMode(boolean resize, Activity activity) {
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				if (resize) {
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				} else {
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				}
			}
		}
	}

	public static ImageAttachmentViewFragment newInstance(Bundle args) {
		ImageAttachmentViewFragment frag = new ImageAttachmentViewFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		applySoftInputMode(false, activity);
		updateStatusBarColor(R.color.Black);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle args = getArguments();
			remoteUrl = args.getString(KEY_REMOTE_URL, null);
			localPath = args.getString(KEY_LOCAL_PATH, null);
			bitmap = args.getParcelable(KEY_IMAGE_BITMAP);
			// Clearing the arguments drops the bitmap; the fields are not saved in instance state,
			// so a recreated fragment has no source and closes itself in onCreateView.
			args.clear();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_attachment_view, container, false);
		BackNavBar topBar = (BackNavBar) view.findViewById(R.id.top_bar);
		topBar.setLeftButtonEvent("on_back_pressed");

		imageView = (ImageView) view.findViewById(R.id.image_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.publish("on_back_pressed");
			}
		});

		// Errors are only logged, and the image view is left as it was.
		Callback callback = new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(Exception e) {
				FirebaseCrashlytics.getInstance().log("ImageAttachmentViewFragment - Picasso error");
			}
		};

		// A remote URL wins over a local path, and both win over a bitmap.
		if (!TextUtils.isEmpty(remoteUrl)) {
			Whisper.picasso.load(remoteUrl).fit().centerInside().into(imageView, callback);
		} else if (!TextUtils.isEmpty(localPath)) {
			Uri fileUri = Uri.parse(localPath);
			// localPath goes through Uri.parse, so it is read as a URI string, not as a plain file
			// path.
			Whisper.picasso.load(fileUri).fit().centerInside().into(imageView, callback);
		} else if (bitmap != null) {
			// A bitmap is set directly, without the fit and centerInside scaling applied to
			// Picasso loads.
			imageView.setImageBitmap(bitmap);
		} else {
			// Nothing to show, close the screen
			EventBus.publish("on_back_pressed");
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Undoes the onAttach settings for the screen underneath.
		applySoftInputMode(true, this.getActivity());

		updateStatusBarColor(R.color.WGrey_v5_status_bar);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including a return to this screen, so the keyboard does not cover
		// the image.
		hideKeyboard();
	}
}
