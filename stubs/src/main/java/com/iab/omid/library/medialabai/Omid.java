// Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.medialabai (not served): ad
// viewability measurement. Sessions keep their state (views, obstructions, started/finished) but measure and send
// nothing.
package com.iab.omid.library.medialabai;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        // A fixed string here, where the library reports its own SDK version.
        return "1.4.0-standin";
    }
}
