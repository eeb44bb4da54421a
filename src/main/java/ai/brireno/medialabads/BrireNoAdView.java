package ai.brireno.medialabads;

import android.content.Context;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class BrireNoAdView extends FrameLayout {

    /**
     * Enumeration of the supported ad sizes.
     */
    public enum AdSize {
        /**
         * Sizes are in dp. For example, BANNER gives the size string "320x50".
         */
        BANNER(320, 50), MEDIUM_RECTANGLE(300, 250);

        private int widthDp;
        private int heightDp;
        private String sizeString;

        AdSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.sizeString = String.valueOf(widthDp) + "x" + String.valueOf(heightDp);
        }

        public int getWidthDp() {
            return widthDp;
        }

        public int getHeightDp() {
            return heightDp;
        }

        /**
         * Matches either the enum name or the "WxH" string, ignoring case, so "banner" and
         * "320X50" both give BANNER. An unknown or null name is logged and falls back to BANNER.
         */
        static AdSize fromString(String name) {

            for (AdSize size : values()) {
                if (size.toString().equalsIgnoreCase(name) || size.sizeString.equalsIgnoreCase(name)) {
                    return size;
                }
            }

            Log.e(BrireNoAdView.class.getSimpleName(), "Unknown ad size received");
            return BANNER;
        }
    }

    private BrireNoConfiguration configuration;
    private BrireNoAdController adController;
    /**
     * A loadAd() issued before the controller exists is stored here and replayed once Ana reports
     * initialization. pause() clears it.
     */
    private boolean pendingLoad = false;
    private boolean pendingRefresh = false;
    private boolean controllerReady;
    private boolean initialized = false;

    /**
     * Listener interface for the ad view.
     */
    public interface BannerAdListener {
        /**
         * Invoked when the ad finished loading (either success or failure).
         * @param success true if the ad loaded successfully, false otherwise.
         */
        void onLoadFinished(boolean success);
    }

    public BrireNoAdView(@NonNull Context context) {
        super(context);
    }

    public BrireNoAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrireNoAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once to initialize the ad view.
     * Must be called from the UI thread.
     * @param configuration The configuration object for the ad unit.
     */
    public void initialize(BrireNoConfiguration configuration) {

        checkMainThread();

        // Repeated calls are only logged, so the first configuration stays in effect.
        if (!initialized) {
            if (configuration == null) {
                throw new IllegalArgumentException("Configuration must not be null");
            }

            initialized = true;
            this.configuration = configuration;

            // If Ana is not ready yet, controller creation waits for the listener callback
            // registered under this ad unit id. destroy() removes that listener.
            if (Ana.getInstance().isInitialized()) {
                createAdController();
            } else {
                Ana.getInstance().initialize(getContext(), this.configuration);
                Ana.getInstance().addListener(configuration.getAdUnitId(), anaListener);
            }
        } else {
            logMessage("Already initialized");
        }
    }

    /**
     * The pending load is replayed only if createAdController actually succeeded; otherwise loadAd
     * just stores it as pending again.
     */
    private Ana.AnaListener anaListener = new Ana.AnaListener() {

        @Override
        public void onAdInitialized(Context context) {
            createAdController();
            if (pendingLoad) {
                loadAd(pendingRefresh);
            }
        }
    };

    /**
     * Sets a key-value pair for custom targeting.
     * @param key the key to be set.
     * @param value the value to be set, null value will remove the key.
     */
    public void setCustomTargetingValue(String key, String value) {
        // Unlike the other public methods, this has no main-thread check, and it throws if called
        // before initialize() because configuration is still null.
        Map<String, String> customTargeting = configuration.getCustomTargeting();
        // With no existing map a new one is created and stored, so later calls mutate that same
        // map.
        if (customTargeting == null) {
            customTargeting = new HashMap<>();
        }

        if (value != null) {
            customTargeting.put(key, value);
        } else {
            customTargeting.remove(key);
        }

        configuration.setCustomTargeting(customTargeting);
    }

    /**
     * Allows for supplying test data to the ad view. Must provide a valid application
     * package name in order for test params to be applied, otherwise the test params
     * will be ignored.
     * Must be called from the UI thread.
     * @param context For getting the application package name.
     * @param testData A json object containing key-value pairs of data to be used to
     *                 create the ad for testing purposes.
     */
    public void setTestParams(Context context, JsonObject testData) {

        checkMainThread();

        logMessage("setTestParams");

        // Test params are applied only for application package names starting with this prefix;
        // any other context is silently ignored.
        if (context != null && context.getApplicationContext().getPackageName().startsWith("sh.whisper")) {
            TestParams.apply(testData);
        }
    }

    /**
     * Requests a new ad to be loaded by the ad view. Should be called only after
     * initialize().
     * Must be called from the UI thread.
     * @param useRefreshTimer true to use the scheduled refresh timer.
     */
    public void loadAd(boolean useRefreshTimer) {

        checkMainThread();

        logMessage("loadAd");
        if (!initialized) {
            Log.e(BrireNoAdView.class.getSimpleName(), "Must call initialize() before loadAd()");
            return;
        }

        // Until the controller exists the request is only remembered. The latest useRefreshTimer
        // value wins.
        if (!controllerReady) {
            pendingLoad = true;
            pendingRefresh = useRefreshTimer;
        } else {
            adController.startRefreshTimer(useRefreshTimer);
        }
    }

    /**
     * Checks whether the ad view is in the middle of loading a new ad.
     * Must be called from the UI thread.
     * @return true if in the middle of loading an ad, false otherwise.
     */
    public boolean isLoading() {
        checkMainThread();
        return adController != null && adController.isLoading();
    }

    /**
     * Must be called when the activity is paused, should be placed in the
     * Activity lifecycle method onPause().
     * Must be called from the UI thread.
     */
    public void pause() {

        checkMainThread();

        logMessage("pause");
        if (adController != null) {
            adController.pause();
        }

        // Clearing the pending state keeps a load from starting via the Ana callback while paused.
        pendingLoad = false;
        pendingRefresh = false;
    }

    /**
     * Must be called when the activity is resumed, should be placed in the
     * Activity lifecycle method onResume().
     * Must be called from UI thread.
     * @param loadImmediately true to load an ad immediately.
     */
    public void resume(boolean loadImmediately) {

        checkMainThread();

        logMessage("resume");
        if (adController != null) {
            adController.resume(loadImmediately);
        }
    }

    /**
     * Must be called when the activity is destroyed, should be placed in the
     * Activity lifecycle method onDestroy().
     * Must be called from the UI thread.
     */
    public void destroy() {
        checkMainThread();
        logMessage("destroy");
        if (adController != null) {
            adController.destroy();
        }

        // The controller is not nulled, so later calls still reach the destroyed controller.
        if (configuration != null) {
            Ana.getInstance().removeListener(configuration.getAdUnitId());
        }
    }

    private void createAdController() {
        // The controller is created only when Ana has ad-unit data for this id; otherwise
        // controllerReady stays false and loads remain pending.
        if (Ana.getInstance().isInitialized() && configuration != null) {
            configuration.loadAdUnitFromAna();

            if (configuration.isAnaLoaded()) {
                adController = new BrireNoAdController(getContext(), configuration, new BrireNoAdController.AdControllerListener() {
                    @Override
                    public void onAdLoadFinished(boolean success, View adView) {
                        logMessage("onAdLoadFinished - adView: " + adView);
                        // Each successful load adds its view; older child views are not removed
                        // here.
                        if (adView != null) {
                            addView(adView);
                        }

                        if (configuration.getBannerAdListener() != null) {
                            configuration.getBannerAdListener().onLoadFinished(success);
                        }
                    }
                });
                controllerReady = true;
            }
        }
    }

    private void logMessage(String message) {
        if (configuration != null) {
            Logger.debug(BrireNoAdView.class.getSimpleName(),
                    configuration.getAdUnitId() + " " + message);
        }
    }

    /**
     * Compares threads rather than loopers, and throws IllegalStateException off the UI thread.
     */
    private void checkMainThread() throws IllegalStateException {
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            throw new IllegalStateException("Must be called from main thread.");
        }
    }
}
