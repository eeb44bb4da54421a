/*
 * Models one chat conversation and converts it between a server JSON object, a database cursor
 * row, ContentValues for writing rows, and a Parcel for passing between Android components. The
 * cursor indices, the column names and PROJECTION in ConversationColumns share one column order.
 * writeToParcel and the Parcel constructor share another order, so a new field must go into both
 * at the same position. Every instance has its own one-permit semaphore, which callers take with
 * acquireLock and give back with releaseLock. Helper methods derive flags from the fields, such as
 * whether images may be sent.
 */
package sh.whisper.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.util.Logger2;

public class Conversation implements Parcelable {
    private static final String TAG = "C";
    /**
     * Bounded by total size, not by count: each entry counts as 24 * 4 = 96, so the 128 * 1024 =
     * 131072 limit holds 1365 entries (1365 * 96 = 131040), and adding a 1366th evicts the least
     * recently used one.
     */
    @NonNull
    protected static final LruCache<Integer, Conversation> CACHE = new LruCache<Integer, Conversation>(
            128 * 1024) {
        @Override
        protected int sizeOf(Integer key, Conversation value) {
            // approximate size of one entry
            return 24 * 4;
        }
    };
    /**
     * Parcelable needs this; createFromParcel rebuilds an object through the Parcel constructor.
     */
    @NonNull
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {

        @NonNull
        public Conversation createFromParcel(@NonNull Parcel in) {
            return new Conversation(in);
        }

        @NonNull
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * One permit with fair ordering, so threads waiting in acquireLock get it in arrival order;
     * every constructor makes a new one, and it is never parceled or stored.
     */
    private final Semaphore lock;
    public int rowId;
    public String convId;
    public String senderId;
    public String partnerId;
    public String groupToken;
    public String whisperId;
    /**
     * Filled only by the JSON constructor; neither toContentValues nor writeToParcel carries it,
     * so an object rebuilt from a row or a parcel has it null.
     */
    public String ownerNickname;
    public int unreadCount = 0;
    public String lastMessage;
    /**
     * Defaults to the creation time, and the JSON constructor replaces it only when "ts" is
     * present.
     */
    public long timestamp = System.currentTimeMillis();
    public int replayed;
    public int checked;
    public int blocked;
    public int favorite;
    public int inboxHidden;
    public boolean isStubConversation;
    public boolean chatReputationBlocked;
    public int receivedCount;
    public int sentCount;
    public boolean imageSendEnabled;
    public boolean imagesTrusted;
    /**
     * Defaults stay until a stored row, a parcel or the JSON display_info replaces them.
     */
    public int numberOfRaters = 1;
    public float globalRating = 5.0f;
    public float yourRating;
    public String profileAge;
    public String profileGender;
    public String profileDistance;
    public boolean chatAccepted;
    public boolean isBotConversation;
    /**
     * Like ownerNickname, set only from JSON "meta" and not carried into rows or parcels.
     */
    public String message;

    public Conversation() {
        lock = new Semaphore(1, true);
    }

    @NonNull
    public static Conversation fromCursor(@NonNull Cursor cursor) {
        return new Conversation(cursor);
    }

    /**
     * Waits until the permit is free; if the thread is interrupted while waiting, the exception is
     * recorded and the method returns without holding the permit.
     */
    public void acquireLock() {
        try {
            Log.d(TAG, "XYZZY Pid " + Process.myPid() + " Acquiring lock");
            lock.acquire();
        } catch (InterruptedException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "exception: " + e);
        }
    }

