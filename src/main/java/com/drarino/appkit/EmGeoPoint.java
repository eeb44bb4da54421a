/*
 * Copies latitude and longitude from an Android Location at construction, serializes them as lat
 * and lng, and formats them as comma-separated text.
 */
package com.drarino.appkit;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

public class EmGeoPoint extends EmJsonObject {

    @SerializedName("lat")
    private double _lat;

    @SerializedName("lng")
    private double _lng;

    public EmGeoPoint(Location location) {
        _lat = location.getLatitude();
        _lng = location.getLongitude();
    }

    public double getLatitude() {
        return _lat;
    }

    public double getLongitude() {
        return _lng;
    }

    public String getCsv() {
        // Uses Java double-to-string conversion, so 12.5 and -3.0 give "12.5,-3.0".
        return _lat + "," + _lng;
    }
}
