// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): header bidding for ads. No bid
// server is reachable: every bid request ends in onFailure with NO_FILL.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }
}
