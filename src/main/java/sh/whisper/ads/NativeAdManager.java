package sh.whisper.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.NativeAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sh.whisper.util.Logger2;

/**
 * Base for per-platform native ad managers. Static methods route each request to the manager
 * registered for its platform, and a request for a platform with no manager is silently dropped.
 */
public abstract class NativeAdManager
{
	protected static final String TAG = "NativeAdManager";
	protected static final int CACHE_SIZE = 20;

	public enum AdMediationPlatform
	{
		MOPUB, DFP, UNKNOWN;

		public String toString()
		{
			// Names are lower case, so MOPUB prints as "mopub". fromString compares against this
			// form, ignoring case.
			return super.toString().toLowerCase();
		}

		public static AdMediationPlatform fromString(String s)
		{
			// Null, empty or unrecognised names map to UNKNOWN, which has no manager in the map,
			// so such configs are ignored.
			AdMediationPlatform p = AdMediationPlatform.UNKNOWN;

			if (AdMediationPlatform.MOPUB.toString().equalsIgnoreCase(s))
			{
				p = AdMediationPlatform.MOPUB;
			}
			else if (AdMediationPlatform.DFP.toString().equalsIgnoreCase(s))
			{
				p = AdMediationPlatform.DFP;
			}

			return p;
		}
	}

	public static class AdRequestConfig {
		public final String adUnitId;
		public final int queueSize;
		public final AdMediationPlatform platform;

		public AdRequestConfig(String adUnitId, int queueSize, String platform) {
			this.adUnitId = adUnitId;
			this.queueSize = queueSize;

			this.platform = AdMediationPlatform.fromString(platform);
		}

		public AdRequestConfig(JSONObject config) {
			// optString and optInt fill in defaults for missing keys: an empty id, a queue size of
			// 0 and an empty platform, which becomes UNKNOWN.
			this(config.optString("id"), config.optInt("queue_size"), config.optString("platform"));
		}
	}

	/**
	 * Filled once when the class loads. UNKNOWN is never put in, so lookups for it return null.
	 */
	protected static HashMap<AdMediationPlatform, NativeAdManager> managers = new HashMap<AdMediationPlatform, NativeAdManager>();
	static {
		managers.put(AdMediationPlatform.MOPUB, MopubManager.getInstance());
		managers.put(AdMediationPlatform.DFP, DfpManager.getInstance());
	}

	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	protected HashMap<String, Integer> initialQueueSizes = new HashMap<>();
	protected HashMap<String, AdFetcher> adFetchers = new HashMap<>(); // in-memory ad objects
	/**
	 * Keyed by cookie. The LRU cap of 20 counts entries, not bytes, because sizeOf is not
	 * overridden.
	 */
	protected AdCache<String, Object> adCache = new AdCache<>(CACHE_SIZE); // Longer-term cache
	protected boolean prefetchReady;

	/**
	 * Helper class to manage long-term caching in memory; destroys ads as they are removed
     */
	protected static class AdCache<K, V> extends LruCache<K, V>
	{

		public AdCache(int maxSize)
		{
			super(maxSize);
		}

		/**
		 * Runs for evictions, remove, evictAll and for put over an existing key. Destroying the
		 * old value here is what frees the SDK's native resources. Values of any other type are
		 * simply dropped.
		 */
		@Override
		protected void entryRemoved(boolean evicted, K key, V oldValue,
		                            V newValue)
		{
			Logger2.debug(TAG, "entryRemoved - evicted = " + evicted);

			if (oldValue instanceof NativeAd) {
				NativeAd adToDestroy = (NativeAd) oldValue;
				adToDestroy.destroy();
			}
			else if (oldValue instanceof NativeContentAd) {
				NativeContentAd adToDestroy = (NativeContentAd) oldValue;
				adToDestroy.destroy();
			}
			else if (oldValue instanceof NativeAppInstallAd) {
				NativeAppInstallAd adToDestroy = (NativeAppInstallAd) oldValue;
				adToDestroy.destroy();
			}

		}

	}

