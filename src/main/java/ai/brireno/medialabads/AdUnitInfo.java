/*
 * A Gson-filled value object for one ad unit; Ana builds one from each entry of the verify
 * response and then sets its name from that entry's key.
 */
package ai.brireno.medialabads;

import com.google.gson.annotations.SerializedName;

/**
 * One ad unit of the app as apps/verify describes it. The server keys its ad units by name, so
 * Ana sets the name from that key.
 */
class AdUnitInfo {

    @SerializedName("id")
    private String id;
    @SerializedName("ad_server")
    private String adServer;
    @SerializedName("sizes")
    private String[] adSizes;
    /**
     * When the JSON leaves them out, the interval and the timeout read as 0.
     */
    @SerializedName("refresh_interval_ms")
    private long refreshIntervalMs;
    @SerializedName("ad_server_timeout_ms")
    private long timeoutMs;
    /**
     * Gson skips transient fields, so this stays null until setAdUnitName runs.
     */
    private transient String adUnitName;

    String getId() {
        return id;
    }

    String getAdServer() {
        return adServer;
    }

    String[] getAdSizes() {
        return adSizes;
    }

    String getAdUnitName() {
        return adUnitName;
    }

    void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    long getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    long getTimeoutMs() {
        return timeoutMs;
    }
}
