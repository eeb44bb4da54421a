/*
 * Keeps a cache of auction bids for one ad unit, fetches new bids from the server and tracks each
 * bid as it is handed out, returned or won. getBid builds a BidsRequest from user, device,
 * location, consent and video data and enqueues it with AnaBidManagerFetchNewBidsClosure.
 * addBidsToCache merges incoming bids and sorts the cache best first, and getBestBidFromCache
 * moves the head bid into activeBidsMap. onAdRequestCompleted then puts it back or drops it, while
 * invalidateBid moves it to wonBidsMap and reports every won bid to the server. The private
 * requestInProgress flag is set in getBid and cleared only in onAdRequestCompleted, so each
 * request must end with that call or later getBid calls count as concurrent.
 */
package ai.brireno.medialabads2.ana

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.analytics.ScreenOrientation
import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate
import ai.brireno.medialabads2.banners.internal.TargetingDelegate
import ai.brireno.medialabads2.cmp.TcfData
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.BidsRequest
import ai.brireno.medialabads2.data.BidsResponse
import ai.brireno.medialabads2.data.BundleRequest
import ai.brireno.medialabads2.data.CacheStrategy
import ai.brireno.medialabads2.data.DeviceInfo
import ai.brireno.medialabads2.data.EnvelopeData
import ai.brireno.medialabads2.data.OpportunityData
import ai.brireno.medialabads2.data.User
import ai.brireno.medialabads2.data.VideoRequest
import ai.brireno.medialabads2.data.WonBids
import ai.brireno.medialabads2.network.ApiManager
import ai.brireno.medialabads2.storage.PropertyRepository
import ai.brireno.medialabads2.util.BrireNoAdUnitLog

import android.content.Context
import android.location.Location
import android.os.SystemClock

import androidx.annotation.RestrictTo

import java.lang.ref.WeakReference

