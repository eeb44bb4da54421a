/*
 * Decides whether an activity launch may go ahead. onAllowed runs a fixed order of checks and then
 * runs the caller's callback, drops it, or holds it as pending. The checks are a whitelist marker,
 * whitelisted URI host, whitelisted component, ads-SDK frames in the captured stack, an imminent
 * fullscreen ad, a recent ad click, and a visible fullscreen ad. The notify methods supply the
 * state those checks read: clicks open ClickHandler's temporary allowance and can release a held
 * intent, and fullscreen notices set the flags. A held intent waits on the injected handler for
 * FULLSCREEN_AD_DISPLAY_WINDOW_MS. A fullscreen click in that time re-runs the decision for it;
 * otherwise the timeout tracks it as blocked. The add, notify and onAllowed methods are
 * @Synchronized, and the companion helpers lock the same instance, so all of them share one
 * monitor.
 */
package ai.brireno.medialabads2.maliciousadblockers

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.banners.internal.ClickHandler
import ai.brireno.medialabads2.data.RemoteConfigService
import ai.brireno.medialabads2.di.Dagger
import ai.brireno.medialabads2.util.BrireNoLog
import ai.brireno.medialabads2.util.StackTraceProvider
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RestrictTo
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Named

/**
 * Blocks activity launches that look like auto-redirects started by ad SDKs. The decision is based on
 * the stack trace of the launch, whitelists, recent ad clicks and the fullscreen ad state.
 */
class RedirectBlocker private constructor() {

    companion object {
        /**
         * Read only from init by updateFromRemoteConfig; the feature's enabled flag becomes
         * blockingEnabled and its comma-separated value replaces adsSdkPackages.
         */
        const val REMOTE_CONFIG_KEY = "redirect_blocker_package_list"

        // Maximum time between detection of an ad initiating a full screen view and the subsequent
        // click for the redirect to be allowed
        const val FULLSCREEN_AD_DISPLAY_WINDOW_MS = 2000L

        /**
         * Volatile so the unsynchronized first read in the getter sees an instance published by
         * another thread.
         */
        @Volatile
        private var blocker: RedirectBlocker? = null
        @JvmStatic
        val instance: RedirectBlocker? get() {
            // Double-checked locking. Until BrireNoAds finishes initialising, this returns null
            // and caches nothing, so a later call tries again.
            return blocker ?: synchronized(this) {
                if (BrireNoAds.instance.isInitializationComplete())
                    blocker ?: RedirectBlocker().also { blocker = it }
                else {
                    Log.e("RedirectBlocker","RedirectBlocker not ready")
                    null
                }
            }
        }

        /**
         * Runs when no fullscreen ad click arrives within the window. The pending intent is
         * tracked as blocked, and its callback runs only when remote config disables blocking.
         */
        private fun onFullscreenAdClickTimeout(blocker: RedirectBlocker) {
            BrireNoLog.d("RedirectBlocker", "No fullscreen ad click received. Blocking intent.")
            blocker.analytics.track("Fullscreen Ad Click Timed Out")
            // Takes the instance monitor because notifyFullscreenAdClicked and onAllowed change
            // the same pending fields from other calls.
            synchronized(blocker) {
                blocker.pendingIntent?.let {
                    blocker.trackBlockedIntent(it)
                    if (!blocker.blockingEnabled) {
                        blocker.pendingCallback?.invoke() // Disabled by Remote Config
                    }
                }
                // Cleared even when nothing was pending, so a callback never outlives its window.
                blocker.pendingIntent = null
                blocker.pendingCallback = null
            }
        }

        /**
         * Posted by notifyFullscreenAdWillDisplay and run 2000 ms after each such call, ending the
         * window in which onAllowed lets non-VIEW ads-SDK intents through.
         */
        private fun clearFullscreenAdWillDisplayFlag(blocker: RedirectBlocker) {
            synchronized(blocker) {
                blocker.fullscreenAdWillDisplay = false
            }
        }
    }

    @Inject
    internal lateinit var analytics: Analytics
    /**
     * Receives the pending-intent timeout and the flag-clear posts; notifyFullscreenAdClicked
     * cancels the timeout through it.
     */
    @Named("main_handler")
    @Inject
    internal lateinit var handler: Handler
    /**
     * Supplies the frames captured once per onAllowed call; isStackFromAdsSdk and
     * summarizeStackTrace both read that saved copy.
     */
    @Inject
    internal lateinit var stackTraceProvider: StackTraceProvider
    @Inject
    internal lateinit var remoteConfig: RemoteConfigService

