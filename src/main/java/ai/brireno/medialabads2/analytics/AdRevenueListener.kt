package ai.brireno.medialabads2.analytics

/**
 * A listener to process ad revenue information once it is available.
 */
interface AdRevenueListener {

    /**
     * a callback which will be called once revenue information is available for an ad unit impression.
     *
     * @param info represents necessary information to track the impression revenue
     */
    fun onRevenue(info: AdRevenueInfo)
}