    /**
     * Builds a row for insert or update with rowId left out; each boolean becomes 1 or 0, which
     * matches the == 1 tests in the cursor and Parcel constructors.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ConversationColumns.CID_COLUMN, convId);
        values.put(ConversationColumns.PID_COLUMN, partnerId);
        values.put(ConversationColumns.SID_COLUMN, senderId);
        values.put(ConversationColumns.GT_COLUMN, groupToken);
        values.put(ConversationColumns.WID_COLUMN, whisperId);
        Logger2.c(TAG, "lastmessage = " + lastMessage);
        values.put(ConversationColumns.LM_COLUMN, lastMessage);
        Logger2.c(TAG, "unread = " + unreadCount);
        values.put(ConversationColumns.UNREAD_COLUMN, unreadCount);
        values.put(ConversationColumns.FAV_COLUMN, favorite);
        values.put(ConversationColumns.INBOX_HIDE_COLUMN, inboxHidden);
        // A timestamp of zero or below is saved as the time of writing, while the field itself
        // keeps its old value.
        values.put(ConversationColumns.TS_COLUMN, timestamp <= 0 ? System.currentTimeMillis()
                : timestamp);
        values.put(ConversationColumns.REPLAY_COLUMN, replayed);
        values.put(ConversationColumns.CHECKED_COLUMN, checked);
        values.put(ConversationColumns.BLOCKED_COLUMN, blocked);
        values.put(ConversationColumns.IMAGES_TRUSTED_COLUMN, imagesTrusted ? 1 : 0);
        values.put(ConversationColumns.RECEIVED_COUNT_COLUMN, receivedCount);
        values.put(ConversationColumns.SENT_COUNT_COLUMN, sentCount);
        values.put(ConversationColumns.IMAGE_SEND_ENABLED_COLUMN, imageSendEnabled ? 1 : 0);
        values.put(ConversationColumns.IS_STUB_CONVERSATION_COLUMN, isStubConversation ? 1 : 0);
        values.put(ConversationColumns.NUMBER_OF_RATERS_COLUMN, numberOfRaters);
        values.put(ConversationColumns.YOUR_RATING_COLUMN, yourRating);
        values.put(ConversationColumns.GLOBAL_RATING_COLUMN, globalRating);
        values.put(ConversationColumns.CHAT_REPUTATION_BLOCKED_COLUMN,
                chatReputationBlocked ? 1 : 0);
        values.put(ConversationColumns.PROFILE_AGE_COLUMN, profileAge);
        values.put(ConversationColumns.PROFILE_GENDER_COLUMN, profileGender);
        values.put(ConversationColumns.PROFILE_DISTANCE_COLUMN, profileDistance);
        values.put(ConversationColumns.CHAT_ACCEPTED_COLUMN, chatAccepted ? 1 : 0);
        values.put(ConversationColumns.IS_BOT_CONVERSATION_COLUMN, isBotConversation ? 1 : 0);
        return values;
    }

    /**
     * partnerId is compared exactly and with case, against a fixed name; a null partnerId counts
     * as no match.
     */
    public boolean isSystemConversation() {
        return isBotConversation
                || "Team Whisper".equals(partnerId);
    }

    public boolean isStubOrBlocked() {
        return isStubConversation || chatReputationBlocked;
    }

    /**
     * Must pair with an acquireLock that actually got the permit, because a Semaphore adds a
     * permit on every release, whether or not one was taken.
     */
    public synchronized void releaseLock() {
        Log.d(TAG, "XYZZY Pid " + Process.myPid() + " Releasing lock");
        lock.release();
    }

    public String getDisplayName() {
        String result = null;

        result = W.largeRetinaThumbnailUrl(whisperId);

        return result;
    }

