/*
 * Serves as a filter predicate over cached bids. A bid whose expiration is at or before the
 * captured time is dropped after a debug log and a purge analytics event.
 */
package app.ads.internal

import ai.brireno.medialabads2.ana.AnaBidManager
import ai.brireno.medialabads2.data.AnaBid

/**
 * Returns false for bids that have expired by [nowMillis], true for bids to keep.
 */
internal class ExpiredBidPurger(private val nowMillis: Long,
                                private val manager: AnaBidManager) : (AnaBid) -> Boolean {

    override fun invoke(bid: AnaBid) = purgeIfExpired(bid)

    private fun purgeIfExpired(bid: AnaBid): Boolean {
        // A bid with no expiration is always kept.
        return if (bid.expiration != null) {
            // Equality counts as expired: with nowMillis 1000, a bid expiring at 1000 gives diff 0
            // and is purged.
            if (bid.expiration <= nowMillis) {
                val diff = nowMillis - bid.expiration
                manager.logger.d("AnaBidManager", "purgeExpiredBidsFromCache - id: ${bid.id} - diff: $diff")
                manager.analytics.track("ANA Purged Expired Bid", adUnitId = manager.adUnit.id, requestId = bid.id)
                false
            } else {
                true
            }
        } else {
            true
        }
    }
}
