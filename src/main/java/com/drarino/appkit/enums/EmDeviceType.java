/*
 * Device form factors, each serialized by Gson as the lowercase string shown.
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum  EmDeviceType {
    @SerializedName("phone") Phone,
    @SerializedName("tablet") Tablet,
    @SerializedName("pc") PC,
    @SerializedName("console") Console,
    @SerializedName("tv") TV
}