	// //////////////////////////////////////////
	// Public Static Methods
	// //////////////////////////////////////////

	/**
	 * Add a new ad unit prefetch when the managers are ready
     */
	public static void addInitialPrefetchAdUnit(AdRequestConfig adConfig)
	{
		// Only queues the unit. Prefetching starts right away only if prefetchInitialAdUnits has
		// already set prefetchReady.
		NativeAdManager manager = managers.get(adConfig.platform);
		if (manager != null) {
			manager.addInitialPrefetchAdUnit(adConfig.adUnitId, adConfig.queueSize);
		}
	}

	/**
	 * Pre-fetch ads to get them cached before the user requests them
	 */
	public static void prefetchAllManagers()
	{
		for (NativeAdManager manager : managers.values()) {
			manager.prefetchInitialAdUnits();
		}
	}

	public static void prefetchAds(AdRequestConfig adConfig)
	{
		NativeAdManager manager = managers.get(adConfig.platform);
		if (manager != null) {
			manager.prefetchAds(adConfig.adUnitId, adConfig.queueSize);
		}
	}

	/**
	 * Asynchronously attempt to fetch an ad and expect a callback with the results
	 * @param adViewId - unique ID for displaying the ad
	 * @param cookie - unique ID for caching the ad
	 * @param adConfig - fetch configuration parameters (ad unit id and queue size)
	 * @param useCache - cache the ad for later
	 * @param callback - callback to report when the ad has been fetched
     */
	public static void getAd(String adViewId,
	                         String cookie,
	                         AdRequestConfig adConfig,
	                         boolean useCache,
	                         AdLoadListener callback)
	{
		NativeAdManager manager = managers.get(adConfig.platform);
		if (manager != null) {
			// queueSize is not used on this path. Only prefetch calls take it.
			manager.fetchAd(adViewId, cookie, adConfig.adUnitId, useCache, callback);
		}
	}

	/**
	 * Remove ad from cache
     */
	public static void removeCachedAd(String cookie, AdRequestConfig adConfig)
	{
		NativeAdManager manager = managers.get(adConfig.platform);
		if (manager != null) {
			manager.removeCachedAd(cookie);
		}
	}

	public static void removeAdLoadListener(String adViewId, AdRequestConfig adConfig)
	{
		NativeAdManager manager = managers.get(adConfig.platform);
		if (manager != null) {
			manager.removeAdLoadListener(adViewId, adConfig.adUnitId);
		}
	}

	/**
	 * Let each available ad manager clear it's ads
	 * @param refetch - should the manager fetch new ads after clearing?
     */
	public static void clearAllAds(boolean refetch)
	{
		for (NativeAdManager manager : managers.values()) {
			manager.clearAds(refetch);
		}
	}

	// //////////////////////////////////////////
	// Package-Level Instance Methods
	// //////////////////////////////////////////

	void prefetchAds(final String adUnitId, final int queueSize)
	{
		getAdFetcher(adUnitId).prefetch(queueSize);
	}

	void fetchAd(final String adViewId, final String cookie, final String adUnitId,
	             final boolean useCache, final AdLoadListener callback)
	{
		Logger2.debug(TAG, "getAd - adUnitID: " + adUnitId);
		// A null cookie skips the cache lookup, and the loaded ad is not stored either.
		Object cachedAd = null;
		if (cookie != null) { // check cache first
			cachedAd = adCache.get(cookie);
		}

		// if no cache hit, then fire off a request
		if(cachedAd != null) {
			Logger2.debug(TAG, "getAd - got ad from cache");
			callback.onAdLoaded(cachedAd);
		}
		else {
			getAdFetcher(adUnitId).getAd(cookie, new AdLoadListener()
			{
				@Override
				public void onAdLoaded(Object ad)
				{
					Logger2.debug(TAG, "onAdLoaded");

					// Pass to inheritors to customize
					onAdReceived(ad, adViewId, cookie, adUnitId);

					// Store in cache, so we can reuse later if possible
					if (cookie != null && useCache) {
						Logger2.debug(TAG, "onAdLoaded - placed in cache");
						adCache.put(cookie, ad);
					}

					// The caller is notified after the ad is cached. That lets a listener that
					// immediately calls getAd again with the same cookie hit the cache.
					callback.onAdLoaded(ad); // notify
				}

				@Override
				public void onAdFailed()
				{
					Logger2.debug(TAG, "getAd - failed to get any ad");
					callback.onAdFailed(); // notify
				}

			});
		}

	}

