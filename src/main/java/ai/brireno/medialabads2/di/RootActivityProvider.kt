/*
 * Holds the activity that the SDK's activity-bound objects are built on. It falls back to a
 * placeholder activity until a real one is set, and reports each read that happens while the
 * placeholder is in place.
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.analytics.Analytics

import android.app.Activity

class RootActivityProvider {
    /**
     * Assigned when SdkModule provides this object; while it is null, reads of the placeholder are
     * not reported.
     */
    internal var analytics : Analytics? = null
    private val dummyActivity = DummyActivity()
    internal var activity: Activity = dummyActivity
        get() {
            if (field == dummyActivity) {
                analytics?.track("Unexpected Activity State")
            }
            return field
        }
        private set

    // A null activity falls back to the placeholder activity
    internal fun setActivity(activity: Activity?) {
        this.activity = activity ?: dummyActivity
    }
}
