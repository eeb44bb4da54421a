package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized as "term" and "emo"; Emoji shares "emo" with the Drarino content type.
 */
public enum EmTriggerType {
    @SerializedName("term") Term,
    @SerializedName("emo") Emoji

}
