package sh.whisper.util.camera;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sh.whisper.Whisper;
import sh.whisper.util.Logger2;

/**
 * Manages all API interactions with the device camera.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static final String TAG = "CameraManager";
    /**
     * Auto-focus areas are cleared this long after the last touch or the last focus result, once
     * the handler message fires.
     */
    private static final int FOCUS_RESET_DELAY_MS = 3000;
    /**
     * Message code used for the focus reset; it is removed before being re-sent, so at most one
     * reset is ever pending.
     */
    private static final int FOCUS_RESET_WHAT = 0;

    private enum FocusState {
        READY, FOCUSING, PHOTO_PENDING_FOCUS, FOCUSED, FOCUS_FAILED
    }

    private enum CameraState {
        STOPPED, READY, FOCUSING, TAKING_PHOTO
    }

    /**
     * Describes the camera's flash mode: auto, always on, or off.
     */
    public enum FlashMode {
        FLASH_MODE_AUTO("auto"),
        FLASH_MODE_ON("on"),
        FLASH_MODE_OFF("off");

        private String strValue;

        FlashMode(String strValue) {
            this.strValue = strValue;
        }

        @Override
        public String toString() {
            return strValue;
        }

        /**
         * Any value that is neither "off" nor "on", null included, maps to auto.
         */
        public static FlashMode fromValue(String str) {
            FlashMode flashMode = FLASH_MODE_AUTO;

            if (FLASH_MODE_OFF.toString().equals(str)) {
                flashMode = FLASH_MODE_OFF;
            } else if (FLASH_MODE_ON.toString().equals(str)) {
                flashMode = FLASH_MODE_ON;
            }
            return flashMode;
        }
    }

    /**
     * Returns values for the camera manager to communicate with the listener.
     */
    public interface CameraManagerListener {
        /**
         * This will be called when camera preview size is changed. Listener can
         * use this to update preview view size.
         *
         * @param size The new camera preview size.
         */
        void onPreviewSizeChanged(Camera.Size size);

        /**
         * Called when the camera is totally failed.
         */
        void onCameraError();

        /**
         * Called when the picture has been taken and saved to the given file.
         */
        void onPictureTaken(File picFile);

        /**
         * Called when the first preview frame arrives after the preview starts.
         */
        void onPreviewStarted();
    }

    private int displayRotation;

    // Camera preview views
    private RelativeLayout previewContainer;
    private View previewView;
    private FrameLayout focusIndicator;
    private SurfaceHolder surfaceHolder;
    private ContentProviderClient mediaClient;

    // Touch focus & Drawing
    private List<Camera.Area> meteringAreas;
    private List<Camera.Area> focusAreas;
    private Matrix focusMatrix;

    // Camera variables
    private int cameraId;
    private int numberOfCameras;
    private int backCameraId = -1;
    private int frontCameraId = -1;
    private Camera camera;
    private Camera.Size previewSize;

    private FlashMode flashMode = FlashMode.FLASH_MODE_AUTO;
    private String focusMode;
    private boolean openFailed = false;
    private boolean focusAreasSupported;
    private boolean meteringAreasSupported;
    private boolean touchFocusEnabled;

    // An activity that is associated to this camera object
    private Activity activity;

    // Handler for cancelling the touch focus after a delay
    private Handler handler;

    // Callbacks
    private final PreviewFrameListener previewCallback = new PreviewFrameListener();
    private final ShutterListener shutterCallback = new ShutterListener();
    private final AutoFocusListener autoFocusCallback = new AutoFocusListener();
    private final CameraErrorListener errorCallback = new CameraErrorListener();
    private final PictureSaver pictureCallback = new PictureSaver();
    private Camera.Parameters parameters;
    private boolean released;
    private int displayOrientation;
    private CameraState cameraState = CameraState.STOPPED;
    private FocusState focusState = FocusState.READY;
    private Camera.Size pictureSize;

    // Provides information through various callbacks
    private CameraManagerListener listener;

    /**
     * Constructs the camera manager and finds the back and front camera ids.
     *
     * @param activity Activity that is associated to this camera object
     * @param listener Informs listener about changes in camera
     */
    public CameraManager(Activity activity, CameraManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.handler = new FocusTimeoutHandler();
        this.focusMatrix = new Matrix();

        numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            // The first back-facing camera becomes the default selection; if the device has none,
            // cameraId stays 0.
            if (backCameraId == -1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
                cameraId = i;
            }

            if (frontCameraId == -1 && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }

    /**
     * Converts the display's Surface rotation constant into degrees, for example ROTATION_90 to
     * 90; an unknown value gives 0.
     */
    private int computeDisplayRotation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Every branch that can be taken sets auto, so the result is auto whenever the device lists
     * it, and otherwise the mode the camera reports. Requires parameters to be loaded.
     */
    private String chooseFocusMode() {
        focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        if (containsValue(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (containsValue(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            focusMode = parameters.getFocusMode();
        }
        return focusMode;
    }

    /**
     * Pick the best size based on which is closest to the given dimensions.
     *
     * @param w width  of the surface
     * @param h height of the surface
     * @param s a list of supported camera sizes
     *
     * @return The closest supported size, or null if the list is empty
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> s, int w, int h) {
        if (s == null || s.size() <= 0) {
            return null;
        }

        // Swap w and h if the sizes in the list are in portrait orientation.
        Camera.Size ref = s.get(0);
        // The target is compared in the same orientation as the list, judged only by its first
        // entry.
        if (ref.height > ref.width) {
            int t = h;
            h = w;
            w = t;
        }

        int minDiff = Integer.MAX_VALUE;
        Camera.Size match = null;

        for (Camera.Size k : s) {
            // Distance is the sum of the width and height differences. For a 1920x1080 target,
            // 1280x720 scores 1000 and 1920x1088 scores 8, so the latter wins. On a tie the
            // earlier entry is kept.
            int d = Math.abs(k.width - w) + Math.abs(k.height - h);
            if (d < minDiff) {
                minDiff = d;
                match = k;
            }
        }
        return match;
    }

    /**
     * Appends _1, _2 and so on when a file with this second's timestamp already exists. After 100
     * tries the last candidate is returned even if it exists, and writing to it overwrites it.
     */
    private File createOutputFile() {

        SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String timestamp = s.format(new Date());

        int tries = 1;
        String suffix = "";
        File outputFile = null;
        do {
            outputFile = new File(Whisper.getAppContext().getFilesDir(), File.separator
                    + "IMG_" + timestamp + suffix + ".jpg");
            suffix = "_" + tries++;
        } while (outputFile.exists() && tries <= 100);

        return outputFile;
    }

    private boolean handleTouchFocus(MotionEvent event) {

        // While a capture waits for focus, touches are ignored so the pending capture is not
        // cancelled.
        if (!touchFocusEnabled || focusState == FocusState.PHOTO_PENDING_FOCUS) {
            return false;
        }

        // A new touch replaces any earlier touch-focus cycle. cancelAutoFocus also clears the
        // areas, so they are rebuilt below.
        if (focusAreas != null && (focusState == FocusState.FOCUSING || focusState == FocusState.FOCUSED ||
                focusState == FocusState.FOCUS_FAILED)) {
            cancelAutoFocus();
        }

        // Get the location of touch
        int touchX = Math.round(event.getX());
        int touchY = Math.round(event.getY());

        final int focusWidth = focusIndicator.getWidth();
        final int focusHeight = focusIndicator.getHeight();

        int previewWidth = previewView.getWidth();
        int previewHeight = previewView.getHeight();

        // Initialize the areas
        if (focusAreas == null) {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
            meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }

        // Compute focus and metering rectangle
        computeFocusRect(focusWidth, focusHeight, 1f, touchX, touchY, previewWidth,
                previewHeight, focusAreas.get(0).rect);
        // The metering area is one and a half times the size of the focus area and centred on the
        // same point.
        computeFocusRect(focusWidth, focusHeight, 1.5f, touchX, touchY, previewWidth,
                previewHeight, meteringAreas.get(0).rect);

        // The indicator is centred on the touch and kept fully inside the preview. Clearing
        // CENTER_IN_PARENT lets the margins take effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
        lp.setMargins(
                clamp(touchX - (focusWidth / 2), 0, previewWidth - focusWidth),
                clamp(touchY - (focusHeight / 2), 0, previewHeight - focusHeight),
                0, 0);
        lp.getRules()[RelativeLayout.CENTER_IN_PARENT] = 0;
        focusIndicator.requestLayout();

        updateCameraParameters();

        // Auto-focus starts only when the finger lifts. Other events just move the areas, and a
        // reset is scheduled for them.
        if (focusAreasSupported && event.getAction() == MotionEvent.ACTION_UP) {
            startAutoFocus();
        } else {
            notifyFocusChanged();
            handler.removeMessages(FOCUS_RESET_WHAT);
            handler.sendEmptyMessageDelayed(FOCUS_RESET_WHAT, FOCUS_RESET_DELAY_MS);
        }

        return true;
    }

    private static boolean containsValue(String value, List<String> list) {
        return list != null && (list.indexOf(value) >= 0);
    }

    /**
     * @return true if the chosen focus mode allows auto focus
     */
    private boolean supportsAutoFocus() {
        final String focusMode = chooseFocusMode();
        // Fixed, infinity and EDOF modes cannot run an auto-focus cycle.
        return !(focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) ||
                focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) ||
                focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF));
    }

    private void notifyFocusChanged() {
    }

    private void onPreviewStopped() {
        Logger2.d(TAG, "onPreviewStopped");
        focusState = FocusState.READY;
        resetFocusAreas();
        notifyFocusChanged();
    }

    private void openCamera() {
        Logger2.d(TAG, "openCamera");
        previewSize = null;
        pictureSize = null;

        try {
            // Any open camera is always released first, so the reconnect branch below can never
            // run, and the camera is always freshly opened. Failures leave camera null and set
            // openFailed, which stays set.
            if (camera != null) {
                camera.release();
                camera = null;
            }

            if (camera == null) {
                camera = Camera.open(cameraId);
                parameters = camera.getParameters();
            } else {
                camera.reconnect();
                camera.setParameters(parameters);
            }
        } catch (Exception ex) {
            Logger2.e(TAG, "openCamera ex: " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            openFailed = true;
        }
    }

    /**
     * Clears any focus areas if there were before.
     */
    private void resetFocusAreas() {
        // The indicator layout is touched only after prepareTouchFocus has enabled touch focus,
        // which requires the preview views to be set.
        if (!touchFocusEnabled) return;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) focusIndicator.getLayoutParams();
        lp.getRules()[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
        lp.setMargins(0, 0, 0, 0);

        focusAreas = null;
        meteringAreas = null;
    }

    private void applyDisplayOrientation() {
        displayRotation = computeDisplayRotation(activity);
        final int orientation = calculatePreviewRotation(displayRotation, cameraId);
        displayOrientation = orientation;
        camera.setDisplayOrientation(orientation);
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            FirebaseCrashlytics.getInstance().recordException(ex);
            listener.onCameraError();
        }
    }

    /**
     * JPEG rotation is the sensor orientation in portrait. In landscape it is offset a quarter
     * turn, the opposite way for the front camera. For a back sensor at 90 in landscape, (90 + 90)
     * % 360 = 180.
     */
    private void setCaptureRotation(Activity activity, Camera.Parameters parameters, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int orientation = cameraInfo.orientation;

        boolean isScreenPortrait = getScreenOrientation(activity)
                == Configuration.ORIENTATION_PORTRAIT;

        if (!isScreenPortrait) {
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (orientation + 270) % 360;
            } else {
                orientation = (orientation + 90) % 360;
            }
        }
        parameters.setRotation(orientation);
    }

    private void startAutoFocus() {
        Logger2.d(TAG, "autoFocus");
        camera.autoFocus(autoFocusCallback);
        // The state is marked as focusing after the request, so the callback only sees FOCUSING or
        // PHOTO_PENDING_FOCUS. Any pending reset is dropped so it cannot cancel this cycle.
        cameraState = CameraState.FOCUSING;
        focusState = FocusState.FOCUSING;
        notifyFocusChanged();
        handler.removeMessages(FOCUS_RESET_WHAT);
    }

    /**
     * If max is less than min, max wins, which happens when the area is larger than the preview.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Computes rectangle coordinates of the area on camera surface that is used
     * as focus/metering region.
     *
     * @param areaWidth width of the view area that will be used by camera to
     *                  focus/meter
     * @param areaHeight height of the view area that will be used by camera to
     *                  focus/meter
     * @param areaMultiple multiplier for areaWidth and areaHeight, used to set
     *                  metering area a little bigger than focus area.
     * @param x x coordinate of the touched point on screen
     * @param y y coordinate of the touched point on screen
     * @param previewWidth width of the preview view
     * @param previewHeight height of the preview view
     * @param rect1000 {@link Rect} object that will be filled with the
     *                  coordinates.
     */
    private void computeFocusRect(int areaWidth, int areaHeight, float areaMultiple,
                                  int x, int y, int previewWidth, int previewHeight, Rect rect1000) {
        areaWidth = (int) (areaWidth * areaMultiple);
        areaHeight = (int) (areaHeight * areaMultiple);
        // The rectangle is kept inside the preview in view pixels before it is mapped into the
        // camera's -1000..1000 space by focusMatrix.
        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rect = new RectF(left, top, left + areaWidth, top + areaHeight);
        focusMatrix.mapRect(rect);
        rect1000.left = Math.round(rect.left);
        rect1000.top = Math.round(rect.top);
        rect1000.right = Math.round(rect.right);
        rect1000.bottom = Math.round(rect.bottom);
    }

    private void closeCamera() {
        Logger2.d(TAG, "closeCamera");
        if (camera != null) {
            stopPreview();
            // The camera is released before its listeners are cleared.
            camera.release();
            camera.setZoomChangeListener(null);
            camera.setErrorCallback(null);
            camera = null;
            cameraState = CameraState.STOPPED;
        }
    }

    private void cancelAutoFocus() {
        Logger2.d(TAG, "cancelAutoFocus");
        resetFocusAreas();

        // Requires an open camera. The areas are cleared first, so updateCameraParameters sends
        // null areas, which returns focus to the camera's default.
        camera.cancelAutoFocus();
        cameraState = CameraState.READY;
        updateCameraParameters();
        focusState = FocusState.READY;
        notifyFocusChanged();
        handler.removeMessages(FOCUS_RESET_WHAT);
    }

    private void takePicture() {
        // Only one capture at a time is allowed. The state returns to READY only when startPreview
        // runs again.
        if (cameraState == CameraState.TAKING_PHOTO) {
            // Already taking a picture, ignore the request
        } else if (camera != null) {
            // The capture rotation is applied just before the shot; a failure to apply it is
            // logged and the shot is still attempted.
            setCaptureRotation(activity, parameters, cameraId);

            try {
                camera.setParameters(parameters);
            } catch (Exception ex) {
                Logger2.e(TAG, "capture ex: " + ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            try {
                camera.takePicture(shutterCallback, null, null, pictureCallback);
                cameraState = CameraState.TAKING_PHOTO;
            } catch (Exception ex) {
                Logger2.e(TAG, "capture ex: " + ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
                listener.onCameraError();
            }

            // Cancel any causes of auto focus
            focusState = FocusState.READY;
            handler.removeMessages(FOCUS_RESET_WHAT);
        }
    }

    /**
     * Infers the device's natural orientation. A landscape configuration at 0 or 180 degrees, or a
     * portrait one at 90 or 270, means a landscape-natural device. Despite the name, the result
     * describes the device, not the current screen.
     */
    private int getScreenOrientation(Activity activity) {

        WindowManager rotation = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = activity.getResources().getConfiguration();
        int rotation1 = rotation.getDefaultDisplay().getRotation();

        if (((rotation1 == Surface.ROTATION_0 || rotation1 == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation1 == Surface.ROTATION_90 || rotation1 == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Computes the preview display orientation for the given display rotation
     * and camera.
     */
    private int calculatePreviewRotation(int rotation, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int result;

        // The front camera is mirrored, so its rotation is summed and then negated. For sensor 270
        // at rotation 90: (270 + 90) % 360 = 0, and (360 - 0) % 360 = 0. For the back camera at
        // sensor 90 and rotation 90, the result is 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - rotation + 360) % 360;
        }

        return result;
    }

    /**
     * @return The currently set camera flash mode.
     */
    public FlashMode getFlashMode2() {
        return flashMode;
    }

    /**
     * @return The number of available cameras on the device
     */
    public int getNumberOfCameras() {
        return numberOfCameras;
    }

    /**
     * @return A {@link List} of supported flash modes.
     */
    public List<String> getSupportedFlashModes() {
        return parameters.getSupportedFlashModes();
    }

    /**
     * Prepares for touch focus by building the focus coordinate matrix.
     */
    public void prepareTouchFocus() {

        if (mediaClient == null) {
            mediaClient = activity.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        }

        // Prepare focus coordinate matrix
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        boolean mirror;

        switch (info.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                mirror = true;
                break;
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                mirror = false;
                break;
            default:
                mirror = false;
                break;
        }

        // The matrix maps the camera space (-1000..1000, mirrored for the front camera and
        // rotated) onto view pixels. Its inverse turns touches into camera coordinates.
        final int scaleX = mirror ? -1 : 1;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, 1f);
        matrix.postRotate(displayOrientation);
        matrix.postScale(previewView.getWidth() / 2000f, previewView.getHeight() / 2000f);
        matrix.postTranslate(previewView.getWidth() / 2f, previewView.getHeight() / 2f);
        matrix.invert(focusMatrix);
        touchFocusEnabled = true;
    }

    /**
     * Stops the preview, closes the camera and releases the media content
     * provider client.
     */
    public void release() {
        // This flag makes startPreview and the focus callback do nothing until resume() is called.
        released = true;
        stopPreview();
        closeCamera();
        handler.removeMessages(FOCUS_RESET_WHAT);

        if (mediaClient != null) {
            mediaClient.release();
            mediaClient = null;
        }
    }

    /**
     * Resumes camera object.
     */
    public void resume() {
        released = false;

        // After a failed open, resume does nothing at all; openFailed is never cleared here.
        if (!openFailed) {
            if (cameraState == CameraState.STOPPED) {
                try {
                    openCamera();
                    updateFocusCapabilities();
                    startPreview();
                } catch (Exception e) {
                    listener.onCameraError();
                    return;
                }
            }

            // Set up touch focus once a surface holder is available.
            if (surfaceHolder != null) {
                prepareTouchFocus();
            }

            // The rotation is checked again after 100 ms, since the display rotation may not have
            // settled when resuming.
            if (cameraState == CameraState.READY) {
                previewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            int newRotation = computeDisplayRotation(activity);
                            if (newRotation != displayRotation) applyDisplayOrientation();
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Handles touch modifications to the camera preview.
     *
     * @param event the event that corresponds to the touch event
     *
     * @return true if the focus events were handled, false otherwise
     */
    public boolean handleTouch(MotionEvent event) {
        // Touch is handled only with an open camera, touch focus prepared, no capture in progress,
        // and area support present.
        return camera != null && touchFocusEnabled && cameraState != CameraState.TAKING_PHOTO &&
                (focusAreasSupported || meteringAreasSupported) && handleTouchFocus(event);
    }

    /**
     * Allows initialization of camera with a specific camera id. If there is
     * more than one camera available, then we can switch between them.
     *
     * @param cameraId Starting camera id to note use for preview
     */
    public void selectCamera(int cameraId) {
        // An out-of-range id keeps the current camera. The camera is reopened but the preview is
        // not restarted.
        this.cameraId = (cameraId >= 0 && cameraId < numberOfCameras) ? cameraId : this.cameraId;
        openCamera();
    }

    /**
     * Sets the flash mode.
     *
     * @param flashMode off, on, or auto flash mode.
     *
     * @return The resulting {@link CameraManager.FlashMode}; the previous mode if the
     * change failed.
     */
    public FlashMode setFlashMode(FlashMode flashMode) {
        FlashMode oldMode = this.flashMode;
        this.flashMode = flashMode;

        if (camera != null) {
            try {
                updateCameraParameters();
                parameters = camera.getParameters();
                // The mode is read back from the camera, so the result reflects what the device
                // actually accepted.
                this.flashMode = FlashMode.fromValue(parameters.getFlashMode());
            } catch (RuntimeException ex) {
                // If switching flash fails then just reset to the old mode.
                this.flashMode = oldMode;
                FirebaseCrashlytics.getInstance().recordException(ex);
                Logger2.e(TAG, "switchFlashMode ex: " + ex);
            }
        }
        return this.flashMode;
    }

    public void updateFocusCapabilities() {
        // Requires an open camera. Focus areas also need auto mode, since they are used through
        // autoFocus.
        Camera.Parameters parameters = camera.getParameters();
        focusAreasSupported = parameters.getMaxNumFocusAreas() > 0
                && containsValue(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
        meteringAreasSupported = parameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Sets the surface holder to use for camera preview. Surface may be
     * recreated later on without calling this, but the new surface should be
     * set immediately.
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    /**
     * Sets the camera preview view to use for focusing, metering, and display
     * orienting.
     *
     * @param previewContainer The container of the preview views.
     * @param previewView The actual preview view.
     */
    public void setPreviewViews(RelativeLayout previewContainer, View previewView, FrameLayout focusContainer) {
        this.previewContainer = previewContainer;
        this.previewView = previewView;
        this.focusIndicator = focusContainer;
    }

    /**
     * Starts the camera preview.
     */
    public void startPreview() {
        // Preview runs only if the camera is open and release() has not been called since the last
        // resume().
        if (released || camera == null) return;

        resetFocusAreas();

        camera.setErrorCallback(errorCallback);

        if (cameraState != CameraState.STOPPED) {
            stopPreview();
        }

        setPreviewDisplay(surfaceHolder);
        if (camera == null) return;
        applyDisplayOrientation();
        updateCameraParameters();

        // Cancel any pending autofocus before starting the preview.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) {
            try {
                camera.cancelAutoFocus();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        try {
            Logger2.d(TAG, "startPreview");
            camera.setOneShotPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (Throwable ex) {
            // On failure the camera is closed and the state stays STOPPED.
            closeCamera();
            listener.onCameraError();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return;
        }

        cameraState = CameraState.READY;
        focusState = FocusState.READY;
    }

    /**
     * Stops the camera preview.
     */
    public void stopPreview() {
        if (camera != null && cameraState != CameraState.STOPPED) {
            Logger2.d(TAG, "stopPreview");
            try {
                camera.cancelAutoFocus();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            try {
                camera.stopPreview();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        // Even with no camera, the state is reset and the focus areas are cleared.
        cameraState = CameraState.STOPPED;
        onPreviewStopped();
    }

    /**
     * Called when the surface is changed. This starts the preview if it is stopped.
     */
    public void onSurfaceChanged() {
        if (released || camera == null) return;

        if (cameraState == CameraState.STOPPED) {
            startPreview();
        } else {
            int newRotation = computeDisplayRotation(activity);
            if (newRotation != displayRotation) applyDisplayOrientation();

            // A surface that is still being created has to be rebound to the camera.
            if (surfaceHolder.isCreating()) setPreviewDisplay(surfaceHolder);
        }
    }

    /**
     * Switches to either the front or back facing camera.
     *
     * @return the new current camera id
     */
    public int switchCamera() {
        if (numberOfCameras > 1) {
            // With one camera on each side this alternates between them. If a side has no camera,
            // its id is -1 and the open fails.
            cameraId = (cameraId == frontCameraId) ? backCameraId : frontCameraId;
            closeCamera();
            touchFocusEnabled = false;
            openCamera();

            if (openFailed) {
                listener.onCameraError();
            } else {
                applyDisplayOrientation();
                prepareTouchFocus();
                updateFocusCapabilities();
                startPreview();
            }
        }
        return cameraId;
    }

    /**
     * Toggles the camera flash mode.
     *
     * @return The current {@link CameraManager.FlashMode}.
     * @see #setFlashMode(sh.whisper.util.camera.CameraManager.FlashMode)
     */
    public FlashMode toggleFlashMode() {
        if (cameraState != CameraState.TAKING_PHOTO) {
            // Cycles through auto, then on, then off, then back to auto. The result may differ if
            // the device rejects the mode.
            FlashMode mode = FlashMode.FLASH_MODE_AUTO;
            switch (flashMode) {
                case FLASH_MODE_AUTO:
                    mode = FlashMode.FLASH_MODE_ON;
                    break;
                case FLASH_MODE_OFF:
                    mode = FlashMode.FLASH_MODE_AUTO;
                    break;
                case FLASH_MODE_ON:
                    mode = FlashMode.FLASH_MODE_OFF;
                    break;
            }
            flashMode = setFlashMode(mode);
        }

        return flashMode;
    }

    /**
     * Captures a photo.
     */
    public void capturePhoto() {
        // Capture needs touch focus prepared. If focus is not settled, a fresh auto-focus is
        // started.
        if (!touchFocusEnabled || cameraState == CameraState.TAKING_PHOTO) {
            return;
        }

        Logger2.d(TAG, "takePicture - mCameraState = " + cameraState);

        if (supportsAutoFocus() && focusState != FocusState.FOCUSED && focusState != FocusState.FOCUS_FAILED) {
            // Just in case we never got focus events, kick a new autofocus
            startAutoFocus();
        }

        boolean instantCapture = false;
        // This check runs after startAutoFocus may have set FOCUSING, so a capture with unsettled
        // focus normally waits for the focus callback.
        if (supportsAutoFocus() && focusState != FocusState.FOCUSED && focusState != FocusState.FOCUS_FAILED) {
            if (focusState == FocusState.FOCUSING) {
                // Auto focus was already running so wait for it
                // to finish before we call takePicture().
                focusState = FocusState.PHOTO_PENDING_FOCUS;
            } else if (focusState == FocusState.READY) {
                instantCapture = true;
            }
        } else {
            instantCapture = true;
        }

        if (!instantCapture) return;
        takePicture();
    }

    /**
     * Updates the parameters of the camera if the camera is open.
     */
    public void updateCameraParameters() {
        if (camera == null) return;

        parameters = camera.getParameters();
        parameters.setRecordingHint(false);

        if (focusAreasSupported) parameters.setFocusAreas(focusAreas);
        if (meteringAreasSupported) parameters.setMeteringAreas(meteringAreas);

        // The preview size is chosen once per open, and only after the container's parent has a
        // height. It is matched against the long and short sides of the parent.
        if (previewSize == null) {
            View v1 = (View) previewContainer.getParent();
            if (v1.getHeight() > 0) {
                int maxDim = Math.max(v1.getWidth(), v1.getHeight());
                int minDim = Math.min(v1.getWidth(), v1.getHeight());

                previewSize = chooseOptimalSize(parameters.getSupportedPreviewSizes(), maxDim, minDim);
                // Throws if the device reports no preview sizes, since chooseOptimalSize then
                // returns null.
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                listener.onPreviewSizeChanged(previewSize);
                Logger2.d(TAG, "Preview Size = " + previewSize.width + " x " + previewSize.height);
            }
        }

        // The picture size follows the preview size so that their shapes match.
        if (pictureSize == null && previewSize != null) {
            pictureSize = chooseOptimalSize(parameters.getSupportedPictureSizes(), previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            Logger2.d(TAG, "Picture Size = " + pictureSize.width + " x " + pictureSize.height);
        }

        int quality = CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH);
        parameters.setJpegQuality(quality);

        // Set the flash mode if the camera supports it.
        final List<String> supportFlash = parameters.getSupportedFlashModes();
        if (containsValue(flashMode.toString(), supportFlash)) {
            parameters.setFlashMode(flashMode.toString());
        }

        String finalFocusMode = chooseFocusMode();
        parameters.setFocusMode(finalFocusMode);

        // A device can reject any of these values. The whole set is then dropped, and the camera
        // keeps its previous parameters.
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ex) {
            // Log and ignore
            Logger2.e(TAG, "updateCameraParameters ex: " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * @return true if opening the camera failed
     */
    public boolean hasOpenFailed() {
        return openFailed;
    }

    /**
     * @return The camera instance.
     */
    public Camera getCamera() {
        return camera;
    }

    private final class AutoFocusListener implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (released) return;

            // A capture waiting for focus fires whether focus succeeded or not.
            if (focusState == FocusState.PHOTO_PENDING_FOCUS) {

                focusState = success ? FocusState.FOCUSED : FocusState.FOCUS_FAILED;
                notifyFocusChanged();
                takePicture();
            } else if (focusState == FocusState.FOCUSING) {
                focusState = success ? FocusState.FOCUSED : FocusState.FOCUS_FAILED;
                notifyFocusChanged();

                if (focusAreas != null) {
                    // Only reset the focus area if there is one
                    handler.sendEmptyMessageDelayed(FOCUS_RESET_WHAT, FOCUS_RESET_DELAY_MS);
                }
            }
        }
    }

    private final class CameraErrorListener implements Camera.ErrorCallback {

        @Override
        public void onError(int error, Camera camera) {
            Logger2.e(TAG, "Camera error: " + error);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Camera error: " + error));
            listener.onCameraError();
        }
    }

    private final class PreviewFrameListener implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            listener.onPreviewStarted();
        }
    }

    private final class PictureSaver implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            OutputStream out = null;
            try {
                File picFile = createOutputFile();
                if (picFile != null) {
                    Logger2.d(TAG, "Saving to " + picFile.getAbsolutePath());
                    // The stream is closed only on success; a write error leaves it open and is
                    // reported as a camera error.
                    out = new FileOutputStream(picFile);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to make pic file"));
                }

                if (out != null) {
                    out.write(data);
                    out.close();

                    listener.onPictureTaken(picFile);
                }
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                listener.onCameraError();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                listener.onCameraError();
            }
        }
    }

    private final class ShutterListener implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            // The touch focus indicator is reset at the moment of the shutter.
            resetFocusAreas();
            notifyFocusChanged();
        }
    }

    private class FocusTimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A delayed reset clears touch areas and returns focus to its default. It requires the
            // camera to be open.
            if (msg.what == FOCUS_RESET_WHAT) {
                cancelAutoFocus();
            }
        }
    }
}
