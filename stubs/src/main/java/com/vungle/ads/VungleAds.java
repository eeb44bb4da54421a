// Stand-in for the Vungle ads SDK (com.vungle:vungle-ads, not served): an ad network. Nothing can be initialized:
// init reports onError, and there is no bidding token.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    private VungleAds() {
    }

    public static void init(Context context, String appId, final InitializationListener listener) {
        // Always reports onError on the main thread; the library initializes and can call
        // onSuccess.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new VungleError(VungleError.SDK_NOT_AVAILABLE, "Vungle SDK not available (stand-in)")));
    }

    public static String getBiddingToken(Context context) {
        return null;
    }
}
