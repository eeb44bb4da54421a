package sh.whisper.remote;

import android.content.ContentValues;
import android.os.Bundle;

import com.android.volley.VolleyError;

import sh.whisper.Whisper;
import sh.whisper.data.C;
import sh.whisper.data.M;
import sh.whisper.data.WCore;
import sh.whisper.util.WUtil;

class ConversationCreateCallback implements CallbackI<String> {
    final WRemote remote;
    final M message;
    final WRequestListener listener;
    final C conversation;

    ConversationCreateCallback(WRemote remote, M message, WRequestListener listener,
            C conversation) {
        this.remote = remote;
        this.message = message;
        this.listener = listener;
        this.conversation = conversation;
    }

    @Override
    public void onResponse(String response) {
        WUtil.logCrashlyticsMessage("WRemote", "createConversation - success");
        // Parsing and database work are moved off the callback thread onto a new thread.
        new Thread(new ConversationCreateTask(ConversationCreateCallback.this, response)).start();
    }

    @Override
    public void onFailure(VolleyError error) {
        WUtil.logCrashlyticsMessage("WRemote", "createConversation - fail");

        // mark the message for resending
        message.retry = true;
        final ContentValues values = new ContentValues();
        values.put("retry", 1);
        WCore.updateM(Whisper.getAppContext(), message.id, values);

        final Bundle bundle = new Bundle();
        bundle.putInt("rc", WOkHttp.getResponseCode(error));

        WRemote.notifyListener(listener, 36, false, bundle);
    }
}
