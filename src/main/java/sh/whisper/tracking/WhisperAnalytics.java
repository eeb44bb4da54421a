/*
 * Collects the app's analytics reporting in one class of static helpers. Two nested classes hold
 * the exact strings used as event names and parameter keys. Each track* method reads values from
 * its arguments and from W whispers or WFeed feeds, picks which keys to include, and forwards the
 * result to the BrireNoAnalytics singleton. Methods with a fixed set of keys use trackEvent2,
 * which turns Pair varargs into a map through toParamMap. Methods that add keys conditionally fill
 * a HashMap of Strings themselves and use trackEventMap. The class holds no mutable state, so
 * calls can happen in any order.
 */
package sh.whisper.tracking;

import ai.brireno.medialabanalytics.BrireNoAnalytics;

import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;

public class WhisperAnalytics {

	private static final String ANALYTICS_TAG = "Analytics";

	/**
	 * Parameter key names sent with events. The string value, not the constant name, is what
	 * reaches the analytics backend, so changing a value renames the key in reports. Some keys
	 * differ only by letter case, such as TYPE ("type") and TYPE_LABEL ("Type"), SELECTION and
	 * SELECTION_LABEL, and RATING and RATING_LABEL. These count as separate keys in a map.
	 */
	public class AnalyticsKeys {
        public static final String SELECTION_LABEL = "Selection";
        public static final String SOURCE_WID = "source_wid";
        public static final String RESULT = "Result";
        public static final String NUM_RESULTS = "num_results";
        public static final String RESULT_CODE = "resultCode";
        public static final String TARGET_FEED_NAME = "target_feed_name";
        public static final String CARD_ID = "card_id";
        public static final String TARGET_FEED_ID = "target_feed_id";
        public static final String STATUS_CODE = "Status Code";
        public static final String TOGGLE = "toggle";
        public static final String UID = "uid";
        public static final String BACKGROUND = "background";
        public static final String RELATOR_WID = "relator_wid";
        public static final String DURATION = "duration";
        public static final String STATE = "state";
        public static final String TOTAL_GROUPS_SUBSCRIBED = "Total Groups subscribed";
        public static final String LAT = "lat";
        public static final String GROUP_SUBSCRIBED = "Group subscribed";
        public static final String LON = "lon";
        /**
         * The leading dot is part of the key string and is sent as written.
         */
        public static final String STEP = ".Step";
        public static final String NETWORK_TYPE = "network_type";
        public static final String EXTRA = "extra";
        public static final String STATUS = "status";
        public static final String TAPPED = "Tapped";
        public static final String RECOMMENDER_NAME = "recommender_name";
        public static final String OBJECT_TYPE = "object_type";
        public static final String CURRENT_VERSION = "current version";
        public static final String OBJECT_ID = "object_id";
        public static final String SIZE = "Size";
        public static final String COHORT = "cohort";
        public static final String MUTABLE = "Mutable";
        /**
         * trackConversationCreated, trackWhisperCreated, trackShare and trackHeartToggle send this
         * key with the same value they put under OBJECT_ID.
         */
        public static final String SOURCE_RECOMMENDATION_STRATEGY = ".Source Recommendation Strategy";
        public static final String SOURCE_TAB = "source_tab";
        public static final String ERROR_CODE = ".Error Code";
        public static final String SOURCE_TYPE = "source_type";
        public static final String DO_YOU_LOVE_WHISPER = "Do you love Whisper";
        public static final String SOURCE_CARD_ID = "source_card_id";
        public static final String SELECTED = "selected";
        public static final String CROSSED_PATHS_COUNT = "crossed_paths_count";
        public static final String EXTRA_JSON = "extra_json";
        public static final String SME_SETTING = "sme_setting";
        public static final String DAYS_SINCE_INSTALL = "Days since install";
        public static final String ENDPOINT = "Endpoint";
        public static final String FUNCTION = "function";
        public static final String POI = "poi";
        public static final String CREATIVE = "creative";
        public static final String POI_ID = "poi_id";
        public static final String REQUEST_URL = "request_url";
        public static final String POI_COUNT = "poi_count";
        public static final String ANA_REDIRECT_CREATIVE = "ana_redirect_creative";
        public static final String LOCK_STATE = "lock_state";
        public static final String REDIRECT_URL = "redirect_url";
        public static final String CARD = "card";
        public static final String PLACEMENT_ID = "placement_id";
        public static final String WID = "wid";
        public static final String DISPLAY_COUNT = "display_count";
        public static final String DOMAIN = "domain";
        public static final String SOURCE_FEED_NAME = "source_feed_name";
        public static final String DONT_PROMPT_CHECKED = "Dont Prompt Checked";
        public static final String SOURCE_FEED_ID = "source_feed_id";
        public static final String RATE_CHAT_TRIGGER = "Rate Chat Trigger";
        /**
         * Used by trackWhisperCreated and trackMessageSent, while most other methods use the
         * lowercase TYPE key below.
         */
        public static final String TYPE_LABEL = "Type";
        public static final String RATING = "rating";
        public static final String TYPE = "type";
        public static final String RATING_LABEL = "Rating";
        public static final String ORIGIN = "origin";
        public static final String TRIGGER = "trigger";
        public static final String RESPONSE_CODE = "response_code";
        public static final String FEED_ID = "feed_id";
        public static final String INDEX = "index";
        public static final String FEED_NAME = "feed_name";
        public static final String REASON = "reason";
        public static final String FEED_DESCRIPTION = "feed_description";
        public static final String SERVICE = "service";
        public static final String FEED_TYPE = "feed_type";
        public static final String SOURCE = "source";
        public static final String HIDE_GEO = "hide_geo";
        public static final String NAME_LABEL = "Name";
        public static final String POI_SEARCH = "poi_search";
        public static final String SWITCH = "Switch";
        public static final String WHISPER_TYPE = "whisper_type";
        public static final String NUMBER = "number";
        public static final String WHISPER_LAYOUT = "whisper_layout";
        public static final String FAVORITE = "favorite";
		public static final String VIDEO_WHISPER_ENDED_VIEWING = "Video Whisper Ended Viewing";
        public static final String IMAGE_CHANGE_SOURCE = "image_change_source";
        public static final String NEW_LANGUAGE = "new language";
        public static final String IMAGE_SOURCE = "image_source";
        public static final String VIEW_COUNT = "view_count";
        public static final String IMAGE_SEARCH_TERM = "image_search_term";
        public static final String SHARE_COUNT = "share_count";
        public static final String TEXT = "text";
        public static final String USER_SCHOOL_NAME = "user_school_name";
        public static final String PARENT_WID = "parent_wid";
        public static final String USER_SCHOOL_ID = "user_school_id";
        public static final String IMAGE_ATTACHMENT = "image_attachment";
        public static final String USER_SCHOOL_STATE = "user_school_state";
        public static final String RETRY = "retry";
        public static final String USER_SCHOOL_COUNT = "user_school_count";
        public static final String SEARCH_TERM = "search_term";
        public static final String OS_LOCALE = "os_locale";
        public static final String DISTANCE = "Distance";
        public static final String POLL_ID = "poll_id";
        public static final String SELECTION = "selection";
        public static final String COUNT = "count";
    }

