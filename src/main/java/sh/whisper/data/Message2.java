/*
 * Represents one chat message and converts it between server JSON, database rows described by
 * MessageColumns, and Parcels. The JSON constructor fills only the fields whose keys are present,
 * marks the message as mine when the sender matches the token from WhisperPreferences, and turns
 * the creation time into milliseconds through setCreatedTime. Cursor reads depend on the column
 * positions fixed in MessageColumns, while toContentValues writes by column name. A static LRU
 * cache of messages keyed by Integer is declared alongside.
 */
package sh.whisper.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.format.Time;

import androidx.collection.LruCache;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import sh.whisper.remote.ImageListener;
import sh.whisper.util.Logger2;

public class Message2 implements Parcelable {

    /**
     * The cache budget is 512 * 1024 = 524288 units and sizeOf charges 96 per entry, so it holds
     * at most 5461 messages before evicting the least recently used one.
     */
    protected static final LruCache<Integer, Message2> cache = new LruCache<Integer, Message2>(512 * 1024) {
        @Override
        protected int sizeOf(final Integer key, final Message2 value) {
            // Fixed estimate of one entry's size in bytes
            return 96;
        }
    };

    public static final Parcelable.Creator<Message2> CREATOR = new Parcelable.Creator<Message2>() {
        @Override
        public Message2 createFromParcel(final Parcel in) {
            return new Message2(in);
        }

        @Override
        public Message2[] newArray(final int size) {
            return new Message2[size];
        }
    };
    /**
     * This is the row _ID, filled only from a cursor or a parcel; toContentValues does not write
     * it.
     */
    public int localId;
    public int conversationId;
    public String senderToken;
    public String messageId;
    public long timestamp;
    public String text;
    public String groupToken;
    public boolean mine;
    public boolean unread;
    public boolean sent;
    public boolean isImage;
    public boolean hasAttachment;
    /**
     * visible and selected are neither stored nor parceled, so they return to true and false after
     * either round trip.
     */
    public boolean visible = true;
    public boolean selected = false;
    public boolean retry;
    /**
     * This is stored, parceled and read as a plain int, not as a 1/0 flag.
     */
    public int deleted;
    ImageListener imageListener;
    private boolean initialized = false;

    /**
     * Create a new empty Message
     */
    public Message2() {
    }

    /**
     * This does the same as new Message2(cursor) and reads the cursor's current row.
     */
    public static Message2 fromCursor(final Cursor cursor) {
        final Message2 message = new Message2(cursor);
        return message;
    }

