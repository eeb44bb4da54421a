package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.AdUnitConfigManager
import ai.brireno.medialabads2.ana.AnaBidManagerMap
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.BannerLoadListener
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.di.BannerComponent
import ai.brireno.medialabads2.util.BrireNoAdUnitLog
import ai.brireno.medialabads2.util.Util
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider

/**
 * Class that provides prefilled AdViews, so you don't have to wait for response when displaying ads for the first time.
 *
 * @see [AdViewPreloadersManager]
 *
 * @hide
 */
internal class AdViewPreloader(private val bannerComponent: BannerComponent, private val cacheSize: Int) {

	companion object {

		private const val TAG = "AdViewPreloader"
		const val KEY_AD_REQUEST_COUNT = "ai.brireno.ad_request_count_"
		const val KEY_AD_FILL_COUNT = "ai.brireno.ad_fill_count_"
		/**
		 * These counters live in the companion, so every preloader for the same ad unit name adds
		 * to the same running total, and the total restarts from zero when the process starts.
		 */
		private val adRequestCountMap = mutableMapOf<String, Int>()
		private val adFillCountMap = mutableMapOf<String, Int>()

		/**
		 * How many ads do we preload at one time?
		 */
		const val DEFAULT_PRELOAD_COUNT = 1
	}

	@Inject
	internal lateinit var adUnitConfigManager: AdUnitConfigManager

	@Inject
	internal lateinit var adUnit: AdUnit

	@Inject
	internal lateinit var adUnitLog: BrireNoAdUnitLog


	/**
	 * Set to true if conversation screen is currently showing.
	 */
	internal var isShowingDynamicContent: Boolean = false
		set(value) {
			// The "screen" entry is set before the field is assigned, so the next ad request sends
			// "conversation" while dynamic content is showing and "other" otherwise.
			customTargeting["screen"] = if (value) "conversation" else "other"
			field = value
		}

	@Inject
	internal lateinit var customTargeting: MutableMap<String, String>

	@Inject
	internal lateinit var friendlyObstructions: ObservableWeakSet<View>

	@Inject
	internal lateinit var adSize: AdSize

	@Inject
	internal lateinit var adViewProvider: Provider<AdView>

	@Inject
	internal lateinit var adaptiveHeightProvider: AdaptiveHeightProvider

	@Inject
	internal lateinit var bidManagerMap: AnaBidManagerMap

	@Inject
	@Named("ad_unit_name")
	internal lateinit var adUnitName: String

	@Inject
	internal lateinit var logger: BrireNoAdUnitLog

	@Inject
	internal lateinit var analytics: Analytics

	@Inject
	internal lateinit var sharedPreferences: SharedPreferences


	internal var loadingStatusListener: LoadingStatusListener? = null

	private var loadingAdView: AdView? = null
	private val readyAdViews: Queue<AdView> = ConcurrentLinkedQueue()
	private var adListeners: MutableList<((AdResult) -> Unit)> = mutableListOf()
	/**
	 * This stays true until a caller passes refillCache = false, and the last call's value decides
	 * whether a successful load starts the next one.
	 */
	private var refillOnUse: Boolean = true
	/**
	 * This is cleared on the next successful load. It is set only when a load fails and no
	 * callback is waiting, so a later caller can still see that failure.
	 */
	private var lastErrorCode: Int? =  null

	init {
		bannerComponent.inject(this)
	}

	@Volatile
	private var destroyed = false

	/**
	 * Provides you with a preloaded AdView, if one is ready.
	 *
	 * @param refillCache if true, loading of a new ad starts right away. True is set by default
	 *
	 * @return preloaded AdView and/or last error code
	 */
	internal fun getPreloadedAdView(refillCache: Boolean = true): AdResult {
		if (isDestroyed())
			return AdResult(null, lastErrorCode)

		// Returns null when the cache is empty, so the caller gets only lastErrorCode.
		val view = readyAdViews.poll()

		adUnitLog.v(TAG, "getPreloadedAdView - $view")
		refillOnUse = refillCache
		if (refillCache) {
			preloadAds()
		}
		return AdResult(view, lastErrorCode)
	}

	/**
	 * Waits for the cache to be loaded.
	 * @param refillCache if true, loading of a new ad starts right after a cached one is handed out. True is set by default
	 * @param callback callback invoked with result after call.
	 */
	internal fun waitForPreloadedAdView(refillCache: Boolean = true, callback: (AdResult) -> Unit) {
		if (isDestroyed()) {
			callback.invoke(AdResult(null, lastErrorCode))
			return
		}

		val view = readyAdViews.poll()

		refillOnUse = refillCache

		if (view != null) {
			callback.invoke(AdResult(view, lastErrorCode))
			if (refillCache) {
				preloadAds()
			}
		} else {
			// The callback waits in a FIFO list. A successful load serves the oldest waiter, and a
			// failed load notifies every waiter with the same error code.
			adListeners.add(callback)
			preloadAds()
		}
	}