    /**
     * Used only to build fullscreenActivityClassName.
     */
    @Named("app_id")
    @Inject
    internal lateinit var appId: String

    /**
     * While true, an ads-SDK intent with no recent click is held pending instead of blocked.
     */
    internal var isFullscreenAdDisplayed = false

    /**
     * Besides the allow branch in onAllowed, it also mutes allowed-intent analytics for non-VIEW
     * intents.
     */
    private var fullscreenAdWillDisplay = false
    /**
     * Stays true when remote config has no feature for the key; when false, a blocked or timed-out
     * intent is still tracked but its callback runs.
     */
    private var blockingEnabled = true

    /**
     * Matched against the intent data host, including any subdomain; grows at runtime through
     * addWhiteListedUriHosts.
     */
    private val whitelistedUriHosts = mutableSetOf(
        "adssettings.google.com"
    )

    /**
     * Compared with the intent component's full class name by exact equality.
     */
    private val whitelistedComponentClassNames = mutableListOf(
        "com.applovin.mediation.MaxDebuggerActivity",
        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
    )

    /**
     * Used only to trim the stack summary sent to analytics, never in the allow or block decision.
     */
    private val systemPackagePrefixes = setOf(
        "android.",
        "androidx.",
        "com.android.",
        "com.google.",
        "java.",
        "dalvik."
    )

    /**
     * Class-name prefixes marking a frame as ads-SDK code, matched with plain startsWith. Remote
     * config may replace the whole set, and addAdsSdkPackageNames extends it.
     */
    private val adsSdkPackages = mutableSetOf(
        "com.amazon.aps",
        "com.amazon.device.ads",
        "com.applovin",
        "com.facebook.ads",
        "com.google.ads",
        "com.google.android.gms.ads",
        "com.adsbynimbus",
        "com.smartadserver",
        "com.vungle",
        "com.inmobi",
        "com.ironsource",
        "com.renlarix",
        "com.smaato",
        "com.unity3d",
        "net.pubnative",
        "com.mbridge"
    )

    /**
     * Reset at the start of each onAllowed and set to the first matching prefix, so analytics
     * names the network for the current decision.
     */
    private var matchedAdsSdkPackage: String? = null

    /**
     * Shared by both tracking methods to skip back-to-back reports of an intent that compares
     * equal with ==.
     */
    private var lastIntent: Intent? = null
    private var stackTrace: List<StackTraceElement>? = null
    /**
     * Holds at most one intent; a new one held in onAllowed replaces the previous one without
     * running or tracking it.
     */
    private var pendingIntent: Intent? = null
    private var pendingCallback: (() -> Unit)? = null
    /**
     * One Runnable instance, so removeCallbacks cancels exactly the timeout that was posted.
     */
    private val timeoutRunnable = Runnable { onFullscreenAdClickTimeout(this) }
    /**
     * Lazy because appId is only injected in init, which runs after this initializer; reading it
     * eagerly would hit an uninitialized lateinit.
     */
    private val fullscreenActivityClassName = lazy { "${appId}.FullscreenActivity" }

    init {
        // Injection must come before updateFromRemoteConfig, which reads the lateinit
        // remoteConfig.
        Dagger.sdkComponent.inject(this)
        BrireNoLog.v("RedirectBlocker", "Instantiated RedirectBlocker")
        updateFromRemoteConfig()
    }

    @Synchronized
    fun addAdsSdkPackageNames(packages: List<String>) {
        // Prefixes added here apply from the next onAllowed call; duplicates collapse because it
        // is a set.
        adsSdkPackages.addAll(packages)
    }

    @Synchronized
    fun addWhiteListedUriHosts(hosts: List<String>) {
        whitelistedUriHosts.addAll(hosts)
    }

    @Synchronized
    fun addWhitelistedComponentClassNames(components: List<String>) {
        whitelistedComponentClassNames.addAll(components)
    }

    @Synchronized
    private fun updateFromRemoteConfig() {
        // When the feature is absent, blockingEnabled and the built-in package set stay as they
        // are.
        remoteConfig.getFeature(REMOTE_CONFIG_KEY)?.let { feature ->
            blockingEnabled = feature.enabled
            Log.e("RedirectBlocker", "updateFromRemoteConfig - enabled: $blockingEnabled")
            feature.valueString?.let {
                // Entries are kept verbatim with no trimming, so the value must list prefixes
                // without spaces around the commas.
                val packages = it.split(",")
                BrireNoLog.v("RedirectBlocker", "updateFromRemoteConfig - before: $adsSdkPackages")
                // Replaces rather than extends: the built-in prefixes are dropped whenever a value
                // string is present.
                adsSdkPackages.clear()
                adsSdkPackages.addAll(packages)
                BrireNoLog.v("RedirectBlocker", "updateFromRemoteConfig - after: $adsSdkPackages")
            }
        }
    }

