/*
 * Content kinds, each with a short type string that Gson also serializes, plus helpers that join
 * those strings into a comma-separated list for requests.
 */
package com.drarino.appkit.enums;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public enum EmContentType {
    @SerializedName("emo") Drarino("emo"),
    @SerializedName("gif") Gif("gif"),
    @SerializedName("sti") Sticker("sti");

    String getType(){
        return this._type;
    }

    private String _type;
    private EmContentType(String type){
        this._type = type;
    }

    /**
     * A null array is passed on as a null list, so it too expands to every type.
     */
    public static String getContentTypeCsv(EmContentType[] value){
        if(value == null){
            return getContentTypeCsv((List<EmContentType>)null);
        } else {
            return getContentTypeCsv(Arrays.asList(value));
        }
    }

    public static String getContentTypeCsv(List<EmContentType> value){
        String csv = "";
        // A null or empty input means all types in declaration order, giving "emo,gif,sti".
        // Duplicates in the input are kept.
        List<EmContentType> allValue = value == null || value.size() == 0 ? Arrays.asList(EmContentType.values()) : value;
        for(EmContentType contentType: allValue){
            csv += contentType.getType() + ",";
        }
        // The list here always has at least one element, so csv ends with a comma that this
        // removes: [Gif, Sticker] builds "gif,sti," and returns "gif,sti".
        csv = csv.substring(0, csv.length() -1);
        return csv;
    }

}
