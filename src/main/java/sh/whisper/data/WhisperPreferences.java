/*
 * Stores the app's settings, counters, tokens and cached values as static key-value entries in the
 * default SharedPreferences of the Whisper application instance. It also keeps a block list in a
 * separate serialized file. Each getter reads through getPreferences, which creates the store on
 * first use and caches it. Each setter goes through one of the put*Pref helpers, which commit
 * synchronously and, when their backUp flag is true, tell Whisper.wBackupMgr that data changed.
 * Some reads also write: the device-id hashes, the ad-day counter and the location coordinates
 * store derived values back. Two day bitmasks record on which recent days updateLookbackWindow and
 * updateRatingLookbackWindow recorded a heartbeat.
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
import sh.whisper.util.Hashes;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WhisperPreferences
{
	private static final String PREFS_NAME = "WPrefs";
	/**
	 * Keys under which getLatitude and getLongitude cache the coordinates they return, stored as
	 * floats; isLocationReady reads both of them when there is no live fix.
	 */
	private static final String LATITUDE_PREFS_KEY = "lattitude_prefs_key";
	private static final String LONGITUDE_PREFS_KEY = "longitude_prefs_key";
	/**
	 * Key for the accuracy threshold in meters, below which live coordinates get noise added;
	 * getMinimumLocationNoise reads it with a default of 500.
	 */
	private static final String MIN_LOCATION_NOISE_PREFS_KEY = "minimum_location_noise_prefs_key";

	/**
	 * Filled by getPreferences on its first call and reused after that, so every read and write
	 * here goes through one SharedPreferences instance.
	 */
	private static SharedPreferences preferences;

	/**
	 * The default is CURRENT_VERSION, so a store with no lastversion key reads as this build's
	 * version until setLastVersion stores another number.
	 */
	public static int getLastVersion()
	{
		return getPreferences().getInt("lastversion", CURRENT_VERSION);
	}

	public static void setLastVersion(int version)
	{
		putIntPref("lastversion", version, false);
	}

	public static String getUid()
	{
		return getPreferences().getString("sh.whisper.uid", null);
	}

	/**
	 * Reads true until a value is stored; its setter passes backUp true, so a restored backup
	 * brings the stored value back too.
	 */
	public static boolean isServerNeedsMigrationVersion()
	{
		return getPreferences().getBoolean("server_needs_migration_version", true);
	}

	public static void setServerNeedsMigrationVersion(boolean b)
	{
		putBooleanPref("server_needs_migration_version", b, true);
	}

	/**
	 * Written with backUp true, so the uid is part of what Whisper.wBackupMgr is told has changed;
	 * getUid returns null when it was never set.
	 */
	public static void setUid(String uid)
	{
		putStringPref("sh.whisper.uid", uid, true);
	}

	/**
	 * Java evaluates the default argument before the lookup, so each call runs getDeviceIdSha1,
	 * which computes and caches that hash on its first run even when mulador_header is already
	 * set.
	 */
	public static String getMuladorHeader()
	{
		return getPreferences().getString("mulador_header", getDeviceIdSha1());
	}

	public static void setMuladorHeader(String header)
	{
		putStringPref("mulador_header", header, false);
	}

	public static boolean isMulador()
	{
		return getPreferences().getBoolean("mulador", false);
	}

	public static void setMulador(boolean b)
	{
		putBooleanPref("mulador", b, false);
	}

	public static boolean isDvBypass()
	{
		return getPreferences().getBoolean("dv_bypass", false);
	}

	public static void setDvBypass(boolean b)
	{
		putBooleanPref("dv_bypass", b, false);
	}

	public static void setAdsCohortOverride(String value)
	{
		putStringPref("ads_cohort_override", value, false);
	}

	public static String getAdsCohortOverride()
	{
		return getPreferences().getString("ads_cohort_override", null);
	}

	/**
	 * The stored value is always true; needsFirstCreate looks only at whether the key exists.
	 */
	public static void markFirstCreate()
	{
		putBooleanPref("firstcreate", true, true);
	}

	/**
	 * True only while the firstcreate key is absent: after markFirstCreate it stays false until
	 * the key is removed, and clearAll is the shown call that removes it.
	 */
	public static boolean needsFirstCreate()
	{
		return !getPreferences().contains("firstcreate");
	}

	/**
	 * A store with no sFirstLaunch key reads as a first launch; setFirstLaunch(false) turns that
	 * off, and it is not flagged for backup.
	 */
	public static boolean isFirstLaunch()
	{
		return getPreferences().getBoolean("sFirstLaunch", true);
	}

	public static void setFirstLaunch(boolean firstLaunch)
	{
		putBooleanPref("sFirstLaunch", firstLaunch, false);
	}

	public static String getNickname(Context context)
	{
		return getPreferences().getString("nickname", null);
	}

	public static void setNickname(Context context, String nickname)
	{
		// The nickname is flagged for backup, while old_nickname below is written without the
		// backup signal.
		putStringPref("nickname", nickname, true);
	}

	public static void setOldNickname(Context context, String nickname)
	{
		putStringPref("old_nickname", nickname, false);
	}

	public static boolean isAdsEnabled()
	{
		return getPreferences().getBoolean("ads_enabled", true);
	}

	public static void setAdsEnabled(boolean enabled)
	{
		putBooleanPref("ads_enabled", enabled, false);
	}

	public static boolean isAdsStaging()
	{
		return getPreferences().getBoolean("ads_staging", false);
	}

	public static void setAdsStaging(boolean staging)
	{
		putBooleanPref("ads_staging", staging, false);
	}

	/**
	 * Millisecond time of the last incrementNumAdsToday call; 0 when none was recorded, which
	 * isNewAdDay turns into a date at the epoch.
	 */
	private static long getLastSuccessfulAdTimestamp()
	{
		return getPreferences().getLong("last_successful_ad_timestamp", 0);
	}

	private static void setLastSuccessfulAdTimestamp(long timestamp)
	{
		putLongPref("last_successful_ad_timestamp", timestamp, false);
	}

	/**
	 * A new ad day resets the stored count to 0 on this read, so the reset happens at the first
	 * read or increment of a new day rather than at midnight.
	 */
	public static int getNumAdsToday()
	{
		if (isNewAdDay())
		{
			putIntPref("num_ads_today", 0, false);
			return 0;
		}
		else
		{
			return getPreferences().getInt("num_ads_today", 0);
		}
	}

	/**
	 * On a new ad day the count starts again at 1 instead of adding to the earlier day's total.
	 */
	public static void incrementNumAdsToday()
	{
		if (isNewAdDay())
		{
			putIntPref("num_ads_today", 1, false);
		}
		else
		{
			// getNumAdsToday checks the day again here; it gets the same answer as the check above
			// because the timestamp has not moved yet.
			putIntPref("num_ads_today", getNumAdsToday() + 1, false);
		}

		// Stamping the time after the count is what makes later calls on the same day see
		// isNewAdDay as false. Example: ads on the 12th at 9:00 and 15:00 store counts 1 and then
		// 2, and a read on the 13th returns 0.
		setLastSuccessfulAdTimestamp(System.currentTimeMillis());
	}

	/**
	 * Compares the day-of-month field of the current time with the day-of-month field of the last
	 * successful ad timestamp, both in the device's default time zone.
	 */
	private static boolean isNewAdDay()
	{
		final Calendar calNow = new GregorianCalendar();
		calNow.setTime(new Date());

		final Calendar calLast = new GregorianCalendar();
		calLast.setTime(new Date(getLastSuccessfulAdTimestamp()));

		return calNow.get(Calendar.DATE) != calLast.get(Calendar.DATE);
	}

	/**
	 * Hashes Settings.Secure.ANDROID_ID with Hashes.md5Hex on the first call and caches the hex
	 * text under device_id_md5; later calls return the cached string without using the content
	 * resolver.
	 */
	public static String getDeviceIdMd5()
	{
		String key = "device_id_md5";
		String res = getPreferences().getString(key, null);

		if (res == null)
		{
			res = Hashes.md5Hex(Settings.Secure.getString(Whisper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
			putStringPref(key, res, false);
		}

		return res;
	}

	/**
	 * Same lazy caching as getDeviceIdMd5, using Hashes.sha1Hex and the device_id_sha1 key;
	 * getMuladorHeader falls back to this value.
	 */
	public static String getDeviceIdSha1()
	{
		String key = "device_id_sha1";
		String res = getPreferences().getString(key, null);

		if (res == null)
		{
			res = Hashes.sha1Hex(Settings.Secure.getString(Whisper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
			putStringPref(key, res, false);
		}

		return res;
	}

	public static String getSessionToken()
	{
		// The default is an empty string, not null, so callers test for emptiness rather than null
		// when there is no session.
		return getPreferences().getString("session_token", "");
	}

	public static void setSessionToken(String session_token)
	{
		putStringPref("session_token", session_token, true);
	}

	public static boolean isWaitingOnOldVersionUpgrade()
	{
		return getPreferences().getBoolean("waiting_on_old_version_upgrade", false);
	}

	public static void setWaitingOnOldVersionUpgrade(boolean b)
	{
		putBooleanPref("waiting_on_old_version_upgrade", b, true);
	}

	public static String getPuid()
	{
		return getPreferences().getString("puid", null);
	}

	public static void setPuid(String puid)
	{
		putStringPref("puid", puid, true);
	}

	public static boolean isSelectedOverEighteen()
	{
		return getPreferences().getBoolean("selected_over_eighteen", false);
	}

	public static void setSelectedOverEighteen(boolean over18)
	{
		putBooleanPref("selected_over_eighteen", over18, true);
	}

	public static String getFcmPushToken()
	{
		return getPreferences().getString("fcm_push_token", "");
	}

	public static void setFcmPushToken(String token)
	{
		putStringPref("fcm_push_token", token, false);
	}

	public static String getTtToken()
	{
		return getPreferences().getString("tt_token", null);
	}

	/**
	 * A null token is ignored, so this setter can replace the stored value but cannot clear it;
	 * logout removes tt_token, tt_key and tt_secret directly.
	 */
	public static void setTtToken(String token)
	{
		if (token != null)
		{
			putStringPref("tt_token", token, false);
		}
	}

	public static String getTtKey()
	{
		return getPreferences().getString("tt_key", null);
	}

	/**
	 * As with setTtToken, null leaves the stored key in place.
	 */
	public static void setTtKey(String key)
	{
		if (key != null)
		{
			putStringPref("tt_key", key, false);
		}
	}

	public static String getTtSecret()
	{
		return getPreferences().getString("tt_secret", null);
	}

	/**
	 * As with setTtToken, null leaves the stored secret in place.
	 */
	public static void setTtSecret(String secret)
	{
		if (secret != null)
		{
			putStringPref("tt_secret", secret, false);
		}
	}

	public static String getTuToken()
	{
		return getPreferences().getString("tutoken", null);
	}

	/**
	 * Unlike the tt setters there is no null check here, so the value passed in is handed to
	 * putString as it is.
	 */
	public static void setTuToken(String token)
	{
		putStringPref("tutoken", token, false);
	}

	public static String getTuSecret()
	{
		return getPreferences().getString("tusecret", null);
	}

	public static void setTuSecret(String secret)
	{
		putStringPref("tusecret", secret, false);
	}

	public static String getTwToken()
	{
		return getPreferences().getString("twtoken", null);
	}

	public static void setTwToken(String token)
	{
		putStringPref("twtoken", token, false);
	}

	public static String getTwSecret()
	{
		return getPreferences().getString("twsecret", null);
	}

	public static void setTwSecret(String secret)
	{
		putStringPref("twsecret", secret, false);
	}

	public static boolean isInboxScrollToTop()
	{
		return getPreferences().getBoolean("inbox_scroll_to_top", false);
	}

	public static void setInboxScrollToTop(boolean inboxScrollToTop)
	{
		putBooleanPref("inbox_scroll_to_top", inboxScrollToTop, true);
	}

	/**
	 * A negative count is stored as 0, for example -3 becomes 0.
	 */
	public static void setTopLevelWhispers(int topLevelWhispers)
	{
		topLevelWhispers = Math.max(0, topLevelWhispers);
		putIntPref("top_level_whispers", topLevelWhispers, false);
	}

	/**
	 * Publishes refresh_activity_my_counts after the commit, so any listener that reads
	 * getTopLevelWhispers afterwards gets the updated count.
	 */
	public static void incrementTopLevelWhispers()
	{
		int topLevelWhispers = getPreferences().getInt("top_level_whispers", 0);
		putIntPref("top_level_whispers", topLevelWhispers + 1, false);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	/**
	 * Clamped at 0: a decrement from 0 stores 0, not -1.
	 */
	public static void decrementTopLevelWhispers()
	{
		int topLevelWhispers = getPreferences().getInt("top_level_whispers", 0);
		putIntPref("top_level_whispers", Math.max(0, topLevelWhispers - 1), false);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	public static int getTopLevelWhispers()
	{
		return getPreferences().getInt("top_level_whispers", 0);
	}

	/**
	 * Unlike incrementHearts and decrementHearts, this setter publishes no refresh event and does
	 * not clamp negative values.
	 */
	public static void setHearts(int hearts)
	{
		putIntPref("hearts", hearts, true);
	}

	public static void incrementHearts()
	{
		int hearts = getPreferences().getInt("hearts", 0);
		// Hearts writes pass backUp true, while the top_level_whispers and reply_whispers counters
		// are written without the backup signal.
		putIntPref("hearts", hearts + 1, true);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	public static void decrementHearts()
	{
		int hearts = getPreferences().getInt("hearts", 0);
		putIntPref("hearts", Math.max(0, hearts - 1), true);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	public static int getHearts()
	{
		return getPreferences().getInt("hearts", 0);
	}

	public static int getReplyWhispers()
	{
		return getPreferences().getInt("reply_whispers", 0);
	}

	/**
	 * Clamped the same way as setTopLevelWhispers: any negative argument is stored as 0.
	 */
	public static void setReplyWhispers(int replyWhispers)
	{
		replyWhispers = Math.max(0, replyWhispers);
		putIntPref("reply_whispers", replyWhispers, false);
	}

	public static void incrementReplyWhispers()
	{
		int replyWhispers = getPreferences().getInt("reply_whispers", 0);
		putIntPref("reply_whispers", replyWhispers + 1, false);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	public static void decrementReplyWhispers()
	{
		int replyWhispers = getPreferences().getInt("reply_whispers", 0);
		putIntPref("reply_whispers", Math.max(0, replyWhispers - 1), false);
		EventBus.publishEvent("refresh_activity_my_counts");
	}

	public static int getReplies()
	{
		return getPreferences().getInt("replies", 0);
	}

	public static int getConvoStarts()
	{
		return getPreferences().getInt("convo_starts", 0);
	}

	/**
	 * A read-then-write with no event published; two calls in a row from 4 leave 6.
	 */
	public static void incrementConvoStarts()
	{
		int convoStarts = getPreferences().getInt("convo_starts", 0);
		putIntPref("convo_starts", convoStarts + 1, true);
	}

	public static int getSubscribedFeedsCount()
	{
		return getPreferences().getInt("subscribed_feeds_count", 0);
	}

	/**
	 * Negatives are stored as 0, and the write is flagged for backup.
	 */
	public static void setSubscribedFeedsCount(int subscribedFeedsCount)
	{
		subscribedFeedsCount = Math.max(0, subscribedFeedsCount);
		putIntPref("subscribed_feeds_count", subscribedFeedsCount, true);
	}

	public static int getCrossedPaths()
	{
		return getPreferences().getInt("crossed_paths", 0);
	}

	public static void setCrossedPaths(int count)
	{
		putIntPref("crossed_paths", count, true);
	}

	public static boolean canChat()
	{
		return getPreferences().getBoolean("can_chat", false);
	}

	public static void setCanChat(boolean canChat)
	{
		putBooleanPref("can_chat", canChat, false);
	}

	public static boolean isBannedFromMessaging()
	{
		return getPreferences().getBoolean("banned_from_messaging", false);
	}

	public static void setBannedFromMessaging(boolean banned)
	{
		putBooleanPref("banned_from_messaging", banned, true);
	}

	public static boolean isCrossedPathsUnlocked()
	{
		return getPreferences().getBoolean("crossed_paths_unlocked", false);
	}

	public static void setCrossedPathsUnlocked(boolean unlocked)
	{
		putBooleanPref("crossed_paths_unlocked", unlocked, true);
	}

	public static boolean isLocationPermissionGranted()
	{
		return getPreferences().getBoolean("location_permission_granted", false);
	}

	public static void setLocationPermissionGranted(boolean permissionGranted)
	{
		putBooleanPref("location_permission_granted", permissionGranted, false);
	}

	/**
	 * Each permission id gets its own key: the prefix permission_permanently_denied_ with the id
	 * appended, so the id "camera" reads permission_permanently_denied_camera.
	 */
	public static boolean isPermissionPermanentlyDenied(@NonNull final String id)
	{
		return getPreferences().getBoolean("permission_permanently_denied_" + id, false);
	}

	public static void setPermissionPermanentlyDenied(@NonNull final String id, boolean b)
	{
		putBooleanPref("permission_permanently_denied_" + id, b, false);
	}

	public static boolean hasOpenedAddSchoolCell()
	{
		return getPreferences().getBoolean("has_opened_add_school_cell", false);
	}

	public static void setHasOpenedAddSchoolCell(boolean b)
	{
		putBooleanPref("has_opened_add_school_cell", b, false);
	}

	/**
	 * Uses the live location from WLocation when there is one. When its accuracy radius is smaller
	 * than getMinimumLocationNoise (500 by default), the latitude is replaced by the result of
	 * WUtil.randomizeLatitude. Example: an accuracy of 20 against 500 adds noise, while an
	 * accuracy of 800 returns the raw latitude.
	 */
	public static double getLatitude()
	{
		Location location = WLocation.getSharedInstance().getLocation();
		if (location != null)
		{
			double latitude = location.getLatitude();

			boolean didRandomize = false;
			if (location.getAccuracy() < getMinimumLocationNoise())
			{
				latitude = WUtil.randomizeLatitude(location.getLatitude());
				didRandomize = true;
			}

			// The value is cached after any noise is added, so the fallback branch below returns
			// the same position that callers were given.
			putFloatPref(LATITUDE_PREFS_KEY, (float) latitude, false);

			// An out-of-range latitude is only reported to Crashlytics, together with whether
			// noise was added; it is still returned and has already been cached.
			if (latitude < -90.0 || latitude > 90.0)
			{
				FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Latitude: " + latitude + ", randomized: " + didRandomize));
			}

			return latitude;
		}
		else
		{
			// With no live location this returns the last cached value widened from float, or 0.0
			// when nothing was ever cached.
			return getPreferences().getFloat(LATITUDE_PREFS_KEY, 0.0f);
		}
	}

	/**
	 * Follows the same steps as getLatitude; the randomizer is given the fix's latitude as well as
	 * its longitude.
	 */
	public static double getLongitude()
	{
		Location location = WLocation.getSharedInstance().getLocation();

		if (location != null)
		{
			double longitude = location.getLongitude();

			boolean didRandomize = false;
			if (location.getAccuracy() < getMinimumLocationNoise())
			{
				longitude = WUtil.randomizeLongitude(location.getLatitude(), location.getLongitude());
				didRandomize = true;
			}

			// The value is cached after any noise is added, which matches getLatitude.
			putFloatPref(LONGITUDE_PREFS_KEY, (float) longitude, false);

			// As in getLatitude, the range check only reports the value; the value is still
			// returned.
			if (longitude < -180.0 || longitude > 180.0)
			{
				FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Longitude: " + longitude + ", randomized: " + didRandomize));
			}

			return longitude;
		}
		else
		{
			// Falls back to the cached float, or 0.0 when none was stored.
			return getPreferences().getFloat(LONGITUDE_PREFS_KEY, 0.0f);
		}
	}

	/**
	 * Answers only whether WLocation holds a location now, ignoring the cached coordinates that
	 * isLocationReady also accepts.
	 */
	public static boolean isLocationReady2()
	{
		return WLocation.getSharedInstance().haveLocation();
	}

	public static boolean isLocationReady()
	{
		// Ready when WLocation has a location, or when both cached coordinates differ from 0. A
		// cached value of exactly 0.0 counts as missing, so with no live fix a stored latitude of
		// 0.0 reads as not ready.
		return WLocation.getSharedInstance().haveLocation() || (getPreferences().getFloat(LATITUDE_PREFS_KEY, 0.0f) != 0 && getPreferences().getFloat(LONGITUDE_PREFS_KEY, 0.0f) != 0);
	}

	public static void setMinimumLocationNoise(int meters)
	{
		// The threshold is in meters, is compared with Location.getAccuracy in getLatitude and
		// getLongitude, and is flagged for backup.
		putIntPref(MIN_LOCATION_NOISE_PREFS_KEY, meters, true);
	}

	public static int getMinimumLocationNoise()
	{
		return getPreferences().getInt(MIN_LOCATION_NOISE_PREFS_KEY, 500);
	}

	public static int getLocationSequenceId()
	{
		return getPreferences().getInt("location_sequence_id", 0);
	}

	public static void incrementLocationSequenceId()
	{
		// Read-then-write with backup; the counter starts at 0, so the first increment stores 1.
		putIntPref("location_sequence_id", getLocationSequenceId() + 1, true);
	}

	public static void incrementLogins()
	{
		int logins = getPreferences().getInt("logins", 0);
		// Counts logins from 0 with the backup flag set; no getter for this key appears here.
		putIntPref("logins", logins + 1, true);
	}

	public static String getVerifyCreateFontsJson()
	{
		return getPreferences().getString("verify_create_fonts_json", "");
	}

	public static void setVerifyCreateFontsJson(String verifyStickersJson)
	{
		putStringPref("verify_create_fonts_json", verifyStickersJson, false);
	}

	public static String getDefaultSearchType()
	{
		return getPreferences().getString("default_search_type", "");
	}

	public static void setDefaultSearchType(String defaultSearchType)
	{
		putStringPref("default_search_type", defaultSearchType, true);
	}

	public static String getLastSystemLocale()
	{
		return getPreferences().getString("last_system_locale", "");
	}

	public static void setLastSystemLocale(String lastSystemLocale)
	{
		putStringPref("last_system_locale", lastSystemLocale, true);
	}

	public static String getPin()
	{
		// Returns the string "unset" instead of null when no pin was stored; pin itself is not
		// backed up, while pin_exists and pin_enabled are.
		return getPreferences().getString("pin", "unset");
	}

	public static void setPin(String pin)
	{
		putStringPref("pin", pin, false);
	}

	public static void setPinExists(boolean b)
	{
		putBooleanPref("pin_exists", b, true);
	}

	public static boolean isPinExists()
	{
		return getPreferences().getBoolean("pin_exists", false);
	}

	public static void setPinEnabled(boolean enabled)
	{
		putBooleanPref("pin_enabled", enabled, true);
	}

	public static boolean isPinEnabled()
	{
		return getPreferences().getBoolean("pin_enabled", false);
	}

	public static String getLastUpdatedFcmPushTokenForWhisper()
	{
		return getPreferences().getString("last_updated_fcm_push_token_for_whisper", "");
	}

	public static void setLastUpdatedFcmPushTokenForWhisper(String lastUpdatedFcmPushTokenForWhisper)
	{
		putStringPref("last_updated_fcm_push_token_for_whisper", lastUpdatedFcmPushTokenForWhisper, false);
	}

	public static String getLastUpdatedFcmPushTokenForTigerText()
	{
		return getPreferences().getString("last_updated_fcm_push_token_for_tiger_text", "");
	}

	public static void setLastUpdatedFcmPushTokenForTigerText(String lastUpdatedFcmPushTokenForTigerText)
	{
		putStringPref("last_updated_fcm_push_token_for_tiger_text", lastUpdatedFcmPushTokenForTigerText, false);
	}

	public static String getLastUpdatedDeviceId()
	{
		return getPreferences().getString("last_updated_device_id", null);
	}

	public static void setLastUpdatedDeviceId(String id)
	{
		putStringPref("last_updated_device_id", id, false);
	}

	public static String getLastUpdatedAaid()
	{
		return getPreferences().getString("last_updated_aaid", "");
	}

	public static void setLastUpdatedAaid(String id)
	{
		putStringPref("last_updated_aaid", id, false);
	}

	public static boolean isLimitedAdTracking()
	{
		return getPreferences().getBoolean("limited_ad_tracking", false);
	}

	public static void setLimitedAdTracking(boolean limitedAdTracking)
	{
		putBooleanPref("limited_ad_tracking", limitedAdTracking, false);
	}

	/**
	 * Three states: null when the key was never written, otherwise the stored boolean, so callers
	 * can tell "never recorded" from false.
	 */
	public static Boolean getLastUpdatedLimitedAdTracking()
	{
		if (getPreferences().contains("last_updated_limited_ad_tracking"))
		{
			return getPreferences().getBoolean("last_updated_limited_ad_tracking", false);
		}
		else
		{
			return null;
		}
	}

	public static void setLastUpdatedLimitedAdTracking(boolean b)
	{
		putBooleanPref("last_updated_limited_ad_tracking", b, false);
	}

	public static boolean shouldShowFindGroupButton()
	{
		return getPreferences().getBoolean("show_find_group_button", true);
	}

	public static void setShowFindGroupButton(boolean b)
	{
		putBooleanPref("show_find_group_button", b, false);
	}

	public static boolean isUrban()
	{
		return getPreferences().getBoolean("is_urban", false);
	}

	public static void setUrban(boolean urban)
	{
		putBooleanPref("is_urban", urban, true);
	}

	public static String getScrollToFeedId()
	{
		return getPreferences().getString("scroll_to_feed_id", "");
	}

	public static void setScrollToFeedId(String scrollToFeedId)
	{
		putStringPref("scroll_to_feed_id", scrollToFeedId, true);
	}

	public static int getRateFeedbackPromptCount()
	{
		return getPreferences().getInt("rate_feedback_prompt_count", 0);
	}

	public static void incrementRateFeedbackPromptCount()
	{
		int promptCount = getPreferences().getInt("rate_feedback_prompt_count", 0);
		putIntPref("rate_feedback_prompt_count", promptCount + 1, true);
	}

	public static int getRateAppPromptCount()
	{
		return getPreferences().getInt("rate_app_prompt_count", 0);
	}

	public static void incrementRateAppPromptCount()
	{
		int promptCount = getPreferences().getInt("rate_app_prompt_count", 0);
		putIntPref("rate_app_prompt_count", promptCount + 1, true);
	}

	public static String getBaseImageUrl()
	{
		return getPreferences().getString("base_image_url", "http://cdn-client.images.example/");
	}

	public static void setBaseImageUrl(String url)
	{
		putStringPref("base_image_url", url, true);
	}

	public static boolean isAutoPlayVideo()
	{
		return getPreferences().getBoolean("auto_play_video", true);
	}

	public static void setAutoPlayVideo(boolean autoPlayVideo)
	{
		putBooleanPref("auto_play_video", autoPlayVideo, true);
	}

	public static boolean isPushSound()
	{
		return getPreferences().getBoolean("push_sound", false);
	}

	public static void setPushSound(boolean pushSound)
	{
		putBooleanPref("push_sound", pushSound, true);
	}

	public static boolean isPushVibrate()
	{
		return getPreferences().getBoolean("push_vibrate", true);
	}

	public static void setPushVibrate(boolean pushVibrate)
	{
		putBooleanPref("push_vibrate", pushVibrate, true);
	}

	public static boolean isShowNsfw()
	{
		return getPreferences().getBoolean("show_nsfw", true);
	}

	public static void setShowNsfw(boolean b)
	{
		putBooleanPref("show_nsfw", b, true);
	}

	/**
	 * Counts the set bits of rating_lookback_window, which updateRatingLookbackWindow keeps to
	 * three bits, one per day. For example, a stored 0b101 gives 2.
	 */
	public static int getRatingLookbackWindowCount()
	{
		return Integer.bitCount(getPreferences().getInt("rating_lookback_window", 0));
	}

	/**
	 * Counts the set bits of the seven-day lookback_window; a stored 0b1010011 gives 4.
	 */
	public static int getLookbackWindowCount()
	{
		return Integer.bitCount(getPreferences().getInt("lookback_window", 0));
	}

	public static int getNearbySliderIndex()
	{
		return getPreferences().getInt("nearby_slider_index", 0);
	}

	public static void setNearbySliderIndex(int index)
	{
		putIntPref("nearby_slider_index", index, false);
	}

	public static boolean isGroupsPush()
	{
		return getPreferences().getBoolean("groups_push", true);
	}

	public static void setGroupsPush(boolean groupsPush)
	{
		putBooleanPref("groups_push", groupsPush, true);
	}

	public static boolean isNearbyPush()
	{
		return getPreferences().getBoolean("nearby_push", true);
	}

	public static void setNearbyPush(boolean nearbyPush)
	{
		putBooleanPref("nearby_push", nearbyPush, true);
	}

	public static boolean isNotifyOfReplies()
	{
		return getPreferences().getBoolean("notifyOfReplies", true);
	}

	public static void setNotifyOfReplies(boolean replies)
	{
		putBooleanPref("notifyOfReplies", replies, true);
	}

	public static boolean isNotifyOfHearts()
	{
		return getPreferences().getBoolean("notifyOfHearts", true);
	}

	public static void setNotifyOfHearts(boolean hearts)
	{
		putBooleanPref("notifyOfHearts", hearts, true);
	}

	public static boolean isWotdPush()
	{
		return getPreferences().getBoolean("wotd_push", true);
	}

	public static boolean isPopularStoryPush()
	{
		return getPreferences().getBoolean("popular_story_push", true);
	}

	/** Hearts given (minus hearts taken back); the rate-the-app prompt is triggered at 10. */
	public static int getHeartPrompts()
	{
		return getPreferences().getInt("heart_prompts", 0);
	}

	public static void incrementHeartPrompts()
	{
		putIntPref("heart_prompts", getHeartPrompts() + 1, false);
	}

	/**
	 * Not clamped, unlike the other decrements in this class: from 0 it stores -1.
	 */
	public static void decrementHeartPrompts()
	{
		putIntPref("heart_prompts", getHeartPrompts() - 1, false);
	}

	public static boolean isNotifyOfChats()
	{
		return getPreferences().getBoolean("notifyOfChats", true);
	}

	public static void setNotifyOfChats(boolean chats)
	{
		putBooleanPref("notifyOfChats", chats, true);
	}

	public static boolean isInboxHeaderExpand()
	{
		return getPreferences().getBoolean("inbox_header_expand", true);
	}

	public static void setInboxHeaderExpand(boolean inboxHeaderExpand)
	{
		putBooleanPref("inbox_header_expand", inboxHeaderExpand, true);
	}

	public static String getDfpTags()
	{
		return getPreferences().getString("dfp_tags", "");
	}

	public static void setDfpTags(String dfpTags)
	{
		putStringPref("dfp_tags", dfpTags, false);
	}

	public static String getProfileMyGender()
	{
		return getPreferences().getString("profile_my_gender", "none");
	}

	public static void setProfileMyGender(String profileMyGender)
	{
		putStringPref("profile_my_gender", profileMyGender, true);
	}

	public static String getProfileMyAge()
	{
		return getPreferences().getString("profile_my_age", "none");
	}

	public static void setProfileMyAge(String profileMyAge)
	{
		putStringPref("profile_my_age", profileMyAge, true);
	}

	public static boolean hasRatedApp()
	{
		return getPreferences().getBoolean("has_rated_app", false);
	}

	public static void setHasRatedApp()
	{
		// Always stores true; clearAll is the shown call that removes it again.
		putBooleanPref("has_rated_app", true, true);
	}

	public static String getAnaTags()
	{
		return getPreferences().getString("ana_tags", "");
	}

	public static void setAnaTags(String value)
	{
		putStringPref("ana_tags", value, false);
	}

	public static int getCreateCountForSwipeNux()
	{
		return getPreferences().getInt("create_count_for_swipe_nux", 0);
	}

	public static void setCreateCountForSwipeNux(int createCount)
	{
		putIntPref("create_count_for_swipe_nux", createCount, true);
	}

	public static boolean hasShownPromotedTabNux()
	{
		return getPreferences().getBoolean("has_shown_promoted_tab_nux", false);
	}

	public static void setHasShownPromotedTabNux(boolean b)
	{
		putBooleanPref("has_shown_promoted_tab_nux", b, true);
	}

	public static String getGiphyDefaultSearchTerm()
	{
		return getPreferences().getString("giphy_default_search_term", "love");
	}

	public static void setGiphyDefaultSearchTerm(String value)
	{
		putStringPref("giphy_default_search_term", value, true);
	}

	public static boolean isGiphyEnabled()
	{
		return getPreferences().getBoolean("giphy_enabled", false);
	}

	public static void setGiphyEnabled(boolean b)
	{
		putBooleanPref("giphy_enabled", b, true);
	}

	public static String getAppShareImageUrl()
	{
		return getPreferences().getString("app_share_image_url", "http://android.myapp.example/share-v2.png");
	}

	public static void setAppShareImageUrl(String value)
	{
		putStringPref("app_share_image_url", value, true);
	}

	public static void incrementSessions()
	{
		int sessions = getPreferences().getInt("sessions", 0);
		// The log line runs before the increment, so it shows the value before this call adds one.
		Logger2.debug("WPrefs", "sessions now " + sessions);
		putIntPref("sessions", sessions + 1, true);
	}

	public static int getSessions()
	{
		return getPreferences().getInt("sessions", 0);
	}

	/**
	 * The return type is boxed, but the result is never null because getBoolean supplies false for
	 * a missing key.
	 */
	public static Boolean isAllowVideoCreate()
	{
		return getPreferences().getBoolean("allow_video_create", false);
	}

	public static void setAllowVideoCreate(boolean allowVideoCreate)
	{
		putBooleanPref("allow_video_create", allowVideoCreate, true);
	}

	public static long getAppUpdateTime()
	{
		// Returns -1 when no update time was stored, which tells "never set" apart from a real
		// timestamp.
		return getPreferences().getLong("app_update_time", -1);
	}

	public static void setAppUpdateTime(final long time)
	{
		putLongPref("app_update_time", time, false);
	}

	public static boolean isRegistered(final Context context)
	{
		return getPreferences().getBoolean("registered", false);
	}

	public static void setRegistered(final Context context, final boolean b)
	{
		putBooleanPref("registered", b, false);
	}

	public static int getCameraId()
	{
		return getPreferences().getInt("camera_id", -1);
	}

	public static void setCameraId(final int cameraId)
	{
		putIntPref("camera_id", cameraId, false);
	}

	public static String getXtestValue()
	{
		return getPreferences().getString("xtestValue", "");
	}

	public static void setXtestValue(final String value)
	{
		putStringPref("xtestValue", value, true);
	}

	public static boolean isXtest()
	{
		return getPreferences().getBoolean("xtest", false);
	}

	public static void setXtest(final boolean b)
	{
		putBooleanPref("xtest", b, true);
	}

	public static boolean isWaitingOnGooglePlayServicesVersionUpgrade()
	{
		return getPreferences().getBoolean("waiting_on_google_play_services_version_upgrade", false);
	}

	public static void setWaitingOnGooglePlayServicesVersionUpgrade(boolean b)
	{
		putBooleanPref("waiting_on_google_play_services_version_upgrade", b, true);
	}

	public static void setMpEndpoint(String mpEndpoint)
	{
		putStringPref("mp_endpoint", mpEndpoint, false);
	}

	public static long getRateDialogShown()
	{
		return getPreferences().getLong("rate_dialog_shown", 0);
	}

	public static void setRateDialogShown(long rateDialogShown)
	{
		putLongPref("rate_dialog_shown", rateDialogShown, true);
	}

	public static boolean hasShownLocationPermissionRationale()
	{
		return getPreferences().getBoolean("has_shown_location_permission_rationale", false);
	}

	public static void setHasShownLocationPermissionRationale(boolean hasShownLocationPermissionRationale)
	{
		putBooleanPref("has_shown_location_permission_rationale", hasShownLocationPermissionRationale, false);
	}

	public static void setHasShownSearchToggleTooltip(boolean hasShownSearchToggleTooltip)
	{
		putBooleanPref("has_shown_search_toggle_tooltip", hasShownSearchToggleTooltip, true);
	}

	public static void setHasShownFeedJoinTooltip(boolean hasShownFeedJoinTooltip)
	{
		putBooleanPref("has_shown_feed_join_tooltip", hasShownFeedJoinTooltip, false);
	}

	public static void setHasShownFeedPromoteTooltip(boolean hasShownFeedPromoteTooltip)
	{
		putBooleanPref("has_shown_feed_promote_tooltip", hasShownFeedPromoteTooltip, false);
	}

	public static boolean hasShownFeedJoinTooltip()
	{
		return getPreferences().getBoolean("has_shown_feed_join_tooltip", false);
	}

	public static boolean hasShownFeedPromoteTooltip()
	{
		return getPreferences().getBoolean("has_shown_feed_promote_tooltip", false);
	}

	public static boolean hasShownSearchToggleTooltip()
	{
		return getPreferences().getBoolean("has_shown_search_toggle_tooltip", false);
	}

	public static long getAppInstallDate()
	{
		// -1 when the install date was never stored.
		return getPreferences().getLong("app_install_date", -1);
	}

	public static void setAppInstallDate(long appInstallDate)
	{
		putLongPref("app_install_date", appInstallDate, false);
	}

	public static long getLocationUpdateInterval()
	{
		return getPreferences().getLong("location_update_interval", 0);
	}

	public static void setLocationUpdateInterval(long locationUpdateInterval)
	{
		putLongPref("location_update_interval", locationUpdateInterval, true);
	}

	public static boolean isDontPromptRateChatAfterBlocking()
	{
		return getPreferences().getBoolean("dont_prompt_rate_chat_after_blocking", false);
	}

	public static void setDontPromptRateChatAfterBlocking(boolean b)
	{
		putBooleanPref("dont_prompt_rate_chat_after_blocking", b, false);
	}

	public static boolean isDontPromptRateChatAfterDeleting()
	{
		return getPreferences().getBoolean("dont_prompt_rate_chat_after_deleting", false);
	}

	public static void setDontPromptRateChatAfterDeleting(boolean b)
	{
		putBooleanPref("dont_prompt_rate_chat_after_deleting", b, false);
	}

	public static boolean isDontPromptRateChatAfterFavoriting()
	{
		return getPreferences().getBoolean("dont_prompt_rate_chat_after_favoriting", false);
	}

	public static void setDontPromptRateChatAfterFavoriting(boolean b)
	{
		putBooleanPref("dont_prompt_rate_chat_after_favoriting", b, false);
	}

	public static boolean isPostedTokenForDiscardedUser()
	{
		return getPreferences().getBoolean("posted_token_for_discarded_user", false);
	}

	public static void setPostedTokenForDiscardedUser(boolean b)
	{
		putBooleanPref("posted_token_for_discarded_user", b, false);
	}

	public static float getGoalUserCountPercentage()
	{
		return getPreferences().getFloat("goal_user_count_percentage", 0.9f);
	}

	public static void setGoalUserCountPercentage(float f)
	{
		putFloatPref("goal_user_count_percentage", f, false);
	}

	public static boolean isPr()
	{
		return getPreferences().getBoolean("pr", false);
	}

	public static void setPr(boolean b)
	{
		putBooleanPref("pr", b, false);
	}

	public static String getFlashMode()
	{
		return getPreferences().getString("flash_mode", "");
	}

	public static void setFlashMode(String flashMode)
	{
		putStringPref("flash_mode", flashMode, false);
	}

	public static void setLaunchTab(String launchTab)
	{
		putStringPref("launch_tab", launchTab, true);
	}

	public static String getLaunchTab()
	{
		return getPreferences().getString("launch_tab", "");
	}

	public static String getSupportUrl()
	{
		return getPreferences().getString("support_url", "http://support.myapp.example/customer/en/portal/articles");
	}

	public static void setSupportUrl(String supportUrl)
	{
		putStringPref("support_url", supportUrl, true);
	}

	public static boolean isShowBannerRefreshIndicator()
	{
		return getPreferences().getBoolean("show_banner_refresh_indicator", false);
	}

	public static void setShowBannerRefreshIndicator(boolean show)
	{
		putBooleanPref("show_banner_refresh_indicator", show, false);
	}

	public static boolean isRestoredAccount()
	{
		return getPreferences().getBoolean("restored_account", false);
	}

	public static void setRestoredAccount(final boolean b)
	{
		putBooleanPref("restored_account", b, true);
	}

	public static long getLastBackupTime()
	{
		// -1 means no backup time was recorded, whereas the tracked-backup and restore times below
		// default to 0.
		return getPreferences().getLong("last_backup_time", -1);
	}

	public static void setLastBackupTime(long lastBackupTime)
	{
		putLongPref("last_backup_time", lastBackupTime, false);
	}

	public static long getLastTrackedBackupTime()
	{
		return getPreferences().getLong("last_tracked_backup_time", 0);
	}

	public static void setLastTrackedBackupTime(long lastTrackedBackupTime)
	{
		putLongPref("last_tracked_backup_time", lastTrackedBackupTime, false);
	}

	public static long getLastRestoreTime()
	{
		return getPreferences().getLong("last_restore_time", 0);
	}

	public static void setLastRestoreTime(long lastRestoreTime)
	{
		putLongPref("last_restore_time", lastRestoreTime, false);
	}

	public static void setRestartedFor412(boolean b)
	{
		putBooleanPref("restarted_for_412", b, true);
	}

	public static boolean isRestartedFor412()
	{
		return getPreferences().getBoolean("restarted_for_412", false);
	}

	public static String getRemoteMessagingServerName()
	{
		return getPreferences().getString("remote_messaging_server_name", "messaging.myapp.example");
	}

	public static void setRemoteMessagingServerName(final String name)
	{
		// A null name is ignored, so the stored or default server name stays in use.
		if (name != null)
		{
			putStringPref("remote_messaging_server_name", name, false);
		}
	}

	/** Host, plus ":port" unless the port is 443: what the messaging server's https URLs are built on. */
	public static String getRemoteMessagingServerAddress()
	{
		int port = getRemoteMessagingServerPort();
		// Example: port 8443 gives the host followed by ":8443"; the default port 443 gives the
		// host alone.
		return getRemoteMessagingServerName() + (port == 443 ? "" : ":" + port);
	}

	public static int getRemoteMessagingServerPort()
	{
		return getPreferences().getInt("remote_messaging_server_port", 443);
	}

	public static void setRemoteMessagingServerPort(int port)
	{
		putIntPref("remote_messaging_server_port", port, false);
	}

	public static boolean hasShownCreateTaggerTutorial()
	{
		return getPreferences().getBoolean("has_shown_create_tagger_tutorial", false);
	}

	public static void setHasShownCreateTaggerTutorial(boolean b)
	{
		putBooleanPref("has_shown_create_tagger_tutorial", b, true);
	}

	public static boolean isAnaApsTestModeEnabled()
	{
		return getPreferences().getBoolean("ana_aps_test_mode_enabled", false);
	}

	public static void setAnaApsTestModeEnabled(boolean anaApsTestModeEnabled)
	{
		putBooleanPref("ana_aps_test_mode_enabled", anaApsTestModeEnabled, false);
	}

	public static boolean isAnaLoggingEnabled()
	{
		return getPreferences().getBoolean("ana_logging_enabled", false);
	}

	public static void setAnaLoggingEnabled(boolean anaLoggingEnabled)
	{
		putBooleanPref("ana_logging_enabled", anaLoggingEnabled, false);
	}

	public static boolean isAnaMaliciousAdsAllowed()
	{
		return getPreferences().getBoolean("ana_malicious_ads_allowed", false);
	}

	public static void setAnaMaliciousAdsAllowed(boolean anaMaliciousAdsAllowed)
	{
		putBooleanPref("ana_malicious_ads_allowed", anaMaliciousAdsAllowed, false);
	}

	public static long getAppBackgroundedTime()
	{
		return getPreferences().getLong("app_backgrounded_time", 0);
	}

	public static void setAppBackgroundedTime(long appBackgroundedTime)
	{
		putLongPref("app_backgrounded_time", appBackgroundedTime, true);
	}

	public static boolean hasUserRatedApp()
	{
		return getPreferences().getBoolean("user_rated_app", false);
	}

	public static void setUserRatedApp(boolean userRatedApp)
	{
		putBooleanPref("user_rated_app", userRatedApp, true);
	}

	public static boolean hasOpenedCreateTribeCell()
	{
		return getPreferences().getBoolean("has_opened_create_tribe_cell", false);
	}

	public static void setHasOpenedCreateTribeCell(boolean b)
	{
		putBooleanPref("has_opened_create_tribe_cell", b, false);
	}

	public static boolean hasOpenedAddTribeCell()
	{
		return getPreferences().getBoolean("has_opened_add_tribe_cell", false);
	}

	public static void setHasOpenedAddTribeCell(boolean b)
	{
		putBooleanPref("has_opened_add_tribe_cell", b, false);
	}

	public static boolean isShowMyFeedInGroupsTab()
	{
		return getPreferences().getBoolean("show_my_feed_in_groups_tab", false);
	}

	public static void setShowMyFeedInGroupsTab(boolean b)
	{
		putBooleanPref("show_my_feed_in_groups_tab", b, false);
	}

	public static String getCreatePlacesJson()
	{
		return getPreferences().getString("create_places_json", "");
	}

	public static void setCreatePlacesJson(final String value)
	{
		putStringPref("create_places_json", value, false);
	}

	public static boolean hasShownChatTutorial()
	{
		return getPreferences().getBoolean("has_shown_chat_tutorial", false);
	}

	public static void setHasShownChatTutorial(boolean b)
	{
		putBooleanPref("has_shown_chat_tutorial", b, true);
	}

	public static boolean hasShownChatFavoritePrompt()
	{
		return getPreferences().getBoolean("has_shown_chat_favorite_prompt", false);
	}

	public static void setHasShownChatFavoritePrompt(boolean b)
	{
		putBooleanPref("has_shown_chat_favorite_prompt", b, true);
	}

	/**
	 * Adds the name followed by "/" to one slash-separated string, unless contains already finds
	 * it. Example: "" becomes "intro/" after adding "intro", then "intro/chat/" after adding
	 * "chat".
	 */
	public static void addPlayedAnimation(String s)
	{
		String animations = getPreferences().getString("has_been_played_animations", "");
		if (!animations.contains(s))
		{
			putStringPref("has_been_played_animations", animations + s + "/", false);
		}
	}

	public static boolean hasPlayedAnimation(String s)
	{
		String animations = getPreferences().getString("has_been_played_animations", "");
		// A substring test on the stored string written by addPlayedAnimation.
		return animations.contains(s);
	}

	public static void setAutoSubscribeFeedsLocation(boolean b)
	{
		putBooleanPref("auto_subscribe_feeds_location", b, true);
	}

	/**
	 * Stores the list as {"list":[...]}. If the put fails, the object stays empty and "{}" is
	 * committed; getRecentSearchList then fails to find "list", logs the error and returns an
	 * empty list.
	 */
	public static void setRecentSearchesList(List<String> searches)
	{
		JSONArray jsonLevels = new JSONArray();

		for (String level : searches)
		{
			jsonLevels.put(level);
		}

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("list", jsonLevels);
		}
		catch (JSONException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.error("WPrefs", "setRecentSearchesList ex: " + e);
		}
		putStringPref("recent_search_list", jsonObject.toString(), false);
	}

	public static ArrayList<String> getRecentSearchList()
	{
		// A new list is built on each call; a missing key gives an empty list, and on a parse
		// error the entries read before the failure are kept.
		ArrayList<String> res = new ArrayList<>();
		String recentSearchList = getPreferences().getString("recent_search_list", null);
		if (recentSearchList != null)
		{
			try
			{
				JSONObject json = new JSONObject(recentSearchList);
				JSONArray searchList = json.getJSONArray("list");
				for (int i = 0; i < searchList.length(); i++)
				{
					res.add(searchList.getString(i));
				}
			}
			catch (JSONException e)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger2.error("WPrefs", "getRecentSearchesList ex = " + e);
			}
		}
		return res;
	}

	public static void clearAll()
	{
		// Removes every key in one synchronous commit and sends no backup signal. Afterwards
		// needsFirstCreate returns true and all getters return their defaults. The block list file
		// is not part of SharedPreferences, so it is not removed.
		getPreferences().edit().clear().commit();
	}

	public static void logout()
	{
		// Only these flags and the three tt_ keys change; other entries such as session_token and
		// uid stay as they were.
		putBooleanPref("soft", false, false);
		putBooleanPref("registered", false, false);
		// The three removals share one editor, so they are committed together.
		getPreferences().edit().remove("tt_key").remove("tt_secret").remove("tt_token").commit();
	}

	public static void setAppRestoreFailed(boolean b)
	{
		putBooleanPref("app_restore_failed", b, false);

	}

	public static boolean isAppRestoreFailed()
	{
		return getPreferences().getBoolean("app_restore_failed", false);

	}

	public static void setAppRestoreException(String s)
	{
		putStringPref("app_restore_exception", s, false);
	}

	public static String getAppRestoreException()
	{
		return getPreferences().getString("app_restore_exception", null);
	}

	public static String getAppVersionFromServer()
	{
		return getPreferences().getString("app_version_from_server", "");
	}

	public static void setAppVersionFromServer(String s)
	{
		putStringPref("app_version_from_server", s, false);
	}

	private static long getAppLastHeartbeat(long now)
	{
		// The default is 88,000,000 ms, a little over 24 hours before now. With no stored
		// heartbeat the earlier date therefore normally falls on the previous calendar day, and
		// the first update records today.
		return getPreferences().getLong("app_last_heartbeat", now - 88000000L);
	}

	private static long getAppRatingLastHeartbeat(long now)
	{
		// Same default as getAppLastHeartbeat, applied to the rating window's own heartbeat key.
		return getPreferences().getLong("app_rating_last_heartbeat", now - 88000000L);
	}

	// Keeps one bit per active day for the last seven days.
	public static void updateLookbackWindow(long now)
	{
		// Both calendars use the default time zone; bitsToSet is the number of calendar days from
		// the last recorded heartbeat to now, taken from the day-of-year fields.
		final Calendar today = new GregorianCalendar();
		today.setTime(new Date(now));
		final Calendar lastHb = new GregorianCalendar();
		lastHb.setTime(new Date(getAppLastHeartbeat(now)));

		int bitsToSet = today.get(Calendar.DAY_OF_YEAR) - lastHb.get(Calendar.DAY_OF_YEAR);
		if (bitsToSet < 0)
		{
			// Handles the year rollover with a 365-day year. Example: a last heartbeat on day 364
			// and now on day 2 give 365 - 364 + 2 = 3.
			bitsToSet = 365 - lastHb.get(Calendar.DAY_OF_YEAR) + today.get(Calendar.DAY_OF_YEAR);
		}

		// A result of 0 means the last heartbeat was on the same day, so nothing is stored and a
		// day is counted once however often this runs.
		if (bitsToSet > 0)
		{
			int newWindow = getPreferences().getInt("lookback_window", 0);
			// Bit 0 is today. Older days move toward higher bits, and days with no heartbeat stay
			// 0. A gap of 32 days or more clears the window, as Java masks the shift count.
			newWindow = (bitsToSet < 32 ? newWindow << bitsToSet : 0) | 1;
			// Example: window 0b0000101 three days later shifts to 0b0101000, becomes 0b0101001
			// with bit 0 set, and the mask 127 keeps seven days. The heartbeat time is stored only
			// when a new day is recorded.
			putIntPref("lookback_window", (newWindow & 127), false);
			putLongPref("app_last_heartbeat", now, false);
		}
	}

	/**
	 * Clears the three-day window and stamps now as the last rating heartbeat. A later update on
	 * the same day changes nothing, and the next day's update stores 0b001.
	 */
	public static void resetRatingLookbackWindow()
	{
		long now = System.currentTimeMillis();
		putIntPref("rating_lookback_window", 0, false);
		putLongPref("app_rating_last_heartbeat", now, false);
	}

	// Keeps one bit per active day for the last three days.
	public static void updateRatingLookbackWindow(long now)
	{
		// Uses the same day-difference and rollover steps as updateLookbackWindow, but works on
		// rating_lookback_window and app_rating_last_heartbeat.
		final Calendar today = new GregorianCalendar();
		today.setTime(new Date());
		final Calendar lastHb = new GregorianCalendar();
		lastHb.setTime(new Date(getAppRatingLastHeartbeat(now)));

		int bitsToSet = today.get(Calendar.DAY_OF_YEAR) - lastHb.get(Calendar.DAY_OF_YEAR);
		if (bitsToSet < 0) // the year rolled over since the last heartbeat
		{
			bitsToSet = 365 - lastHb.get(Calendar.DAY_OF_YEAR) + today.get(Calendar.DAY_OF_YEAR);
		}

		// only record positive rolls.
		if (bitsToSet > 0)
		{
			int newWindow = getPreferences().getInt("rating_lookback_window", 0);
			newWindow = (bitsToSet < 32 ? newWindow << bitsToSet : 0) | 1;
			// The mask 7 keeps three days. Example: 0b011 one day later becomes 0b111; two days
			// later it becomes 0b01101, which the mask cuts to 0b101.
			putIntPref("rating_lookback_window", (newWindow & 7), false);
			putLongPref("app_rating_last_heartbeat", now, false);
		}
	}

	public static void setDismissedAddMySchool(boolean b)
	{
		putBooleanPref("dismissed_add_my_school", b, true);
	}

	public static boolean isDismissedAddMySchool()
	{
		return getPreferences().getBoolean("dismissed_add_my_school", false);
	}

	public static boolean isDismissedEmptySchoolFeed()
	{
		return getPreferences().getBoolean("dismissed_empty_school_feed", false);
	}

	/**
	 * Creates the default SharedPreferences for Whisper.getInstance() on first use, so that
	 * instance must already exist as a usable Context before any method here runs. Later calls
	 * return the cached object.
	 */
	public static SharedPreferences getPreferences()
	{
		if (preferences == null)
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(Whisper.getInstance());
		}
		return preferences;
	}

	/**
	 * commit writes synchronously on the calling thread. Only after the write, and only when
	 * backUp is true, is Whisper.wBackupMgr.dataChanged() called. The other put helpers follow the
	 * same steps for their value types.
	 */
	public static void putIntPref(String key, int value, boolean backUp)
	{
		getPreferences().edit().putInt(key, value).commit();
		if (backUp)
		{
			Whisper.wBackupMgr.dataChanged();
		}
	}

	public static void putLongPref(String key, long value, boolean backUp)
	{
		// Same commit-then-signal steps as putIntPref; the timestamp setters in this class use
		// this helper for long values.
		getPreferences().edit().putLong(key, value).commit();
		if (backUp)
		{
			Whisper.wBackupMgr.dataChanged();
		}
	}

	public static void putFloatPref(String key, float value, boolean backUp)
	{
		// Used for the cached coordinates, whose double values are narrowed to float before they
		// are stored.
		getPreferences().edit().putFloat(key, value).commit();
		if (backUp)
		{
			Whisper.wBackupMgr.dataChanged();
		}
	}

	public static void putBooleanPref(String key, boolean value, boolean backUp)
	{
		getPreferences().edit().putBoolean(key, value).commit();
		if (backUp)
		{
			Whisper.wBackupMgr.dataChanged();
		}
	}

	public static void putStringPref(String key, String value, boolean backUp)
	{
		getPreferences().edit().putString(key, value).commit();
		if (backUp)
		{
			Whisper.wBackupMgr.dataChanged();
		}
	}

	/**
	 * Reads the file "bl" from the app's private file storage and casts its first object to
	 * ArrayList<String>. Any failure, including a missing file before the first save, is reported
	 * to Crashlytics and logged, and null is returned, so callers must handle null.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> loadBlockList(final Context context)
	{
		ObjectInputStream is = null;
		try
		{
			is = new ObjectInputStream(context.openFileInput("bl"));
			// The cast is unchecked because of erasure: element types are not verified here, only
			// when an element is later used as a String.
			ArrayList<String> blist = (ArrayList<String>) is.readObject();
			is.close();
			return blist;
		}
		catch (FileNotFoundException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.error("WPrefs", "exception: " + e);
		}
		catch (OptionalDataException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.error("WPrefs", "exception: " + e);
		}
		catch (ClassNotFoundException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.error("WPrefs", "exception: " + e);
		}
		catch (IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.error("WPrefs", "exception: " + e);
		}

		return null;

	}

	/**
	 * Overwrites "bl" with the Java-serialized list in MODE_PRIVATE, the format loadBlockList
	 * reads back. Errors are reported to Crashlytics only, and the caller is not told whether the
	 * save succeeded.
	 */
	public static void saveBlockList(final Context context, final ArrayList<String> blist)
	{
		ObjectOutputStream os = null;
		try
		{
			os = new ObjectOutputStream(context.openFileOutput("bl", Context.MODE_PRIVATE));
			os.writeObject(blist);
			os.close();
		}
		catch (FileNotFoundException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		catch (IOException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Default for getLastVersion, so a store with no lastversion key reads as this value.
	 */
	public static final int CURRENT_VERSION = 112;

}
