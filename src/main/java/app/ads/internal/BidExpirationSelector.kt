/*
 * Maps a bid to its nullable expiration value, as a selector function.
 */
package app.ads.internal

import ai.brireno.medialabads2.data.AnaBid

internal object BidExpirationSelector : (AnaBid) -> Long? {
    override fun invoke(bid: AnaBid) = bid.expiration
}