	void removeCachedAd(final String cookie)
	{
		adCache.remove(cookie);
	}

	void removeAdLoadListener(String adViewId, String adUnitId)
	{
		Logger2.debug(TAG, "removeAdLoadListener - adViewID: " + adViewId + " adUnitID: " + adUnitId);
		getAdFetcher(adUnitId).removeAdLoadListener(adViewId);
	}

	/**
	 * Synchronized with prefetchInitialAdUnits, so a unit added while the flag flips is neither
	 * missed nor prefetched twice by the two paths.
	 */
	synchronized void addInitialPrefetchAdUnit(final String adUnitId, final int queueSize)
	{
		Logger2.debug(TAG, "addInitialPrefetchAdUnitID - id: " + adUnitId + " size: " + queueSize);
		initialQueueSizes.put(adUnitId, queueSize);

		// If prefetching is ready, then add this unit immediately
		if (prefetchReady) {
			// The prefetch is posted to the main looper because this may run on any thread, while
			// the initial batch in prefetchInitialAdUnits runs on the caller's thread.
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Logger2.debug(TAG, "addInitialPrefetchAdUnitID - prefetching now");
					getAdFetcher(adUnitId).prefetch(queueSize);
				}
			});

		}

	}

	/**
	 * Pre-fetch the initial ad units, or flag that units added later may be prefetched right away
	 */
	synchronized void prefetchInitialAdUnits()
	{
		// If units are already queued they are prefetched, but prefetchReady stays false. Units
		// added later then wait for another prefetchInitialAdUnits call.
		if (initialQueueSizes.size() > 0) {
			Logger2.debug(TAG, "prefetchInitialAdUnits - getting ads");
			for (Map.Entry<String, Integer> entry : initialQueueSizes.entrySet()) {
				getAdFetcher(entry.getKey()).prefetch(entry.getValue());
			}
		}
		else {
			Logger2.debug(TAG, "prefetchInitialAdUnits - setting flag");
			prefetchReady = true;
		}

	}

	/**
	 * Fetchers are reset before the cache is evicted, and any refetch happens afterwards, so new
	 * ads are not thrown away by the clear.
	 */
	synchronized void clearAds(boolean refetch)
	{
		Logger2.debug(TAG, "clearAds - fetchMore = " + refetch);

		// Ensure we reset every fetcher
		for (AdFetcher adFetcher : adFetchers.values()) {
			adFetcher.reset();
		}

		// Free up memory for just fetched ads
		adCache.evictAll();

		// Refetch right away?
		if (refetch) {
			for (Map.Entry<String, Integer> entry : initialQueueSizes.entrySet()) {
				getAdFetcher(entry.getKey()).prefetch(entry.getValue());
			}
		}

	}

	// //////////////////////////////////////////
	// Private Methods
	// //////////////////////////////////////////

	private synchronized AdFetcher getAdFetcher(String adUnitId)
	{
		// Every call goes through createAdFetcher. Subclasses decide whether to reuse a fetcher
		// from adFetchers; clearAds only resets fetchers stored there.
		return createAdFetcher(adUnitId);
	}

	// //////////////////////////////////////////
	// Abstract Methods
	// //////////////////////////////////////////

	protected abstract void onAdReceived(Object ad, String adViewId, String adCookie, String adUnitId);

	protected abstract AdFetcher createAdFetcher(String adUnitId);

}
