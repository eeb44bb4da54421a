/*
 * Keeps the app's persistent settings, counters, tokens and flags as static accessors over one
 * default SharedPreferences instance, which getPrefs() fetches lazily and caches. Most setters go
 * through one of the put overloads, which commit synchronously and, when asked, call
 * Whisper.wBackupMgr.dataChanged(); a few setters edit the preferences directly. Some values are
 * derived on read or write: day-based bit windows track recent activity, the ad count restarts
 * when the day of month changes, locations are noised and cached as floats, and device id hashes
 * are computed once and stored. The ban list is kept outside the preferences, in a serialized
 * private file. Whisper.getAppContext() must be usable before the first preference access.
 */
package sh.whisper.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.util.Logger2;
import sh.whisper.util.Hashes;
import sh.whisper.util.WUtil;

public class WPrefs {
    /**
     * Filled once by getPrefs() and shared by every accessor; clear() empties the stored contents
     * but leaves this reference in place.
     */
    private static SharedPreferences prefs;
    private static final String TAG = "WPrefs";

    /**
     * The stored key strings must stay exactly as written, spelling included, or values already
     * saved under them stop being read. The latitude and longitude keys hold floats written by
     * currentLat() and currentLon() and checked by haveAnyLocation().
     */
    private static final String LATITUDE_KEY = "lattitude_prefs_key";
    private static final String LONGITUDE_KEY = "longitude_prefs_key";
    /**
     * Holds an accuracy threshold in meters, compared against Location.getAccuracy(); 500 is used
     * while nothing is stored.
     */
    private static final String MINIMUM_LOCATION_NOISE_KEY = "minimum_location_noise_prefs_key";
    /**
     * Returned by lastVersion() while no version has been stored yet.
     */
    public static final int DEFAULT_VERSION = 112;

    /**
     * The window keeps at most seven bits, one per recent calendar day that had a heartbeat, so
     * the result runs from 0 to 7. Example: a window of 0b1011 gives 3.
     */
    public static int getAppLookbackCount() {
        return Integer.bitCount(WPrefs.getPrefs().getInt("lookback_window", 0));
    }

    /**
     * With no stored stamp, the default lies 88,000,000 ms before dflt, which usually falls on the
     * previous calendar day, so the first heartbeat counts as a new day.
     */
    private static long getAppLastHeartbeat(long dflt) {
        return WPrefs.getPrefs().getLong("app_last_heartbeat", dflt - 88000000L);
    }

    /**
     * Records at most one bit per calendar day: the stored window is shifted left by the days
     * since the last heartbeat, bit 0 is set for today, and the result is masked to seven bits. A
     * second call on the same day finds diff 0 and writes nothing.
     */
    public static void setAppLastHeartbeat(long time) {
        Calendar current = new GregorianCalendar();
        current.setTime(new Date(time));

        Calendar last = new GregorianCalendar();
        last.setTime(new Date(WPrefs.getAppLastHeartbeat(time)));

        // The day difference uses DAY_OF_YEAR alone; a negative value means the year rolled over
        // between the two stamps.
        int diff = current.get(Calendar.DAY_OF_YEAR) - last.get(Calendar.DAY_OF_YEAR);
        if (diff < 0) {
            // Example: last heartbeat on day 363, now on day 2: diff = (365 - 363) + 2 = 4.
            diff = (365 - last.get(Calendar.DAY_OF_YEAR)) + current.get(Calendar.DAY_OF_YEAR);
        }

        if (diff > 0) {
            // Java masks int shift counts to five bits, so a shift of 32 or more would not empty
            // the window; such gaps reset it to 0 before bit 0 is set. Example: window 5 (0b101),
            // diff 1: (5 << 1) | 1 = 11 (0b1011); & 127 then drops bits older than seven days.
            WPrefs.getPrefs().edit().putInt("lookback_window", ((diff < 32 ? WPrefs.getPrefs().getInt("lookback_window", 0) << diff : 0) | 1) & 127).commit();
            // The stamp only moves when a new day starts, so it keeps the time of the first
            // heartbeat of each day. Window and stamp are written by two separate synchronous
            // commits.
            WPrefs.getPrefs().edit().putLong("app_last_heartbeat", time).commit();
        }
    }

    /**
     * Counts set bits in the three-bit rating window, so the result runs from 0 to 3.
     */
    public static int getAppRatingLookbackCount() {
        return Integer.bitCount(WPrefs.getPrefs().getInt("rating_lookback_window", 0));
    }

    private static long getAppRatingLastHeartbeat(long dflt) {
        return WPrefs.getPrefs().getLong("app_rating_last_heartbeat", dflt - 88000000L);
    }

    /**
     * Same day-bit scheme as setAppLastHeartbeat with a three-day window, except that the current
     * day comes from the system clock while the stamp stored afterwards is the time argument.
     */
    public static void setAppRatingLastHeartbeat(long time) {
        Calendar current = new GregorianCalendar();
        current.setTime(new Date());

        Calendar last = new GregorianCalendar();
        last.setTime(new Date(WPrefs.getAppRatingLastHeartbeat(time)));

        int diff = current.get(Calendar.DAY_OF_YEAR) - last.get(Calendar.DAY_OF_YEAR);
        if (diff < 0) {
            diff = (365 - last.get(Calendar.DAY_OF_YEAR)) + current.get(Calendar.DAY_OF_YEAR);
        }

        if (diff > 0) {
            // Masked with 7, so only today and the two previous days survive. Example: window 3
            // (0b011), diff 2: (3 << 2) | 1 = 13, and 13 & 7 = 5 (0b101).
            WPrefs.getPrefs().edit().putInt("rating_lookback_window", ((diff < 32 ? WPrefs.getPrefs().getInt("rating_lookback_window", 0) << diff : 0) | 1) & 7).commit();
            WPrefs.getPrefs().edit().putLong("app_rating_last_heartbeat", time).commit();
        }
    }

    /**
     * Empties the rating window and stamps the current time, so a further
     * setAppRatingLastHeartbeat later today finds diff 0 and the window stays 0 until the next
     * day.
     */
    public static void resetAppRatingLastHeartbeat() {
        WPrefs.getPrefs().edit().putInt("rating_lookback_window", 0).commit();
        WPrefs.getPrefs().edit().putLong("app_rating_last_heartbeat", System.currentTimeMillis()).commit();
    }

    /**
     * 0 when no ad has succeeded yet; isNewAdDay() then compares against the day of month of the
     * epoch in local time.
     */
    private static long getLastSuccessfulAdTimestamp() {
        return WPrefs.getPrefs().getLong("last_successful_ad_timestamp", 0L);
    }

    private static void setLastSuccessfulAdTimestamp(long timestamp) {
        WPrefs.getPrefs().edit().putLong("last_successful_ad_timestamp", timestamp).commit();
    }

    /**
     * 0 until incrementSessions() first runs.
     */
    public static int getSessions() {
        return WPrefs.getPrefs().getInt("sessions", 0);
    }

