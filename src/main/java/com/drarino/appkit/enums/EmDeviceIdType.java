/*
 * Device ID kinds, with AAID serialized by Gson as "aaid".
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmDeviceIdType {
    @SerializedName("aaid") AAID
}
