package sh.whisper.ads;

import ai.brireno.medialabads2.BrireNoAds;
import ai.brireno.medialabads2.SdkInitListener;
import ai.brireno.medialabads2.interstitials.BrireNoInterstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.Nullable;

import sh.whisper.util.Logger2;

/**
 * Helper class that handles initialization and manages the interstitial ad lifecycle.
 */
public class InterstitialAdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    private static final String TAG = "InterstitialAdManager";
    private BrireNoInterstitial mBrireNoInterstitial;
    private boolean mIsInitialized;
    private boolean mIsSdkInitialized;
    private boolean mIsLoadAdPending;
    private boolean mIsShowingInterstitial;

    /**
     * This is a singleton implementation.
     */
    private InterstitialAdManager() {
    }

    /**
     * Creates the interstitial and registers for SDK initialization.
     *
     * @param activity The current activity.
     */
    public void initialize(final Activity activity) {
        // Each call creates a new interstitial and registers one more SDK init listener.
        mBrireNoInterstitial = new BrireNoInterstitial();
        mBrireNoInterstitial.initialize(activity,
                new BrireNoInterstitial.InterstitialListener() {

                    @Override
                    public void onInterstitialClicked() {
                        Logger2.d(TAG, "onInterstitialClicked");
                    }

                    @Override
                    public void onInterstitialDismissed() {
                        Logger2.d(TAG, "onInterstitialDismissed");

                        // Cleared before the reload so that isShowingInterstitial reports false
                        // while the next ad loads.
                        mIsShowingInterstitial = false;
                        // Load the next interstitial right away.
                        mBrireNoInterstitial.loadAd();
                    }

                    @Override
                    public void onInterstitialDisplayed() {
                        Logger2.d(TAG, "onInterstitialDisplayed");
                        mIsShowingInterstitial = true;
                    }

                    @Override
                    public void onAdDisplayFailed(final int adResult) {
                    }

                    @Override
                    public void onLoadFailed(final int adResult) {
                        Logger2.d(TAG, "onLoadFailed - " + adResult);
                    }

                    @Override
                    public void onLoadSucceeded() {
                        Logger2.d(TAG, "onLoadSucceeded");
                    }
                });
        // Set only after the interstitial exists, so loadAd and showAd can use it without a null
        // check.
        mIsInitialized = true;

        // Get notified when the BrireNoAds SDK is initialized.
        BrireNoAds.getInstance()
                .addSdkInitListener(new SdkInitListener() {

                    @Override
                    public void onDestroyed() {
                    }

                    @Override
                    public void onInitFailed(final int errCode, @Nullable final String errMessage) {
                    }

                    @Override
                    public void onInitSucceeded() {
                        // Set before the pending check so the loadAd call below loads directly
                        // instead of deferring again.
                        mIsSdkInitialized = true;
                        // Check to see if we have a pending load ad request.
                        if (mIsLoadAdPending) {
                            Logger2.d(TAG,
                                    "SDK init succeeded - calling pending loadAd");
                            loadAd();
                        }
                    }
                });

        // The first interstitial loads as soon as the SDK is ready, so the first trigger can show it.
        loadAd();
    }

    /**
     * Loads the interstitial ad, or defers it until the SDK is initialized.
     */
    public void loadAd() {
        // Before initialize has run, requests are dropped, not deferred.
        if (!mIsInitialized) {
            return;
        }

        if (mIsSdkInitialized) {
            mBrireNoInterstitial.loadAd();
        } else {
            Logger2.d(TAG, "loadAd pending SDK init");
            // Only the fact that a request is pending is kept, so several deferred calls lead to a
            // single load once the SDK is ready.
            mIsLoadAdPending = true;
        }
    }

    public boolean isShowingInterstitial() {
        return mIsShowingInterstitial;
    }

    /**
     * Shows the interstitial ad if it is ready; otherwise loads it again.
     */
    public void showAd(@NonNull final String packageName) {
        if (!mIsInitialized) {
            return;
        }

        // When nothing is shown, a reload is started so a later call has an ad ready.
        if (!mBrireNoInterstitial.showAd(packageName)) {
            // The ad could not be shown, so try to load it again.
            mBrireNoInterstitial.loadAd();
        }
    }

    /**
     * @return The singleton for this class.
     */
    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }
}
