/*
 * Carries one message row of the older chat store over into the current one. The constructor reads
 * a cursor by fixed column positions and turns the integer flag columns into booleans.
 * contentValues writes them back as 1 or 0 under the same names. The row's own _id is read but not
 * copied. c_id is copied just as it was in the older row.
 */
package sh.whisperorig;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A message row of the older app's chat store (table m of content://sh.whisper.chat), read once
 * to carry it over into the current store.
 */
public class M {
    public int id;
    /**
     * c_id is the conversation column as read from the older row. Nothing here changes it.
     */
    public int c_id;
    public String mid;
    public long ts;
    public String sid;
    public String text;
    public String url;
    public String gt;
    public boolean mine;
    public boolean unread;
    public boolean sent;
    public boolean isimage;
    public boolean hasimage;
    public boolean retry;

    /**
     * The cursor must be queried with Columns.QUERY_COLUMNS and positioned on a row, or the
     * indexes read the wrong columns.
     */
    public M(Cursor c) {
        id = c.getInt(Columns.ID_INDEX);
        c_id = c.getInt(Columns.C_ID_INDEX);
        mid = c.getString(Columns.MID_INDEX);
        ts = c.getLong(Columns.TS_INDEX);
        sid = c.getString(Columns.SID_INDEX);
        text = c.getString(Columns.TEXT_INDEX);
        url = c.getString(Columns.URL_INDEX);
        gt = c.getString(Columns.GT_INDEX);
        // A flag is true only when the column holds exactly 1. A 2, for example, reads as false
        // and is written back as 0.
        mine = c.getInt(Columns.MINE_INDEX) == 1;
        unread = c.getInt(Columns.UNREAD_INDEX) == 1;
        sent = c.getInt(Columns.SENT_INDEX) == 1;
        isimage = c.getInt(Columns.ISIMAGE_INDEX) == 1;
        hasimage = c.getInt(Columns.HASIMAGE_INDEX) == 1;
        retry = c.getInt(Columns.RETRY_INDEX) == 1;
    }

    /** The row for the current store; its own _id is left for the store to assign. */
    public ContentValues contentValues() {
        ContentValues v = new ContentValues();
        v.put("c_id", c_id);
        v.put("mid", mid);
        v.put("ts", ts);
        v.put("sid", sid);
        v.put("text", text);
        v.put("url", url);
        v.put("gt", gt);
        v.put("mine", mine ? 1 : 0);
        v.put("unread", unread ? 1 : 0);
        v.put("sent", sent ? 1 : 0);
        v.put("isimage", isimage ? 1 : 0);
        v.put("hasimage", hasimage ? 1 : 0);
        v.put("retry", retry ? 1 : 0);
        return v;
    }

    /**
     * The *_INDEX constants follow the order of QUERY_COLUMNS, from 0 to 13. The two must change
     * together.
     */
    public static class Columns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper.chat/m");
        public static final String[] QUERY_COLUMNS = {
                _ID, "c_id", "mid", "ts", "sid", "text", "url", "gt", "mine", "unread", "sent", "isimage",
                "hasimage", "retry"};
        public static final int ID_INDEX = 0;
        public static final int C_ID_INDEX = 1;
        public static final int MID_INDEX = 2;
        public static final int TS_INDEX = 3;
        public static final int SID_INDEX = 4;
        public static final int TEXT_INDEX = 5;
        public static final int URL_INDEX = 6;
        public static final int GT_INDEX = 7;
        public static final int MINE_INDEX = 8;
        public static final int UNREAD_INDEX = 9;
        public static final int SENT_INDEX = 10;
        public static final int ISIMAGE_INDEX = 11;
        public static final int HASIMAGE_INDEX = 12;
        public static final int RETRY_INDEX = 13;
    }
}
