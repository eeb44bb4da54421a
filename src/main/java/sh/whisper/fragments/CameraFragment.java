/*
 * Shows a live camera preview with the composed text drawn read-only on top, and hands the
 * captured photo file to a host. The host is the parent fragment if it implements
 * NewImageListener, otherwise the activity. A CameraManager does the camera work. This fragment
 * feeds it the preview views and surface holder and forwards button taps and touches to it.
 * CameraManager calls back through onPreviewStarted, onPreviewSizeChanged, onPictureTaken and
 * onCameraError. The camera is opened only after the inherited permission flow reports the CAMERA
 * permission as granted. It is released in onPause and resumed in onResume. The chosen camera id
 * and flash mode persist in WhisperPreferences between sessions.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.data.CreateFont;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.ui.WhisperEditView;
import sh.whisper.util.camera.CameraManager;

/**
 * Deprecation warnings are suppressed because the class relies on android.hardware.Camera types
 * and SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends PermissionFragment implements CameraManager.CameraManagerListener, View.OnTouchListener, SurfaceHolder.Callback {
    public static final String TAG2 = "CameraFragment";

    private static final String ARG_TEXT = "text";
    private static final String ARG_FONT = "font";
    private static final String ARG_Y_OFFSET = "yOffset";

    private CameraManager cameraManager;
    private FrameLayout previewContainer;
    private RelativeLayout surfaceContainer;
    private View previewView;
    private FrameLayout focusContainer;
    private WhisperEditView overlayView;
    private View buttonsLayout;
    private ImageButton flashButton;
    private ImageButton captureButton;
    private ImageButton switchButton;

    private View transitionOverlay;

    private String text;
    private CreateFont font;
    private float yOffset;
    private NewImageListener listener;

    /**
     * True between onPause and onResume; while set, capture, touch focus and surface-change
     * handling are ignored.
     */
    private boolean paused;

    /**
     * Opens the camera whose id was saved last. If opening fails, only the host's error callback
     * runs. On success, starting the preview and restoring the saved flash mode are posted to
     * previewView's queue rather than run inline. The switch button is enabled only when the
     * device reports more than one camera.
     */
    private void openCamera() {
        cameraManager.selectCamera(WhisperPreferences.getCameraId());
        if (cameraManager.hasOpenFailed()) {
            listener.onCameraError();
        } else {
            cameraManager.updateFocusCapabilities();
            previewView.post(new Runnable() {
                @Override
                public void run() {
                    cameraManager.startPreview();
                    CameraManager.FlashMode flashMode = CameraManager.FlashMode.fromValue(WhisperPreferences.getFlashMode());
                    setFlashMode(flashMode);
                    List<String> supportedFlashModes = cameraManager.getSupportedFlashModes();
                    // With no supported flash modes (null or empty), the flash button is shown as
                    // off and disabled.
                    if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
                        flashButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.create_camera_flash_off));
                        setButtonEnabled(flashButton, false);
                    }
                }
            });
            setButtonEnabled(switchButton, cameraManager.getNumberOfCameras() > 1);
        }
    }

    /**
     * The text, font and y offset go into the arguments Bundle, so onCreate reads them back after
     * the fragment is recreated.
     */
    public static CameraFragment newInstance(String s, CreateFont f, float yOffset) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, s);
        args.putParcelable(ARG_FONT, f);
        args.putFloat(ARG_Y_OFFSET, yOffset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disabled buttons are dimmed by setting their drawable's alpha to 100 out of 255.
     */
    private void setButtonEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.getDrawable().setAlpha(255);
        } else {
            button.getDrawable().setAlpha(100);
        }
    }

    /**
     * The camera returns the mode it actually applied, which is the one shown and saved. The
     * preference is written only when the camera supports any flash mode, so a camera without
     * flash does not overwrite the saved choice.
     */
    private void setFlashMode(CameraManager.FlashMode flashMode) {
        flashMode = cameraManager.setFlashMode(flashMode);
        showFlashIcon(flashMode);
        List<String> supportedFlashModes = cameraManager.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
            WhisperPreferences.setFlashMode(flashMode.toString());
        }
    }

    /**
     * Icons are loaded only while the fragment is added, because getContext() has no context to
     * load from after detach.
     */
    private void showFlashIcon(CameraManager.FlashMode flashMode) {
        if (isAdded()) {
            switch (flashMode) {
                case FLASH_MODE_AUTO:
                    flashButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.create_camera_flash_auto));
                    break;
                case FLASH_MODE_ON:
                    flashButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.create_camera_flash_on));
                    break;
                case FLASH_MODE_OFF:
                    flashButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.create_camera_flash_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disables the switch button, fades transitionOverlay to opaque over 100 ms, and switches
     * camera 120 ms after the tap, so the overlay covers the swap. The new id is saved for the
     * next openCamera. onPreviewStarted fades the overlay out and re-enables the button.
     */
    private void switchCamera() {
        Runnable setCameraId = new Runnable() {
            @Override
            public void run() {
                int cameraId = cameraManager.switchCamera();
                WhisperPreferences.setCameraId(cameraId);
            }
        };

        setButtonEnabled(switchButton, false);
        transitionOverlay.postDelayed(setCameraId, 120);

        // The fade-in starts only if the overlay is fully transparent, so rapid taps do not
        // restart the animation.
        if (transitionOverlay.getAlpha() == 0) {
            transitionOverlay
                    .animate()
                    .alpha(1)
                    .setDuration(100)
                    .start();
        }
    }

    /**
     * Advances to the camera's next flash mode, updates the icon and saves the mode under the same
     * supported-modes rule as setFlashMode.
     */
    private void cycleFlashMode() {
        CameraManager.FlashMode flashMode = cameraManager.toggleFlashMode();
        showFlashIcon(flashMode);
        List<String> supportedFlashModes = cameraManager.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
            WhisperPreferences.setFlashMode(flashMode.toString());
        }
    }

    /**
     * Taps while paused are dropped; a successful capture arrives later through onPictureTaken.
     */
    private void takePicture() {
        if (!paused) {
            cameraManager.capturePhoto();
        }
    }

    @Override
    protected PermissionManager.Permission getPermission() {
        return PermissionManager.Permission.CAMERA;
    }

    /**
     * Without the permission, the text overlay is hidden and no camera is opened.
     */
    @Override
    protected void onPermissionDenied2() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * The overlay returns and the camera opens only after the permission is granted.
     */
    @Override
    protected void onPermissionGranted2() {
        overlayView.setVisibility(View.VISIBLE);
        openCamera();
    }

    /**
     * A parent fragment that does not implement NewImageListener makes the activity the listener
     * instead. If neither implements it, the ClassCastException is rethrown naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && NewImageListener.class.isInstance(parentFragment)) {
                listener = (NewImageListener) parentFragment;
            } else {
                listener = (NewImageListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewImageListener");
        }
    }

    @Override
    public void onCameraError() {
        listener.onCameraError();
    }

    /**
     * CameraManager is built here, before onCreateView hands it the preview views, and receives
     * this fragment as its listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            text = getArguments().getString(ARG_TEXT);
            font = getArguments().getParcelable(ARG_FONT);
            yOffset = getArguments().getFloat(ARG_Y_OFFSET);
        }
        cameraManager = new CameraManager(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        overlayView = (WhisperEditView)view.findViewById(R.id.whisper_overlay);
        // The overlay shows the passed text, font and vertical offset, but it cannot be edited,
        // moved or clicked, and it shows no image or hint.
        overlayView.setText(text);
        overlayView.setCreateFont(font);
        overlayView.setTextYOffset(yOffset);
        overlayView.setImageVisible(false);
        overlayView.setHint(null);
        overlayView.setEditable(false);
        overlayView.setTextMovable(false);
        overlayView.setClickable(false);

        buttonsLayout = view.findViewById(R.id.layout_camera_buttons);

        flashButton = (ImageButton)view.findViewById(R.id.button_flash);
        captureButton = (ImageButton)view.findViewById(R.id.button_capture);
        switchButton = (ImageButton)view.findViewById(R.id.button_switch_camera);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleFlashMode();
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        transitionOverlay = view.findViewById(R.id.camera_transition_overlay);

        SurfaceView surfaceView = (SurfaceView)view.findViewById(R.id.camera_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces were required for the old Camera preview; later platform versions
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewContainer = (FrameLayout)view.findViewById(R.id.preview_container);
        surfaceContainer = (RelativeLayout)view.findViewById(R.id.surface_holder);
        // This is the same view as surfaceView, since both use R.id.camera_preview. Touches on the
        // preview go to onTouch for focusing.
        previewView = view.findViewById(R.id.camera_preview);
        previewView.setOnTouchListener(this);
        focusContainer = (FrameLayout)view.findViewById(R.id.focus_indicator_container);

        cameraManager.setPreviewViews(surfaceContainer, previewView, focusContainer);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * paused is set before release, so touches and surface callbacks arriving meanwhile are
     * ignored. The camera is released only when permission was granted, because otherwise it was
     * never opened.
     */
    @Override
    public void onPause() {
        paused = true;
        if (permissionGranted) {
            cameraManager.release();
        }
        super.onPause();
    }

    @Override
    public void onPictureTaken(File photoFile) {
        listener.onPictureTaken(photoFile);
    }

    /**
     * Scales the preview to fill the container by comparing aspect ratios, with ratio = size.width
     * / size.height. For a 1920x1080 size (ratio 1.778) in a 1080x2340 container, 2340/1080 =
     * 2.167 is greater than the ratio. The width becomes round(2340 / 1.778) = 1316, and the sides
     * overflow evenly around the horizontal centre. In a 1080x1500 container, 1.389 is not
     * greater, so the height becomes round(1.778 * 1080) = 1920 and the top margin round(-420 / 2)
     * = -210, cropping top and bottom evenly.
     */
    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
        // Resizing is skipped until surfaceContainer has been laid out with a non-zero height.
        if (surfaceContainer.getHeight() > 0) {
            float ratio = ((float)size.width / size.height);
            float containerWidth = previewContainer.getWidth();
            float containerHeight = previewContainer.getHeight();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceContainer.getLayoutParams();

            if ((containerHeight / containerWidth) > ratio) {
                int newWidth = Math.round(containerHeight / ratio);
                params.width = newWidth;
                params.height = (int)containerHeight;
                params.topMargin = 0;
            } else {
                int newHeight = Math.round(ratio * containerWidth);
                params.height = newHeight;
                params.width = (int)containerWidth;

                params.topMargin = Math.round((containerHeight - newHeight) / 2);
            }
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            surfaceContainer.setLayoutParams(params);
            previewContainer.requestLayout();
        }

        // Remove buttons and add back on top
        RelativeLayout rootView = (RelativeLayout)getView();
        // getView() is null once the view is destroyed; re-adding the buttons makes them the last
        // child, so they draw above the resized preview.
        if (rootView != null) {
            rootView.removeView(buttonsLayout);
            rootView.addView(buttonsLayout);
        }
    }

    /**
     * Runs when a preview starts, including after a camera switch. It fades out the transition
     * overlay, re-enables the switch button, and reconciles the camera's current flash mode with
     * the saved preference.
     */
    @Override
    public void onPreviewStarted() {
        if (transitionOverlay.getAlpha() != 0) {
            transitionOverlay
                    .animate()
                    .alpha(0)
                    .setDuration(100)
                    .start();
        }
        setButtonEnabled(switchButton, cameraManager.getNumberOfCameras() > 1);
        CameraManager.FlashMode flashMode = cameraManager.getFlashMode2();
        List<String> supportedFlashModes = cameraManager.getSupportedFlashModes();
        if (supportedFlashModes != null && supportedFlashModes.size() > 0) {
            final CameraManager.FlashMode newFlashMode = CameraManager.FlashMode.fromValue(WhisperPreferences.getFlashMode());
            // If settings flash mode differs from camera, set it in a delayed post
            if (newFlashMode != flashMode) {
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraManager.FlashMode flashMode = cameraManager.setFlashMode(newFlashMode);
                        showFlashIcon(flashMode);
                    }
                }, 200);
            } else {
                showFlashIcon(flashMode);
            }
            setButtonEnabled(flashButton, true);
        } else {
            showFlashIcon(CameraManager.FlashMode.FLASH_MODE_OFF);
            setButtonEnabled(flashButton, false);
        }
    }

    /**
     * paused is cleared before resuming, so surface and touch callbacks are handled again. The
     * camera resumes only if the permission was granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (permissionGranted) {
            cameraManager.resume();
        }
    }

    /**
     * Returning false while paused leaves the touch unconsumed; otherwise CameraManager decides
     * whether the touch was handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (paused) {
            return false;
        }
        return cameraManager.handleTouch(event);
    }

    /**
     * The holder is stored even while paused or removing, so CameraManager always has the current
     * surface. Preview updates and touch-focus setup run only when a camera is open and the
     * fragment is active. Touch-focus setup is posted to surfaceContainer's queue.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() != null) {
            cameraManager.setSurfaceHolder(holder);
            if (isRemoving() || paused || cameraManager.getCamera() == null) {
                return;
            }
            cameraManager.onSurfaceChanged();
            surfaceContainer.post(new Runnable() {
                @Override
                public void run() {
                    cameraManager.prepareTouchFocus();
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Applies camera parameters as soon as the surface exists, before any surfaceChanged call.
        cameraManager.updateCameraParameters();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops before the holder is cleared, so the camera no longer draws into the
        // surface being destroyed.
        cameraManager.stopPreview();
        cameraManager.setSurfaceHolder(null);
    }

    /**
     * Implemented by the parent fragment or activity that receives captured photos and camera
     * failures.
     */
    public interface NewImageListener {
        void onPictureTaken(File photoFile);
        void onCameraError();
    }
}
