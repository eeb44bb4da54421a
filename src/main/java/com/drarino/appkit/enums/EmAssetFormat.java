/*
 * Names asset size variants and maps each one both ways to the short string used in URLs. A static
 * block fills the lookup map once, at class initialisation.
 */
package com.drarino.appkit.enums;

import java.util.HashMap;
import java.util.Map;

public enum EmAssetFormat {
    Embeddable("embed"),
    Full("full"),
    Medium("medium"),
    Preview("pre"),
    SquareThumbnail("sq-thumb"),
    Thumbnail("thumb");

    private static Map<String, EmAssetFormat> _enumLookUp = new HashMap<>();

    static {
        for (EmAssetFormat assetFormat : EmAssetFormat.values()){
            _enumLookUp.put(assetFormat.getUrlString(), assetFormat);
        }
    }

    private String _urlString;

    private EmAssetFormat(String urlString) {
        this._urlString = urlString;
    }

    public String getUrlString(){
        return this._urlString;
    }

    /**
     * Input is lowercased before lookup, so "THUMB" gives Thumbnail. An unknown string gives null,
     * and so does a null input.
     */
    public static EmAssetFormat getAssetFormat(String urlString){
        if(urlString != null) {
            return EmAssetFormat._enumLookUp.get(urlString.toLowerCase());
        } else {
            return null;
        }
    }
}
