/*
 * Defines the fixed event-name strings for the analytics package, as compile-time String constants
 * grouped under the Events class. Event names live in the companion object and are reached as
 * Events.NAME. The single domain name sits in the nested Domains object and is reached as
 * Events.Domains.FACEBOOK_DOMAIN_NAME. The file holds no state, methods or call order. Every
 * member is a const val, so its value is copied into each call site when that caller is compiled,
 * and the value, not the Kotlin name, is the text that travels. Several names and values below
 * disagree for this reason.
 */
package ai.brireno.medialabads2.analytics

/**
 * Events has no instance state or constructor logic, and all of its members are in nested objects,
 * so creating an instance gives nothing that the objects don't already expose.
 */
class Events {
    /**
     * Domains is a separate nested object, not part of the companion, so its constant needs the
     * extra Domains qualifier and can never clash with an event name.
     */
    object Domains {
        /**
         * Domains has only this member; as a const val it can also appear where Kotlin requires a
         * constant expression, such as a when branch or an annotation argument.
         */
        const val FACEBOOK_DOMAIN_NAME = "Facebook"
    }


    /**
     * Kotlin compiles const vals in a companion object as static final fields of Events, so Java
     * code reads them as Events.AD_CLICKED without a Companion qualifier.
     */
    companion object {
        /**
         * The four AD_ATTEMPT values differ only in their last word (Failed, Made, Pending,
         * Succeeded), so a starts-with match on "Ad Attempt" covers all four states.
         */
        const val AD_ATTEMPT_FAILED = "Ad Attempt Failed"
        const val AD_ATTEMPT_MADE = "Ad Attempt Made"
        const val AD_ATTEMPT_PENDING = "Ad Attempt Pending"
        const val AD_ATTEMPT_SUCCEEDED = "Ad Attempt Succeeded"
        const val AD_BLOCKER_SUSPECTED = "Ad Blocker Suspected"
        const val AD_CLICK_BLOCKED = "Ad Click Blocked"
        const val AD_CLICKED = "Ad Clicked"
        const val AD_CLICK_LOCATION_REPEATED = "Ad Click Location Repeated"
        const val AD_CLICK_SPAN_RESET = "Ad Click Span Reset"
        /**
         * The name says Play Store, but the value reads "Ad App Store Redirect Blocked", so search
         * for "App Store" when tracing this event by its text.
         */
        const val AD_PLAY_STORE_REDIRECT_BLOCKED = "Ad App Store Redirect Blocked"
        const val AD_REDIRECT_BLOCKED = "Ad Redirect Blocked"
        const val AD_REQUESTS_WITHOUT_HEARTBEATS = "Ad Requests Without Heartbeats"
        /**
         * The value reads "Ad Server Revenue Error", which groups it by text with the AD_SERVER
         * values even though its name sorts with AD_REVENUE_EVENT.
         */
        const val AD_REVENUE_ERROR = "Ad Server Revenue Error"
        /**
         * This is the only value in snake_case, not spaced title case, so a case-sensitive search
         * for "Ad Revenue" does not find "ad_revenue".
         */
        const val AD_REVENUE_EVENT = "ad_revenue"
        /**
         * This value and the two AD_SERVER_REQUEST "After Timeout" values describe outcomes that
         * arrive after the event reported by AD_SERVER_REQUEST_TIMED_OUT, and each outcome has its
         * own distinct string.
         */
        const val AD_SERVER_AD_RENDERED_AFTER_TIMEOUT = "Ad Server Ad Rendered After Timeout"
        const val AD_SERVER_REQUEST_COMPLETED = "Ad Server Request Completed"
        const val AD_SERVER_REQUEST_FAILED_AFTER_TIMEOUT = "Ad Server Request Failed After Timeout"
        const val AD_SERVER_REQUEST_OVERLAP = "Ad Server Request Overlap"
        const val AD_SERVER_REQUEST_SUCCEEDED_AFTER_TIMEOUT = "Ad Server Request Succeeded After Timeout"
        const val AD_SERVER_REQUEST_TIMED_OUT = "Ad Server Request Timed Out"
        const val AD_STATS_CALCULATED = "Ad Stats Calculated"
        /**
         * The "ANA-d" prefix appears in values whose constant names lack it, such as this one,
         * BANNER_CREATED and PAUSED; the prefix is part of the string, and changing it changes
         * each such value.
         */
        const val AD_SWAP_ERROR = "ANA-d Ad Swap Error"
        const val AD_UNIT_NOT_FOUND = "Ad Unit Not Found"
        const val ALLOWED_NEW_ACTIVITY = "Allowed New Activity"
        /**
         * Most ANA_ names map to values that start with "ANA " and no "-d", while ANA_JS_ and two
         * render-process values use "ANA-d"; to an exact or prefix match these are different
         * strings.
         */
        const val ANA_ADVERTISING_INFO_ERROR = "ANA Advertising Info Error"
        const val ANA_AD_CLICKED = "ANA Ad Clicked"
        const val ANA_AD_DESTROYED = "ANA Ad Destroyed"
        const val ANA_AD_INTERNALLY_REDIRECTED = "ANA Ad Internally Redirected"
        const val ANA_AD_NEW_ACTIVITY_EXCEPTION = "ANA Ad New Activity Exception"
        const val ANA_AD_OPEN_ERROR = "ANA Ad Open Error"
        const val ANA_AD_REDIRECT_BLOCKED = "ANA Ad Redirect Blocked"
        /**
         * This value uses mixed-case "Ana" and drops "Ad", unlike its neighbours, so a
         * case-sensitive match on "ANA" skips it.
         */
        const val ANA_AD_RENDER_AFTER_DESTROYED = "Ana Rendered After Destroyed"
        const val ANA_AD_STARTED_NEW_ACTIVITY_MRAID = "ANA Ad Started New Activity MRAID"
        const val ANA_AD_STARTED_NEW_ACTIVITY = "ANA Ad Started New Activity"
        const val ANA_BID_LATE = "ANA Bid Late"
        const val ANA_BID_NOT_FOUND = "ANA Bid Not Found"
        const val ANA_BID_REQUEST_COMPLETED = "ANA Bid Request Completed"
        const val ANA_BID_REQUEST_EXCEPTION = "ANA Bid Request Exception"
        const val ANA_BID_REQUEST_FAILED = "ANA Bid Request Failed"
        const val ANA_BID_WON = "ANA Bid Won"
        const val ANA_CONCURRENT_REQUESTS_ATTEMPTED = "ANA Concurrent Requests Attempted"
        const val ANA_COOKIE_SYNC_ERROR = "ANA Cookie Sync Error"
        const val ANA_COOKIE_SYNC_FINISHED = "ANA Cookie Sync Finished"
        const val ANA_COOKIE_SYNC_STARTED = "ANA Cookie Sync Started"
        const val ANA_CUSTOM_EVENT_ERROR = "ANA Custom Event Error"
        const val ANA_CUSTOM_EVENT_EXCEPTION = "ANA Custom Event Exception"
        const val ANA_FLOOR_VIOLATED = "ANA Floor Violated"
        /**
         * The ANA_INTERSTITIAL_ values begin "ANA Interstitial", and the INTERSTITIAL_ values
         * further down begin "Interstitial". For example, "Interstitial Displayed" is a substring
         * of "ANA Interstitial Displayed", so a contains-match on the shorter text catches both.
         */
        const val ANA_INTERSTITIAL_CACHED_AD_NOT_FOUND = "ANA Interstitial Cached Ad Not Found"
        const val ANA_INTERSTITIAL_DISMISSED = "ANA Interstitial Dismissed"
        const val ANA_INTERSTITIAL_DISPLAYED = "ANA Interstitial Displayed"
        const val ANA_INTERSTITIAL_ERR_CACHE_MISS = "ANA Interstitial Err Cache Miss"
        const val ANA_INTERSTITIAL_ERR_PRELOAD = "ANA Interstitial Err Preload"
        const val ANA_INTERSTITIAL_ERR_SHOW_AD = "ANA Interstitial Err Show Ad"
        const val ANA_INTERSTITIAL_NO_BID_ID = "ANA Interstitial No Bid ID"
        const val ANA_INTERSTITIAL_PRELOADED = "ANA Interstitial Preloaded"
        const val ANA_INVALIDATED_BID_RECEIVED = "ANA Invalidated Bid Received"
        const val ANA_INVALID_PIXEL = "ANA Invalid Pixel"
        /**
         * The four JS dialog values use "ANA-d JS" even though the constant names carry the plain
         * ANA_ prefix.
         */
        const val ANA_JS_ALERT = "ANA-d JS Alert"
        const val ANA_JS_BEFORE_UNLOAD = "ANA-d JS Before Unload"
        const val ANA_JS_CONFIRM = "ANA-d JS Confirm"
        const val ANA_JS_PROMPT = "ANA-d JS Prompt"
        const val ANA_MRAID_AD_LOADED = "ANA MRAID Ad Loaded"
        const val ANA_MRAID_COMMAND_FIRED = "ANA MRAID Command Fired"
        const val ANA_MRAID_CUSTOM_CLOSE = "ANA MRAID Custom Close"
        const val ANA_MRAID_FORCED_ORIENTATION = "ANA MRAID Forced Orientation"
        const val ANA_NOT_VISIBLE = "ANA-d Not Visible"
        const val ANA_NO_AD_LOADED_AFTER_BID = "ANA No Ad Loaded After Bid"
        const val ANA_PIXEL_FAILURE = "ANA Pixel Failure"
        const val ANA_PIXEL_SUCCESS = "ANA Pixel Success"
        const val ANA_PURGED_EXPIRED_BID = "ANA Purged Expired Bid"
        const val ANA_RENDER_ERROR = "ANA Render Error"
        const val ANA_RENDER_PROCESS_GONE = "ANA Render Process Gone"
        /**
         * This value and the Unresponsive one below use "ANA-d", while ANA_RENDER_PROCESS_GONE
         * just above reports with plain "ANA".
         */
        const val ANA_RENDER_PROCESS_RESPONSIVE = "ANA-d Render Process Responsive"
        const val ANA_RENDER_PROCESS_UNRESPONSIVE = "ANA-d Render Process Unresponsive"
        const val ANA_RENDER_SUCCEEDED = "ANA Render Succeeded"
        const val ANA_SESSION_INIT_EXCEPTION = "ANA Session Init Exception"
        const val ANA_SESSION_INIT_FAILED = "ANA Session Init Failed"
        const val ANA_SESSION_INIT_STARTED = "ANA Session Init Started"
        const val ANA_SESSION_INIT_SUCCEEDED = "ANA Session Init Succeeded"
        const val ANA_SLOW_PIXEL = "ANA Slow Pixel"
        /**
         * The AppLovin values spell the name as one capitalised word, while the constants split it
         * as APP_LOVIN.
         */
        const val APP_LOVIN_AD_CREATIVE_ID_RECEIVED = "AppLovin Ad Creative ID Received"
        const val APP_LOVIN_AD_DISPLAY_FAILED = "AppLovin Ad Display Failed"
        const val APP_LOVIN_AD_LOADED = "AppLovin Ad Loaded"
        const val APP_LOVIN_AD_LOAD_FAILED = "AppLovin Ad Load Failed"
        const val APP_LOVIN_WATERFALL_ERROR = "AppLovin Waterfall Error"
        /**
         * The APS_ and ANA_ groups share the suffixes Bid Late, Bid Won, Floor Violated and No Ad
         * Loaded After Bid, so only the prefix tells the same outcome apart.
         */
        const val APS_BID_LATE = "APS Bid Late"
        const val APS_BID_NOMINATION = "APS Bid Nomination"
        const val APS_BID_WON = "APS Bid Won"
        const val APS_FLOOR_VIOLATED = "APS Floor Violated"
        const val APS_NOT_INITIALIZED = "APS Not Initialized"
        const val APS_NO_AD_LOADED_AFTER_BID = "APS No Ad Loaded After Bid"
        const val APS_REQUEST_COMPLETED = "APS Request Completed"
        const val APS_REQUEST_FAILED = "APS Request Failed"
        /**
         * The AVM_ values carry "ANA-d AVM", so they also match a starts-with check on "ANA-d".
         */
        const val AVM_ACTIVITY_CREATED = "ANA-d AVM Activity Created"
        const val AVM_ACTIVITY_DESTROYED = "ANA-d AVM Activity Destroyed"
        const val AVM_SOFT_DESTROYED = "ANA-d AVM Soft Destroyed"
        /**
         * No BANNER_ value contains the word "Banner"; BANNER_CREATED sends "ANA-d Created", so a
         * text search for "Banner" finds none of the five.
         */
        const val BANNER_CREATED = "ANA-d Created"
        const val BANNER_INITIALIZE = "ANA-d Initialize"
        const val BANNER_INITIALIZED_FROM_RESUME = "ANA-d Initialized From Resume"
        const val BANNER_INITIALIZED_WHILE_PAUSED = "ANA-d Initialized While Paused"
        const val BANNER_INITIALIZED = "ANA-d Initialized"
        const val CMP_BLOCKED_ADS_INIT = "CMP Blocked Ads Init"
        const val CMP_INIT_ERROR = "CMP Init Error"
        const val CMP_PROMPT_DISPLAYED = "CMP Prompt Displayed"
        const val CMP_PROMPT_ERROR = "CMP Prompt Error"
        const val CMP_PROMPT_INVALID_DISMISSAL = "CMP Prompt Invalid Dismissal"
        /**
         * The name repeats PROMPT, but the value drops it after CMP and reads "CMP Unknown State
         * After Prompt".
         */
        const val CMP_PROMPT_UNKNOWN_STATE_AFTER_PROMPT = "CMP Unknown State After Prompt"
        const val CMP_UNKNOWN_REQUIREMENT_SET = "CMP Unknown Requirement Set"
        const val CMP_USER_SELF_PROMPT = "CMP User Self Prompt"
        const val CMP_USER_SELF_PROMPT_ERROR = "CMP User Self Prompt Error"
        /**
         * DESTROYED is the bare "ANA-d Destroyed"; ANA_AD_DESTROYED, AVM_ACTIVITY_DESTROYED and
         * VIDEO_DESTROYED are separate strings, so each source reports under its own value.
         */
        const val DESTROYED = "ANA-d Destroyed"
        const val DEV_MODE_ENABLED = "ANA-d Dev Mode Enabled"
        const val FULLSCREEN_AD_CLICK_TIMED_OUT = "Fullscreen Ad Click Timed Out"
        /**
         * The three Hertz impression values differ only in their last word, and "Exception" and
         * "Failed" are kept as separate outcomes.
         */
        const val HERTZ_IMPRESSION_EXCEPTION = "Hertz Impression Exception"
        const val HERTZ_IMPRESSION_FAILED = "Hertz Impression Failed"
        const val HERTZ_IMPRESSION_SUCCEEDED = "Hertz Impression Succeeded"
        const val INTERSTITIAL_CLICKED = "Interstitial Clicked"
        const val INTERSTITIAL_DISMISSED = "Interstitial Dismissed"
        const val INTERSTITIAL_DISPLAYED = "Interstitial Displayed"
        const val INTERSTITIAL_TRIGGERED = "Interstitial Triggered"
        const val KEYWORDS_INVALID_CHARS = "Keywords Invalid Chars"
        const val KEYWORDS_MALFORMED = "Keywords Malformed"
        const val LIFECYCLE_OBSERVER_FAILED = "Lifecycle Observer Failed"
        /**
         * The constant names say SELMEMEX, but the values say "TTD UID". A report shows only the
         * value.
         */
        const val SELMEMEX_FAILED_TTD_UID_FETCH = "TTD UID Fetch Failed"
        /**
         * This value pairs with the failure constant above; both begin "TTD UID Fetch", so the
         * outcome is carried only by the last word.
         */
        const val SELMEMEX_SUCCESS_TTD_UID_FETCH = "TTD UID Fetch Succeeded"
        /**
         * LOAD_AD_CALLED comes after the SELMEMEX pair although its name sorts earlier, so the
         * object is only mostly alphabetical. Scan all of it before adding a value, to avoid
         * repeating an existing string.
         */
        const val LOAD_AD_CALLED = "ANA-d Load Ad Called"
        const val LOCATION_PROVIDER_NOT_FOUND = "Location Provider Not Found"
        const val MAX_ADS_DISPLAYED = "Max Ads Displayed"
        const val NEW_ACTIVITY_OPENED_FROM_INTERSTITIAL = "New Activity Opened From Interstitial"
        const val OM_SDK_ACTIVATE_ERROR = "OM Sdk Activate Error"
        /**
         * The value spells out "Friendly Obstruction", so the OBS abbreviation exists only in the
         * constant name.
         */
        const val OM_SDK_FRIENDLY_OBS_ERROR = "OM Sdk Friendly Obstruction Error"
        const val OM_SDK_IMPRESSION_ERROR = "OM Sdk Impression Error"
        const val OM_SDK_PARTNER_ERROR = "OM Sdk Partner Error"
        const val OM_SDK_SESSION_ERROR = "OM Sdk Session Error"
        const val PAUSED = "ANA-d Paused"
        /**
         * No PLAY_INTEGRITY_ value contains "Integrity"; for example,
         * PLAY_INTEGRITY_STORE_NOT_FOUND sends just "Store Not Found".
         */
        const val PLAY_INTEGRITY_SERVICES_NOT_FOUND = "Play Services Not Found"
        const val PLAY_INTEGRITY_SERVICES_VERSION_OUTDATED = "Play Services Outdated"
        const val PLAY_INTEGRITY_STORE_ACCOUNT_NOT_FOUND = "Store Account Not Found"
        const val PLAY_INTEGRITY_STORE_NOT_FOUND = "Store Not Found"
        const val PLAY_INTEGRITY_STORE_VERSION_OUTDATED = "Store Version Outdated"
        const val PING_TEST = "Ping Test"
        const val PROVIDE_WEBVIEW_FAILED = "Provide WebView Failed"
        const val REFRESH_WHILE_PAUSED = "ANA-d Refresh While Paused"
        /**
         * The trailing " 2" is the only difference from REFRESH_WHILE_PAUSED, so the two never
         * compare equal.
         */
        const val REFRESH_WHILE_PAUSED_2 = "ANA-d Refresh While Paused 2"
        const val REQUESTED_DESTROYED_PRELOADER = "Requested Destroyed Preloader"
        const val RESUME_WHILE_PAUSED = "ANA-d Resume While Paused"
        const val RESUMED = "ANA-d Resumed"
        const val SDK_MANAGER_DESTROYED = "SDK Manager Destroyed"
        const val SDK_MANAGER_INITIALIZED = "SDK Manager Initialized"
        /**
         * These two SINGLETON values have no "ANA-d" prefix, while SINGLETON_RESUME_WHILE_PAUSED
         * below has one.
         */
        const val SINGLETON_HAS_NO_PARENT = "Singleton Has No Parent"
        const val SINGLETON_INITIALIZED = "Singleton Initialized"
        const val SINGLETON_RESUME_WHILE_PAUSED = "ANA-d Singleton Resume While Paused"
        const val STARTED_ACTIVITY_OFF_MAIN_THREAD = "Started Activity Off Main Thread"
        /**
         * The THIRD_PARTY_ values begin "Third Party", which keeps them apart from the ANA and
         * unprefixed click, dismiss and display values.
         */
        const val THIRD_PARTY_AD_CLICKED = "Third Party Ad Clicked"
        const val THIRD_PARTY_FULLSCREEN_AD_DISMISSED = "Third Party Fullscreen Ad Dismissed"
        const val THIRD_PARTY_FULLSCREEN_AD_DISPLAYED = "Third Party Fullscreen Ad Displayed"
        const val THIRD_PARTY_FULLSCREEN_AD_NOTIFIED = "Third Party Fullscreen Ad Notified"
        const val UNEXPECTED_ACTIVITY_STATE = "Unexpected Activity State"
        const val UNEXPECTED_AD_VIEW = "Unexpected Ad View"
        const val VALIDATION_FAILED = "Validation Failed"
        const val VALIDATION_MISSING_NONCE = "Validation Missing Nonce"
        /**
         * The trailing digit is the only difference between the two nonce error values.
         */
        const val VALIDATION_NONCE_ERROR_1 = "Validation Nonce Error 1"
        const val VALIDATION_NONCE_ERROR_2 = "Validation Nonce Error 2"
        const val VALIDATION_POST_ERROR = "Validation Post Error"
        const val VALIDATION_POST_FAILED = "Validation Post Failed"
        const val VALIDATION_POST_SUCCEEDED = "Validation Post Succeeded"
        const val VALIDATION_SUCCEEDED = "Validation Succeeded"
        const val VIDEO_ADS_LOADER_ERROR = "Video Ads Loader Error"
        /**
         * All twenty VIDEO_ADS_MANAGER_ values, from here through the third-quartile value, start
         * "Video Ads Manager". VIDEO_ADS_LOADER_ERROR above starts "Video Ads Loader", so it falls
         * outside that prefix.
         */
        const val VIDEO_ADS_MANAGER_ALL_COMPLETED = "Video Ads Manager All Completed"
        const val VIDEO_ADS_MANAGER_BUFFERING = "Video Ads Manager Buffering"
        const val VIDEO_ADS_MANAGER_BUFFERING_COMPLETED = "Video Ads Manager Buffering Completed"
        const val VIDEO_ADS_MANAGER_CLICKED = "Video Ads Manager Clicked"
        const val VIDEO_ADS_MANAGER_COMPLETED = "Video Ads Manager Completed"
        const val VIDEO_ADS_MANAGER_CONTENT_PAUSE_REQUESTED = "Video Ads Manager Content Pause Requested"
        const val VIDEO_ADS_MANAGER_CONTENT_RESUME_REQUESTED = "Video Ads Manager Content Resume Requested"
        const val VIDEO_ADS_MANAGER_ERROR = "Video Ads Manager Error"
        const val VIDEO_ADS_MANAGER_FIRST_QUARTILE = "Video Ads Manager First Quartile"
        const val VIDEO_ADS_MANAGER_INITIALIZED = "Video Ads Manager Initialized"
        const val VIDEO_ADS_MANAGER_LOADED = "Video Ads Manager Loaded"
        const val VIDEO_ADS_MANAGER_MIDPOINT = "Video Ads Manager Midpoint"
        const val VIDEO_ADS_MANAGER_NO_ADS_PLAYED = "Video Ads Manager No Ads Played"
        const val VIDEO_ADS_MANAGER_PAUSED = "Video Ads Manager Paused"
        const val VIDEO_ADS_MANAGER_RESUMED = "Video Ads Manager Resumed"
        const val VIDEO_ADS_MANAGER_SKIPPABLE_STATE_CHANGED = "Video Ads Manager Skippable State Changed"
        const val VIDEO_ADS_MANAGER_SKIPPED = "Video Ads Manager Skipped"
        const val VIDEO_ADS_MANAGER_STARTED = "Video Ads Manager Started"
        const val VIDEO_ADS_MANAGER_TAPPED = "Video Ads Manager Tapped"
        const val VIDEO_ADS_MANAGER_THIRD_QUARTILE = "Video Ads Manager Third Quartile"
        /**
         * The VIDEO_CONTENT_ and VIDEO_PLAYER_ groups use different prefixes for similar actions;
         * "Video Content Paused" and "Video Player Paused" are distinct strings.
         */
        const val VIDEO_CONTENT_COMPLETED = "Video Content Completed"
        const val VIDEO_CONTENT_PAUSED = "Video Content Paused"
        const val VIDEO_CONTENT_RESUMED = "Video Content Resumed"
        const val VIDEO_DESTROYED = "Video Destroyed"
        const val VIDEO_DESTROYED_WHILE_LOADING = "Video Destroyed While Loading"
        const val VIDEO_MUTE_TOGGLED = "Video Mute Toggled"
        const val VIDEO_NO_AD_TAG_RECEIVED = "Video No Ad Tag Received"
        const val VIDEO_PLAYER_COMPLETED = "Video Player Completed"
        const val VIDEO_PLAYER_ERROR = "Video Player Error"
        const val VIDEO_PLAYER_LOADED = "Video Player Loaded"
        const val VIDEO_PLAYER_PAUSED = "Video Player Paused"
        const val VIDEO_PLAYER_PLAYED = "Video Player Played"
        const val VIDEO_PLAYER_RESUMED = "Video Player Resumed"
        const val VIDEO_SWITCHED_AD_CONTAINER = "Video Switched Ad Container"
        const val VIDEO_SWITCHED_CONTENT_PLAYER = "Video Switched Content Player"
        const val VIDEO_TIMED_OUT = "Video Timed Out"
        const val VIDEO_TOGGLED_FULLSCREEN = "Video Toggled Fullscreen"
        /**
         * The values use past tense ("Failed", "Succeeded"), while the constant names end in FAIL
         * and SUCCESS.
         */
        const val VUNGLE_INIT_FAIL = "Vungle Init Failed"
        const val VUNGLE_INIT_SUCCESS = "Vungle Init Succeeded"
        /**
         * Both user-agent values use a lowercase "for", unlike the title case used elsewhere,
         * which matters to any case-sensitive comparison.
         */
        const val WAITING_FOR_USER_AGENT = "Waiting for User Agent"
        const val WAITING_FOR_USER_AGENT_COMPLETED = "Waiting for User Agent Completed"
        /**
         * "Warm Location Cache" is a prefix of the Done and Exception values below, so a
         * starts-with match on it catches all three.
         */
        const val WARM_LOCATION_CACHE = "Warm Location Cache"
        const val WARM_LOCATION_CACHE_DONE = "Warm Location Cache Done"
        const val WARM_LOCATION_CACHE_EXCEPTION = "Warm Location Cache Exception"
    }
}
