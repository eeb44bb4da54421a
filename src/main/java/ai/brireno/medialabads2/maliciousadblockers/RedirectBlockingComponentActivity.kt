package ai.brireno.medialabads2.maliciousadblockers

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 *  A RedirectBlockingComponentActivity intercepts and allows, or not, attempts for redirecting the user
 */
open class RedirectBlockingComponentActivity : ComponentActivity() {
    /**
     *  Overridden to test, and possibly allow or block; without a RedirectBlocker the activities start directly
     */
    override fun startActivities(intents: Array<out Intent>?) {
        // A null or empty array returns without calling super, so nothing starts and nothing
        // reaches RedirectBlocker.
        if (intents.isNullOrEmpty()) return
        // Only the first intent is checked, and the decision applies to the whole array. The elvis
        // branch starts directly whenever the left side is null: no instance, or onAllowed
        // yielding null.
        RedirectBlocker.instance?.onAllowed(intents.first()) {
            super.startActivities(intents)
        } ?: super.startActivities(intents)
    }

    /**
     *  Overridden to test, and possibly allow or block; without a RedirectBlocker the activity starts directly
     */
    override fun startActivity(intent: Intent?) {
        // A null intent is dropped here rather than passed to super.
        if (intent == null) {
            return
        }
        RedirectBlocker.instance?.onAllowed(intent) {
            super.startActivity(intent)
        } ?: super.startActivity(intent)
    }

    /**
     *  Overridden to test, and possibly allow or block; without a RedirectBlocker the activity starts directly
     */
    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (intent == null) {
            return
        }
        // The options bundle goes unchanged to whichever super call runs; RedirectBlocker sees
        // only the intent.
        RedirectBlocker.instance?.onAllowed(intent) {
            super.startActivity(intent, options)
        } ?: super.startActivity(intent, options)
    }

    /**
     *  Overridden to test, and possibly allow or block; without a RedirectBlocker the activities start directly
     */
    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        // An empty array is dropped before first() is called, because first() throws on an empty
        // array.
        if (intents.isNullOrEmpty()) return
        RedirectBlocker.instance?.onAllowed(intents.first()) {
            super.startActivities(intents, options)
        } ?: super.startActivities(intents, options)
    }
}
