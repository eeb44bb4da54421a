/*
 * Shows a native advertisement as a feed cell, using the ad unit named in the bound whisper's
 * extra data. setW reads content.ad_unit from that JSON. If no usable unit ID is found, it
 * collapses the cell; otherwise it asks AdLoader for an ad, with adListener as the callback. When
 * an ad arrives, setNativeAd binds it into the shared container and view holder, fades out the
 * placeholders and records a view event; when none comes, the cell collapses. recycle calls
 * clearAd, which releases the ad or cancels the pending request and resets the per-whisper fields
 * before the cell is reused.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Build;
import androidx.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.ads.AdListener2;
import sh.whisper.ads.AdLoader;
import sh.whisper.ads.AdUnit;
import sh.whisper.ads.NativeAdViews;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.W;
import sh.whisper.util.Logger2;

public class NativeAdCard extends WCell {

    // Constants

    private static final boolean DEBUG_ENABLED = false;
    private static final String TAG = "NativeAdCard";
    private static final float ASPECT_RATIO = 16f/9f;
    /**
     * Pixel margins are computed once when the class loads and are shared by every instance.
     */
    private static final int HORIZONTAL_MARGIN = sh.whisper.util.DisplayUtil.dpToPx(10.0f);
    private static final int BOTTOM_MARGIN = sh.whisper.util.DisplayUtil.dpToPx(12.0f);
    private static final RelativeLayout.LayoutParams RIGHT_CENTER_PARAMS
            = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private static final LinearLayout.LayoutParams BODY_PARAMS
            = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Given to the ad container in initViews so that container carries an ID of its own.
     */
    @IdRes
    private static final int AD_CONTAINER_ID = 1001;

    static {
        // Puts a view against the parent's right edge, vertically centred, with the horizontal
        // margin on both sides.
        RIGHT_CENTER_PARAMS.setMargins(HORIZONTAL_MARGIN, 0, HORIZONTAL_MARGIN, 0);
        RIGHT_CENTER_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RIGHT_CENTER_PARAMS.addRule(RelativeLayout.CENTER_VERTICAL);

        // Body text gets the side margins plus a bottom margin.
        BODY_PARAMS.setMargins(HORIZONTAL_MARGIN, 0, HORIZONTAL_MARGIN, BOTTOM_MARGIN);
    }

    // Layout Variables

    protected LinearLayout mainLayout;
    protected RelativeLayout titleContainer;
    protected TextView titleView;
    protected TextView bodyView;
    protected TextView ctaButton;
    protected ImageView iconImage;
    protected MediaView mediaView;
    protected ImageView mainImage;
    protected View loadingImage;
    protected ImageView metaLoadingImage;
    protected View overlayView;
    protected FrameLayout adContainer;

    // Native Ad Variables

    protected Object nativeAd;
    /**
     * Set only when setW issues a request; together with adUnit it lets clearAd cancel a request
     * that has not yet produced an ad. nativeAd stays null until an ad arrives and may then hold
     * either a MoPub or a Google native ad.
     */
    protected String whisperId;
    protected AdUnit adUnit;

    // AnimationRelated

    protected AlphaAnimation fadeOutAnimation;


    public NativeAdCard(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initViews();
    }

    /**
     * These rules refer to sibling IDs, so they only take effect inside a RelativeLayout holding
     * the icon and call-to-action views.
     */
    private static final RelativeLayout.LayoutParams TEXT_PARAMS;
    private static final RelativeLayout.LayoutParams BUTTON_PARAMS;

    static {
        TEXT_PARAMS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TEXT_PARAMS.addRule(RelativeLayout.RIGHT_OF, R.id.native_ad_icon_image);
        TEXT_PARAMS.addRule(RelativeLayout.LEFT_OF, R.id.button_cta);
        TEXT_PARAMS.addRule(RelativeLayout.CENTER_VERTICAL);

        BUTTON_PARAMS = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        BUTTON_PARAMS.addRule(RelativeLayout.RIGHT_OF, R.id.native_ad_icon_image);
        BUTTON_PARAMS.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        BUTTON_PARAMS.addRule(RelativeLayout.CENTER_VERTICAL);
        // The bottom-margin value is reused here as the button's right margin.
        BUTTON_PARAMS.setMargins(0, 0, BOTTOM_MARGIN, 0);
    }

    /**
     * Receives the result of the request made in setW.
     */
    protected AdListener2 adListener = new AdListener2() {

        @Override
        protected void onAdLoaded(NativeAd ad) {
            setNativeAd(ad);
        }

        @Override
        protected void onNoAd() {
            Logger2.debug(TAG, "no native ad. hiding ad card.");
            // With no ad, the cell is collapsed out of the feed and the reason is logged with the
            // ad unit ID as cohort.
            collapse();

            Analytics.trackEvent("Ad Collapsed",
                    new BasicNameValuePair("extra", "no ad in time"),
                    new BasicNameValuePair("feed_type", feed.getFeedType()),
                    new BasicNameValuePair("cohort", adUnit.adUnitId));

        }
    };

    /**
     * If an ad is held and it is a Google NativeAd, it is released from the shared view holder.
     * Any other ad type is only dropped when the field is nulled. If no ad has arrived yet, the
     * pending request is cancelled, which needs both whisperId and a non-empty unit ID.
     */
    public void clearAd() {

        Logger2.debug(TAG, "clearAd");

        if (nativeAd != null) {
            if (nativeAd instanceof NativeAd) {
                NativeAdViews.releaseAd((NativeAd) nativeAd, adViewBinder, false);
            }
        } else if (whisperId != null && adUnit != null && !TextUtils.isEmpty(adUnit.adUnitId)) {
            AdLoader.cancelRequest(whisperId, adUnit);
        }

        // Stops a fade still running so it does not carry over to the next whisper bound to this
        // cell.
        loadingImage.clearAnimation();
        nativeAd = null;
        whisperId = null;
        adUnit = null;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int imageWidth;
        int imageHeight;

        // The cell's own size comes from super; the two image views are then measured again with
        // exact specs so their height follows the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        imageWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // getDefaultSize gives the spec size unless the spec is UNSPECIFIED; a 1080 px width
        // becomes 1080 / 1.777… = 607.5, rounded to 608 px.
        imageHeight = Math.round(imageWidth/ASPECT_RATIO);
        loadingImage.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));

        mediaView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setW(W _w) {

        this.whisper = _w;

        // If the ad is already removed earlier, we reuse the cell with a new whisper.
        // We need a few view changes again otherwise we can't even see the ad card.
        loadingImage.setAlpha(1f);
        loadingImage.setVisibility(View.VISIBLE);
        metaLoadingImage.setVisibility(View.VISIBLE);
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }

        // If extraData is not valid JSON, the error is reported and the cell falls through to the
        // no-ad-unit branch below.
        JSONObject additionalData = null;
        try {
            additionalData = new JSONObject(_w.extraData);
        } catch (JSONException extra) {
            Crashlytics.logException(extra);
        }

        // Cleared before parsing so a unit from a previous whisper is never reused; it stays null
        // unless content.ad_unit is a JSON object.
        adUnit = null;
        if (additionalData != null) {
            JSONObject contentObj = additionalData.optJSONObject("content");
            if (contentObj != null && contentObj.has("ad_unit")) {
                JSONObject adUnitJson = contentObj.optJSONObject("ad_unit");
                if (adUnitJson != null) {
                    adUnit = new AdUnit(adUnitJson);
                }
            }
        }

        if (adUnit == null || TextUtils.isEmpty(adUnit.adUnitId)) {
            Logger2.debug(TAG, "no ad ID. hiding ad card.");

            collapse();

            Analytics.trackEvent("Ad Collapsed",
                    new BasicNameValuePair("extra", "no ad unit ID"),
                    new BasicNameValuePair("feed_type", feed.getFeedType()));
        } else {
            // Recorded before the request so clearAd can later cancel it by whisper and unit.
            whisperId = _w.wid;
            AdLoader.loadAd(_w.wid, adUnit, true, adListener, true);
        }
    }


    @Override
    public void recycle() {
        super.recycle();
        // Keeps a recycled cell from holding the ad or pending request of its previous whisper.
        clearAd();
    }

    /**
     * One holder is shared by bindAd and releaseAd, so the views that get bound are the same ones
     * later released.
     */
    protected NativeAdViews.ViewHolder adViewBinder;

    protected void initViews() {
        // Overridable so a subclass can inflate another layout, which must still provide every ID
        // looked up below.
        inflateLayout();

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);

        titleView = (TextView) findViewById(R.id.native_ad_title) ;
        bodyView = (TextView) findViewById(R.id.native_ad_text) ;

        ctaButton = (TextView) findViewById(R.id.button_cta);

        iconImage = (ImageView) findViewById(R.id.native_ad_icon_image);
        mediaView = (MediaView) findViewById(R.id.native_ad_main_media);
        mainImage = (ImageView) findViewById(R.id.native_ad_main_image);
        loadingImage = findViewById(R.id.loading_image);
        metaLoadingImage = (ImageView) findViewById(R.id.meta_loading);
        overlayView = findViewById(R.id.ad_overlay);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default press state-list animation, the elevation change, from the
            // call-to-action view.
            ctaButton.setStateListAnimator(null);
        }

        // Fades the loading placeholder out over 400 ms once an ad is bound.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(400);
        fadeOutAnimation.setRepeatCount(0);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation does not keep its final alpha, so the view is hidden at the end;
                // otherwise it would reappear at full opacity.
                loadingImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The base cell's divider is added after the inflated layout, so it becomes the last
        // child.
        addView(divider);

        // Requires main_layout to sit directly inside a FrameLayout; that frame is the container
        // ads are rendered into and released from.
        adContainer = (FrameLayout) mainLayout.getParent();
        adContainer.setId(AD_CONTAINER_ID);

        adViewBinder = new NativeAdViews.ViewHolder();
        adViewBinder.container = adContainer;
        adViewBinder.title = titleView;
        adViewBinder.callToAction = ctaButton;
        adViewBinder.media = mediaView;
        adViewBinder.mainImage = mainImage;
        adViewBinder.icon = iconImage;
        adViewBinder.body = bodyView;
    }

    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.native_ad_card, this);
    }

    protected void setNativeAd(Object nativeAdObj) {
        // Stored first so clearAd sees an ad and releases it instead of cancelling a request.
        nativeAd = nativeAdObj;

        Logger2.debug(TAG, "binding ad");

        // A MoPub ad is prepared on and rendered into the container itself; a Google ad is bound
        // through the view holder.
        if (nativeAd instanceof com.mopub.nativeads.NativeAd) {
            ((com.mopub.nativeads.NativeAd) nativeAd).prepare(adContainer);
            ((com.mopub.nativeads.NativeAd) nativeAd).renderAdView(adContainer);
        }
        else if (nativeAd instanceof NativeAd) {
            NativeAdViews.bindAd((NativeAd) nativeAd, adViewBinder);
        } else {
            // An unrecognised ad object is only logged; the placeholders are still hidden below.
            Analytics.trackEvent("Unknown Ad Type Received");
        }

        metaLoadingImage.setVisibility(View.GONE);
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        loadingImage.startAnimation(fadeOutAnimation);

        // Checked after binding, because the body text comes from the bound ad; bodyView must be a
        // WTextView for this cast.
        setBodyVisible(!TextUtils.isEmpty(((WTextView) bodyView).getText().toString()));

        Analytics.trackEvent("Card Viewed",
                new BasicNameValuePair("source", getOrigin()),
                new BasicNameValuePair("type", getCardType()),
                new BasicNameValuePair("extra", getCardType()),
                new BasicNameValuePair("cohort", adUnit.adUnitId),
                new BasicNameValuePair("feed_type", feed.getFeedType()));
    }

    /**
     * Hook for layouts that rearrange views when the body is empty; the base card leaves them as
     * they are.
     */
    protected void setBodyVisible(boolean isVisible) {
        //Do nothing.
    }

}
