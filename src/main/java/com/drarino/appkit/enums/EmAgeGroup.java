/*
 * Maps a numeric age and a country to a bracket that Gson serializes as the range string shown.
 * The country's minimum age is checked first, and an age that fails it yields null instead of a
 * bracket.
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

public enum EmAgeGroup {
    @SerializedName("unknown") Unknown,
    @SerializedName("0-12") Age_0_12,
    @SerializedName("13-15") Age_13_15,
    @SerializedName("16-17") Age_16_17,
    @SerializedName("18-20") Age_18_20,
    @SerializedName("21-24") Age_21_24,
    @SerializedName("25-34") Age_25_34,
    @SerializedName("35-44") Age_35_44,
    @SerializedName("45-54") Age_45_54,
    @SerializedName("55-64") Age_55_64,
    @SerializedName("65+") Age_65_plus;

    /**
     * Applies the USA thresholds.
     */
    public static EmAgeGroup getAgeGroup(int age){
        return getAgeGroup(age, EmCountryCode.USA);
    }

    public static EmAgeGroup getAgeGroup(int age, EmCountryCode countryCode){
        // Not allowed to specify an age group for users under regional age guidelines
        if(!validateAgePolicy(age, countryCode)){
            return null;
        }

        EmAgeGroup group;
        // The policy rejects any age of 13 or less, so Unknown and Age_0_12 are never returned.
        // For countries in the default branch the lowest reachable bracket is Age_18_20, for
        // example at age 19.
        if(age < 16){
            group = Age_13_15;
        } else if(age < 18) {
            group = Age_16_17;
        } else if(age < 21) {
            group = Age_18_20;
        } else if(age < 25) {
            group = Age_21_24;
        } else if(age < 35) {
            group = Age_25_34;
        } else if(age < 45) {
            group = Age_35_44;
        } else if(age < 55) {
            group = Age_45_54;
        } else if(age < 65) {
            group = Age_55_64;
        } else {
            group = Age_65_plus;
        }
        return group;
    }

    private static boolean validateAgePolicy(int age, EmCountryCode countryCode){
        boolean result = true;
        // A null countryCode makes this switch throw NullPointerException.
        switch (countryCode){
        case USA:
        case Canada:
            result = age > 13;
            break;
        case Germany:
        case France:
            result = age > 16;
            break;
        default:
            result = age > 18;
            break;
        }
        return result;
    }

}
