/*
 * Gives the app one static entry point for analytics: callers pass an event name and property
 * key/value pairs, usually built from the Event and Property constants. Each helper decides which
 * properties to attach from its arguments and sends them through trackEvent. trackEvent converts
 * the pairs with toPairArray and forwards them to the EventTracker singleton.
 * trackBrowserOpenedEvent also logs a separate parameterless event to Firebase Analytics, and JSON
 * building failures go to Crashlytics rather than to the caller. The class holds no mutable state,
 * so the helpers can be called in any order.
 */
package sh.whisper.tracking;

import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.eventtracker.EventTracker;

/**
 * Every member is static and the class keeps no fields besides constants, so each call is
 * independent. What a helper reports depends only on its arguments and, for the uid in
 * trackMessageFailedEvent, on Whisper.getCurrentUid() at call time.
 */
public class Analytics {

  /**
   * Holds the event names passed as the eventName argument of trackEvent. The string value, not
   * the constant name, is what the tracker receives. Renaming a constant changes no report, but
   * editing its text splits one event's history into two names. Being compile-time constants, they
   * are used as Event.X without ever creating an instance of this inner class.
   */
  public class Event {

    public static final String ACCOUNT_DELETION = "Account Deletion";
    public static final String ADD_MY_TRIBE_VIEWED = "Add My Tribe Viewed";
    public static final String AD_CLICKED = "Ad Clicked";
    public static final String AD_MRAID_BLOCKED = "Ad MRAID Blocked";
    public static final String AD_MRAID_DISPLAYED = "Ad MRAID Displayed";
    public static final String AD_PLAY_STORE_REDIRECT_BLOCKED = "Ad App Store Redirect Blocked";
    public static final String AD_REDIRECT_BLOCKED = "Ad Redirect Blocked";
    public static final String AD_TIMEOUT_AND_THROWN_AWAY = "Ad Timeout And Thrown Away";
    public static final String ANONYMOUS_INVITE = "Anonymous Invite";
    public static final String APP_INSTALLED = "App Installed";
    public static final String APP_OPENED = "App Opened";
    public static final String APP_UPDATED = "App Updated";
    public static final String BANNED_VERSION = "Banned version";
    public static final String BLOCK_CONVERSATION = "Block Conversation";
    public static final String BLOCK_CONVERSATION_FAILED = "Block Conversation Failed";
    /**
     * Sent by trackTabChangeEvent, with the tab label under the Property.NAME key.
     */
    public static final String BOTTOM_BAR = "Bottom Bar";
    public static final String BROWSER_CHAT = "Browser Chat";
    public static final String BROWSER_MENU_SELECTION = "Browser Menu Selection";
    /**
     * trackBrowserOpenedEvent sends this text to the tracker, but it logs the Firebase event under
     * its own hardcoded "browser_opened" name. Editing one of the two does not change the other.
     */
    public static final String BROWSER_OPENED = "Browser Opened";
    public static final String BROWSER_SWIPED = "Browser Swiped";
    public static final String BROWSER_VIEW_ORIGINAL_WHISPER_BANNER_TAPPED =
        "Browser View Original Whisper Banner Tapped";
    public static final String CARD_DISMISSED = "Card Dismissed";
    public static final String CARD_TAPPED = "Card Tapped";
    public static final String COULD_NOT_GET_VERSIONS_FROM_SERVER = "Could not get versions from server";
    public static final String CATEGORY_PAGE = "Category Page";
    public static final String CHAT_BLOCK_RECEIVED_PROMPT_DISMISSED = "Chat Block Received Prompt Dismissed";
    public static final String CHAT_COMMUNITY_RULES_DISMISSED = "Chat Community Rules Dismissed";
    public static final String CHAT_FAVORITES_TOOLTIP_DISMISSED = "Chat Favorites Tooltip Dismissed";
    public static final String CHAT_OPTIONS_OPENED = "Chat Options Opened";
    public static final String CHAT_SETTINGS_OPENED = "Chat Settings Opened";
    public static final String CHAT_WHISPER_VIEWED = "Chat Whisper Viewed";
    public static final String CHECK_PLAY_SERVICES_FAILED = "checkPlayServices failed";
    public static final String CARD_VIEWED = "Card Viewed";
    public static final String CARD_IN_PAGE = "Card In Page";
    public static final String CHATS_PUSH_SETTING = "Chats Push Setting";
    public static final String CLEAR_RECENT_SEARCHES = "Clear Recent Searches";
    public static final String CONVERSATION_CREATED = "Conversation Created";
    public static final String CONVERSATION_CREATE_ERROR = "Conversation Create Error";
    public static final String CREATE_ABORTED = "Create Aborted";
    public static final String CREATE_IMAGE_CHANGED = "Create Image Changed";
    public static final String CREATE_MORE_IMAGES_TAPPED = "Create More Images Tapped";
    public static final String CREATE_POI_TAGGED = "Create POI Tagged";
    public static final String CREATE_STARTED = "Create Started";
    public static final String CREATE_TAKE_PICTURE_TAPPED = "Create Take Picture Tapped";
    public static final String CREATE_TEXT_TOO_LONG = "Create Text Too Long";
    public static final String CREATE_UPLOAD_PICTURE_TAPPED = "Create Upload Picture Tapped";
    public static final String DELETE_CONVERSATION = "Delete Conversation";
    public static final String DELETE_CONVERSATION_FAILED = "Delete Conversation Failed";
    public static final String EDIT_CONVERSATIONS = "Edit Conversations";
    public static final String EDIT_CONVERSATIONS_CANCELED = "Edit Conversations Canceled";
    public static final String EDIT_USERNAME = "Edit Username";
    public static final String EMULATOR_DETECTED = "Mulador Detected";
    public static final String ERROR_LOADING_WHISPER_CHOICES = "error loading whisper choices";
    public static final String FAILED_TO_CREATE_UID_PIN = "Failed to create UID/PIN";
    public static final String FAILED_TO_FETCH_UID_FOR_NEW_USER = "failed to fetch UID for new user";
    public static final String FAILED_TO_LOAD_REPLIES = "failed to load replies";
    public static final String FAILED_TO_MIGRATE_USER_TO_V2_AUTH = "Failed to migrate user to V2 authentication";
    public static final String FAILED_TO_OBTAIN_SESSION_AUTH_TOKEN = "Failed to obtain session authentication token";
    public static final String FAILED_TO_GET_USER_ACTIVITY = "Failed to get User Activity";
    public static final String FAVORITE_CONVERSATION = "Favorite Conversation";
    public static final String FCM_TOKEN_REFRESHED = "FCM Token Refreshed";
    public static final String FEED_BANNER_AD_LIST_SIZE = "Feed Banner Ad List Size";
    public static final String FEED_CHAT = "Feed Chat";
    public static final String FEED_SEARCH = "Feed Search";
    public static final String FEED_SEARCH_RECENT = "Feed Search Recent";
    public static final String FEED_SUBSCRIBED = "Feed Subscribed";
    public static final String FEED_UNLOCK_FAILED = "Feed Unlock Failed";
    public static final String FEED_UNSUBSCRIBED = "Feed Unsubscribed";
    public static final String FEED_VIEWED = "Feed Viewed";
    public static final String FIND_MY_SCHOOL_BUTTON_TAPPED = "Find My School Button Tapped";
    public static final String GCM_REGISTRATION_FAILED = "GCM registration failed";
    public static final String GIF_DRAWER_OPENED = "Gif Drawer Opened";
    public static final String GIF_SEARCH = "Gif Search";
    public static final String GROUPS_PUSH_SETTING = "Groups Push Setting";
    public static final String GROUP_SEARCH_BY_LOCATION = "Group Search by Location";
    public static final String GROUP_SEARCH_BY_POPULAR = "Group Search by popular";
    /**
     * trackHeartEvent picks HEART or UNHEART from its boolean argument, and only the HEART case
     * carries the recommendation-strategy properties.
     */
    public static final String HEART = "Heart";
    public static final String HEARTBEAT_SESSION = "Heartbeat Session";
    public static final String HEARTS_PUSH_SETTING = "Hearts Push Setting";
    public static final String IMAGE_ATTACHMENT_OPENED = "Image Attachment Opened";
    public static final String IMAGE_SEARCH = "Image Search";
    public static final String INBOX_CHAT_SEARCH = "Inbox Chat Search";
    public static final String INBOX_FILTERED = "Inbox Filtered";
    public static final String INBOX_MARKED_AS_READ = "Inbox Marked as Read";
    public static final String INTERRUPTED_WAITING_FOR_UID = "interrupted while waiting for UID";
    public static final String INVITE_TO_TRIBE = "Invite to Tribe";
    public static final String LANGUAGE_SETTINGS_CHANGED = "Language Setting Changed";
    public static final String LANGUAGE_SETTINGS_VIEWED = "Language Setting Viewed";
    public static final String LOCATION_NOT_SENT_BECAUSE_LATITUDE_LONGITUDE_INVALID =
        "/user/location Not Sent Because Lat/Lon Are Invalid";
    public static final String LOST_ACCOUNT = "Lost Account";
    public static final String MEMBERS_LIST_VIEWED = "Members List Viewed";
    public static final String MESSAGE_FAILED = "Message Failed";
    public static final String MESSAGE_SENT = "Message Sent";
    public static final String MESSAGE_PUSH_WITHOUT_GROUP_TOKEN = "TT message push received without a group token";
    public static final String MESSAGING_ERROR = "Messaging Error";
    public static final String MY_HEARTS = "My Hearts";
    public static final String MY_REPLIES = "My Replies";
    public static final String MY_WHISPERS = "My Whispers";
    public static final String NEARBY_DISTANCE_CHANGED = "Nearby Distance Changed";
    public static final String NEARBY_PUSH_SETTING = "Nearby Push Setting";
    public static final String NEARBY_REQUEST_BUT_LOCATION_NOT_ENABLED = "nearby request but location not enabled";
    public static final String NETWORK_REQUEST_FAILURE = "Network Request Failure";
    public static final String NETWORK_STARTUP_COMPLETED = "Network Startup Completed";
    public static final String NEW_ACTIVITY_STARTED = "New Activity Started";
    public static final String NEW_WHITELIST_ACTIVITY_STARTED = "New Whitelist Activity Started";
    public static final String NEW_USER = "New User";
    public static final String NOTIFICATION_VIBRATE_TOGGLE = "Notification Vibrate Toggle";
    public static final String NOTIFICATION_VIEWED = "Notification Viewed";
    public static final String NO_CONNECTIVITY_POST_FAILED = "No Connectivity Post Failed";
    public static final String OPENED_NOTIFICATIONS_ACTIVITY = "Opened Notifications Activity";
    public static final String OPEN_CONVERSATION = "Open Conversation";
    public static final String OUT_OF_DATE_VERSION = "Out of date version";
    public static final String OUT_OF_MEMORY_ERROR = "TextImageView - OutOfMemoryError";
    public static final String PENDING_INVITATION_CREATED = "Pending Invitation Created";
    public static final String PENDING_INVITATION_TAPPED = "Pending Invitation Tapped";
    public static final String PERMISSION_DENIED = "Permission Denied";
    public static final String PERMISSION_DENIED_PERMANENTLY = "Permission Denied Permanently";
    public static final String PERMISSION_GRANTED = "Permission Granted";
    public static final String PERMISSION_GRANTED_FROM_SETTINGS = "Permission Granted From Settings";
    public static final String PERMISSION_REQUESTED = "Permission Requested";
    public static final String PERMISSION_SETTINGS_OPENED =
        "Permission Settings Opened";
    public static final String PERMISSION_SETTINGS_PROMPTED = "Permission Settings Prompted";
    public static final String PIN_CANCEL = "PIN Cancel";
    public static final String PIN_FAIL = "PIN Fail";
    public static final String PIN_NEEDS_CREATING = "Pin needs creating";
    public static final String PIN_RESET = "PIN Reset";
    public static final String PIN_SETTING = "PIN Setting";
    public static final String PLACE_PICKER_DISPLAYED = "Place Picker Displayed";
    public static final String POI_BLOCK_CONFIRMATION_DISMISSED = "POI Block Confirmation Dismissed";
    public static final String POI_UNLOCK_NOTIFICATION_ACTIVIATED = "POI Unlock Notification Activated";
    public static final String POSTED_TOKEN_FOR_DISCARDED_USER = "Posted Token For Discarded User";
    public static final String PROFILE_AGE = "Profile Age";
    public static final String PROFILE_GENDER = "Profile Gender";
    public static final String PUSH_CREDENTIALS = "WEventType_PushCredentials";
    public static final String PUSH_CREDENTIALS_NULL = "WEventType_PushCredentials_Null_Or_Empty";
    public static final String PUSH_DISPLAYED = "Push Displayed";
    public static final String PUSH_NULL = "WEventType_Push_Null_Or_Empty";
    public static final String PUSH_OPENED = "Push Opened";
    public static final String PUSH_RECEIVED = "Push Received";
    public static final String RATE_APP_PROMPT_DISMISSED = "Rate App Prompt Dismissed";
    public static final String RATE_CHAT_PROMPT_DISMISSED = "Rate Chat Prompt Dismissed";
    public static final String REPLIES_PUSH_SETTING = "Replies Push Setting";
    public static final String RECIPIENT_SELECTED = "Recipient Selected";
    public static final String RELATED_WHISPER_TAPPED = "Related Whisper Tapped";
    /**
     * Also used as a value, not just an event name: trackWhisperCreatedEvent compares its type
     * argument to this text to choose the reply branch. Changing it therefore changes which
     * properties replies report.
     */
    public static final String REPLY = "Reply";
    public static final String REPLY_BAR_ACTIVATED = "Reply Bar Activated";
    public static final String REPLY_BAR_IMAGE_SELECTION = "Reply Bar Image Selection";
    public static final String REPLY_BAR_IMAGE_TAPPED = "Reply Bar Image Tapped";
    public static final String REPLY_TO_GROUP_POPUP_TAPPED = "Reply to Group Popup Tapped";
    public static final String REPLY_TO_NO_REPLIES = "Reply to No Replies";
    public static final String RESET_PIN_TO_TEMPORARY_SYSTEM_VALUE = "resetPinToTemporarySystemValue";
    public static final String RESTORED_FROM_BACKUP = "Restored From Backup";
    public static final String RESTORE_ACCOUNT_CANCELED = "Restore Account Canceled";
    public static final String RESTORE_ACCOUNT_CLICKED = "Restore Account Clicked";
    public static final String RESTORE_ACCOUNT_CONFIRMED = "Restore Account Confirmed";
    public static final String RESTORE_FROM_BACKUP_FAILED = "Restore From Backup Failed";
    public static final String RETRYING_QUEUED_WHISPER = "Retrying queued up whisper";
    public static final String SAVED_TO_BACKUP = "Saved To Backup";
    public static final String SAVED_TO_BACKUP_FIRST_TIME = "Saved To Backup First Time";
    public static final String SAVING_TO_BACKUP = "Saving To Backup";
    public static final String SCHOOL_VIEWED = "School Viewed";
    public static final String SHARE_CANCEL = "Share Cancel";
    public static final String SHARE_FAIL = "Share Fail";
    /**
     * trackShareEvent compares its event argument to this text, and only on a match with a
     * non-null W does it add the recommendation-strategy properties.
     */
    public static final String SHARE_SELECTION = "Share Selection";
    public static final String SHARE_START = "Share Start";
    public static final String SHARE_SUCCESS = "Share Success";
    public static final String SLOW_CONNECTIVITY_POST = "Slow Connectivity Post";
    public static final String SCHOOL_ADDED_FROM_EMPTY_SCHOOL_TAB = "School Added From Empty School Tab";
    public static final String SETTINGS_VIEW_OPENED = "Settings View Opened";
    public static final String START_LOADING_WHISPER_CHOICES = "Start Loading Whisper Choices";
    public static final String START_NEW_CHAT_OPENED = "Start New Chat Opened";
    public static final String START_TO_SHOW_PIN_RESET_DIALOG = "Start to Show Reset PIN Dialog";
    public static final String STORY_VIEWED = "Story Viewed";
    public static final String SUPPORT_EMAIL_SENT = "Support Email Sent";
    public static final String TIGER_TEXT_V1_PUSH_FAILED = "Tiger Text V1 Push Failed";
    public static final String TOGGLED_CLEAN_LANGUAGE = "Toggled Clean Language";
    public static final String TOGGLED_MY_FEED = "Toggled My Feed";
    public static final String TRIBE_CREATED = "Tribe Created";
    public static final String TRIBE_CREATE_ABORTED = "Tribe Create Aborted";
    public static final String TRIBE_CREATE_STARTED = "Tribe Create Started";
    public static final String TRIBE_EDITED = "Tribe Edited";
    public static final String TRIBE_IMAGE_CHANGED = "Tribe Image Changed";
    public static final String TRIBE_NAME_NOT_UNIQUE = "Tribe Name Not Unique";
    public static final String TRIBE_PROMOTE_VIEWED = "Tribe Promote Viewed";
    public static final String TRIBE_REPORTED = "Tribe Reported";
    public static final String TRIBE_SEARCHED = "Tribe Searched";
    public static final String TRIBE_VERIFIED_TOOLTIP_SHOWN = "Tribe Verified Tooltip Shown";
    public static final String TURN_ON_LOCATION_BUTTON_TAPPED = "Turn On Location Button Tapped";
    public static final String UI_STARTUP_COMPLETE = "UI Startup Completed";
    public static final String UNABLE_TO_SHOW_RESET_PIN_DIALOG = "Unable to Show Reset Pin Dialog";
    public static final String UNEXPECTED_CALL_TO_CREATE_USER = "Unexpected call to CREATE_USER";
    public static final String UNHEART = "Unheart";
    public static final String USER_HAS_NOT_POSTED_A_WHISPER_ON_RESET_DIALOG = "User has not posted a whisper on reset dialog";
    public static final String VALIDATION_FAILED = "Validation Failed";
    public static final String VALIDATION_SUCCEEDED = "Validation Succeeded";
    public static final String VIDEO_AUTOPLAY_TOGGLE = "Video Autoplay Toggle";
    public static final String VIEW_ALL_REPLIES = "View All Replies";
    public static final String WAITING_FOR_LOCATION_VIEW_DISPLAYED = "Waiting For Location View Displayed";
    public static final String WAITING_ON_LOADING_WHISPER_CHOICES = "Waiting on loading whisper choices";
    public static final String WHISPER_ADD_FAIL = "Whisper Add Fail";
    public static final String WHISPER_ADD_PERMANENTLY_FAIL = "Whisper Add Permanently Fail";
    public static final String WHISPER_CREATED = "Whisper Created";
    public static final String WHISPER_CREATED_AFTER_RETRY = "Whisper Created After Retry";
    public static final String WHISPER_DELETED = "Whisper Deleted";
    public static final String WHISPER_UPLOAD_FAILED = "Whisper Upload Failed";
    public static final String ZOOM_BUTTON_TAPPED = "Zoom Button Tapped";

  }

