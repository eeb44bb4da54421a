// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    /**
     * Prints only the code and message, while the SDK's toString gives a JSON text of the error.
     */
    @Override
    public String toString() { return "LoadAdError(" + code + ", " + message + ")"; }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill (stand-in ad network)");
    }
}
