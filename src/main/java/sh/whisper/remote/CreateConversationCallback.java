/*
 * Receives the result of the create-conversation request. On success it hands the body to a
 * ConversationSaveTask on a new thread, so parsing and database writes run off the calling thread.
 * On failure it marks the message for retry, both in memory and in its stored row, and notifies
 * the listener with code 36 and success false.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;

import com.android.volley.VolleyError;

import sh.whisper.util.Logger2;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.util.WUtil;

class CreateConversationCallback implements CallbackI<String> {

    final WhisperRemoteClient client;
    final Message2 message;
    final WRequestListener listener;
    final Conversation conversation;

    CreateConversationCallback(WhisperRemoteClient client, Message2 message, WRequestListener listener, Conversation conversation) {
        this.client = client;
        this.message = message;
        this.listener = listener;
        this.conversation = conversation;
    }

    @Override
    public void onResponse(String response) {
        Logger2.log("WRemote", "createConversation - success");
        new Thread(new ConversationSaveTask(this, response)).start();
    }

    @Override
    public void onFailure(VolleyError volleyError) {
        Logger2.log("WRemote", "createConversation - fail");
        message.retry = true;
        ContentValues cv = new ContentValues();
        cv.put("retry", 1);
        WhisperDataAccess.updateMessage(Whisper.getAppContext(), message.localId, cv);

        Bundle b = new Bundle();
        // Uses the HTTP status when the error carries a network response, and 0 otherwise. For
        // example, a timeout with no response reports 0.
        b.putInt("rc", (volleyError != null && volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0));
        WhisperRemoteClient.notifyComplete(listener, 36, false, b);
    }

}