    /**
     * The log line shows the count before the increment; the new count is committed with a backup
     * notice.
     */
    public static void incrementSessions() {
        int sessions = WPrefs.getPrefs().getInt("sessions", 0);
        Logger2.d("WPrefs", "sessions now " + sessions);
        WPrefs.put("sessions", sessions + 1, true);
    }

    /**
     * A direct edit followed by a backup notice, the same effect as put(key, value, true).
     */
    public static void setUserPinExists(boolean exists) {
        WPrefs.getPrefs().edit().putBoolean("pin_exists", exists).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static boolean getUserPinExists() {
        return WPrefs.getPrefs().getBoolean("pin_exists", false);
    }

    public static boolean getPinEnabled() {
        return WPrefs.getPrefs().getBoolean("pin_enabled", false);
    }

    public static void setPinEnabled(boolean pinEnabled) {
        WPrefs.getPrefs().edit().putBoolean("pin_enabled", pinEnabled).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static void setSupportUrl(String url) {
        WPrefs.getPrefs().edit().putString("support_url", url).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static String getSupportUrl() {
        // This default is returned while no support URL has been stored.
        return WPrefs.getPrefs().getString("support_url", "http://support.app.example/customer/en/portal/articles");
    }

    /**
     * Stored as a JSON object whose "list" member holds the entries in order, for example
     * {"list":["a","b"]}. If adding the array fails, the empty object is stored and
     * getRecentSearchesList() then returns an empty list.
     */
    public static void setRecentSearchesList(List<String> list) {
        JSONArray jsonArray = new JSONArray();

        for(String item : list) {
            jsonArray.put(item);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e(TAG, "setRecentSearchesList ex: " + e);
        }


        // Saved without a backup notice.
        WPrefs.put("recent_search_list", jsonObject.toString(), false);
    }

    /**
     * Decodes the format written by setRecentSearchesList(). With nothing stored the result is an
     * empty list; if parsing fails part way, the entries read before the failure are returned.
     */
    public static ArrayList<String> getRecentSearchesList() {
        ArrayList<String> jokes = new ArrayList<>();

        String data = WPrefs.getPrefs().getString("recent_search_list", null);

        if (data != null) {
            try {
                JSONObject jObject = new JSONObject(data);
                JSONArray jArray = jObject.getJSONArray("list");

                for (int i = 0; i < jArray.length(); i++) {
                    jokes.add(jArray.getString(i));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Logger2.e(TAG, "getRecentSearchesList ex = " + e);
            }
        }

        return jokes;
    }

    public static void setScrollToFeedId(String id) {
        WPrefs.getPrefs().edit().putString("scroll_to_feed_id", id).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static String getScrollToFeedId() {
        // Returns an empty string, not null, when no id has been stored.
        return WPrefs.getPrefs().getString("scroll_to_feed_id", "");
    }

    public static boolean getVideoAutoPlay() {
        return getPrefs().getBoolean("auto_play_video", true);
    }

    public static void setVideoAutoPlay(boolean autoPlay) {
        WPrefs.getPrefs().edit().putBoolean("auto_play_video", autoPlay).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static void setInboxScrollToTop(boolean scrollToTop) {
        WPrefs.getPrefs().edit().putBoolean("inbox_scroll_to_top", scrollToTop).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static boolean getInboxScrollToTop() {
        return getPrefs().getBoolean("inbox_scroll_to_top", false);
    }

    /**
     * Defaults to true, so the button counts as shown until false is stored.
     */
    public static boolean getShowFindGroupButton() {
        return getPrefs().getBoolean("show_find_group_button", true);
    }

    public static void setShowFindGroupButton(boolean show) {
        // Unlike most setters around it, this one sends no backup notice.
        WPrefs.getPrefs().edit().putBoolean("show_find_group_button", show).commit();
    }

    public static String getGiphyDefaultSearchTerm() {
        return getPrefs().getString("giphy_default_search_term", "love");
    }

    public static void setGiphyDefaultSearchTerm(String term) {
        WPrefs.getPrefs().edit().putString("giphy_default_search_term", term).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    public static boolean isAnaApsTestModeEnabled() {
        return getPrefs().getBoolean("ana_aps_test_mode_enabled", false);
    }

    public static void setAnaApsTestModeEnabled(boolean enabled) {
        WPrefs.getPrefs().edit().putBoolean("ana_aps_test_mode_enabled", enabled).commit();
    }

    public static boolean isAnaLoggingEnabled() {
        return getPrefs().getBoolean("ana_logging_enabled", false);
    }

    public static void setAnaLoggingEnabled(boolean enabled) {
        WPrefs.getPrefs().edit().putBoolean("ana_logging_enabled", enabled).commit();
    }

    public static boolean isGiphyEnabled() {
        return getPrefs().getBoolean("giphy_enabled", false);
    }

    public static void setGiphyEnabled(boolean enabled) {
        WPrefs.getPrefs().edit().putBoolean("giphy_enabled", enabled).commit();
        Whisper.wBackupMgr.dataChanged();
    }

    /**
     * Index 0 when nothing has been stored.
     */
    public static int getNearbySliderValue() {
        return getPrefs().getInt("nearby_slider_index", 0);
    }

    public static void setNearbySliderValue(int index) {
        WPrefs.getPrefs().edit().putInt("nearby_slider_index", index).commit();
    }

    /**
     * The one-argument form writes and the no-argument form reads, returning null when unset; many
     * accessors below follow the same overload pattern.
     */
    public static void uid(String uid) {
        WPrefs.put("ai.brireno.medialabauth.uid", uid, true);
    }

    public static String uid() {
        return WPrefs.getPrefs().getString("ai.brireno.medialabauth.uid", null);
    }

    public static void puid(String puid) {
        WPrefs.put("puid", puid, true);
    }

    public static String puid() {
        return WPrefs.getPrefs().getString("puid", null);
    }

    public static void purchaseRegistered(boolean bpr) {
        WPrefs.put("pr", bpr, false);
    }

    public static boolean purchaseRegistered() {
        return WPrefs.getPrefs().getBoolean("pr", false);
    }

    /**
     * The context argument is not used; the nickname is written to and read from the shared
     * preferences. The old nickname is stored without a backup notice.
     */
    public static void setNickname(Context context, String nick) {
        WPrefs.put("nickname", nick, true);
    }

    public static void setOldNickname(Context context, String nick) {
        WPrefs.put("old_nickname", nick, false);
    }

    public static String nickname(Context context) {
        SharedPreferences prefs = WPrefs.getPrefs();
        return prefs.getString("nickname", null);
    }

    public static void setRestoredAccount(boolean accountRestored) {
        WPrefs.put("restored_account", accountRestored, true);
    }

    public static boolean isRestoredAccount() {
        return WPrefs.getPrefs().getBoolean("restored_account", false);
    }

    /**
     * Written by a direct edit with no backup notice. pin() returns the string "unset" when
     * nothing is stored, so callers must test for that string rather than for null.
     */
    public static void pin(String pin) {
        getPrefs().edit().putString("pin", pin).commit();
    }

    public static String pin() {
        return getPrefs().getString("pin", "unset");
    }

    /**
     * Removes "tt_key", "tt_secret" and "tt_token", the keys that the ttkey(), ttsecret() and
     * tttoken() accessors write and read.
     */
    public static void reset() {
        // Besides removing the three keys, sets "soft" and "registered" to false; each of the
        // three steps is its own commit.
        WPrefs.put("soft", false, false);
        WPrefs.put("registered", false, false);
        getPrefs().edit().remove("tt_key").remove("tt_secret").remove("tt_token").commit();
    }

    /**
     * The context argument is unused here and in isRegistered().
     */
    public static void register(Context context, boolean value) {
        WPrefs.put("registered", value, false);
    }

    public static boolean isRegistered(Context context) {
        return WPrefs.getPrefs().getBoolean("registered", false);
    }

    public static void canChat(boolean bCanChat) {
        WPrefs.put("can_chat", bCanChat, false);
    }

    public static boolean canChat() {
        return WPrefs.getPrefs().getBoolean("can_chat", false);
    }

    /**
     * Stored without a backup notice; the read returns an empty string when no token is stored.
     */
    public static void fcmPushToken(String fcmPushToken) {
        WPrefs.put("fcm_push_token", fcmPushToken, false);
    }

    public static String fcmPushToken() {
        return WPrefs.getPrefs().getString("fcm_push_token", "");
    }

    /**
     * Reads the current id, adds one and commits with a backup notice; the first call stores 1
     * because the default is 0.
     */
    public static void incrementLocationSequenceID() {
        WPrefs.put("location_sequence_id", getLocationSequenceID() + 1, true);
    }

    public static int getLocationSequenceID() {
        return WPrefs.getPrefs().getInt("location_sequence_id", 0);
    }

    public static void notifyOfChats(boolean bNotifyOfChats) {
        WPrefs.put("notifyOfChats", bNotifyOfChats, true);
    }

    /**
     * The notification switches for chats, groups, hearts, replies and nearby all default to true
     * until the user stores false.
     */
    public static boolean notifyOfChats() {
        return WPrefs.getPrefs().getBoolean("notifyOfChats", true);
    }

    public static boolean notifyOfGroups() {
        return getPrefs().getBoolean("groups_push", true);
    }

    public static void notifyOfGroups(boolean notify) {
        put("groups_push", notify, true);
    }

    public static void notifyOfHearts(boolean bNotifyOfHearts) {
        WPrefs.put("notifyOfHearts", bNotifyOfHearts, true);
    }

    public static boolean notifyOfHearts() {
        return WPrefs.getPrefs().getBoolean("notifyOfHearts", true);
    }

    public static void notifyOfReplies(boolean bNotifyOfReplies) {
        WPrefs.put("notifyOfReplies", bNotifyOfReplies, true);
    }

    public static boolean notifyOfReplies() {
        return WPrefs.getPrefs().getBoolean("notifyOfReplies", true);
    }

    public static boolean notifyOfNearby() {
        return getPrefs().getBoolean("nearby_push", true);
    }

    public static void notifyOfNearby(boolean notify) {
        put("nearby_push", notify, true);
    }

    /**
     * Sound defaults to off while vibration defaults to on.
     */
    public static boolean pushSoundEnabled() {
        return getPrefs().getBoolean("push_sound", false);
    }

    public static void pushSoundEnabled(boolean enabled) {
        put("push_sound", enabled, true);
    }

    public static boolean pushVibrateEnabled() {
        return getPrefs().getBoolean("push_vibrate", true);
    }

    public static void pushVibrateEnabled(boolean enabled) {
        put("push_vibrate", enabled, true);
    }

    /**
     * Stored without a backup notice.
     */
    public static void updateVersion(int version) {
        WPrefs.put("lastversion", version, false);
    }

    /**
     * Returns DEFAULT_VERSION until updateVersion() has stored a value.
     */
    public static int lastVersion() {
        return WPrefs.getPrefs().getInt("lastversion", DEFAULT_VERSION);
    }

    public static String lastSystemLocale() {
        return WPrefs.getPrefs().getString("last_system_locale", "");
    }

    public static void setLastSystemLocale(String locale) {
        WPrefs.put("last_system_locale", locale, true);
    }

    public static int replies() {
        return WPrefs.getPrefs().getInt("replies", 0);
    }

    public static int hearts() {
        return WPrefs.getPrefs().getInt("hearts", 0);
    }

    public static void setHearts(int hearts) {
        WPrefs.put("hearts", hearts, true);
    }

    /**
     * Publishes after the write, so listeners of refresh_activity_my_counts read the new count.
     */
    public static void incrementHearts() {
        WPrefs.setHearts(hearts() + 1);
        EventBus.publish("refresh_activity_my_counts");
    }

    public static void decrementHearts() {
        // Clamped at 0, so decrementing at zero leaves zero.
        WPrefs.setHearts(Math.max(0,hearts() - 1));
        EventBus.publish("refresh_activity_my_counts");
    }

    public static int getReplyWhisperCount() {
        return WPrefs.getPrefs().getInt("reply_whispers", 0);
    }

    /**
     * Negative counts are stored as 0; decrementReplyWhisperCount() relies on this, so 0 - 1 is
     * stored as 0.
     */
    public static void setReplyWhisperCount(int count) {
        WPrefs.put("reply_whispers", Math.max(0,count), false);
    }

    /**
     * The increment writes directly, without the clamp and without a backup notice, then publishes
     * the refresh event.
     */
    public static void incrementReplyWhisperCount() {
        WPrefs.put("reply_whispers", getReplyWhisperCount() + 1, false);
        EventBus.publish("refresh_activity_my_counts");
    }

    public static void decrementReplyWhisperCount() {
        WPrefs.setReplyWhisperCount(getReplyWhisperCount() - 1);
        EventBus.publish("refresh_activity_my_counts");
    }

    public static int getSubscribedFeedsCount() {
        return WPrefs.getPrefs().getInt("subscribed_feeds_count", 0);
    }

    public static void setSubscribedFeedsCount(int count) {
        WPrefs.put("subscribed_feeds_count", Math.max(0, count), true);
    }

    public static int getTopLevelWhisperCount() {
        return WPrefs.getPrefs().getInt("top_level_whispers", 0);
    }

    public static void setTopLevelWhisperCount(int count) {
        WPrefs.put("top_level_whispers", Math.max(0, count), false);
    }

    public static void incrementTopLevelWhisperCount() {
        WPrefs.put("top_level_whispers", getTopLevelWhisperCount() + 1, false);
        EventBus.publish("refresh_activity_my_counts");
    }

    /**
     * Goes through the clamping setter, so the count never drops below 0.
     */
    public static void decrementTopLevelWhisperCount() {
        WPrefs.setTopLevelWhisperCount(getTopLevelWhisperCount() - 1);
        EventBus.publish("refresh_activity_my_counts");
    }

    public static int getCrossedPathsCount() {
        return WPrefs.getPrefs().getInt("crossed_paths", 0);
    }

    /**
     * Stored as given, with no clamping, unlike the whisper counts.
     */
    public static void setCrossedPathsCount(int count) {
        WPrefs.put("crossed_paths", count, true);
    }

    public static boolean isCrossedPathsUnlocked() {
        return WPrefs.getPrefs().getBoolean("crossed_paths_unlocked", false);
    }

    public static void setCrossedPathsUnlocked(boolean unlocked) {
        WPrefs.put("crossed_paths_unlocked", unlocked, true);
    }

    /**
     * The first call stores 1, since the default is 0.
     */
    public static void incrementLogins() {
        WPrefs.put("logins", WPrefs.getPrefs().getInt("logins", 0) + 1, true);
    }

    public static void incrementConversationStarts() {
        WPrefs.put("convo_starts", WPrefs.getPrefs().getInt("convo_starts", 0) + 1, true);
    }

    public static int getConversationStarts() {
        return WPrefs.getPrefs().getInt("convo_starts", 0);
    }

    /**
     * -1 marks that no backup time is recorded, while the restore time defaults to 0.
     */
    public static long getLastAppBackupTime() {
        return WPrefs.getPrefs().getLong("last_backup_time", -1L);
    }

    public static void setLastAppBackupTime(long lastBackupTime) {
        WPrefs.put("last_backup_time", lastBackupTime, false);
    }

    public static long getLastAppRestoreTime() {
        return WPrefs.getPrefs().getLong("last_restore_time", 0);
    }

    public static void setLastAppRestoreTime(long lastRestoreTime) {
        WPrefs.put("last_restore_time", lastRestoreTime, false);
    }

    public static long getAppBackgroundedTime() {
        return WPrefs.getPrefs().getLong("app_backgrounded_time", 0);
    }

    public static void setAppBackgroundedTime(long time) {
        WPrefs.put("app_backgrounded_time", time, true);
    }

    /**
     * This default base URL is returned until a value is stored.
     */
    public static String getDefaultBaseImageUrl() {
        return WPrefs.getPrefs().getString("base_image_url", "http://cdn-client.images.example/");
    }

    public static void setDefaultBaseImageUrl(String baseImageUrl) {
        WPrefs.put("base_image_url", baseImageUrl, true);
    }

    public static void serverNeedsMigrationVersion(boolean bServerNeedsMigrationVersion) {
        WPrefs.put("server_needs_migration_version", bServerNeedsMigrationVersion, true);
    }

    /**
     * Defaults to true, so migration counts as needed until false is stored.
     */
    public static boolean serverNeedsMigrationVersion() {
        return WPrefs.getPrefs().getBoolean("server_needs_migration_version", true);
    }

    public static boolean showNSFW() {
        return WPrefs.getPrefs().getBoolean("show_nsfw", true);
    }

    public static void showNSFW(boolean bShowNSFW) {
        WPrefs.put("show_nsfw", bShowNSFW, true);
    }

    public static void xtest(boolean bXtest) {
        WPrefs.put("xtest", bXtest, true);
    }

    public static boolean xtest() {
        return WPrefs.getPrefs().getBoolean("xtest", false);
    }

    public static void xtestValue(String s) {
        WPrefs.put("xtestValue", s, true);
    }

    public static String xtestValue() {
        return WPrefs.getPrefs().getString("xtestValue", "");
    }

    /**
     * A null argument is ignored and keeps the stored value; in this class only reset() and
     * clear() remove tt_key, tt_secret and tt_token.
     */
    public static void ttkey(String t) {
        if (t != null) {
            WPrefs.put("tt_key", t, false);
        }
    }

    public static String ttkey() {
        return WPrefs.getPrefs().getString("tt_key", null);
    }

    public static void ttsecret(String t) {
        if (t != null) {
            WPrefs.put("tt_secret", t, false);
        }
    }

    public static String ttsecret() {
        return WPrefs.getPrefs().getString("tt_secret", null);
    }

    public static void tttoken(String t) {
        if (t != null) {
            WPrefs.put("tt_token", t, false);
        }
    }

    public static String tttoken() {
        return WPrefs.getPrefs().getString("tt_token", null);
    }

    /**
     * Null is ignored, and reads then return the stored host or the default one.
     */
    public static void remoteMessagingServerName(String t) {
        if (t != null) {
            WPrefs.put("remote_messaging_server_name", t, false);
        }
    }

    public static String remoteMessagingServerName() {
        return WPrefs.getPrefs().getString("remote_messaging_server_name", "messaging.api.example");
    }

    public static void remoteMessagingServerPort(int i) {
        WPrefs.put("remote_messaging_server_port", i, false);
    }

    /** Host, plus ":port" unless the port is 443: what the messaging server's https URLs are built on. */
    public static String remoteMessagingServerAddress() {
        // Example: host "h" with port 8443 gives "h:8443"; with the default 443 it gives "h".
        int port = remoteMessagingServerPort();
        return remoteMessagingServerName() + (port == 443 ? "" : ":" + port);
    }

    public static int remoteMessagingServerPort() {
        return WPrefs.getPrefs().getInt("remote_messaging_server_port", 443);
    }

    /**
     * Unlike the tt setters, these pass null through to putString, which removes the key.
     */
    public static void twittoken(String t) {
        WPrefs.put("twtoken", t, false);
    }

    public static String twittoken() {
        return WPrefs.getPrefs().getString("twtoken", null);
    }

    public static void twitsecret(String t) {
        WPrefs.put("twsecret", t, false);
    }

    public static String twitsecret() {
        return WPrefs.getPrefs().getString("twsecret", null);
    }

    public static void tumblrtoken(String t) {
        WPrefs.put("tutoken", t, false);
    }

    public static String tumblrtoken() {
        return WPrefs.getPrefs().getString("tutoken", null);
    }

    public static void tumblrsecret(String t) {
        WPrefs.put("tusecret", t, false);
    }

    public static String tumblrsecret() {
        return WPrefs.getPrefs().getString("tusecret", null);
    }

    /**
     * Caches the returned latitude as a float after any noise is added. When the fix is more
     * precise than minLocNoise(), the returned value is randomized. With no current fix, the
     * cached value is returned, or 0.0 if none was ever stored.
     */
    public static double currentLat() {
        // Location.getAccuracy() is a radius in meters, so a fix more precise than the threshold
        // (default 500) gets noise added, and a coarser fix is returned as it is.
        Location loc = WLocation.getSharedInstance().getLocation();
        if (loc != null) {
            double result = loc.getLatitude();
            boolean randomized = false;

            if (loc.getAccuracy() < WPrefs.minLocNoise()) {
                result = WUtil.randomizeLatitude(loc.getLatitude());
                randomized = true;
            }
            // Cast to float, which keeps about seven significant digits, so the cached fallback
            // can differ slightly from the double returned here.
            put(LATITUDE_KEY, (float) result, false);

            // An out-of-range value is only reported to Crashlytics; it is still cached and
            // returned.
            if (result < -90 || result > 90) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Latitude: " + result + ", randomized: " + randomized));
            }
            return result;
        }
        return getPrefs().getFloat(LATITUDE_KEY, 0.0f);
    }

    /**
     * Works like currentLat() for longitude; the noise function also receives the latitude.
     */
    public static double currentLon() {
        Location loc = WLocation.getSharedInstance().getLocation();
        if (loc != null) {
            double result = loc.getLongitude();
            boolean randomized = false;

            if (loc.getAccuracy() < WPrefs.minLocNoise()) {
                result = WUtil.randomizeLongitude(loc.getLatitude(), loc.getLongitude());
                randomized = true;
            }
            put(LONGITUDE_KEY, (float) result, false);

            if (result < -180 || result > 180) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Longitude: " + result + ", randomized: " + randomized));
            }
            return result;
        }
        return getPrefs().getFloat(LONGITUDE_KEY, 0.0f);
    }

    public static boolean haveAnyLocation() {
        // && binds tighter than ||: true with a live fix, or when both cached coordinates are
        // nonzero. A cached coordinate of exactly 0.0 counts as missing.
        return WLocation.getSharedInstance().haveLocation() || WPrefs.getPrefs().getFloat(LATITUDE_KEY, 0.0f) != 0.0f && WPrefs.getPrefs().getFloat(LONGITUDE_KEY, 0.0f) != 0.0f;
    }

    /**
     * Only a live fix counts here; cached coordinates are ignored.
     */
    public static boolean haveRecentLocation() {
        return WLocation.getSharedInstance().haveLocation();
    }

    /**
     * The default of 500 applies until setMinLocNoise() stores a value.
     */
    public static int minLocNoise() {
        return WPrefs.getPrefs().getInt(MINIMUM_LOCATION_NOISE_KEY, 500);
    }

    public static void setMinLocNoise(int mln) {
        WPrefs.put(MINIMUM_LOCATION_NOISE_KEY, mln, true);
    }

    public static boolean isLocationPermissionGranted() {
        return getPrefs().getBoolean("location_permission_granted", false);
    }

    public static void setLocationPermissionGranted(boolean granted) {
        put("location_permission_granted", granted, false);
    }

    public static boolean hasShownLocationPermissionRationale() {
        return getPrefs().getBoolean("has_shown_location_permission_rationale", false);
    }

    public static void setHasShownLocationPermissionRationale(boolean hasShown) {
        put("has_shown_location_permission_rationale", hasShown, false);
    }

    public static void setLocationUpdateIntervalMillis(long interval) {
        put("location_update_interval", interval, true);
    }

    public static long getLocationUpdateIntervalMillis() {
        // Returns 0 when no interval has been set.
        return getPrefs().getLong("location_update_interval", 0L);
    }

    public static int getRateAppPromptCount() {
        return getPrefs().getInt("rate_app_prompt_count", 0);
    }

    public static void incrementRateAppPromptCount() {
        put("rate_app_prompt_count", getRateAppPromptCount() + 1, true);
    }

    public static void setUserRatedAppWhenPrompted(boolean rated) {
        put("user_rated_app", rated, true);
    }

    public static boolean userRatedAppWhenPrompted() {
        return getPrefs().getBoolean("user_rated_app", false);
    }

    public static long getRateTheAppDialogShownDate() {
        return getPrefs().getLong("rate_dialog_shown", 0);
    }

    public static void setRateTheAppDialogShownDate(long date) {
        put("rate_dialog_shown", date, true);
    }

    public static int getRateFeedBackPromptCount() {
        return getPrefs().getInt("rate_feedback_prompt_count", 0);
    }

    public static void incrementRateFeedBackPromptCount() {
        put("rate_feedback_prompt_count", getRateFeedBackPromptCount() + 1, true);
    }

    public static boolean hasCompletedAppRateDialog() {
        return getPrefs().getBoolean("has_rated_app", false);
    }

    /**
     * Only ever writes true; in this class only clear() removes the flag again.
     */
    public static void setAppRateDialogCompleted() {
        put("has_rated_app", true, true);
    }

    /**
     * Removes every preference key, including the cached device id hashes, which the next
     * getDeviceIdMd5() or getDeviceIdSha1() call recomputes. The ban list file is not touched, and
     * the cached prefs reference stays valid.
     */
    public static void clear() {
        getPrefs().edit().clear().commit();
    }

    public static boolean showMyFeedInGroupsTab() {
        return getPrefs().getBoolean("show_my_feed_in_groups_tab", false);
    }

    public static void setShowMyFeedInGroupsTab(boolean show) {
        put("show_my_feed_in_groups_tab", show, false);
    }

    /**
     * Depends only on whether the key exists, not on its value; firstCreate() adds it with a
     * backup notice.
     */
    public static boolean isFirstCreate() {
        return !getPrefs().contains("firstcreate");
    }

    public static void firstCreate() {
        WPrefs.put("firstcreate", true, true);
    }


    /**
     * True until firstlaunch(false) stores otherwise.
     */
    public static boolean firstlaunch() {
        return getPrefs().getBoolean("sFirstLaunch", true);
    }

    public static void firstlaunch(boolean b) {
        WPrefs.put("sFirstLaunch", b, false);
    }

    public static boolean isUrban() {
        return getPrefs().getBoolean("is_urban", false);
    }

    public static void isUrban(boolean urban) {
        put("is_urban", urban, true);
    }


    /**
     * Reads the list that banlist(Context, ArrayList) serialized into the private file "bl".
     * Returns null when the file does not exist yet or cannot be read or deserialized; each
     * failure is logged and reported to Crashlytics.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> banlist(Context context) {
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(context.openFileInput("bl"));
            // Unchecked cast: the element type is not verified at this point.
            ArrayList<String> value = (ArrayList<String>) ois.readObject();
            ois.close();
            return value;
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e("WPrefs", "exception: " + e);
        } catch (OptionalDataException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e("WPrefs", "exception: " + e);
        } catch (ClassNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e("WPrefs", "exception: " + e);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.e("WPrefs", "exception: " + e);
        }
        return null;
    }

    /**
     * Serializes the whole list into "bl" and replaces any earlier contents; MODE_PRIVATE limits
     * the file to this app. Failures are reported to Crashlytics and otherwise ignored.
     */
    public static void banlist(Context context, ArrayList<String> list) {
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(context.openFileOutput("bl", Context.MODE_PRIVATE));
            oos.writeObject(list);
            oos.close();
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shared write path: commit() writes synchronously to storage before returning, and bBackup
     * true also tells the backup manager that the data changed. The overloads differ only in the
     * value type.
     */
    public static void put(String s, int i, boolean bBackup) {
        WPrefs.getPrefs().edit().putInt(s, i).commit();
        if (bBackup) {
            Whisper.wBackupMgr.dataChanged();
        }
    }

    public static void put(String s, boolean b, boolean bBackup) {
        WPrefs.getPrefs().edit().putBoolean(s, b).commit();
        if (bBackup) {
            Whisper.wBackupMgr.dataChanged();
        }
    }

    public static void put(String s, String s1, boolean bBackup) {
        WPrefs.getPrefs().edit().putString(s, s1).commit();
        if (bBackup) {
            Whisper.wBackupMgr.dataChanged();
        }
    }

    public static void put(String s, long l, boolean bBackup) {
        WPrefs.getPrefs().edit().putLong(s, l).commit();
        if (bBackup) {
            Whisper.wBackupMgr.dataChanged();
        }
    }

    /**
     * The float overload, used for the cached coordinates and the goal percentage.
     */
    public static void put(String s, float f, boolean bBackup) {
        WPrefs.getPrefs().edit().putFloat(s, f).commit();
        if (bBackup) {
            Whisper.wBackupMgr.dataChanged();
        }
    }


    /**
     * get shared preferences for this app
     * @return shared preferences
     */
    public static SharedPreferences getPrefs() {
        // Lazy init without synchronization. Concurrent first calls may each fetch the prefs, and
        // the platform returns the same default instance for both. Whisper.getAppContext() must be
        // available before the first call.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext());
        }
        return prefs;
    }

    /**
     * On a new day the count restarts at 1; otherwise it is incremented. The success timestamp is
     * written last, so the next isNewAdDay() compares against today.
     */
    public static void incrementNumAdsToday() {
        if (isNewAdDay()) {
            // if new ad day, reset num ads to 1
            put ("num_ads_today", 1, false);
        } else {
            put("num_ads_today", getNumAdsToday() + 1, false);
        }
        setLastSuccessfulAdTimestamp(System.currentTimeMillis());
    }

    /**
     * Has a side effect: on a new day it writes 0 before returning, so a count from an earlier day
     * is never returned.
     */
    public static int getNumAdsToday() {
        if (isNewAdDay()) {
            // if new ad day, reset num ads to zero
            put ("num_ads_today", 0, false);
            return 0;
        }
        return getPrefs().getInt("num_ads_today", 0);
    }

    /**
     * Compares only the day of month of now and of the last successful ad, both in the local time
     * zone.
     */
    private static boolean isNewAdDay() {
        Calendar current_day = new GregorianCalendar();
        current_day.setTime(new Date());
        Calendar last_ad_day = new GregorianCalendar();
        last_ad_day.setTime(new Date(WPrefs.getLastSuccessfulAdTimestamp()));
        return current_day.get(Calendar.DAY_OF_MONTH) != last_ad_day.get(Calendar.DAY_OF_MONTH);
    }

    // Ads
    public static void setHasLimitedAdTracking(boolean hasLimitedAdTracking) {
        put("limited_ad_tracking", hasLimitedAdTracking, false);
    }

    public static boolean hasLimitedAdTracking() {
        return getPrefs().getBoolean("limited_ad_tracking", false);
    }

    public static void setHasShownSearchToggleTooltip(boolean hasShown) {
        put("has_shown_search_toggle_tooltip", hasShown, true);
    }

    public static boolean hasShownSearchToggleTooltip() {
        return getPrefs().getBoolean("has_shown_search_toggle_tooltip", false);
    }

    public static void setDFPTags(String tags) {
        put("dfp_tags", tags, false);
    }

    public static String getDFPTags() {
        return getPrefs().getString("dfp_tags", "");
    }

    public static void setGoalUserCountPercentage(float percentage) {
        put("goal_user_count_percentage", percentage, false);
    }

    public static float getGoalUserCountPercentage() {
        // 0.9 is returned while no percentage has been stored.
        return getPrefs().getFloat("goal_user_count_percentage", 0.9f);
    }

    public static void setDefaultSearchType(String defaultSearchType) {
        put("default_search_type", defaultSearchType, true);
    }

    public static String getDefaultSearchType() {
        return getPrefs().getString("default_search_type", "");
    }

    public static boolean getPostedTokenForDiscardedUser() {
        return getPrefs().getBoolean("posted_token_for_discarded_user", false);
    }

    public static void setPostedTokenForDiscardedUser(boolean posted) {
        put("posted_token_for_discarded_user", posted, false);
    }

    public static boolean hasOpenedCreateTribeCell() {
        return getPrefs().getBoolean("has_opened_create_tribe_cell", false);
    }

    public static void setHasOpenedCreateTribeCell(boolean opened) {
        put("has_opened_create_tribe_cell", opened, false);
    }

    /**
     * 0 until a count has been stored.
     */
    public static int getCreateCountForSwipeNux() {
        return getPrefs().getInt("create_count_for_swipe_nux", 0);
    }

    public static void setCreateCountForSwipeNux(int count) {
        put("create_count_for_swipe_nux", count, true);
    }

    public static boolean hasDismissedEmptySchoolFeed() {
        return getPrefs().getBoolean("dismissed_empty_school_feed", false);
    }

    public static void dontPromptRateChatAfterBlocking(boolean dontPrompt) {
        put("dont_prompt_rate_chat_after_blocking", dontPrompt, false);
    }

    public static boolean dontPromptRateChatAfterBlocking() {
        return getPrefs().getBoolean("dont_prompt_rate_chat_after_blocking", false);
    }

    public static void dontPromptRateChatAfterFavoriting(boolean dontPrompt) {
        put("dont_prompt_rate_chat_after_favoriting", dontPrompt, false);
    }

    public static boolean dontPromptRateChatAfterFavoriting() {
        return getPrefs().getBoolean("dont_prompt_rate_chat_after_favoriting", false);
    }
    public static void dontPromptRateChatAfterDeleting(boolean dontPrompt) {
        put("dont_prompt_rate_chat_after_deleting", dontPrompt, false);
    }

    public static boolean dontPromptRateChatAfterDeleting() {
        return getPrefs().getBoolean("dont_prompt_rate_chat_after_deleting", false);
    }

    /**
     * Each permission gets its own key, for example
     * "permission_permanently_denied_android.permission.CAMERA".
     */
    public static boolean isPermissionPermanentlyDenied(@NonNull String permission) {
        return getPrefs().getBoolean("permission_permanently_denied_" + permission, false);
    }

    public static void setPermissionPermanentlyDenied(@NonNull String permission, boolean denied) {
        put("permission_permanently_denied_" + permission, denied, false);
    }

    public static void setHasOpenedAddSchoolCell(boolean opened) {
        put("has_opened_add_school_cell", opened, false);
    }

    public static boolean hasOpenedAddSchoolCell() {
        return getPrefs().getBoolean("has_opened_add_school_cell", false);
    }

    public static void setHasOpenedAddTribeCell(boolean opened) {
        put("has_opened_add_tribe_cell", opened, false);
    }

    public static boolean hasOpenedAddTribeCell() {
        return getPrefs().getBoolean("has_opened_add_tribe_cell", false);
    }

    public static void setHasDismissedAddMySchoolButton(boolean dismissed) {
        put("dismissed_add_my_school", dismissed, true);
    }

    public static boolean hasDismissedAddMySchoolButton() {
        return getPrefs().getBoolean("dismissed_add_my_school", false);
    }

    /**
     * Returns the string "none" when unset, not null; the gender accessor does the same.
     */
    public static String profileMyAge() {
        return getPrefs().getString("profile_my_age", "none");
    }

    public static void profileMyAge(String value) {
        put("profile_my_age", value, true);
    }

    public static String profileMyGender() {
        return getPrefs().getString("profile_my_gender", "none");
    }

    public static void profileMyGender(String value) {
        put("profile_my_gender", value, true);
    }

    public static void setHasShownCreateTaggerTutorial(boolean hasShown) {
        put("has_shown_create_tagger_tutorial", hasShown, true);
    }

    public static boolean hasShownCreateTaggerTutorial() {
        return getPrefs().getBoolean("has_shown_create_tagger_tutorial", false);
    }
    /**
     * -1 while no camera id has been stored.
     */
    public static int getCameraID() {
        return WPrefs.getPrefs().getInt("camera_id", -1);
    }

    public static void setCameraID(int i) {
        WPrefs.put("camera_id", i, false);
    }

    public static void setHasShownFeedPromoteTooltip(boolean hasShown) {
        put("has_shown_feed_promote_tooltip", hasShown, false);
    }

    public static boolean hasShownFeedPromoteTooltip() {
        return getPrefs().getBoolean("has_shown_feed_promote_tooltip", false);
    }

    public static void setHasShownFeedJoinTooltip(boolean hasShown) {
        put("has_shown_feed_join_tooltip", hasShown, false);
    }

    public static boolean hasShownFeedJoinTooltip() {
        return getPrefs().getBoolean("has_shown_feed_join_tooltip", false);
    }

    /**
     * -1 marks that no install date is stored; the update time uses the same marker.
     */
    public static long getAppInstallDate() {
        return getPrefs().getLong("app_install_date", -1L);
    }

    public static void setAppInstallDate(long installDate) {
        put("app_install_date", installDate, false);
    }

    public static long getAppUpdateTime() {
        return getPrefs().getLong("app_update_time", -1L);
    }

    public static void setAppUpdateTime(long appUpdateTime) {
        put("app_update_time", appUpdateTime, false);
    }

    public static boolean hasShownChatTutorial() {
        return getPrefs().getBoolean("has_shown_chat_tutorial", false);
    }

    public static void hasShownChatTutorial(boolean hasShown) {
        put("has_shown_chat_tutorial", hasShown, true);
    }

    public static boolean hasShownPromotedTabNux() {
        return getPrefs().getBoolean("has_shown_promoted_tab_nux", false);
    }

    public static void hasShownPromotedTabNux(boolean hasShown) {
        put("has_shown_promoted_tab_nux", hasShown, true);
    }

    public static void setLaunchTab(String tab) {
        put("launch_tab", tab, true);
    }

    public static String getLaunchTab() {
        return getPrefs().getString("launch_tab", "");
    }

    public static void setWasRestartedFor412(boolean wasRestarted) {
        put("restarted_for_412", wasRestarted, true);
    }

    public static boolean wasRestartedFor412() {
        return getPrefs().getBoolean("restarted_for_412", false);
    }

    /**
     * The primitive read is boxed, so the result is never null.
     */
    public static Boolean allowVideoCreate() {
        return getPrefs().getBoolean("allow_video_create", false);
    }

    public static void setAllowVideoCreate(boolean allow) {
        put("allow_video_create", allow, true);
    }

    public static void setAppShareImageUrl(String url) {
        put("app_share_image_url", url, true);
    }

    public static String getAppShareImageUrl() {
        return getPrefs().getString("app_share_image_url", "http://android.app.example/share-v2.png");
    }

    public static boolean isAdsStagingEnabled() {
        return getPrefs().getBoolean("ads_staging", false);
    }

    public static void setAdsStagingEnabled(boolean enabled) {
        put("ads_staging", enabled, false);
    }

    /**
     * Ads default to enabled until false is stored.
     */
    public static boolean adsEnabled() {
        return getPrefs().getBoolean("ads_enabled", true);
    }

    public static void setAdsEnabled(boolean enabled) {
        put("ads_enabled", enabled, false);
    }

    /**
     * Three states: null when nothing was ever recorded, otherwise the stored boolean.
     */
    public static Boolean getLastUpdatedLimitedAdTracking() {
        if (getPrefs().contains("last_updated_limited_ad_tracking")) {
            return getPrefs().getBoolean("last_updated_limited_ad_tracking", false);
        } else {
            return null;
        }
    }

    public static void setLastUpdatedLimitedAdTracking(boolean hasLimitedAdTracking) {
        put("last_updated_limited_ad_tracking", hasLimitedAdTracking, false);
    }

    public static String getLastUpdatedFcmPushTokenForWhisper() {
        return getPrefs().getString("last_updated_fcm_push_token_for_whisper", "");
    }

    public static void setLastUpdatedFcmPushTokenForWhisper(String token) {
        put("last_updated_fcm_push_token_for_whisper", token, false);
    }

    public static String getLastUpdatedFcmPushTokenForTigerText() {
        return getPrefs().getString("last_updated_fcm_push_token_for_tiger_text", "");
    }

    public static void setLastUpdatedFcmPushTokenForTigerText(String token) {
        put("last_updated_fcm_push_token_for_tiger_text", token, false);
    }

    public static String getLastUpdatedAaid() {
        return getPrefs().getString("last_updated_aaid", "");
    }

    public static void setLastUpdatedAaid(String token) {
        put("last_updated_aaid", token, false);
    }

    public static boolean hasShownChatFavoritePrompt() {
        return getPrefs().getBoolean("has_shown_chat_favorite_prompt", false);
    }

    public static void hasShownChatFavoritePrompt(boolean hasShown) {
        put("has_shown_chat_favorite_prompt", hasShown, true);
    }

    public static long getLastTrackedAppBackupTime() {
        return getPrefs().getLong("last_tracked_backup_time", 0L);
    }

    public static void setLastTrackedAppBackupTime(long lastTrackedAppBackupTime) {
        put("last_tracked_backup_time", lastTrackedAppBackupTime, false);
    }

    public static boolean getAppRestoreFailed() {
        return getPrefs().getBoolean("app_restore_failed", false);
    }

    public static void setAppRestoreFailed(boolean failed) {
        put("app_restore_failed", failed, false);
    }

    /**
     * Returns null when no restore exception has been stored.
     */
    public static String getAppRestoreException() {
        return getPrefs().getString("app_restore_exception", null);
    }

    public static void setAppRestoreException(String exception) {
        put("app_restore_exception", exception, false);
    }

    public static boolean getSelectedOverEighteen() {
        return getPrefs().getBoolean("selected_over_eighteen", false);
    }

    public static void setSelectedOverEighteen(boolean over18) {
        put("selected_over_eighteen", over18, true);
    }

    public static String getPublicKeyAsString() {
        return getPrefs().getString("public_key", "");
    }

    public static void setPublicKeyAsString(String key) {
        put("public_key", key, true);
    }

    public static String getPrivateKeyAsString() {
        return getPrefs().getString("private_key", "");
    }

    public static void setPrivateKeyAsString(String key) {
        put("private_key", key, true);
    }

    public static String getSessionToken() {
        return getPrefs().getString("session_token", "");
    }

    public static void setSessionToken(String token) {
        put("session_token", token, true);
    }

    public static boolean isDVBypassEnabled() {
        return getPrefs().getBoolean("dv_bypass", false);
    }

    public static void setDVBypassEnabled(boolean enabled) {
        put("dv_bypass", enabled, false);
    }

    public static boolean isGdprForced() {
        return getPrefs().getBoolean("gdpr_forced", false);
    }

    public static void setGdprForced(boolean forced) {
        put("gdpr_forced", forced, false);
    }

    public static boolean shouldShowBannerRefreshIndicator() {
        return WPrefs.getPrefs().getBoolean("show_banner_refresh_indicator", false);
    }

    public static void setShouldShowBannerRefreshIndicator(boolean show) {
        WPrefs.put("show_banner_refresh_indicator", show, false);
    }

    public static boolean waitingOnOldVersionUpgrade() {
        return getPrefs().getBoolean("waiting_on_old_version_upgrade", false);
    }

    public static void waitingOnOldVersionUpgrade(boolean waiting) {
        put("waiting_on_old_version_upgrade", waiting, true);
    }
    
    public static boolean waitingOnGooglePlayServicesVersionUpgrade() {
        return getPrefs().getBoolean("waiting_on_google_play_services_version_upgrade", false);
    }

    public static void waitingOnGooglePlayServicesVersionUpgrade(boolean waiting) {
        put("waiting_on_google_play_services_version_upgrade", waiting, true);
    }

    public static void setAppVersionFromServer(String appVersionFromServer) {
        put("app_version_from_server", appVersionFromServer, false);
    }

    public static String getAppVersionFromServer() {
        return getPrefs().getString("app_version_from_server", "");
    }

    /**
     * Returns null when no override is set.
     */
    public static String getAdsCohortOverride() {
        return getPrefs().getString("ads_cohort_override", null);
    }

    public static void setAdsCohortOverride(String adsCohortOverride) {
        put("ads_cohort_override", adsCohortOverride, false);
    }

    public static boolean isEmulator() {
        return getPrefs().getBoolean("mulador", false);
    }

    public static void setIsEmulator(boolean isEmulator) {
        put("mulador", isEmulator, false);
    }

    public static void setEmulatorHeader(String emulatorHeader) {
        put("mulador_header", emulatorHeader, false);
    }

    public static String getEmulatorHeader() {
        // The default argument is evaluated on every call, so getDeviceIdSha1() runs even when a
        // header is stored, and on first use it also caches the hash.
        return getPrefs().getString("mulador_header", getDeviceIdSha1());
    }

    public static void setAnaTags(String anaTags) {
        put("ana_tags", anaTags, false);
    }

    public static String getAnaTags() {
        return getPrefs().getString("ana_tags", "");
    }

    public static void setMpEndpoint(String mpEndpoint) {
        put("mp_endpoint", mpEndpoint, false);
    }

    public static void setShouldAutoSubscribeFeedsLocation(boolean shouldAutoSubscribe) {
        put("auto_subscribe_feeds_location", shouldAutoSubscribe, true);
    }

    /**
     * Hashes the platform ANDROID_ID once and caches the hash without a backup notice; later calls
     * return the cached hash even if the platform id changes, until clear() removes it.
     */
    public static String getDeviceIdMd5() {
        String md5 = getPrefs().getString("device_id_md5", null);
        if (md5 == null) {
            md5 = Hashes.md5Hex(Settings.Secure.getString(Whisper.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            WPrefs.put("device_id_md5", md5, false);
        }
        return md5;
    }

    /**
     * Same caching as getDeviceIdMd5, under a separate key with Hashes.sha1Hex.
     */
    public static String getDeviceIdSha1() {
        String sha1 = getPrefs().getString("device_id_sha1", null);
        if (sha1 == null) {
            sha1 = Hashes.sha1Hex(Settings.Secure.getString(Whisper.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            WPrefs.put("device_id_sha1", sha1, false);
        }
        return sha1;
    }

    /**
     * Returns null until a device id has been stored.
     */
    public static String getLastUpdatedDeviceId() {
        return getPrefs().getString("last_updated_device_id", null);
    }

    public static void setLastUpdatedDeviceId(String deviceId) {
        put("last_updated_device_id", deviceId, false);
    }

    /**
     * Returns an empty string until JSON has been stored; the places accessor does the same.
     */
    public static String getCreateFontsJSONString() {
        return getPrefs().getString("verify_create_fonts_json", "");
    }

    public static void setCreateFontsJSONString(String json) {
        put("verify_create_fonts_json", json, false);
    }

    public static String getCreatePlacesJsonString() {
        return getPrefs().getString("create_places_json", "");
    }

    public static void setCreatePlacesJsonString(String json) {
        put("create_places_json", json, false);
    }

    public static boolean isBannedFromMessaging() {
        return getPrefs().getBoolean("banned_from_messaging", false);
    }

    public static void setBannedFromMessaging(boolean banned) {
        put("banned_from_messaging", banned, true);
    }

    public static String getFlashMode() {
        return getPrefs().getString("flash_mode", "");
    }

    public static void setFlashMode(String mode) {
        put("flash_mode", mode, false);
    }

    public static boolean inboxHeaderExpand() {
        return getPrefs().getBoolean("inbox_header_expand", true);
    }

    public static void inboxHeaderExpand(boolean expand) {
        put("inbox_header_expand", expand, true);
    }

    // played animation names are kept as one "/"-terminated list
    public static void addHasBeenPlayedAnimation(String animation) {
        // The check is a substring match over the whole stored string, so a name contained in an
        // already stored name counts as played and is not added. Example: stored "intro/", adding
        // "outro" gives "intro/outro/".
        String played = getPrefs().getString("has_been_played_animations", "");
        if (!played.contains(animation)) {
            put("has_been_played_animations", played + animation + "/", false);
        }
    }

    /**
     * Uses the same substring test as addHasBeenPlayedAnimation().
     */
    public static boolean isAnimationHasBeenPlayed(String animation) {
        return getPrefs().getString("has_been_played_animations", "").contains(animation);
    }

    public static boolean shouldAllowMaliciousDfpRedirects() {
        return getPrefs().getBoolean("allow_malicious_dfp_redirects", false);
    }

    public static void setShouldAllowMaliciousDfpRedirects(boolean allowed) {
        put("allow_malicious_dfp_redirects", allowed, false);
    }

    public static boolean shouldAllowMaliciousDfpMraid() {
        return getPrefs().getBoolean("allow_malicious_dfp_mraid", false);
    }

    public static void setShouldAllowMaliciousDfpMraid(boolean allowed) {
        put("allow_malicious_dfp_mraid", allowed, false);
    }

    public static boolean isAnaMaliciousAdsAllowed() {
        return getPrefs().getBoolean("ana_malicious_ads_allowed", false);
    }

    public static void setAnaMaliciousAdsAllowed(boolean allowed) {
        put("ana_malicious_ads_allowed", allowed, false);
    }
}