    /**
     * Event name strings passed as the first argument to the BrireNo calls. REPLY is also used as
     * a parameter value, for example as the type in trackBrowserChat, and as the value
     * trackWhisperCreated compares whisperType against.
     */
    public class AnalyticsEvents {
        public static final String DELETE_CONVERSATION_FAILED = "Delete Conversation Failed";
        public static final String FAILED_TO_LOAD_REPLIES = "failed to load replies";
        public static final String PLACE_PICKER_DISPLAYED = "Place Picker Displayed";
        public static final String VIEW_ADDED_TO_ROOT = "View Added To Root";
        public static final String INBOX_CHAT_SEARCH = "Inbox Chat Search";
        public static final String NEARBY_REQUEST_BUT_LOCATION_NOT_ENABLED = "nearby request but location not enabled";
        public static final String SETTINGS_VIEW_OPENED = "Settings View Opened";
        public static final String RESTORED_FROM_BACKUP = "Restored From Backup";
        public static final String MESSAGE_FAILED = "Message Failed";
        public static final String NEW_USER = "New User";
		public static final String TURN_ON_LOCATION_BUTTON_TAPPED = "Turn On Location Button Tapped";
        public static final String RESTORE_FROM_BACKUP_FAILED = "Restore From Backup Failed";
        public static final String MESSAGE_SENT = "Message Sent";
        public static final String PUSH_RECEIVED = "Push Received";
        public static final String CARD_DISMISSED = "Card Dismissed";
        public static final String POSTED_TOKEN_FOR_DISCARDED_USER = "Posted Token For Discarded User";
        public static final String MESSAGE_IMAGE_PATH_TRAVERSAL = "Message Image Path Traversal";
        public static final String REPLY_TO_NO_REPLIES = "Reply to No Replies";
        public static final String FAILED_TO_FETCH_UID_FOR_NEW_USER = "failed to fetch UID for new user";
        public static final String SAVED_TO_BACKUP = "Saved To Backup";
        public static final String CREATE_ABORTED = "Create Aborted";
        public static final String CREATE_TEXT_TOO_LONG = "Create Text Too Long";
        public static final String CHAT_COMMUNITY_RULES_DISMISSED = "Chat Community Rules Dismissed";
        public static final String SAVED_TO_BACKUP_FIRST_TIME = "Saved To Backup First Time";
		public static final String CREATE_IMAGE_CHANGED = "Create Image Changed";
		public static final String CREATE_MORE_IMAGES_TAPPED = "Create More Images Tapped";
        public static final String CHAT_BLOCK_RECEIVED_PROMPT_DISMISSED = "Chat Block Received Prompt Dismissed";
        public static final String SAVING_TO_BACKUP = "Saving To Backup";
        public static final String IMAGE_SEARCH = "Image Search";
        public static final String CREATE_TAKE_PICTURE_TAPPED = "Create Take Picture Tapped";
        public static final String CHAT_FAVORITES_TOOLTIP_DISMISSED = "Chat Favorites Tooltip Dismissed";
        public static final String PERMISSION_REQUESTED = "Permission Requested";
        /**
         * Its value "Reply" also serves as a parameter value and as a comparison target, so
         * changing it changes those payloads and the branch choice in trackWhisperCreated.
         */
        public static final String REPLY = "Reply";
        public static final String CREATE_UPLOAD_PICTURE_TAPPED = "Create Upload Picture Tapped";
        public static final String RATE_APP_PROMPT_DISMISSED = "Rate App Prompt Dismissed";
        public static final String PERMISSION_GRANTED = "Permission Granted";
        public static final String RETRYING_QUEUED_UP_WHISPER = "Retrying queued up whisper";
        public static final String BROWSER_MENU_SELECTION = "Browser Menu Selection";
        public static final String RATE_CHAT_PROMPT_DISMISSED = "Rate Chat Prompt Dismissed";
		public static final String PERMISSION_GRANTED_FROM_SETTINGS = "Permission Granted From Settings";
        public static final String WHISPER_ADD_FAIL = "Whisper Add Fail";
        public static final String VIEW_ALL_REPLIES = "View All Replies";
        public static final String CREATE_POI_TAGGED = "Create POI Tagged";
        public static final String PERMISSION_DENIED = "Permission Denied";
        public static final String WHISPER_ADD_PERMANENTLY_FAIL = "Whisper Add Permanently Fail";
        public static final String REPLY_BAR_ACTIVATED = "Reply Bar Activated";
        public static final String FEED_SUBSCRIBED = "Feed Subscribed";
		public static final String PERMISSION_DENIED_PERMANENETLY = "Permission Denied Permanently";
        public static final String WHISPER_CREATED = "Whisper Created";
		public static final String REPLY_BAR_IMAGE_TAPPED = "Reply Bar Image Tapped";
        public static final String FEED_UNSUBSCRIBED = "Feed Unsubscribed";
        public static final String PERMISSION_SETTINGS_PROMPTED = "Permission Settings Prompted";
        public static final String WHISPER_CREATED_AFTER_RETRY = "Whisper Created After Retry";
        public static final String IMAGE_ATTACHMENT_OPENED = "Image Attachment Opened";
        public static final String POI_UNLOCK_NOTIFICATION_ACTIVATED = "POI Unlock Notification Activated";
        public static final String PERMISSION_SETTINGS_OPENED = "Permission Settings Opened";
        public static final String WHISPER_UPLOAD_FAILED = "Whisper Upload Failed";
        public static final String REPLY_BAR_IMAGE_SELECTION = "Reply Bar Image Selection";
        public static final String POI_BLOCK_CONFIRMATION_DISMISSED = "POI Block Confirmation Dismissed";
        public static final String WAITING_FOR_LOCATION_VIEW_DISPLAYED = "Waiting For Location View Displayed";
		public static final String CATEGORY_PAGE = "Category Page";
        public static final String RELATED_WHISPER_TAPPED = "Related Whisper Tapped";
        public static final String FIND_MY_SCHOOL_BUTTON_TAPPED = "Find My School Button Tapped";
        public static final String LOST_ACCOUNT = "Lost Account";
        public static final String CLEAR_RECENT_SEARCHES = "Clear Recent Searches";
        public static final String BROWSER_VIEW_ORIGINAL_WHISPER_BANNER_TAPPED = "Browser View Original Whisper Banner Tapped";
        public static final String SCHOOL_ADDED_FROM_EMPTY_SCHOOL_TAB = "School Added From Empty School Tab";
        public static final String MULADOR_DETECTED = "Mulador Detected";
        public static final String FEED_SEARCH = "Feed Search";
        public static final String SLOW_CONNECTIVITY_POST = "Slow Connectivity Post";
		public static final String LANGUAGE_SETTING_VIEWED = "Language Setting Viewed";
        public static final String RECEIVED_RECYCLED_BITMAP = "Received Recycled Bitmap";
        public static final String FEED_SEARCH_RECENT = "Feed Search Recent";
        public static final String CREATE_STARTED = "Create Started";
		public static final String LANGUAGE_SETTING_CHANGED = "Language Setting Changed";
        public static final String NEARBY_DISTANCE_CHANGED = "Nearby Distance Changed";
		public static final String ERROR_LOADING_WHISPER_CHOICES = "error loading whisper choices";
        public static final String STORY_VIEWED = "Story Viewed";
        public static final String EDIT_CONVERSATIONS = "Edit Conversations";
        public static final String FEED_CHAT = "Feed Chat";
        public static final String NETWORK_STARTUP_COMPLETED = "Network Startup Completed";
        public static final String EDIT_CONVERSATIONS_CANCELED = "Edit Conversations Canceled";
        public static final String WHISPER_DELETED = "Whisper Deleted";
        public static final String UI_STARTUP_COMPLETED = "UI Startup Completed";
        public static final String INBOX_FILTERED = "Inbox Filtered";
        public static final String APP_INSTALLED = "App Installed";
        public static final String GIF_DRAWER_OPENED = "Gif Drawer Opened";
        public static final String INBOX_MARKED_AS_READ = "Inbox Marked as Read";
        public static final String APP_UPDATED = "App Updated";
        public static final String GIF_SEARCH = "Gif Search";
        public static final String MY_HEARTS = "My Hearts";
        public static final String PIN_NEEDS_CREATING = "Pin needs creating";
        public static final String MEMBERS_LIST_VIEWED = "Members List Viewed";
        public static final String MY_WHISPERS = "My Whispers";
        public static final String MESSAGING_ERROR = "Messaging Error";
        public static final String ADD_MY_TRIBE_VIEWED = "Add My Tribe Viewed";
        public static final String MY_REPLIES = "My Replies";
        public static final String UNABLE_TO_SHOW_RESET_PIN_DIALOG = "Unable to Show Reset Pin Dialog";
        public static final String TRIBE_SEARCHED = "Tribe Searched";
        public static final String VALIDATION_FAILED = "Validation Failed";
        public static final String NOTIFICATION_VIEWED = "Notification Viewed";
        public static final String USER_LOCATION_NOT_SENT_BECAUSE_LAT_LON_ARE_INVALID = "/user/location Not Sent Because Lat/Lon Are Invalid";
        public static final String TRIBE_CREATE_STARTED = "Tribe Create Started";
        public static final String VALIDATION_SUCCEEDED = "Validation Succeeded";
        public static final String PIN_CANCEL = "PIN Cancel";
        public static final String RESET_PIN_TO_TEMPORARY_SYSTEM_VALUE = "resetPinToTemporarySystemValue";
        public static final String TRIBE_CREATED = "Tribe Created";
        public static final String CONVERSATION_CREATE_ERROR = "Conversation Create Error";
        public static final String PIN_FAIL = "PIN Fail";
        public static final String START_LOADING_WHISPER_CHOICES = "Start Loading Whisper Choices";
        public static final String TRIBE_NAME_NOT_UNIQUE = "Tribe Name Not Unique";
        public static final String CONVERSATION_CREATED = "Conversation Created";
        public static final String PIN_RESET = "PIN Reset";
        public static final String FAILED_TO_GET_USER_ACTIVITY = "Failed to get User Activity";
        public static final String TRIBE_CREATE_ABORTED = "Tribe Create Aborted";
        public static final String PUSH_DISPLAYED = "Push Displayed";
        public static final String PIN_SETTING = "PIN Setting";
        public static final String OPENED_NOTIFICATIONS_ACTIVITY = "Opened Notifications Activity";
        public static final String TRIBE_IMAGE_CHANGED = "Tribe Image Changed";
        public static final String BROWSER_OPENED = "Browser Opened";
        public static final String START_TO_SHOW_RESET_PIN_DIALOG = "Start to Show Reset PIN Dialog";
        public static final String NO_CONNECTIVITY_POST_FAILED = "No Connectivity Post Failed";
        public static final String TRIBE_PROMOTE_VIEWED = "Tribe Promote Viewed";
        public static final String SHARE_FAIL = "Share Fail";
        public static final String USER_HAS_NOT_POSTED_A_WHISPER_ON_RESET_DIALOG = "User has not posted a whisper on reset dialog";
        public static final String GCM_REGISTRATION_FAILED = "GCM registration failed";
        public static final String TRIBE_EDITED = "Tribe Edited";
        public static final String SHARE_SUCCESS = "Share Success";
        public static final String WAITING_ON_LOADING_WHISPER_CHOICES = "Waiting on loading whisper choices";
        public static final String BANNED_VERSION = "Banned version";
        public static final String TRIBE_REPORTED = "Tribe Reported";
        public static final String SHARE_START = "Share Start";
        public static final String PROFILE_GENDER = "Profile Gender";
        public static final String OUT_OF_DATE_VERSION = "Out of date version";
		public static final String TRIBE_VERIFIED_TOOLTIP_SHOWN = "Tribe Verified Tooltip Shown";
        public static final String SHARE_SELECTION = "Share Selection";
        public static final String PROFILE_AGE = "Profile Age";
        public static final String PUSH_CREDENTIALS = "WEventType_PushCredentials";
        public static final String PENDING_INVITATION_CREATED = "Pending Invitation Created";
        public static final String SHARE_CANCEL = "Share Cancel";
        public static final String CHAT_SETTINGS_OPENED = "Chat Settings Opened";
        public static final String PUSH_CREDENTIALS_NULL_OR_EMPTY = "WEventType_PushCredentials_Null_Or_Empty";
        public static final String PENDING_INVITATION_TAPPED = "Pending Invitation Tapped";
        public static final String BOTTOM_BAR = "Bottom Bar";
        public static final String EDIT_USERNAME = "Edit Username";
        public static final String PUSH_NULL_OR_EMPTY = "WEventType_Push_Null_Or_Empty";
        public static final String REPLY_TO_GROUP_POPUP_TAPPED = "Reply to Group Popup Tapped";
        public static final String BROWSER_CHAT = "Browser Chat";
        public static final String HEARTS_PUSH_SETTING = "Hearts Push Setting";
        public static final String FAILED_TO_CREATE_UID_PIN = "Failed to create UID/PIN";
        public static final String INVITE_TO_TRIBE = "Invite to Tribe";
        public static final String HEART = "Heart";
        public static final String NEARBY_PUSH_SETTING = "Nearby Push Setting";
        public static final String FAILED_TO_OBTAIN_SESSION_AUTHENTICATION_TOKEN = "Failed to obtain session authentication token";
        public static final String ANONYMOUS_INVITE = "Anonymous Invite";
        public static final String UNHEART = "Unheart";
        public static final String REPLIES_PUSH_SETTING = "Replies Push Setting";
        public static final String GROUP_SEARCH_BY_LOCATION = "Group Search by Location";
        public static final String TOGGLED_MY_FEED = "Toggled My Feed";
        public static final String CARD_VIEWED = "Card Viewed";
        public static final String CHATS_PUSH_SETTING = "Chats Push Setting";
        public static final String GROUP_SEARCH_BY_POPULAR = "Group Search by popular";
        public static final String CARD_IN_PAGE = "Card In Page";
        public static final String CARD_TAPPED = "Card Tapped";
        public static final String GROUPS_PUSH_SETTING = "Groups Push Setting";
        public static final String TEXTIMAGEVIEW_OUTOFMEMORYERROR = "TextImageView - OutOfMemoryError";
        public static final String RECIPIENT_SELECTED = "Recipient Selected";
        public static final String START_NEW_CHAT_OPENED = "Start New Chat Opened";
        public static final String TOGGLED_CLEAN_LANGUAGE = "Toggled Clean Language";
        public static final String UNEXPECTED_CALL_TO_CREATE_USER = "Unexpected call to CREATE_USER";
        public static final String FEED_UNLOCK_FAILED = "Feed Unlock Failed";
        public static final String OPEN_CONVERSATION = "Open Conversation";
        public static final String VIDEO_AUTOPLAY_TOGGLE = "Video Autoplay Toggle";
        public static final String FAILED_TO_MIGRATE_USER_TO_V2_AUTHENTICATION = "Failed to migrate user to V2 authentication";
        public static final String FCM_TOKEN_REFRESHED  = "FCM Token Refreshed";
        public static final String CHAT_OPTIONS_OPENED = "Chat Options Opened";
        public static final String NOTIFICATION_VIBRATE_TOGGLE = "Notification Vibrate Toggle";
        public static final String SCHOOL_VIEWED = "School Viewed";
        public static final String TIGER_TEXT_V1_PUSH_FAILED  = "Tiger Text V1 Push Failed";
        public static final String FAVORITE_CONVERSATION = "Favorite Conversation";
        public static final String SUPPORT_EMAIL_SENT = "Support Email Sent";
        public static final String INTERRUPTED_WHILE_WAITING_FOR_UID = "interrupted while waiting for UID";
        public static final String FEED_BANNER_AD_LIST_SIZE = "Feed Banner Ad List Size";
        public static final String CHAT_WHISPER_VIEWED = "Chat Whisper Viewed";
        public static final String ACCOUNT_DELETION = "Account Deletion";
		public static final String TT_MESSAGE_PUSH_RECEIVED_WITHOUT_A_GROUP_TOKEN = "TT message push received without a group token";
        public static final String HEARTBEAT_SESSION = "Heartbeat Session";
        public static final String BLOCK_CONVERSATION = "Block Conversation";
        public static final String APP_OPENED = "App Opened";
        public static final String PUSH_OPENED = "Push Opened";
        /**
         * The reported name is the value "Zoom Button Tapped", not the constant's name, so reports
         * must be searched by that value.
         */
        public static final String TOOLBAR_ZOOM_LEVEL_CHANGED = "Zoom Button Tapped";
        public static final String BLOCK_CONVERSATION_FAILED = "Block Conversation Failed";
        public static final String CHECKPLAYSERVICES_FAILED = "checkPlayServices failed";
        public static final String NETWORK_REQUEST_FAILURE = "Network Request Failure";
        public static final String AD_TIMEOUT_AND_THROWN_AWAY = "Ad Timeout And Thrown Away";
        public static final String DELETE_CONVERSATION = "Delete Conversation";
        public static final String COULD_NOT_GET_VERSIONS_FROM_SERVER = "Could not get versions from server";
		public static final String FEED_VIEWED = "Feed Viewed";
        public static final String BROWSER_SWIPED = "Browser Swiped";
	}

