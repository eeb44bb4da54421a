/*
 * Countries serialized as three-letter codes; EmAgeGroup sets its minimum age from these values.
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmCountryCode {
    @SerializedName("usa") USA,
    @SerializedName("grb") GreatBritain,
    @SerializedName("can") Canada,
    @SerializedName("irl") Ireland,
    @SerializedName("deu") Germany,
    @SerializedName("fra") France
}
