/*
 * Acts as a Google Mobile Ads custom banner event that shows a stored bid when the ad server
 * selects this event. requestBannerAd reads the ad unit id and bid id from the server bundle, then
 * looks up and consumes the matching bid. It builds an AnaAdController sized to the requested
 * AdSize and hands the controller's view to the banner listener. The controller then calls back
 * through the AnaAdControllerListener methods, which are forwarded to that saved listener. The
 * pause, resume and destroy lifecycle calls are passed down to the controller once it exists.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AnaCustomEventBannerDfp implements
        AnaAdController.AnaAdControllerListener,
        CustomEventBanner {

    private CustomEventBannerListener listener;
    private AnaAdController adController;

    @Override
    public void requestBannerAd(
            Context context,
            CustomEventBannerListener bannerListener,
            String label,
            AdSize adSize,
            MediationAdRequest mediationAdRequest,
            Bundle bundle) {
        try {
            // Stored before any validation so that notifyLoadFailed can reach the listener for the
            // early failures below.
            this.listener = bannerListener;
            Logger.debug("AnaCustomEventBannerDfp", "AnaCustomEventBannerDfp called");

            if (bundle == null) {
                notifyLoadFailed(AnaErrorCode.NO_MEDIATION_EXTRAS, "No custom event bundle received.", null, null);
                return;
            }

            String adUnitId = bundle.getString("ad_unit_id");
            String bidId = bundle.getString("bid_id");

            if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(bidId)) {
                notifyLoadFailed(AnaErrorCode.MISSING_BID_DATA, "Received empty ad unit id or bid id.", adUnitId, bidId);
                return;
            }

            Logger.debug("AnaCustomEventBannerDfp", "requestBannerAd - adUnitId: " + adUnitId + " bid id: " + bidId);

            AnaBid anaBid = Ana.getInstance().getBid(adUnitId, bidId);

            // Tracked before the null check, so a missing bid still produces a win event, with the
            // literal string "null" as placement and domain.
            Analytics.getInstance().track("ANA Bid Won",
                    new Pair<>("cohort", adUnitId),
                    new Pair<>("object_type", "DFP"),
                    new Pair<>("object_id", bidId),
                    new Pair<>("placement_id", (anaBid != null) ? anaBid.getPlacementId() : "null"),
                    new Pair<>("domain", (anaBid != null) ? anaBid.getDomain() : "null"));

            if (anaBid == null) {
                // Failed to find bid referenced by ad server - notify form failure.
                notifyLoadFailed(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.", adUnitId, bidId);
                return;
            } else {
                // consumeBid is reached only after a successful lookup; a missing bid returns
                // above without calling it.
                Ana.getInstance().consumeBid(adUnitId, bidId);
            }

            // The view size is the requested AdSize converted to pixels for this context's screen
            // density.
            adController = new AnaAdController(
                    context,
                    adSize.getWidthInPixels(context),
                    adSize.getHeightInPixels(context),
                    adUnitId,
                    anaBid,
                    this,
                    false,
                    new AdRequestHelper(context)
            );

            listener.onAdLoaded(adController.getView());
        }
        catch (Throwable t) {
            Analytics.getInstance().track("ANA Custom Event Exception", new Pair<>("extra", t.getMessage()));
            // Rethrown after tracking, so the exception propagates to the caller of
            // requestBannerAd instead of being turned into a failed load.
            throw t;
        }
    }

    @Override
    public void onDestroy() {
        // adController stays null when the request failed before it was built, so these lifecycle
        // calls do nothing in that case.
        if (adController != null) {
            adController.destroy();
        }

    }

    @Override
    public void onPause() {
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        if (adController != null) {
            adController.resume();
        }
    }

    @Override
    public void onAdExpanded() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onAdCollapsed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdImpression() {
        // Could call into listener here to let DFP know when impression happens.
    }

    @Override
    public void onLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication();
        }
    }

    /**
     * Logs the cause and gives the listener one generic code whatever the AnaErrorCode is; only
     * analytics keeps the specific code. The ad unit and bid ids are null for the missing-bundle
     * case.
     */
    private void notifyLoadFailed(AnaErrorCode errorCode, String message, String adUnitId, String bidId) {
        Logger.error("AnaCustomEventBannerDfp", "onAdFailedToLoad: " + errorCode + " - " + message);

        if (listener != null) {
            Logger.error("AnaCustomEventBannerDfp", "Calling CustomEventBannerListener.onAdFailedToLoad");
            listener.onAdFailedToLoad(0); // internal error
        }

        Analytics.getInstance().track("ANA Custom Event Error",
                new Pair<>("cohort", adUnitId),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", bidId),
                new Pair<>("extra", errorCode));
    }
}
