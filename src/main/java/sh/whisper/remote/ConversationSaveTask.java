/*
 * Runs on its own thread once the server accepts a new conversation. It parses the returned
 * conversation and stores it under the server's group token, moves the pending message to that
 * token, and then either marks the message sent or sends it as a chat message. The
 * CreateConversationCallback supplies the local conversation, the message and the listener. The
 * listener gets code 36 with success once this work finishes, or with failure if the response JSON
 * cannot be read.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

class ConversationSaveTask implements Runnable {

    final CreateConversationCallback callback;
    final String response;

    ConversationSaveTask(CreateConversationCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            JSONObject cObj = (new JSONObject(response)).getJSONObject("conversation");
            Conversation c = new Conversation(cObj);

            // Keeps the local row id so the saved record stays tied to the row the local
            // conversation already used.
            c.rowId = callback.conversation.rowId;
            c.lastMessage = callback.message.text;

            Logger2.log("WRemote", "createConversation - updateC: " + callback.conversation.groupToken);

            // Looks the conversation up by the server's group token, so a row that already exists
            // is updated instead of being inserted twice.
            if (WhisperDataAccess.getConversationByGt(Whisper.getAppContext(), c.groupToken) == null) {
                WhisperDataAccess.insertConversation(Whisper.getAppContext(), c);
            } else {
                WhisperDataAccess.updateConversation(Whisper.getAppContext(), c.toContentValues().getAsString("gt"), c.toContentValues());
            }

            // Messages stored under the old local group token are moved to the server's token, and
            // the in-memory message follows the same change.
            ContentValues cv = new ContentValues();
            cv.put("gt", c.groupToken);
            callback.message.groupToken = c.groupToken;
            WhisperDataAccess.updateMessagesByGt(Whisper.getAppContext(), cv, callback.conversation.groupToken);
            // The row under the old token is deleted only after its messages have been moved to
            // the new token.
            if (callback.conversation.groupToken.equals(callback.conversation.whisperId)) {
                WhisperDataAccess.deleteConversationByGt(Whisper.getAppContext(), callback.conversation.groupToken);
            }

            // A fresh set holds only the flags that change: retry is cleared because the request
            // succeeded, and a stub conversation counts the message as sent without sending it.
            cv = new ContentValues();
            if (callback.message.retry) {
                cv.put("retry", 0);
                callback.message.retry = false;
            }
            if (c.isStubConversation) {
                cv.put("sent", 1);
                callback.message.sent = true;
            }

            // The database write is skipped when neither flag changed.
            if (cv.size() > 0) {
                WhisperDataAccess.updateMessage(Whisper.getAppContext(), callback.message.localId, cv);
            }

            if (!c.isStubConversation) {
                WhisperRemoteClient.getInstance().sendChatMessage(callback.message, c, null, callback.listener);
            }

            Bundle b = new Bundle();
            b.putParcelable("c", c);
            b.putInt("rc", HttpURLConnection.HTTP_OK);
            WhisperRemoteClient.notifyComplete(callback.listener, 36, true, b);
        } catch (JSONException e) {
            Logger2.debug("WRemote", "exc: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Bundle b = new Bundle();
            b.putInt("rc", HttpURLConnection.HTTP_OK);
            WhisperRemoteClient.notifyComplete(callback.listener, 36, false, b);
        }
    }

}
