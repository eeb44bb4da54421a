// Stand-in for the Vungle ads SDK (com.vungle:vungle-ads, not served): an ad network. Nothing can be initialized:
// init reports onError, and there is no bidding token.
package com.vungle.ads;

public class VungleError {
    public static final int SDK_NOT_AVAILABLE = 1;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return "VungleError(" + code + ", " + errorMessage + ")"; }
}