    @get:RestrictTo(RestrictTo.Scope.TESTS)
    internal val adsSdkPackagesCopy: List<String> get() = adsSdkPackages.toList()

    @Synchronized
    internal fun notifyFullscreenAdClicked() {
        BrireNoLog.v("RedirectBlocker", "notifyFullscreenAdClicked")
        ClickHandler.temporarilyAllowNewActivities(handler)
        // Allow newly created activities if there is a pending intent from a suspected ad
        val intent = pendingIntent
        val callback = pendingCallback

        if (intent != null && callback != null) {
            BrireNoLog.v("RedirectBlocker", "notifyFullscreenAdClicked - allowing pending intent")
            // Re-runs the full decision for the held intent with a stack captured now, not its
            // callback directly; the monitor is reentrant, so this nested synchronized call does
            // not deadlock.
            onAllowed(intent, callback)
            // Cancelled so the timeout cannot later track the released intent as blocked.
            handler.removeCallbacks(timeoutRunnable)
            pendingIntent = null
            pendingCallback = null
        }
    }

    @Synchronized
    internal fun notifyFullscreenAdWillDisplay() {
        BrireNoLog.v("RedirectBlocker", "notifyFullscreenAdWillDisplay")
        fullscreenAdWillDisplay = true
        // Each call posts its own clear and none are removed, so every notice's clear fires 2000
        // ms after it.
        handler.postDelayed(
            { clearFullscreenAdWillDisplayFlag(this) },
            FULLSCREEN_AD_DISPLAY_WINDOW_MS,
        )
    }

    @Synchronized
    fun notifyThirdPartyAdClicked(isFullscreenAd: Boolean = false) {
        BrireNoLog.v("RedirectBlocker", "notifyThirdPartyAdClicked - isFullscreenAd: $isFullscreenAd")
        ClickHandler.temporarilyAllowNewActivities(handler)
        analytics.track("Third Party Ad Clicked", isFullscreenAdVisible = isFullscreenAd)

        // Only a fullscreen click may release a held intent; other clicks just open the
        // ClickHandler allowance.
        if (isFullscreenAd) {
            notifyFullscreenAdClicked()
        }
    }

    @Synchronized
    fun notifyThirdPartyFullscreenAdDismissed() {
        BrireNoLog.v("RedirectBlocker", "notifyThirdPartyFullscreenAdDismissed")
        analytics.track("Third Party Fullscreen Ad Dismissed")
        // Stops new intents from being held, but leaves an already held intent and its timeout in
        // place.
        isFullscreenAdDisplayed = false
    }

    @Synchronized
    fun notifyThirdPartyFullscreenAdDisplayed() {
        BrireNoLog.v("RedirectBlocker", "notifyThirdPartyFullscreenAdDisplayed")
        analytics.track("Third Party Fullscreen Ad Displayed")
        isFullscreenAdDisplayed = true
    }

    @Synchronized
    fun notifyThirdPartyFullscreenAdWillDisplay() {
        BrireNoLog.v("RedirectBlocker", "notifyThirdPartyFullscreenAdWillDisplay")
        analytics.track("Third Party Fullscreen Ad Notified")
        notifyFullscreenAdWillDisplay()
    }

    @Synchronized
    fun onAllowed(intent: Intent, onAllowed: () -> Unit) {
        val action = intent.action
        val data = intent.data
        val componentName = intent.component?.packageName
        val className = intent.component?.className
        val extras = intent.extras

        BrireNoLog.v("RedirectBlocker", "onAllowed - action: $action, data: $data, component: $componentName - $className, extras: $extras")

        // Off-main-thread launches are only reported; the decision below does not change.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            analytics.track("Started Activity Off Main Thread", data = Thread.currentThread().name)
        }

