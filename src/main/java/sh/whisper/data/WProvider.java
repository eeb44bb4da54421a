/*
 * Exposes a local SQLite database under the sh.whisper authority as an Android content provider.
 * UriMatcher codes pick a table (w, n, f, feeds, related_w, subscribed_feeds), and the query,
 * insert, bulkInsert, update and delete overrides run the matching SQL and then post change
 * notices to ContentResolver observers. In bulkInsert, update and delete the dn_ URIs reach the
 * same tables as their plain twins but send no notice. The shared notifyEnabled field lets
 * applyBatch hold back per-operation notices and send one at the end. Writes to w and n through
 * insert or bulkInsert act as upserts: a clashing insert is ignored and the row is updated by _id
 * instead. The nested DatabaseHelper owns the schema, building it whole in onCreate and walking
 * older databases forward step by step in onUpgrade.
 */
package sh.whisper.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import sh.whisper.util.Logger2;

public class WProvider extends ContentProvider {
    private static final String TAG = "WProvider";

    /**
     * Codes returned by URI_MATCHER.match, and every switch below keys on them. A DN_ code names
     * the same table as the code without the prefix. The write methods let the DN_ case fall
     * through into the plain case after turning that call's notice off.
     */
    private static final int MATCH_W = 0;
    private static final int MATCH_W_ID = 1;
    private static final int MATCH_N = 2;
    private static final int MATCH_N_ID = 3;
    private static final int MATCH_W_WILDCARD = 4;
    private static final int MATCH_F = 5;
    private static final int MATCH_WF = 6;
    private static final int MATCH_FEEDS = 7;

    private static final int MATCH_DN_W = 8;
    private static final int MATCH_DN_W_ID = 9;
    private static final int MATCH_DN_N = 10;
    private static final int MATCH_DN_N_ID = 11;
    private static final int MATCH_DN_W_WILDCARD = 12;
    private static final int MATCH_DN_F = 13;
    private static final int MATCH_DN_WF = 14;

    /**
     * The IID codes address a w row by its internal_id column instead of its _id; their pattern
     * takes a digit segment.
     */
    private static final int MATCH_W_IID = 16;
    private static final int MATCH_DN_W_IID = 17;

    private static final int MATCH_RELATED_W = 20;

    private static final int MATCH_SUBSCRIBED_FEEDS = 21;

    /**
     * Created in onCreate, and every database call goes through it, so it is null until the
     * framework has called onCreate.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Shared switch for change notices. applyBatch clears it for the whole batch, insert into w
     * and the end of update and delete check it, and delete sets it back to true on exit. It is
     * instance state, so its value at any moment depends on the last call that set it.
     */
    boolean notifyEnabled = true;
    int count = 0;

