package ai.brireno.medialabads2.analytics

/**
 * Every field is nullable, so a partially known impression can still be reported.
 */
data class AdRevenueInfo(

    /**
     * the ad platform
     */
    val adPlatform: String?,

    /**
     * the network specific id of the ad the imp originated from
     */
    val adUnit: String?,

    /**
     * the ad unit format
     */
    val adFormat: String?,

    /**
     * the network specific placement id of the ad the imp originated from
     */
    val adPlacementId: String?,

    /**
     * the network the ad originated from
     */
    val adNetworkPlacement: String?,

    /**
     * the network specific placement id of the network the ad originated from
     */
    val adSource: String?,

    /**
     * the new new revenue for this impression
     */
    val value: Double?,

    /**
     * the currency for the value
     */
    val currency: String?
) {

    /**
     * For the SDK's callers that name the values as their ad server reports them: each field takes
     * the first of its names that is given.
     */
    constructor(
        source: String? = null, platformId: String? = null, networkName: String? = null,
        adUnitId: String? = null, assemblyId: String? = null,
        adUnitName: String? = null, assemblyName: String? = null,
        placement: String? = null, placementId: String? = null, adPlacement: String? = null,
        network: String? = null, partner: String? = null, adServerAccountId: String? = null,
        adServer: String? = null, mediationPlacement: String? = null,
        revenue: Double? = null,
        currency: String? = null, currencyCode: String? = null
    ) : this(
        adPlatform = source ?: platformId ?: networkName,
        adUnit = adUnitId ?: assemblyId,
        adFormat = adUnitName ?: assemblyName,
        adPlacementId = placement ?: placementId ?: adPlacement,
        adNetworkPlacement = network ?: partner ?: adServerAccountId,
        adSource = adServer ?: mediationPlacement,
        value = revenue,
        currency = currency ?: currencyCode
    )


    companion object Constants {
        val ASSEMBLY_PLATFORM = "ASSEMBLY"
        val ANA_KEY = "ANA"
        val USD_CURRENCY = "USD"

        /**
         * Maps ASSEMBLY to ANA; every other value, null included, passes through unchanged, e.g.
         * "X" stays "X".
         */
        internal fun String?.dataMetricalType(): String? {
            return when (this) {
                ASSEMBLY_PLATFORM -> ANA_KEY
                else -> this
            }
        }
    }
}
