/*
 * Feed cell that hosts a banner ad inside a full-size container, with the ripple view layered on
 * top. Each bind through setW builds a fresh ad view and asks it to show a preloaded ad, and the
 * card swaps that ad in only when the call succeeds. When no new ad arrives, the card keeps
 * showing the previous ad and counts the misses. It collapses the whisper after four misses in a
 * row, or at once if it never had an ad. pauseAd, resumeAd and destroyAd pass lifecycle calls to
 * the current ad view.
 */
package sh.whisper.ui;

import ai.brireno.medialabads2.banners.BrireNoAdView;
import ai.brireno.medialabads2.data.AdSize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.util.Logger2;

/**
 * Card that shows a BrireNo banner ad in a feed
 */
public class BannerAdCard extends WCell {

    private static final String tag = "BannerAdCard";

    public static final String feedPlacement = "feed";
    private BrireNoAdView adView;
    /**
     * Size passed to every ad view's initialize call; the width, height and padding used for
     * layout come from separate dimension resources.
     */
    public static final AdSize adSize = AdSize.MEDIUM_RECTANGLE;
    private FrameLayout adContainer;
    /**
     * Number of binds in a row that reused the old ad because no new one was shown; a successful
     * bind sets it back to 0.
     */
    private int adRepeatCount;
    private String feedId;


    public BannerAdCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews();
    }

    private void setupViews() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adContainer = new FrameLayout(getContext());
        adContainer.setLayoutParams(lp);
        addView(adContainer);
        // Added after the ad container so the ripple draws above the ad; setW also registers it as
        // a friendly obstruction for the same reason.
        addView(rippleView);
    }

    @Override
    public void reset(){

        super.reset();
    }

    /**
     * After this call adContainer is null, so every later setW takes the no-ad path and collapses
     * the card.
     */
    public void destroyAd() {
        Logger2.d(tag, "destroy");
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    public void pauseAd() {
        Logger2.d(tag, "pause");
        if (adView != null) {
            adView.pause();
        }
    }

    public void resumeAd() {
        Logger2.d(tag, "resume");
        if (adView != null) {
            adView.resume(false);
        }
    }


    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /**
     * it is called when each card is to be shown
     * @param whisper ad whisper
     */
    @Override
    public void setW(W whisper) {

        Logger2.d(tag, "bound");
        this.whisper = whisper;

        final BrireNoAdView adView = new BrireNoAdView(getContext());

        adView.initialize(BannerAdCard.feedPlacement,adSize);

        // feedId is read at bind time, so setFeedId has to be called before setW for this ad to
        // carry the feed id.
        adView.addCustomTargetingValue("feed_id",feedId);

        boolean isSuccess = adView.showPreloadedAd();

        // A new ad is attached only if the preload succeeded and the container still exists, that
        // is, destroyAd has not run.
        if (isSuccess  && adContainer != null) {

            // The previous ad is removed and destroyed before the new one replaces it, so the
            // container holds at most one ad view.
            if (this.adView != null) {
                adContainer.removeView(this.adView);
                this.adView.destroy();
            }
            adView.addFriendlyObstruction(rippleView);
            int adWidth = getResources().getDimensionPixelSize(R.dimen.banner_medium_rect_width);
            int adHeight = getResources().getDimensionPixelSize(R.dimen.banner_medium_rect_height);
            int padding = getResources().getDimensionPixelSize(R.dimen.banner_medium_rect_padding);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = padding;
            layoutParams.topMargin = padding;
            adView.setLayoutParams(layoutParams);

            this.adView = adView;
            adContainer.addView(adView);
            this.adRepeatCount = 0;
            Logger2.d(tag, "(" + Integer.toHexString(hashCode()) + ") new ad");
        } else {
            // no new ad shown
            adView.destroy();
            // A card that never showed an ad has nothing to keep on screen, so it collapses on its
            // first miss.
            if (this.adView == null) {
                removeWhisper();
                Logger2.d(tag, "(" + Integer.toHexString(hashCode()) + ") collapsed");
            } else if (this.adView != null) {
                adRepeatCount = adRepeatCount + 1;
                Logger2.d(tag, "(" + Integer.toHexString(hashCode()) + ") mAdRepeatCount = " + adRepeatCount);
                // Example: a card shows an ad, and then four binds in a row find no preloaded ad;
                // the count goes 1, 2, 3, 4, and on the fourth the old ad is removed and the card
                // collapses.
                if (adRepeatCount >= 4) {
                    if (adContainer != null){
                        adContainer.removeView(this.adView);
                    }
                    this.adView.destroy();
                    this.adView = null;
                    removeWhisper();
                    Logger2.d(tag, "(" + Integer.toHexString(hashCode()) + ") collapsed");
                }
            }


        }

    }
}
