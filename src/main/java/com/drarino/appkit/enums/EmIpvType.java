/*
 * IP version values, serialized by Gson as "ipv4" or "ipv6".
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmIpvType {
    @SerializedName("ipv4") IPv4,
    @SerializedName("ipv6") IPv6
}
