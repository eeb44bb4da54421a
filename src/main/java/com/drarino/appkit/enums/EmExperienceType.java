/*
 * Experience kinds, serialized by Gson as the single letters "t" and "w".
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmExperienceType {
    @SerializedName("t") FilterTray,
    @SerializedName("w") ContentWindow
}
