/*
 * Gson-serialized identity object declaring one field, the generated device ID.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

/**
 * The identity of this device, sent as "identity" with every stream request. The kit fills in its
 * generated device ID when the sync service starts.
 */
public class EmIdentity extends EmJsonObject {

    /**
     * Gson reads and writes this field under the drarino_device_id key.
     */
    @SerializedName("drarino_device_id")
    private String _drarinoGeneratedDeviceID;

    public String getDrarinoGeneratedDeviceID() {
        return _drarinoGeneratedDeviceID;
    }

    /**
     * Package-private, so only the kit's own code sets the ID.
     */
    void setDrarinoGeneratedDeviceID(String drarinoGeneratedDeviceID) {
        _drarinoGeneratedDeviceID = drarinoGeneratedDeviceID;
    }
}
