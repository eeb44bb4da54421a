/*
 * Routes every activity launch made through this Application object past a RedirectBlocker when
 * one exists. Each start override ignores a null intent or an empty array. Otherwise it passes the
 * intent, or the first one in the array, to RedirectBlocker.instance.onAllowed along with a
 * callback that performs the real framework launch. With no instance set, it launches directly.
 * The single-intent fallbacks go through the companion helpers, which log first and then reach the
 * framework method through the private wrappers, because a super call can only be made from inside
 * the class itself.
 */
package ai.brireno.medialabads2.maliciousadblockers

import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.safedk.android.utils.Logger

open class RedirectBlockingMultiDexApplication: MultiDexApplication() {

    override fun startActivities(intents: Array<out Intent>?) {
        if (!intents.isNullOrEmpty()) {
            val redirectBlocker = RedirectBlocker.instance
            if (redirectBlocker != null) {
                // Only intents[0] is shown to onAllowed, and the single callback launches the
                // whole array, so later intents are never checked on their own.
                redirectBlocker.onAllowed(intents[0]) { super.startActivities(intents) }
            } else super.startActivities(intents)
        }
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        if (!intents.isNullOrEmpty()) {
            val redirectBlocker = RedirectBlocker.instance
            if (redirectBlocker != null) {
                redirectBlocker.onAllowed(intents[0]) { super.startActivities(intents, options) }
            } else super.startActivities(intents, options)
        }
    }

    override fun startActivity(intent: Intent?, options: Bundle?) {
        if (intent != null) {
            val redirectBlocker = RedirectBlocker.instance
            if (redirectBlocker != null) {
                // The blocker path calls super directly, so it skips the companion's log line.
                redirectBlocker.onAllowed(intent) { super.startActivity(intent, options) }
            } else safedkStartActivityWithOptions(this, intent, options)
        }
    }

    override fun startActivity(intent: Intent?) {
        if (intent != null) {
            val redirectBlocker = RedirectBlocker.instance
            if (redirectBlocker != null) {
                redirectBlocker.onAllowed(intent) { super.startActivity(intent) }
            } else safedkStartActivity(this, intent)
        }
    }

    private fun superStartActivity(intent: Intent) {
        super.startActivity(intent)
    }

    private fun superStartActivity(intent: Intent, options: Bundle?) {
        super.startActivity(intent, options)
    }

    companion object {
        // Logs the call before handing it to the framework implementation
        @JvmStatic
        fun safedkStartActivityWithOptions(application: Application, intent: Intent?, options: Bundle?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Application;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V")
            // The intent is logged even when it is null, and then nothing is launched; the cast
            // throws ClassCastException if the application passed in is any other Application
            // subclass.
            if(intent == null) return
            (application as RedirectBlockingMultiDexApplication).superStartActivity(intent, options)
        }

        // Logs the call before handing it to the framework implementation
        @JvmStatic
        fun safedkStartActivity(application: Application, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Application;->startActivity(Landroid/content/Intent;)V")
            if(intent == null) return
            (application as RedirectBlockingMultiDexApplication).superStartActivity(intent)
        }
    }
}
