/*
 * Process-wide singleton around one EmService at a time. start always replaces the running service
 * and stop drops it. Everything that needs the service goes through requireService, which throws
 * while none is running. The current activity is held weakly and kept up to date by
 * EmDeviceEventsHandler, which forwards to the service only while getService returns that
 * handler's own service.
 */
package com.drarino.appkit;

import android.app.Activity;

import com.drarino.appkit.enums.EmContentType;
import com.drarino.appkit.enums.EmExperienceType;
import com.drarino.appkit.enums.EmKitEnvironment;
import com.drarino.appkit.exception.EmServiceNotStartedException;

import java.lang.ref.WeakReference;

/**
 * Entry point of the kit. {@link #start} creates the service for an activity and starts syncing
 * the streams with the server of the kit environment; experiences and events then go through the
 * started service. The kit also holds the device identity, the consumer and device descriptions
 * and the current activity.
 */
public class EmKit {

    private static EmKit _instance;
    /**
     * Static, so it holds across start and stop and is shared by the whole process.
     */
    private static EmKitEnvironment _kitEnvironment = EmKitEnvironment.Production;

    /**
     * Null before start and after stop.
     */
    private EmService _service;
    private String _kitID;
    /**
     * Created eagerly and never reassigned, so getIdentity never returns null.
     */
    private EmIdentity _identity = new EmIdentity();
    private EmConsumer _consumer;
    private EmDevice _device;
    /**
     * Weak, so the kit never keeps a finished activity alive; get yields null once the activity is
     * collected.
     */
    private WeakReference<Activity> _currentActivity;

    private EmKit() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized EmKit getInstance() {
        if (_instance == null) {
            _instance = new EmKit();
        }
        return _instance;
    }

    public static String getAppKitVersion() {
        return EmConstants.VERSION;
    }

    public static EmKitEnvironment getKitEnvironment() {
        return _kitEnvironment;
    }

    /**
     * Chooses the server environment; takes effect for the requests made after the call.
     */
    public static void setKitEnvironment(EmKitEnvironment kitEnvironment) {
        _kitEnvironment = kitEnvironment;
    }

    /**
     * Starts the kit for an activity: registers for its app's lifecycle and location, sends the
     * app-activate event and pulls the kit configuration and the plaset. A started kit is stopped
     * first.
     *
     * @param kitID the ID of this app's kit
     * @param contentTypes the content types the app shows; none means all
     */
    public synchronized void start(Activity activity, String kitID, EmContentType... contentTypes) {
        // Stopping first ends the old service before its replacement is assigned, so _service is
        // never overwritten while still running.
        stop();
        _kitID = kitID;
        setCurrentActivity(activity);
        // The device description is built once and kept across restarts unless setDevice replaces
        // it.
        if (_device == null) {
            _device = new EmDevice(activity);
        }
        // Each start builds a new service with this start's content types.
        _service = new EmService(activity, contentTypes);
        _service.startSyncService(true);
    }

    /**
     * Stops syncing and pushes the events still queued.
     */
    public synchronized void stop() {
        if (_service != null) {
            _service.stopSyncServiceAndPushDelayedEvents();
            // Nulling the field makes requireService throw and makes EmDeviceEventsHandler stop
            // forwarding.
            _service = null;
        }
    }

    public EmExperience createExperience(EmExperienceType experienceType) {
        // Throws EmServiceNotStartedException when the kit is not started, as logEvent does.
        return new EmExperience(experienceType, requireService());
    }

    /**
     * Processes an event on the service: text changes are matched against the triggers, and the
     * event is pushed now, queued for the next push or dropped according to its priority.
     */
    public void logEvent(EmEvent event) {
        requireService().processEvent(event);
    }

    /**
     * Package-private shortcut that wraps the text in an EmTextChangeEvent, so it also throws when
     * the kit is not started.
     */
    void textChanged(String text) {
        logEvent(new EmTextChangeEvent(text));
    }

    private EmService requireService() {
        // Reads the field once, so a concurrent stop cannot turn the checked value null before it
        // is returned; this method is not synchronized.
        EmService service = _service;
        if (service == null) {
            throw new EmServiceNotStartedException();
        }
        return service;
    }

    EmService getService() {
        return _service;
    }

    String getKitID() {
        return _kitID;
    }

    EmIdentity getIdentity() {
        return _identity;
    }

    public EmConsumer getConsumer() {
        return _consumer;
    }

    public void setConsumer(EmConsumer consumer) {
        _consumer = consumer;
    }

    public EmDevice getDevice() {
        return _device;
    }

    public void setDevice(EmDevice device) {
        _device = device;
    }

    Activity getCurrentActivity() {
        return _currentActivity == null ? null : _currentActivity.get();
    }

    void setCurrentActivity(Activity activity) {
        _currentActivity = activity == null ? null : new WeakReference<Activity>(activity);
    }

    void clearCurrentActivity(Activity activity) {
        // Compared by identity, so destroying an activity other than the current one leaves the
        // current one in place.
        if (getCurrentActivity() == activity) {
            _currentActivity = null;
        }
    }

    /**
     * The screen density of the current activity, or null without one.
     */
    Integer getDeviceDpi() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }
        // e.g. an xxhdpi screen gives 480.
        return activity.getResources().getDisplayMetrics().densityDpi;
    }
}
