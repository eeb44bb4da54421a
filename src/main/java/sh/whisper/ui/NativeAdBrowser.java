/*
 * Shows one native ad in an inflated layout, fades it in on demand and, once the user dismisses
 * it, fades it out, releases it and requests the next one. setAdUnit must come before fetchAd,
 * which starts an asynchronous load through AdLoader; adListener gets the result, binds the ad
 * into the shared NativeAdViews and reveals the overlay. The adLoading flag stops overlapping
 * requests, and adLoaded tells callers whether an ad is ready to show.
 */
package sh.whisper.ui;

import android.animation.Animator;
import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.ads.AdListener2;
import sh.whisper.ads.AdLoader;
import sh.whisper.ads.AdUnit;
import sh.whisper.ads.NativeAdBinder;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;

public class NativeAdBrowser extends ConstraintLayout {
	private static final String LOG_TAG = "WhisperAdsNativeAdBrowser";

	private static final long ANIMATION_DURATION_MS = 300;

	protected AdUnit adUnit;

	/**
	 * Kept as an Object; setNativeAd binds it only when it is a NativeAd and otherwise just
	 * records an analytics event.
	 */
	protected Object nativeAd;

	protected View adOverlay;
	protected TextView headlineView;
	protected TextView descriptionView;
	protected TextView ctaView;
	protected ImageView iconView;

	protected TextView dismissView;
	protected ImageView imageView;
	protected MediaView mediaView;
	protected NativeAdBinder.NativeAdViews adViews;

	protected View exitButton;

	/**
	 * adLoading is true from the start of a request until the listener reports success or failure;
	 * adLoaded is true only after a success and is reset by the next fetch.
	 */
	private boolean adLoaded;
	private boolean adLoading;

	public NativeAdBrowser(Context context) {
		super(context);
		initViews();
	}

	public NativeAdBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public NativeAdBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

	public void setAdUnit(AdUnit adUnit) {
		this.adUnit = adUnit;
	}

	/**
	 * Fading in starts from full transparency and is tracked as a shown ad. Fading out hides the
	 * view only when the animation ends, then releases the current ad and fetches the next.
	 */
	public void fadeAd(final boolean visible) {
		final float endAlpha = visible ? 1f : 0f;

		if (visible) {
			setAlpha(0f);
			setVisibility(VISIBLE);
			Analytics.trackEvent("Ad Shown", new BasicNameValuePair("cohort",
					adUnit != null ? adUnit.adUnitId : "null"));
		}

		animate()
				.alpha(endAlpha)
				.setDuration(ANIMATION_DURATION_MS)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						//NOP
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						if (!visible) {
							setVisibility(GONE);
							clearAd();
							Logger2.debug(LOG_TAG, "fetching new ad");
							fetchAd();
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						//NOP
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
						//NOP
					}
				})
				.start();
	}

	public void fetchAd() {
		// Without an ad unit, or while a request is still outstanding, the call does nothing.
		if (adUnit == null || adLoading) {
			Logger2.debug(LOG_TAG, "Called fetchAd but mAdLoading = true");
			return;
		}

		adLoaded = false;

		// The overlay stays hidden until a new ad is bound.
		if (adOverlay != null) { adOverlay.setVisibility(GONE); }

		// With an empty ad id no request is made and adLoading stays false, so a later call can
		// try again.
		if (TextUtils.isEmpty(adUnit.adUnitId)) {
			Logger2.error(LOG_TAG, "No ad ID.");
		} else {
			adLoading = true;
			AdLoader.loadAd(null, adUnit, true, adListener, true);
		}
	}

	private void initViews() {
		inflate(getContext(), R.layout.native_ad_browser, this);

		headlineView = (TextView) findViewById(R.id.text_view_headline);
		descriptionView = (TextView) findViewById(R.id.text_view_description);
		ctaView = (TextView) findViewById(R.id.text_view_cta);

		dismissView = (TextView) findViewById(R.id.text_view_dismiss);
		iconView = (ImageView) findViewById(R.id.image_view_icon);
		mediaView = (MediaView) findViewById(R.id.media_view);
		imageView = (ImageView) findViewById(R.id.image_view);

		adOverlay = findViewById(R.id.text_view_ad_overlay);
		exitButton = findViewById(R.id.button_exit);

		dismissView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                fadeAd(false);
			}
		});

		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                fadeAd(false);
			}
		});

		// This one view set goes to NativeAdBinder both when an ad is bound and when it is
		// released, within the ad_container group.
		adViews = new NativeAdBinder.NativeAdViews();
		adViews.container = (ViewGroup) findViewById(R.id.ad_container);
		adViews.headlineView = headlineView;
		adViews.ctaView = ctaView;
		adViews.mediaView = mediaView;
		adViews.imageView = imageView;
		adViews.iconView = iconView;
		adViews.descriptionView = descriptionView;
	}

	/**
	 * Callbacks from AdLoader; both outcomes clear adLoading so the next fetchAd can go ahead.
	 */
	protected AdListener2 adListener = new AdListener2() {
		@Override
		protected void onAdLoaded(NativeAd newAd) {
			Logger2.debug(LOG_TAG, "onAdLoaded");
			setNativeAd(newAd);
			adLoaded = true;
			adLoading = false;
		}

		@Override
		protected void onAdFailedToLoad() {
			Logger2.error(LOG_TAG, "Ad failed to load.");
            adLoaded = false;
            adLoading = false;
		}
	};

	private void setNativeAd(Object newAd) {
		nativeAd = newAd;

		Logger2.debug(LOG_TAG, "binding ad");

		if (nativeAd instanceof NativeAd) {
			NativeAdBinder.bindAd((NativeAd) nativeAd, adViews);
		} else {
			Analytics.trackEvent("Unknown Ad Type Received", new BasicNameValuePair[0]);
		}

		// The overlay is shown even when the ad type was unknown and nothing was bound.
		if (adOverlay != null) { adOverlay.setVisibility(VISIBLE); }
	}

	private void clearAd() {
		Logger2.debug(LOG_TAG, "clearAd");
		// Releases through the same view set used for binding, then drops the reference so that a
		// second clear does nothing.
		if (nativeAd != null) {
			NativeAdBinder.releaseAd((NativeAd) nativeAd, adViews, true);
		}

		nativeAd = null;
	}
}
