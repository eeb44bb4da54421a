/*
 * Package-private hooks to start and stop tracking for an event, built from the Android
 * Application.
 */
package com.drarino.appkit;

import android.app.Application;

class EmViewabilityTracker {

    EmViewabilityTracker(Application application){}

    void startTrackingForEvent(EmEvent event){}

    void stopTrackingForEvent(EmEvent event){}
}
