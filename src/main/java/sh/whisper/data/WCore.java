/*
 * Static helpers that read and write conversations, messages, whispers, notifications and feeds
 * through the app's ContentResolver. Model objects are turned into ContentValues on the way in,
 * and Cursor rows are turned back into model objects on the way out. addM, the addCWithM overload
 * that takes a Message2, and the updateM overloads that take an id or a mid publish a
 * message_added or message_updated event keyed by group token after the row is stored. The methods
 * that change a Conversation object's fields alongside its row (addMToC and the two mocked-message
 * helpers) hold that conversation's lock while they do it. The *ForUrbanMigration methods read
 * rows from the sh.whisperorig content URIs and bulk insert them into the current tables.
 */
package sh.whisper.data;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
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
import java.util.Arrays;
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

public class WCore {

    /**
     * Sizes randomWhispers: RANDOM_WHISPERS_SIZE - 1 picks come from the query that excludes mine,
     * and at most one more from the mine query, so the list holds at most 8 entries.
     */
    public static final int RANDOM_WHISPERS_SIZE = 8;
	
	private static final String TAG = "WCore"; 
	
	/**
	 * Sets flagged=1 on one notification row, addressed by appending the item's numeric id to the
	 * notification URI; addFlaggedWhisper calls it once per notification found for a whisper.
	 */
	private static void flagNotification(Context c, FeedItem j) {
		
		ContentValues cv = new ContentValues();
		cv.put("flagged", 1);
		
    	c.getContentResolver().update(Uri.withAppendedPath(FeedItem.NotificationContractUris.CONTENT_URI, j.id+""), cv, null, null);
		
	}
	
	/**
	 * Returns the new row id parsed from the last path segment of the returned URI, or -1 when the
	 * provider returns null; a last segment that is not an integer would throw
	 * NumberFormatException.
	 */
	public static int addC(Context c, Conversation convo) {
		Uri u = c.getContentResolver().insert(Conversation.ConversationColumns.CONTENT_URI, convo.toContentValues());
		if(u != null)
			return Integer.parseInt(u.getPathSegments().get(u.getPathSegments().size()-1));
		return -1;
	}

