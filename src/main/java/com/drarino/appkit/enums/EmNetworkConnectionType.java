/*
 * Network connection kinds, serialized by Gson as "wifi" or "cell".
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmNetworkConnectionType {
    @SerializedName("wifi") Wifi,
    @SerializedName("cell") Cell
}