    /**
     * Once imageSendEnabled is true it stays true and the threshold is not read again. Otherwise
     * both counts must reach the version from WAbTestData: with version 3, sent 3 and received 5
     * turn it on, while sent 2 and received 9 do not. Only the field changes here; toContentValues
     * saves it with the next write of the row.
     */
    public boolean canSendImages() {
        if (!imageSendEnabled) {
            int currentVersion = WAbTestData.getVersion();

            if (sentCount >= currentVersion && receivedCount >= currentVersion) {
                imageSendEnabled = true;
            }
        }

        return imageSendEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel stores values without names, so this order must match the Parcel constructor field
     * for field; each boolean is written as an int, 1 or 0.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeInt(unreadCount);
        dest.writeInt(favorite);
        dest.writeInt(inboxHidden);
        dest.writeString(convId);
        dest.writeString(partnerId);
        dest.writeString(senderId);
        dest.writeString(groupToken);
        dest.writeString(whisperId);
        dest.writeString(lastMessage);
        dest.writeLong(timestamp);
        dest.writeInt(replayed);
        dest.writeInt(checked);
        dest.writeInt(blocked);
        dest.writeInt(imagesTrusted ? 1 : 0);
        dest.writeInt(receivedCount);
        dest.writeInt(sentCount);
        dest.writeInt(imageSendEnabled ? 1 : 0);
        dest.writeInt(isStubConversation ? 1 : 0);
        dest.writeInt(numberOfRaters);
        dest.writeFloat(yourRating);
        dest.writeFloat(globalRating);
        dest.writeInt(chatReputationBlocked ? 1 : 0);
        dest.writeString(profileAge);
        dest.writeString(profileGender);
        dest.writeString(profileDistance);
        dest.writeInt(chatAccepted ? 1 : 0);
        dest.writeInt(isBotConversation ? 1 : 0);
    }

    /**
     * Reads in the order writeToParcel wrote. The semaphore is created here because this
     * constructor does not call this().
     */
    public Conversation(Parcel in) {
        lock = new Semaphore(1, true);

        rowId = in.readInt();
        unreadCount = in.readInt();
        favorite = in.readInt();
        inboxHidden = in.readInt();
        convId = in.readString();
        partnerId = in.readString();
        senderId = in.readString();
        groupToken = in.readString();
        whisperId = in.readString();
        lastMessage = in.readString();
        timestamp = in.readLong();
        replayed = in.readInt();
        checked = in.readInt();
        blocked = in.readInt();
        imagesTrusted = in.readInt() == 1;
        receivedCount = in.readInt();
        sentCount = in.readInt();
        imageSendEnabled = in.readInt() == 1;
        isStubConversation = in.readInt() == 1;
        numberOfRaters = in.readInt();
        yourRating = in.readFloat();
        globalRating = in.readFloat();
        chatReputationBlocked = in.readInt() == 1;
        profileAge = in.readString();
        profileGender = in.readString();
        profileDistance = in.readString();
        chatAccepted = in.readInt() == 1;
        isBotConversation = in.readInt() == 1;
    }

