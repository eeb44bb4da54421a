package app.ads.internal

import ai.brireno.medialabads2.data.AnaBid

/**
 * Negated sort value, so that an ascending sort puts the highest value first.
 */
internal object BidSortValueSelector : (AnaBid) -> Double {

    /**
     * A missing sort value becomes 0.0, so unscored bids sort after any positive value.
     */
    override fun invoke(bid: AnaBid) = -(bid.sortValue ?: 0.0)
}
