/*
 * Holds one notification feed entry and moves it between three forms: a JSON push payload, a
 * database row described by NotificationContractUris, and a Parcel. Rows are read by fixed column
 * positions and written back as ContentValues keyed by column name. merge and markRead change the
 * public fields in place and also return just the columns that changed, or null when nothing did,
 * so a caller can apply them as an update or skip it.
 */
package sh.whisper.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.util.WUtil;
import sh.whisper.util.Hashes;
import sh.whisper.util.Logger2;

public class FeedItem implements Parcelable {

	public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
		@Override
		public FeedItem createFromParcel(final Parcel in) {
			return new FeedItem(in);
		}

		@Override
		public FeedItem[] newArray(final int size) {
			return new FeedItem[size];
		}
	};
	public String type;
	public String wid;
	public String alertMessage;
	/**
	 * This is boxed, so it stays null until a constructor sets it; merge and writeToParcel unbox
	 * it and need it set.
	 */
	public Long timestamp;
	public int count;
	/**
	 * It starts equal to count for a new JSON item, grows by the rise in count on merge, and drops
	 * to 0 on markRead.
	 */
	public int unreadCount;
	public boolean read;
	public boolean flagged;
	public String feedId;
	public String feedType;
	public String feedSubType;
	public String feedName;
	public String whisperText;
	public String circleImageUrl;
	public int id;

	/**
	 * Columns are read by fixed index, so the cursor must have been queried with PROJECTION or a
	 * list in the same column order.
	 */
	public FeedItem(final Cursor cursor) {
		id = cursor.getInt(NotificationContractUris.COL_ID_INDEX);
		type = cursor.getString(NotificationContractUris.COL_TYPE_INDEX);
		wid = cursor.getString(NotificationContractUris.COL_WID_INDEX);
		alertMessage = cursor.getString(NotificationContractUris.COL_MESSAGE_INDEX);
		timestamp = cursor.getLong(NotificationContractUris.COL_TS_INDEX);
		count = cursor.getInt(NotificationContractUris.COL_TC_INDEX);
		unreadCount = cursor.getInt(NotificationContractUris.COL_UC_INDEX);
		// Flags are stored as 1 or 0, and any value other than 1 reads as false.
		read = cursor.getInt(NotificationContractUris.COL_READ_INDEX) == 1;
		flagged = cursor.getInt(NotificationContractUris.COL_FLAGGED_INDEX) == 1;

		feedId = cursor.getString(NotificationContractUris.COL_FEED_ID_INDEX);
		feedType = cursor.getString(NotificationContractUris.COL_FEED_TYPE_INDEX);
		feedSubType = cursor.getString(NotificationContractUris.COL_FEED_SUB_TYPE_INDEX);
		feedName = cursor.getString(NotificationContractUris.COL_FEED_NAME_INDEX);
		whisperText = cursor.getString(NotificationContractUris.COL_WHISPER_TEXT_INDEX);
		circleImageUrl = cursor.getString(NotificationContractUris.COL_CIRCLE_IMAGE_INDEX);
	}

	/**
	 * The id field is not written.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put(NotificationContractUris.COLUMN_WID, wid);
		cv.put(NotificationContractUris.COLUMN_TYPE, type);
		cv.put(NotificationContractUris.COLUMN_MESSAGE, alertMessage);
		cv.put(NotificationContractUris.COLUMN_TS, timestamp);
		cv.put(NotificationContractUris.COLUMN_TC, count);
		cv.put(NotificationContractUris.COLUMN_UC, unreadCount);
		cv.put(NotificationContractUris.COLUMN_READ, read ? 1 : 0);
		// Flagged is only ever written as 1, so an update built from these values never clears a
		// stored flag.
		if (flagged) {
			cv.put(NotificationContractUris.COLUMN_FLAGGED, 1);
		}
		cv.put(NotificationContractUris.COLUMN_FEED_ID, feedId);
		cv.put(NotificationContractUris.COLUMN_FEED_TYPE, feedType);
		cv.put(NotificationContractUris.COLUMN_FEED_SUB_TYPE, feedSubType);
		cv.put(NotificationContractUris.COLUMN_FEED_NAME, feedName);
		cv.put(NotificationContractUris.COLUMN_WHISPER_TEXT, whisperText);
		cv.put(NotificationContractUris.COLUMN_CIRCLE_IMAGE_URL, circleImageUrl);
		return cv;
	}

	public String getWid() {
		return wid;
	}

	/**
	 * Merge the contents of the given Notification into us.
	 *
	 * @param n
	 * @return The ContentValues representing the merged record or null if no unique changes exist
	 */
	public ContentValues merge(final FeedItem n) {
		Logger2.info("WNotif", "n.alert_message: " + n.alertMessage + ", alert_mssage = " + alertMessage);
		Logger2.info("WNotif", "n.count = " + n.count + ", count = " + count);
		Logger2.info("WNotif", "n.ts = " + n.timestamp + ", ts = " + timestamp + " n.isFlagged = " + n.flagged);
		ContentValues ret = null;
		// A higher incoming count replaces every content field with n's values and adds the rise
		// to unreadCount. For example, stored count 3 and unread 1 merged with count 5 give count
		// 5, unread 3 and read false.
		if (n.count > count) {
			ret = new ContentValues();
			timestamp = n.timestamp;
			unreadCount += n.count - count;
			count = n.count;
			read = false;
			flagged = n.flagged;
			feedId = n.feedId;
			feedType = n.feedType;
			feedSubType = n.feedSubType;
			feedName = n.feedName;
			whisperText = n.whisperText;
			alertMessage = n.alertMessage;
			circleImageUrl = n.circleImageUrl;
			// All changed columns are returned, which means every column except wid and type.
			ret.put(NotificationContractUris.COLUMN_CIRCLE_IMAGE_URL, circleImageUrl);
			ret.put(NotificationContractUris.COLUMN_MESSAGE, alertMessage);
			ret.put(NotificationContractUris.COLUMN_TS, timestamp);
			ret.put(NotificationContractUris.COLUMN_TC, count);
			ret.put(NotificationContractUris.COLUMN_UC, unreadCount);
			ret.put(NotificationContractUris.COLUMN_READ, 0);
			if (flagged) {
				ret.put(NotificationContractUris.COLUMN_FLAGGED, 1);
			}
			ret.put(NotificationContractUris.COLUMN_FEED_ID, feedId);
			ret.put(NotificationContractUris.COLUMN_FEED_TYPE, feedType);
			ret.put(NotificationContractUris.COLUMN_FEED_SUB_TYPE, feedSubType);
			ret.put(NotificationContractUris.COLUMN_FEED_NAME, feedName);
			ret.put(NotificationContractUris.COLUMN_WHISPER_TEXT, whisperText);
		} else {
			// With no new count, only a newer timestamp or a non-empty, different message is
			// taken; counts, read state and feed fields stay as they are.
			ret = new ContentValues();
			if (n.timestamp > timestamp) {
				// The assignment inside put updates the field and records the column in one step.
				ret.put(NotificationContractUris.COLUMN_TS, timestamp = n.timestamp);
			}
			if (!TextUtils.isEmpty(n.alertMessage) && !n.alertMessage.equals(alertMessage)) {
				ret.put(NotificationContractUris.COLUMN_MESSAGE, alertMessage = n.alertMessage);
			}
			// When nothing changed, null is returned so the caller can skip a no-op update.
			if (ret.size() <= 0) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Merges read changes into us.
	 *
	 * @return Map containing update values or null if update is redundant.
	 */
	public ContentValues markRead() {
		ContentValues ret = null;
		// Values come back only when the state changes; an item already read with 0 unread returns
		// null and stays untouched.
		if (!read || unreadCount > 0) {
			ret = new ContentValues();
			ret.put(NotificationContractUris.COLUMN_READ, 1);
			ret.put(NotificationContractUris.COLUMN_UC, 0);
			read = true;
			unreadCount = 0;
		}
		return ret;
	}

	public File getCacheFile() {
		// The cache file is "t" followed by the wid, inside WUtil.chatDir.
		return new File(WUtil.chatDir, "t" + wid);
	}

	public String getWidHash() {
		return Hashes.sha1Hex(wid);
	}

	public static class NotificationContractUris implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper/n");
		public static final Uri CONTENT_URI_WITH_ID = Uri.parse("content://sh.whisper/n/#");
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_WID = "wid";
		public static final String COLUMN_MESSAGE = "message";
		public static final String COLUMN_TS = "ts";
		public static final String COLUMN_TC = "tc";
		public static final String COLUMN_UC = "uc";
		public static final String COLUMN_READ = "read";
		public static final String COLUMN_FLAGGED = "flagged";
		public static final String COLUMN_FEED_ID = "feed_id";
		public static final String COLUMN_FEED_TYPE = "feed_type";
		public static final String COLUMN_FEED_SUB_TYPE = "feed_sub_type";
		public static final String COLUMN_FEED_NAME = "feed_name";
		public static final String COLUMN_WHISPER_TEXT = "whisper_text";
		public static final String COLUMN_CIRCLE_IMAGE_URL = "circle_image_url";
		/**
		 * The order of this array fixes the COL_*_INDEX values below, so changing one means
		 * renumbering the other. SORT_TS_DESC lists the newest timestamp first.
		 */
		public static final String[] PROJECTION = {BaseColumns._ID, COLUMN_TYPE, COLUMN_WID, COLUMN_MESSAGE, COLUMN_TS, COLUMN_TC, COLUMN_UC, COLUMN_READ, COLUMN_FLAGGED, COLUMN_FEED_ID, COLUMN_FEED_TYPE, COLUMN_FEED_SUB_TYPE, COLUMN_FEED_NAME, COLUMN_WHISPER_TEXT, COLUMN_CIRCLE_IMAGE_URL};
		public static final String SORT_TS_DESC = COLUMN_TS + " desc";
		// The following indices are simple integer positions in the result set above
		public static final int COL_ID_INDEX = 0;
		public static final int COL_TYPE_INDEX = 1;
		public static final int COL_WID_INDEX = 2;
		public static final int COL_MESSAGE_INDEX = 3;
		public static final int COL_TS_INDEX = 4;
		public static final int COL_TC_INDEX = 5;
		public static final int COL_UC_INDEX = 6;
		public static final int COL_READ_INDEX = 7;
		public static final int COL_FLAGGED_INDEX = 8;
		public static final int COL_FEED_ID_INDEX = 9;
		public static final int COL_FEED_TYPE_INDEX = 10;
		public static final int COL_FEED_SUB_TYPE_INDEX = 11;
		public static final int COL_FEED_NAME_INDEX = 12;
		public static final int COL_WHISPER_TEXT_INDEX = 13;
		public static final int COL_CIRCLE_IMAGE_INDEX = 14;
	}

	public FeedItem(final JSONObject j) {
		// The item type comes from the "push_type" key; flagged is not in the payload and stays
		// false.
		type = j.optString("push_type");
		wid = j.optString("wid");
		alertMessage = j.optString("alert_message");
		// The JSON value is divided by 1000 with integer division, so 1500999 becomes 1500, and a
		// missing "ts" gives 0.
		timestamp = j.optLong("ts") / 1000;
		count = j.optInt("count");

		feedId = j.optString("feed_id");
		feedType = j.optString("feed_type");
		feedSubType = j.optString("feed_sub_type");
		feedName = j.optString("feed_name");
		whisperText = j.optString("whisper_text");
		JSONObject maps;
		try {
			// getJSONObject throws when "maps" is missing or not an object; the exception is
			// printed and circleImageUrl stays null.
			maps = j.getJSONObject("maps");
			if (maps != null) {
				circleImageUrl = maps.optString("circle");
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// A newly parsed item counts all of its count as unread.
		unreadCount = count;
		read = false;
	}

	/**
	 * Parcelable access
	 */
	public FeedItem(final Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them, so both must change
		// together.
		type = in.readString();
		wid = in.readString();
		alertMessage = in.readString();
		timestamp = in.readLong();
		count = in.readInt();
		unreadCount = in.readInt();
		read = in.readInt() == 1;
		flagged = in.readInt() == 1;

		feedId = in.readString();
		feedType = in.readString();
		feedSubType = in.readString();
		feedName = in.readString();
		whisperText = in.readString();
		circleImageUrl = in.readString();
	}

	public FeedItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(type);
		dest.writeString(wid);
		dest.writeString(alertMessage);
		// writeLong unboxes timestamp, so an item built with the empty constructor throws
		// NullPointerException here unless timestamp was set first.
		dest.writeLong(timestamp);
		dest.writeInt(count);
		dest.writeInt(unreadCount);
		dest.writeInt(read ? 1 : 0);
		dest.writeInt(flagged ? 1 : 0);

		dest.writeString(feedId);
		dest.writeString(feedType);
		dest.writeString(feedSubType);
		dest.writeString(feedName);
		dest.writeString(whisperText);
		dest.writeString(circleImageUrl);
	}
}
