package ai.brireno.medialabads2.banners

/**
 * Default listener when a banner has succeeded or failed to load
 */
interface BannerLoadListener {
    /**
     * code defaults to 0, and the shared banner always forwards only success, so listeners see the
     * default code.
     */
    fun onLoadFinished(success: Boolean, code: Int = 0)
}
