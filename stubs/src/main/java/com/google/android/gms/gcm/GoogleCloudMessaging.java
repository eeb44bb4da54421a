// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm, not served): push. Only what the
// app calls: getInstance(Context), getMessageType(Intent) and the message type constants.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The type a push intent carries in its "message_type" extra; a plain downstream message has none. */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The intent's action is not checked here, while GCM returns null for any intent that is
        // not a RECEIVE broadcast.
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