import javax.inject.Inject
import javax.inject.Named

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal open class AnaBidManager {

	// region member variables

	internal var synchronousAuctions = false

	/**
	 * Kept sorted best first by addBidsToCache; getBestBidFromCache always takes index 0.
	 */
	@get:RestrictTo(RestrictTo.Scope.TESTS)
	internal val bidCache: MutableList<AnaBid> = ArrayList()

	@Inject @Named("app_id") internal lateinit var appId: String

	@Inject @Named("app_context") internal lateinit var context: Context
	@Inject internal lateinit var analytics: Analytics
	@Inject internal lateinit var adUnit: AdUnit
	@Inject internal lateinit var logger: BrireNoAdUnitLog
	@Inject internal lateinit var apiManager: ApiManager
	@Inject internal lateinit var propertyRepository: PropertyRepository
	@Inject internal lateinit var user: User
	@Inject internal lateinit var targetingDelegate: TargetingDelegate
	@Inject internal lateinit var deviceInfo: DeviceInfo
	@Inject internal lateinit var refreshRateDelegate: RefreshRateDelegate
	@Inject internal lateinit var tcfData: TcfData
	/**
	 * Chooses what getBid does while a request is in progress: report DROPPED_AD_REQUEST, or
	 * answer at once from the cache.
	 */
	internal var dropConcurrentRequests = false
	/**
	 * Holds the response's fallback URL only when that response brought no bids; any bids clear
	 * it.
	 */
	internal var fallbackVastUrl: String? = null
	private var requestInProgress = false
	/**
	 * Held weakly so this manager does not keep the listener reachable.
	 */
	internal var listenerReference: WeakReference<BidManagerListener?>? = null

	// endregion

	// region useful maps for unit tests

	@get:RestrictTo(RestrictTo.Scope.TESTS)
	internal val activeBidsMap: MutableMap<String, AnaBid> = LinkedHashMap()
	/**
	 * Bids reported as won, kept until an invalidation call succeeds; addBidsToCache rejects
	 * incoming bids whose id is here.
	 */
	@get:RestrictTo(RestrictTo.Scope.TESTS)
	internal val wonBidsMap: MutableMap<String, AnaBid> = LinkedHashMap()

	// endregion


	@Synchronized
	fun addBidsToCache(response: BidsResponse?) {
		logger.v(BIDS_TAG, "addBidsToCache - action: " + response?.cacheStrategy)
		// Each bid is stamped with the response's bidsAction and cacheAction. A null response or
		// null bid list yields null, so nothing is added, but the sort below still runs.
		val bids: ArrayList<AnaBid>? = if (response != null) response.bids?.let { bids ->
					ArrayList<AnaBid>(bids.size).apply {
						bids.forEach { bid: AnaBid ->
							bid.bidsAction = response.bidsAction
							bid.cacheAction = response.cacheAction
							add(bid)
						}
					}
				} else null
		// REPLACE empties the cache first, so afterwards it holds only this response's bids.
		if (response?.cacheStrategy === CacheStrategy.REPLACE) {
			bidCache.clear()
		}
		// For example, a response with an empty bid list and a fallback URL sets that URL, while a
		// response with two bids sets null.
		fallbackVastUrl = if (bids == null || bids.isEmpty()) response?.fallbackVastUrl else null
		// bids that already won are reported instead of being cached again
		bids?.filter { bid ->
			if (wonBidsMap.containsKey(bid.id)) {
				logger.e(BIDS_TAG, "addBidsToCache - Received bid that already won: ${bid.id}")
				analytics.track("ANA Invalidated Bid Received", adUnit.id, affectedBid = bid.id)
				false
			} else {
				true
			}
		}?.also {
			bidCache.addAll(it)
		}

		// Only APPEND purges, dropping bids whose expirationTime in epoch milliseconds is not
		// later than now, including bids just added. REPLACE keeps expired new bids.
		if (response?.cacheStrategy === CacheStrategy.APPEND) {
			logger.v(BIDS_TAG, "Purging expired bids and sorting")
			val now = System.currentTimeMillis()
			bidCache
				.retainAll { it.expirationTime > now }
		}

		// highest effective CPM first, then the bid that expires last
		bidCache.sortWith(compareBy<AnaBid>({ -it.effectiveCpm() }, { -it.expirationTime }))

		logger.v(BIDS_TAG, "addBidsToCache - size: " + bidCache.size)
	}

	/**
	 * Looks up a handed-out bid without removing it.
	 */
	@Synchronized
	internal fun getActiveBid(bidId: String): AnaBid? {
		return activeBidsMap[bidId]
	}

	internal fun getBid(
		adRequestId: String,
		locationEnabled: Boolean,
		location: Location?,
		listener: BidManagerListener,
		bundleRequest: BundleRequest? = null,
		customTargeting: Map<String, String>? = null
	) {
		// A second call before onAdRequestCompleted sends no request. The listener gets either the
		// drop code or the current best cached bid, which may be null.
		if (requestInProgress) {
			logger.v(BIDS_TAG, "Request already in progress")
			analytics.track("ANA Concurrent Requests Attempted", adUnit.id)
			if (dropConcurrentRequests) {
				listener.onDropAdRequest(DROPPED_AD_REQUEST)
			} else {
				listener.onBidRequestFinished(getBestBidFromCache())
			}
			return
		}
		requestInProgress = true
		val startTime = SystemClock.uptimeMillis()
		listenerReference = WeakReference(listener)
		// Email is preferred over phone for the envelope; with neither, the envelope stays null.
		var data: EnvelopeData? = null
		val e: String? = user.email
		if (e != null) {
			data = EnvelopeData(4, e)
		} else {
			val p: String? = user.phone
			if (p != null) {
				data = EnvelopeData(11, p)
			}
		}
		// A null location gives null for all four values while locationEnabled is still sent.
		val latitude: Double? = location?.latitude
		val longitude: Double? = location?.longitude
		val accuracy: Float? = location?.accuracy
		val ts: Long? = location?.time
		val dataRequest = OpportunityData(
			latitude,
			longitude,
			accuracy,
			locationEnabled,
			ts,
			deviceInfo.advertisingId,
			deviceInfo.deviceWidth,
			deviceInfo.deviceHeight,
			deviceInfo.devicePpi,
			deviceInfo.devicePxRatio,
			deviceInfo.deviceIdSha1,
			deviceInfo.deviceIdMd5,
			deviceInfo.isLimitAdTrackingEnabled,
			deviceInfo.carrier,
			user.gender.toString(),
			user.age,
			ScreenOrientation.fromAndroidOrientation(context.resources.configuration.orientation).toString(),
			connectionType = deviceInfo.getNetworkType(context).index,
			email = user.email,
			phone = user.phone,
			envelope = data
		)

		// uid must be set; a null uid throws NullPointerException here, after requestInProgress is
		// already true.
		val userId = user.uid!!
		// The auction timeout is 3000 for synchronous auctions, else -1. The video fields are
		// filled only when bundleRequest is a VideoRequest and are otherwise null.
		val bidsRequest: BidsRequest = BidsRequest(
			appId,
			adUnit.id,
			userId,
			dataRequest,
			consent = mapOf("tcfV2" to tcfData.consentString),
			requirement = tcfData.requirementSet.value,
			auctionTimeout = if (synchronousAuctions) 3000L else -1L,
			width =  (bundleRequest as? VideoRequest)?.widthInDip,
			height =  (bundleRequest as? VideoRequest)?.heightInDip,
			adDuration =  (bundleRequest as? VideoRequest)?.type?.seconds,
			placement =  (bundleRequest as? VideoRequest)?.placement?.value,
			position =  (bundleRequest as? VideoRequest)?.position?.value,
			linearity =  (bundleRequest as? VideoRequest)?.playbackMethod?.value,
			delivery =  (bundleRequest as? VideoRequest)?.delivery?.value,
			targeting = customTargeting,
			imsId = adRequestId,

		)

		val fetchingNewBids = apiManager
			.getBids(userId = user.uid!!, bidsRequest = bidsRequest, publisherUid = user.publisherUid)
		// Taken after the call object is built, so the closure can time the network round trip;
		// the response is handled asynchronously there.
		val connectedRequest = SystemClock.uptimeMillis()
		fetchingNewBids.enqueue(AnaBidManagerFetchNewBidsClosure(this, adRequestId, connectedRequest));
	}

	// Reports a finished bid request together with the time elapsed since startTime
	internal fun trackCompletedBidRequest(errorMessage: String?, success: Boolean, startTime: Long) {
		// uptimeMillis is monotonic, so startTime must come from the same clock for the duration
		// to make sense.
		val duration = SystemClock.uptimeMillis() - startTime
		analytics.track("ANA Bid Request Completed", adUnit.id, success, errorMessage, duration = duration)
	}


	/**
	 * Moves a bid from the active bids to the won bids and reports all won bids as invalid
	 */
	@Synchronized
	internal fun invalidateBid(bidId: String) {
		logger.v(BIDS_TAG, "invalidateBid - id: $bidId")
		// Only a bid that is still active can be invalidated. Unknown or already returned ids are
		// logged and tracked instead.
		val bid = activeBidsMap.remove(bidId)
		if (bid != null) {
			wonBidsMap[bidId] = bid
			// The request sends every won bid not yet confirmed, so bids whose earlier
			// invalidation failed are sent again.
			val bids: ArrayList<AnaBid> = ArrayList<AnaBid>()
			bids.addAll(wonBidsMap.values)
			val bidsToInvalidate = WonBids(bids)
			val call = apiManager.invalidateBids(
				user.uid!!, adUnit.id,
				bidsToInvalidate
			)
			call.enqueue(object : Callback<Void?> {
				override fun onFailure(call: Call<Void?>, t: Throwable) {
					logger.e(BIDS_TAG, "invalidateBid - invalidate onFailure: $t")
				}

				override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
					logger.v(BIDS_TAG, "invalidateBid - invalidate response " + response.code())
					if (response.isSuccessful()) {
						// Removes only the ids in this call's snapshot, so bids won after the call
						// was built stay in the map.
						bidsToInvalidate.bids?.forEach { wonBidsMap.remove(it.id) }
					}
				}
			});
		} else {
			logger.e(BIDS_TAG, "invalidateBid - bid not found - $bidId")
			analytics.track("ANA Bid Not Found", adUnit.id)
		}
	}

	@Synchronized
	internal fun onAdRequestCompleted(anaBid: AnaBid?) {
		// A null bid gives a null id, which matches no entry, so nothing is returned to the cache.
		val bidId = anaBid?.id;
		val bid = activeBidsMap.remove(bidId)
		if (bid == null) {
			logger.v(BIDS_TAG, "onAdRequestCompleted - no active bid found to put back into cache")
		} else if (anaBid?.impressionType.contentEquals("video")) {
			logger.v(BIDS_TAG, "onAdRequestCompleted - ignore bid since BE will take care of it")
		} else {
			logger.v(BIDS_TAG, "onAdRequestCompleted - returning bid to cache: $bidId")
			// Inserted at index 0, ahead of the sort order, so the same bid is handed out next.
			bidCache.add(0, bid)
		}
		// Cleared in every branch, which lets the next getBid send a request.
		requestInProgress = false
	}

	@Synchronized
	fun getBestBidFromCache(): AnaBid? {
		var bid: AnaBid? = null
		if (bidCache.size > 0) {
			// Removing the head moves the bid from the cache into activeBidsMap until it is
			// completed or invalidated.
			bid = bidCache.removeAt(0)
			activeBidsMap[bid.id] = bid
			logger.v(BIDS_TAG, "getBestBidFromCache: " + bid.id)
		}
		return bid
	}

	// region BidManagerListener

	internal interface BidManagerListener {
		/**
		 * Receives a cached bid, the closure's result or null when no bid is available.
		 */
		fun onBidRequestFinished(bid: AnaBid?)
		fun onDropAdRequest(code: Int)
	}

	// endregion

	companion object {

		private const val BIDS_TAG = "AnaBidManager"
		/**
		 * Passed to onDropAdRequest when dropConcurrentRequests is true.
		 */
		const val DROPPED_AD_REQUEST: Int = -2 // concurrent bid request was dropped
		const val RENDER_WITH_NO_BIDS: Int = -3
	}
}
