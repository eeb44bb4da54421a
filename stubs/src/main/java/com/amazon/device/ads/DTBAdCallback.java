// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): header bidding for ads. No bid
// server is reachable: every bid request ends in onFailure with NO_FILL.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
