package ai.brireno.medialabanalytics

/**
 * A fun interface, so Kotlin callers can pass a lambda as in the getUid example.
 */
fun interface UidListener {
    /**
     * Called by [BrireNoAnalytics.getUid] once the uid is available
     * @param[uid] a unique, non-PII identifier to associate with analytics data
     */
    fun onUidReady(uid: String)
}
