/*
 * Event recording a message count together with the app session ID, serialized under mc and ss,
 * with topic message-send and Eventual priority.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

class EmMessageCountEvent extends EmEvent {

    @SerializedName("mc")
    private int _messageCount;

    @SerializedName("ss")
    protected String _appSessionID;

    EmMessageCountEvent(int messageCount, String appSessionId) {
        _messageCount = messageCount;
        _appSessionID = appSessionId;
    }

    @Override
    String getTopic() {
        return "message-send";
    }

    @Override
    EmEventPriority getEventPriority() {
        return EmEventPriority.Eventual;
    }
}
