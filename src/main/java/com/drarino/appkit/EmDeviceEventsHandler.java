/*
 * Counts started activities to tell foreground from background, and flips _inBackground under this
 * handler's lock so each transition reaches the service only once. EmKit's current activity
 * follows resumes and destroys. Every forward to the service first checks that the kit still uses
 * this handler's service.
 */
package com.drarino.appkit;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands the app's lifecycle and location updates on to the service: the app goes to the
 * background when its last started activity stops (or the UI is hidden) and comes back to the
 * foreground when an activity starts again. The resumed activity becomes the kit's current one.
 * A handler whose service is no longer the kit's (after EmKit.stop) forwards nothing.
 */
class EmDeviceEventsHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, LocationListener {

    private final EmService _service;
    /**
     * Activities started and not yet stopped; it never goes below zero.
     */
    private int _startedActivities = 0;
    /**
     * Starts false, so the first activity start after registration sends no foreground event.
     */
    private boolean _inBackground = false;

    EmDeviceEventsHandler(EmService service) {
        _service = service;
    }

    private boolean isActive() {
        return EmKit.getInstance().getService() == _service;
    }

    /**
     * Synchronized, and the flag check makes repeats harmless: a stop down to zero followed by
     * TRIM_MEMORY_UI_HIDDEN reports background only once.
     */
    private synchronized void wentToBackground() {
        if (!_inBackground) {
            _inBackground = true;
            if (isActive()) {
                _service.applicationWentToBackground();
            }
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        _startedActivities++;
        // e.g. two starts, two stops, then one more start: only the last start finds the flag set
        // and reports foreground.
        if (_inBackground) {
            _inBackground = false;
            if (isActive()) {
                _service.applicationCameToForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isActive()) {
            EmKit.getInstance().setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            // The guard keeps the count at zero when a stop arrives without a start that this
            // handler saw.
            if (_startedActivities > 0) {
                _startedActivities--;
            }
            if (_startedActivities > 0) {
                return;
            }
        }
        // Called outside the block; wentToBackground takes the lock again itself.
        wentToBackground();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the kit's current activity only if it is this one, and runs even when the
        // handler's service is no longer the kit's.
        EmKit.getInstance().clearCurrentActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            wentToBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isActive()) {
            _service.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
