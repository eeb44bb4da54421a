/*
 * Maps file extensions to asset types through a map that is filled once at class initialisation.
 * Unknown extensions fall back to PNG.
 */
package com.drarino.appkit.enums;

import java.util.HashMap;
import java.util.Map;

public enum EmAssetType {
    PNG("png"),
    GIF("gif"),
    WEBM("webm"),
    MP4("mp4");

    private static Map<String, EmAssetType> _enumLookup = new HashMap<>();

    static {
        for (EmAssetType assetType : EmAssetType.values()) {
            _enumLookup.put(assetType.getExtension(), assetType);
        }
    }

    private String _extension;

    EmAssetType(String extensionValue){
        this._extension = extensionValue;
    }

    public String getExtension(){
        return this._extension;
    }

    private static EmAssetType getDefault(){
        return EmAssetType.PNG;
    }

    /**
     * A null input returns null, not the default. Lookup ignores case, so "MP4" gives MP4, while
     * an unknown value such as "jpg" gives PNG.
     */
    public static EmAssetType getAssetType(String extension) {
        if(extension == null){
            return null;
        }
        EmAssetType assetType = _enumLookup.get(extension.toLowerCase());
        if(assetType == null){
            assetType = getDefault();
        }
        return assetType;
    }
}
