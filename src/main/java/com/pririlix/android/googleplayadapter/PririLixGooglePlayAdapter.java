/*
 * Connects the mediation custom-event banner and interstitial interfaces to the AdMarvel SDK. Each
 * request stores the context, the server parameter JSON and the targeting inputs, and builds a
 * target-parameter map from them. It then starts an AdMarvel banner, native or interstitial
 * request with an internal listener that reports back to the mediation listener. For banners,
 * bannerAdCount selects which numbered set of keys in the server JSON is read; the banner and
 * native listeners raise it and call requestPendingForInternalAd again after a failure, as long as
 * canRetryForAd finds a further sid key. The interstitial listener writes the received ad and its
 * network into public fields, and showInterstitial needs both before it can display anything.
 */
package com.pririlix.android.googleplayadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to get ads from AdMarvel for Google Play (AdMob) Mediation SDK
 */

public class PririLixGooglePlayAdapter implements CustomEventBanner, CustomEventInterstitial {

    /**
     * Mediation size, used only to lay out the banner view in pixels.
     */
    private AdSize adSize;
    /**
     * Context of the latest request; onPause, onResume and showInterstitial act only when it is an
     * Activity.
     */
    private Context mContext;
    private AdMarvelView adMarvelView;
    private AdMarvelInterstitialAds adMarvelInterstitialAds;
    /**
     * Set together with adMarvelSdkAdNetwork by PririLixInternalInterstitialListener when an
     * interstitial arrives; showInterstitial needs both to be non-null.
     */
    public AdMarvelAd adMarvelInterstitialAd;
    AdMarvelUtils.SDKAdNetwork adMarvelSdkAdNetwork = null;
    /**
     * Raw server parameter JSON of the latest banner request, kept so that fallback requests and
     * canRetryForAd can read it again.
     */
    String serverParameters = null;
    /**
     * Held weakly, so once the mediation listener has been collected, requestPendingForInternalAd
     * issues no request.
     */
    private WeakReference<CustomEventBannerListener> customEventBannerListenerReference = null;
    /**
     * Set only on the native path, after the request has started, so that onDestroy, onPause and
     * onResume can reach it.
     */
    AdMarvelNativeAd adMarvelNativeAd;

    /**
     * Index of the banner key set in use: 0 selects the unsuffixed keys, and n of 2 or more
     * selects keys ending in n. The banner and native listeners update it directly when they
     * retry.
     */
    int bannerAdCount = -1;

    private MediationAdRequest mediationAdRequest;
    private Bundle mediationExtras;

    /**
     * Static, so one successful initialization covers every adapter instance; it stays false while
     * requests arrive with a non-Activity context.
     */
    static boolean isAdMarvelInitalized = false;

