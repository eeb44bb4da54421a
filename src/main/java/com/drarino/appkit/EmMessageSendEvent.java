/*
 * Event for one outgoing message: gets a fresh 16-character message ID and keeps the text and
 * chat, with topic message-event and priority Never.
 */
package com.drarino.appkit;

public class EmMessageSendEvent extends EmEvent {
    private String _messageID;
    private String _message;
    private EmChat _chat;

    public EmMessageSendEvent(String message, EmChat chat) {
        _messageID = EmGuid.generateGuid();
        _message = message;
        _chat = chat;
    }

    String getChatID() {
        // A null chat gives a null chat ID instead of throwing.
        return _chat != null ? _chat.getChatID() : null;
    }

    String getMessage() {
        return _message;
    }

    String getMessageID() {
        return _messageID;
    }

    @Override
    String getTopic() {
        return "message-event";
    }

    @Override
    EmEventPriority getEventPriority() {
        return EmEventPriority.Never;
    }
}
