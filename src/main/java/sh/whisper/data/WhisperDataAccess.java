/*
 * Static helpers that read and write app data through the ContentResolver: conversations and their
 * messages, W rows and their related-whisper links, feeds and subscribed feeds, and FeedItem
 * notification rows. Reads turn cursors into model objects and close the cursor in finally blocks.
 * Writes build ContentValues, and some multi-step conversation updates run between
 * Conversation.acquireLock and releaseLock. Message inserts and updates announce themselves on
 * EventBus under "message_added" or "message_updated" plus the group token. Deletes also remove
 * chat image files under WUtil.chatDir or cached feed images. Separate helpers copy sh.whisperorig
 * records and the provider's preference rows into the current tables and SharedPreferences.
 */
package sh.whisper.data;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WChatSocketEvent;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;




/**
 * Data Access: Performs data manipulation on Conversation, Messages, Whispers, Whisper Feeds, and Notifications.
 */

public class WhisperDataAccess {

    private static final String LOG_TAG = "WCore";

    public static final int MAX_RETRIES = 8;


    /**
     * Returns every conversation row with checked=1, newest ts first, built with
     * Conversation.fromCursor. A missing cursor or zero rows gives an empty list, not null. The
     * flag is written by setConversationChecked and setConversationCheckedById.
     */
    public static ArrayList<Conversation> getCheckedConversations() {
        ArrayList<Conversation> conversations = new ArrayList<>();

        Cursor cursor = Whisper.getAppContext().getContentResolver().query(
                Conversation.ConversationColumns.CONTENT_URI,
                Conversation.ConversationColumns.PROJECTION,
                "checked=1",
                null,
                "ts desc"
        );

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // After moveToFirst the loop runs exactly getCount times and advances once per
                // pass, so each row is read once.
                for (int i = 0; i < cursor.getCount(); i++) {

                    Conversation conversation =  Conversation.fromCursor(cursor);
                    conversations.add(conversation);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return conversations;
    }


    /**
     * Records a message as sent and makes it the conversation's last message, giving both the same
     * current-time timestamp.
     */
    public static void markMessageSent(final Context context, Conversation conversation, Message2 message) {

        // Paired with releaseLock at the end. addMessageToConversation and
        // updateConversationLastMessage take the same lock around their own lm/ts writes.
        conversation.acquireLock();

        ContentValues cv = new ContentValues();

        conversation.lastMessage = message.text;
        // The wall-clock time is used here, not the message's own timestamp, so the conversation
        // sorts as just updated.
        conversation.timestamp = System.currentTimeMillis();
        cv.put("lm", conversation.lastMessage);
        cv.put("ts", conversation.timestamp);
        // The conversation row is matched by its gt column, so the caller's group token must
        // already be set.
        WhisperDataAccess.updateConversation(context, conversation.groupToken, cv);

        message.retry = false;
        message.groupToken = conversation.groupToken;
        message.timestamp = conversation.timestamp; // use same timestamp as new conversationUpdate
        message.sent = true;

        ContentValues mv = new ContentValues();
        // These values mirror the fields just set on the object, so the stored row and the
        // in-memory message agree.
        mv.put("retry", 0);
        mv.put("gt", message.groupToken);
        mv.put("ts", message.timestamp);
        mv.put("sent", 1);

        // updateMessage rereads the row by its local id and dispatches "message_updated" with the
        // group token set above.
        WhisperDataAccess.updateMessage(context, message.localId, mv);

        conversation.releaseLock();

    }



    /**
     * Reads every row of sh.whisperorig.C.Columns.CONTENT_URI, newest ts first, into
     * sh.whisperorig.C objects. Returns null when no cursor comes back or a SecurityException is
     * thrown, which is recorded to Crashlytics. insertConversationRecords writes such a list into
     * the conversation table.
     */
    public static ArrayList<sh.whisperorig.C> getAllConversationObjects(final Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    sh.whisperorig.C.Columns.CONTENT_URI,
                    sh.whisperorig.C.Columns.QUERY_COLUMNS,
                    null,
                    null,
                    "ts desc"
            );
            if (c == null) {
                return null;
            }

            final ArrayList<sh.whisperorig.C> conversations = new ArrayList<sh.whisperorig.C>();
            // The cursor starts before its first row, so one moveToNext per pass visits rows 0 to
            // count-1. Zero rows give an empty list.
            for(int i = 0; i < c.getCount(); i += 1) {
                if (c.moveToNext()) {
                    conversations.add(new sh.whisperorig.C(c));
                }
            }
            return conversations;
        } catch(SecurityException se) {
            FirebaseCrashlytics.getInstance().recordException(se);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }



    /**
     * Sets retry=1 on every message in the given gt that is mine and not yet sent. The number of
     * rows changed is only logged.
     */
    public static void markPendingMessagesForRetry(final Context context, final String key) {
        ContentValues values = new ContentValues();
        values.put("retry", 1);
        int count = context.getContentResolver().update(
                Message2.MessageColumns.CONTENT_URI,
                values,
                "gt=? AND mine=? AND sent=?",
                new String[] {key, "1", "0"}
        );
        Logger2.info(LOG_TAG, "updatePendingMessagesToRetry count " + count);
    }



    /**
     * Always returns the current time: resolveMessageTime gives now for an empty key, and the 0
     * passed here is also turned into now.
     */
    public static long getMessageTime(final String conversationKey) {
        return WhisperDataAccess.resolveMessageTime(conversationKey, 0);
    }