  /**
   * Holds the property keys that helpers pair with values. Several keys differ only by case, such
   * as TYPE/TYPE_UPPERCASE and SELECTION/CHAT_SELECTION. The tracker receives these as distinct
   * keys, so they must not be merged without changing what is reported.
   */
  public class Property {

    // Property names
    public static final String ANA_REDIRECT_CREATIVE = "ana_redirect_creative";
    public static final String BACKGROUND = "background";
    public static final String CARD_ID = "card_id";
    /**
     * Doubles as a marker value: trackCreateAbortedEvent, trackCreateStartedEvent and
     * trackWhisperCreatedEvent compare a source argument to "card" to pick their card branch.
     */
    public static final String CARD = "card";
    public static final String CHAT_SELECTION = "Selection";
    public static final String COHORT = "cohort";
    public static final String COUNT = "count";
    public static final String CREATIVE = "creative";
    public static final String CROSSED_PATHS_COUNT = "crossed_paths_count";
    public static final String CURRENT_VERSION = "current version";
    public static final String DISPLAY_COUNT = "display_count";
    public static final String DO_YOU_LOVE_WHISPER = "Do you love Whisper";
    public static final String DONT_PROMPT_CHECKED = "Dont Prompt Checked";
    public static final String DOT_ERROR_CODE = ".Error Code";
    public static final String DOT_STEP = ".Step";
    public static final String DOMAIN = "domain";
    public static final String DAYS_SINCE_INSTALL = "Days since install";
    public static final String DISTANCE = "Distance";
    public static final String DURATION = "duration";
    public static final String ENDPOINT = "Endpoint";
    public static final String EXTRA_JSON = "extra_json";
    public static final String EXTRA = "extra";
    public static final String FAVORITE = "favorite";
    public static final String FEED_DESCRIPTION = "feed_description";
    public static final String FEED_ID = "feed_id";
    public static final String FEED_NAME = "feed_name";
    public static final String FEED_TYPE = "feed_type";
    public static final String FUNCTION = "function";
    public static final String GROUP_SUBSCRIBED = "Group subscribed";
    public static final String HIDE_GEO = "hide_geo";
    public static final String IMAGE_ATTACHMENT = "image_attachment";
    public static final String IMAGE_CHANGE_SOURCE = "image_change_source";
    public static final String IMAGE_SEARCH_TERM = "image_search_term";
    public static final String IMAGE_SOURCE = "image_source";
    public static final String INDEX = "index";
    public static final String LAT = "lat";
    public static final String LOCK_STATE = "lock_state";
    public static final String LON = "lon";
    public static final String MUTABLE = "Mutable";
    public static final String NAME = "Name";
    public static final String NETWORK_TYPE = "network_type";
    public static final String NEW_LANGUAGE = "new language";
    public static final String NUM_RESULTS = "num_results";
    public static final String NUMBER = "number";
    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_TYPE = "object_type";
    public static final String ORIGIN = "origin";
    public static final String OS_LOCALE = "os_locale";
    public static final String PARENT_WID = "parent_wid";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String POI_SEARCH = "poi_search";
    public static final String POI_COUNT = "poi_count";
    public static final String POI_ID = "poi_id";
    public static final String POI = "poi";
    public static final String POLL_ID = "poll_id";
    public static final String RATE_CHAT_RATING = "Rating";
    public static final String RATE_CHAT_TRIGGER = "Rate Chat Trigger";
    public static final String RATING = "rating";
    public static final String REASON = "reason";
    public static final String RECOMMENDER_NAME = "recommender_name";
    public static final String REDIRECT_URL = "redirect_url";
    public static final String RELATOR_WID = "relator_wid";
    public static final String REQUEST_URL = "request_url";
    public static final String RESPONSE_CODE = "response_code";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT = "Result";
    public static final String RETRY = "retry";
    public static final String SEARCH_TERM = "search_term";
    public static final String SELECTED = "selected";
    public static final String SELECTION = "selection";
    public static final String SERVICE = "service";
    public static final String SHARE_COUNT = "share_count";
    public static final String SIZE = "Size";
    public static final String SME_SETTING = "sme_setting";
    public static final String SOURCE_CARD_ID = "source_card_id";
    public static final String SOURCE_FEED_ID = "source_feed_id";
    public static final String SOURCE_FEED_NAME = "source_feed_name";
    /**
     * The leading dot is part of the key and is sent as is. The conversation-created, heart, share
     * and whisper-created helpers pair it with the same value they send under OBJECT_ID.
     */
    public static final String SOURCE_RECOMMENDATION_STRATEGY = ".Source Recommendation Strategy";
    public static final String SOURCE_TAB = "source_tab";
    public static final String SOURCE_TYPE = "source_type";
    public static final String SOURCE_WID = "source_wid";
    public static final String SOURCE = "source";
    public static final String STATE = "state";
    public static final String STATUS_CODE = "Status Code";
    public static final String STATUS = "status";
    public static final String SWITCH = "Switch";
    public static final String TAPPED = "Tapped";
    public static final String TARGET_FEED_ID = "target_feed_id";
    public static final String TARGET_FEED_NAME = "target_feed_name";
    public static final String TEXT = "text";
    public static final String TOGGLE = "toggle";
    public static final String TOTAL_GROUPS_SUBSCRIBED = "Total Groups subscribed";
    public static final String TRIGGER = "trigger";
    public static final String TYPE = "type";
    /**
     * trackMessageSent and trackWhisperCreatedEvent report their type under this "Type" key
     * instead of the lowercase TYPE key the other helpers use.
     */
    public static final String TYPE_UPPERCASE = "Type";
    public static final String UID = "uid";
    public static final String USER_SCHOOL_COUNT = "user_school_count";
    public static final String USER_SCHOOL_ID = "user_school_id";
    public static final String USER_SCHOOL_NAME = "user_school_name";
    public static final String USER_SCHOOL_STATE = "user_school_state";
    public static final String VIDEO_WHISPER_ENDED_VIEWING = "Video Whisper Ended Viewing";
    public static final String VIEW_COUNT = "view_count";
    public static final String WHISPER_LAYOUT = "whisper_layout";
    public static final String WHISPER_TYPE = "whisper_type";
    public static final String WID = "wid";
  }

