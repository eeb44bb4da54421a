package ai.brireno.medialabads2.banners

/**
 * A listener to get intel on what the ads banners are doing internally.
 */
interface DeveloperInfoListener {
    /**
     * @param status the current status of the banner, e.g. request sent, request failed, request success, displayed
     */
    fun onStatusChanged(status: String)

    /**
     * @param source where this ad came from, e.g. demand group, adx group, admob fallback
     * @param bidId the analytics bid id for analytics if this was a valid request
     */
    fun onAdDisplayed(source: String, bidId: String?)
}