    /**
     * Writes the replies count on the W row addressed by appending wid to URI_WID.
     * applyNotificationUpdate calls it for "reply" items.
     */
    public static void setReplyCount(final Context context, String wid, int count) {
        Logger2.debug("WReplies", "updating: " + count);
        ContentValues cv = new ContentValues();
        cv.put("replies", count);
        context.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), cv, null, null);
    }


    /**
     * Gives the current time for an empty or null key. Otherwise it returns messageTime, with 0
     * treated as unset and replaced by now. For example, key "k" with 1500 returns 1500, and key
     * "k" with 0 returns the current millis.
     */
    public static long resolveMessageTime(final String key, long messageTime) {
        if (TextUtils.isEmpty(key)) {
            return System.currentTimeMillis();
        }
        if (messageTime == 0) {
            messageTime = System.currentTimeMillis();
        }
        Logger2.verbose(LOG_TAG, "getCurrentMessageTime: " + messageTime);
        return messageTime;
    }



    /**
     * Updates the W row addressed by wid. A null or empty wid makes this a no-op rather than
     * addressing the bare URI.
     */
    public static void updateFeedWhisper(final Context context, final String wid, ContentValues cv) {

        if ( ! TextUtils.isEmpty(wid)) {
            Uri uri = Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid);
            context.getContentResolver().update(uri, cv, null, null);
        }
    }

    /**
     * Loads all feed rows ordered by sort descending and builds each as a WFeed of kind WPoi. Zero
     * rows give an empty list.
     */
    public static List<WFeed> getFeeds() {
        Cursor c = Whisper.getAppContext().getContentResolver().query(WFeed.FeedColumns.CONTENT_URI,
                WFeed.FeedColumns.COLUMN_PROJECTION,
                null,null,"sort desc");
        List<WFeed> feeds = new ArrayList<>();
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        feeds.add(new WFeed(W.WType.WPoi, c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return feeds;
    }


    /**
     * Chooses which id addresses the update. An empty wid with a non-zero internal id uses
     * URI_WID_IID. Otherwise a non-empty wid uses URI_WID. With neither id nothing is written, and
     * the case is logged and recorded to Crashlytics.
     */
    public static void updateWhisper(
            final Context context,
            final W whisper,
            ContentValues cv
    ) {
        if (TextUtils.isEmpty(whisper.wid) && whisper.getInternalId() != 0) {

            Uri uri = Uri.withAppendedPath(W.WhisperColumns.URI_WID_IID, String.valueOf(whisper.getInternalId()));
            context.getContentResolver().update(uri, cv, null, null);

        } else {

            if (!TextUtils.isEmpty(whisper.wid)) {

                Uri uri = Uri.withAppendedPath(W.WhisperColumns.URI_WID, whisper.wid);
                context.getContentResolver().update(uri, cv, null, null);

            } else {

                Logger2.error(LOG_TAG, "trying to updateWhisper but no selectable ID");
                FirebaseCrashlytics.getInstance().recordException(new Exception("trying to updateWhisper but no selectable ID"));
            }
        }
    }



    /**
     * Collects the fwid column of every row under CONTENT_URI_FLAG. Like the other sh.whisperorig
     * readers, it returns null on a missing cursor or a SecurityException.
     */
    public static ArrayList<String> getFollowedFeedIds(final Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    sh.whisperorig.W.Columns.CONTENT_URI_FLAG,
                    new String[]{ "fwid" },
                    null,
                    null,
                    null
            );
            if (c == null) {
                return null;
            }
            final ArrayList<String> feedIds = new ArrayList<String>();
            for(int i = 0; i < c.getCount(); i += 1) {
                if (c.moveToNext()) {
                    feedIds.add(c.getString(c.getColumnIndex("fwid")));
                }
            }
            return feedIds;
        } catch(SecurityException se) {
            FirebaseCrashlytics.getInstance().recordException(se);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Mirrors a notification's count onto its W row. "heart" sets hearts and "reply" sets replies.
     * Any other type changes nothing. processNotifications calls it once per incoming item.
     */
    private static void applyNotificationUpdate(final Context context, FeedItem item) {

        final String wid = item.wid;
        String type = item.type;
        int count = item.count;

        if ("heart".equals(type)) {
            setWhisperHearts(context, wid, count);
        } else
        if ("reply".equals(type)) {
            setReplyCount(context, wid, count);
        }
    }

    /**
     * Looks up the subscribed-feed row for the feed key. The result is true only when a row exists
     * and its column at PROMOTE_REMINDER_INDEX holds 1. When no row exists, one is inserted from
     * WSubscribedFeed.toContentValues and false is returned, so a second call finds the row.
     */
    public static boolean isFeedSubscribed(WFeed feed) {
        boolean isSubscribed = false;
        Cursor c = Whisper.getAppContext().getContentResolver().query(WSubscribedFeed.FeedColumns.CONTENT_URI,
                WSubscribedFeed.FeedColumns.PROJECTION,
                "feed_id=?",
                new String[]{feed.getFeedKey()}, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    int promoteDialogShown = c.getInt(WSubscribedFeed.FeedColumns.PROMOTE_REMINDER_INDEX);
                    isSubscribed = promoteDialogShown == 1;
                } else {
                    Whisper.getAppContext().getContentResolver().insert(WSubscribedFeed.FeedColumns.CONTENT_URI, WSubscribedFeed.toContentValues(feed));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isSubscribed;
    }

    /**
     * Maps a feed type to the selection that marks its W rows. Most types test a one-column flag
     * for 1. WTopic compares t with the escaped topic. getWhispersByType and deleteWhispersByType
     * use the result.
     */
    public static String buildFeedTypeSelection(W.WType type, String arg) {
        switch (type) {
            case WPopular: return "p=1";
            case WLatest: return "l=1";
            case WNearby: return "n=1";
            case WMine: return "m=1";
            case WHearts: return "h=1";
            // sqlEscapeString quotes the topic, so a value such as it's becomes 'it''s' inside the
            // SQL.
            case WTopic: return "t=" + DatabaseUtils.sqlEscapeString(arg);
            // WFeatured falls through, so featured and following share the f=1 selection.
            case WFeatured:
            case WFollowing: return "f=1";
            case WMyFeed: return "my_feed=1";
            // WPoi has no flag column. The null makes deleteWhispersByType return without
            // deleting, and makes getWhispersByType pass no selection.
            case WPoi: return null;
        }
        // Types without a case, such as WRelated, also give null.
        return null;
    }



    /**
     * A message with an attachment is previewed with a fixed string: attachment_mine when it is
     * the user's own, attachment_theirs otherwise. A message without one is previewed with its
     * text.
     */
    private static String getMessagePreview(Message2 message) {
        return message.hasAttachment
                ? (message.mine
                ? Whisper.getAppContext().getResources().getString(R.string.attachment_mine)
                : Whisper.getAppContext().getString(R.string.attachment_theirs))
                : message.text;
    }


    /**
     * Returns the W rows selected for a feed type, newest ts first. It reuses
     * buildFeedTypeSelection with a null topic, so WTopic compares t with the escaped null.
     */
    public static ArrayList<W> getWhispersByType(Context context, W.WType whispType) {
        ArrayList<W> whispers = new ArrayList<W>();

        Cursor cur = context.getContentResolver().query(
            W.WhisperColumns.URI_WID,
            W.WhisperColumns.COLUMN_NAMES,
            buildFeedTypeSelection(whispType, null),
            null,
            "ts desc"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        W p = new W(cur);
                        whispers.add(p);
                    } while (cur.moveToNext());
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return whispers;
    }

    /**
     * Returns the conversation's messages in ascending ts, leaving out rows with del set. Because
     * deleteConversations sets del=1, those messages disappear here without their rows being
     * removed. An IllegalStateException is recorded and null returned.
     */
    public static ArrayList<Message2> getMessagesForConversation(Context context, String gt) {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                Message2.MessageColumns.CONTENT_URI,
                Message2.MessageColumns.PROJECTION,
                "gt=? AND del=0",
                new String[] { gt },
                "ts"
            );
            ArrayList<Message2> messageList = new ArrayList<Message2>();
            cur.moveToFirst();

            if (cur.moveToFirst()) {
                do {
                    Message2 m = new Message2(cur);
                    messageList.add(m);
                } while (cur.moveToNext());
            }
            return messageList;
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }


    /**
     * Reads every row of sh.whisperorig.M.Columns.CONTENT_URI in ascending ts into
     * sh.whisperorig.M objects, with the same null results as getAllConversationObjects.
     * insertMessageRecord writes them one at a time.
     */
    public static ArrayList<sh.whisperorig.M> getAllMessageObjects(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    sh.whisperorig.M.Columns.CONTENT_URI,
                    sh.whisperorig.M.Columns.QUERY_COLUMNS,
                    null,
                    null,
                    "ts"
            );
            if (c == null) {
                return null;
            }

            final ArrayList<sh.whisperorig.M> messages = new ArrayList<sh.whisperorig.M>();
            for(int i = 0; i < c.getCount(); i += 1) {
                if (c.moveToNext()) {
                    messages.add(new sh.whisperorig.M(c));
                }
            }
            return messages;
        } catch(SecurityException se) {
            FirebaseCrashlytics.getInstance().recordException(se);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Returns every notification row for the wid with all columns, since the projection is null.
     * flagNotificationsForWhisper flags each of them by id.
     */
    private static ArrayList<FeedItem> getNotificationsForWhisper(Context context, String wid) {
        Cursor cur = context.getContentResolver().query(
            FeedItem.NotificationContractUris.CONTENT_URI,
            null,
            "wid=?",
            new String[] { wid },
            null
        );
        ArrayList<FeedItem> notificationList = new ArrayList<FeedItem>();
        try {
            cur.moveToFirst();
            if (cur.moveToFirst()) {
                do {
                    FeedItem n = new FeedItem(cur);
                    notificationList.add(n);
                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return notificationList;
    }

    /**
     * Counts the messages in the conversation whose mine flag is 0. No unread column is tested. A
     * missing cursor or no row gives 0.
     */
    public static int countUnreadMessages(int conversationId) {
        Cursor cursor = Whisper.getAppContext().getContentResolver().query(Message2.MessageColumns.CONTENT_URI,
                new String[]{"count(*) AS count"},
                "c_id=? AND mine=?",
                new String[]{String.valueOf(conversationId),
                        "0"},
                null);
        int unreadCount = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    /**
     * The rel values go to the related-whispers URI as selection arguments with no selection
     * string. getFeedWhispers passes one value, the feed's wid.
     */
    private static ArrayList<W> getRelatedWhispers(Context context, String[] rel) {
        Cursor cur = context.getContentResolver().query(WProvider.RELATED_WHISPERS_URI, null, null,
                rel, null);
        ArrayList<W> whispers = new ArrayList<W>();
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        W p = new W(cur);
                        whispers.add(p);
                    } while (cur.moveToNext());
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return whispers;
    }

    /**
     * Counts the messages in the conversation with mine=1 and sent=1. A missing cursor gives 0.
     */
    public static int countUnsentMessages(int conversationId) {
        Cursor cursor = Whisper.getAppContext().getContentResolver().query(Message2.MessageColumns.CONTENT_URI,
                new String[]{"count(*) AS count"},
                "c_id=? AND mine=? AND sent=?",
                new String[]{String.valueOf(conversationId),
                        "1",
                        "1"},
                null);
        int unreadCount = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    /**
     * Collects convId of every conversation with unread above 0 that is neither hidden from the
     * inbox nor blocked.
     */
    public static ArrayList<String> getUnreadConversationIds(Context context) {
        ArrayList<String> conversationIds = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI,
                null,
                "unread > 0 AND inbox_hide = 0 AND blocked = 0",
                null,
                null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Conversation c = new Conversation(cursor);
                        conversationIds.add(c.convId);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversationIds;
    }

    /**
     * Adds up the unread column over conversations not hidden from the inbox and not blocked. The
     * query yields a single aggregate row, so the "sum" order has one row to sort, and that row's
     * column 0 is the total.
     */
    public static int sumUnreadCount(Context context) {
        int sum = 0;
        Cursor cursor = context.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI,
                new String[]{"sum(unread) as sum"},
                "inbox_hide = 0 AND blocked = 0",
                null,
                "sum");

        try {
            sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sum;
    }


    /**
     * sum(read=0) counts unflagged notifications that are unread, because the comparison yields 1
     * or 0 per row. For example, unflagged rows with read 0, 0 and 1 give 1+1+0 = 2.
     */
    public static int sumUnreadNotifications(Context context) {
        int sum = 0;
        Cursor cursor = context.getContentResolver().query(FeedItem.NotificationContractUris.CONTENT_URI,
                new String[] { "sum(read=0) as sum" },
                "flagged=0",
                null,
                "sum"
        );
        try {
            sum = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sum;
    }


    /**
     * Returns the W row for a wid, or null for an empty wid, a missing cursor or no match.
     */
    public static W getWhisperByWid(final Context context, final String wid) {
        if (TextUtils.isEmpty(wid)) {
            return null;
        }
        Cursor cur = context.getContentResolver().query(
            Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid),
            W.WhisperColumns.COLUMN_NAMES,
            null,
            null,
            null
        );
        W p = null;
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    p = new W(cur);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return p;


    }

    /**
     * Shared reader for W rows with a caller's selection and order. Selection arguments are null,
     * so any values must already be embedded and escaped in where.
     */
    private static ArrayList<W> queryWhispers(Context context, final String where, final String orderBy) {
        Cursor cur = context.getContentResolver().query(W.WhisperColumns.URI_WID,
                W.WhisperColumns.COLUMN_NAMES,
                where,
                null,
                orderBy
        );
        ArrayList<W> whispers = new ArrayList<W>();
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        W p = new W(cur);
                        whispers.add(p);
                    } while (cur.moveToNext());
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return whispers;
    }

    /**
     * WRelated feeds read through the related-whispers URI keyed by the feed's wid. Other feeds
     * query W rows with the feed's sort order. With viewOldest they use getSqlSelection, otherwise
     * getSelectionWithType.
     */
    public static ArrayList<W> getFeedWhispers(final Context context, WFeed feed, boolean viewOldest) {
        if (feed.getFeedKind() == W.WType.WRelated) {
            return getRelatedWhispers(context, new String[]{feed.getWid()});
        } else if (viewOldest) {
            return queryWhispers(context, feed.getSqlSelection(), feed.getSortOrder());
        } else {
            return queryWhispers(context, feed.getSelectionWithType(), feed.getSortOrder());
        }
    }


    /**
     * Reads every row of sh.whisperorig.W.Columns.CONTENT_URI, newest first, into sh.whisperorig.W
     * objects. insertWhisperRecords bulk inserts their values into the W table.
     */
    public static ArrayList<sh.whisperorig.W> getAllWhisperObjects(final Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    sh.whisperorig.W.Columns.CONTENT_URI,
                    sh.whisperorig.W.Columns.W_QUERY_COLUMNS,
                    null,
                    null,
                    "ts desc"
            );
            if (c == null) {
                return null;
            }

            final ArrayList<sh.whisperorig.W> whispers = new ArrayList<sh.whisperorig.W>();
            for(int i = 0; i < c.getCount(); i += 1) {
                if (c.moveToNext()) {
                    whispers.add(new sh.whisperorig.W(c));
                }
            }
            return whispers;
        } catch(SecurityException se) {
            FirebaseCrashlytics.getInstance().recordException(se);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Adds one relation row. insertWhispers bulk inserts them for WRelated feeds, and
     * deleteRelatedWhispers removes them.
     */
    public static void insertRelatedWhisper(Context context, ContentValues cv) {
        context.getContentResolver().insert(WProvider.RELATED_WHISPERS_URI, cv);
    }


    /**
     * Returns the message with the given local _id, or null. updateMessageRecord uses it to reread
     * a row after changing it.
     */
    public static Message2 getMessageById(final Context context, int id) {
        Message2 m = null;
        Cursor cur = context.getContentResolver().query(
                Message2.MessageColumns.CONTENT_URI,
                Message2.MessageColumns.PROJECTION,
                "_id=?",
                new String[] {String.valueOf(id)},
                "ts"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    m = Message2.fromCursor(cur);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }


    /**
     * Looks a message up by its mid column. addMessageToConversation uses it to tell whether an
     * incoming message is already stored.
     */
    public static Message2 getMessageByMid(final Context context, String mid) {
        Message2 m = null;
        Cursor cur = context.getContentResolver().query(
                Message2.MessageColumns.CONTENT_URI,
                Message2.MessageColumns.PROJECTION,
                "mid=?",
                new String[]{mid},
                "ts"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    m = Message2.fromCursor(cur);
                    cur.close();
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }


    /**
     * Marks every notification row read and sets its uc column to 0, with no selection.
     */
    public static void markAllNotificationsRead(final Context context) {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        cv.put("uc", 0);
        context.getContentResolver().update(
                FeedItem.NotificationContractUris.CONTENT_URI,
                cv,
                null,
                null
        );
    }


    /**
     * Clears unread on the conversation's unread messages and then on the conversation row, both
     * addressed by rowId. The same cv with unread=0 serves both updates.
     */
    public static void markConversationRead(final Context context, final Conversation conversation) {
        final ContentValues cv = new ContentValues();
        cv.put("unread", 0);
        context.getContentResolver().update(
                Message2.MessageColumns.CONTENT_URI,
                cv,
                "c_id=" + conversation.rowId + " AND unread=1",
                null
        );
        context.getContentResolver().update(
                ContentUris.withAppendedId(Conversation.ConversationColumns.CONTENT_URI, conversation.rowId),
                cv,
                null,
                null
        );
    }
    /**
     * Inserts the conversation and returns the new row id, parsed from the last segment of the
     * returned URI. A URI ending in 42 yields 42, and a null URI yields -1.
     */
    public static int insertConversation(final Context context, final Conversation conversation) {
        Uri uri = context.getContentResolver().insert(
                Conversation.ConversationColumns.CONTENT_URI,
                conversation.toContentValues()
        );
        if (uri != null) {
            return Integer.parseInt(uri.getPathSegments().get(uri.getPathSegments().size() - 1));
        } else {
            return -1;
        }
    }


    /**
     * Clears unread on the conversation row only. The message rows keep their unread values,
     * unlike markConversationRead.
     */
    public static void markConversationReadLocally(final Context context, final Conversation conversation) {
        Logger2.verbose("WMessages", "markConversationAsRead");
        final ContentValues cv = new ContentValues();
        cv.put("unread", 0);
        context.getContentResolver().update(
                ContentUris.withAppendedId(Conversation.ConversationColumns.CONTENT_URI, conversation.rowId),
                cv,
                null,
                null
        );
    }


    /**
     * Builds a message from the socket payload, folds it into the conversation's fields, then
     * inserts the conversation and the message. Unlike addMessageToConversation it takes no lock,
     * skips the mid check for an existing message, and inserts the conversation rather than
     * updating it by gt.
     */
    public static Message2 addIncomingMessage(
           final Context context,
           final WChatSocketEvent socketEvent,
           final Conversation conversation,
           boolean unread
    ) {
        Message2 message = new Message2(socketEvent.payload);
        message.deleted = 0;

        message.groupToken = conversation.groupToken;
        // The conversation takes the incoming message's own timestamp, not the current time as
        // markMessageSent uses.
        conversation.timestamp = message.timestamp;
        if (unread) {
            conversation.unreadCount += 1;
        }
        conversation.lastMessage = getMessagePreview(message);
        Logger2.debug(
                LOG_TAG,
                "addCWithM c.lastmessage = " + conversation.lastMessage
        );
        // Clearing inboxHidden brings a conversation hidden from the inbox back when a new message
        // arrives.
        conversation.inboxHidden = 0;
        message.unread = unread;
        // The sent and received counters are bumped only until image sending is enabled.
        // canSendImages is then asked, and its result is not used here.
        if ( ! conversation.imageSendEnabled) {
            if (message.mine) {
                conversation.sentCount += 1;
            } else {
                conversation.receivedCount += 1;
            }
            conversation.canSendImages();
        }
        Logger2.debug(
                LOG_TAG,
                "addCWithM c.unread = " + conversation.unreadCount
        );
        Logger2.debug(
                LOG_TAG,
                "addCWithM c.contentValues = " + conversation.toContentValues()
        );

        // A null provider client is only recorded. The insert below still runs.
        if (context.getContentResolver().acquireContentProviderClient(Conversation.ConversationColumns.CONTENT_URI) == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("addCWithM - no provider client"));
        }
        // toContentValues is read after every field above has been changed, so the inserted row
        // carries the new counts, preview and timestamp.
        Uri uri = context.getContentResolver().insert(
                Conversation.ConversationColumns.CONTENT_URI,
                conversation.toContentValues()
        );
        if (uri != null) {
            // The new row id becomes both the conversation's rowId and the message's
            // conversationId before the message is serialized below. With a null URI both keep
            // their earlier values.
            message.conversationId = conversation.rowId = Integer.parseInt(
                    uri.getPathSegments().get(
                            uri.getPathSegments().size() - 1
                    )
            );
        }

        // The message is inserted without the "message_added" event that insertMessage sends.
        context.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, message.toContentValues());

        return message;


    }

    /**
     * Removes the given conversations by gt and marks their messages deleted and read. It then
     * deletes the image files of those messages that have one.
     */
    public static void deleteConversations(final Context context, Conversation[] conversations) {
        // An empty array returns early. Without this, the clause built below would be ")" alone.
        if (conversations.length <= 0) {
            return;
        }
        final ContentValues cv = new ContentValues();
        String[] keys = new String[conversations.length];
        // One placeholder per conversation, with keys filled in the same order so the i-th ? binds
        // the i-th group token.
        String inClause = "(";
        for (int i = 0, length = conversations.length; i < length; i++) {
            inClause = inClause.concat("?").concat(",");
            keys[i] = conversations[i].groupToken;
        }
        // Drops the trailing comma and closes the list. For three conversations "(?,?,?," becomes
        // "(?,?,?)".
        inClause = inClause.substring(0, inClause.length() - 1).concat(")");
        Whisper.getAppContext().getContentResolver().delete(Conversation.ConversationColumns.CONTENT_URI,
                "gt IN " + inClause, keys);
        // Message rows are kept with del=1 rather than deleted. getMessagesForConversation filters
        // on del=0.
        cv.put("del", 1);
        cv.put("unread", false);

        context.getContentResolver().update(Message2.MessageColumns.CONTENT_URI,
                cv,
                "gt IN " + inClause,
                keys
        );
        // The same clause and keys select the mids of image messages, whose files are then removed
        // from chatDir.
        deleteMessageImagesForKeys(context, inClause, keys);
    }

    /**
     * Inserts a new conversation and its first message, links the two by the conversation's new
     * row id, and dispatches "message_added" for the group token.
     */
    public static void addConversationWithMessage(Context context, Message2 message, Conversation conversation) {
        Logger2.debug(
                LOG_TAG,
                "addCWithM c.contentValues = " + conversation.toContentValues()
        );
        Uri cUri = context.getContentResolver().insert(
                Conversation.ConversationColumns.CONTENT_URI,
                conversation.toContentValues()
        );

        // conversationId is set before the message is serialized, so the message row refers to the
        // conversation just inserted.
        if (cUri != null) {
            message.conversationId = conversation.rowId = Integer.parseInt(
                    cUri.getPathSegments().get(
                            cUri.getPathSegments().size() - 1)
            );
        }

        // The message's local id comes from the last URI segment, as in insertConversation.
        Uri mUri = context.getContentResolver().insert(
                Message2.MessageColumns.CONTENT_URI,
                message.toContentValues()
        );

        if (mUri != null) {
            message.localId = Integer.parseInt(
                    mUri.getPathSegments().get(
                            mUri.getPathSegments().size() - 1)
            );
        }
        Bundle b = new Bundle();
        b.putParcelable("message", message);
        // Listeners subscribe per conversation, since the event name is "message_added" followed
        // by the group token.
        EventBus.dispatchEvent("message_added" + message.groupToken, null, b);
    }

    /**
     * Marks read at most two notification rows for the wid, the first two the cursor returns, each
     * updated by its _id. Returns the sum of both update counts, treating negatives as 0. Two rows
     * each changing one record give 2, and no rows give 0.
     */
    public static int markNotificationsRead(final Context context, final String wid) {
        Cursor cur = context.getContentResolver().query(
                FeedItem.NotificationContractUris.CONTENT_URI,
                new String[]{"_id"},
                "wid = ?",
                new String[] { wid },
                null
        );
        int notificationId = -1;
        int notificationId2 = -1;
        int result1 = 0;
        int result2 = 0;
        try {
            // Only the first and second rows are read. Further rows for the same wid keep their
            // read value.
            if (cur.moveToFirst()) {
                notificationId = cur.getInt(cur.getColumnIndex("_id"));
                if (cur.moveToNext()) {
                    notificationId2 = cur.getInt(cur.getColumnIndex("_id"));
                }
            }
            final ContentValues cv = new ContentValues();
            cv.put("read", 1);
            if (notificationId != -1) {
                result1 = context.getContentResolver().update(
                        Uri.withAppendedPath(
                                FeedItem.NotificationContractUris.CONTENT_URI,
                                "" + notificationId
                        ),
                        cv,
                        null,
                        null
                );
            }
            if (notificationId2 != -1) {
                result2 = context.getContentResolver().update(
                        Uri.withAppendedPath(
                                FeedItem.NotificationContractUris.CONTENT_URI,
                                "" + notificationId2
                        ),
                        cv,
                        null,
                        null
                );
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return Math.max(result1, 0) + Math.max(result2, 0);
    }

    /**
     * Saves one feed and its subscribed-feed row. A null feed does nothing.
     */
    public static void saveFeed(WFeed feed, boolean isRemote) {
        if (feed == null) {
            return;
        }
        ContentValues feedCv = feed.toContentValues();

        // For a remote feed, the cached image file is deleted for each image URL present in its
        // values. The home image is requested with false and the list image with true.
        if (isRemote) {
            if (feedCv.containsKey("home_image_url")) {
                try {
                    File deleteImage = WUtil.getFeedImageFile(feed, false);
                    if (deleteImage.exists()) {
                        deleteImage.delete();
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            if (feedCv.containsKey("list_image_url")) {
                try {
                    File deleteImage = WUtil.getFeedImageFile(feed, true);
                    if (deleteImage.exists()) {
                        deleteImage.delete();
                    }
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        // Both inserts run whether or not isRemote is set, and whatever the file deletions did.
        Whisper.getAppContext().getContentResolver().insert(WFeed.FeedColumns.CONTENT_URI, feedCv);
        Whisper.getAppContext().getContentResolver().insert(WSubscribedFeed.FeedColumns.CONTENT_URI, WSubscribedFeed.toContentValues(feed));
    }

    /**
     * Copies each preference row from CONTENT_URI_W_PREFS into the default SharedPreferences.
     * Column 0 holds the key, column 1 a type code and column 2 the value. A SecurityException is
     * recorded and ends the copy.
     */
    public static void migrateLegacyPreferences(final Context context) {
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    sh.whisperorig.W.Columns.CONTENT_URI_W_PREFS,
                    null,
                    null,
                    null,
                    null
            );
            if (cur != null) {
                // Each pass advances once from before the first row, so rows 0 to count-1 are
                // read.
                for (int i = 0; i < cur.getCount(); i++) {
                    if (cur.moveToNext()) {
                        // Each value is applied on its own edit. Later rows with a repeated key
                        // overwrite earlier ones.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext());
                        // s, i, l, f and b select putString, putInt, putLong, putFloat and
                        // putBoolean. Any other code is logged and skipped.
                        String type = cur.getString(1);
                        if ("s".equals(type)) {
                            prefs.edit().putString(
                                    cur.getString(0),
                                    cur.getString(2)
                            ).apply();
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Adding string of key: " + cur.getString(0) + "  and value: " + cur.getString(2)
                            );
                        } else if ("i".equals(type)) {
                            prefs.edit().putInt(
                                    cur.getString(0),
                                    cur.getInt(2)
                            ).apply();
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Adding int of key: " + cur.getString(0) + "  and value: " + cur.getInt(2)
                            );
                        } else if ("l".equals(type)) {
                            prefs.edit().putLong(
                                    cur.getString(0),
                                    cur.getLong(2)
                            ).apply();
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Adding long of key: " + cur.getString(0) + "  and value: " + cur.getLong(2)
                            );
                        } else if ("f".equals(type)) {
                            prefs.edit().putFloat(
                                    cur.getString(0),
                                    cur.getFloat(2)
                            ).apply();
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Adding float of key: " + cur.getString(0) + "  and value: " + cur.getFloat(2)
                            );
                        } else if ("b".equals(type)) {
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Adding string of key: " + cur.getString(0) + "  and value: " + cur.getString(2)
                            );
                            // A stored 0 becomes false and any other integer becomes true.
                            prefs.edit().putBoolean(
                                    cur.getString(0),
                                    cur.getInt(2) != 0
                            ).apply();
                        } else {
                            Logger2.error(
                                    "WUrbanMigration",
                                    "Migration found an object type that didn't match, it is of key: " + cur.getString(0)
                            );
                        }
                    }
                    // dataChanged runs once per row, including rows whose type was skipped.
                    Whisper.wBackupMgr.dataChanged();
                }
            }
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Sets flagged=1 on one notification row addressed by its id. sumUnreadNotifications counts
     * only unflagged rows.
     */
    private static void flagNotification(final Context context, FeedItem item) {
        ContentValues cv = new ContentValues();
        cv.put("flagged", 1);
        context.getContentResolver().update(
                Uri.withAppendedPath(FeedItem.NotificationContractUris.CONTENT_URI, "" + item.id),
                cv,
                null,
                null
        );
    }

    /**
     * Bulk inserts one ContentValues per conversation, in list order. An empty list passes an
     * empty array.
     */
    public static void insertConversations(final Context context, ArrayList<Conversation> conversations) {
        ContentValues[] cvs = new ContentValues[conversations.size()];
        int i = 0;
        for (Conversation conversation : conversations) {
            cvs[i++] = conversation.toContentValues();
        }
        context.getContentResolver().bulkInsert(Conversation.ConversationColumns.CONTENT_URI, cvs);
    }

    /**
     * Flags the W row through updateFeedWhisper, which does nothing for an empty wid. It then
     * flags every notification row stored for that wid, one update per row.
     */
    public static void flagNotificationsForWhisper(final Context context, final String wid) {
        final ContentValues cv = new ContentValues();
        cv.put("flagged", 1);
        WhisperDataAccess.updateFeedWhisper(context, wid, cv);
        ArrayList<FeedItem> notifications = WhisperDataAccess.getNotificationsForWhisper(context, wid);
        for (FeedItem n : notifications) {
            WhisperDataAccess.flagNotification(context, n);
        }
    }


    /**
     * Bulk inserts the values of sh.whisperorig.C records into the conversation table. A null list
     * does nothing.
     */
    public static void insertConversationRecords(Context context, ArrayList<sh.whisperorig.C> records) {
        if (records == null) {
            return;
        }
        ContentValues[] cvs = new ContentValues[records.size()];
        int i = 0;
        for (sh.whisperorig.C r : records) {
            cvs[i++] = r.contentValues();
        }
        context.getContentResolver().bulkInsert(Conversation.ConversationColumns.CONTENT_URI, cvs);
    }


    /**
     * Inserts a message and returns its new row id, or -1 when the insert returns no URI.
     */
    public static int insertMessage(Context context, Message2 message) {
        int rowId = -1;
        Uri mUri = context.getContentResolver().insert(
                Message2.MessageColumns.CONTENT_URI,
                message.toContentValues()
        );

        if (mUri != null) {
            rowId = Integer.parseInt(
                    mUri.getPathSegments().get(
                            mUri.getPathSegments().size() - 1
                    )
            );
        }

        // The event is dispatched even when the insert returned no URI.
        Bundle b = new Bundle();
        b.putParcelable("message", message);
        EventBus.dispatchEvent("message_added" + message.groupToken, null, b);

        return rowId;
    }

    /**
     * For WRelated feeds, relation rows are inserted first, then the whispers themselves; for
     * other types the relatedCvs array is unused.
     */
    public static void insertWhispers(Context context, ArrayList<W> whispers, W.WType feedOfType) {
        Logger2.debug("WJasonParser","processFeed()...");
        // An empty list returns before any bulk insert, so no empty arrays are sent.
        if (whispers.isEmpty()) {
            return;
        }
        ContentValues[] cvs = new ContentValues[whispers.size()];
        ContentValues[] relatedCvs = new ContentValues[whispers.size()];
        int i = 0;
        for (W whisper : whispers) {
            // relatedCvs is indexed with the same i as cvs, before i is incremented.
            if (feedOfType == W.WType.WRelated) {
                relatedCvs[i] = whisper.getRelatedContentValues();
            }
            cvs[i++] = whisper.toContentValues();
        }
        // Relation rows go in before the W rows they point to.
        if (feedOfType == W.WType.WRelated)
            context.getContentResolver().bulkInsert(WProvider.RELATED_WHISPERS_URI, relatedCvs);
        context.getContentResolver().bulkInsert(W.WhisperColumns.URI_WID, cvs);
    }
    /**
     * Inserts one sh.whisperorig.M record's values as a message row and returns the new row id, or
     * -1 for a null URI.
     */
    public static int insertMessageRecord(Context context, sh.whisperorig.M record) {
        Uri uri = context.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, record.contentValues());
        if (uri != null) {
            return Integer.parseInt(uri.getPathSegments().get(
                    uri.getPathSegments().size() - 1)
            );
        } else {
            return -1;
        }
    }


    /**
     * Bulk inserts sh.whisperorig.W records as W rows. A null or empty list does nothing.
     */
    public static void insertWhisperRecords(Context context, ArrayList<sh.whisperorig.W> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        ContentValues[] cvs = new ContentValues[records.size()];
        int i = 0;
        for (sh.whisperorig.W upgrade : records) {
            cvs[i++] = upgrade.contentValues();
        }
        context.getContentResolver().bulkInsert(W.WhisperColumns.URI_WID, cvs);
    }


    /**
     * Folds an incoming socket message into the conversation under its lock, updates the
     * conversation row by gt, and inserts the message only if no row already has its mid. Only a
     * new message changes ts, unread, inbox_hide and lm. The replay flag and the image counters
     * are written for both new and already stored messages.
     */
    public static Message2 addMessageToConversation(final Context context, final WChatSocketEvent socketEvent, final Conversation conversation, boolean unread) {
        Logger2.info( LOG_TAG, "WCore: XYZZY addMToC() -> Convo.acquire()");
        conversation.acquireLock();
        // The socket event's clientId is matched against the mid column.
        Message2 message = WhisperDataAccess.getMessageByMid(Whisper.getAppContext(), socketEvent.clientId);
        final boolean stored = message != null;
        ContentValues cv = new ContentValues();
        // An already stored message keeps its row, and the conversation keeps its timestamp,
        // unread count and preview.
        if (message == null) {
            message = new Message2(socketEvent.payload);
            message.deleted = 0;
            conversation.timestamp = message.timestamp;
            cv.put("ts", conversation.timestamp);
            if (unread) {
                conversation.unreadCount += 1;
                cv.put("unread", conversation.unreadCount);
            }
            conversation.lastMessage = getMessagePreview(message);
            conversation.inboxHidden = 0;
            cv.put("inbox_hide", 0);
            cv.put("lm", conversation.lastMessage);
        }
        // Set on both new and existing messages, so a new one's insert below carries the current
        // conversation id.
        message.conversationId = conversation.rowId;
        message.unread = unread;

        // Written on every call, so the conversation row's replay column always follows the
        // in-memory flag.
        cv.put("replay", conversation.replayed);

        // Until image sending is enabled, each call adds one to the sent or received count and
        // stores the new count. A true canSendImages also stores image_send_enabled=1.
        if ( ! conversation.imageSendEnabled) {
            if (message.mine) {
                conversation.sentCount += 1;
                cv.put("sent_count", conversation.sentCount);
            } else {
                conversation.receivedCount += 1;
                cv.put("received_count", conversation.receivedCount);
            }
            if (conversation.canSendImages()) {
                cv.put("image_send_enabled", 1);
            }
        }

        // The update matches by gt. cv always holds at least replay, so a conversation row with
        // that gt is written on every call.
        WhisperDataAccess.updateConversation(context, conversation.groupToken, cv);
        // A message found by mid is already stored: it is not inserted again.
        if (!stored) {
            WhisperDataAccess.insertMessage(context, message);
        }
        conversation.releaseLock();

        return message;
    }


    /**
     * Each JSON object becomes a FeedItem. Insert-or-update operations are queued for the
     * notification table and applied in one batch to the "sh.whisper" authority. The heart and
     * reply counts are written to W rows at once, outside the batch.
     */
    public static void processNotifications(Context context, JSONArray array) throws JSONException, RemoteException,
            OperationApplicationException {
        Logger2.info(LOG_TAG, "processNs: " + array);
        int length = array.length();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            FeedItem item = new FeedItem(json);
            // The existing row is read before any queued operation is applied, so every item in
            // the array is compared with the table as it stood before this call.
            buildNotificationOperation(context, operations, item);
            applyNotificationUpdate(context, item);
        }
        // The batch is applied only when at least one operation was queued.
        if (operations.size() > 0) {
            Logger2.info(LOG_TAG, "cpr: " + context.getContentResolver().applyBatch("sh.whisper", operations));
        }
    }


    /**
     * Sets the conversation's preview and timestamp from the message, then inserts the message as
     * sent with its new local id. The lock is held across both writes.
     */
    public static void updateConversationLastMessage(Context context, Conversation conversation, Message2 message) {

        conversation.acquireLock();

        ContentValues cv = new ContentValues();
        conversation.lastMessage = getMessagePreview(message);
        conversation.timestamp = message.timestamp;

        cv.put("lm", conversation.lastMessage);
        cv.put("ts", conversation.timestamp);
        WhisperDataAccess.updateConversation(context, conversation.groupToken, cv);

        message.conversationId = conversation.rowId;
        message.sent = true;
        // insertMessage also dispatches "message_added" for the group token.
        message.localId = WhisperDataAccess.insertMessage(context, message);

        conversation.releaseLock();
    }


    // Seven random recent whispers by others, followed by one random whisper of the user's own.
    public static ArrayList<W> getSampleWhispers() {
        ArrayList<W> whispers = new ArrayList<W>();
        // Rows that are not mine and have non-empty text, newest _id first. The sort string also
        // carries a limit of 100 rows.
        Cursor cur = Whisper.getAppContext().getContentResolver().query(
                W.WhisperColumns.URI_WID,
                W.WhisperColumns.COLUMN_NAMES,
                "(m=0 or m is null) and text is not null and text!=\"\"",
                null,
                "_id desc limit 100"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int[] positions = new int[7];
                    int count = cur.getCount();
                    // The first pass accepts any position other than the initial 0, unless there
                    // are only one or two rows: count-1 is then at most 1, the position is always
                    // 0, and every pick is accepted.
                    for (int i = 0; i < 7; i++) {
                        boolean picked;
                        do {
                            // The range is 0 to count-2, so the last row is never picked; each
                            // pick must differ from positions[0] alone, so later picks can repeat
                            // each other.
                            int position = (int) (Math.random() * (count - 1));
                            picked = positions[0] != position || count <= 2;
                            if (picked) {
                                positions[i] = position;
                            }
                        } while (!picked);
                    }
                    for (int i = 0; i < 7; i++) {
                        cur.moveToPosition(positions[i]);
                        whispers.add(W.fromCursor(cur));
                    }
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Rows that are mine with non-empty text, newest ts first, up to 100.
        Cursor mineCur = Whisper.getAppContext().getContentResolver().query(
                W.WhisperColumns.URI_WID,
                W.WhisperColumns.COLUMN_NAMES,
                "m=1 and (text is not null and text != \"\")",
                null,
                "ts desc limit 100"
        );
        try {
            if (mineCur != null) {
                if (mineCur.moveToFirst()) {
                    // The position falls between 0 and count-2. With one row, count-1 is 0 and row
                    // 0 is taken.
                    mineCur.moveToPosition((int) (Math.random() * (mineCur.getCount() - 1)));
                    whispers.add(W.fromCursor(mineCur));
                }
            }
        } finally {
            if (mineCur != null) {
                mineCur.close();
            }
        }
        return whispers;
    }

    /**
     * Queues an update when a notification with the same type and wid exists, or an insert when
     * none does. The newest match by ts is the one compared.
     */
    private static  void buildNotificationOperation(
        final Context context,
        final ArrayList<ContentProviderOperation> operations,
        FeedItem item
    ) {
        Cursor cur = context.getContentResolver().query(
            FeedItem.NotificationContractUris.CONTENT_URI,
            FeedItem.NotificationContractUris.PROJECTION,
            "type=? AND wid=?",
            new String[]{
                item.type,
                item.wid
            },
            "ts desc"
        );
        try {
            if (cur.moveToFirst()) { // cursor has results
                FeedItem current = new FeedItem(cur);
                // merge compares the stored row with the new item. A null result queues nothing
                // for this item.
                ContentValues cv = current.merge(item);
                if (cv != null) {
                    operations.add(

                        ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(
                                FeedItem.NotificationContractUris.CONTENT_URI,
								current.id
                            )
                        )   .withValues(cv)
                            .build()
                    );
                }
            } else {
                // passed in row does not match a row in db, insert.
                operations.add(

                    ContentProviderOperation.newInsert(
                        FeedItem.NotificationContractUris.CONTENT_URI
                    )   .withValues(item.toContentValues())
                        .build()
                );
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }



    /**
     * Deletes the image files of messages with hasimage=1 whose gt is in conversationGTs. The
     * string goes into the SQL as given, so it must be a complete, quoted and parenthesized list.
     */
    public static void deleteMessageImages(final Context context, final String conversationGTs) {
        Cursor cur = context.getContentResolver().query(
            Message2.MessageColumns.CONTENT_URI,
            new String[] { "mid" },
            "gt IN " + conversationGTs + " AND hasimage=1",
            null,
            null
        );
        try {
            deleteImagesFromCursor(cur);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Same as deleteMessageImages, but the IN list is made of placeholders bound to keys, as built
     * by deleteConversations.
     */
    private static void deleteMessageImagesForKeys(final Context context, final String inClause, final String[] keys) {
        Cursor cur = context.getContentResolver().query(
            Message2.MessageColumns.CONTENT_URI,
            new String[] { "mid" },
            "gt IN " + inClause + " AND hasimage=1",
            keys,
            null
        );
        try {
            deleteImagesFromCursor(cur);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * A whisper with retryCount above 0 is recorded to Crashlytics but is still inserted.
     */
    public static void insertWhisper(Context context, W w) {
        if (w.retryCount > 0) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("insert a whisper with retryCount set"));
        }
        ContentValues cv = w.toContentValues();
        context.getContentResolver().insert(W.WhisperColumns.URI_WID, cv);
    }

    /**
     * A single placeholder wraps the one group token, so the IN clause matches exactly that gt.
     */
    public static void deleteMessageImagesForGt(final Context context, final String gt) {
        WhisperDataAccess.deleteMessageImagesForKeys(context, "(?)", new String[] { gt });
    }

    /**
     * Sets blocked=1 on the conversation with this gt and deletes its message image files. Message
     * rows stay. getUnreadConversationIds, sumUnreadCount and getConversationByWid leave blocked
     * conversations out.
     */
    public static void blockConversation(Context context, String conversationId) {
        final ContentValues cv = new ContentValues();
        cv.put("blocked", 1);
        context.getContentResolver().update(
            Conversation.ConversationColumns.CONTENT_URI,
            cv,
            "gt=?",
            new String[] { conversationId }
        );
        deleteMessageImagesForGt(context, conversationId);
    }

    /**
     * Replaces the whole feed table with the given list. Each feed's cached image files are
     * deleted for every image URL present in its values.
     */
    public static void saveFeeds(List<WFeed> feeds) {
        // The delete runs first and unconditionally, so a null or empty list leaves the feed table
        // empty.
        Whisper.getAppContext().getContentResolver().delete(WFeed.FeedColumns.CONTENT_URI,null,null);
        if (feeds != null && !feeds.isEmpty()) {
            ContentValues[] values = new ContentValues[feeds.size()];
            for (int i = 0; i < feeds.size(); i++) {
                values[i] = feeds.get(i).toContentValues();

                if (values[i].containsKey("home_image_url")) {
                    try {
                        File deleteImage = WUtil.getFeedImageFile(feeds.get(i), false);
                        if (deleteImage.exists()) {
                            deleteImage.delete();
                        }
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                if (values[i].containsKey("list_image_url")) {
                    try {
                        File deleteImage = WUtil.getFeedImageFile(feeds.get(i), true);
                        if (deleteImage.exists()) {
                            deleteImage.delete();
                        }
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            Whisper.getAppContext().getContentResolver().bulkInsert(WFeed.FeedColumns.CONTENT_URI, values);
        }
    }

    /**
     * Returns the newest unblocked conversation for the wid, or null when there is none.
     */
    public static Conversation getConversationByWid(Context context, String wid) {
        Conversation conversation = null;
        Cursor cur = context.getContentResolver().query(
            Conversation.ConversationColumns.CONTENT_URI,
            Conversation.ConversationColumns.PROJECTION,
            "wid=? AND blocked=0",
            new String[] { wid },
            "ts desc"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    conversation = Conversation.fromCursor(cur);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return conversation;
    }


    /**
     * Sets checked on every conversation row, with no selection.
     */
    public static void setConversationChecked(Context context, int val) {
        final ContentValues cv = new ContentValues();
        cv.put("checked", val);
        context.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, null, null);
    }


    /**
     * Deletes every conversation and message row, logging each count, then removes all files under
     * chatDir.
     */
    public static void deleteAllConversations(final Context context) {
        Logger2.verbose(
            "WCore",
            "deleteAllConversations - conversations deleted: "
                + context.getContentResolver().delete(
                        Conversation.ConversationColumns.CONTENT_URI,
                        null,
                        null
                    )
        );

        Logger2.verbose(
                "WCore",
                "deleteAllConversations - messages deleted: "
                + context.getContentResolver().delete(
                        Message2.MessageColumns.CONTENT_URI,
                        null,
                        null
                    )
        );


        WUtil.deleteAllFiles(WUtil.chatDir);
    }

    /**
     * Does nothing when column is null. Without a feed id, every W row with the column at 1 is
     * reset to 0. With an id, rows whose column equals the escaped id get an empty string. The
     * column name goes into the SQL unescaped.
     */
    public static void updateFeedFlag(String column, String unsetExceptForFeedId) {
        if (column == null) {
            return;
        }
        final ContentValues cv = new ContentValues();
        if (unsetExceptForFeedId == null) {
            cv.put(column, 0);
            Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID,
                    cv, column + "=1", null);
        } else {
            // The empty string, not 0, clears the id-valued form of the column.
            cv.put(column, "");
            Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID,
                    cv, column + "=" + DatabaseUtils.sqlEscapeString(unsetExceptForFeedId), null);
        }
    }

    /**
     * Deletes the conversation row addressed by convId and the image files for its group token.
     * Message rows are not deleted here.
     */
    public static void deleteConversation(final Context context, final Conversation conversation) {
        context.getContentResolver().delete(
            Uri.withAppendedPath(Conversation.ConversationColumns.CONTENT_URI, conversation.convId),
            null,
            null
        );
        WhisperDataAccess.deleteMessageImagesForGt(context, conversation.groupToken);
    }



    /**
     * Same two cases as updateFeedFlag, limited to rows whose m is 0 or null.
     */
    public static void updateFeedFlagExcludingMine(String
        column,
        String unsetExceptForFeedId)
    {

        if (column == null) {
            return;
        }
        final ContentValues cv = new ContentValues();
        if (unsetExceptForFeedId == null) {
            cv.put(column, 0);
            Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID,
                    cv, column + "=1 AND (m=0 or m is null)", null);
        } else {
            cv.put(column, "");
            Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID,
                    cv, column + "=" + DatabaseUtils.sqlEscapeString(unsetExceptForFeedId) +
                            " AND (m=0 or m is null)", null);
        }
    }

    /**
     * Deletes conversation rows by gt and the image files of their messages. Message rows are
     * kept.
     */
    public static void deleteConversationByGt(Context context, String conversationId) {
        context.getContentResolver().delete(Conversation.ConversationColumns.CONTENT_URI,
                "gt=?",
                new String[] { conversationId });
        deleteMessageImagesForGt(context, conversationId);
    }

    /**
     * Applies cv to every conversation row with this gt. markMessageSent, addMessageToConversation
     * and updateConversationLastMessage route their writes through here.
     */
    public static void updateConversation(final Context context, final String gt, ContentValues cv) {
        Logger2.info(LOG_TAG, "WCore: updateC(): cv: " + cv.toString());
        context.getContentResolver().update(
            Conversation.ConversationColumns.CONTENT_URI,
            cv,
            "gt=?",
            new String[] { gt }
        );
    }

    /**
     * Removes the feed from both the feed table and the subscribed-feed table by feed_id.
     */
    public static void deleteFeed(String feedId) {
        Whisper.getAppContext().getContentResolver().delete(WFeed.FeedColumns.CONTENT_URI,
                "feed_id=?",
                new String[] { feedId});
        Whisper.getAppContext().getContentResolver().delete(WSubscribedFeed.FeedColumns.CONTENT_URI,
                "feed_id=?",
                new String[] { feedId});
    }




    /**
     * Sets checked on the one conversation whose _id matches. The id is written into the
     * selection, not bound as an argument.
     */
    public static void setConversationCheckedById(Context context, int conversationId, int val) {
        final ContentValues cv = new ContentValues();
        cv.put("checked", val);
        context.getContentResolver().update(
            Conversation.ConversationColumns.CONTENT_URI,
            cv,
            "_id=\"" + conversationId + "\"",
            null
        );
    }

    /**
     * Column 0 must hold each message's mid. Every row's mid is passed with chatDir to
     * WUtil.deleteExternalFile. A null cursor or zero rows deletes nothing.
     */
    protected static void deleteImagesFromCursor(Cursor cur) {
        if (cur != null) {
            if (cur.moveToFirst()) {// at least one image has to be deleted
                int numMessages = cur.getCount();
                for (int i = 0; i < numMessages; i++) {
                    String m = cur.getString(0);
                    WUtil.deleteExternalFile(WUtil.chatDir, m);
                    cur.moveToNext();
                }
            }
        }
    }



    /**
     * Sets fav on rows whose cid column equals the given string.
     */
    public static void setConversationFav(Context context, String gt, int val) {
        final ContentValues cv = new ContentValues();
        cv.put("fav", val);
        context.getContentResolver().update(
            Conversation.ConversationColumns.CONTENT_URI,
            cv,
            "cid=?",
            new String[] { gt }
        );
    }


    /**
     * Deletes the message row addressed by appending messageId to the messages URI. No event is
     * dispatched.
     */
    public static void deleteMessage(Context context, Message2 message) {
        context.getContentResolver().delete(Uri.withAppendedPath(Message2.MessageColumns.CONTENT_URI, message.messageId ), null, null);
    }

    /**
     * Stores the feed's last-viewed timestamp on its feed row, matched by feed key.
     */
    public static void updateFeedLastViewed(WFeed feed) {
        ContentValues cv = new ContentValues();
        cv.put("last_viewed_timestamp", feed.getLastViewedTimestamp());
        Whisper.getAppContext().getContentResolver()
                .update(WFeed.FeedColumns.CONTENT_URI,
                        cv,
                        "feed_id=?",
                        new String[]{feed.getFeedKey()});
    }

    /**
     * Removes the parent's relation rows except the one relating the parent to itself.
     */
    public static void deleteRelatedWhispers(Context context, String parentWid) {
        context.getContentResolver().delete(WProvider.RELATED_WHISPERS_URI,
                "wid=? AND relwid!=?",
                new String[] { parentWid, parentWid });
    }

    /**
     * Writes the hearts count on the W row for wid. applyNotificationUpdate calls it for "heart"
     * items.
     */
    public static void setWhisperHearts(Context context, String wid, int count) {
        ContentValues cv = new ContentValues();
        cv.put("hearts", count);
        context.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), cv, null, null);
    }

    /**
     * Deletes the W rows flagged for the type through URI_DN_WID. A null selection, as for WPoi or
     * WRelated, deletes nothing.
     */
    public static void deleteWhispersByType(Context context, W.WType feedOfType, String topic) {
        String where = buildFeedTypeSelection(feedOfType, topic);
        if (where == null) {
            return;
        }
        context.getContentResolver().delete(W.WhisperColumns.URI_DN_WID, where, null);
    }

    /**
     * Logs the change, then updates by local id and dispatches "message_updated" through
     * updateMessageRecord.
     */
    public static void updateMessage(final Context context, final int id, final ContentValues cv) {
        Logger2.info(LOG_TAG, "Update M id: " + id + " " + cv.toString());
        updateMessageRecord(context, id, cv, true);
    }

    /**
     * Deletes the W row addressed by appending wid to URI_WID.
     */
    public static void deleteWhisper(Context context, final String wid) {
        context.getContentResolver().delete(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), null, null);
    }

    /**
     * Updates the message with this _id, then rereads it so the event carries the stored values.
     */
    public static void updateMessageRecord(
        final Context context,
        int integerIdOfMessage,
        final ContentValues cv,
        boolean updateConversation
    ) {
        Uri uri = updateConversation ?
                Message2.MessageColumns.CONTENT_URI :
                Message2.MessageColumns.CONTENT_URI;

        context.getContentResolver().
                update(
                        uri,
                        cv,
                        "_id=" + integerIdOfMessage,
                        null
                );

        // If the reread finds no row, no event is sent.
        Message2 m = WhisperDataAccess.getMessageById(context, integerIdOfMessage);
        if (m != null) {
            Bundle b = new Bundle();
            b.putParcelable("message", m);
            EventBus.dispatchEvent("message_updated" + m.groupToken, null, b);
        }
    }

    /**
     * Delegates to deleteWhisper with the object's wid, so only the wid-addressed row is removed.
     */
    public static void deleteWhisperObject(Context context, W whisper) {
        WhisperDataAccess.deleteWhisper(context, whisper.wid);
    }

    /**
     * Updates the message addressed by its mid, then rereads it by mid and dispatches
     * "message_updated" with its group token.
     */
    public static void updateMessageByMid(final Context context, String mid, final ContentValues cv) {
        context.getContentResolver().update(
                Uri.withAppendedPath(Message2.MessageColumns.CONTENT_URI, mid),
                cv,
                null,
                null
        );

        Message2 m = WhisperDataAccess.getMessageByMid(context, mid);
        if (m != null) {
            Bundle b = new Bundle();
            b.putParcelable("message", m);
            EventBus.dispatchEvent("message_updated" + m.groupToken, null, b);
        }
    }

    /**
     * Builds one placeholder per id. Three ids give "_id in (?,?,?)", bound in list order.
     */
    public static void deleteWhispersByIds(Context context, ArrayList<String> ids) {
        context.getContentResolver().delete(
            W.WhisperColumns.URI_WID_WILDCARD,
            "_id in (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
            ids.toArray(new String[0])
        );
    }

    /**
     * Sets has_shown_promote_reminder=1 on the subscribed-feed row with this feed id.
     */
    public static void markPromoteReminderShown(String feedId) {
        ContentValues cv = new ContentValues();
        cv.put("has_shown_promote_reminder", 1);
        Whisper.getAppContext().getContentResolver()
                .update(WSubscribedFeed.FeedColumns.CONTENT_URI, cv, "feed_id=?", new String[]{feedId});
    }

    /**
     * Returns the newest conversation row for gt. A null gt returns null without querying.
     */
    public static Conversation getConversationByGt(Context context, String gt) {
        Conversation conversation = null;
        if (gt == null) {
            return conversation;
        }
        Cursor cur = context.getContentResolver().query(
            Conversation.ConversationColumns.CONTENT_URI,
            Conversation.ConversationColumns.PROJECTION,
            "gt=?",
            new String[] { gt },
            "ts desc"
        );
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    conversation = Conversation.fromCursor(cur);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return conversation;
    }


    /**
     * Applies cv to every message row in the conversation. Unlike updateMessageRecord, no event is
     * dispatched.
     */
    public static void updateMessagesByGt(final Context context, ContentValues cv, String gt) {
        context.getContentResolver().update(
                Message2.MessageColumns.CONTENT_URI,
                cv,
                "gt = ?", new String[] { gt }
        );
    }

}
