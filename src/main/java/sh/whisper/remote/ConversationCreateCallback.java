/*
 * Handles the result of a create-conversation request. On success, the raw response goes to a
 * ConversationCreateTask on a new thread, so parsing and database writes run off the calling
 * thread. On failure, the pending message is flagged for retry both in memory and in the local
 * store, and the listener receives request code 36 as unsuccessful.
 */
package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;

import com.android.volley.VolleyError;

import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WCore;
import sh.whisper.util.WUtil;

class ConversationCreateCallback implements CallbackI<String> {
    final WRemote remote;
    final Message2 message;
    final WRequestListener listener;
    final Conversation conversation;

    ConversationCreateCallback(WRemote remote, Message2 message, WRequestListener listener,
            Conversation conversation) {
        this.remote = remote;
        this.message = message;
        this.listener = listener;
        this.conversation = conversation;
    }

    @Override
    public void onResponse(String response) {
        WUtil.logCrashlyticsMessage("WRemote", "createConversation - success");
        new Thread(new ConversationCreateTask(ConversationCreateCallback.this, response)).start();
    }

    @Override
    public void onFailure(VolleyError error) {
        WUtil.logCrashlyticsMessage("WRemote", "createConversation - fail");

        // mark the message for resending
        message.retry = true;
        final ContentValues values = new ContentValues();
        // Stored as 1 so the retry flag survives restarts; ConversationCreateTask resets it to 0
        // on success.
        values.put("retry", 1);
        WCore.updateM(Whisper.getAppContext(), message.localId, values);

        final Bundle bundle = new Bundle();
        // "rc" carries the HTTP response code taken from the failed request.
        bundle.putInt("rc", WOkHttp.getResponseCode(error));

        WRemote.notifyListener(listener, 36, false, bundle);
    }
}