    public Conversation(@NonNull JSONObject obj) {
        this();

        String ownerPuid = null;

        if (obj.has("id")) {
            convId = obj.optString("id");
        }

        if (obj.has("group_token")) {
            groupToken = obj.optString("group_token");
        }

        if (obj.has("wid")) {
            whisperId = obj.optString("wid");

            // If WhisperDataAccess finds a stored record for this wid, its nickname fills
            // ownerNickname first; the JSON "owner" nickname is used only when that leaves it
            // empty.
            W post = WhisperDataAccess.getWhisperByWid(Whisper.getAppContext(), whisperId);

            if (post != null) {
                this.ownerNickname = post.nickname;
            }
        }

        if (obj.has("ts")) {
            timestamp = obj.optLong("ts");
            Logger2.c(TAG, "conversation has a ts of " + timestamp);
        }

        if (obj.has("nicknames")) {
            Logger2.c("WChangeNickname", "wid: " + whisperId);
            JSONObject nicknames = obj.optJSONObject("nicknames");

            if (TextUtils.isEmpty(ownerNickname)) {
                ownerNickname = nicknames.optString("owner");
            }

            String originator = nicknames.optString("originator");
            // Roles are decided by nickname when there is no conversation id or the wid equals one
            // fixed value, and otherwise by the owner puid taken from the id. On either path, a
            // match with the local user makes the originator the sender and the owner nickname the
            // partner; with no match the two swap.
            if (TextUtils.isEmpty(convId)
                    || whisperId.equals("04d27d987de7f897580096b099815691cd4a89")) {
                if (originator.equals(WhisperPreferences.getNickname(Whisper.getAppContext()))) {
                    senderId = originator;
                    partnerId = ownerNickname;
                } else {
                    senderId = ownerNickname;
                    partnerId = originator;
                }
            } else {
                // The owner's puid is the last part of the conversation id
                String[] parts = convId.split("_");
                // For example, "a_b_c9" splits into a, b and c9, giving c9; an id with no
                // underscore gives the whole id.
                ownerPuid = parts[parts.length - 1];
                if (ownerPuid.equals(WhisperPreferences.getPuid())) {
                    senderId = originator;
                    partnerId = ownerNickname;
                } else {
                    senderId = ownerNickname;
                    partnerId = originator;
                }
            }
        }

        // A JSONException, for example from a "display_info" that has no "rating" object, ends
        // this block early: fields set before the throw keep their new values and the others keep
        // their defaults.
        if (obj.has("meta")) {
            try {
                final JSONObject metaJson = obj.getJSONObject("meta");
                chatReputationBlocked = metaJson.optBoolean("bad_chat_reputation");
                isStubConversation = metaJson.optBoolean("stub_conversation");
                isBotConversation = metaJson.optBoolean("bot_conversation");
                message = metaJson.optString("message");
                chatAccepted = metaJson.optBoolean("accepted");

                // ownerPuid is only set when roles were decided by conversation id, so
                // display_info is applied only in that case, and its nickname then replaces the
                // partnerId chosen above.
                if (ownerPuid != null) {
                    if (metaJson.has("display_info")) {
                        final JSONObject displayInfoJson = metaJson.getJSONObject("display_info");
                        // When "total" or "average" is missing, optInt gives 0 and optDouble gives
                        // NaN, and these replace the defaults of 1 and 5.0.
                        numberOfRaters = displayInfoJson.getJSONObject("rating")
                                .optInt("total");
                        globalRating = (float) displayInfoJson.getJSONObject("rating")
                                .optDouble("average");
                        profileAge = displayInfoJson.optString("age");
                        profileGender = displayInfoJson.optString("gender");
                        partnerId = displayInfoJson.optString("nickname");
                        // Distance is read from meta itself, not from display_info.
                        final JSONObject distInfo = metaJson.optJSONObject("distance");
                        if (distInfo != null) {
                            profileDistance = distInfo.optString("display_value");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads each column by fixed index, so the cursor must come from a query that uses PROJECTION
     * or JOINED_PROJECTION, whose column order the *_INDEX constants follow.
     */
    public Conversation(@NonNull Cursor cursor) {
        this();

        rowId = cursor.getInt(ConversationColumns.ID_INDEX);
        convId = cursor.getString(ConversationColumns.CID_INDEX);
        partnerId = cursor.getString(ConversationColumns.PID_INDEX);
        senderId = cursor.getString(ConversationColumns.SID_INDEX);
        groupToken = cursor.getString(ConversationColumns.GT_INDEX);
        whisperId = cursor.getString(ConversationColumns.WID_INDEX);
        lastMessage = cursor.getString(ConversationColumns.LM_INDEX);
        unreadCount = cursor.getInt(ConversationColumns.UNREAD_INDEX);
        favorite = cursor.getInt(ConversationColumns.FAV_INDEX);
        inboxHidden = cursor.getInt(ConversationColumns.INBOX_HIDE_INDEX);
        timestamp = cursor.getLong(ConversationColumns.TS_INDEX);
        replayed = cursor.getInt(ConversationColumns.REPLAY_INDEX);
        checked = cursor.getInt(ConversationColumns.CHECKED_INDEX);
        blocked = cursor.getInt(ConversationColumns.BLOCKED_INDEX);
        imagesTrusted = cursor.getInt(ConversationColumns.IMAGES_TRUSTED_INDEX) == 1;
        receivedCount = cursor.getInt(ConversationColumns.RECEIVED_COUNT_INDEX);
        sentCount = cursor.getInt(ConversationColumns.SENT_COUNT_INDEX);
        imageSendEnabled = cursor.getInt(ConversationColumns.IMAGE_SEND_ENABLED_INDEX) == 1;
        isStubConversation = cursor.getInt(ConversationColumns.IS_STUB_CONVERSATION_INDEX) == 1;
        numberOfRaters = cursor.getInt(ConversationColumns.NUMBER_OF_RATERS_INDEX);
        yourRating = cursor.getFloat(ConversationColumns.YOUR_RATING_INDEX);
        globalRating = cursor.getFloat(ConversationColumns.GLOBAL_RATING_INDEX);
        chatReputationBlocked = cursor.getInt(
                ConversationColumns.CHAT_REPUTATION_BLOCKED_INDEX) == 1;
        profileAge = cursor.getString(ConversationColumns.PROFILE_AGE_INDEX);
        profileGender = cursor.getString(ConversationColumns.PROFILE_GENDER_INDEX);
        profileDistance = cursor.getString(ConversationColumns.PROFILE_DISTANCE_INDEX);
        chatAccepted = cursor.getInt(ConversationColumns.CHAT_ACCEPTED_INDEX) == 1;
        isBotConversation = cursor.getInt(ConversationColumns.IS_BOT_CONVERSATION_INDEX) == 1;
    }

    /**
     * Each *_INDEX is the position of the matching column in PROJECTION, from _ID at 0 to the bot
     * flag at 27, which makes 28 columns in all.
     */
    public static class ConversationColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper.chat/c");

        public static final Uri CM_SEARCH_URI = Uri.parse("content://sh.whisper.chat/cm_search");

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

        public static final int REPLAY_INDEX = 11;

        public static final int CHECKED_INDEX = 12;

        public static final int BLOCKED_INDEX = 13;

        public static final int IMAGES_TRUSTED_INDEX = 14;

        public static final int RECEIVED_COUNT_INDEX = 15;

        public static final int SENT_COUNT_INDEX = 16;

        public static final int IMAGE_SEND_ENABLED_INDEX = 17;

        public static final int IS_STUB_CONVERSATION_INDEX = 18;

        public static final int NUMBER_OF_RATERS_INDEX = 19;

        public static final int YOUR_RATING_INDEX = 20;

        public static final int GLOBAL_RATING_INDEX = 21;

        public static final int CHAT_REPUTATION_BLOCKED_INDEX = 22;

        public static final int PROFILE_AGE_INDEX = 23;

        public static final int PROFILE_GENDER_INDEX = 24;

        public static final int PROFILE_DISTANCE_INDEX = 25;

        public static final int CHAT_ACCEPTED_INDEX = 26;

        public static final int IS_BOT_CONVERSATION_INDEX = 27;

        public static final String CID_COLUMN = "cid";

        public static final String PID_COLUMN = "pid";

        public static final String SID_COLUMN = "sid";

        public static final String GT_COLUMN = "gt";

        public static final String WID_COLUMN = "wid";

        public static final String LM_COLUMN = "lm";

        public static final String UNREAD_COLUMN = "unread";

        public static final String FAV_COLUMN = "fav";

        public static final String INBOX_HIDE_COLUMN = "inbox_hide";

        public static final String TS_COLUMN = "ts";

        public static final String REPLAY_COLUMN = "replay";

        public static final String CHECKED_COLUMN = "checked";

        public static final String BLOCKED_COLUMN = "blocked";

        public static final String IMAGES_TRUSTED_COLUMN = "images_trusted";

        public static final String RECEIVED_COUNT_COLUMN = "received_count";

        public static final String SENT_COUNT_COLUMN = "sent_count";

        public static final String IMAGE_SEND_ENABLED_COLUMN = "image_send_enabled";

        public static final String IS_STUB_CONVERSATION_COLUMN = "is_stub_conversation";

        public static final String NUMBER_OF_RATERS_COLUMN = "number_of_raters";

        public static final String YOUR_RATING_COLUMN = "your_rating";

        public static final String GLOBAL_RATING_COLUMN = "global_rating";

        /**
         * Private, but Conversation can still use it, because Java lets a top-level class reach
         * the private members of its nested classes.
         */
        private static final String CHAT_REPUTATION_BLOCKED_COLUMN = "chat_reputation_blocked";

        public static final String PROFILE_AGE_COLUMN = "profile_age";

        public static final String PROFILE_GENDER_COLUMN = "profile_gender";

        public static final String PROFILE_DISTANCE_COLUMN = "profile_distance";

        public static final String CHAT_ACCEPTED_COLUMN = "chat_accepted";

        public static final String IS_BOT_CONVERSATION_COLUMN = "is_bot_conversation";

        /**
         * Sorts newest first; the qualified form below is for queries where the table goes by the
         * alias c, as with JOINED_PROJECTION.
         */
        public static final String ORDER_BY_TS_DESC = TS_COLUMN + " desc";

        public static final String ORDER_BY_QUALIFIED_TS_DESC = "c." + TS_COLUMN + " desc";

        /**
         * This order fixes the *_INDEX values, so moving or inserting a column means renumbering
         * those constants and keeping JOINED_PROJECTION in the same order.
         */
        public static final String[] PROJECTION = {
                _ID, CID_COLUMN, PID_COLUMN, SID_COLUMN, GT_COLUMN, WID_COLUMN, LM_COLUMN,
                UNREAD_COLUMN, FAV_COLUMN, INBOX_HIDE_COLUMN, TS_COLUMN, REPLAY_COLUMN,
                CHECKED_COLUMN, BLOCKED_COLUMN, IMAGES_TRUSTED_COLUMN, RECEIVED_COUNT_COLUMN,
                SENT_COUNT_COLUMN, IMAGE_SEND_ENABLED_COLUMN, IS_STUB_CONVERSATION_COLUMN,
                NUMBER_OF_RATERS_COLUMN, YOUR_RATING_COLUMN, GLOBAL_RATING_COLUMN,
                CHAT_REPUTATION_BLOCKED_COLUMN, PROFILE_AGE_COLUMN, PROFILE_GENDER_COLUMN,
                PROFILE_DISTANCE_COLUMN, CHAT_ACCEPTED_COLUMN, IS_BOT_CONVERSATION_COLUMN
        };

        /**
         * The same columns in the same order, each prefixed with "c." so the names stay
         * unambiguous when the table aliased c is joined with another table.
         */
        public static final String[] JOINED_PROJECTION = {
                "c." + _ID, "c." + CID_COLUMN, "c." + PID_COLUMN, "c." + SID_COLUMN,
                "c." + GT_COLUMN, "c." + WID_COLUMN, "c." + LM_COLUMN,
                "c." + UNREAD_COLUMN, "c." + FAV_COLUMN, "c." + INBOX_HIDE_COLUMN,
                "c." + TS_COLUMN, "c." + REPLAY_COLUMN,
                "c." + CHECKED_COLUMN, "c." + BLOCKED_COLUMN, "c." + IMAGES_TRUSTED_COLUMN,
                "c." + RECEIVED_COUNT_COLUMN, "c." + SENT_COUNT_COLUMN, "c." + IMAGE_SEND_ENABLED_COLUMN,
                "c." + IS_STUB_CONVERSATION_COLUMN,
                "c." + NUMBER_OF_RATERS_COLUMN, "c." + YOUR_RATING_COLUMN, "c." + GLOBAL_RATING_COLUMN,
                "c." + CHAT_REPUTATION_BLOCKED_COLUMN, "c." + PROFILE_AGE_COLUMN,
                "c." + PROFILE_GENDER_COLUMN, "c." + PROFILE_DISTANCE_COLUMN,
                "c." + CHAT_ACCEPTED_COLUMN, "c." + IS_BOT_CONVERSATION_COLUMN
        };
    }
}
