/*
 * Runs on a background thread after a conversation is created. It parses the server's conversation
 * and saves it locally, then moves the pending message from the local conversation's token to the
 * server's group token. If the conversation is a stub, the message is marked as sent; otherwise it
 * is sent through chat_message. The listener then receives request code 36, with the new
 * conversation under "c" on success.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.WCore;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

class ConversationCreateTask implements Runnable {
    final ConversationCreateCallback callback;
    final String response;

    ConversationCreateTask(ConversationCreateCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            JSONObject convoJson = new JSONObject(response);
            convoJson = convoJson.getJSONObject("conversation");

            final Conversation c = new Conversation(convoJson);
            // Keeps the local row id, and the message text as the preview, from the conversation
            // the request was made for.
            c.rowId = callback.conversation.rowId;
            c.lastMessage = callback.message.text;

            WUtil.logCrashlyticsMessage("WRemote", "createConversation - updateC: " + callback.conversation.groupToken);

            // Inserts when no row has the server's token yet, and otherwise updates the row keyed
            // by that token.
            if (WCore.getCfromToken(Whisper.getAppContext(), c.groupToken) == null) {
                WCore.addC(Whisper.getAppContext(), c);
            } else {
                WCore.updateC(Whisper.getAppContext(), c.toContentValues().getAsString("gt"),
                        c.toContentValues());
            }

            ContentValues values = new ContentValues();
            values.put("gt", c.groupToken);

            callback.message.groupToken = c.groupToken;
            // Moves every stored message from the old local token to the server's token in one
            // update.
            WCore.updateMessages(Whisper.getAppContext(), values, callback.conversation.groupToken);

            // When the old token equals the whisperId, that old row is deleted; its messages
            // already point to the new token.
            if (callback.conversation.groupToken.equals(callback.conversation.whisperId)) {
                WCore.deleteCWithToken(Whisper.getAppContext(), callback.conversation.groupToken);
            }

            ContentValues messageValues = new ContentValues();
            // Only changed columns are collected, and the database is written only if at least one
            // is set.
            if (callback.message.retry) {
                messageValues.put("retry", 0);
                callback.message.retry = false;
            }

            if (c.isStubConversation) {
                messageValues.put("sent", 1);
                callback.message.sent = true;
            }

            if (messageValues.size() > 0) {
                WCore.updateM(Whisper.getAppContext(), callback.message.localId, messageValues);
            }

            // A stub conversation already counts the message as sent, so only a full conversation
            // sends it as a separate chat message.
            if (!c.isStubConversation) {
                WRemote.remote().chat_message(callback.message, c, null, callback.listener);
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("c", c);
            bundle.putInt("rc", 200);

            WRemote.notifyListener(callback.listener, 36, true, bundle);
        } catch (JSONException e) {
            Logger2.v("WRemote", "exc: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);

            final Bundle bundle = new Bundle();
            bundle.putInt("rc", 200);

            WRemote.notifyListener(callback.listener, 36, false, bundle);
        }
    }
}
