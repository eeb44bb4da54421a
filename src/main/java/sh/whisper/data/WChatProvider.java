/*
 * Serves conversations and messages from a local SQLite database through a content provider, with
 * table c for conversations and table m for messages. The static UriMatcher turns each request URI
 * into a numeric code, and every operation switches on that code to pick a table and, for
 * single-row URIs, a row filter taken from the last path segment. All methods share the
 * SQLiteOpenHelper built in onCreate and the notifyEnabled flag. applyBatch clears that flag while
 * it runs, so inserts and updates made by its operations skip their own change notifications, and
 * it sends one notification after the commit. Inserts ignore conflicts and fall back to updating
 * the existing row by _id.
 */
package sh.whisper.data;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import sh.whisper.util.Logger2;

public class WChatProvider extends ContentProvider {
    /**
     * Match codes returned by uriMatcher; the static block and the switch statements use the same
     * numbers as literals.
     */
    private static final int codeConversationById = 1;
    private static final int codeConversationMessages = 2;
    private static final int codeConversations = 0;
    private static final int codeMessageById = 4;
    private static final int codeMessageByMid = 5;
    private static final int codeMessages = 3;
    /**
     * Both m_no_notify and cm_search resolve to code 7, so each method handles them the same way:
     * query runs a distinct join of c and m, update changes m with the caller's where clause, and
     * insert rejects them.
     */
    private static final int codeNoNotify = 7;
    private static final int codeSearch = 7;
    private static final int codeUnread = 6;
    /**
     * A path that matches no registered pattern returns -1, which lands in a switch's default
     * branch or in no branch at all.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    /**
     * Created in onCreate. The database opens on the first getWritableDatabase or
     * getReadableDatabase call, and the helper's onCreate or onUpgrade runs at that point.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Read by insert and update before they notify; applyBatch sets it to false for the length of
     * a batch and restores it in a finally block.
     */
    boolean notifyEnabled = true;

    /**
     * Creates the schema at version 19 on a fresh install and upgrades older databases step by
     * step; as an inner class it holds a reference to the provider.
     */
    public class ChatDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "c.db";
        private static final int DATABASE_VERSION = 19;