	/**
	 * Builds the parameter map for BrireNoAnalytics from key/value pairs. A null array gives a
	 * null map rather than an empty one, so the event is sent with no parameters. A key that
	 * appears twice keeps the value of its last pair, because HashMap.put replaces earlier
	 * entries. Values go in as they are, so a null value is stored under its key.
	 */
	private static Map<String, Object> toParamMap(Pair<String, Object>[] eventMetaData) {
		Map<String, Object> params = null;
		if (eventMetaData != null) {
			params = new HashMap<>();
			for (Pair<String, Object> item :
				eventMetaData) {
				params.put(item.first, item.second);
			}
		}
		return params;
	}

	/**
	 * Sends an event through BrireNoAnalytics with parameters given as pairs. Calling it with no
	 * pairs passes an empty array, which gives an empty map. Passing an explicit null array gives
	 * a null map.
	 */
	@SafeVarargs
	public static void trackEvent2(String eventName, Pair<String, Object>... params) {
		BrireNoAnalytics.getInstance().trackEvent(eventName, toParamMap(params));
	}

	/**
	 * Hands the caller's String map to BrireNoAnalytics as built, without toParamMap.
	 * trackWhisperCreated, trackShare and trackHeartToggle use this path because they add keys
	 * conditionally before sending.
	 */
	public static void trackEventMap(String event, Map<String, String> map) {
		BrireNoAnalytics.getInstance().trackEvent(event, map);
	}

