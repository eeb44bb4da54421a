/*
 * Wraps the OM SDK measurement lifecycle for one WebView banner. The constructor tries to activate
 * the SDK while the shared companion flag is false. createAdSession builds and starts an HTML
 * display session, registers the view and every current friendly obstruction, and signals loaded.
 * signalImpression reports at most one impression per instance, and finishAdSession ends the
 * session and calls back on the main thread. Because the helper observes the shared obstruction
 * set, views added or removed later are forwarded to whichever session is live, in the order
 * construct, createAdSession, signalImpression, finishAdSession.
 */
package ai.brireno.medialabads2.banners.internal

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.collections.ObservableWeakSet
import ai.brireno.medialabads2.util.BrireNoLog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.medialabai.Omid
import com.iab.omid.library.medialabai.adsession.AdEvents
import com.iab.omid.library.medialabai.adsession.AdSession
import com.iab.omid.library.medialabai.adsession.AdSessionConfiguration
import com.iab.omid.library.medialabai.adsession.AdSessionContext
import com.iab.omid.library.medialabai.adsession.CreativeType
import com.iab.omid.library.medialabai.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.medialabai.adsession.ImpressionType
import com.iab.omid.library.medialabai.adsession.Owner
import com.iab.omid.library.medialabai.adsession.Partner

internal class OmHelper(
    context: Context,
    private val friendlyObstructions: ObservableWeakSet<View>,
    private val analytics: Analytics
) : ObservableWeakSet.Observer<View> {

    interface SessionCloseCallback {
        fun onSessionClosed()
    }

    /**
     * Null before createAdSession, after finishAdSession, or when OM is inactive;
     * isSessionStarted, registerAdView and the observer callbacks all go by it.
     */
    private var adSession: AdSession? = null
    private var adEvents: AdEvents? = null

    /**
     * Set only when the impression call throws nothing, so a failed attempt can be retried; it is
     * never reset, not even by finishAdSession.
     */
    private var impressionSignaled = false

    init {
        // we take only one partner and many AdSessions possible for one partner
        if (!omActive) {
            try {
                // Both exception types are logged and sent to analytics instead of propagating, so
                // construction does not fail on them.
                activate(context)
            } catch (ex: IllegalArgumentException) {
                BrireNoLog.e(TAG, "Partner ex: $ex")
                analytics.track("OM Sdk Partner Error", extra = ex.message)
            } catch (ex: IllegalStateException) {
                BrireNoLog.e(TAG, "Failed to activate OM: $ex")
                analytics.track("OM Sdk Activate Error", extra = ex.message)
            }
        }
        // Obstructions added before a session exists reach onItemsAdded as a no-op; the forEach in
        // createAdSession picks them up instead.
        friendlyObstructions.addObserver(this )
    }

    fun createAdSession(
        view: WebView
    ): AdSession? {

        // Callers must treat null as no measurement; no state changes on this path.
        if(!omActive) {
            return null
        }

        BrireNoLog.v(TAG, "Creating ad session on OM with context: ${view.context}" )

        try {
            val adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                partner,
                view,
                "",
                ""
            )

            // HTML display creative, impression counted from begin-to-render and owned natively,
            // with no owner for media events.
            adSession = AdSession.createAdSession(
                AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.HTML_DISPLAY,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                ), adSessionContext
            )

            // register whole ad view element as display ad view
            registerAdView(view)

            // register all views that need to be excluded from viewability calculations
            friendlyObstructions.forEach { obstruction ->
                BrireNoLog.v(TAG, "Adding friendly obstruction")
                adSession?.addFriendlyObstruction(
                    obstruction,
                    FriendlyObstructionPurpose.NOT_VISIBLE,
                    null
                )
            }

            // Start comes only after the ad view and all known obstructions are registered on the
            // session.
            adSession?.start()

            BrireNoLog.v(TAG, "session id: ${adSession?.adSessionId}")

            // Events are bound to the session just started; without a session the loaded signal
            // below is skipped.
            adEvents = if (omActive) {
                val session = adSession
                if (session != null) {
                    AdEvents.createAdEvents(session)
                } else {
                    BrireNoLog.e(TAG, "getAdEvents - adSession cant be null")
                    null
                }
            } else {
                null
            }

            // signal that ad is loaded
            adEvents?.loaded()

        } catch (ex: IllegalArgumentException) {
            // Only IllegalArgumentException is handled here; the method still returns whatever
            // adSession was assigned before the failure.
            BrireNoLog.e(TAG, "Failed to create OM sdk ad session: ${ex.message}")
            analytics.track("OM Sdk Session Error", extra = ex.message)
        }

        return adSession
    }

    internal fun finishAdSession(callback: SessionCloseCallback) {
        if (!omActive) return

        adSession?.apply {
            BrireNoLog.v(TAG, "Finishing ad session")
            finish()
            // Runs on the main looper 1000 ms later, whatever the calling thread; no callback
            // fires when OM is inactive or no session exists.
            mainHandler.postDelayed({
                callback.onSessionClosed()
            }, 1000L)
        }
        // Clearing it makes isSessionStarted false and turns later obstruction changes into
        // no-ops.
        adSession = null
    }

    internal fun registerAdView(view: View) {
        BrireNoLog.v(TAG, "Registering ad view with context: ${view.context}")
        // No-op when no session exists.
        adSession?.registerAdView(view)
    }

    internal fun signalImpression() {
        if (!omActive) {
            BrireNoLog.v(TAG, "Not signaling impression - OM not active")
            return
        }

        if (impressionSignaled){
            BrireNoLog.d(TAG, "Already signaled impression. Skipping.")
            return
        }

        BrireNoLog.v(TAG, "Signaling impression to OM")
        try {
            adEvents?.impressionOccurred()
            impressionSignaled = true
        } catch (ex: IllegalArgumentException) {
            BrireNoLog.e(TAG, "Failed to signal impression to OM - ex: $ex")
            analytics.track("OM Sdk Impression Error", extra = ex.message)
        } catch (ex: IllegalStateException) {
            BrireNoLog.e(TAG, "Failed to signal impression to OM - ex: $ex")
            analytics.track("OM Sdk Impression Error", extra = ex.message)
        }
    }

    internal fun isSessionStarted(): Boolean {
        return adSession != null
    }

    companion object {
        private const val TAG = "OmHelper"
        /**
         * Shared by all instances: activation state and partner are process-wide.
         */
        private var omActive = false
        private var partner: Partner? = null
        private val mainHandler = Handler(Looper.getMainLooper())

        private fun activate(context: Context) {
            Omid.activate(context.applicationContext)
            // The flag follows Omid.isActive rather than assuming success, and the partner is
            // created only when active.
            omActive = Omid.isActive()

            if (omActive) {
                BrireNoLog.v(TAG, "OM activated with version: ${Omid.getVersion()}")
                partner = Partner.createPartner(
                    "Medialabai",
                    "17.1.0"
                )
            } else {
                BrireNoLog.e(TAG, "Failed to activate")
            }
        }
    }

    override fun onItemsAdded(items: Collection<View>) {
        items.forEach { view ->
            BrireNoLog.v(TAG, "Obst observer added: $view")
            // No-op before createAdSession or after finishAdSession.
            adSession?.addFriendlyObstruction(view, FriendlyObstructionPurpose.NOT_VISIBLE, null)
        }
    }

    override fun onItemsRemoved(items: Collection<View>) {
        items.forEach { view ->
            BrireNoLog.v(TAG, "Obst observer removed: $view")
            adSession?.removeFriendlyObstruction(view)
        }
    }
}
