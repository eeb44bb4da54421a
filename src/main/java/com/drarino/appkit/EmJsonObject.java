/*
 * toString and toJson both serialize the runtime subclass with one Gson instance shared by all
 * objects and built by EmService.createGson.
 */
package com.drarino.appkit;

import com.google.gson.Gson;

public abstract class EmJsonObject {
    private static Gson GSON = EmService.createGson();

    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        return GSON.toJson(this);
    }
}