	/**
	 * Registers properties with BrireNoAnalytics that it attaches to events sent after this call.
	 * Duplicate keys collapse the same way as in toParamMap, with the last pair winning.
	 */
	@SafeVarargs
	public static void addSuperProperties2(Pair<String, Object>... params) {
		BrireNoAnalytics.getInstance().addSuperProperties(toParamMap(params));
	}

	/**
	 * Calling this with no arguments passes an empty keys array to the library.
	 */
	public static void removeSuperProperties2(String... keys) {
		BrireNoAnalytics.getInstance().removeSuperProperties(keys);
	}

	/**
	 * Asks BrireNoAnalytics to send any queued events now instead of waiting for its own
	 * schedule.
	 */
	public static void flushEventsQueue2() {
		BrireNoAnalytics.getInstance().flushEventsQueue();
	}

	/**
	 * Builds a JSON object string from the pairs in order, with a later pair for the same key
	 * replacing an earlier one. In org.json, put with a null value removes the key, so null-valued
	 * pairs do not appear in the output. If put throws, the exception goes to Crashlytics and the
	 * loop stops, so pairs after the failing one are dropped. The partial object is still
	 * returned.
	 */
	@SafeVarargs
	public static String toJson(Pair<String, Object>... map) {
        final JSONObject object = new JSONObject();
        try {
            for (Pair<String, Object> entry : map) {
                object.put(entry.first, entry.second);
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return object.toString();
    }

	/**
	 * Sends nothing when whisper is null. The type is "Reply" when isReply is set and "Original"
	 * otherwise. recommender_name is included only when the whisper has a non-empty
	 * recommenderName, because TextUtils.isEmpty treats null and "" alike.
	 */
	public static void trackBrowserChat(boolean isReply, W whisper, String sourceFeedName) {
		if (whisper == null) {
			return;
		}

		if (TextUtils.isEmpty(whisper.recommenderName)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.BROWSER_CHAT,
					new Pair<>(AnalyticsKeys.WID, whisper.wid),
					new Pair<>(AnalyticsKeys.TYPE, (isReply ? AnalyticsEvents.REPLY : "Original")),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName));
		} else {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.BROWSER_CHAT,
					new Pair<>(AnalyticsKeys.WID, whisper.wid),
					new Pair<>(AnalyticsKeys.TYPE, (isReply ? AnalyticsEvents.REPLY : "Original")),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME,sourceFeedName),
					new Pair<>(AnalyticsKeys.RECOMMENDER_NAME,whisper.recommenderName));
		}
	}

	/**
	 * Unlike trackBrowserChat, a null whisper still sends the event and is reported as "Original",
	 * because isReply keeps its false default. A whisper with a parent is reported as "Reply".
	 */
	public static void trackBrowserMenuSelection(W whisper, String selection) {
		boolean isReply = false;
		if (whisper != null) {
			isReply = whisper.hasParent();
		}

		WhisperAnalytics.trackEvent2(AnalyticsEvents.BROWSER_MENU_SELECTION,
				new Pair<>(AnalyticsKeys.TYPE, isReply ? AnalyticsEvents.REPLY : "Original"),
				new Pair<>(AnalyticsKeys.SELECTION, selection));
	}

	/**
	 * Turns the source feed into an id, name, origin and favorite flag, then sends Browser Opened
	 * with those values. Both FEED_ID and SOURCE_FEED_ID carry the same id, and FEED_NAME and
	 * SOURCE_FEED_NAME the same name. recommender_name is added only when it is non-empty. A null
	 * sourceFeed leaves id and name null and favorite "false".
	 */
	public static void trackBrowserOpened(String wid, WFeed sourceFeed, String whisperLayout, String origin, String recommenderName) {
        String sourceFeedId = null;
        String sourceFeedName = null;
        // Starts as the caller's origin and changes only in the WStory case.
        String sourceFeedOrigin = origin;
        boolean sourceFeedLocked = false;
        if (sourceFeed != null) {
            // The switch has no default, so feed kinds not listed here keep null id and name and
            // the caller's origin.
            switch(sourceFeed.getFeedKind()) {
                case WPoi:
                    sourceFeedId = sourceFeed.getFeedKey();
                    sourceFeedName = sourceFeed.getTitle();
                    // Only POI feeds set this flag, from isSubscribed(). It is later sent under
                    // the favorite key as "true" or "false".
                    sourceFeedLocked = sourceFeed.isSubscribed();
                    break;

                case WStory:
                    sourceFeedId = sourceFeed.getFeedKey();
                    sourceFeedName = sourceFeed.getTitle();
                    // Replaces the caller's origin, so a story feed always reports origin "story"
                    // whatever was passed in.
                    sourceFeedOrigin = "story";
                    break;

                case WMyFeed:
                    // My Feed gets fixed strings for id and name instead of values read from the
                    // feed object.
                    sourceFeedId = "my_feed";
                    sourceFeedName = "My Feed";
                    break;

                // These feeds report their id as their name too
                case WNearby:
                    sourceFeedId = "nearby";
                    sourceFeedName = sourceFeedId;
                    break;

                case WLatest:
                    sourceFeedId = "latest";
                    sourceFeedName = sourceFeedId;
                    break;

                case WPopular:
                    sourceFeedId = "popular";
                    sourceFeedName = sourceFeedId;
                    break;
            }
        }

		// For example, a WNearby feed with recommender "abc" sends feed_id and source_feed_id
		// "nearby", feed_name "nearby" and favorite "false".
		if (!TextUtils.isEmpty(recommenderName)) {
			trackEvent2(AnalyticsEvents.BROWSER_OPENED, new Pair<>(AnalyticsKeys.WID, wid),
					new Pair<>(AnalyticsKeys.RECOMMENDER_NAME, recommenderName),
					new Pair<>(AnalyticsKeys.ORIGIN, sourceFeedOrigin),
					new Pair<>(AnalyticsKeys.FEED_ID, sourceFeedId),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId),
					new Pair<>(AnalyticsKeys.FEED_NAME, sourceFeedName),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName),
					new Pair<>(AnalyticsKeys.FAVORITE, String.valueOf(sourceFeedLocked)),
					new Pair<>(AnalyticsKeys.WHISPER_LAYOUT, whisperLayout));
		} else {
			trackEvent2(AnalyticsEvents.BROWSER_OPENED, new Pair<>(AnalyticsKeys.WID, wid),
					new Pair<>(AnalyticsKeys.ORIGIN, sourceFeedOrigin),
					new Pair<>(AnalyticsKeys.FEED_ID, sourceFeedId),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId),
					new Pair<>(AnalyticsKeys.FEED_NAME, sourceFeedName),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName),
					new Pair<>(AnalyticsKeys.FAVORITE, String.valueOf(sourceFeedLocked)),
					new Pair<>(AnalyticsKeys.WHISPER_LAYOUT, whisperLayout));
		}

        // A bare Firebase event is logged in addition to the BrireNo event and carries no
        // parameters.
        FirebaseAnalytics.getInstance(Whisper.getAppContext()).logEvent("browser_opened", null);
	}

	/**
	 * Sends the strategy twice, under the Source Recommendation Strategy key and as object_id,
	 * with object_type fixed to "recommendation strategy". whisper_type uses lowercase "reply" or
	 * "original" here, unlike the capitalised values in the browser methods.
	 */
	public static void trackConversationCreated(String origin, String sourceFeedName, String sourceFeedId, String index, boolean isReply, String strategy) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.CONVERSATION_CREATED,
				new Pair<>(AnalyticsKeys.ORIGIN, origin),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId),
				new Pair<>(AnalyticsKeys.INDEX, index),
				new Pair<>(AnalyticsKeys.WHISPER_TYPE, isReply ? "reply" : "original"),
				new Pair<>(AnalyticsKeys.SOURCE_RECOMMENDATION_STRATEGY, strategy),
				new Pair<>(AnalyticsKeys.OBJECT_ID, strategy),
				new Pair<>(AnalyticsKeys.OBJECT_TYPE, "recommendation strategy"));
	}

	/**
	 * Forwards the three Strings unchanged, so count and favorite arrive already formatted by the
	 * caller.
	 */
	public static void trackDeleteConversation(String source, String number, String favorite) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.DELETE_CONVERSATION,
				new Pair<>(AnalyticsKeys.SOURCE, source),
				new Pair<>(AnalyticsKeys.NUMBER, number),
				new Pair<>(AnalyticsKeys.FAVORITE, favorite));
	}

	/**
	 * Sends nothing for a null whisper. Otherwise it always sends origin and adds recommender_name
	 * only when that name is non-empty.
	 */
	public static void trackFeedChat(W whisper, String origin) {
		if (whisper == null) {
			return;
		}

		if (!TextUtils.isEmpty(whisper.recommenderName)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.FEED_CHAT,
					new Pair<>(AnalyticsKeys.ORIGIN, origin),
					new Pair<>(AnalyticsKeys.RECOMMENDER_NAME, whisper.recommenderName));
		} else {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.FEED_CHAT,
					new Pair<>(AnalyticsKeys.ORIGIN, origin));
		}
	}

	/**
	 * The branches are checked in order and the first match wins. A sourceType of "card" sends
	 * card id and feed name even when origin is set. Otherwise a non-empty sourceFeedName sends
	 * the feed name without a card id. Otherwise a non-empty origin sends origin alone and drops
	 * type, source type and tab. The last branch sends type, source type and tab.
	 * "card".equals(sourceType) is false for a null sourceType, so null falls through to the later
	 * checks.
	 */
	public static void trackCreateStarted(String type, String origin, String sourceType, String sourceTab, String sourceCardId, String sourceFeedName) {
		if ("card".equals(sourceType)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_STARTED,
					new Pair<>(AnalyticsKeys.TYPE, type),
					new Pair<>(AnalyticsKeys.SOURCE_TYPE, sourceType),
					new Pair<>(AnalyticsKeys.SOURCE_TAB, sourceTab),
					new Pair<>(AnalyticsKeys.SOURCE_CARD_ID, sourceCardId),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName));
		} else if (!TextUtils.isEmpty(sourceFeedName)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_STARTED,
					new Pair<>(AnalyticsKeys.TYPE, type),
					new Pair<>(AnalyticsKeys.SOURCE_TYPE, sourceType),
					new Pair<>(AnalyticsKeys.SOURCE_TAB, sourceTab),
					new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName));
		} else if (!TextUtils.isEmpty(origin)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_STARTED,
					new Pair<>(AnalyticsKeys.ORIGIN, origin));
		} else {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_STARTED,
					new Pair<>(AnalyticsKeys.TYPE, type),
					new Pair<>(AnalyticsKeys.SOURCE_TYPE, sourceType),
					new Pair<>(AnalyticsKeys.SOURCE_TAB, sourceTab));
		}
	}

	/**
	 * Same precedence as trackCreateStarted without the feed-name step. Card sources report
	 * card_id, a non-empty origin is sent alone, and anything else reports type and source type.
	 */
	public static void trackCreateAborted(String type, String origin, String sourceType, String cardId) {
		if ("card".equals(sourceType)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_ABORTED,
					new Pair<>(AnalyticsKeys.TYPE, type),
					new Pair<>(AnalyticsKeys.SOURCE_TYPE, sourceType),
					new Pair<>(AnalyticsKeys.CARD_ID, cardId));
		} else if (!TextUtils.isEmpty(origin)) {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_ABORTED,
					new Pair<>(AnalyticsKeys.ORIGIN, origin));
		} else {
			WhisperAnalytics.trackEvent2(AnalyticsEvents.CREATE_ABORTED,
					new Pair<>(AnalyticsKeys.TYPE, type),
					new Pair<>(AnalyticsKeys.SOURCE_TYPE, sourceType));
		}
	}

	/**
	 * Sends the deletion method under the source key and the wid under the "type" key.
	 */
	public static void trackWhisperDeleted(String deletionMethod, String wid) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.WHISPER_DELETED,
				new Pair<>(AnalyticsKeys.SOURCE, deletionMethod),
				new Pair<>(AnalyticsKeys.TYPE, wid));
	}

	/**
	 * Every event carries the eight keys put first, even when their values are null, because
	 * HashMap accepts null values. The branch below then adds keys for the one matching case.
	 * Example: source "card" with whisperType "Reply" takes the card branch only, so no parent_wid
	 * or image_attachment is sent.
	 */
	public static void trackWhisperCreated(String source, String origin, String whisperType, boolean hasImage, String sourceCardId, String sourceFeedId, String sourceFeedName, String parentWid, String feedId, String feedName, String geo, boolean poi, boolean modifiedPoiLabel, String background, String strategy) {

		HashMap<String, String> post = new HashMap<>();
		post.put(AnalyticsKeys.SOURCE, source);
		// Stored under "Type" (TYPE_LABEL), and this value is what the reply check below compares.
		post.put(AnalyticsKeys.TYPE_LABEL, whisperType);
		post.put(AnalyticsKeys.FEED_ID, feedId);
		post.put(AnalyticsKeys.FEED_NAME, feedName);
		post.put(AnalyticsKeys.POI, geo);
		// The poi boolean is reported as the hide_geo value "true" or "false", while the geo
		// string goes under the poi key.
		post.put(AnalyticsKeys.HIDE_GEO, String.valueOf(poi));
		post.put(AnalyticsKeys.BACKGROUND, background);
		post.put(AnalyticsKeys.POI_SEARCH, String.valueOf(modifiedPoiLabel));

		// Only include "image_attachment" key if it is relevant for the given whisper type.
		if ("card".equals(source)) {
			post.put(AnalyticsKeys.SOURCE_CARD_ID, sourceCardId);
			post.put(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId);
			post.put(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName);
		} else if (AnalyticsEvents.REPLY.equals(whisperType)) {
			post.put(AnalyticsKeys.IMAGE_ATTACHMENT, String.valueOf(hasImage));
			post.put(AnalyticsKeys.PARENT_WID, parentWid);
            post.put(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId);
            post.put(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName);
			post.put(AnalyticsKeys.SOURCE_RECOMMENDATION_STRATEGY, strategy);
			post.put(AnalyticsKeys.OBJECT_ID, strategy);
			post.put(AnalyticsKeys.OBJECT_TYPE, "recommendation strategy");
		// Add feed info if it is a section of the app with a feedName, otherwise use origin
		} else if (!TextUtils.isEmpty(sourceFeedName)) {
			post.put(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId);
			post.put(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName);
		} else if (!TextUtils.isEmpty(origin)) {
			post.put(AnalyticsKeys.ORIGIN, origin);
		}

		WhisperAnalytics.trackEventMap(AnalyticsEvents.WHISPER_CREATED, post);
	}

	public static void trackNetworkRequestFailure(String endpoint, int statusCode) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.NETWORK_REQUEST_FAILURE,
				new Pair<>(AnalyticsKeys.ENDPOINT, endpoint),
				new Pair<>(AnalyticsKeys.STATUS_CODE, String.valueOf(statusCode)));
	}

	public static void trackPromote(String event, String service, String type, String sourceFeedName, String sourceFeedId) {
		WhisperAnalytics.trackEvent2(event,
				new Pair<>(AnalyticsKeys.TYPE, type),
				new Pair<>(AnalyticsKeys.SOURCE, "promote"),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId),
				new Pair<>(AnalyticsKeys.SERVICE, service));
	}

	/**
	 * Every event carries source, source type, service and the source feed name and id. The type
	 * and id keys depend on the int type and on whether a whisper is present. Example: type 2 with
	 * a whisper whose wid is "w1" sends type "poll" and poll_id "w1". Type 1 with a null whisper
	 * falls to "app".
	 */
	public static void trackShare(String event, String service, int type, W whisper, String source, String sourceType, String sourceFeedName, String sourceFeedId) {
		HashMap<String, String> post = new HashMap<>();
		post.put(AnalyticsKeys.SOURCE, source);
		post.put(AnalyticsKeys.SOURCE_TYPE, sourceType);
		post.put(AnalyticsKeys.SERVICE, service);
		post.put(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName);
		post.put(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId);

		// Type 1 is a whisper, 2 a poll, anything else the app
		if (type == 1 && whisper != null) {
			// Both branches set type and wid. The branch only decides whether recommender_name is
			// added.
			if (!TextUtils.isEmpty(whisper.recommenderName)) {
				post.put(AnalyticsKeys.TYPE, "whisper");
				post.put(AnalyticsKeys.WID, whisper.wid);
				post.put(AnalyticsKeys.RECOMMENDER_NAME, whisper.recommenderName);
			} else {
				post.put(AnalyticsKeys.TYPE, "whisper");
				post.put(AnalyticsKeys.WID, whisper.wid);
			}
		} else if (type == 2 && whisper != null) {
			post.put(AnalyticsKeys.TYPE, "poll");
			post.put(AnalyticsKeys.POLL_ID, whisper.wid);
		} else {
			post.put(AnalyticsKeys.TYPE, "app");
		}
		// Only the Share Selection event gets the recommendation strategy, taken from
		// whisper.recommender rather than recommenderName. Other share events never carry it, even
		// when a whisper is passed.
		if (AnalyticsEvents.SHARE_SELECTION.equals(event) && whisper != null) {
			post.put(AnalyticsKeys.SOURCE_RECOMMENDATION_STRATEGY, whisper.recommender);
			post.put(AnalyticsKeys.OBJECT_ID, whisper.recommender);
			post.put(AnalyticsKeys.OBJECT_TYPE, "recommendation strategy");
		}

		WhisperAnalytics.trackEventMap(event, post);
	}

	/**
	 * type and source are both fixed to "story". The caller supplies the event name, so one helper
	 * serves several story events.
	 */
	public static void trackStoryEvent(String event, String service, String sourceFeedName, String sourceFeedId) {

		WhisperAnalytics.trackEvent2(event,
				new Pair<>(AnalyticsKeys.TYPE, "story"),
				new Pair<>(AnalyticsKeys.SOURCE, "story"),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName),
				new Pair<>(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId),
				new Pair<>(AnalyticsKeys.SERVICE, service));
	}

	/**
	 * Sends nothing for a null feed. The view and share counts are turned into decimal strings, so
	 * a count of 12 is sent as "12".
	 */
	public static void trackStoryViewed(WFeed storyFeed, String source, String index) {
		if (storyFeed == null) {
			return;
		}

		WhisperAnalytics.trackEvent2(AnalyticsEvents.STORY_VIEWED, new Pair<>(AnalyticsKeys.SOURCE, source),
				new Pair<>(AnalyticsKeys.INDEX, index), new Pair<>(AnalyticsKeys.FEED_ID, storyFeed.getFeedKey()),
				new Pair<>(AnalyticsKeys.FEED_NAME, storyFeed.getTitle()),
				new Pair<>(AnalyticsKeys.VIEW_COUNT, String.valueOf(storyFeed.getViewCount())),
				new Pair<>(AnalyticsKeys.SHARE_COUNT, String.valueOf(storyFeed.getShareCount())));
	}

	/**
	 * Maps a tab position to a label. Position 0 and any value outside 1 to 3, such as -1 or 4,
	 * keep the "Home" default.
	 */
	public static void trackBottomBarSelection(int position) {
		String name = "Home";
		switch (position) {
			case 1:
				name = "Discover";
				break;
			case 2:
				name = "Chat";
				break;
			case 3:
				name = "Me";
				break;
		}

		WhisperAnalytics.trackEvent2(AnalyticsEvents.BOTTOM_BAR,
				new Pair<>(AnalyticsKeys.NAME_LABEL, name));
	}

	public static void trackToggledMyFeed(String tapped) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.TOGGLED_MY_FEED,
				new Pair<>(AnalyticsKeys.TAPPED, tapped));
	}

	/**
	 * The network type int is sent as its decimal string, so 1 becomes "1".
	 */
	public static void trackSlowConnectivityPost(int networkType, String status) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.SLOW_CONNECTIVITY_POST,
				new Pair<>(AnalyticsKeys.NETWORK_TYPE, String.valueOf(networkType)),
				new Pair<>(AnalyticsKeys.STATUS, status));
	}

	/**
	 * Sends Heart or Unheart depending on isHeart, and sends nothing for a null whisper. type is
	 * "Reply" when the whisper has a parent and "Original" otherwise.
	 */
	public static void trackHeartToggle(boolean isHeart, String origin, String whisperLayout, W whisper, String sourceFeedName, String sourceFeedId) {
		if (whisper == null) {
			return;
		}

		String event = isHeart ? AnalyticsEvents.HEART : AnalyticsEvents.UNHEART;

		HashMap<String, String> post = new HashMap<>();
		post.put(AnalyticsKeys.TYPE, whisper.hasParent() ? "Reply" : "Original");
		post.put(AnalyticsKeys.SOURCE_FEED_NAME, sourceFeedName);
		post.put(AnalyticsKeys.SOURCE_FEED_ID, sourceFeedId);
		post.put(AnalyticsKeys.ORIGIN, origin);
		post.put(AnalyticsKeys.WHISPER_LAYOUT, whisperLayout);

		if (!TextUtils.isEmpty(whisper.recommenderName)) {
			post.put(AnalyticsKeys.RECOMMENDER_NAME, whisper.recommenderName);
		}
		// Only hearts carry the recommendation strategy keys. An unheart of the same whisper sends
		// the same map without them.
		if (isHeart) {
			post.put(AnalyticsKeys.SOURCE_RECOMMENDATION_STRATEGY, whisper.recommender);
			post.put(AnalyticsKeys.OBJECT_ID, whisper.recommender);
			post.put(AnalyticsKeys.OBJECT_TYPE, "recommendation strategy");
		}

		WhisperAnalytics.trackEventMap(event, post);
	}

	public static void trackInboxFiltered(String selection) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.INBOX_FILTERED, new Pair<>(AnalyticsKeys.SELECTION, selection));
	}

	public static void trackImageAttachmentOpened(String source) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.IMAGE_ATTACHMENT_OPENED,
				new Pair<>(AnalyticsKeys.SOURCE, source));
	}

	/**
	 * The feed is read without a null check, so a non-null feed is a precondition. lock_state is
	 * "locked" or "unlocked" from isLocked(), and parentWid is sent under source_wid.
	 */
	public static void trackFeedViewed(WFeed feed, String source, String parentWid) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.FEED_VIEWED,
				new Pair<>(AnalyticsKeys.FEED_ID, feed.getFeedKey()),
				new Pair<>(AnalyticsKeys.TYPE, feed.getFeedType()),
				new Pair<>(AnalyticsKeys.FEED_NAME, feed.getTitle()),
				new Pair<>(AnalyticsKeys.SOURCE, source),
				new Pair<>(AnalyticsKeys.LOCK_STATE, feed.isLocked() ? "locked" : "unlocked"),
				new Pair<>(AnalyticsKeys.SOURCE_WID, parentWid));
	}

	/**
	 * The uid is read from Whisper.getCurrentUid() at call time, and the response code is sent as
	 * a string, so 503 becomes "503".
	 */
	public static void trackMessageFailed(int responseCode, boolean isImage) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.MESSAGE_FAILED,
				new Pair<>(AnalyticsKeys.UID, Whisper.getCurrentUid()),
				new Pair<>(AnalyticsKeys.RESPONSE_CODE, String.valueOf(responseCode)),
				new Pair<>(AnalyticsKeys.TYPE, isImage ? "Image": "Message"));
	}

	/**
	 * A gif is reported as "Gif" even when isImage is also true, because the outer conditional
	 * tests isGif first.
	 */
	public static void trackMessageSent(boolean isImage, boolean isGif, String wid) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.MESSAGE_SENT,
				new Pair<>(AnalyticsKeys.TYPE_LABEL, isGif ? "Gif" : isImage ? "Image": "Message"),
				new Pair<>(AnalyticsKeys.WID, wid));
	}

	public static void trackPinReset(String result) {

		WhisperAnalytics.trackEvent2(AnalyticsEvents.PIN_RESET,
				new Pair<>(AnalyticsKeys.RESULT, result));
	}

	/**
	 * The same two flags drive both Selected and the suffix of extra, with dontPromptChecked
	 * tested first. Example: rating true, dontPromptChecked false and promptDontShowAgain true
	 * give Selected "Not now" and extra "Yes!_Not now".
	 */
	public static void trackRateAppPromptDismissed(boolean rating, boolean promptDontShowAgain, boolean dontPromptChecked) {
		String doYouLoveIt = rating ? "Yes!" : "Not really";
		// When neither flag is set, the suffix is "_Never", while the Selected value below is
		// "No", so the two keys use different words for that case.
		String extra = doYouLoveIt + ((dontPromptChecked) ? "_Yes" : (promptDontShowAgain) ? "_Not now" : "_Never");

		WhisperAnalytics.trackEvent2(AnalyticsEvents.RATE_APP_PROMPT_DISMISSED,
				new Pair<>(AnalyticsKeys.DO_YOU_LOVE_WHISPER, rating ? "Yes!" : "Not really"),
				new Pair<>(AnalyticsKeys.SELECTED, (dontPromptChecked) ? "Yes" : (promptDontShowAgain) ? "Not now" : "No"),
				new Pair<>(AnalyticsKeys.EXTRA, extra));
	}

	public static void trackNearbyDistanceChanged(String distance) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.NEARBY_DISTANCE_CHANGED, new Pair<>(AnalyticsKeys.DISTANCE, distance));
	}

	/**
	 * The argument is sent under the state key, not a result key.
	 */
	public static void trackReplyBarImageTapped(String result) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.REPLY_BAR_IMAGE_TAPPED, new Pair<>(AnalyticsKeys.STATE, result));
	}

	public static void trackReplyBarImageSelection(String result) {
		WhisperAnalytics.trackEvent2(AnalyticsEvents.REPLY_BAR_IMAGE_SELECTION, new Pair<>(AnalyticsKeys.SELECTION, result));
	}
}