    private static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH makes match return -1 for paths not registered here. A # segment matches digits
        // only, so n/abc matches nothing, while w/abc matches W_ID because * accepts any text in
        // one segment.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("sh.whisper", "w", MATCH_W);
        URI_MATCHER.addURI("sh.whisper", "w/*", MATCH_W_ID);
        URI_MATCHER.addURI("sh.whisper", "w*", MATCH_W_WILDCARD);
        URI_MATCHER.addURI("sh.whisper", "n", MATCH_N);
        URI_MATCHER.addURI("sh.whisper", "n/#", MATCH_N_ID);
        URI_MATCHER.addURI("sh.whisper", "f", MATCH_F);
        URI_MATCHER.addURI("sh.whisper", "wf", MATCH_WF);
        URI_MATCHER.addURI("sh.whisper", "feeds", MATCH_FEEDS);
        URI_MATCHER.addURI("sh.whisper", "dn_w", MATCH_DN_W);
        URI_MATCHER.addURI("sh.whisper", "dn_w/*", MATCH_DN_W_ID);
        URI_MATCHER.addURI("sh.whisper", "dn_w*", MATCH_DN_W_WILDCARD);
        URI_MATCHER.addURI("sh.whisper", "dn_n", MATCH_DN_N);
        URI_MATCHER.addURI("sh.whisper", "dn_n/#", MATCH_DN_N_ID);
        URI_MATCHER.addURI("sh.whisper", "dn_f", MATCH_DN_F);
        URI_MATCHER.addURI("sh.whisper", "dn_wf", MATCH_DN_WF);
        URI_MATCHER.addURI("sh.whisper", "w_iid/#", MATCH_W_IID);
        URI_MATCHER.addURI("sh.whisper", "dn_w_iid/#", MATCH_DN_W_IID);
        URI_MATCHER.addURI("sh.whisper", "related_w", MATCH_RELATED_W);
        URI_MATCHER.addURI("sh.whisper", "subscribed_feeds", MATCH_SUBSCRIBED_FEEDS);
    }

    /**
     * Column names of the related_w table, spliced both into the related-whispers SQL in query and
     * into the CREATE statements in DatabaseHelper.
     */
    public static final String RELWID_COLUMN = "relwid";
    public static final String WID_COLUMN = "wid";
    public static final String RELSORT_COLUMN = "relsort";
    /**
     * Content URI that URI_MATCHER maps to MATCH_RELATED_W.
     */
    public static final Uri RELATED_WHISPERS_URI = Uri
            .parse("content://sh.whisper/related_w");


    /**
     * Runs the operations in list order with per-operation notices switched off, then sends one
     * notice and turns notices back on. The first OperationApplicationException is recorded and
     * stops the loop, so later operations never run. No transaction wraps the batch, so operations
     * already applied stay applied. The returned array has one slot per operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // Cleared so that the insert, update and delete calls made by each operation skip their
        // own notices. A delete run inside the batch sets the field back to true when it returns,
        // so operations after that delete notify one by one again.
        notifyEnabled = false;
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        boolean cancel = false;
        for (ContentProviderOperation operation : operations) {
            try {
                // apply calls this provider's insert, update or delete for the operation, so those
                // methods see notifyEnabled as false.
                operation.apply(this, null, i);
            } catch (OperationApplicationException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                cancel = true;
            }

            // cancel is set only in the catch, so the loop stops right after the first failing
            // operation.
            if (cancel) {
                break;
            }
        }
        // An empty list sends no notice. Only the first operation's URI is notified, even when
        // the batch covers several tables.
        if (!operations.isEmpty()) {
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        }
        // Restored after the single batch notice so that later standalone calls notify again.
        notifyEnabled = true;

        return results;
    }

    /**
     * Writes an array of rows chosen by URI, one transaction per call. w and dn_w rows are
     * upserted, while related_w and feeds rows are inserted with REPLACE. Returns the count of
     * rows counted as inserted; updates are not counted. Any exception reaching the outer handler,
     * including the IllegalArgumentException for an unsupported URI, is recorded and logged, and
     * the method then returns rowCount as far as it was set, which is 0 for an unknown URI.
     * Example: three whisper rows, one with an _id already stored, give two inserts, one update
     * and a result of 2.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db;
        boolean notify = true;
        int rowCount = 0;
        try {
            // Matching happens inside the outer try, so the default case's exception is caught
            // below and never reaches the caller.
            int match = URI_MATCHER.match(uri);
            db = dbHelper.getWritableDatabase();
            switch (match) {
                // Falls through into MATCH_W with notify off, so dn_w rows are written the same
                // way but neither URI_WID_FEED nor the request URI is notified.
                case MATCH_DN_W:
                    notify = false;
                case MATCH_W:
                    int insertCount = 0;
                    String wId = null;
                    try {
                        // One transaction covers the whole array. An exception from any row skips
                        // setTransactionSuccessful, so endTransaction rolls back every row written
                        // by this call.
                        db.beginTransaction();
                        int size = values.length;
                        for (int i = 0; i < size; i++) {
                            ContentValues whisper = values[i];
                            // With CONFLICT_IGNORE, a row whose _id primary key or another unique
                            // column already exists does not throw: insertWithOnConflict reports
                            // -1 and the row goes to the update branch below.
                            long wRowId = db.insertWithOnConflict(DatabaseHelper.WHISPERS_TABLE,
                                    null, whisper, SQLiteDatabase.CONFLICT_IGNORE);

                            if (wRowId > 0) {
                                insertCount++;
                            } else if (whisper.containsKey("_id")) { // do update instead
                                // The update reuses the same values, including _id, and matches on
                                // that _id. A row without _id that failed to insert is skipped
                                // without a log line.
                                wId = whisper.getAsString("_id");
                                String selection = "_id = ?";
                                String[] selectionArgs = new String[]{wId};
                                int whisperRowId = db.updateWithOnConflict(
                                        DatabaseHelper.WHISPERS_TABLE, whisper, selection,
                                        selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);

                                // updateWithOnConflict returns the number of rows changed. Any
                                // result other than exactly one is logged as a conflict and the
                                // loop moves on. An example is 0, when the clash came from a
                                // unique column other than _id.
                                if (whisperRowId != 1) {
                                    Logger2.warn(TAG, whisperRowId + "UPDATE CONFLICT on " + whisper.toString());
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    } finally {
                        db.endTransaction();
                    }

                    // Extra notice on the whisper feed URI for plain w inserts; the request URI
                    // itself is notified after the switch.
                    if (notify) {
                        getContext().getContentResolver().notifyChange(W.WhisperColumns.URI_WID_FEED, null);
                    }
                    rowCount = insertCount;
                    break;
                // related_w has _id as its only unique key, so REPLACE only replaces a stored row
                // when the incoming values carry an existing _id. Every other row is a plain
                // insert.
                case MATCH_RELATED_W:
                    int relatedWidInserted = 0;
                    try {
                        db.beginTransaction();
                        int size = values.length;
                        for (int i = 0; i < size; ++i) {
                            ContentValues relatedWid = values[i];
                            long rowId = db.insertWithOnConflict(DatabaseHelper.RELATED_WHISPERS_TABLE,
                                    null, relatedWid, SQLiteDatabase.CONFLICT_REPLACE);

                            // Any result above -1 counts, so a row that replaced an older one
                            // counts as inserted too.
                            if (rowId > -1) {
                                relatedWidInserted++;
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        db.endTransaction();
                    }

                    rowCount = relatedWidInserted;
                    break;
                // feed_id is the primary key of feeds, so a row for a known feed replaces the
                // stored one whole. Columns missing from the new values get their defaults or
                // null, not the old data; goal_user_count, for example, goes back to 500.
                case MATCH_FEEDS:
                    int feedsInserted = 0;
                    try {
                        db.beginTransaction();

                        for (ContentValues value : values) {
                            long rowId = db.insertWithOnConflict(DatabaseHelper.FEEDS_TABLE,
                                    null, value, SQLiteDatabase.CONFLICT_REPLACE);

                            if (rowId > -1) {
                                feedsInserted++;
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        db.endTransaction();
                    }

                    rowCount = feedsInserted;
                    break;
                // Thrown inside the outer try, so the caller gets a return value of 0 rather than
                // this exception.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            Logger2.info(TAG, "inserted: " + rowCount);
            // notify is false only for dn_w, so related_w and feeds always notify the request URI
            // here. This method never reads notifyEnabled.
            if (notify) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.warn(TAG, "exc:" + e);
        }
        return rowCount;
    }

    /**
     * Deletes from the table the URI names and returns the number of rows removed. Item URIs add
     * their id to the caller's selection. Table URIs pass selection and args straight through, and
     * a null selection there removes every row of the table. Afterwards both the request URI and
     * URI_WID_FEED are notified, unless the local flag or the notifyEnabled field turned notices
     * off. On a normal return the field is set back to true.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = 0;
        boolean notify = true;
        // As in update, unknown URIs are rejected by the default case.
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DN_W:
                notify = false;
            case MATCH_W:
                Logger2.info(TAG, "delete() match = W");
                // Setting the field here means a plain w delete notifies even inside applyBatch,
                // which had cleared it.
                notifyEnabled = true;
                delCount = db.delete(DatabaseHelper.WHISPERS_TABLE, selection,
                        selectionArgs);
                break;
            case MATCH_DN_W_ID:
                notify = false;
            case MATCH_W_ID:
                Logger2.info(TAG, "delete() match = W_WID");
                // For w/abc the path segments are [w, abc], so index 1 is the id.
                String wId = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    delCount = db.delete(DatabaseHelper.WHISPERS_TABLE, "_id = ?",
                            new String[]{wId});
                } else {
                    // The caller's selection is wrapped in parentheses and its args follow the
                    // id, so an OR inside it cannot widen the _id condition.
                    delCount = db.delete(DatabaseHelper.WHISPERS_TABLE, "_id = ? AND (" + selection + ")",
                            withId(wId, selectionArgs));
                }
                break;
            case MATCH_DN_W_WILDCARD:
                notify = false;
            case MATCH_W_WILDCARD:
                Logger2.info(TAG, "delete() match = W_WIDS");
                // Clearing the field suppresses the notice for every wildcard delete, dn_ or not,
                // and the reset after the switch turns it back on.
                notifyEnabled = false;
                delCount = db.delete(DatabaseHelper.WHISPERS_TABLE, selection,
                        selectionArgs);
                break;
            case MATCH_DN_W_IID:
                // Clearing the field rather than the local flag still suppresses this call's
                // notice, and the reset after the switch restores the field.
                notifyEnabled = false;
            case MATCH_W_IID:
                // Matches on internal_id alone; the caller's selection and args are not used in
                // this case.
                delCount = db.delete(DatabaseHelper.WHISPERS_TABLE, "internal_id = ?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case MATCH_DN_N_ID:
                notify = false;
            case MATCH_N_ID:
                // The n/# pattern only matches a digit segment, so the spliced id is a number.
                // Example: n/42 with selection read=0 becomes _id=42 AND (read=0), and the
                // caller's args bind only placeholders inside its own part.
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + uri.getPathSegments().get(1);
                } else {
                    selection = "_id=" + uri.getPathSegments().get(1) + " AND (" + selection
                            + ")";
                }
                delCount = db.delete("n", selection, selectionArgs);
                break;
            case MATCH_DN_N:
                notify = false;
            case MATCH_N:
                delCount = db.delete("n", selection, selectionArgs);
                break;
            // feeds, related_w and subscribed_feeds have no dn_ twin, so deletes there notify
            // whenever notifyEnabled is true.
            case MATCH_FEEDS:
                delCount = db.delete(DatabaseHelper.FEEDS_TABLE, selection, selectionArgs);
                break;
            case MATCH_RELATED_W:
                delCount = db.delete(DatabaseHelper.RELATED_WHISPERS_TABLE, selection, selectionArgs);
                break;
            case MATCH_SUBSCRIBED_FEEDS:
                delCount = db.delete(DatabaseHelper.SUBSCRIBED_FEEDS_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // notify belongs to this call only, while notifyEnabled is the shared field; a notice
        // needs both to be true.
        if (notifyEnabled && notify) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(W.WhisperColumns.URI_WID_FEED, null);
            Logger2.debug("WFlag", "notifying delete");
        }
        notifyEnabled = true;
        return delCount;
    }

    /**
     * Maps a URI to its MIME type: a dir type for table URIs and an item type for single-row URIs,
     * so ContentResolver.getType callers can tell collections from items. dn_, wildcard, f and wf
     * URIs, like unknown ones, get null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_W:
                type = "vnd.android.cursor.dir/w";
                break;
            case MATCH_W_IID:
            case MATCH_W_ID:
                type = "vnd.android.cursor.item/w";
                break;
            case MATCH_N:
                type = "vnd.android.cursor.dir/n";
                break;
            case MATCH_N_ID:
                type = "vnd.android.cursor.item/n";
                break;
            case MATCH_FEEDS:
                type = "vnd.android.cursor.dir/feeds";
                break;
            case MATCH_RELATED_W:
                type = "vnd.android.cursor.dir/related_w";
                break;
            case MATCH_SUBSCRIBED_FEEDS:
                type = "vnd.android.cursor.dir/subscribed_feeds";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    /**
     * Inserts one row and returns a URI ending in the row id that insertWithOnConflict reported.
     * Item URIs are refused, and each known table has its own branch. Every URI without a branch,
     * unknown ones included, lands in the w branch through default. Only the w branch, when
     * notifyEnabled is true, and the related_w branch, always, send a change notice.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri retUri = null;
        long rowId;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DN_W_ID:
            case MATCH_W_ID:
                // Logged before throwing; nothing in this method catches the exception, so it
                // reaches the caller.
                Logger2.fail("W", "Inserting into an item???");
                throw new IllegalArgumentException("Cannot insert into an item");
            case MATCH_DN_F:
            case MATCH_F:
                rowId = db.insertWithOnConflict("f", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                Logger2.debug("WFlag", "insert: " + rowId);
                retUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                break;
            case MATCH_DN_N:
            case MATCH_N:
                rowId = db.insertWithOnConflict("n", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);

                // Upsert: when the insert was ignored and the values carry _id, the same values
                // update the row with that _id. rowId keeps the insert's result, so the returned
                // URI reflects the insert attempt, not the updated row.
                if (rowId <= 0 && values.containsKey("_id")) {
                    String nId = values.getAsString("_id");
                    String selection = "_id = ?";
                    String[] selectionArgs = new String[]{nId};
                    int whisperRowId = db.updateWithOnConflict("n",
                            values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);

                    if (whisperRowId != 1) {
                        Logger2.warn(TAG, whisperRowId + "UPDATE CONFLICT on " + values.toString());
                    }
                }
                retUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                break;
            // REPLACE on the feed_id key overwrites a stored feed whole, as in bulkInsert.
            case MATCH_FEEDS:
                rowId = db.insertWithOnConflict(DatabaseHelper.FEEDS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                retUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                break;
            case MATCH_RELATED_W:
                rowId = db.insertWithOnConflict(DatabaseHelper.RELATED_WHISPERS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // Notifies regardless of notifyEnabled, so related_w inserts inside applyBatch
                // still notify one by one.
                getContext().getContentResolver().notifyChange(uri, null);
                retUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                break;
            case MATCH_SUBSCRIBED_FEEDS:
                rowId = db.insertWithOnConflict(DatabaseHelper.SUBSCRIBED_FEEDS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                retUri = Uri.withAppendedPath(uri, Long.toString(rowId));
                break;
            // MATCH_W shares the default branch, so dn_w, w_iid, the wildcard URIs, wf and
            // unmatched URIs all insert into w here.
            case MATCH_W:
            default:
                rowId = db.insertWithOnConflict(DatabaseHelper.WHISPERS_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);

                // Same upsert as bulkInsert uses for w: an ignored insert whose values hold _id
                // becomes an update of that row.
                if (rowId <= 0 && values.containsKey("_id")) {
                    String wId = values.getAsString("_id");
                    String selection = "_id = ?";
                    String[] selectionArgs = new String[]{wId};
                    int whisperRowId = db.updateWithOnConflict(DatabaseHelper.WHISPERS_TABLE,
                            values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);

                    if (whisperRowId != 1) {
                        Logger2.warn(TAG, whisperRowId + "UPDATE CONFLICT on " + values.toString());
                    }
                }

                if (notifyEnabled) {
                    Logger2.info("WNotify", "insert - " + values);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // Always built on the w path, whatever the request URI was. Because w's _id is a
                // VARCHAR key and not an alias of SQLite's rowid, the number here is the internal
                // rowid, not the row's _id.
                retUri = Uri.parse("content://sh.whisper/w/" + rowId);
                break;
        }
        return retUri;
    }

    /**
     * Only builds the helper. SQLiteOpenHelper opens or creates the database file on the first
     * getReadableDatabase or getWritableDatabase call, so schema creation and upgrades run on the
     * first query or write, not here.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds a SELECT for the URI's table with SQLiteQueryBuilder, adding an id condition for item
     * URIs. It registers the request URI as the cursor's notification URI, so observers of that
     * URI learn of later changes. The caller's projection, selection, args and sort order are
     * applied on top of any appended condition. related_w is the exception: it runs its own SQL
     * and returns early.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_W_ID:
                queryBuilder.setTables(DatabaseHelper.WHISPERS_TABLE);
                // appendWhereEscapeString quotes the id as an SQL string literal, so w/abc yields
                // _id='abc'. The builder ANDs appended WHERE text with the caller's selection.
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case MATCH_W_IID:
                queryBuilder.setTables(DatabaseHelper.WHISPERS_TABLE);
                // The id is wrapped in double quotes; the # pattern limits it to digits, so
                // w_iid/7 gives internal_id="7".
                queryBuilder.appendWhere("internal_id=\""
                        + uri.getPathSegments().get(1) + "\"");
                break;
            case MATCH_W:
                if (uri.getPathSegments().size() > 1) {
                    queryBuilder.appendWhere("_id=\""
                            + uri.getPathSegments().get(1) + "\"");
                }
                queryBuilder.setTables(DatabaseHelper.WHISPERS_TABLE);
                break;
            case MATCH_N_ID:
                // The n/# pattern ensures a numeric id, so n/42 gives _id=42.
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                queryBuilder.setTables("n");
                break;
            case MATCH_N:
                queryBuilder.setTables("n");
                break;
            case MATCH_FEEDS:
                queryBuilder.setTables(DatabaseHelper.FEEDS_TABLE);
                break;
            case MATCH_WF:
                // The LEFT OUTER JOIN keeps every w row and fills the f columns with NULL where no
                // f row has fwid equal to its _id. The IS NULL filter then keeps only those
                // unmatched whispers. Example: w rows a and b with an f row for b return only a.
                queryBuilder.setTables("w LEFT OUTER JOIN f ON (w._id = f.fwid)");
                queryBuilder.appendWhere("f.fwid IS NULL");
                break;
            case MATCH_RELATED_W:
                // Raw SQL path. It binds exactly one argument from selectionArgs, the source
                // whisper id for wid=?. The projection, selection and sortOrder parameters are not
                // used here.
                StringBuilder sqlStringBuilder = new StringBuilder();
                sqlStringBuilder.append("SELECT ");
                SQLiteQueryBuilder.appendColumns(sqlStringBuilder,
                        W.WhisperColumns.COLUMN_NAMES);
                // wid from the subquery is renamed relwid in the output. Each result row is a
                // related whisper from w, and relwid holds the id it was related to.
                sqlStringBuilder.append(", ").append(WID_COLUMN).append(" AS ").append(RELWID_COLUMN);
                sqlStringBuilder.append(" FROM ");
                sqlStringBuilder.append("(");
                sqlStringBuilder.append("SELECT ").append(WID_COLUMN).append(", ")
                        .append(RELWID_COLUMN).append(", ").append(RELSORT_COLUMN);
                sqlStringBuilder.append(" FROM ")
                        .append(DatabaseHelper.RELATED_WHISPERS_TABLE);
                sqlStringBuilder.append(" WHERE ").append(DatabaseHelper.RELATED_WHISPERS_TABLE)
                        .append(".").append(WID_COLUMN).append("=?");
                // The inner query picks the related_w rows for the given id. The join keeps those
                // whose relwid names a w row with flagged=0, and rows are ordered by relsort,
                // highest first. Example: related_w rows (a, b, 5) and (a, c, 9) with args {a}
                // return c then b, each with relwid a.
                sqlStringBuilder.append(") relwhispers");
                sqlStringBuilder.append(" JOIN ").append("w ON ");
                sqlStringBuilder.append("relwhispers.relwid=w._id AND ");
                sqlStringBuilder.append("flagged=0 ");
                sqlStringBuilder.append("ORDER BY ").append(RELSORT_COLUMN).append(" DESC");

                // Uses the readable database and returns here, so the null check below does not
                // apply to this path.
                cursor = dbHelper.getReadableDatabase().rawQuery(sqlStringBuilder.toString(), selectionArgs);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case MATCH_SUBSCRIBED_FEEDS:
                queryBuilder.setTables(DatabaseHelper.SUBSCRIBED_FEEDS_TABLE);
                break;
        }

        // A null projection selects all columns of the chosen table or join.
        cursor = queryBuilder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor == null) {
            Logger2.error("W", "Whisper query failed for uri: " + uri.toString());
        } else {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Updates rows of the table the URI names and returns the count of rows changed; rowId holds
     * that count. Item URIs restrict the update by _id, internal_id or n's _id, and table URIs use
     * the caller's selection as given. On a normal return both the request URI and URI_WID_FEED
     * are notified, unless the call came through a dn_ URI or notifyEnabled is false. Unlike
     * delete, this method never changes notifyEnabled.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // itemId is the second path segment when there is one, for example abc for w/abc, and null
        // for table URIs.
        String itemId = (uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null);
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean notify = true;

        int rowId = 0;
        Logger2.info(TAG, "updating... where: " + selection);
        switch (match) {
            case MATCH_DN_W:
                notify = false;
            case MATCH_W:
                Logger2.info(TAG, "match = W");
                Logger2.info(TAG, "updating (normal)");
                rowId = db.update(DatabaseHelper.WHISPERS_TABLE, values, selection,
                        selectionArgs);
                break;
            case MATCH_DN_W_ID:
                notify = false;
            case MATCH_W_ID:
                Logger2.info(TAG, "match = W_WID");
                if (TextUtils.isEmpty(selection)) {
                    Logger2.info(TAG, "updating (addId)");
                    rowId = db.update(DatabaseHelper.WHISPERS_TABLE, values, "_id = ?",
                            new String[]{itemId});
                } else {
                    Logger2.info(TAG, "updating (addWhere)");
                    // Same behavior as in delete: the selection is wrapped in parentheses and its
                    // args follow the id.
                    rowId = db.update(DatabaseHelper.WHISPERS_TABLE, values, "_id = ? AND (" + selection + ")",
                            withId(itemId, selectionArgs));
                }
                break;
            case MATCH_DN_W_IID:
                // Like the other dn_ cases, this sets the local notify, so only this call skips
                // its notice.
                notify = false;
            case MATCH_W_IID:
                // Matches internal_id alone; the caller's selection and args are not used in this
                // case.
                rowId = db.update(DatabaseHelper.WHISPERS_TABLE, values, "internal_id = ?", new String[]{itemId});
                break;
            case MATCH_DN_N:
                notify = false;
            case MATCH_N:
                Logger2.info(TAG, "case N");
                // With no selection this updates every row in n, as marking all notifications read
                // does.
                rowId = db.update("n", values, selection, selectionArgs);
                break;
            case MATCH_DN_N_ID:
                notify = false;
            case MATCH_N_ID:
                Logger2.info(TAG, "case N_ID");
                // The n/# match makes itemId a digit string. The caller's selection and args are
                // not used, so n/42 updates only the row with _id=42.
                rowId = db.update("n", values, "_id=" + itemId, null);
                break;
            case MATCH_FEEDS:
                rowId = db.update(DatabaseHelper.FEEDS_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_RELATED_W:
                rowId = db.update(DatabaseHelper.RELATED_WHISPERS_TABLE, values, selection, selectionArgs);
                break;
            case MATCH_SUBSCRIBED_FEEDS:
                rowId = db.update(DatabaseHelper.SUBSCRIBED_FEEDS_TABLE, values, selection, selectionArgs);
                break;
            // As in delete, unknown URIs, f and wf are rejected with an exception; here the
            // wildcards are too.
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri + ", rowId: "
                        + itemId);
        }

        // Same two notices as delete sends, gated on both the local flag and the shared field.
        if (notifyEnabled && notify) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(W.WhisperColumns.URI_WID_FEED, null);
        }
        return rowId;
    }

    /**
     * Builds the bind args for "_id = ? AND (selection)". The id fills the first placeholder, so
     * it must come first, and the caller's args follow in their order. Example: withId("abc",
     * {"1"}) gives {"abc", "1"}, and a null args array gives {"abc"}.
     */
    private static String[] withId(String id, String[] args) {
        if (args == null) {
            return new String[]{id};
        }
        String[] all = new String[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    /* Creates, updates and deletes the tables for this schema */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares DB_VERSION with the version stored in w.db. A missing file
         * runs onCreate, and a lower stored version runs onUpgrade; the helper wraps either in a
         * transaction, so a failing statement leaves the stored version unchanged. A schema change
         * needs this number raised, a new step in onUpgrade and the same change in onCreate.
         */
        private static final String DB_NAME = "w.db";
        private static final int DB_VERSION = 55;
        // 55 - add retry_count to w

        static final String WHISPERS_TABLE = "w";
        /**
         * Table names shared by the provider's SQL and the CREATE statements below; n and f are
         * written as literals instead.
         */
        static final String FEEDS_TABLE = "feeds";
        static final String RELATED_WHISPERS_TABLE = "related_w";
        static final String SUBSCRIBED_FEEDS_TABLE = "subscribed_feeds";

        /**
         * Opens w.db at DB_VERSION with the default cursor factory; this is the form the
         * provider's onCreate uses.
         */
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Lets a caller choose the file name, factory and version, passed straight to
         * SQLiteOpenHelper.
         */
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Builds the current schema in one pass for a new database, with every column that
         * onUpgrade adds step by step already in place. A database made here starts at DB_VERSION
         * and never goes through onUpgrade. It recreates android_metadata, then creates w, n, f,
         * feeds, related_w and subscribed_feeds.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Android keeps the database locale in android_metadata; dropping and recreating it
            // leaves a single en_US row.
            db.execSQL("DROP TABLE IF EXISTS 'android_metadata'");
            db.execSQL("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')");
            db.execSQL("INSERT INTO android_metadata VALUES ('en_US')");

            StringBuilder wTableCreateStringBuilder = new StringBuilder();
            wTableCreateStringBuilder.append("CREATE TABLE ").append(WHISPERS_TABLE).append(" (");
            // SQLite picks a column's affinity by substrings of the declared type and does not
            // enforce lengths in parentheses. VARCHAR(40) gets TEXT affinity, TINYINT, MEDIUMINT
            // and BIGINT get INTEGER, DOUBLE gets REAL, and STRING gets NUMERIC.
            wTableCreateStringBuilder.append("_id VARCHAR(40) PRIMARY KEY, puid STRING, user VARCHAR(20), ts BIGINT, url STRING, "
                    + "location VARCHAR(20), parent VARCHAR(40), text VARCHAR(40), is_client_rendered TINYINT, "
                    + "create_text_y_offset MEDIUMINT, create_image_url TEXT, create_search_term TEXT, "
                    + "create_image_number MEDIUMINT, create_image_source TEXT, create_font TEXT, hearts MEDIUMINT, "
                    + "replies SMALLINT, view_count INT, lat DOUBLE, lon DOUBLE, p TINYINT, l TINYINT, n TINYINT, "
                    + "m TINYINT, h TINYINT, popularity DOUBLE, distance DOUBLE, score DOUBLE, retry TINYINT, "
                    + "topics TEXT, t STRING, f TINYINT, places TEXT, relwid STRING, sort TINYINT, ct TEXT, cb TEXT, "
                    + "ci TEXT, groups TEXT, internal_id INTEGER UNIQUE, type TEXT, button_text TEXT, title TEXT, "
                    + "emoji_url TEXT, original_poster TINYINT, remote_attachment_url TEXT, local_attachment_path TEXT, "
                    + "rec_type TEXT, recommender_name TEXT, group_name TEXT, crossed_paths_value TEXT, "
                    + "nearby_distance_value TEXT, nearby_distance_unit TEXT, display_value TEXT, display_unit TEXT, "
                    + "geohash TEXT, geo_title TEXT, crossed_paths_ts BIGINT, allow_in_crossed_paths TINYINT DEFAULT 1, "
                    + "place_id TEXT, place_name TEXT, place_source TEXT, place_type TEXT, to_place_id TEXT, "
                    + "to_place_display_name TEXT, to_place_type TEXT, to_place_subtype TEXT, "
                    + "to_place_image_url_browser TEXT, to_place_image_url_list TEXT, to_place_image_url_home TEXT,"
                    + "from_place_id TEXT, from_place_display_name TEXT, my_feed TINYINT, best_of TINYINT, "
                    + "flagged TINYINT DEFAULT 0, related_sort BIGINT, popular_sort BIGINT, my_feed_sort BIGINT, "
                    + "best_of_sort BIGINT, nearby_sort BIGINT, featured_sort BIGINT, latest_sort BIGINT, "
                    + "topic_sort BIGINT, replies_sort BIGINT, poi_sort BIGINT, story_sort BIGINT, story TEXT, "
                    + "related TINYINT DEFAULT 0, card_color TEXT, card_settings_field TEXT, "
                    + "is_new_crossed_paths TINYINT DEFAULT 0, wide_thumbnail TEXT, cell_type INTEGER DEFAULT 1, "
                    + "card_json_string TEXT,extra_string TEXT, is_ad_campaign TINYINT, video TINYINT, "
                    + "video_url STRING, ad TINYINT, mock_video_url STRING, poi TEXT,replies_list TEXT, "
                    + "recommender TEXT, in_stories TEXT, display_format TEXT, retry_count SMALLINT");
            wTableCreateStringBuilder.append(")");

            db.execSQL(wTableCreateStringBuilder.toString());
            // In n, _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id that insert returns
            // for n equals the row's _id, unlike in w.
            db.execSQL("CREATE TABLE n (_id INTEGER PRIMARY KEY, type VARCHAR(20), wid VARCHAR(40), "
                    + "message STRING, ts BIGINT, tc SMALLINT, uc SMALLINT, read TINYINT, "
                    + "flagged TINYINT DEFAULT 0, feed_id TEXT, feed_type TEXT, feed_sub_type TEXT, "
                    + "feed_name TEXT, whisper_text TEXT, circle_image_url TEXT)");
            // f holds only whisper ids; the provider's wf query uses it to leave those whispers
            // out of a listing.
            db.execSQL("CREATE TABLE f (fwid VARCHAR(40) PRIMARY KEY)");
            // Every column that the upgrade steps for 40, 41, 42 and 44 give feeds also appears
            // here. goal_user_count falls back to 500 when an insert omits it.
            db.execSQL("CREATE TABLE " + FEEDS_TABLE + " ("
                            + "feed_id TEXT PRIMARY KEY, "
                            + "name TEXT, "
                            + "display_name TEXT, "
                            + "feed_type TEXT, "
                            + "feed_sub_type TEXT, "
                            + "address TEXT, "
                            + "description TEXT, "
                            + "nux_to_show TEXT, "
                            + "share_url TEXT, "
                            + "header_image_url TEXT, "
                            + "thumbnail_url TEXT, "
                            + "home_image_url TEXT, "
                            + "list_image_url TEXT, "
                            + "tagger_header_image_url TEXT, "
                            + "browser_image_url TEXT, "
                            + "view_count INT, "
                            + "share_count INT, "
                            + "heart_count INT, "
                            + "whisper_count INT, "
                            + "user_count INT, "
                            + "preselected TINYINT, "
                            + "subscribed TINYINT, "
                            + "locked TINYINT, "
                            + "requested_notification TINYINT, "
                            + "is_founder TINYINT, "
                            + "is_verified TINYINT, "
                            + "is_approved TINYINT, "
                            + "is_deleted TINYINT, "
                            + "goal_user_count INT DEFAULT 500, "
                            + "last_whisper_timestamp BIGINT, "
                            + "last_viewed_timestamp BIGINT, "
                            + "sort BIGINT"
                    + ")");

            // _id is the only unique key in related_w, so the same pair of wid and relwid can be
            // stored more than once.
            db.execSQL("CREATE TABLE " + RELATED_WHISPERS_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + WID_COLUMN + " TEXT, "
                    + RELWID_COLUMN + " TEXT, "
                    + RELSORT_COLUMN + " BIGINT)");

            // feed_id is the key, so the provider's REPLACE inserts keep one row per feed.
            db.execSQL("CREATE TABLE " + SUBSCRIBED_FEEDS_TABLE + " ("
                    + "feed_id TEXT PRIMARY KEY, "
                    + "has_shown_promote_reminder TINYINT)");
        }

        /**
         * Brings an older schema up to DB_VERSION. The first three steps test exact versions and
         * bump oldVersion, so a version 1 database passes through steps 1, 2 and 3 in turn. From
         * there each step tests oldVersion <= N without changing it, so every step whose N is at
         * or above the version reached runs, in file order. Example: from version 52 the steps for
         * 52, 53 and 54 add view_count, in_stories, display_format and retry_count to w. New steps
         * go at the end in the same <= form.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger2.error(TAG, "DB Upgrade");
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this
            // check holds whenever the helper makes the call.
            if (newVersion > oldVersion) {
                // Drops the early tables, including w, and recreates w with its first column set;
                // rows in the dropped tables are lost.
                if (oldVersion == 1) {
                    db.execSQL("DROP TABLE IF EXISTS 'popular'");
                    db.execSQL("DROP TABLE IF EXISTS 'latest'");
                    db.execSQL("DROP TABLE IF EXISTS 'nearby'");
                    db.execSQL("DROP TABLE IF EXISTS 'w'");
                    db.execSQL("DROP TABLE IF EXISTS 'mine'");
                    db.execSQL("DROP TABLE IF EXISTS 'hearts'");
                    StringBuilder wTableCreateStringBuilder = new StringBuilder();
                    wTableCreateStringBuilder.append("CREATE TABLE ").append(WHISPERS_TABLE)
                            .append(" (");
                    wTableCreateStringBuilder.append(
                            "_id VARCHAR(40) PRIMARY KEY, puid STRING, user VARCHAR(20), ts BIGINT, "
                                    + "url STRING, location VARCHAR(20), parent VARCHAR(40), "
                                    + "text VARCHAR(40), hearts MEDIUMINT, replies SMALLINT, "
                                    + "lat DOUBLE, lon DOUBLE, p TINYINT, l TINYINT, n TINYINT, "
                                    + "m TINYINT, h TINYINT, popularity DOUBLE, distance DOUBLE, "
                                    + "score DOUBLE");
                    wTableCreateStringBuilder.append(")");
                    db.execSQL(wTableCreateStringBuilder.toString());
                    oldVersion++;
                }

                if (oldVersion == 2) {
                    db.execSQL("alter table w add column retry TINYINT");
                    oldVersion++;
                }

                if (oldVersion == 3) {
                    db.execSQL("ALTER TABLE w ADD COLUMN topics TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN t TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN f TINYINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN places TEXT");
                    oldVersion++;
                }

                // Creates f for databases older than version 6, the same table that onCreate
                // makes.
                if (oldVersion <= 5) {
                    db.execSQL("ALTER TABLE w ADD COLUMN relwid STRING");
                    db.execSQL("ALTER TABLE w ADD COLUMN sort TINYINT");
                    db.execSQL("CREATE TABLE f (fwid VARCHAR(40) PRIMARY KEY)");
                }

                if (oldVersion <= 6) {
                    db.execSQL("ALTER TABLE w ADD COLUMN ct TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN cb TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN ci TEXT");
                }
                // groups exists only between this step and the step for 22, which drops it.
                if (oldVersion <= 7) {
                    db.execSQL("CREATE TABLE groups (_id INTEGER, uid VARCHAR(40) PRIMARY KEY, name VARCHAR(40), short_name VARCHAR(40), type VARCHAR(40))");
                    db.execSQL("ALTER TABLE w ADD COLUMN groups TEXT");
                }

                if (oldVersion <= 8) {
                    db.execSQL("ALTER TABLE w ADD COLUMN internal_id INTEGER");
                }

                // Removes w rows with m=1 for databases at or below version 9.
                if (oldVersion <= 9) {
                    db.execSQL("DELETE FROM w WHERE m=1");
                }

                if (oldVersion <= 10) {
                    db.execSQL("ALTER TABLE w ADD COLUMN type TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN button_text TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN title TEXT");
                }

                if (oldVersion <= 11) {
                    db.execSQL("ALTER TABLE w ADD COLUMN emoji_url TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN original_poster TINYINT");
                }

                if (oldVersion <= 12) {
                    db.execSQL("ALTER TABLE w ADD COLUMN remote_attachment_url TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN local_attachment_path TEXT");
                }

                if (oldVersion <= 13) {
                    db.execSQL("ALTER TABLE w ADD COLUMN rec_type TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN recommender_name TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN display_value TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN display_unit TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN geohash TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN geo_title TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN crossed_paths_ts BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN my_feed TINYINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN flagged TINYINT DEFAULT 0");
                    db.execSQL("ALTER TABLE w ADD COLUMN related_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN popular_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN my_feed_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN nearby_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN featured_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN latest_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN topic_sort BIGINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN related TINYINT DEFAULT 0");
                }

                if (oldVersion <= 14) {
                    db.execSQL("ALTER TABLE w ADD COLUMN card_color TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN card_settings_field TEXT");
                }

                if (oldVersion <= 15) {
                    db.execSQL("ALTER TABLE n ADD COLUMN flagged TINYINT DEFAULT 0");
                }

                if (oldVersion <= 16) {
                    db.execSQL("ALTER TABLE w ADD COLUMN group_name TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN crossed_paths_value TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN nearby_distance_value TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN nearby_distance_unit TEXT");
                }
                if (oldVersion <= 17) {
                    db.execSQL("ALTER TABLE w ADD COLUMN create_text_y_offset MEDIUMINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN create_image_url TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN create_search_term TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN create_image_number MEDIUMINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN create_image_source TEXT");
                }
                if (oldVersion <= 18) {
                    db.execSQL("ALTER TABLE w ADD COLUMN is_client_rendered TINYINT");
                }
                if (oldVersion <= 19) {
                    db.execSQL("ALTER TABLE w ADD COLUMN replies_sort BIGINT");
                }
                if (oldVersion <= 20) {
                    db.execSQL("ALTER TABLE w ADD COLUMN is_new_crossed_paths TINYINT DEFAULT 0");
                    db.execSQL("ALTER TABLE w ADD COLUMN allow_in_crossed_paths TINYINT DEFAULT 1");
                }
                if (oldVersion <= 21) {
                    db.execSQL("ALTER TABLE w ADD COLUMN best_of TINYINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN best_of_sort BIGINT");
                }
                // Drops groups and creates places; places itself is dropped again by the step for
                // 40.
                if (oldVersion <= 22) {
                    db.execSQL("DROP TABLE groups");
                    db.execSQL("CREATE TABLE places (place_id TEXT PRIMARY KEY, name TEXT, display_name TEXT, address TEXT, audience_count INTEGER, latitude DOUBLE, longitude DOUBLE, geohash TEXT, subscribed TINYINT, sort BIGINT)");
                }
                if (oldVersion <= 23) {
                    db.execSQL("ALTER TABLE w ADD COLUMN place_id TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN place_name TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN place_source TEXT");
                    // The two places_tagger tables share the places layout, and the steps up to 39
                    // add each new places column to all three.
                    db.execSQL("CREATE TABLE places_tagger (place_id TEXT PRIMARY KEY, name TEXT, display_name TEXT, address TEXT, audience_count INTEGER, latitude DOUBLE, longitude DOUBLE, geohash TEXT, subscribed TINYINT, sort BIGINT)");
                    db.execSQL("CREATE TABLE places_tagger_searches (place_id TEXT PRIMARY KEY, name TEXT, display_name TEXT, address TEXT, audience_count INTEGER, latitude DOUBLE, longitude DOUBLE, geohash TEXT, subscribed TINYINT, sort BIGINT)");
                }
                if (oldVersion <= 24) {
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_id TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_display_name TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN from_place_id TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN from_place_display_name TEXT");
                }
                if (oldVersion <= 25) {
                    db.execSQL("ALTER TABLE w ADD COLUMN wide_thumbnail TEXT");
                }
                if (oldVersion <= 26) {
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_type TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_subtype TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN poi_sort BIGINT");
                }
                if (oldVersion <= 27) {
                    db.execSQL("ALTER TABLE n ADD COLUMN feed_id TEXT");
                    db.execSQL("ALTER TABLE n ADD COLUMN feed_type TEXT");
                    db.execSQL("ALTER TABLE n ADD COLUMN feed_sub_type TEXT");
                    db.execSQL("ALTER TABLE n ADD COLUMN feed_name TEXT");
                    db.execSQL("ALTER TABLE n ADD COLUMN whisper_text TEXT");
                }
                if (oldVersion <= 28) {
                    db.execSQL("ALTER TABLE places ADD COLUMN type TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN type TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN type TEXT");

                    db.execSQL("ALTER TABLE places ADD COLUMN subtype TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN subtype TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN subtype TEXT");
                }
                if (oldVersion <= 29) {
                    db.execSQL("ALTER TABLE places ADD COLUMN radius_miles DOUBLE");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN radius_miles DOUBLE");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN radius_miles DOUBLE");

                    db.execSQL("ALTER TABLE places ADD COLUMN preselected TINYINT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN preselected TINYINT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN preselected TINYINT");

                    db.execSQL("ALTER TABLE places ADD COLUMN time_last_visited BIGINT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN time_last_visited BIGINT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN time_last_visited BIGINT");

                    db.execSQL("ALTER TABLE places ADD COLUMN percent_time_remaining_until_locked DOUBLE");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN percent_time_remaining_until_locked DOUBLE");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN percent_time_remaining_until_locked DOUBLE");

                    db.execSQL("ALTER TABLE places ADD COLUMN image_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN image_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN image_url TEXT");
                }
                if (oldVersion <= 30) {
                    db.execSQL("ALTER TABLE places ADD COLUMN requested_notification TINYINT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN requested_notification TINYINT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN requested_notification TINYINT");
                    db.execSQL("ALTER TABLE places ADD COLUMN locked TINYINT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN locked TINYINT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN locked TINYINT");
                }
                if (oldVersion <= 31) {
                    db.execSQL("ALTER TABLE places ADD COLUMN map_circle_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN map_circle_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN map_circle_url TEXT");
                    db.execSQL("ALTER TABLE places ADD COLUMN map_tagger_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN map_tagger_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN map_tagger_url TEXT");
                    db.execSQL("ALTER TABLE places ADD COLUMN map_profile_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN map_profile_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN map_profile_url TEXT");
                }
                // Besides adding two columns, this step deletes every w row whose flagged value is
                // 0, so only rows with a nonzero flagged value remain.
                if (oldVersion <= 32) {
                    db.execSQL("ALTER TABLE w ADD COLUMN cell_type INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE w ADD COLUMN card_json_string TEXT");
                    db.execSQL("DELETE FROM w WHERE flagged=0");
                }
                // Same related_w layout that onCreate creates.
                if (oldVersion <= 33) {
                    db.execSQL("CREATE TABLE related_w ("
                            + "_id INTEGER PRIMARY KEY, "
                            + WID_COLUMN + " TEXT, "
                            + RELWID_COLUMN + " TEXT, "
                            + RELSORT_COLUMN + " BIGINT)");
                }
                if (oldVersion <= 34) {
                    db.execSQL("ALTER TABLE w ADD COLUMN story TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN story_sort BIGINT");
                }
                if (oldVersion <= 35) {
                    db.execSQL("ALTER TABLE places ADD COLUMN map_card_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN map_card_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN map_card_url TEXT");
                }
                if (oldVersion <= 36) {
                    db.execSQL("ALTER TABLE w ADD COLUMN create_font TEXT");
                }
                if (oldVersion <= 37) {
                    db.execSQL("ALTER TABLE n ADD COLUMN circle_image_url TEXT");
                }
                if (oldVersion <= 38) {
                    db.execSQL("ALTER TABLE w ADD COLUMN extra_string TEXT");
                }
                if (oldVersion <= 39) {
                    db.execSQL("ALTER TABLE places ADD COLUMN share_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger ADD COLUMN share_url TEXT");
                    db.execSQL("ALTER TABLE places_tagger_searches ADD COLUMN share_url TEXT");
                }
                // The three places tables are dropped without copying their rows, and feeds is
                // created with its first column set. The steps for 41, 42 and 44 add the feeds
                // columns that onCreate has beyond these.
                if (oldVersion <= 40) {
                    db.execSQL("DROP TABLE places");
                    db.execSQL("DROP TABLE places_tagger");
                    db.execSQL("DROP TABLE places_tagger_searches");
                    db.execSQL("CREATE TABLE feeds (feed_id TEXT PRIMARY KEY, name TEXT, display_name TEXT, feed_type TEXT, feed_sub_type TEXT, address TEXT, description TEXT, nux_to_show TEXT, share_url TEXT, header_image_url TEXT, thumbnail_url TEXT, home_image_url TEXT, list_image_url TEXT, view_count INT, share_count INT, heart_count INT, whisper_count INT, user_count INT, preselected TINYINT, subscribed TINYINT, locked TINYINT, requested_notification TINYINT, is_founder TINYINT, is_verified TINYINT, is_approved TINYINT, sort BIGINT)");
                }
                if (oldVersion <= 41) {
                    db.execSQL("ALTER TABLE feeds ADD COLUMN is_deleted TINYINT");
                    db.execSQL("ALTER TABLE feeds ADD COLUMN goal_user_count INT DEFAULT 500");
                }
                // update w table
                if (oldVersion <= 42) {
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_image_url_browser TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_image_url_list TEXT");
                    db.execSQL("ALTER TABLE w ADD COLUMN to_place_image_url_home TEXT");
                    db.execSQL("ALTER TABLE feeds ADD COLUMN tagger_header_image_url TEXT");
                    db.execSQL("ALTER TABLE feeds ADD COLUMN browser_image_url TEXT");
                }
                if (oldVersion <= 43) {
                    db.execSQL("ALTER TABLE w ADD COLUMN place_type TEXT");
                }
                if (oldVersion <= 44) {
                    db.execSQL("ALTER TABLE feeds ADD COLUMN last_whisper_timestamp BIGINT");
                    db.execSQL("ALTER TABLE feeds ADD COLUMN last_viewed_timestamp BIGINT");
                }
                if (oldVersion <= 45) {
                    db.execSQL("ALTER TABLE w ADD COLUMN is_ad_campaign TINYINT");
                }
                if (oldVersion <= 46) {
                    db.execSQL("ALTER TABLE w ADD COLUMN video TINYINT");
                    db.execSQL("ALTER TABLE w ADD COLUMN video_url STRING");
                }
                if (oldVersion <= 47) {
                    db.execSQL("ALTER TABLE w ADD COLUMN ad TINYINT");
                }
                if (oldVersion <= 48) {
                    db.execSQL("ALTER TABLE w ADD COLUMN mock_video_url TINYINT");
                }
                // Adds subscribed_feeds with the same layout that onCreate gives it.
                if (oldVersion <= 49) {
                    db.execSQL("ALTER TABLE w ADD COLUMN poi TEXT");
                    db.execSQL("CREATE TABLE subscribed_feeds (feed_id TEXT PRIMARY KEY, has_shown_promote_reminder TINYINT)");
                }
                if (oldVersion <= 50) {
                    db.execSQL("ALTER TABLE w ADD COLUMN replies_list TEXT");
                }
                if (oldVersion <= 51) {
                    db.execSQL("ALTER TABLE w ADD COLUMN recommender TEXT");
                }
                // view_count joins w only at this step, though onCreate lists it near the top of
                // the w columns.
                if (oldVersion <= 52) {
                    db.execSQL("ALTER TABLE w ADD COLUMN view_count INT");
                    db.execSQL("ALTER TABLE w ADD COLUMN in_stories TEXT");
                }
                if (oldVersion <= 53) {
                    db.execSQL("ALTER TABLE w ADD COLUMN display_format TEXT");
                }
                // Latest step, matching DB_VERSION 55; the next schema change would add a step for
                // 55 and raise the version to 56.
                if (oldVersion <= 54) {
                    db.execSQL("alter table w add column retry_count SAMLLINT");
                }
            }
        }
    }
}
