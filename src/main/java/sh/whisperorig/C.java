/*
 * Carries one conversation row of the older chat store over into the current one. The constructor
 * reads a cursor by fixed column positions, and contentValues writes the same fields back under
 * the current store's column names. The row's own _id is read but is never part of the copy.
 */
package sh.whisperorig;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A conversation row of the older app's chat store (table c of content://sh.whisper.chat), read
 * once to carry it over into the current store.
 */
public class C {
    public int id;
    public String cid;
    public String pid;
    public String sid;
    public String gt;
    public String wid;
    public String lastmessage;
    public int unread;
    public int fav;
    public int inboxhide;
    public long ts;

    /**
     * The cursor must be queried with Columns.QUERY_COLUMNS and already moved to a row. Otherwise
     * the fixed indexes point at the wrong columns.
     */
    public C(Cursor c) {
        id = c.getInt(Columns.ID_INDEX);
        cid = c.getString(Columns.CID_INDEX);
        pid = c.getString(Columns.PID_INDEX);
        sid = c.getString(Columns.SID_INDEX);
        gt = c.getString(Columns.GT_INDEX);
        wid = c.getString(Columns.WID_INDEX);
        lastmessage = c.getString(Columns.LM_INDEX);
        unread = c.getInt(Columns.UNREAD_INDEX);
        fav = c.getInt(Columns.FAV_INDEX);
        inboxhide = c.getInt(Columns.INBOX_HIDE_INDEX);
        ts = c.getLong(Columns.TS_INDEX);
    }

    /** The row for the current store; its own _id is left for the store to assign. */
    public ContentValues contentValues() {
        ContentValues v = new ContentValues();
        v.put("cid", cid);
        v.put("pid", pid);
        v.put("sid", sid);
        v.put("gt", gt);
        v.put("wid", wid);
        // In the store, the field lastmessage is the column "lm".
        v.put("lm", lastmessage);
        v.put("unread", unread);
        v.put("fav", fav);
        // In the store, inboxhide is the column "inbox_hide".
        v.put("inbox_hide", inboxhide);
        v.put("ts", ts);
        return v;
    }

    /**
     * Each *_INDEX constant is that column's position in QUERY_COLUMNS. Adding or moving a column
     * means changing both together.
     */
    public static class Columns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper.chat/c");
        public static final String[] QUERY_COLUMNS = {
                _ID, "cid", "pid", "sid", "gt", "wid", "lm", "unread", "fav", "inbox_hide", "ts"};
        public static final int ID_INDEX = 0;
        public static final int CID_INDEX = 1;
        public static final int PID_INDEX = 2;
        public static final int SID_INDEX = 3;
        public static final int GT_INDEX = 4;
        public static final int WID_INDEX = 5;
        public static final int LM_INDEX = 6;
        public static final int UNREAD_INDEX = 7;
        public static final int FAV_INDEX = 8;
        public static final int INBOX_HIDE_INDEX = 9;
        public static final int TS_INDEX = 10;
    }
}
