/*
 * Defines four shared stream descriptors, each fixed to a type string, with an id and psx that are
 * set later and serialized by Gson under the names shown. Because the constructor is private,
 * these constants are the only instances made here, so setID and setPsx change state seen by every
 * user of that constant.
 */
package com.drarino.appkit;

import com.google.gson.annotations.SerializedName;

public class EmStream extends EmJsonObject {

    // Enum and Type
    static final EmStream K_CONF = new EmStream("kconf");
    static final EmStream K_LOG = new EmStream("klog");
    static final EmStream PLASET = new EmStream("plaset2b");
    static final EmStream DEV_APP = new EmStream("devapp");

    /**
     * This enum is not linked in the code to the constants that share its names.
     */
    public enum EmStreamType {
        K_CONF,
        K_LOG,
        PLASET,
        DEV_APP
    }

    // Properties
    @SerializedName("type")
    private String _type;

    @SerializedName("id")
    private String _id;

    @SerializedName("psx")
    private String _psx;


    // Constructors
    private EmStream(String type){
        this._type = type;
    }


    // Public Properties
    public String getType() {
        return this._type;
    }

    public String getID() {
        return this._id;
    }
    public void setID(String id) {
        this._id = id;
    }

    public String getPsx() {
        return this._psx;
    }
    public void setPsx(String psx) {
        this._psx = psx;
    }

}
