package ai.brireno.medialabads2.banners.internal

/**
 * Info about the ad
 * @param source source of the ad
 * @param revenue revenue of the ad, if known
 */
data class BannerAdInfo(val source: String, val revenue: Double? = null)