    /**
     * Reports whether the server JSON holds a non-null sid key for the given index. A count of 1
     * is raised to 2, so the check after the first attempt (0 + 1) looks for sid2, not sid1. Unset
     * or unparsable parameters give false.
     */
    boolean canRetryForAd(int count){
        boolean canRetry = false;
        if(count == 1){
            count = count +1;
        }
        if(serverParameters != null){
            try{
                JSONObject serverParametersJson = new JSONObject(serverParameters);
                if(!serverParametersJson.isNull("sid"+count)){
                    canRetry = true;
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return canRetry;
    }

    /**
     * Merges three sources into one targeting map. Later sources overwrite earlier keys, so a
     * String extra named GENDER replaces the gender taken from the request.
     */
    public Map<String,Object> generateTargetParams(String tps, MediationAdRequest mediationAdRequest, Bundle mediationExtras){
        Map<String,Object> targetParams=new HashMap<String,Object>();

        // Pairs are separated by | and each key from its value by :. For "a:1|b:2|c|d:x:y" only
        // a=1 and b=2 are kept, because an entry must split into exactly two non-empty parts.
        if(tps != null && tps.length() > 0){
            String [] paramPairs = tps.split("\\|");
            if(paramPairs != null && paramPairs.length >0){
                for(int index=0;index<paramPairs.length;index++){
                    String [] paramValue = paramPairs[index].split("\\:");
                    if(paramValue!= null && paramValue.length == 2 && paramValue[0].length() > 0 && paramValue[1].length() > 0){
                        targetParams.put(paramValue[0], paramValue[1]);
                    }
                }
            }
        }

        if(mediationAdRequest != null){
            // A gender other than male or female adds no GENDER key.
            if(mediationAdRequest.getGender() == MediationAdRequest.GENDER_MALE){
                targetParams.put("GENDER","m");
            }
            else if(mediationAdRequest.getGender() == MediationAdRequest.GENDER_FEMALE){
                targetParams.put("GENDER","f");
            }

            if(mediationAdRequest.getBirthday() != null ){
                // Formats the birthday as a four-digit year, month and day joined by dashes, with
                // a new formatter on each call.
                targetParams.put("DOB",new SimpleDateFormat("yyyy-MM-dd").format(mediationAdRequest.getBirthday()));
            }

            if(mediationAdRequest.getKeywords() != null && mediationAdRequest.getKeywords().size() >0){
                // Joins the keywords with commas and no spaces, so [news, sport] gives
                // "news,sport"; the StringBuilder itself is stored as the value.
                StringBuilder keywords=new StringBuilder();
                for(String keyWord : mediationAdRequest.getKeywords()){
                    if(keywords.length() >0){
                        keywords.append(",");
                    }
                    keywords.append(keyWord);
                }
                targetParams.put("KEYWORDS",keywords);
            }

            if(mediationAdRequest.getLocation() != null){
                double lat = mediationAdRequest.getLocation().getLatitude();
                double lon = mediationAdRequest.getLocation().getLongitude();
                // Latitude, then longitude, comma-separated, in Java's double-to-string form; for
                // example, 12.5 and -3.25 give "12.5,-3.25".
                String latLongStr = "" + String.valueOf(lat) + "," + String.valueOf(lon);
                targetParams.put("GEOLOCATION",latLongStr);
            }

        }

        if(mediationExtras != null && mediationExtras.size() > 0){
            Set<String> keys=mediationExtras.keySet();
            for(String key : keys){
                // Only String-valued extras are copied; values of any other type are skipped.
                if(mediationExtras.get(key) instanceof String){
                    targetParams.put(key,mediationExtras.get(key));
                }
            }
        }

        Logging.log("PririLixGooglePlayAdapter: Generated Target Params - "+targetParams.toString());

        return targetParams;
    }

    /**
     * Releases whichever AdMarvel banner view or native ad was created; the interstitial object is
     * not touched here.
     */
    @Override
    public void onDestroy() {
        if(adMarvelView != null){
            adMarvelView.destroy();
        }
        if(adMarvelNativeAd != null){
            adMarvelNativeAd.destroy();
        }
    }

    @Override
    public void onPause() {
        // The pause and resume calls need an Activity, so with any other context these lifecycle
        // events are ignored.
        if(mContext != null && mContext instanceof Activity){
            if(adMarvelView != null){
                adMarvelView.pause((Activity)mContext);
            }
            if(adMarvelNativeAd != null){
                adMarvelNativeAd.pause((Activity)mContext);
            }
        }
    }

    @Override
    public void onResume() {
        if(mContext != null && mContext instanceof Activity){
            if(adMarvelView != null){
                adMarvelView.resume((Activity)mContext);
            }
            if(adMarvelNativeAd != null){
                adMarvelNativeAd.resume((Activity)mContext);
            }
        }
    }

    @Override
    public void requestBannerAd(Context context,
                                CustomEventBannerListener customEventBannerListener, String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest, Bundle mediationExtra) {

        mContext=context;

        // Initialization runs at most once per process and only from an Activity; a non-Activity
        // context skips it and leaves the flag false.
        if(!isAdMarvelInitalized){
            if(mContext instanceof Activity){
                Logging.log("PririLixGooglePlayAdapter: Initalizing AdMarvel SDK with Adapter Version - "+AdapterVersion.VERSION);
                Map<AdMarvelUtils.SDKAdNetwork, String> admarvelMediationSettings = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
                AdMarvelUtils.initialize((Activity)mContext, admarvelMediationSettings);
                isAdMarvelInitalized = true;
            }
        }

        this.adSize = adSize;
        this.mediationAdRequest = mediationAdRequest;
        this.mediationExtras = mediationExtra;
        // Stored before requestPendingForInternalAd runs, because that method reads these fields
        // rather than taking parameters.
        serverParameters = serverParameter;

        customEventBannerListenerReference = new WeakReference<CustomEventBannerListener>(customEventBannerListener);

        // Together these two lines leave bannerAdCount at 0, so each new banner request starts
        // from the unsuffixed keys whatever index an earlier request reached.
        bannerAdCount = -1 ;
        bannerAdCount = bannerAdCount +1 ;
        requestPendingForInternalAd();

    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener customEventInterstitialListener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle mediationExtra) {
        mContext=context;

        if(!isAdMarvelInitalized){
            if(mContext instanceof Activity){
                Logging.log("PririLixGooglePlayAdapter: Initalizing AdMarvel SDK with Adapter Version - "+AdapterVersion.VERSION);
                Map<AdMarvelUtils.SDKAdNetwork, String> admarvelMediationSettings = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
                AdMarvelUtils.initialize((Activity)mContext, admarvelMediationSettings);
                isAdMarvelInitalized = true;
            }
        }

        try{
            // The internal listener is created first so that the missing-id branch can also report
            // failure through it.
            PririLixInternalInterstitialListener pririLixInternalInterstitialListener=new PririLixInternalInterstitialListener(customEventInterstitialListener, this);

            // A serverParameter that is not valid JSON throws here; the catch below only prints
            // it, and no callback reaches the mediation listener.
            JSONObject serverParameterJson = new JSONObject(serverParameter);

            String pid=null;
            String sid=null;
            // Both pid and sid must be present and non-empty; otherwise failure is reported with
            // code 201, which the listener maps to onAdFailedToLoad(1).
            if(!serverParameterJson.isNull("pid") &&  !serverParameterJson.isNull("sid")){
                pid = serverParameterJson.getString("pid");
                sid = serverParameterJson.getString("sid");
            }

            if(pid != null && pid.length() != 0 && sid != null && sid.length() != 0){

                String targetParamsString = null;
                if(!serverParameterJson.isNull("targetParams")){
                    targetParamsString = serverParameterJson.getString("targetParams");
                }

                Map<String,Object> targetParams = generateTargetParams(targetParamsString,mediationAdRequest,mediationExtra);

                adMarvelInterstitialAds = new AdMarvelInterstitialAds(mContext, 0, 7499117, 65280 ,0);
                adMarvelInterstitialAds.setListener(pririLixInternalInterstitialListener);
                adMarvelInterstitialAds.setEnableClickRedirect(true);

                Logging.log("PririLixGooglePlayAdapter: Requesting Interstitial Ad");

                // The result arrives later through the listener, which stores the ad for
                // showInterstitial.
                adMarvelInterstitialAds.requestNewInterstitialAd(mContext,targetParams, pid, sid);
            }
            else{
                // adMarvelInterstitialAds here is whatever an earlier request left, possibly null;
                // the listener's failure handler does not read it.
                pririLixInternalInterstitialListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, adMarvelInterstitialAds, 201, AdMarvelUtils.getErrorReason(201));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts the banner request for the current bannerAdCount. requestBannerAd calls it once, and
     * the banner and native listeners call it again after each failure that canRetryForAd
     * approves. Nothing happens if the listener has been collected or no server parameters or
     * context are stored.
     */
    void requestPendingForInternalAd(){

        try{
            CustomEventBannerListener customEventBannerListener = null;
            if(customEventBannerListenerReference != null){
                customEventBannerListener = customEventBannerListenerReference.get();
            }

            if(customEventBannerListener != null && serverParameters != null && mContext != null){

                JSONObject serverParameterJson = new JSONObject(serverParameters);
                String pid = null;
                String sourceType = null;
                String sourceId = null;
                String targetParamsString = null;

                // pid is always read from the unsuffixed key; only type, sid and targetParams
                // change with the index.
                if(!serverParameterJson.isNull("pid")){
                    pid = serverParameterJson.getString("pid");
                }

                // Mirrors canRetryForAd, so index 1 becomes 2 and the first fallback reads type2,
                // sid2 and targetParams2. For example, when attempt 0 fails and sid2 exists, the
                // listener sets 1 and this line raises it to 2; the next failure checks sid3 and
                // sets 3.
                if(bannerAdCount == 1){
                    bannerAdCount = bannerAdCount + 1;
                }

                if(bannerAdCount == 0){
                    if(!serverParameterJson.isNull("type")){
                        sourceType = serverParameterJson.getString("type");
                    }
                    if(!serverParameterJson.isNull("sid")){
                        sourceId = serverParameterJson.getString("sid");
                    }
                    if(!serverParameterJson.isNull("targetParams")){
                        targetParamsString = serverParameterJson.getString("targetParams");
                    }

                }
                else{
                    // A missing targetParamsN means only request and extras targeting is sent, and
                    // a missing typeN selects the banner path.
                    if(!serverParameterJson.isNull("type" +bannerAdCount)){
                        sourceType = serverParameterJson.getString("type" +bannerAdCount);
                    }
                    if(!serverParameterJson.isNull("sid" +bannerAdCount)){
                        sourceId = serverParameterJson.getString("sid" +bannerAdCount);
                    }
                    if(!serverParameterJson.isNull("targetParams" +bannerAdCount)){
                        targetParamsString = serverParameterJson.getString("targetParams" +bannerAdCount);
                    }
                }

                // Without both pid and sid the call fails with code 1 at once, without trying
                // further key sets.
                if(pid != null && pid.length() != 0 && sourceId != null && sourceId.length() != 0){

                    Map<String,Object> targetParams = generateTargetParams(targetParamsString,mediationAdRequest,mediationExtras);

                    // The types native and saas, in any letter case, take the native ad path; saas
                    // also adds ADC_SAAS_REQ=1 to the targeting map.
                    if(sourceType != null && ("native".equalsIgnoreCase(sourceType) || "saas".equalsIgnoreCase(sourceType))){
                        if ("saas".equalsIgnoreCase(sourceType)) {
                            if (targetParams != null) {
                                targetParams.put("ADC_SAAS_REQ", "1");
                            } else {
                                targetParams = new HashMap<>();
                                targetParams.put("ADC_SAAS_REQ", "1");
                            }
                        }
                        PririLixInternalNativeAdListener pririLixInternalNativeAdListener=new PririLixInternalNativeAdListener(customEventBannerListener, this, mContext);
                        // Built as a local and stored in the field only after the request has
                        // started.
                        AdMarvelNativeAd adMarvelNativeAd = new AdMarvelNativeAd();
                        adMarvelNativeAd.setListener(pririLixInternalNativeAdListener);
                        AdMarvelNativeAd.RequestParameters.Builder builder=new AdMarvelNativeAd.RequestParameters.Builder();
                        builder.context(mContext);
                        builder.partnerId(pid);
                        builder.siteId(sourceId);
                        builder.targetParams(targetParams);

                        Logging.log("PririLixGooglePlayAdapter: Requesting Native Ad");

                        adMarvelNativeAd.requestNativeAd(builder.build());
                        this.adMarvelNativeAd = adMarvelNativeAd;

                    }
                    else{
                        PririLixInternalBannerListener pririLixInternalBannerListener=new PririLixInternalBannerListener(customEventBannerListener,this);

                        // Each attempt replaces adMarvelView with a new view, which the mediation
                        // listener receives in onReceiveAd.
                        adMarvelView=new AdMarvelView(mContext, com.admarvel.android.ads.AdSize.HEIGHT_AUTO);
                        adMarvelView.setListener(pririLixInternalBannerListener);

                        adMarvelView.setEnableClickRedirect(true);
                        // Sized in pixels from the mediation AdSize, using the stored context.
                        adMarvelView.setLayoutParams(new FrameLayout.LayoutParams(this.adSize.getWidthInPixels(mContext), this.adSize.getHeightInPixels(mContext)));

                        Logging.log("PririLixGooglePlayAdapter: Requesting Banner Ad");

                        adMarvelView.requestNewAd(targetParams,pid,sourceId);
                    }

                }
                else{
                    customEventBannerListener.onAdFailedToLoad(1);
                }
            }
        }
        catch(Exception e){
            // Errors, JSON parse failures among them, are only printed, and no failure callback is
            // made.
            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitial() {
        // Nothing is shown until the interstitial listener has stored both the ad and its network,
        // and only with an Activity context.
        if(mContext != null && mContext instanceof Activity && adMarvelInterstitialAd != null && adMarvelSdkAdNetwork != null){

            Logging.log("PririLixGooglePlayAdapter: Display Interstitial Ad");

            adMarvelInterstitialAds.displayInterstitial((Activity)mContext, adMarvelSdkAdNetwork, adMarvelInterstitialAd);
        }
    }
}
