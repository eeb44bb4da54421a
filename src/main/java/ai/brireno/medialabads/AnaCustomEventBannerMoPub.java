/*
 * Acts as a MoPub custom banner event that shows a stored bid when MoPub invokes it. loadBanner
 * reads the ids and pixel size from the local extras and records the server extras as JSON in the
 * win event. It then consumes the bid and passes an AnaAdController's view to the banner listener.
 * Controller events are forwarded to that listener, each paired with a matching MoPub adapter log
 * event. Any exception during loading is caught and reported as a load failure. adUnitId and bidId
 * are kept in fields so that later log calls and failure reports can name them.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaCustomEventBannerMoPub extends CustomEventBanner implements AnaAdController.AnaAdControllerListener {

    private CustomEventBannerListener listener;
    private AnaAdController adController;
    private String adUnitId;
    private String bidId;

    @Override
    public void loadBanner(
            Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        // Cleared first so that a failure reported before the extras are read does not carry ids
        // from an earlier load on this instance.
        adUnitId = null;
        bidId = null;

        try {
            this.listener = customEventBannerListener;
            Logger.debug("AnaCustomEventBanner", "AnaCustomEventBannerMoPub called");

            if (localExtras == null) {
                reportLoadFailure(AnaErrorCode.NO_MEDIATION_EXTRAS, "No custom event bundle received.");
                return;
            }

            adUnitId = (String) localExtras.get("ad_unit_id");
            bidId = (String) localExtras.get("bid_id");
            // Unboxing a missing or non-Integer size throws, and the catch below turns that into
            // an EXCEPTION failure. The sizes are read before the id check, so this can happen
            // even when the ids are absent.
            int width = (int) localExtras.get("width_px");
            int height = (int) localExtras.get("height_px");

            if (TextUtils.isEmpty(adUnitId) || TextUtils.isEmpty(bidId)) {
                reportLoadFailure(AnaErrorCode.MISSING_BID_DATA, "Received empty ad unit id or bid id.");
                return;
            }

            MoPubLog.log(adUnitId,
                    MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED,
                    "AnaCustomEventBanner",
                    bidId,
                    "ANA");

            Logger.debug("AnaCustomEventBanner", "requestBannerAd - adUnitId: " + adUnitId + " bid id: " + bidId);

            AnaBid anaBid = Ana.getInstance().getBid(adUnitId, bidId);
            // Server extras only feed the win event; a null map makes convertToJson throw, which
            // ends in the EXCEPTION path.
            JSONObject extraJson = convertToJson(serverExtras);

            Analytics.getInstance().track("ANA Bid Won",
                    new Pair<>("cohort", adUnitId),
                    new Pair<>("object_type", "MoPub"),
                    new Pair<>("object_id", bidId),
                    new Pair<>("placement_id", (anaBid != null) ? anaBid.getPlacementId() : "null"),
                    new Pair<>("domain", (anaBid != null) ? anaBid.getDomain() : "null"),
                    new Pair<>("extra_json", extraJson)
            );

            if (anaBid == null) {
                // Failed to find bid referenced by ad server - notify form failure.
                reportLoadFailure(AnaErrorCode.BID_NOT_FOUND, "Failed to find winning bid.");
                return;
            } else {
                // Consumption happens only after the lookup found a bid; a missing bid returns
                // above without consuming anything.
                Ana.getInstance().consumeBid(adUnitId, bidId);
            }

            adController = new AnaAdController(
                    context,
                    width,
                    height,
                    adUnitId,
                    anaBid,
                    this,
                    false,
                    new AdRequestHelper(context)
            );

            // Success is reported synchronously with the controller's view, and only then is
            // LOAD_SUCCESS logged.
            listener.onBannerLoaded(adController.getView());

            MoPubLog.log(adUnitId,
                    MoPubLog.AdapterLogEvent.LOAD_SUCCESS,
                    "AnaCustomEventBanner");
        }
        catch (Throwable t) {
            t.printStackTrace();
            Analytics.getInstance().track("ANA Custom Event Exception", new Pair<>("extra", t.getMessage()));
            // The exception is swallowed here and becomes a failed load carrying the exception
            // message, unlike the DFP event, which rethrows.
            reportLoadFailure(AnaErrorCode.EXCEPTION, t.getMessage());
        }
    }

    @Override
    public void onInvalidate() {
        Logger.debug("AnaCustomEventBanner", "onInvalidate");

        // adUnitId may still be null here if the load failed before the extras were read.
        MoPubLog.log(adUnitId,
                MoPubLog.AdapterLogEvent.DID_DISAPPEAR,
                "AnaCustomEventBanner");

        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onAdExpanded() {
        if (listener != null) {
            listener.onBannerExpanded();
        }
    }

    @Override
    public void onAdCollapsed() {
        if (listener != null) {
            listener.onBannerCollapsed();
        }
    }

    @Override
    public void onAdClicked() {
        MoPubLog.log(adUnitId,
                MoPubLog.AdapterLogEvent.CLICKED,
                "AnaCustomEventBanner");

        if (listener != null) {
            listener.onBannerClicked();
        }
    }

    @Override
    public void onAdImpression() {
        MoPubLog.log(adUnitId,
                MoPubLog.AdapterLogEvent.SHOW_SUCCESS,
                "AnaCustomEventBanner");

        if (listener != null) {
            listener.onBannerImpression();
        }
    }

    @Override
    public void onLeftApplication() {
        MoPubLog.log(adUnitId,
                MoPubLog.AdapterLogEvent.WILL_LEAVE_APPLICATION,
                "AnaCustomEventBanner");

        if (listener != null) {
            listener.onLeaveApplication();
        }
    }

    /**
     * Uses the adUnitId and bidId fields as they stand when the failure happens, so early failures
     * report nulls. A set listener always receives INTERNAL_ERROR; only the MoPub log and
     * analytics keep the specific AnaErrorCode.
     */
    private void reportLoadFailure(AnaErrorCode errorCode, String message) {
        Logger.error("AnaCustomEventBanner", "onAdFailedToLoad: " + errorCode + " - " + message);

        MoPubLog.log(adUnitId,
                MoPubLog.AdapterLogEvent.LOAD_FAILED,
                "AnaCustomEventBanner",
                errorCode,
                message);

        if (listener != null) {
            Logger.error("AnaCustomEventBanner", "Calling CustomEventBannerListener.onBannerFailed");
            listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }

        Analytics.getInstance().track("ANA Custom Event Error",
                new Pair<>("cohort", adUnitId),
                new Pair<>("object_type", "ANA"),
                new Pair<>("object_id", bidId),
                new Pair<>("extra", errorCode));
    }

    /**
     * Copies each server extra into a JSONObject. A JSONException ends the loop and returns the
     * keys copied so far, while a null map throws out of this method.
     */
    private JSONObject convertToJson(Map<String, String> serverExtras) {
        JSONObject extraJson = new JSONObject();
        try {
            for (Iterator<String> iterator = serverExtras.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                extraJson.put(key, serverExtras.get(key));
            }
        }
        catch(JSONException e) {
            Logger.error("AnaCustomEventBanner", "convertToJson ex: " + e);
        }
        return extraJson;
    }
}
