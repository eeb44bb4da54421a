// Stand-in for net.pubnative.lite.sdk.vpaid.h, an obfuscated helper of the HyBid SDK (not served) that the app uses to
// turn an array into a list.
package net.pubnative.lite.sdk.vpaid;

import java.util.Arrays;
import java.util.List;

public class h {
    private h() {
    }

    public static List a(Object[] objects) {
        return Arrays.asList(objects);
    }
}