	/**
	 * This inserts both a conversation and its first message. The conversation's id from the
	 * insert URI becomes m.conversationId. If the insert returns null, c.rowId and m.conversationId keep their old
	 * values.
	 */
	public static Message2 addCWithM(Context cx, WChatSocketEvent event, Conversation c, boolean unread) {
		// The message is built from the event payload first, so the conversation fields below can
		// take its timestamp and preview before either row is written.
		Message2 m = new Message2(event.payload);

		//otherwise it shows up as deleted / hidden
		m.deleted = 0;
		m.groupToken = c.groupToken;
		c.timestamp = m.timestamp;
		// unreadCount is only incremented here, so a conversation object that already holds 2 goes
		// to 3, and that value is stored in the row.
		if(unread)
			c.unreadCount++;

		c.lastMessage = previewText(m);

		Logger2.i(TAG, "addCWithM c.lastMessage = " + c.lastMessage );

		c.inboxHidden = 0;
		m.unread = unread;

		// While image sending is off, each message raises the sent or received count by one before
		// canSendImages is consulted with the new counts.
		if (!c.imageSendEnabled) {
			if (m.mine) {
				c.sentCount++;
			} else {
				c.receivedCount++;
			}
			c.canSendImages();
		}

		Logger2.i(TAG, "addCWithM c.unreadCount = " + c.unreadCount );
		Logger2.i(TAG, "addCWithM c.toContentValues = " + c.toContentValues());

		ContentResolver contentResolver = cx.getContentResolver();
		Uri conversationUri = Conversation.ConversationColumns.CONTENT_URI;
		// The client is only checked so that a missing provider is reported to Crashlytics; the
		// inserts below still go through the ContentResolver either way.
		ContentProviderClient client = contentResolver.acquireContentProviderClient(conversationUri);
		if (client == null) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("addCWithM - no provider client"));
		}

		// On success the id parsed from the last URI segment is assigned to both c.rowId and
		// m.conversationId, which links the message row inserted next to this conversation.
		Uri u = cx.getContentResolver().insert(conversationUri, c.toContentValues());
		if(u != null)
			m.conversationId = c.rowId = Integer.parseInt(u.getPathSegments().get(u.getPathSegments().size()-1));

		// The message is inserted directly rather than through addM, so this overload publishes no
		// message_added event.
		cx.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, m.toContentValues());

		return m;
		
	}

	/**
	 * Stores the feed row and its subscribed-feed row; a null feed does nothing. With
	 * deleteOldImages set, a cached image file is removed only when the new values carry that
	 * image's URL key. An IOException while locating a file is reported, and the inserts still
	 * run.
	 */
	public static void addFeed(WFeed wFeed, boolean deleteOldImages) {
		if (wFeed == null) {
			return;
		}
		ContentValues cv = wFeed.toContentValues();
		if (deleteOldImages) {
			if (cv.containsKey("home_image_url")) {
				try {
					File f = WUtil.getFeedImageFile(wFeed, false);
					if (f.exists()) {
						f.delete();
					}
				} catch (IOException ex) {
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
			if (cv.containsKey("list_image_url")) {
				try {
					File f = WUtil.getFeedImageFile(wFeed, true);
					if (f.exists()) {
						f.delete();
					}
				} catch (IOException ex) {
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		}
		Whisper.getAppContext().getContentResolver().insert(WFeed.FeedColumns.CONTENT_URI, cv);
		Whisper.getAppContext().getContentResolver().insert(WSubscribedFeed.FeedColumns.CONTENT_URI,
																  WSubscribedFeed.toContentValues(wFeed));
	}

	/**
	 * Flags the whisper row, which updateWhisper skips when wid is empty, then flags every
	 * notification with the same wid with one update per notification.
	 */
	public static void addFlaggedWhisper(Context c, String wid){
		ContentValues cv = new ContentValues();
		cv.put("flagged", 1);
		updateWhisper(c, wid, cv);
		
		//flag any/all notifications too
		ArrayList<FeedItem> nList = getNotificationsForWhisper(c, wid);
		for(FeedItem n : nList)
			flagNotification(c, n);
	}
	
	/**
	 * Returns the inserted row id or -1. The event is published under "message_added" plus the
	 * group token, with the message in a Bundle under "message", even when the insert returned
	 * null.
	 */
	public static int addM(Context c, Message2 m) {
		int id = -1;
		Uri u = c.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, m.toContentValues());
		if(u != null)
			id = Integer.parseInt(u.getPathSegments().get(u.getPathSegments().size()-1));

		Bundle b = new Bundle();
		b.putParcelable("message", m);
		EventBus.publish("message_added" + m.groupToken, null, b);
		
		return id;

	}

	/**
	 * Inserts a sh.whisperorig.M row into the current messages table using its own contentValues;
	 * unlike addM, no event is published.
	 */
	public static int addMForUrbanMigration(Context c, sh.whisperorig.M m) {
		int id = -1;
		Uri u = c.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, m.contentValues());
		if(u != null)
			id = Integer.parseInt(u.getPathSegments().get(u.getPathSegments().size()-1));
		return id;
	}

	public static Message2 addMToC(Context cx, WChatSocketEvent event, Conversation c, boolean unread) {
		//first check if the message already exists.
		Logger2.d(TAG, "WCore: XYZZY addMToC() -> Convo.acquire()");
		// The lock is held across the lookup, the counter changes and both writes, so that two
		// events for one conversation cannot interleave their read-modify-write of the counters;
		// it is released just before returning.
		c.acquireLock();
		// The event's clientId is looked up as a mid, so an event whose message is already stored
		// is detected and not inserted a second time.
		Message2 m = mByMid(Whisper.getAppContext(), event.clientId);
		boolean stored = m != null;
		// cv collects only the conversation columns that change; updateC applies it to every
		// conversation row with this group token.
		ContentValues cv = new ContentValues();
		//if the message already exists, unread has already been set. Can don't update it again.
		if(m == null) {
			m = new Message2(event.payload);
			//otherwise it shows up as deleted / hidden
			m.deleted = 0;

			// The chained assignment keeps the in-memory conversation and the ts column on the
			// same message time.
			cv.put("ts", c.timestamp = m.timestamp);
			// The unread column receives the running count rather than a flag: a conversation at 2
			// unread moves to 3 and cv holds unread=3.
			if (unread) {
				c.unreadCount++;
				cv.put("unread", c.unreadCount);
			}

			c.lastMessage = previewText(m);
			c.inboxHidden = 0;
			cv.put("inbox_hide", 0);
			cv.put("lm", c.lastMessage);
		}

		// These fields are set for found messages too, but for those they change only the returned
		// object, because no message update is written for them.
		m.conversationId = c.rowId;
		m.unread = unread;

		// replay is written on every call, so cv always has at least one column, even when the
		// message was already stored.
		cv.put("replay", c.replayed);

		// This counting branch also runs for a message found by mid, so a repeated event still
		// raises sent_count or received_count.
		if (!c.imageSendEnabled) {
			if (m.mine) {
				c.sentCount++;
				cv.put("sent_count", (c.sentCount));
			} else {
				c.receivedCount++;
				cv.put("received_count", c.receivedCount);
			}
			boolean sendEnabled = c.canSendImages();
			// image_send_enabled is only ever written as 1 here, never set back to 0.
			if (sendEnabled) {
				cv.put("image_send_enabled", 1);
			}
		}

		updateC(cx, c.groupToken, cv);

		// A message found by mid is already stored: it is not added again.
		if (!stored) {
			addM(cx, m);
		}

		c.releaseLock();
		return m;
		
	}

	/**
	 * Under the conversation lock, sets the preview and ts from the message and updates the
	 * conversation row by group token. It then inserts the message as sent through addM, so a
	 * message_added event goes out. The returned row id, or -1, is kept in m.localId, which
	 * updateMockedMessageForConversation later uses to address the row.
	 */
	public static void addMockedMessageToConversation(Context cx, Conversation c, Message2 m) {
		c.acquireLock();
		ContentValues cv = new ContentValues();
		c.lastMessage = previewText(m);
		long milliSeconds = m.timestamp;
		c.timestamp = milliSeconds;
		cv.put("lm", c.lastMessage);
		cv.put("ts", milliSeconds);
		WCore.updateC(cx, c.groupToken, cv);
		m.conversationId = c.rowId;
		m.sent = true;

		m.localId = WCore.addM(cx, m);
		c.releaseLock();
	}
	
	public static void addWhisper(Context cx, W w) {

		// A whisper with a positive retryCount is reported to Crashlytics as a non-fatal
		// exception, but it is still inserted.
		if (w.retryCount > 0) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("insert a whisper with retryCount set"));
		}

		ContentValues cv = w.toContentValues();
    	cx.getContentResolver().insert(W.WhisperColumns.URI_WID, cv);	    	

	}
	
	/**
	 * Queues an update or an insert for one notification into ops instead of writing it, so
	 * processNs can apply them all in one batch. The match is only the newest row (ts desc) with
	 * the same type and wid.
	 */
	private static void addNotificationOperation(Context c, ArrayList<ContentProviderOperation> ops, FeedItem i) {
		
		
    	Cursor nc = c.getContentResolver().query(FeedItem.NotificationContractUris.CONTENT_URI, FeedItem.NotificationContractUris.PROJECTION, 
    			"type=? AND wid=?" ,
    	new String[] {i.type, i.wid},"ts desc");	
    	
    	try {
    		if (nc.moveToFirst()) {
    			FeedItem j = new FeedItem(nc);
    			// When merge returns null, no operation is queued for this item, and the stored
    			// row stays as it is.
    			ContentValues updateValues = j.merge(i);
    			if (updateValues != null) {
    				
                	Uri uri = ContentUris.withAppendedId(FeedItem.NotificationContractUris.CONTENT_URI, j.id);
                	
                	ops.add(ContentProviderOperation.newUpdate(uri)
                		    .withValues(updateValues)
                		    .build());

    			}
    			
    		}
    		else {

            	// Without a stored row for this type and wid, the item's full values are queued as
            	// a new notification.
            	ops.add(ContentProviderOperation.newInsert(FeedItem.NotificationContractUris.CONTENT_URI)
            		    .withValues(i.toContentValues())
            		    .build());
            	
    		}
    		
    	}
    	finally {
    		if (nc != null)
    			nc.close();
    	}
    	
	}
	
	/**
	 * Marks every conversation with this group token as blocked, then deletes the image files of
	 * that group's messages; the conversation and message rows stay in place.
	 */
	public static void blockConversation(Context c, String gt) {
		ContentValues cv = new ContentValues();
		cv.put("blocked", 1);
		c.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, "gt=?", new String[] {gt});
		
		//delete any attachments
		removeAttachmentsForGt(c, gt);		
		
	}

    /**
     * Image messages get a localized placeholder chosen by whether the message is mine; other
     * messages use their text as is, which may be null.
     */
    private static String previewText(Message2 m) {
        String previewString;
        if (m.isImage) {
            if (m.mine) {
                previewString = Whisper.getAppContext().getResources().getString(R.string.attachment_mine);
            } else {
                previewString = Whisper.getAppContext().getString(R.string.attachment_theirs);
            }
        } else {
            previewString = m.text;
        }
        return previewString;
    }

    /**
     * Returns the newest non-blocked conversation for the whisper id, or null when none matches or
     * the query gives no cursor.
     */
    public static Conversation cForW(Context c, String wid) {

    	Cursor vc = c.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI, Conversation.ConversationColumns.PROJECTION, 
    			"wid=? AND blocked=0",
    	new String[] {wid},"ts desc");	
    	try {
    		if (vc != null && vc.moveToFirst()) {
    			return Conversation.fromCursor(vc);
    		}			
    	}
    	finally {		
    		if (vc != null)
    			vc.close();
    	}

    	return null;
    	
    }

	/**
	 * Loads every notification row for the wid with all columns; the list is empty when none
	 * match.
	 */
	private static ArrayList<FeedItem> getNotificationsForWhisper(Context c, String wid){
		Cursor nc = c.getContentResolver().query(FeedItem.NotificationContractUris.CONTENT_URI, null, "wid=?", new String[] {wid}, null);
		ArrayList<FeedItem> nList = new ArrayList<FeedItem>();
		try {
			nc.moveToFirst();
			if(nc.moveToFirst()) {
				do {
					FeedItem n = new FeedItem(nc);
					nList.add(n);
				}
				while(nc.moveToNext());
			}
		}
		finally {
			if(nc != null)
				nc.close();
		}
		return nList;
	}
		
    /**
     * Deletes every conversation row, then every message row, then all files under the chat
     * directory; the row counts are only logged.
     */
    public static void deleteAllConversationsAndMessages(Context c) {
        int count = c.getContentResolver().delete(Conversation.ConversationColumns.CONTENT_URI, null, null);
        Logger2.v(TAG, "deleteAllConversations - conversations deleted: " + count);

        count = c.getContentResolver().delete(Message2.MessageColumns.CONTENT_URI, null, null);
        Logger2.v(TAG, "deleteAllConversations - messages deleted: " + count);

        WUtil.deleteAllFiles(WUtil.chatDir);
    }

	/**
	 * The row is addressed by convId appended to the URI. Attachments are found by querying
	 * message rows by group token, and this method leaves those rows in place, so their files can
	 * still be found.
	 */
	public static void deleteC(Context c, Conversation convo) {
		c.getContentResolver().delete(Uri.withAppendedPath(Conversation.ConversationColumns.CONTENT_URI, convo.convId), null, null);
		//delete any attachments
		removeAttachmentsForGt(c, convo.groupToken);
	}
	
	public static void deleteCWithToken(Context c, String gt) {
		c.getContentResolver().delete(Conversation.ConversationColumns.CONTENT_URI, "gt=?", new String[]{gt});

		//delete any attachments
		removeAttachmentsForGt(c, gt);		
	}

	/**
	 * Removes the feed from both the feed table and the subscribed-feed table, matching on
	 * feed_id.
	 */
	public static void deleteFeed(String feedId) {
		Whisper.getAppContext().getContentResolver().delete(WFeed.FeedColumns.CONTENT_URI, "feed_id=?", new String[]{feedId});
		Whisper.getAppContext().getContentResolver().delete(WSubscribedFeed.FeedColumns.CONTENT_URI,
																  "feed_id=?", new String[]{feedId});
	}

	/**
	 * Expects a cursor whose first column is a message mid and deletes the chat file named by each
	 * mid. A null or empty cursor does nothing, and the caller keeps ownership of closing it.
	 */
	protected static void deleteFilesFromCursor(Cursor c) {
		//delete any attachments
		if (c != null && c.moveToFirst()) {
			int rowCount = c.getCount();
			// The loop starts on the row moveToFirst selected and steps with moveToNext, so it
			// visits exactly getCount rows.
			for (int i = 0; i < rowCount; i++) {
				//length 1, just 1 column, no need for index
				String mid = c.getString(0);
				WUtil.deleteExternalFile(WUtil.chatDir, mid);
				c.moveToNext();
			}
		}
	}	

    public static void deleteM(Context c, Message2 m) {
    	c.getContentResolver().delete(Uri.withAppendedPath(Message2.MessageColumns.CONTENT_URI, m.messageId), null, null);
    }

    /**
     * Removes the related-whisper rows for wid, keeping only the row whose relwid is the whisper
     * itself.
     */
    public static void deleteRelatedExceptItself(Context c, String wid){
		c.getContentResolver().delete(WProvider.RELATED_WHISPERS_URI, "wid=? AND relwid!=?", new String[]{wid, wid});
	}
	
	/**
	 * Deletes whispers matching the type's flag condition through the no-notify URI; types for
	 * which whereForType gives null, such as WPoi, delete nothing.
	 */
	public static void deleteTypeDontNotify(Context c, W.WType type, String pushType) {
		
		String where = whereForType(type, pushType);
		if(where != null)
			c.getContentResolver().delete(W.WhisperColumns.URI_DN_WID, where, null);
		
	}

    public static void deleteWhisper(Context c, W w) {
        deleteWhisper(c, w.wid);
    }

    public static void deleteWids(Context c, ArrayList<String> wids) {

    	// One placeholder per wid, so three wids give "_id in (?,?,?)", with the wids bound in
    	// list order.
    	String where = "_id in (" + TextUtils.join(",", Collections.nCopies(wids.size(), "?")) + ")";
    	
    	c.getContentResolver().delete(W.WhisperColumns.URI_WID_WILDCARD, where, wids.toArray(new String[0]));
    }
    
	/**
	 * The arguments go to the related-whispers URI with a null selection, so the provider decides
	 * how the single argument (the feed's wid from getWhispers) is applied.
	 */
	private static ArrayList<W> getRelatedWhispers(Context c, String[] selectionArgs){
		Cursor wc = c.getContentResolver().query(WProvider.RELATED_WHISPERS_URI, null, null, selectionArgs, null);
		ArrayList<W> wList = new ArrayList<W>();
		try {
			if(wc!=null && wc.moveToFirst()) {
				do {
					W tempW = new W(wc);
					wList.add(tempW);
				}
				while(wc.moveToNext());
			}			
		}
		finally {
			if (wc!=null )
				wc.close();
		}		
		return wList;
	}	
		
	/**
	 * Runs a raw where clause and sort order against the whisper table and returns one W per row,
	 * or an empty list when nothing matches.
	 */
	private static ArrayList<W> queryWhispers(Context c, String where, String by) {

    	ArrayList<W> list = new ArrayList<W>();
		Cursor wc = c.getContentResolver().query(W.WhisperColumns.URI_WID, W.WhisperColumns.COLUMN_NAMES, where, null, by);

		try {
			if(wc!=null && wc.moveToFirst()) {
				do {
					list.add(new W(wc));
				}
				while(wc.moveToNext());
			}			
		}
		finally {
			if (wc!=null )
				wc.close();
		}
		return list;
	}
    
	/**
	 * Copies a notification's count onto its whisper row: heart notifications set hearts, reply
	 * notifications set replies, and other types change nothing. The count replaces the stored
	 * value rather than adding to it.
	 */
	private static void applyNotificationCount(Context c, FeedItem j) {
		
		String wid = j.wid;
		String pushType = j.type;
		int cnt = j.count;
		
		if("heart".equals(pushType)) 
			updateHearts(c, wid, cnt);
		else if("reply".equals(pushType))
			updateReplies(c, wid, cnt);
		
	}
	
    public static Conversation getCfromToken(Context c, String gt) {
    	
    	// A null token returns null without running a query.
    	if (gt == null) return null;
    	
    	Cursor vc = c.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI, Conversation.ConversationColumns.PROJECTION, 
    			"gt=?",
    	new String[] {gt},"ts desc");	
    	try {
    		if (vc != null && vc.moveToFirst()) {
    			return Conversation.fromCursor(vc);
    		}    			
    	}
    	finally {		
    		if (vc != null)
    			vc.close();
    	}
    	
        return null;
    }
    
    /**
     * Returns conversations whose checked column is 1, newest first by ts.
     */
    public static ArrayList<Conversation> getCheckedConversations() {
    	
    	ArrayList<Conversation> cList = new ArrayList<Conversation>();
		Cursor cc = Whisper.getAppContext().getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI, Conversation.ConversationColumns.PROJECTION, 
				"checked=1", null, "ts desc");
		if (cc!=null && cc.moveToFirst()) {
			for (int i = 0; i < cc.getCount(); i++) {
				cList.add(Conversation.fromCursor(cc));
				cc.moveToNext();
			}
			cc.close();
		}
		
		return cList;
    }

	/**
	 * Reads every sh.whisperorig.C row, newest first. It returns null when the query gives no
	 * cursor or throws SecurityException, which is reported, so callers must tell null apart from
	 * an empty list; processCs2ForUrbanMigration accepts null.
	 */
	public static ArrayList<sh.whisperorig.C> getConversationsForUrbanMigration(Context c) {

		ArrayList<sh.whisperorig.C> list = new ArrayList<sh.whisperorig.C>();
		Cursor cc = null;
		try {
			cc = c.getContentResolver().query(sh.whisperorig.C.Columns.CONTENT_URI, sh.whisperorig.C.Columns.QUERY_COLUMNS,
			null, null, "ts desc");
			if (cc == null) return null;
			// moveToNext from the before-first position walks the rows in order, so the
			// getCount-bounded loop visits each row once.
			for (int i = 0; i < cc.getCount(); i++) {
				if (cc.moveToNext()) {
					list.add(new sh.whisperorig.C(cc));
				}
			}
		} catch (SecurityException se) {
			FirebaseCrashlytics.getInstance().recordException(se);
			return null;
		} finally {
			if (cc != null) {
				cc.close();
			}
		}

		return list;
	}

    public static long getCurrentMessageTime(String gt) {
    	return getCurrentMessageTime(gt, 0);
    }

	/**
	 * Every feed is built with type WPoi, in descending sort order.
	 */
	public static List<WFeed> getFeeds() {
		Cursor cursor = Whisper.getAppContext().getContentResolver().query(WFeed.FeedColumns.CONTENT_URI,
																		WFeed.FeedColumns.COLUMN_PROJECTION, null, null,
																		"sort desc");
		List<WFeed> list = new ArrayList<>();
		try {
			if(cursor != null && cursor.moveToFirst()) {
				do {
					list.add(new WFeed(W.WType.WPoi, cursor));
				}
				while(cursor.moveToNext());
			}
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Returns the fwid value of every flag row, or null when no cursor is returned or a
	 * SecurityException is thrown and reported.
	 */
	public static ArrayList<String> getFlaggedWidsForUrbanMigration(Context c) {

		ArrayList<String> wids = null;
		Cursor cursor = null;
		try {

			cursor = c.getContentResolver().query(sh.whisperorig.W.Columns.CONTENT_URI_FLAG,	new String[]{"fwid"}, null, null, null);
			if (cursor == null) return null;
			wids = new ArrayList<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToNext()) {
					wids.add(cursor.getString(cursor.getColumnIndex("fwid")));
				}
			}
		} catch (SecurityException se) {
			FirebaseCrashlytics.getInstance().recordException(se);
			return null;
		} finally {
			if (cursor!=null )
				cursor.close();
		}

		return wids;
	}

	/**
	 * Reads the promote-reminder column of the feed's subscribed row; only a value of 1 counts as
	 * shown. When no row exists, one is inserted from the feed and false is returned, so the first
	 * call for a feed also creates its row. A null cursor gives false without an insert.
	 */
	public static boolean getHasShownPromoteReminder(WFeed feed) {
		boolean hasShownPromoteReminder = false;
		Cursor cursor =
				Whisper.getAppContext().getContentResolver().query(WSubscribedFeed.FeedColumns.CONTENT_URI,
																WSubscribedFeed.FeedColumns.PROJECTION,
																											  "feed_id=?",
																											  new String[]{
																												 feed.getFeedId()},
																											  null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int value = cursor.getInt(WSubscribedFeed.FeedColumns.PROMOTE_REMINDER_INDEX);
					if (value == 1) {
						hasShownPromoteReminder = true;
					}
				} else  {
					Whisper.getAppContext().getContentResolver().insert(WSubscribedFeed.FeedColumns.CONTENT_URI, WSubscribedFeed.toContentValues(feed));
				}
			} finally {
				cursor.close();
			}
		}
		return hasShownPromoteReminder;
	}

	/**
	 * Returns the non-deleted messages of a group token, oldest first by ts. An
	 * IllegalStateException from the cursor is reported and turned into a null result.
	 */
	public static ArrayList<Message2> getMForC(Context c, String gt) {

		ArrayList<Message2> mList = null;
		Cursor mc = null;
		try {

			mc = c.getContentResolver().query(Message2.MessageColumns.CONTENT_URI,
					Message2.MessageColumns.PROJECTION,
					"gt=? AND del=0",
					new String[] {gt}, "ts");
			mList = new ArrayList<Message2>();
			mc.moveToFirst();

			if (mc.moveToFirst()) {
				do {
					mList.add(new Message2(mc));
				} while (mc.moveToNext());
			}

		} catch (IllegalStateException se) {
			FirebaseCrashlytics.getInstance().recordException(se);
			return null;
		} finally {
			if (mc!=null )
				mc.close();
		}

		return mList;
	}

	/**
	 * Reads every sh.whisperorig.M row, oldest first; null means no cursor, or a SecurityException
	 * that was reported.
	 */
	public static ArrayList<sh.whisperorig.M> getMessagesForUrbanMigration(Context c) {
		ArrayList<sh.whisperorig.M> mList = null;
		Cursor mc = null;
		try {
			mc = c.getContentResolver(). query(sh.whisperorig.M.Columns.CONTENT_URI, sh.whisperorig.M.Columns.QUERY_COLUMNS, null, null, "ts");
			if (mc == null) return null;
			mList = new ArrayList<sh.whisperorig.M>();
			for (int i = 0; i < mc.getCount(); i++) {
				if (mc.moveToNext()) {
					mList.add(new sh.whisperorig.M(mc));
				}
			}
		} catch (SecurityException se) {
			FirebaseCrashlytics.getInstance().recordException(se);
			return null;
		} finally {
			if (mc != null) {
				mc.close();
			}
		}

		return mList;
	}

	/**
	 * Counts received messages with a count(*) projection: the selection becomes "c_id=? AND
	 * mine=?" with arguments {id, "0"}, so id 42 binds {"42","0"}. A null or empty cursor gives 0.
	 */
	public static int getReceivedMessageCountForConversation(int id) {
		Uri uri = Message2.MessageColumns.CONTENT_URI;
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(id);

		ContentResolver contentResolver = Whisper.getAppContext().getContentResolver();
		String[] projection = { "count(*) AS count" };
		String andMine = " AND mine=?";
		String yourSelection = "c_id=?";

		String notMine = "0";
		String updatedSelection = yourSelection + andMine;
		// Arrays.copyOf grows the array to two slots while keeping the id in slot 0, and the
		// second slot is filled next.
		String[] updatedSelectionArgs = Arrays.copyOf(selectionArgs, 2);
		updatedSelectionArgs[1] = notMine;

		int receivedMessageCount = 0;

		Cursor cursor = contentResolver.query(uri, projection, updatedSelection, updatedSelectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					receivedMessageCount = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return receivedMessageCount;
	}

	/**
	 * Same shape as the received count, but the selection is "c_id=? AND mine=? AND sent=?" with
	 * {id, "1", "1"}, so only own messages that were sent are counted and pending ones are not.
	 */
	public static int getSentMessageCountForConversation(int id) {
		Uri uri = Message2.MessageColumns.CONTENT_URI;
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(id);

		ContentResolver contentResolver = Whisper.getAppContext().getContentResolver();
		String[] projection = { "count(*) AS count" };
		String andMine = " AND mine=?";
		String andSent = " AND sent=?";
		String yourSelection = "c_id=?";

		String mine = "1";
		String sent = "1";
		String updatedSelection = yourSelection + andMine + andSent;
		String[] updatedSelectionArgs = Arrays.copyOf(selectionArgs, 3);
		updatedSelectionArgs[1] = mine;
		updatedSelectionArgs[2] = sent;

		int sentMessageCount = 0;

		Cursor cursor = contentResolver.query(uri, projection, updatedSelection, updatedSelectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					sentMessageCount = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return sentMessageCount;
	}

    /**
     * Collects the whisper id of every conversation with unread above zero that is neither hidden
     * nor blocked; if several such conversations share a whisper id, it appears once for each.
     */
    public static ArrayList<String> getUnreadConversationWids(Context c) {
		
		ArrayList<String> wids = new ArrayList<String>();
		
		Cursor cc = c.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI, null, "unread > 0 AND inbox_hide = 0 AND blocked = 0", null, null);
		try {
			if(cc!=null && cc.moveToFirst()) {
				do {
					Conversation cInst = new Conversation(cc);
					wids.add(cInst.whisperId);
				}
				while(cc.moveToNext());
			}
			
		}
		finally {
			if (cc!=null )
				cc.close();
		}
		
		return wids;
	}
	
    /**
     * Sums the per-conversation unread counts over visible, unblocked conversations in one
     * aggregate row, so counts of 2, 0 and 5 give 7.
     */
    public static int getUnreadMessagesCount(Context c) {
    	Cursor cb = c.getContentResolver().query(Conversation.ConversationColumns.CONTENT_URI, new String[] { "sum(unread) as sum"}, 
    			"inbox_hide = 0 AND " +
    					"blocked = 0", 
    					null, "sum");

    	int cDiff = 0;
    	try {
    		if(cb.moveToFirst()) {
    			cDiff=cb.getInt(0);
    		}
    	} finally {			
    		if (cb!=null )
    			cb.close();
    	}
    	
    	return cDiff;
    }	
    
    public static int getUnseenNotificationsCount(Context c) {
    	
    	// In sum(read=0), each comparison is 1 or 0, so the sum is the number of unread rows among
    	// unflagged notifications.
    	Cursor cb = c.getContentResolver().query(FeedItem.NotificationContractUris.CONTENT_URI, new String[] { "sum(read=0) as sum"}, 
    			"flagged=0", null, "sum");
    	
        int cDiff = 0;
        try {
        	if(cb.moveToFirst()) {
        		cDiff=cb.getInt(0);
        	}
        }
        finally {
        	if (cb!=null)
        		cb.close();
        }        

    	return cDiff;
    }
    
    public static W getWhisper(Context c, String wid) {

    	// An empty or null wid returns null without running a query.
    	if (TextUtils.isEmpty(wid)) return null;
    	
    	W w = null;
    	
		/*
		 * get whisper
		 */

		Cursor wc = c.getContentResolver().query(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), W.WhisperColumns.COLUMN_NAMES, null, null, null);
		try {
			if(wc != null && wc.moveToFirst()) {
				w = new W(wc);
			}    		
		}
		finally {
			if (wc!=null)
				wc.close();
		}
    	
    	return w;
    }
    
    /**
     * Related feeds read from the related-whispers URI with the feed's wid as the only argument.
     * Other feeds query the whisper table, where changeFollowing picks getSqlSelection over
     * getSelectionWithType; both paths use the same sort order.
     */
    public static ArrayList<W> getWhispers(Context cx, WFeed feed, boolean changeFollowing) {
    	String[] selectionArgs = new String[1];

		if(feed.getWType() == W.WType.WRelated) {
			selectionArgs[0] = feed.getWid();
			return getRelatedWhispers(cx, selectionArgs);
		} else {
			return changeFollowing ? queryWhispers(cx, feed.getSqlSelection(), feed.getSortOrder()) : queryWhispers(cx, feed.getSelectionWithType(), feed.getSortOrder());
		}

    }

	/**
	 * Reads every sh.whisperorig.W row, newest first; null means no cursor, or a SecurityException
	 * that was reported.
	 */
	public static ArrayList<sh.whisperorig.W> getWhispersForUrbanMigration(Context c) {
		ArrayList<sh.whisperorig.W> wList = null;
		Cursor wc = null;
		try {
			wc = c.getContentResolver().query(sh.whisperorig.W.Columns.CONTENT_URI, sh.whisperorig.W.Columns.W_QUERY_COLUMNS, null,null, "ts desc");
			if (wc == null) return null;
			wList = new ArrayList<sh.whisperorig.W>();
			for (int i = 0; i < wc.getCount(); i++) {
				if (wc.moveToNext()) {
					wList.add(new sh.whisperorig.W(wc));
				}
			}
		} catch (SecurityException se) {
			FirebaseCrashlytics.getInstance().recordException(se);
			return null;
		} finally {
			if (wc != null) {
				wc.close();
			}
		}

		return wList;
	}

	public static void insertWhisperRelated(Context c, ContentValues cv){
		c.getContentResolver().insert(WProvider.RELATED_WHISPERS_URI, cv);
	}

	/**
	 * Returns the message whose row _id equals id, or null when there is none.
	 */
	public static Message2 mById(Context cx, int id) {

    	Cursor mc = cx.getContentResolver().query(Message2.MessageColumns.CONTENT_URI, Message2.MessageColumns.PROJECTION, 
    			"_id=?",
    	new String[] {String.valueOf(id)},"ts");	
    	try {
    		if (mc != null && mc.moveToFirst()) {
    			return Message2.fromCursor(mc);
    		}    			
    	}
    	finally {		
    		if (mc != null)
    			mc.close();
    	}

    	return null;
    }
    
    /**
     * Returns the first message with this mid in ts order, or null; addMToC relies on this lookup
     * to detect messages that are already stored.
     */
    public static Message2 mByMid(Context c, String mid) {
    	
    	Message2 m = null;
    	
    	Cursor mc = c.getContentResolver().query(Message2.MessageColumns.CONTENT_URI, Message2.MessageColumns.PROJECTION, 
    			"mid=?",
    	new String[] {mid},"ts");	
    	try {
    		if (mc != null && mc.moveToFirst()) {
    			m = Message2.fromCursor(mc);
    			mc.close();
    		}    			
    	}
    	finally {		
    		if (mc != null)
    			mc.close();
    	}

    	return m;
    }

    /**
     * Marks every notification as read and sets uc to 0 across the whole table in one update.
     */
    public static void markAllNotificationsRead(Context c) {
            	
    	ContentValues cv = new ContentValues();
    	cv.put("read", 1);
    	cv.put("uc", 0);
    	c.getContentResolver().update(FeedItem.NotificationContractUris.CONTENT_URI, cv, null, null);
    	
    }

	/**
	 * Clears unread on this conversation's unread messages through the no-notify URI, then reuses
	 * the same values to zero the conversation's counter by row id; c_id is concatenated from the
	 * int rowId rather than bound.
	 */
	public static void markConversationAndAllItsMessagesAsRead(Context c, Conversation conversation) {

		ContentValues cv = new ContentValues();
		cv.put("unread", 0);
		c.getContentResolver().update(Message2.MessageColumns.CONTENT_URI_NO_NOTIFY, cv, "c_id=" + conversation.rowId + " AND " + "unread=1", null);

		c.getContentResolver().update(ContentUris.withAppendedId(Conversation.ConversationColumns.CONTENT_URI, conversation.rowId), cv, null, null);
	}

	/**
	 * Only the conversation's counter is cleared; message rows keep their unread flags, unlike in
	 * markConversationAndAllItsMessagesAsRead.
	 */
	public static void markConversationAsRead(Context c, Conversation conversation) {

		Logger2.v("WMessages", "markConversationAsRead");
		
    	ContentValues cv = new ContentValues();
    	cv.put("unread", 0);
    	c.getContentResolver().update(ContentUris.withAppendedId(Conversation.ConversationColumns.CONTENT_URI, conversation.rowId), cv, null, null);
    	
    }
    
	/**
	 * Deletes the conversation rows, soft-deletes their messages by setting del=1 and unread to
	 * false, then removes image files found through those message rows. An empty array does
	 * nothing.
	 */
	public static void markCsAsDeleted(Context cx, Conversation[] conversations) {

		if (conversations.length <= 0) return;

		ContentValues cv = new ContentValues();
		
		String gts = "(";
		String[] gtArgs = new String[conversations.length];
		// Builds one placeholder per conversation: two conversations give "(?,?," and the next
		// step cuts the trailing comma to give "(?,?)".
		for (int i = 0; i < conversations.length; i++) {
			gts = gts.concat("?").concat(",");
			gtArgs[i] = conversations[i].groupToken;
		}
		gts = gts.substring(0,gts.length()-1).concat(")");

		Whisper.getAppContext().getContentResolver().delete(Conversation.ConversationColumns.CONTENT_URI, 
				"gt IN "+gts, gtArgs);
		
		cv.put("del", 1);
		cv.put("unread", false);
		cx.getContentResolver().update(Message2.MessageColumns.CONTENT_URI, cv, "gt IN "+gts, gtArgs);

		// The attachment query filters on group token and hasimage but not on del, so the messages
		// just soft-deleted are still found.
		removeAttachments(cx, gts, gtArgs);
		
	}
	
	/**
	 * Reads the notification ids for the wid and marks at most the first two as read, each through
	 * its own id URI. It returns the sum of the two update counts.
	 */
	public static int markNotificationAsRead(Context c, String wid) {
		
		Cursor nc = c.getContentResolver().query(FeedItem.NotificationContractUris.CONTENT_URI, new String[] {"_id"}, "wid = ?", new String[] {wid}, null);
		// -1 means no row was found for that slot, and the matching update is then skipped.
		int id1 = -1, id2 = -1;
		try {
			if(nc.moveToFirst()) {
				id1 = nc.getInt(nc.getColumnIndex("_id"));
				if(nc.moveToNext()) {
					id2 = nc.getInt(nc.getColumnIndex("_id"));
				}
			}
		}
		finally {
			if (nc!=null )
				nc.close();
		} 
				
		
    	ContentValues cv = new ContentValues();
    	cv.put("read", 1);
    	
    	int updateId1 = 0, updateId2 = 0;
    	if(id1 != -1)
    		updateId1 = c.getContentResolver().update(Uri.withAppendedPath(FeedItem.NotificationContractUris.CONTENT_URI, id1+""), cv, null, null);
    	if(id2 != -1)
    		updateId2 = c.getContentResolver().update(Uri.withAppendedPath(FeedItem.NotificationContractUris.CONTENT_URI, id2+""), cv, null, null);
    	
    	return Math.max(updateId1, 0) + Math.max(updateId2, 0);
    }

	/**
	 * Copies each preference row into the default SharedPreferences. Column 0 holds the key,
	 * column 1 a one-letter type and column 2 the value. The types s, i, l, f and b map to string,
	 * int, long, float and boolean; any other type is only logged. Each value is applied with its
	 * own editor.
	 */
	public static void migrateWPrefsForUrbanMigration(Context c) {
		Cursor prefCursor=null;

		try
		{
			prefCursor=c.getContentResolver().query(sh.whisperorig.W.Columns.CONTENT_URI_W_PREFS,null,null,null,null);

			if(prefCursor!=null)
			{
				for(int i=0;i<prefCursor.getCount();i++)
				{
				if(prefCursor.moveToNext())
					{
					String typ=prefCursor.getString(1);
					if("s".equals(typ))
					{
						PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext()).edit().putString(prefCursor.getString(0), prefCursor.getString(2)).apply();
						Logger2.e("WUrbanMigration","Adding string of key: " + prefCursor.getString(0) + "  and value: " + prefCursor.getString(2));
					}
					else if("i".equals(typ))
					{
						PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext()).edit().putInt(prefCursor.getString(0), prefCursor.getInt(2)).apply();
						Logger2.e("WUrbanMigration","Adding int of key: " + prefCursor.getString(0) + "  and value: " + prefCursor.getInt(2));
					}
					else if("l".equals(typ))
					{
						PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext()).edit().putLong(prefCursor.getString(0),prefCursor.getLong(2)).apply();
						Logger2.e("WUrbanMigration","Adding long of key: " + prefCursor.getString(0) + "  and value: " + prefCursor.getLong(2));
					}
					else if("f".equals(typ))
					{
						PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext()).edit().putFloat(prefCursor.getString(0), prefCursor.getFloat(2)).apply();
						Logger2.e("WUrbanMigration","Adding float of key: " + prefCursor.getString(0) + "  and value: " + prefCursor.getFloat(2));
					}
					else if("b".equals(typ))
					{
						Logger2.e("WUrbanMigration","Adding string of key: " + prefCursor.getString(0) + "  and value: " + prefCursor.getString(2));
						// A stored 0 becomes false and any other value becomes true, and the line
						// above logs the value as a string.
						PreferenceManager.getDefaultSharedPreferences(Whisper.getAppContext()).edit().putBoolean(prefCursor.getString(0), prefCursor.getInt(2) != 0).apply();
					}
					else
					{
						Logger2.e("WUrbanMigration","Migration found an object type that didn't match, it is of key: " +prefCursor.getString(0));
					}
				}
				// This call is inside the loop, so dataChanged runs once for every row the loop
				// visits.
				Whisper.wBackupMgr.dataChanged();
				}
			}
		}
		catch( SecurityException e)
		{
			// A SecurityException is reported and ends the migration, leaving any values applied
			// so far in place.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		finally
		{
			if(prefCursor!=null)
			prefCursor.close();
		}
	}

	/**
	 * Converts the conversations in list order and inserts them with one bulkInsert call; an empty
	 * list still makes the call, with an empty array.
	 */
	public static void processCs2(Context c, ArrayList<Conversation> cList) {
		
		int count = cList.size();
		    	
    	ContentValues[] cvArray = new ContentValues[count];
    	int iter = 0;
    	for(Conversation cCurr : cList) {
    		cvArray[iter] = cCurr.toContentValues();
        	iter++;
    	}
    	
    	c.getContentResolver().bulkInsert(Conversation.ConversationColumns.CONTENT_URI, cvArray);

    	
	}

	/**
	 * A null list, which the migration reads return on failure, is skipped without a call.
	 */
	public static void processCs2ForUrbanMigration(Context c, ArrayList<sh.whisperorig.C> cList) {

		if (cList != null) {

			int count = cList.size();

			ContentValues[] cvArray = new ContentValues[count];
			int iter = 0;
			for (sh.whisperorig.C cCurr : cList) {
				cvArray[iter] = cCurr.contentValues();
				iter++;
			}

			c.getContentResolver().bulkInsert(Conversation.ConversationColumns.CONTENT_URI, cvArray);
		}
	}
	
	/**
	 * Writes a page of whispers with bulkInsert; an empty list returns early. For WRelated, each
	 * whisper also yields a related row, and those rows are inserted before the whisper rows.
	 */
	public static void processFeed2(Context c, ArrayList<W> list, W.WType wType) {
		
		Logger2.i("WJasonParser", "processFeed()...");
		
		if (list.isEmpty()) return;
		
    	ContentValues[] cvArray = new ContentValues[list.size()];
    	// cvArrayRelated stays all null unless the type is WRelated, and it is only passed on in
    	// that case.
    	ContentValues[] cvArrayRelated = new ContentValues[list.size()];
    	int iter = 0;
    	for(W wCurr : list) {
    		
    		if(wType == W.WType.WRelated)
    			cvArrayRelated[iter] = wCurr.getRelatedContentValues(); 
			cvArray[iter] = wCurr.toContentValues();
        	iter++;
    	}
    	
    	if(wType == W.WType.WRelated)
    		c.getContentResolver().bulkInsert(WProvider.RELATED_WHISPERS_URI, cvArrayRelated);
		
    	c.getContentResolver().bulkInsert(W.WhisperColumns.URI_WID, cvArray);
    	
    	
	}

	/**
	 * Bulk inserts migrated whispers into the current whisper table; a null or empty list is
	 * skipped.
	 */
	public static void processFeed2ForUrbanMigration(Context c, ArrayList<sh.whisperorig.W> list) {
		if ((list != null) && !list.isEmpty()) {

			ContentValues[] cvArray = new ContentValues[list.size()];
			int iter = 0;
			for (sh.whisperorig.W wCurr : list) {
				cvArray[iter] = wCurr.contentValues();
				iter++;
			}
			c.getContentResolver().bulkInsert(W.WhisperColumns.URI_WID, cvArray);
		}
	}
	
	/**
	 * Parses each JSON object into a FeedItem, queues an insert or update for its notification
	 * row, and writes its count onto the whisper right away. It then applies all queued
	 * notification operations as one batch on the sh.whisper authority. The count updates are not
	 * part of the batch, so they are already stored if applyBatch throws.
	 */
	public static void processNs(Context c, JSONArray js) throws JSONException, RemoteException, OperationApplicationException {
		
		Logger2.d(TAG,"processNs: "+js);

		int count = js.length();
		    	
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();    	

    	for (int i = 0; i < count; i ++) {
    		 JSONObject j = js.getJSONObject(i);
    		 
         	FeedItem infoMessage = new FeedItem(j);
        	// The lookup for the queued operation reads the table before any batch runs, so two
        	// items with the same type and wid in one array both see the stored row, not each
        	// other.
        	addNotificationOperation(c, ops, infoMessage);
        	applyNotificationCount(c, infoMessage);
    	}
    	
		// When the array is empty, or no item needs a change, applyBatch is not called.
		if(ops.size() > 0) {
			ContentProviderResult[] cpr = c.getContentResolver().applyBatch("sh.whisper", ops);
			Logger2.d(TAG, "cpr: "+cpr);
		}
    	

	}

    /**
     * Draws from the latest 100 whispers by _id that are not mine and have text, and from the
     * latest 100 mine by ts that have text. Either part adds nothing when its query gives no rows.
     */
    public static ArrayList<W> randomWhispers() {

        ArrayList<W> list = new ArrayList<W>();

        Cursor ac = Whisper.getAppContext().getContentResolver().query(W.WhisperColumns.URI_WID, W.WhisperColumns.COLUMN_NAMES,
			  "(m=0 or m is null) and text is not null and text!=\"\"",
											null, "_id desc limit 100");

        try {

            if (ac!=null && ac.moveToFirst()) {
                /*
                we maintain a bunch of variables below that allow us in a single
                loop to generate ids then move to those ids and add
                the associated whisper to a list
                 */

                int[] take = new int[RANDOM_WHISPERS_SIZE- 1];
                // found starts true but is set on every draw, so only its value inside the loop
                // matters.
                boolean found = true;
                int newrand = 0, count = ac.getCount();

                // Each pass draws random indexes until one differs from take[0], then stores it.
                // Only take[0] is compared, so indexes in later slots can repeat. On the first
                // pass take[0] still holds its default of 0, so index 0 is never picked for slot
                // 0 unless there are fewer than three rows, when every draw is accepted.
                for (int i=0;i<take.length;  i++) {

                    do{
                        // Math.random() is below 1, so the index runs from 0 to count-2 and the
                        // last row is never picked. With 100 rows, for example, indexes 0 to 98
                        // can come out. With one or two rows every draw is 0, which never differs
                        // from take[0], so in that case the draw is taken as it is.
                        newrand = (int) (Math.random() * (count-1));
                        found = (take[0] == newrand && count > 2) ? false : true;
                        if (found)take[i] = newrand;
                    }
                    while(!found);

                }

                // Every drawn index lies between 0 and count-1, so each moveToPosition lands on a
                // row before W.fromCursor reads it.
                for(int i = 0; i < take.length; i++){
                    ac.moveToPosition(take[i]);
                    list.add(W.fromCursor(ac));
                }

            }
        }
        finally {
            if (ac!=null)
                ac.close();
        }

		// The second query adds at most one whisper; its index is drawn the same way as in the
		// first loop, so with 100 rows it falls between 0 and 98.
		Cursor ac2 = Whisper.getAppContext().getContentResolver().query(W.WhisperColumns.URI_WID, W.WhisperColumns.COLUMN_NAMES,
			   "m=1 and (text is not null and text != \"\")",
												null, "ts desc limit 100");

        try {

            if (ac2!=null && ac2.moveToFirst()) {
                int count = ac2.getCount();
                int rand = (int) (Math.random() * (count-1));
                ac2.moveToPosition(rand);
                list.add(W.fromCursor(ac2));
            }
        }
        finally {
            if (ac2!=null)
                ac2.close();
        }

        return list;
    }

	/**
	 * gts must be a parenthesised SQL list of literal values, because this overload binds no
	 * arguments.
	 */
	public static void removeAttachments(Context c, String gts) {
		removeAttachments(c, gts, null);
	}

	/**
	 * Selects the mid of every image message whose group token is in gts and deletes their files;
	 * gtArgs bind the placeholders in gts when it uses them.
	 */
	private static void removeAttachments(Context c, String gts, String[] gtArgs) {
		Cursor cursor = c.getContentResolver().query(Message2.MessageColumns.CONTENT_URI,
		new String[] { "mid" },
		"gt IN " + gts + " AND hasimage=1",	gtArgs, null);
		try {
			deleteFilesFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}		
	
	public static void removeAttachmentsForGt(Context c, String gt) {
		// "(?)" with the token as its only argument turns the IN clause into a single-group match.
		removeAttachments(c, "(?)", new String[] {gt});
	}

	/**
	 * Clears the feed table first. For each new feed it deletes the cached home and list image
	 * files whose URL keys are present, then bulk inserts all feeds. A null or empty list leaves
	 * the table empty, and the subscribed-feed table is not touched.
	 */
	public static void resetFeeds(List<WFeed> wFeeds) {
		Whisper.getAppContext().getContentResolver().delete(WFeed.FeedColumns.CONTENT_URI, null, null);
		if(wFeeds != null && !wFeeds.isEmpty()) {
			ContentValues[] contentValues = new ContentValues[wFeeds.size()];
			for(int i = 0; i < wFeeds.size(); i++) {
				contentValues[i] = wFeeds.get(i).toContentValues();
				if (contentValues[i].containsKey("home_image_url")) {
					try {
						File f = WUtil.getFeedImageFile(wFeeds.get(i), false);
						if (f.exists()) {
							f.delete();
						}
					} catch (IOException ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
				if (contentValues[i].containsKey("list_image_url")) {
					try {
						File f = WUtil.getFeedImageFile(wFeeds.get(i), true);
						if (f.exists()) {
							f.delete();
						}
					} catch (IOException ex) {
						FirebaseCrashlytics.getInstance().recordException(ex);
					}
				}
			}
			Whisper.getAppContext().getContentResolver().bulkInsert(WFeed.FeedColumns.CONTENT_URI, contentValues);
		}
	}

	/**
	 * Sets checked on every conversation row, so 0 clears all selections and 1 selects them all.
	 */
	public static void updateAllC(Context c, int check) {
		ContentValues cv = new ContentValues();
		cv.put("checked", check);
		c.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, null, null);
	}

	/**
	 * setWhere is used as a column name. With a null setValue, rows with the flag at 1 are set to
	 * 0. Otherwise rows whose column equals setValue have it blanked, with setValue quoted by
	 * sqlEscapeString. Updates go through the no-notify URI, and a null setWhere does nothing.
	 */
	public static void updateAndUnsetTypeDontNotify(String setWhere, String setValue) {

    	if(setWhere != null) {
    		ContentValues cv = new ContentValues();
    		if(setValue == null) {
    			cv.put(setWhere, 0);
    			Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID, cv, setWhere+"=1", null);
    		} else {
    			cv.put(setWhere, "");
    			//Escape set value in case it includes an apostrophe.
    			Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID, cv, setWhere+"="+DatabaseUtils.sqlEscapeString(setValue), null);
    		}
    		
    	}

	}

    /**
     * Same as updateAndUnsetTypeDontNotify, but limited to rows whose m column is 0 or null, so
     * whispers flagged m=1 (the WMine condition) keep their value.
     */
    public static void updateAndUnsetTypeDontNotifyExceptMine(String setWhere, String setValue) {

    	if(setWhere != null) {
    		ContentValues cv = new ContentValues();
    		if(setValue == null) {
    			cv.put(setWhere, 0);
    			Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID, cv, setWhere+"=1 AND (m=0 or m is null)", null);
    		} else {
    			cv.put(setWhere, "");
    			//Escape set value in case it includes an apostrophe.
    			Whisper.getAppContext().getContentResolver().update(W.WhisperColumns.URI_DN_WID, cv, setWhere+"="+DatabaseUtils.sqlEscapeString(setValue)+" AND (m=0 or m is null)", null);
    		}
    		
    	}
    	
	}
	
    /**
     * Updates every conversation row with this group token; the values are logged first.
     */
    public static void updateC(Context c, String gt, ContentValues cv) {
    	Logger2.d(TAG, "WCore: updateC(): cv: "+cv.toString());
    	c.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, "gt=?", new String[] {gt});
    }
    
    public static void updateCheckC(Context c, int id, int check) {
    	ContentValues cv= new ContentValues();
    	
    	cv.put("checked", check);
    	// The int id is written into the where clause in double quotes rather than bound as an
    	// argument.
    	c.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, "_id=\""+id+"\"", null);
    }
    
    /**
     * Matches on the cid column rather than on the group token or row id.
     */
    public static void updateFavC(Context c, String cid, int fav) {
    	ContentValues cv = new ContentValues();
    	cv.put("fav", fav);
    	c.getContentResolver().update(Conversation.ConversationColumns.CONTENT_URI, cv, "cid=?", new String[] {cid});
    }

	public static void updateFeedViewedTime(WFeed wFeed) {
		ContentValues contentValues = new ContentValues();
		// Stores the feed's own last-viewed timestamp on the row with its feed_id.
		contentValues.put("last_viewed_timestamp", wFeed.getLastViewedTimestamp());
		Whisper.getAppContext().getContentResolver().update(WFeed.FeedColumns.CONTENT_URI, contentValues, "feed_id=?", new String[] {wFeed.getFeedId()});
	}

	/**
	 * Replaces the heart count of the whisper row addressed by wid appended to the URI.
	 */
	public static void updateHearts(Context c, String wid, int hearts) {
    	ContentValues cv = new ContentValues();
    	cv.put("hearts", hearts);
    	c.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), cv, null, null);
    }

	public static void updateM(Context c, int id, ContentValues cv) {
		Logger2.d(TAG, "Update M id: " + id + " " + cv.toString());
		// Delegates with publishBus true, so the update uses the notifying messages URI and the
		// re-read row is published.
		updateM(c, id, cv, true);
	}
	
	/**
	 * Sets has_shown_promote_reminder to 1 on the feed's subscribed row;
	 * getHasShownPromoteReminder reads this flag.
	 */
	public static void updateMembersTogoFeaturedAfterViewReminderTooltip(String feedId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("has_shown_promote_reminder", 1);
		Whisper.getAppContext().getContentResolver().update(WSubscribedFeed.FeedColumns.CONTENT_URI, contentValues,
																  "feed_id=?", new String[] {feedId});
	}

	public static void updateMessages(Context c, ContentValues cv, String gt) {
		
    	// Applies cv to every message row of the group token, bound as an argument; no event is
    	// published.
    	c.getContentResolver().update(Message2.MessageColumns.CONTENT_URI, cv, "gt = ?", new String[] {gt});
	}

	public static void updateMockedMessageForConversation(Context cx, Conversation c, Message2 m) {
		// Under the conversation lock, stamps the conversation with the current time and the
		// message text. It then marks the stored message, addressed by m.localId, as sent and not
		// retrying, with the same group token and timestamp. localId comes from
		// addMockedMessageToConversation, and it is -1 when that insert returned null.
		c.acquireLock();
		ContentValues cv = new ContentValues();
		// Unlike addMockedMessageToConversation, the preview here is m.text directly, with no
		// image placeholder.
		c.lastMessage = m.text;
		long milliSeconds = System.currentTimeMillis();
		c.timestamp = milliSeconds;
		cv.put("lm", c.lastMessage);
		cv.put("ts", milliSeconds);
		WCore.updateC(cx, c.groupToken, cv);

		m.retry = false;
		m.groupToken = c.groupToken;
		m.timestamp = c.timestamp;
		m.sent = true;

		ContentValues cvM = new ContentValues();
		cvM.put("retry", 0);
		cvM.put("gt", m.groupToken);
		cvM.put("ts", m.timestamp);
		cvM.put("sent", 1);

		WCore.updateM(cx, m.localId, cvM);

		c.releaseLock();
	}

	//Marks this conversation's own unsent messages for retry.
	public static void updatePendingMessagesToRetry(Context cx, String gt) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("retry", 1);
		// The arguments bind mine=1 and sent=0, so received messages and messages already sent are
		// left unchanged; the logged count is the number of rows flagged.
		int count = cx.getContentResolver().update(Message2.MessageColumns.CONTENT_URI, contentValues,
				"gt=? AND mine=? AND sent=?",
				new String[] {gt, "1", "0"});
		Logger2.d(TAG, "updatePendingMessagesToRetry count " + count);

	}

    public static void updateReplies(Context c, String wid, int replies) {
    	Logger2.i("WReplies", "updating: "+replies);
    	ContentValues cv = new ContentValues();
    	cv.put("replies", replies);
    	// Replaces the reply count on the whisper row addressed by wid.
    	c.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), cv, null, null);
    }

	public static void updateWhisper(Context c, String wid, ContentValues cv) {
		// An empty or null wid is ignored, so no URI is built from it.
		if (TextUtils.isEmpty(wid)) return;
    	c.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), cv, null, null);
    }
	
	/**
	 * Maps a feed type to a flag condition on the whisper table. WPoi and any type not listed give
	 * null: deleteTypeDontNotify then deletes nothing, and whispersForType passes the null on as
	 * its selection.
	 */
	public static String whereForType(W.WType type, String token) {
		
		String setWhere = null;
    	
    	switch (type) {
    	case WPoi:
    		break;
    	case WPopular:
    		setWhere = "p=1"; break;
    	case WLatest:
    		setWhere = "l=1"; break;
    	case WNearby:
    		setWhere = "n=1"; break;
    	case WMine:
    		setWhere = "m=1"; break;
		case WHearts:
			setWhere = "h=1"; break;
		case WTopic:
			// Only topic feeds use token, quoted by sqlEscapeString, so a token it's becomes
			// t='it''s'.
			setWhere = "t="+DatabaseUtils.sqlEscapeString(token); break;
    	// Following and featured feeds share the same f flag.
    	case WFollowing:
    	case WFeatured:
			setWhere = "f=1"; break;
		case WMyFeed:
			setWhere = "my_feed=1"; break;
    	}
    	
    	return setWhere;
    	
	}
	
	/**
	 * Returns the type's whispers newest first; a type with no condition reads every whisper,
	 * because the selection is null.
	 */
	public static ArrayList<W> whispersForType(Context c, W.WType type) {
		
		String where = whereForType(type, null);
		Cursor wc = c.getContentResolver().query(W.WhisperColumns.URI_WID, W.WhisperColumns.COLUMN_NAMES, where, null, "ts desc");		
		ArrayList<W> wList = new ArrayList<W>();
		try {
			if(wc!=null && wc.moveToFirst()) {
				do {
					W w = new W(wc);
					wList.add(w);
				}
				while(wc.moveToNext());
			}
		}
		finally {
			if (wc!=null)
				wc.close();
		}		
		return wList;
		
	}
	
	public static void deleteWhisper(Context c, String wid) {
		// Deletes the whisper row addressed by wid appended to the URI; the W overload delegates
		// here.
		c.getContentResolver().delete(Uri.withAppendedPath(W.WhisperColumns.URI_WID, wid), null, null);    	 
	}

	/**
	 * An empty or null gt returns the current time and ignores knownTime. Otherwise knownTime is
	 * returned, with 0 replaced by the current time: ("g1", 500) gives 500, and ("", 500) gives
	 * now.
	 */
	public static long getCurrentMessageTime(String gt, long knownTime) {

		if (TextUtils.isEmpty(gt)) {
			return System.currentTimeMillis();
		} else {
			if (knownTime == 0) {
				knownTime = System.currentTimeMillis();
			}
			Logger2.v("WCore", "getCurrentMessageTime: " + knownTime);
			return knownTime;
		}
	}

	/*
	 * update a single row with id
	 */
	public static void updateM(Context c, int messageId, ContentValues cv, boolean publishBus) {

       	// publishBus only picks the notifying or no-notify URI; the message_updated event below
       	// goes out in both cases whenever the row can be read back.
       	Uri uri = publishBus ? Message2.MessageColumns.CONTENT_URI : Message2.MessageColumns.CONTENT_URI_NO_NOTIFY;

        // The int id is concatenated into the where clause rather than bound.
        c.getContentResolver().update(uri, cv, "_id="+messageId, null);

		// Reading the row back lets the event carry every column and the stored group token, not
		// only the values in cv.
		Message2 message2 = mById(c, messageId);
		if (message2 != null) {
			Bundle b = new Bundle();
			b.putParcelable("message", message2);
			EventBus.publish("message_updated" + message2.groupToken, null, b);
		}
	}

	public static void updateWhisper(Context c, W w, ContentValues cv) {
        
        
    	// The wid is preferred. When it is empty, a non-zero internal id addresses the row through
    	// its own URI; with neither, the call is only logged and reported.
    	if(TextUtils.isEmpty(w.wid) && w.getInternalId() != 0) {
    		c.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID_IID, String.valueOf(w.getInternalId())), cv, null, null);
		} else if(!TextUtils.isEmpty(w.wid)) {
			c.getContentResolver().update(Uri.withAppendedPath(W.WhisperColumns.URI_WID, w.wid), cv, null, null);
		} else {
			Logger2.e(TAG, "trying to updateWhisper but no selectable ID");
			FirebaseCrashlytics.getInstance().recordException(new Exception("trying to updateWhisper but no selectable ID"));
		}
    }

    /*
     * update a single row with id
     */
    public static void updateM(Context c, String mid, ContentValues cv) {
        // Addresses the row by mid appended to the URI, then reads it back by mid; nothing is
        // published when no row has that mid.
        c.getContentResolver().update(Uri.withAppendedPath(Message2.MessageColumns.CONTENT_URI, mid), cv, null, null);
        Message2 message2 = mByMid(c, mid);
        if (message2 == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putParcelable("message", message2);
        EventBus.publish("message_updated" + message2.groupToken, null, b);
    }

	/**
	 * Inserts an already prepared conversation and message without touching their counts or
	 * preview. It sets the new conversation row id on both objects and the message row id in
	 * localId, then publishes message_added. The message keeps whatever deleted and unread values
	 * it already holds.
	 */
	public static void addCWithM(Context cx, Message2 message, Conversation conversation) {
		Uri conversationUri;
		Uri messageUri;
		Logger2.i(TAG, "addCWithM c.toContentValues = " + conversation.toContentValues());
		conversationUri = cx.getContentResolver().insert(Conversation.ConversationColumns.CONTENT_URI, conversation.toContentValues());
		if(conversationUri != null){
			int id = Integer.parseInt(conversationUri.getPathSegments().get(conversationUri.getPathSegments().size()-1));
			message.conversationId = conversation.rowId = id;
		}
		messageUri = cx.getContentResolver().insert(Message2.MessageColumns.CONTENT_URI, message.toContentValues());
		// localId keeps its previous value when the message insert returns null.
		if (messageUri != null){
			int id = Integer.parseInt(messageUri.getPathSegments().get(messageUri.getPathSegments().size()-1));
			message.localId = id;
		}

		Bundle messagePublish = new Bundle();
		messagePublish.putParcelable("message", message);
		EventBus.publish("message_added" + message.groupToken, null, messagePublish);
	}
}
