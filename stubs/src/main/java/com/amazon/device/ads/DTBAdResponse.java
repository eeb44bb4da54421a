// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): header bidding for ads. No bid
// server is reachable: every bid request ends in onFailure with NO_FILL.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A bid response; the stand-in never receives one, so it would carry no ads. */
public class DTBAdResponse {
    DTBAdResponse() {
    }

    /**
     * Always 0 in this stub, while the APS SDK returns the number of ads the bid carries.
     */
    public int getAdCount() { return 0; }

    public String getPricePoints(DTBAdSize adSize) { return null; }

    public String getMoPubKeywords() { return ""; }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() { return Collections.emptyMap(); }
}