        matchedAdsSdkPackage = null
        // Captured once here, so both isStackFromAdsSdk and the analytics summary see the same
        // frames for this decision.
        stackTrace = stackTraceProvider.getStackTrace()
        // Branches are tried in order and the first true one wins. A VIEW intent from an ads SDK
        // with a recent click takes the click branch; with no click but a visible fullscreen ad it
        // is held. The result is true, false, or null for pending.
        val allowed = when {
            intent is WhiteListedIntent || intent.getBooleanExtra("ai.brireno.whitelist", false) -> {
                BrireNoLog.v("RedirectBlocker", "Allowing whitelisted intent")
                true
            }
            // Matches a whitelisted host exactly, or any subdomain of it.
            intent.data?.host?.let { host -> whitelistedUriHosts.any { host == it || host.endsWith(".$it") } } == true -> {
                BrireNoLog.v("RedirectBlocker", "Allowing whitelisted URI")
                true
            }
            intent.component?.let { component ->
                whitelistedComponentClassNames.contains(component.className)
            } == true -> {
                BrireNoLog.v("RedirectBlocker", "Allowing allowed component")
                true
            }
            // Every branch below handles intents whose stack holds an ads-SDK frame.
            !isStackFromAdsSdk() -> {
                BrireNoLog.v("RedirectBlocker", "Allowing intent from non-ads source")
                trackAllowedIntent(intent)
                true
            }
            // ACTION_VIEW intents, such as store or browser links, still fall through to the click
            // checks.
            intent.action != Intent.ACTION_VIEW && isStackFromAdsSdk() && fullscreenAdWillDisplay -> {
                // Allow non-VIEW intents from an ads SDK while a fullscreen ad is about to display
                BrireNoLog.v("RedirectBlocker", "Allowing intent without ACTION_VIEW for fullscreen ad")
                true
            }

            // Also drops any held intent without running its callback; its timeout still fires and
            // tracks the timeout event, but finds no intent to block.
            ClickHandler.isAnyAdRecentlyClicked -> {
                BrireNoLog.v("RedirectBlocker", "Allowing intent from ad click")
                trackAllowedIntent(intent, isFromThirdPartyAd = true)
                if (pendingIntent != null) {
                    BrireNoLog.v("RedirectBlocker", "Allowing intent from ad click for fullscreen ad")
                    pendingIntent = null
                    pendingCallback = null
                }
                true
            }
            isFullscreenAdDisplayed -> {
                BrireNoLog.v("RedirectBlocker", "Pending intent. Waiting for fullscreen ad click.")
                pendingIntent = intent
                pendingCallback = onAllowed
                // Removing first keeps a single timeout, restarting the 2000 ms window from the
                // latest held intent.
                handler.removeCallbacks(timeoutRunnable)
                handler.postDelayed(timeoutRunnable, FULLSCREEN_AD_DISPLAY_WINDOW_MS)
                null // Pending
            }
            else -> {
                BrireNoLog.v("RedirectBlocker", "Blocking intent")
                false
            }
        }