	internal fun isDestroyed(): Boolean {
		if (destroyed) {
			Log.e(TAG, "Preloader is destroyed")
			analytics.track("Requested Destroyed Preloader", adUnit.id)
		}
		return destroyed
	}

	internal fun addCustomTargetingValue(key: String, value: String) {
		customTargeting[key] = value
	}

	internal fun addFriendlyObstruction(view: View) {
		friendlyObstructions.add(view)
	}

	internal fun clearCustomTargetingValues() {
		customTargeting.clear()
	}

	internal fun clearFriendlyObstructions() {
		friendlyObstructions.clear()
	}

	internal fun destroy() {
		adUnitLog.v(TAG, "destroy for $this")
		loadingAdView?.destroy()
		loadingAdView = null

		// Each ready view is polled and destroyed, so nothing keeps a reference to a destroyed
		// AdView.
		while (readyAdViews.isNotEmpty()) {
			readyAdViews.poll()?.destroy()
		}

		// This is set last, so calls made while teardown runs still behave as if the preloader
		// were live.
		destroyed = true
	}

	internal fun preloadAds() {

		if (Util.isBelowMinSdkVersion) {
			return
		}

		if (isDestroyed())
			return

		// Only one AdView loads at a time. Later calls return here and rely on the load-finished
		// listener to start the next load.
		if (loadingAdView != null) {
			adUnitLog.d(TAG, "preloadAds - busy")
			return
		}

		// With the default cacheSize of 1, one ready view blocks further preloading until it is
		// taken.
		if (readyAdViews.size >= cacheSize) {
			adUnitLog.d(TAG, "preloadAds - cache full")
			return
		}

		adUnitLog.v(TAG, "preloadAds")

		loadingAdView = loadingAdView ?: adViewProvider.get().also {
			it.initialize(bannerComponent, bannerLoadListener)
		}

		adUnitLog.v(TAG, "Preloading ad view - $loadingAdView")
		// we create an ad and ask it to load ads
		loadingAdView?.loadAd()

		loadingStatusListener?.onLoadStarted()
		// The request count is kept in memory and written to SharedPreferences under the key
		// prefix plus the ad unit name. For example, a third request for "home" writes 3 under
		// KEY_AD_REQUEST_COUNT + "home".
		val requestNumber = (adRequestCountMap[adUnitName] ?: 0) + 1
		sharedPreferences.edit().putInt(KEY_AD_REQUEST_COUNT + adUnitName, requestNumber).apply()
		adRequestCountMap[adUnitName] = requestNumber
	}

	internal fun removeCustomTargetingValue(key: String) {
		customTargeting.remove(key)
	}

	internal fun removeFriendlyObstruction(view: View) {
		friendlyObstructions.remove(view)
	}

	internal fun isLoading() = loadingAdView != null

	private val bannerLoadListener: BannerLoadListener = object : BannerLoadListener {
		override fun onLoadFinished(success: Boolean, code: Int) {
			loadingStatusListener?.onLoadFinished(success, code)
			adUnitLog.v(TAG, "onLoadFinished: success - $success, code - $code")
			if (success) {
				loadingAdView?.let {
					lastErrorCode = null
					// A waiting callback takes the fresh view directly, so the view never enters
					// readyAdViews.
					val callback = adListeners.removeFirstOrNull()
					val result = AdResult(it, lastErrorCode)
					if (callback != null) {
						callback.invoke(result)
					} else {
						readyAdViews.offer(it)
					}
				}
				adUnitLog.v(TAG, "onLoadFinished: success - $loadingAdView, queued: ${readyAdViews.size}")
				// we empty the loadingAdView value, so a new instance of AdView can be assigned
				loadingAdView = null
				val count = (adFillCountMap[adUnitName] ?: 0) + 1
				sharedPreferences.edit().putInt(KEY_AD_FILL_COUNT + adUnitName, count).apply()
				adFillCountMap[adUnitName] = count

				// Loading continues when callers still wait, even if refill was turned off.
				if (refillOnUse || adListeners.isNotEmpty()) {
					preloadAds()
				}
			} else {
				// A failed view is destroyed, not cached, and nothing starts a retry here.
				loadingAdView?.destroy()
				loadingAdView = null
				if (adListeners.isNotEmpty()) {
					val listeners = adListeners.toList()
					adListeners.clear()
					listeners.forEach {
						it.invoke(AdResult(null, code))
					}
				} else {
					lastErrorCode = code
				}
				adUnitLog.d(TAG, "onLoadFinished: failed")
			}
		}
	}

}
