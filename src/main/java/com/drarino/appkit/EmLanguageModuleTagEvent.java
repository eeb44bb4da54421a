/*
 * Log event linking a message, chat, pattern, element and category to a fresh 16-character tag ID,
 * stamped at creation with epoch milliseconds as a BigDecimal. It goes to the K_LOG stream with
 * topic lm-tag and Eventual priority. Gson writes its fields under the short keys shown.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

class EmLanguageModuleTagEvent extends EmEvent {

    @SerializedName("as")
    private BigDecimal _timestamp = new BigDecimal(System.currentTimeMillis());

    @SerializedName("ta")
    protected String _tagID;

    @SerializedName("me")
    protected String _messageID;

    @SerializedName("ch")
    protected String _chatID;

    @SerializedName("pa")
    protected String _patternID;

    @SerializedName("el")
    protected String _elementID;

    @SerializedName("cr")
    protected String _categoryID;

    EmLanguageModuleTagEvent(String messageID, String chatID, String patternID, String elementID, String categoryID) {
        _tagID = EmGuid.generateGuid();
        _messageID = messageID;
        _chatID = chatID;
        _patternID = patternID;
        _elementID = elementID;
        _categoryID = categoryID;
    }

    @Override
    EmStream.EmStreamType getStreamType() {
        return EmStream.EmStreamType.K_LOG;
    }

    @Override
    String getTopic() {
        return "lm-tag";
    }

    @Override
    EmEventPriority getEventPriority() {
        return EmEventPriority.Eventual;
    }
}
