/*
 * Gender values, serialized by Gson as the one-letter codes m, f and n.
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmGender {
    @SerializedName("m") Male,
    @SerializedName("f") Female,
    @SerializedName("n") Neutral
}