    /**
     * Every stored column is written except _ID and url, with booleans written as 1 or 0.
     */
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MessageColumns.COLUMN_CONVERSATION_ID, conversationId);
        contentValues.put(MessageColumns.COLUMN_MESSAGE_ID, messageId);
        contentValues.put(MessageColumns.COLUMN_SENDER_ID, senderToken);
        contentValues.put(MessageColumns.COLUMN_TEXT, text);
        contentValues.put(MessageColumns.COLUMN_GROUP_TOKEN, groupToken);
        contentValues.put(MessageColumns.COLUMN_MINE, mine ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_UNREAD, unread ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_ISIMAGE, isImage ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_HASIMAGE, hasAttachment ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_SENT, sent ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_TIMESTAMP, timestamp);
        contentValues.put(MessageColumns.COLUMN_RETRY, retry ? 1 : 0);
        contentValues.put(MessageColumns.COLUMN_DEL, deleted);
        return contentValues;
    }

    /**
     * parse3339 reads RFC 3339 text and throws TimeFormatException on text it cannot parse. After
     * the switch to the device's default zone, toMillis(false) uses the parsed DST flag, and the
     * result passes through WhisperDataAccess.resolveMessageTime along with groupToken, so
     * groupToken should be set before this is called.
     */
    public void setCreatedTime(final String timestamp) {
        final Time created = new Time();
        created.parse3339(timestamp);
        created.switchTimezone(TimeZone.getDefault().getID());
        this.timestamp = WhisperDataAccess.resolveMessageTime(groupToken, created.toMillis(false));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the Parcel constructor field for field; messageId comes
        // before senderToken in both.
        dest.writeInt(localId);
        dest.writeInt(conversationId);
        dest.writeString(messageId);
        dest.writeString(senderToken);
        dest.writeString(text);
        dest.writeString(groupToken);
        dest.writeInt(mine ? 1 : 0);
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(isImage ? 1 : 0);
        dest.writeInt(hasAttachment ? 1 : 0);
        dest.writeInt(sent ? 1 : 0);
        dest.writeLong(timestamp);
        dest.writeInt(retry ? 1 : 0);
        dest.writeInt(deleted);
    }

    public Message2(final JSONObject j) {
        Logger2.debug("M", "M(JSONObject j): blob: " + j.toString());
        // Because message_id is read again below, it wins when both keys exist; client_id is kept
        // only when message_id is absent.
        if (j.has("client_id")) {
            messageId = j.optString("client_id");
        } else if (j.has("message_id")) {
            messageId = j.optString("message_id");
        }

        if (j.has("message_id")) {
            messageId = j.optString("message_id");
        }

        if (j.has("body")) {
            text = j.optString("body");
            Logger2.verbose("M", "text: " + text);
        }

        // group_token is preferred, and recipient_token is used only when it is missing.
        if (j.has("group_token")) {
            groupToken = j.optString("group_token");
        } else if (j.has("recipient_token")) {
            groupToken = j.optString("recipient_token");
        }

        // This runs after the group token is read, since setCreatedTime passes groupToken along.
        if (j.has("created_time")) {
            setCreatedTime(j.optString("created_time"));
        }

        if (j.has("sender_token")) {
            senderToken = j.optString("sender_token");
            String tttoken = WhisperPreferences.getTtToken();
            // A sender equal to the stored token marks the message both mine and sent; otherwise
            // both stay false.
            if (senderToken.equals(tttoken)) {
                mine = true;
                sent = true;
            }
        }

        if (j.has("attachments")) {
            final JSONArray attachments = j.optJSONArray("attachments");
            // Only a non-empty attachments array sets isImage; hasAttachment is not touched here.
            if (attachments != null && attachments.length() > 0) {
                isImage = true;
            }
        }

        if (j.has("status")) {
            // Only the exact status "Read" clears unread. Any other status sets it, and with no
            // status at all unread stays false.
            if (j.optString("status").equals("Read")) {
                unread = false;
            } else {
                unread = true;
            }
        }
    }

    /**
     * @param cursor A cursor whose current position is used to init this instance
     */
    public Message2(final Cursor cursor) {
        // Columns are read by fixed index, so the cursor must use MessageColumns.PROJECTION or a
        // list in the same column order.
        localId = cursor.getInt(MessageColumns.INDEX_ID);
        conversationId = cursor.getInt(MessageColumns.INDEX_CONVERSATION_ID);
        messageId = cursor.getString(MessageColumns.INDEX_MESSAGE_ID);
        senderToken = cursor.getString(MessageColumns.INDEX_SENDER_ID);
        text = cursor.getString(MessageColumns.INDEX_TEXT);
        groupToken = cursor.getString(MessageColumns.COL_GT);
        mine = cursor.getInt(MessageColumns.COL_MINE) == 1;
        unread = cursor.getInt(MessageColumns.COL_UNREAD) == 1;
        isImage = cursor.getInt(MessageColumns.COL_ISIMAGE) == 1;
        hasAttachment = cursor.getInt(MessageColumns.COL_HASIMAGE) == 1;
        sent = cursor.getInt(MessageColumns.COL_SENT) == 1;
        timestamp = cursor.getLong(MessageColumns.INDEX_TS);
        retry = (cursor.getInt(MessageColumns.COL_RETRY) == 1);
        deleted = cursor.getInt(MessageColumns.COL_DEL);
    }

    /**
     * Parcelable access
     */
    public Message2(final Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them.
        localId = in.readInt();
        conversationId = in.readInt();
        messageId = in.readString();
        senderToken = in.readString();
        text = in.readString();
        groupToken = in.readString();
        mine = in.readInt() == 1;
        unread = in.readInt() == 1;
        isImage = in.readInt() == 1;
        hasAttachment = in.readInt() == 1;
        sent = in.readInt() == 1;
        timestamp = in.readLong();
        retry = in.readInt() == 1;
        deleted = in.readInt();
    }

    public static class MessageColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper.chat/m");
        public static final Uri CONTENT_URI_NO_NOTIFY = Uri.parse("content://sh.whisper.chat/m_no_notify");

        public static final String COLUMN_CONVERSATION_ID = "c_id";
        public static final String COLUMN_MESSAGE_ID = "mid";
        public static final String COLUMN_TIMESTAMP = "ts";
        public static final String COLUMN_SENDER_ID = "sid";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_GROUP_TOKEN = "gt";
        public static final String COLUMN_MINE = "mine";
        public static final String COLUMN_UNREAD = "unread";
        public static final String COLUMN_SENT = "sent";
        public static final String COLUMN_ISIMAGE = "isimage";
        public static final String COLUMN_HASIMAGE = "hasimage";
        public static final String COLUMN_RETRY = "retry";
        public static final String COLUMN_DEL = "del";

        /**
         * The array order defines the INDEX_* and COL_* values below, with url at position 6
         * between text and group token.
         */
        public static final String[] PROJECTION = {BaseColumns._ID,
                COLUMN_CONVERSATION_ID, COLUMN_MESSAGE_ID, COLUMN_TIMESTAMP, COLUMN_SENDER_ID, COLUMN_TEXT, COLUMN_URL, COLUMN_GROUP_TOKEN, COLUMN_MINE, COLUMN_UNREAD, COLUMN_SENT, COLUMN_ISIMAGE, COLUMN_HASIMAGE, COLUMN_RETRY, COLUMN_DEL};


        public static final String SORT_COLUMN_TS = COLUMN_TIMESTAMP;
        /**
         * This sorts newest first.
         */
        public static final String SORT_TS_DESC = SORT_COLUMN_TS + " desc";
        // The following indices are simple integer positions in the result set above
        public static final int INDEX_ID = 0;
        public static final int INDEX_CONVERSATION_ID = 1;
        public static final int INDEX_MESSAGE_ID = 2;
        public static final int INDEX_TS = 3;
        public static final int INDEX_SENDER_ID = 4;
        public static final int INDEX_TEXT = 5;
        public static final int INDEX_URL = 6;

        public static final int COL_GT = 7;
        public static final int COL_MINE = 8;
        public static final int COL_UNREAD = 9;
        public static final int COL_SENT = 10;
        public static final int COL_ISIMAGE = 11;
        public static final int COL_HASIMAGE = 12;
        public static final int COL_RETRY = 13;
        public static final int COL_DEL = 14;
    }

    @Override
    public String toString() {
        // Returns the message text, which can be null when the JSON had no body.
        return text;
    }

}
