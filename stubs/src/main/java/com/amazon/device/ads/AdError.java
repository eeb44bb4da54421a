// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): header bidding for ads. No bid
// server is reachable: every bid request ends in onFailure with NO_FILL.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { NO_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "AdError(" + code + ", " + message + ")"; }
}
