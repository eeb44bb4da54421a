package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.Util

import android.app.Activity
import android.content.MutableContextWrapper
import android.view.View

import androidx.annotation.RestrictTo

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import javax.inject.Inject
import javax.inject.Provider

/**
 * Preloads and caches ad views for one ad unit.
 * It keeps properties like friendly obstructions or custom targeting
 * that are otherwise set directly on ad views, and applies them to the ad views it creates and hands out.
 *
 * There is one loader per ad unit name, see [getLoaderForAdUnit].
 */
class BrireNoAdViewLoader private constructor(
    private val adUnitName: String,
    private val adSize: AdSize,
    activity: Activity,
    private val cacheSize: Int,
) {
	companion object {
		@Suppress("MemberVisibilityCanBePrivate", "unused")
		@JvmStatic
		@JvmOverloads
		fun getLoaderForAdUnit(adUnitName: String, adSize: AdSize, activity: Activity, cacheSize: Int = 1): BrireNoAdViewLoader {
			val result = synchronized(loaderCache) {
				// Only the first call for a given adUnitName builds the loader; later calls return
				// it unchanged, so a different adSize, activity or cacheSize passed then is
				// ignored.
				loaderCache.getOrPut(adUnitName) { BrireNoAdViewLoader(adUnitName, adSize, activity, cacheSize) }
			}
			// Below the minimum SDK the loader is returned without injection; preloadAds also
			// returns early there, so the lateinit fields are never read.
			if(Util.isBelowMinSdkVersion) return result
			if(!Dagger.isInitialized()) {
				BrireNoAds.instance.initSdkComponent(activity.applicationContext, null)
			}
			// Injection runs on every call, including for an already cached loader, so the
			// injected fields are filled before any preload uses them.
			Dagger.sdkComponent.inject(result)
			return result
		}

		private val loaderCache = HashMap<String, BrireNoAdViewLoader>()
	}

	@Inject
	internal lateinit var analytics: Analytics

	/**
	 * Passed on to newly created ad views. False by default.
	 */
	var isShowingDynamicContent: Boolean = false
	private var loadInProgress = false
	private var currentAdView: BrireNoAdView? = null

	@Inject
	internal lateinit var brireNoAdViewProvider: Provider<BrireNoAdView>

	private val friendlyObstructions: ObservableWeakSet<View> = ObservableWeakSet()
	private var activityRef = WeakReference(activity)
	private val customTargetingValues = ConcurrentHashMap<String, String>()

	/**
	 * Ad views that have already finished loading but might even be hidden to the user
	 */
	private val preloadedAdViews = ConcurrentLinkedQueue<BrireNoAdView>()

	/**
	 * This will start preloading ads as early as possible
	 */
	fun preloadAds(activity: Activity) {
		if(Util.isBelowMinSdkVersion) return
		if (loadInProgress) {
			BrireNoLog.d("BrireNoAdViewLoader", "preloadAds - busy")
			return
		}
		if (preloadedAdViews.size >= cacheSize) {
			BrireNoLog.d("BrireNoAdViewLoader", "preloadAds - cache full")
			return
		}
		// Only a weak reference is held, so a destroyed activity can be collected; the listener
		// preloads with whichever activity was seen last.
		if (activityRef.get() != activity) {
			activityRef = WeakReference(activity)
			BrireNoLog.v("BrireNoAdViewLoader", "Switched activity: $activity")
		}
		loadInProgress = true

		// A failed load leaves currentAdView set, so the next call retries that same view instead
		// of creating a new one.
		val adView = currentAdView ?: brireNoAdViewProvider.get().apply {
			(context as MutableContextWrapper).baseContext = activity
			// setup adUnitName here
			initialize(adUnitName, adSize, showPlaceHolder = false, adaptive = false, listener = bannerLoadListener)
			isShowingDynamicContent = this@BrireNoAdViewLoader.isShowingDynamicContent
			// Lifecycle awareness stays off while the view waits in the cache; getPreloadedAdView
			// turns it back on when the view is handed out.
			setLifecycleAwarenessEnabled(false)
			// Handle it here so that when we request for the very first time, it contains everything
			customTargetingValues.forEach { (key, value) -> addCustomTargetingValue(key, value) }
			currentAdView = this
		}
		BrireNoLog.v("BrireNoAdViewLoader", "Preloading ad view - $adView")
		adView?.loadAd(autoRefresh = false)
	}

	/**
	 * See [BrireNoAdView.addFriendlyObstruction]
	 */
	fun addFriendlyObstruction(view: View) {
		friendlyObstructions.add(view)
	}

	/**
	 * See [BrireNoAdView.removeFriendlyObstruction]
	 */
	fun removeFriendlyObstruction(view: View) {
		friendlyObstructions.remove(view)
	}

	/**
	 * See [BrireNoAdView.clearFriendlyObstructions]
	 */
	fun clearFriendlyObstructions() {
		friendlyObstructions.clear()
	}

	/**
	 * See [BrireNoAdView.addCustomTargetingValue]
	 */
	fun addCustomTargetingValue(key: String, value: String) {
		customTargetingValues[key] = value
		// Values also go to the view currently loading; views already in the queue keep the
		// targeting they had when they were created.
		currentAdView?.addCustomTargetingValue(key, value)
	}

	/**
	 * See [BrireNoAdView.removeCustomTargetingValue]
	 */
	fun removeCustomTargetingValue(key: String) {
		customTargetingValues.remove(key)
		currentAdView?.removeCustomTargetingValue(key)
	}

	/**
	 * See [BrireNoAdView.clearCustomTargetingValues]
	 */
	fun clearCustomTargetingValues() {
		customTargetingValues.clear()
		currentAdView?.clearCustomTargetingValues()
	}

	/**
	 * Destroys all ad view objects
	 */
	fun destroy() {
		// Views handed out by getPreloadedAdView are no longer tracked here and are not destroyed.
		currentAdView?.disposeLoadListener()
		currentAdView?.destroy()
		currentAdView = null
		loadInProgress = false
		while(preloadedAdViews.isNotEmpty()) {
			preloadedAdViews.poll()?.destroy()
		}
	}

	/**
	 * Takes the next preloaded ad view and then starts preloading a replacement via [preloadAds]
	 *
	 * @return a previously loaded ad view, or null if none is queued
	 */
	fun getPreloadedAdView(activity: Activity): BrireNoAdView? {
		val adView = preloadedAdViews.poll()

		(adView?.context as? MutableContextWrapper)?.baseContext = activity
		adView?.setLifecycleAwarenessEnabled(true)
		// Obstructions are applied only at hand-out, so the set in effect at that moment is what
		// the view gets.
		friendlyObstructions.forEach { adView?.addFriendlyObstruction(it) }

		BrireNoLog.v("BrireNoAdViewLoader", "getPreloadedAdView - $adView")

		// Refills the slot just freed; with the default cacheSize of 1, taking the only queued
		// view starts loading its replacement.
		preloadAds(activity)
		return adView
	}

	private val bannerLoadListener = object : BannerLoadListener {
		override fun onLoadFinished(success: Boolean, errorCode: Int) {
			// Cleared on failure too, so a later preloadAds call can retry.
			loadInProgress = false
			if (success) {
				currentAdView?.let {
					// The view's load listener is dropped before queueing, so later events from it
					// do not reach this loader.
					it.disposeLoadListener()
					preloadedAdViews.offer(it)
				}
				BrireNoLog.v("BrireNoAdViewLoader", "onLoadFinished: success - $currentAdView, queued: ${preloadedAdViews.size}")
				currentAdView = null

				// Keep preloading with the last known activity until the cache is full
				activityRef.get()?.let { activity -> preloadAds(activity) }
			} else {
				BrireNoLog.d("BrireNoAdViewLoader", "onLoadFinished: failed")
			}
		}
	}

	@RestrictTo(RestrictTo.Scope.TESTS)
	internal fun resetForTests() {
		preloadedAdViews.clear()
		loadInProgress = false
		currentAdView = null
	}
}