        when {
            // A null result matches neither branch; the callback waits for a fullscreen click or
            // the timeout.
            allowed == true -> {
                BrireNoLog.v("RedirectBlocker", "Allowing intent")
                onAllowed() // Go forth and prosper
            }
            allowed == false -> {
                // Tracked even when blocking is disabled, so blocked-launch data keeps flowing
                // while launches go through.
                trackBlockedIntent(intent)
                if (!blockingEnabled) {
                    BrireNoLog.v("RedirectBlocker", "Allowing intent")
                    onAllowed() // Disabled by Remote Config
                }
            }
        }
    }

    /**
     * Scans frames from the top and returns on the first class name that starts with any prefix,
     * setting matchedAdsSdkPackage; returns false when no stack was captured.
     */
    private fun isStackFromAdsSdk(): Boolean {
        BrireNoLog.v("RedirectBlocker", "Stack trace:")
        stackTrace?.forEach { element ->
            BrireNoLog.v("RedirectBlocker", "----> ${element.className} ${element.methodName} ${element.lineNumber}")
            adsSdkPackages.forEach { adsPackage ->
                if (element.className.startsWith(adsPackage)) {
                    matchedAdsSdkPackage = adsPackage
                    BrireNoLog.v("RedirectBlocker", "Found ads sdk package: $adsPackage")
                    return true
                }
            }
        }

        return false
    }

    private fun intentToJson(intent: Intent): JsonObject {
        val intentJson = JsonObject()

        intentJson.addProperty("action", intent.action)
        intentJson.addProperty("package", intent.getPackage())
        intentJson.addProperty("component", "${intent.component}")
        intentJson.addProperty("data", intent.dataString)

        intent.extras?.let {
            for (key in it.keySet()) {
                // Each extra is written under its own key, so an extra named action, package,
                // component or data replaces that field. trace is written afterwards and always
                // wins, and a failure on one key only skips that key.
                try {
                    intentJson.addProperty(key, it.getString(key))
                } catch (error: Exception) {
                    BrireNoLog.e("RedirectBlocker", "Exception creating extra_json")
                }
            }
        }

        // The summary's toString, for example "[com.x.Ad.show(42)]", or "null" when no stack was
        // captured.
        intentJson.addProperty("trace", summarizeStackTrace().toString())

        return intentJson
    }

    private fun trackBlockedIntent(intent: Intent) {
        // lastIntent is updated before the check, so three equal launches in a row produce one
        // event.
        val isDuplicate = intent == lastIntent
        lastIntent = intent
        if (isDuplicate) {
            BrireNoLog.v(
                "RedirectBlocker",
                "Skipped tracking due to duplicate intent"
            )
            return
        }

        val intentJson = intentToJson(intent)

        if (blockingEnabled) {
            Log.e(
                "RedirectBlocker",
                "************************************************************"
            )
            Log.e(
                "RedirectBlocker",
                "*                                                          *"
            )
            Log.e(
                "RedirectBlocker",
                "*      BLOCKING INTENT DUE TO SUSPECTED AUTO-REDIRECT      *"
            )
            Log.e(
                "RedirectBlocker",
                "*                                                          *"
            )
            Log.e(
                "RedirectBlocker",
                "************************************************************"
            )
            Log.e("RedirectBlocker", "Blocked intent: $intentJson")
        }

        // A market scheme or a host starting with play.google.com counts as an app-store redirect;
        // anything else is a generic redirect.
        val event = when {
            intent.data?.scheme?.startsWith("market") == true -> "Ad App Store Redirect Blocked"
            intent.data?.host?.startsWith("play.google.com") == true -> "Ad App Store Redirect Blocked"
            else -> "Ad Redirect Blocked"
        }

        analytics.track(
            event,
            isFullscreenAdVisible = isFullscreenAdDisplayed,
            intent = intentJson,
            action = intent.action,
            data = intent.dataString,
            adnetwork = matchedAdsSdkPackage,
            component = intent.component?.className,
            enabled = blockingEnabled.toString()
        )
    }

    /**
     * Keeps non-system frames, plus system-prefixed frames that also match an ads-SDK prefix such
     * as com.google.android.gms.ads. It then drops this SDK's own frames and falls back to the
     * whole stack if nothing is left.
     */
    private fun summarizeStackTrace(): ArrayList<String>? {
        val summary = stackTrace?.let { allStackTraceElements ->
            var userCodeFrames: List<StackTraceElement>? = allStackTraceElements
            // Drop system frames unless they also belong to an ads SDK package
            userCodeFrames = userCodeFrames?.filter { element ->
                val isSystemFrame = systemPackagePrefixes.any {
                    element.className.startsWith(it)
                }
                if (isSystemFrame) {
                    adsSdkPackages.any {
                        element.className.startsWith(it)
                    }
                } else {
                    true
                }
            }
            // Remove our internal frames
            userCodeFrames = userCodeFrames?.filter {
                !it.className.startsWith("ai.brireno.medialabads2.")
            }

            if (userCodeFrames.isNullOrEmpty()) {
                userCodeFrames = stackTrace?.toList()
            }

            // Format at most the first five frames
            userCodeFrames?.subList(0, 5.coerceAtMost(userCodeFrames.size))?.map { frame ->
                "${frame.className}.${frame.methodName}(${frame.lineNumber})"
            } as? ArrayList<String>
        }

        return summary
    }


    private fun trackAllowedIntent(intent: Intent, isFromThirdPartyAd: Boolean = false) {
        val isDuplicate = intent == lastIntent
        lastIntent = intent
        if (isDuplicate) {
            BrireNoLog.v(
                "RedirectBlocker",
                "Skipped tracking due to duplicate intent"
            )
            return
        }

        val className = intent.component?.className
        val isViewIntent = intent.action == Intent.ACTION_VIEW
        // Non-VIEW launches not tied to an ad click are skipped while a fullscreen ad is about to
        // show, or when the class name contains the app's FullscreenActivity name; lastIntent was
        // already updated above.
        if (!isFromThirdPartyAd && !isViewIntent && (fullscreenAdWillDisplay || className?.contains(fullscreenActivityClassName.value) == true)) {
            return
        }

        val intentJson = intentToJson(intent)

        analytics.track(
            "Allowed New Activity",
            isFullscreenAdVisible = isFullscreenAdDisplayed,
            intent = intentJson,
            action = intent.action,
            data = intent.dataString,
            adnetwork = matchedAdsSdkPackage,
            previousAdClickNotified = isFromThirdPartyAd.toString(),
            component = intent.component?.className,
            enabled = blockingEnabled.toString()
        )
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    internal fun resetForTests() {
        // Clears the cached singleton so the next instance call builds a fresh blocker.
        blocker = null
    }
}
