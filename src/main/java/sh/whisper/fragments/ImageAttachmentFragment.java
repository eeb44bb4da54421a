/*
 * Shows one image full screen, taken from the fragment arguments as a remote URL, a local path
 * parsed as a URI, or a bitmap, tried in that order. The arguments are read once in onCreate and
 * the bundle is then cleared, so the three fields are the only place the sources stay. While
 * attached, the activity window's soft input mode is set to adjust-nothing and the status bar is
 * painted black. onDetach puts back hidden-and-resize mode and the grey status bar color. Tapping
 * the image or the top bar's left button publishes the back event, and the same event is posted
 * when there is no image source at all.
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

public class ImageAttachmentFragment extends BaseFragment {

    public static final String TAG = "ImageAttachmentViewFragment";

    public static final String REMOTE_URL_KEY = "remote_url";
    public static final String LOCAL_PATH_KEY = "local_path";
    public static final String BITMAP_KEY = "image_bitmap";

    private String remoteUrl;
    private String localPath;
    private Bitmap bitmap;

    private ImageView imageView;

    /**
     * Does nothing until the view exists. It uses the root view's window token so the keyboard
     * shown over this window is dismissed; onStart calls it each time the fragment becomes
     * visible.
     */
    private void hideKeyboard() {
        View rootView = getView();
        if (null != rootView) {
            InputMethodManager imm = (InputMethodManager) Whisper.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public static ImageAttachmentFragment newInstance(Bundle args) {
        ImageAttachmentFragment fragment = new ImageAttachmentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With restore true it sets hidden plus adjust-resize, the mode put back in onDetach. With
     * false it sets adjust-nothing so a keyboard does not resize this layout. It returns quietly
     * when the activity or its window is null.
     */
    private void applySoftInputMode(boolean restore, Activity activity) {
        if (null == activity) {
            return;
        }
        Window window = activity.getWindow();
        if (null == window) {
            return;
        }
        if (restore) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        applySoftInputMode(false, activity);
        setStatusBarColor(R.color.Black);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            Bundle args = getArguments();
            remoteUrl = args.getString(REMOTE_URL_KEY, null);
            localPath = args.getString(LOCAL_PATH_KEY, null);
            bitmap = args.getParcelable(BITMAP_KEY);
            // After clearing, a later read of the arguments finds none of the three keys, so only
            // the fields set just above hold the image source.
            args.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_attachment_view, container, false);

        BackNavBar backNavBar = (BackNavBar) rootView.findViewById(R.id.top_bar);
        backNavBar.setLeftButtonEvent("on_back_pressed");

        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.publishEvent("on_back_pressed");
            }
        });

        // A successful load needs no extra work. A failed load only leaves a Crashlytics log line;
        // the screen stays open with whatever the view already shows.
        Callback callback = new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                FirebaseCrashlytics.getInstance().log("ImageAttachmentViewFragment - Picasso error");
            }
        };

        // Only the first non-empty source is used. If both remoteUrl and localPath are set, only
        // the URL is loaded, and the bitmap is used only when both strings are null or empty.
        // fit().centerInside() scales the image to the view's bounds while keeping all of it
        // visible.
        if (!TextUtils.isEmpty(remoteUrl)) {
            Whisper.picasso.load(remoteUrl).fit().centerInside().into(imageView, callback);
        } else if (!TextUtils.isEmpty(localPath)) {
            Uri uri = Uri.parse(localPath);
            Whisper.picasso.load(uri).fit().centerInside().into(imageView, callback);
        } else if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Nothing to show, so the screen is closed as soon as it is in place.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.publishEvent("on_back_pressed");
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The settings made in onAttach are reversed here. applySoftInputMode tolerates a null
        // activity.
        applySoftInputMode(true, getActivity());
        setStatusBarColor(R.color.WGrey_v5_status_bar);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideKeyboard();
    }

}