  private static final String LOG_TAG = "Analytics";

  /**
   * Converts name/value pairs into android.util.Pair entries in the same order, which is the form
   * EventTracker accepts. A varargs call with no arguments yields an empty array, so the result is
   * null only when a caller passes an explicit null array. Names and values are copied as is,
   * including null values.
   */
  private static Pair<String, String>[] toPairArray(BasicNameValuePair... params) {
    // Java cannot create a generic array directly, so a raw Pair array is allocated and the
    // unchecked warning is suppressed for this one declaration.
    @SuppressWarnings("unchecked") Pair<String, String>[] parrayVals =
        (params != null) ? new Pair[params.length] : null;

    if (params != null) {
      // Index i in the result always matches index i in params, so the order of properties is
      // kept. For example, (wid, "a1"), (type, "Reply") becomes Pair("wid","a1"),
      // Pair("type","Reply").
      for (int i = 0; i < params.length; i++) {
        parrayVals[i] = new Pair<>(params[i].getName(), params[i].getValue());
      }
    }

    return parrayVals;
  }

  /**
   * Builds a JSON object string from key/value pairs, for use as an extra_json-style property
   * value. For example, ("count", 3), ("src", "feed") gives {"count":3,"src":"feed"}. A repeated
   * key keeps the later value, since JSONObject.put overwrites it, and no arguments gives "{}".
   */
  @SafeVarargs
  public static String makeExtraJsonToString(Pair<String, Object>... values) {
    JSONObject json = new JSONObject();

    // The try wraps the whole loop, so a JSONException on one pair skips it and every pair after
    // it. The string still returned holds only the pairs added before the failure, and the
    // exception goes to Crashlytics rather than to the caller.
    try {
      for (Pair<String, Object> pair : values) {
        json.put(pair.first, pair.second);
      }
    } catch (JSONException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    return json.toString();
  }

  /**
   * Converts the pairs and hands them to EventTracker. How super properties are stored or attached
   * to later events is decided there, not here.
   */
  public static void registerSuperProperties(BasicNameValuePair... params) {
    EventTracker.getInstance().registerSuperProperties(toPairArray(params));
  }

  /**
   * Set people properties
   *
   * @param params BasicNameValuePair[]
   */
  public static void setPeopleProperties(BasicNameValuePair... params) {
    // The tracker call comes first, so people properties reach EventTracker even if building the
    // local JSON below fails.
    EventTracker.getInstance().setPeopleProperties(toPairArray(params));

    JSONObject json = new JSONObject();

    try {
      for (BasicNameValuePair param : params) {
        json.put(param.getName(), param.getValue());
      }
    } catch (JSONException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }


  /**
   * Reports the rate-app prompt outcome twice: as separate love and selection properties, and as
   * one combined extra string. doRate takes precedence over notNow when both are true.
   */
  public static void trackAppRate(boolean love, boolean notNow, boolean doRate) {
    String s0 = love ? "Yes!" : "Not really";
    // Combined value: the love answer plus a suffix. For example, love=true, doRate=false,
    // notNow=false gives "Yes!_Never", and love=false, doRate=true gives "Not really_Yes".
    String s1 = s0 + (doRate ? "_Yes" : notNow ? "_Not now" : "_Never");

    // The selected property words the third case as "No", while the extra string uses "_Never" for
    // the same case. Dashboards that read one must not expect the other's wording.
    trackEvent(Event.RATE_APP_PROMPT_DISMISSED, new BasicNameValuePair(
            Property.DO_YOU_LOVE_WHISPER, love ? "Yes!" : "Not really"),
        new BasicNameValuePair(Property.SELECTED, doRate ? "Yes" : notNow ? "Not now" : "No"),
        new BasicNameValuePair(Property.EXTRA, s1)
    );
  }

  /**
   * Reports a chat opened from the browser. isReply sets the type to "Reply" or "Original", and
   * the recommender name is attached only when the W carries a non-empty one.
   */
  public static void trackBrowserChatEvent(boolean isReply, W whisper, String sourceFeedName) {
    // A null W sends nothing at all, so callers get no event rather than an event missing its wid.
    if (whisper == null) {
      return;
    }

    // TextUtils.isEmpty treats both null and "" as empty, so either leaves out the
    // recommender_name key instead of sending an empty value.
    if (TextUtils.isEmpty(whisper.recommenderName)) {
      trackEvent(Event.BROWSER_CHAT,
          new BasicNameValuePair(Property.WID, whisper.wid),
          new BasicNameValuePair(Property.TYPE, isReply ? "Reply" : "Original"),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName)
      );
    } else {
      trackEvent(Event.BROWSER_CHAT,
          new BasicNameValuePair(Property.WID, whisper.wid),
          new BasicNameValuePair(Property.TYPE, isReply ? "Reply" : "Original"),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName),
          new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName)
      );
    }
  }

  /**
   * Unlike the browser chat helper, this one still reports when the W is null. The type then falls
   * back to "Original", because isReply needs a non-null W that has a parent.
   */
  public static void trackBrowserMenuSelectionEvent(W whisper, String s) {
    boolean isReply = whisper != null && whisper.hasParent();

    trackEvent(Event.BROWSER_MENU_SELECTION,
        new BasicNameValuePair(Property.TYPE, isReply ? "Reply" : "Original"),
        new BasicNameValuePair(Property.SELECTION, s)
    );
  }

  /**
   * Reports a browser open and derives the feed fields from the feed's type. It then always logs a
   * parameterless Firebase event as well, whichever tracker branch runs.
   */
  public static void trackBrowserOpenedEvent(String wid, WFeed feed, String wLayout,
                                             String analyticsOrigin, String recommenderName) {
    // Defaults used when feed is null or its type matches no case below: null feed id and name,
    // favorite false, and the caller's origin unchanged.
    String feedId = null;
    String feedName = null;
    boolean favorite = false;
    String origin = analyticsOrigin;

    if (feed != null) {
      // The four fixed feed types report constant ids and names ("latest", "popular", "nearby",
      // "my_feed"/"My Feed"). WPoi and WStory read the feed's own id and name. Only WPoi reports
      // its subscription state as favorite, and only WStory replaces the origin, with "story".
      switch (feed.getWType()) {
        case WLatest:
          feedId = "latest";
          feedName = "latest";
          origin = analyticsOrigin;
          break;
        case WPopular:
          feedId = "popular";
          feedName = "popular";
          origin = analyticsOrigin;
          break;
        case WNearby:
          feedId = "nearby";
          feedName = "nearby";
          origin = analyticsOrigin;
          break;
        case WMyFeed:
          feedId = "my_feed";
          feedName = "My Feed";
          origin = analyticsOrigin;
          break;
        case WPoi:
          feedId = feed.getFeedId();
          feedName = feed.getFeedName();
          favorite = feed.isSubscribed();
          origin = analyticsOrigin;
          break;
        case WStory:
          feedId = feed.getFeedId();
          feedName = feed.getFeedName();
          origin = "story";
      }
    }

    // Both branches send the feed id twice (feed_id and source_feed_id) and the name twice
    // (feed_name and source_feed_name). Favorite is sent as the string "true" or "false". The
    // branches differ only in whether recommender_name is present.
    if (!TextUtils.isEmpty(recommenderName)) {
      trackEvent(Event.BROWSER_OPENED,
          new BasicNameValuePair(Property.WID, wid),
          new BasicNameValuePair(Property.RECOMMENDER_NAME, recommenderName),
          new BasicNameValuePair(Property.ORIGIN, origin),
          new BasicNameValuePair(Property.FEED_ID, feedId),
          new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
          new BasicNameValuePair(Property.FEED_NAME, feedName),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
          new BasicNameValuePair(Property.FAVORITE, String.valueOf(favorite)),
          new BasicNameValuePair(Property.WHISPER_LAYOUT, wLayout)
      );
    } else {
      trackEvent(Event.BROWSER_OPENED,
          new BasicNameValuePair(Property.WID, wid),
          new BasicNameValuePair(Property.ORIGIN, origin),
          new BasicNameValuePair(Property.FEED_ID, feedId),
          new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
          new BasicNameValuePair(Property.FEED_NAME, feedName),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
          new BasicNameValuePair(Property.FAVORITE, String.valueOf(favorite)),
          new BasicNameValuePair(Property.WHISPER_LAYOUT, wLayout)
      );
    }

    // Whisper.getAppContext() must be available here; this runs on every call regardless of which
    // branch above was taken.
    FirebaseAnalytics firebaseAnalytics =
        FirebaseAnalytics.getInstance(Whisper.getAppContext());
    // Passing null parameters logs the Firebase event with no properties, so none of the tracker
    // properties above appear on the Firebase side.
    firebaseAnalytics.logEvent("browser_opened", null);
  }

  /**
   * Sends every argument unconditionally, and null values are forwarded as is. recommendStrategy
   * goes out twice, as the strategy property and as object_id, with object_type fixed to
   * "recommendation strategy". isReply becomes the lowercase "reply" or "original".
   */
  public static void trackConversationCreatedEvent(String origin, String sourceFeedName,
                                                   String sourceFeedId, String index,
                                                   boolean isReply, String recommendStrategy) {
    trackEvent(Event.CONVERSATION_CREATED,
        new BasicNameValuePair(Property.ORIGIN, origin),
        new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName),
        new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId),
        new BasicNameValuePair(Property.INDEX, index),
        new BasicNameValuePair(Property.WHISPER_TYPE, isReply ? "reply" : "original"),
        new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, recommendStrategy),
        new BasicNameValuePair(Property.OBJECT_ID, recommendStrategy),
        new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy")
    );
  }

  /**
   * Reports a conversation delete, sending the sub argument under the source key and the number
   * and favorite strings as given.
   */
  public static void trackConversationDeleteEvent(String sub, String number, String favorite) {
    trackEvent(Event.DELETE_CONVERSATION,
        new BasicNameValuePair(Property.SOURCE, sub),
        new BasicNameValuePair(Property.NUMBER, number),
        new BasicNameValuePair(Property.FAVORITE, favorite)
    );
  }

  /**
   * Branches are tried in order, and the first match decides the properties. A card source sends
   * type, source type and card id. Otherwise a non-empty origin sends origin alone. Otherwise type
   * and source type are sent.
   */
  public static void trackCreateAbortedEvent(String type, String origin,
                                             String sourceType, String cardId) {
    // The constant is on the left, so a null sourceType simply fails the test. For example,
    // sourceType "card" with origin "feed" takes this branch and drops the origin.
    if (Property.CARD.equals(sourceType)) {
      trackEvent(Event.CREATE_ABORTED,
          new BasicNameValuePair(Property.TYPE, type),
          new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
          new BasicNameValuePair(Property.CARD_ID, cardId)
      );
    } else if (!TextUtils.isEmpty(origin)) {
      trackEvent(Event.CREATE_ABORTED, new BasicNameValuePair(Property.ORIGIN, origin));
    } else {
      trackEvent(Event.CREATE_ABORTED,
          new BasicNameValuePair(Property.TYPE, type),
          new BasicNameValuePair(Property.SOURCE_TYPE, sourceType)
      );
    }
  }

  /**
   * Same first-match order as trackCreateAbortedEvent, with one more step. First a card source,
   * then a non-empty source feed name, then a non-empty origin (sent alone), then type, source
   * type and tab.
   */
  public static void trackCreateStartedEvent(String type, String origin, String sourceType,
                                             String sourceTab, String sourceCardId,
                                             String sourceFeedName) {
    // A card source wins even when sourceFeedName or origin is also set. The feed name is still
    // included here, but the origin is never sent with a card.
    if (Property.CARD.equals(sourceType)) {
      trackEvent(Event.CREATE_STARTED,
          new BasicNameValuePair(Property.TYPE, type),
          new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
          new BasicNameValuePair(Property.SOURCE_TAB, sourceTab),
          new BasicNameValuePair(Property.SOURCE_CARD_ID, sourceCardId),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName)
      );
    } else if (!TextUtils.isEmpty(sourceFeedName)) {
      trackEvent(Event.CREATE_STARTED,
          new BasicNameValuePair(Property.TYPE, type),
          new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
          new BasicNameValuePair(Property.SOURCE_TAB, sourceTab),
          new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName)
      );
    } else if (!TextUtils.isEmpty(origin)) {
      trackEvent(Event.CREATE_STARTED, new BasicNameValuePair(Property.ORIGIN, origin));
    } else {
      trackEvent(Event.CREATE_STARTED,
          new BasicNameValuePair(Property.TYPE, type),
          new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
          new BasicNameValuePair(Property.SOURCE_TAB, sourceTab)
      );
    }
  }

  /**
   * The common path that the helpers in this class use to send an event through EventTracker.
   * Passing an explicit null params array forwards null, because toPairArray returns null for it.
   */
  public static void trackEvent(String eventName,
                                BasicNameValuePair... params) {
    EventTracker.getInstance().trackEvent(eventName, toPairArray(params));
  }

  /**
   * Track an event through the Weaver-only path of the event tracker
   *
   * @param eventName Tracking Event Name
   * @param params    Properties
   */
  public static void trackEventWeaverOnly(String eventName, BasicNameValuePair... params) {
    // Uses the same pair conversion as trackEvent and differs only in which EventTracker method
    // receives the result.
    EventTracker.getInstance().trackEventWeaverOnly(eventName, toPairArray(params));
  }

  /**
   * A null W sends nothing. Otherwise the origin is always sent, and recommender_name is added
   * only when the W carries a non-empty one.
   */
  public static void trackFeedChatEvent(W whisper, String origin) {
    if (whisper == null) {
      return;
    }

    if (TextUtils.isEmpty(whisper.recommenderName)) {
      trackEvent(Event.FEED_CHAT, new BasicNameValuePair(Property.ORIGIN, origin));
    } else {
      trackEvent(Event.FEED_CHAT,
          new BasicNameValuePair(Property.ORIGIN, origin),
          new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName)
      );
    }
  }

  /**
   * The caller chooses the event name, for example a share start or success constant. The source
   * is fixed to "promote", which tells these apart from the story shares sent by
   * trackStoryShareEvent.
   */
  public static void trackFeedShareEvent(String event, String service, String type,
                                         String sourceFeedName, String sourceFeedId) {
    trackEvent(event,
        new BasicNameValuePair(Property.TYPE, type),
        new BasicNameValuePair(Property.SOURCE, "promote"),
        new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName),
        new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId),
        new BasicNameValuePair(Property.SERVICE, service)
    );
  }

  /**
   * feed is dereferenced with no null check, unlike trackStoryViewed, so callers must pass a
   * non-null feed. isLocked() is reported as the words "locked" or "unlocked" rather than as a
   * boolean.
   */
  public static void trackFeedViewed(WFeed feed, String src, String sourceWid) {
    trackEvent(Analytics.Event.FEED_VIEWED,
        new BasicNameValuePair(Analytics.Property.FEED_ID, feed.getFeedId()),
        new BasicNameValuePair(Analytics.Property.TYPE, feed.getFeedType()),
        new BasicNameValuePair(Analytics.Property.FEED_NAME, feed.getFeedName()),
        new BasicNameValuePair(Analytics.Property.SOURCE, src),
        new BasicNameValuePair(Analytics.Property.LOCK_STATE, feed.isLocked() ? "locked" :
            "unlocked"),
        new BasicNameValuePair(Analytics.Property.SOURCE_WID, sourceWid));

  }

  /**
   * Builds the property list step by step so that optional keys can be left out, then sends HEART
   * or UNHEART. A null W sends nothing.
   */
  public static void trackHeartEvent(boolean heart, String origin, String wLayout, W whisper,
                                     String sourceFeedName, String sourceFeedId) {
    if (whisper == null) {
      return;
    }

    String ev = heart ? Event.HEART : Event.UNHEART;
    List<BasicNameValuePair> props = new ArrayList<>();

    // Five properties are always present. For example, an unheart of a reply with no recommender
    // name sends just type "Reply", the two source feed keys, origin and whisper_layout.
    props.add(new BasicNameValuePair(Property.TYPE, whisper.hasParent() ? "Reply" : "Original"));
    props.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
    props.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
    props.add(new BasicNameValuePair(Property.ORIGIN, origin));
    props.add(new BasicNameValuePair(Property.WHISPER_LAYOUT, wLayout));

    if (!TextUtils.isEmpty(whisper.recommenderName)) {
      props.add(new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName));
    }

    // Only hearts carry the recommendation strategy, and it is taken from the W's recommender
    // field, sent both as the strategy and as object_id.
    if (heart) {
      props.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, whisper.recommender));
      props.add(new BasicNameValuePair(Property.OBJECT_ID, whisper.recommender));
      props.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
    }

    // The list is turned back into an array for the varargs trackEvent, keeping insertion order.
    trackEvent(ev, props.toArray(new BasicNameValuePair[props.size()]));
  }

  /**
   * Track Image Attachment Opened
   *
   * @param source Source of the image
   */
  public static void trackImageAttachmentOpenedEvent(String source) {
    trackEvent(Event.IMAGE_ATTACHMENT_OPENED, new BasicNameValuePair(Property.SOURCE, source));
  }

  /**
   * Reports the inbox filter choice under the lowercase selection key.
   */
  public static void trackInboxFilteredEvent(String selection) {
    trackEvent(Event.INBOX_FILTERED, new BasicNameValuePair(Property.SELECTION, selection));
  }

  /**
   * The current uid is read at call time via Whisper.getCurrentUid().
   */
  public static void trackMessageFailedEvent(int responseCode, boolean isImage) {
    // The response code is sent as decimal text, for example 403 becomes "403". isImage picks
    // "Image" or "Message" as the type.
    Analytics.trackEvent(Analytics.Event.MESSAGE_FAILED,
        new BasicNameValuePair(Analytics.Property.UID, Whisper.getCurrentUid()),
        new BasicNameValuePair(Analytics.Property.RESPONSE_CODE, String.valueOf(responseCode)),
        new BasicNameValuePair(Analytics.Property.TYPE, isImage ? "Image" : "Message")
    );
  }

  /**
   * Reports a sent message under the uppercase "Type" key. isGif is checked before isImage, so a
   * GIF that is also flagged as an image reports "Gif". The mid argument is sent under the wid
   * key.
   */
  public static void trackMessageSent(boolean isImage, boolean isGif, String mid) {
    trackEvent(Event.MESSAGE_SENT,
        new BasicNameValuePair(Property.TYPE_UPPERCASE, isGif ? "Gif" : isImage ? "Image" :
            "Message"),
        new BasicNameValuePair(Property.WID, mid));
  }

  /**
   * Sends the distance string as given under the "Distance" key.
   */
  public static void trackNearbyDistanceChangedEvent(String distance) {
    trackEvent(Analytics.Event.NEARBY_DISTANCE_CHANGED,
        new BasicNameValuePair(Property.DISTANCE, distance));
  }

  /**
   * The status code is sent as decimal text under "Status Code", next to the endpoint string.
   */
  public static void trackNetworkRequestFailureEvent(String endPoint, int statusCode) {
    trackEvent(Analytics.Event.NETWORK_REQUEST_FAILURE,
        new BasicNameValuePair(Property.ENDPOINT, endPoint),
        new BasicNameValuePair(Property.STATUS_CODE, String.valueOf(statusCode))
    );
  }

  /**
   * Reports a PIN reset with the caller's result text under the "Result" key.
   */
  public static void trackPinResetEvent(String result) {
    trackEvent(Event.PIN_RESET, new BasicNameValuePair(Property.RESULT, result));
  }

  /**
   * Reports which option was picked in the reply bar image picker.
   */
  public static void trackReplyBarImageSelection(String selection) {
    Analytics.trackEvent(Analytics.Event.REPLY_BAR_IMAGE_SELECTION,
        new BasicNameValuePair(Analytics.Property.SELECTION, selection));
  }

  /**
   * Reports a reply bar image tap with the caller's state text.
   */
  public static void trackReplyBarImageTappedEvent(String state) {
    trackEvent(Event.REPLY_BAR_IMAGE_TAPPED, new BasicNameValuePair(Property.STATE, state));
  }


  /**
   * Builds the share properties in stages. Five common keys come first, then content keys chosen
   * by shareType, then recommendation keys only for SHARE_SELECTION. The caller supplies the event
   * name, so one helper serves every share step.
   */
  public static void trackShareEvent(String event, String service, int shareType, W wtype,
                                     String src, String srcType, String feedName, String feedId) {
    List<BasicNameValuePair> props = new ArrayList<>();

    props.add(new BasicNameValuePair(Property.SOURCE, src));
    props.add(new BasicNameValuePair(Property.SOURCE_TYPE, srcType));
    props.add(new BasicNameValuePair(Property.SERVICE, service));
    props.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName));
    props.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId));

    // shareType 1 with a W reports a whisper share with its wid, and adds recommender_name only
    // when it is non-empty. Both sub-branches send the same type and wid.
    if (shareType == 1 && wtype != null) {
      if (!TextUtils.isEmpty(wtype.recommenderName)) {
        props.add(new BasicNameValuePair(Property.TYPE, "whisper"));
        props.add(new BasicNameValuePair(Property.WID, wtype.wid));
        props.add(new BasicNameValuePair(Property.RECOMMENDER_NAME, wtype.recommenderName));
      } else {
        props.add(new BasicNameValuePair(Property.TYPE, "whisper"));
        props.add(new BasicNameValuePair(Property.WID, wtype.wid));
      }
    } else if (shareType == 2 && wtype != null) {
      // shareType 2 sends the W's wid under poll_id instead of wid.
      props.add(new BasicNameValuePair(Property.TYPE, "poll"));
      props.add(new BasicNameValuePair(Property.POLL_ID, wtype.wid));
    } else {
      // Reached for any other shareType, and also for 1 or 2 when the W is null, so such a share
      // is reported as "app".
      props.add(new BasicNameValuePair(Property.TYPE, "app"));
    }

    // This check does not depend on shareType. For example, a SHARE_SELECTION with shareType 0 and
    // a non-null W reports type "app" but still carries the W's recommender as strategy and
    // object_id.
    if (Event.SHARE_SELECTION.equals(event) && wtype != null) {
      props.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, wtype.recommender));
      props.add(new BasicNameValuePair(Property.OBJECT_ID, wtype.recommender));
      props.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
    }

    // Sends all accumulated properties in the order they were added.
    trackEvent(event, props.toArray(new BasicNameValuePair[props.size()]));
  }

  /**
   * Track Slow Connectivity Post Event
   *
   * @param attemptNumber Reported as the network type
   * @param uuid          Reported as the status
   */
  public static void trackSlowConnectivityPostEvent(int attemptNumber, String uuid) {
    // attemptNumber is sent as decimal text, for example 2 becomes "2".
    Analytics.trackEvent(Analytics.Event.SLOW_CONNECTIVITY_POST,
        new BasicNameValuePair(Analytics.Property.NETWORK_TYPE, String.valueOf(attemptNumber)),
        new BasicNameValuePair(Analytics.Property.STATUS, uuid)
    );
  }

  /**
   * Fixes both type and source to "story", which tells these reports apart from the "promote"
   * shares sent by trackFeedShareEvent, while the event name stays the caller's choice.
   */
  public static void trackStoryShareEvent(String event, String service, String feedName,
                                          String feedId) {
    trackEvent(event,
        new BasicNameValuePair(Property.TYPE, "story"),
        new BasicNameValuePair(Property.SOURCE, "story"),
        new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
        new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
        new BasicNameValuePair(Property.SERVICE, service)
    );
  }

  /**
   * Reports a story view with the story feed's id, name and its current view and share counts.
   */
  public static void trackStoryViewed(WFeed feed, String source, String index) {
    // A null feed sends nothing, because every feed property below needs it.
    if (feed == null) {
      return;
    }

    // The view and share counts are sent as decimal text, so numeric comparisons must parse them.
    trackEvent(Event.STORY_VIEWED,
        new BasicNameValuePair(Property.SOURCE, source),
        new BasicNameValuePair(Property.INDEX, index),
        new BasicNameValuePair(Property.FEED_ID, feed.getFeedId()),
        new BasicNameValuePair(Property.FEED_NAME, feed.getFeedName()),
        new BasicNameValuePair(Property.VIEW_COUNT, String.valueOf(feed.getViewCount())),
        new BasicNameValuePair(Property.SHARE_COUNT, String.valueOf(feed.getShareCount()))
    );
  }

  /**
   * Maps a bottom bar position to a label sent under the "Name" key.
   */
  public static void trackTabChangeEvent(int index) {
    // "Home" is the default, so index 0 and any value outside 1 to 3 (for example -1 or 4) report
    // "Home".
    String name = "Home";

    switch (index) {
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

    trackEvent(Event.BOTTOM_BAR, new BasicNameValuePair(Property.NAME, name));
  }

  /**
   * Reports a My Feed toggle with the caller's tapped value under the "Tapped" key.
   */
  public static void trackToggledMyFeedEvent(String tapped) {
    trackEvent(Event.TOGGLED_MY_FEED, new BasicNameValuePair(Property.TAPPED, tapped));
  }

  /**
   * Eight properties are always sent: source, Type, feed id and name, poi, hide_geo, background
   * and poi_search. The branches below then add context. The wLayout argument goes out under the
   * background key, and the two booleans are sent as "true" or "false".
   */
  public static void trackWhisperCreatedEvent(String source, String origin, String type,
                                              boolean hasImage,
                                              String cardId, String sourceFeedId,
                                              String sourceFeedName, String parentWid,
                                              String feedId, String feedName,
                                              String poi, boolean isPOIHidden,
                                              boolean isPOISearch,
                                              String wLayout, String recommendStrategy) {
    // A list is used because the number of properties depends on which branch runs below.
    List<BasicNameValuePair> props = new ArrayList<>();

    props.add(new BasicNameValuePair(Property.SOURCE, source));
    props.add(new BasicNameValuePair(Property.TYPE_UPPERCASE, type));
    props.add(new BasicNameValuePair(Property.FEED_ID, feedId));
    props.add(new BasicNameValuePair(Property.FEED_NAME, feedName));
    props.add(new BasicNameValuePair(Property.POI, poi));
    props.add(new BasicNameValuePair(Property.HIDE_GEO, String.valueOf(isPOIHidden)));
    props.add(new BasicNameValuePair(Property.BACKGROUND, wLayout));
    props.add(new BasicNameValuePair(Property.POI_SEARCH, String.valueOf(isPOISearch)));

    // A card source is checked before the reply test. A reply whose source is "card" therefore
    // reports the card id and source feed, but not image_attachment, parent_wid or the strategy.
    if (Property.CARD.equals(source)) {
      props.add(new BasicNameValuePair(Property.SOURCE_CARD_ID, cardId));
      props.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
      props.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
    } else if (Event.REPLY.equals(type)) {
      // Only replies report hasImage and parentWid, and only replies send recommendStrategy, both
      // as the strategy and as object_id.
      props.add(new BasicNameValuePair(Property.IMAGE_ATTACHMENT, String.valueOf(hasImage)));
      props.add(new BasicNameValuePair(Property.PARENT_WID, parentWid));
      props.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
      props.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
      props.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, recommendStrategy));
      props.add(new BasicNameValuePair(Property.OBJECT_ID, recommendStrategy));
      props.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
    } else {
      // For other posts a non-empty source feed name wins, sending the feed id and name. Otherwise
      // a non-empty origin is sent. If both are empty, only the eight base properties go out.
      if (!TextUtils.isEmpty(sourceFeedName)) {
        props.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
        props.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
      } else if (!TextUtils.isEmpty(origin)) {
        props.add(new BasicNameValuePair(Property.ORIGIN, origin));
      }
    }

    // cardId, hasImage, parentWid and recommendStrategy are reported only by the branch that uses
    // them, so values passed for other cases are dropped.
    trackEvent(Event.WHISPER_CREATED, props.toArray(new BasicNameValuePair[props.size()]));
  }

  /**
   * Reports a delete with the caller's source and type strings.
   */
  public static void trackWhisperDeletedEvent(String source, String type) {
    trackEvent(Event.WHISPER_DELETED, new BasicNameValuePair(Property.SOURCE, source),
        new BasicNameValuePair(Property.TYPE, type));
  }

  /**
   * Unregister super properties
   *
   * @param propertyNames names of the super properties to remove
   */
  public static void unregisterSuperProperties(String... propertyNames) {
    // Names go to EventTracker as given, without the Pair conversion that the register path uses,
    // since only keys are needed to remove them.
    EventTracker.getInstance().unregisterSuperProperties(propertyNames);
  }

}