        public ChatDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public ChatDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Conversation table. UNIQUE (gt) makes an insert of a second row with the same gt
            // conflict, and insert and bulkInsert then turn that into an update by _id. The column
            // list matches the one an upgraded database ends up with after every onUpgrade step.
            db.execSQL("CREATE TABLE c (_id INTEGER PRIMARY KEY, cid TEXT, pid TEXT, sid TEXT, gt TEXT, wid TEXT, lm TEXT, unread INT, fav INT default 0, inbox_hide INT default 0, ts BIGINT, replay TINYINT, checked TINYINT, blocked TINYINT default 0, images_trusted TINYINT default 0, received_count INT default 0, sent_count INT default 0, image_send_enabled TINYINT default 0, is_stub_conversation TINYINT default 0, number_of_raters INT default 1, your_rating FLOAT default 0, global_rating FLOAT default 5.0, chat_reputation_blocked TINYINT default 0, profile_age TEXT, profile_gender TEXT, profile_distance TEXT, chat_accepted INT default 0, is_bot_conversation TINYINT default 0, UNIQUE (gt))");
            db.execSQL("CREATE INDEX groups ON c (gt)");
            // Message table; UNIQUE (mid) means a message whose mid is already stored is not
            // inserted again.
            db.execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, c_id INT, mid TEXT, ts BIGINT, sid TEXT, text TEXT, url TEXT, gt TEXT, mine TINYINT, unread TINYINT default 1, sent TINYINT, isimage TINYINT, hasimage TINYINT, retry TINYINT, del TINYINT default 0, UNIQUE (mid))");
            db.execSQL("CREATE INDEX convos ON m (gt)");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Versions 1 and 2 rebuild a table: every row is read into model objects, the table is
         * dropped and recreated, and the rows are inserted again. Those blocks advance currVersion
         * themselves so that the next block runs. Later blocks use < comparisons, so an upgrade
         * from any version runs every block from its own version onward, each adding columns with
         * ALTER TABLE. Each block catches its SQLiteException, records it and goes on, so a column
         * that already exists does not stop the remaining steps.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int currVersion, int newVersion) {
            if (currVersion == 1) {
                Cursor c = db.query("m", Message2.MessageColumns.PROJECTION, null, null, null, null, null);
                // When m has no rows the table is left as it is and only the version advances.
                if (c.moveToFirst()) {
                    ArrayList<Message2> convos = new ArrayList<>();
                    // Steps through the rows by count, calling moveToNext after each read, so each
                    // row from first to last is copied once.
                    int count = c.getCount();
                    for (int i = 0; i < count; i++) {
                        convos.add(new Message2(c));
                        c.moveToNext();
                    }
                    c.close();
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                    // failure, so if two saved rows share a mid, only the first one read is
                    // written back.
                    db.execSQL("DROP TABLE IF EXISTS 'm'");
                    db.execSQL("CREATE TABLE m (_id INTEGER PRIMARY KEY, c_id INT, mid TEXT, ts BIGINT, sid TEXT, text TEXT, url TEXT, gt TEXT, mine TINYINT, unread TINYINT default 1, sent TINYINT, isimage TINYINT, hasimage TINYINT, retry TINYINT, UNIQUE (mid))");
                    for (Message2 ogm : convos) {
                        db.insert("m", null, ogm.toContentValues());
                    }
                }
                currVersion++;
            }
            if (currVersion == 2) {
                ArrayList<Conversation> convos2 = new ArrayList<>();
                // Sorted newest first, so when two conversations share a gt, the newest is
                // reinserted and the older one is rejected by UNIQUE (gt).
                Cursor c2 = db.query("c", Conversation.ConversationColumns.PROJECTION, null, null, null, null, "ts desc");
                if (c2.moveToFirst()) {
                    do {
                        convos2.add(new Conversation(c2));
                    } while (c2.moveToNext());
                    c2.close();
                    db.execSQL("DROP TABLE IF EXISTS 'c'");
                    db.execSQL("CREATE TABLE c (_id INTEGER PRIMARY KEY, cid TEXT, pid TEXT, sid TEXT, gt TEXT, wid TEXT, lm TEXT, unread INT, fav INT default 0, inbox_hide INT default 0, ts BIGINT, UNIQUE (gt))");
                    for (Conversation convo : convos2) {
                        db.insert("c", null, convo.toContentValues());
                    }
                }
                currVersion++;
            }
            // This block leaves currVersion at 3, but the < 5 block below still matches it.
            if (currVersion == 3) {
                try {
                    db.execSQL("ALTER TABLE m ADD COLUMN retry TINYINT");
                } catch (SQLiteException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (currVersion < 5) {
                Logger2.error("WChatProvider", "(oldVersion < 5, adding 'fav' column...");
                // Both statements share one try, so if adding fav fails, this block does not add
                // del either.
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN fav INT default 0");
                    db.execSQL("ALTER TABLE m ADD COLUMN del TINYINT default 0");
                } catch (SQLiteException e2) {
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    Logger2.error("WChatProvider", "could not add fav to c: " + e2);
                }
            }
            if (currVersion < 6) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN inbox_hide INT default 0");
                } catch (SQLiteException e3) {
                    FirebaseCrashlytics.getInstance().recordException(e3);
                    Logger2.error("WChatProvider", "could not add inbox_hide to c: " + e3);
                }
            }
            if (currVersion < 7) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN replay TINYINT default 0");
                } catch (SQLiteException e4) {
                    FirebaseCrashlytics.getInstance().recordException(e4);
                    Logger2.error("WChatProvider", "could not add replay col to c: " + e4);
                }
            }
            if (currVersion < 8) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN checked TINYINT default 0");
                } catch (SQLiteException e5) {
                    FirebaseCrashlytics.getInstance().recordException(e5);
                    Logger2.error("WChatProvider", "could not add checked col to c: " + e5);
                }
            }
            if (currVersion < 9) {
                try {
                    db.execSQL("ALTER TABLE m ADD COLUMN retry TINYINT");
                } catch (SQLiteException e6) {
                    FirebaseCrashlytics.getInstance().recordException(e6);
                }
            }
            if (currVersion < 10) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN blocked TINYINT default 0");
                } catch (SQLiteException e7) {
                    FirebaseCrashlytics.getInstance().recordException(e7);
                }
            }
            // Rewrites timestamps stored as date text starting with 2014 as epoch milliseconds.
            // strftime gives seconds and "000" is appended, so 2014-01-01 00:00:00 becomes
            // 1388534400 followed by 000, that is 1388534400000. The BIGINT column's integer
            // affinity stores that text as an integer.
            if (currVersion < 11) {
                try {
                    db.execSQL("UPDATE m SET ts = strftime(\"%s\", ts) || \"000\" WHERE ts LIKE \"2014%\"");
                } catch (SQLiteException e8) {
                    FirebaseCrashlytics.getInstance().recordException(e8);
                }
            }
            if (currVersion < 12) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN images_trusted TINYINT default 0");
                } catch (SQLiteException e9) {
                    FirebaseCrashlytics.getInstance().recordException(e9);
                }
            }
            if (currVersion < 13) {
                // The three columns are added in order inside one try; a failure on one skips
                // those after it.
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN received_count INT default 0");
                    db.execSQL("ALTER TABLE c ADD COLUMN sent_count INT default 0");
                    db.execSQL("ALTER TABLE c ADD COLUMN image_send_enabled TINYINT default 0");
                } catch (SQLiteException e10) {
                    FirebaseCrashlytics.getInstance().recordException(e10);
                }
            }
            if (currVersion < 14) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN is_stub_conversation TINYINT default 0");
                } catch (SQLiteException e11) {
                    FirebaseCrashlytics.getInstance().recordException(e11);
                }
            }
            if (currVersion < 15) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN number_of_raters INT default 1");
                    db.execSQL("ALTER TABLE c ADD COLUMN your_rating FLOAT default 0");
                    db.execSQL("ALTER TABLE c ADD COLUMN global_rating FLOAT default 5.0");
                } catch (SQLiteException e12) {
                    FirebaseCrashlytics.getInstance().recordException(e12);
                }
            }
            if (currVersion < 16) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN chat_reputation_blocked TINYINT default 0");
                } catch (SQLiteException e13) {
                    FirebaseCrashlytics.getInstance().recordException(e13);
                }
            }
            if (currVersion < 17) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN profile_age TEXT");
                    db.execSQL("ALTER TABLE c ADD COLUMN profile_gender TEXT");
                    db.execSQL("ALTER TABLE c ADD COLUMN profile_distance TEXT");
                    db.execSQL("ALTER TABLE c ADD COLUMN chat_accepted INT default 0");
                } catch (SQLiteException e14) {
                    FirebaseCrashlytics.getInstance().recordException(e14);
                }
            }
            if (currVersion < 18) {
                try {
                    db.execSQL("ALTER TABLE c ADD COLUMN is_bot_conversation TINYINT default 0");
                } catch (SQLiteException e15) {
                    FirebaseCrashlytics.getInstance().recordException(e15);
                }
            }

        }
    }

    static {
        uriMatcher.addURI("sh.whisper.chat", "c", 0);
        uriMatcher.addURI("sh.whisper.chat", "c/#", 1);
        uriMatcher.addURI("sh.whisper.chat", "c/*", 2);
        uriMatcher.addURI("sh.whisper.chat", "cm_search", 7);
        uriMatcher.addURI("sh.whisper.chat", "m", 3);
        uriMatcher.addURI("sh.whisper.chat", "m/#", 4);
        uriMatcher.addURI("sh.whisper.chat", "m/*", 5);
        uriMatcher.addURI("sh.whisper.chat", "unread", 6);
        uriMatcher.addURI("sh.whisper.chat", "m_no_notify", 7);
    }

    /**
     * Notifies the changed URI and also the conversation list URI, so a message change also
     * refreshes observers of the conversation list.
     */
    private void notifyUriChanged(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Conversation.ConversationColumns.CONTENT_URI, null);
    }

    /**
     * Runs every operation inside one transaction on the shared database. Each apply call reaches
     * this provider's insert, update or delete, which join the open transaction. With
     * notifyEnabled cleared, insert and update send no notification of their own. If an operation
     * throws, the exception is recorded and rethrown to the caller, so the final notification is
     * not sent.
     */
    @Override
    @SuppressLint({"NewApi"})
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Restored in the finally block; without that, a failed batch would leave notifications
        // off for every later insert and update.
        this.notifyEnabled = false;
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        // SQLiteOpenHelper hands back the same open database on each getWritableDatabase call, so
        // the begin, mark and end calls all reach one transaction.
        this.dbHelper.getWritableDatabase().beginTransaction();
        try {
        Iterator iterator = operations.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                this.dbHelper.getWritableDatabase().setTransactionSuccessful();
                break;
            }
            ContentProviderOperation op = (ContentProviderOperation) iterator.next();
            try {
                // apply dispatches to insert, update or delete on this provider according to the
                // operation's type.
                op.apply(this, null, 0);
            } catch (OperationApplicationException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                // a failed operation leaves the transaction unmarked, so it is rolled back
                throw e;
            }
        }
        } finally {
        // Commits only when setTransactionSuccessful was reached after the last operation;
        // otherwise every change in the batch is undone.
        this.dbHelper.getWritableDatabase().endTransaction();
        this.notifyEnabled = true;
        }
        // An empty operation list has no URI to notify.
        if (!operations.isEmpty()) {
            // Only the first operation's URI is notified, even when later operations target other
            // URIs.
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        }
        return results;
    }

    /**
     * Accepts only conversation URIs, codes 0 and 1. Any other URI throws
     * IllegalArgumentException, which the outer catch records, so the call returns 0 and sends no
     * notification. All rows go through one transaction, and an exception on any row leaves it
     * unmarked, so every row in the call is rolled back. Only newly inserted rows are counted, so
     * three values of which one already exists with its _id return 2.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        try {
            int cv = uriMatcher.match(uri);
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Logger2.verbose("CDb", "uri:" + uri + " / " + cv);
            switch (cv) {
                case 0:
                case 1:
                    try {
                        db.beginTransaction();
                        for (ContentValues value : values) {
                            // Conflict algorithm 4 is SQLiteDatabase.CONFLICT_IGNORE: a row
                            // clashing with an existing _id or gt is skipped, and the call returns
                            // -1 rather than throwing.
                            if (db.insertWithOnConflict("c", null, value, 4) > 0) {
                                count++;
                            } else if (value.containsKey("_id")) {
                                String idxString = value.getAsString("_id");
                                // Updates the existing row by _id with the same values, again
                                // ignoring conflicts; a result other than 1, such as 0 when no row
                                // has that _id, is only logged.
                                int c = db.updateWithOnConflict("c", value, "_id = ?", new String[]{idxString}, 4);
                                if (c != 1) Logger2.error("WChatProvider", c + "UPDATE CONFLICT on " + value.toString());
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } finally {
                        db.endTransaction();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // Sent for the request URI after the transaction ends, whether or not any row was
            // written.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex2) {
            FirebaseCrashlytics.getInstance().recordException(ex2);
        }
        return count;
    }

    /**
     * Picks the table from the match code and, for single-row URIs, prepends a filter on the last
     * path segment, joined with any caller selection by AND. The # pattern allows only digits in
     * the _id segment, while cid and mid values are quoted with sqlEscapeString. For example,
     * m/ab'c with selection del=1 becomes mid='ab''c' AND (del=1). Observers are notified only
     * when at least one row was deleted, whatever notifyEnabled holds.
     */
    @Override
    public int delete(Uri uri, String selection, String[] whereArgs) {
        String table = "";
        switch (uriMatcher.match(uri)) {
            case 0:
                table = "c";
                break;
            case 1:
                table = "c";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + uri.getPathSegments().get(1);
                    break;
                } else {
                    selection = "_id=" + uri.getPathSegments().get(1) + " AND (" + selection + ")";
                    break;
                }
            case 2:
                table = "c";
                if (TextUtils.isEmpty(selection)) {
                    selection = "cid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                    break;
                } else {
                    selection = "cid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + " AND (" + selection + ")";
                    break;
                }
            case 3:
                table = "m";
                break;
            case 4:
                table = "m";
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + uri.getPathSegments().get(1);
                    break;
                } else {
                    selection = "_id=" + uri.getPathSegments().get(1) + " AND (" + selection + ")";
                    break;
                }
            case 5:
                table = "m";
                if (TextUtils.isEmpty(selection)) {
                    selection = "mid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
                    break;
                } else {
                    selection = "mid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)) + " AND (" + selection + ")";
                    break;
                }
        }
        int count = this.dbHelper.getWritableDatabase().delete(table, selection, whereArgs);
        if (count > 0) {
             notifyUriChanged(uri);
        }
        return count;
    }

    /**
     * Codes 0 and 3, the whole conversation and message tables, are reported as directory types;
     * every other code, unmatched URIs included, is reported as a single item.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
            case 3:
                return "vnd.android.cursor.dir/";
            default:
                return "vnd.android.cursor.item";
        }
    }

    /**
     * Only the collection URIs accept inserts, code 0 for c and code 3 for m; any other URI
     * returns null without writing. Worked case: values with _id 12 for a row that already exists
     * are ignored by the insert, which returns -1. The update by _id 12 then changes one row,
     * newId becomes 12, and the result is the request URI with /12 appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        Logger2.debug("WChatProvider", "got cv as: " + cv);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String table = "";
        switch (uriMatcher.match(uri)) {
            case 0:
                table = "c";
                break;
            case 3:
                table = "m";
                break;
            default:
                return null;
        }

        // Returns a URI with the new row id when the insert reported one, or with the given _id
        // when an ignored insert was followed by an update of that row.
        long newId = -1;
        try {
            // insert ignoring conflicts; if nothing was inserted, fall back to an update by _id
            newId = db.insertWithOnConflict(table, null, cv, 4);
            if (newId <= 0 && cv.containsKey("_id")) {
                String idxString = cv.getAsString("_id");
                int c = db.updateWithOnConflict(table, cv, "_id = ?",
                        new String[] { idxString }, 4);

                // An update that does not change exactly one row leaves newId at -1, so the method
                // returns null and sends no notification; values without _id that clash on gt or
                // mid also end with null.
                if (c != 1)
                    Logger2.error("WChatProvider", c + "UPDATE CONFLICT on "
                            + cv.toString());
                else
                    newId = cv.getAsLong("_id");
            }

        } catch (SQLException sqle) {
            // A SQL error is recorded and logged but not rethrown to the caller.
            FirebaseCrashlytics.getInstance().recordException(sqle);
            Logger2.error("WChatProvider", "exception: " + sqle);
        }

        // Skipped while applyBatch runs; the batch notifies once after it commits.
        if (newId > -1) {
            if (this.notifyEnabled) {
                notifyUriChanged(uri);
            }
            return Uri.withAppendedPath(uri, Long.toString(newId));
        }
        return null;
    }

    /**
     * Only builds the helper; the database file is opened, and created or upgraded, on first
     * access rather than here.
     */
    @Override
    public boolean onCreate() {
        this.dbHelper = new ChatDbHelper(getContext());
        return true;
    }

    /**
     * Builds the query with SQLiteQueryBuilder: the table comes from the match code, single-row
     * codes append a filter on the last path segment, and the caller's selection, arguments and
     * sort are applied on top. Code 6 bypasses the builder and returns the sum of unread over all
     * messages as one row; SUM over an empty m table yields NULL. Code 7 joins c and m on c._id =
     * m.c_id with DISTINCT, so columns present in both tables, such as _id, gt or ts, must be
     * qualified with their table name.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] whereArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cur;
        switch (uriMatcher.match(uri)) {
            case 0:
                qb.setTables("c");
                break;
            case 1:
                qb.setTables("c");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 2:
                qb.setTables("c");
                qb.appendWhere("cid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 3:
                qb.setTables("m");
                break;
            case 4:
                qb.setTables("m");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 5:
                qb.setTables("m");
                qb.appendWhere("mid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case 6:
                Cursor unreadCursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT SUM(unread) from m", null);
                // Watches the message URI rather than the request URI, so the count refreshes when
                // messages change.
                unreadCursor.setNotificationUri(getContext().getContentResolver(), Message2.MessageColumns.CONTENT_URI);
                return unreadCursor;
            case 7:
                qb.setTables("c, m");
                qb.setDistinct(true);
                qb.appendWhere("c._id = m.c_id");
                break;
        }
        cur = qb.query(this.dbHelper.getWritableDatabase(), projection, selection, whereArgs, null, null, sort);
        if (cur == null) {
            Logger2.info("W", "Whisper query failed for uri " + uri.toString());
        } else {
            // Ties the cursor to the request URI, so notifications sent for it mark the cursor's
            // data as changed.
            cur.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cur;
    }

    /**
     * Codes 1, 2, 4 and 5 ignore the caller's where clause and arguments and match on the last
     * path segment, passed as a bound argument. Codes 3 and 7 update m, and the default branch
     * updates c, both with the caller's where clause. The local notify flag stays true only for
     * code 7, and notification happens only when it is false and notifyEnabled is set. So updates
     * through m_no_notify or cm_search never notify, and the others notify outside applyBatch even
     * when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        boolean notify = true;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = this.dbHelper.getWritableDatabase().update("c", values, "_id=?", new String[]{uri.getPathSegments().get(1)});
                notify = false;
                break;
            case 2:
                count = this.dbHelper.getWritableDatabase().update("c", values, "cid=?", new String[]{uri.getPathSegments().get(1)});
                notify = false;
                break;
            case 3:
                count = this.dbHelper.getWritableDatabase().update("m", values, where, whereArgs);
                notify = false;
                break;
            case 4:
                count = this.dbHelper.getWritableDatabase().update("m", values, "_id=?", new String[]{uri.getPathSegments().get(1)});
                notify = false;
                break;
            case 5:
                count = this.dbHelper.getWritableDatabase().update("m", values, "mid=?", new String[]{uri.getPathSegments().get(1)});
                notify = false;
                break;
            case 7:
                count = this.dbHelper.getWritableDatabase().update("m", values, where, whereArgs);
                break;
            default:
                count = this.dbHelper.getWritableDatabase().update("c", values, where, whereArgs);
                notify = false;
                break;
        }
        Logger2.info("WMessages", "updated:" + count);
        if (this.notifyEnabled && !notify) {
            notifyUriChanged(uri);
        }
        return count;
    }
}
