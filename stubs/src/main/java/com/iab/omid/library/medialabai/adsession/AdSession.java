// Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.medialabai (not served): ad
// viewability measurement. Sessions keep their state (views, obstructions, started/finished) but measure and send
// nothing.
package com.iab.omid.library.medialabai.adsession;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdSession {
    private final String adSessionId = UUID.randomUUID().toString();
    private final List<WeakReference<View>> friendlyObstructions = new ArrayList<>();
    private WeakReference<View> adView;
    private boolean started;
    private boolean finished;

    AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        // Both arguments are ignored and Omid need not be active; the library throws
        // IllegalStateException when called before activation.
        return new AdSession();
    }

    public String getAdSessionId() { return adSessionId; }

    public void registerAdView(View view) {
        if (!finished) {
            adView = new WeakReference<>(view);
        }
    }

    public void start() {
        if (!finished) {
            started = true;
        }
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished && view != null) {
            friendlyObstructions.add(new WeakReference<>(view));
        }
    }

    public void removeFriendlyObstruction(View view) {
        friendlyObstructions.removeIf(ref -> ref.get() == null || ref.get() == view);
    }

    public void finish() {
        finished = true;
        adView = null;
        friendlyObstructions.clear();
    }

    boolean isStarted() { return started && !finished; }
}
