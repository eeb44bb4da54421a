/*
 * A single shared instance that passes each event name and its key-value pairs unchanged to
 * EventTracker.trackEventWeaverOnly, adding nothing of its own.
 */
package ai.brireno.medialabads;

import android.util.Pair;

import sh.whisper.eventtracker.EventTracker;

/**
 * The ad SDK's events. Like the pixel events of PixelService, they go to the app's internal event
 * backend through EventTracker, and not to Mixpanel.
 */
class Analytics {

    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    static Analytics getInstance() {
        return instance;
    }

    void track(String event, Pair... properties) {
        EventTracker.getInstance().trackEventWeaverOnly(event, properties);
    }
}
