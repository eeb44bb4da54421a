/*
 * Collects analytics events, sends them to Mixpanel when a Mixpanel instance was supplied, and
 * batches them for upload through EventUploader. Public entry points check the API level and
 * initialization, then post their work to one background handler thread, so most changes to the
 * queue and the super properties happen there. Each event is merged with the super properties,
 * stamped with its call time and queued, with the queue capped at 200. The queue is uploaded as a
 * Base64 JSON array once ten events are waiting, or by a 20-second timer that only keeps
 * rescheduling while the app is in the foreground. init must run first: it starts the thread,
 * builds device super properties, hooks up the lifecycle and Wi-Fi callbacks, and starts the auth
 * session whose user id is then sent with each upload.
 */
package sh.whisper.eventtracker;

import sh.whisper.util.Logger2;
import ai.brireno.medialabauth.AuthException;
import ai.brireno.medialabauth.BrireNoAuth;
import ai.brireno.medialabauth.BrireNoAuthListener;
import ai.brireno.medialabauth.BrireNoUser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * EventTracker is the primary event tracking system.
 *
 * <p>Events are forwarded to Mixpanel and to the internal event upload backend.</p>
 *
 */
public class EventTracker implements BrireNoAuthListener {
  /**
   * Created eagerly, so every caller shares one tracker, one queue and one handler thread.
   */
  private static final EventTracker instance = new EventTracker();
  private EventUploader uploader;
  /**
   * Set from the Wi-Fi network callback and copied into the "$wifi" super property.
   */
  private boolean wifiConnected;
  /**
   * Created in init and null before it; onAppPaused and onAppResumed check for null because the
   * lifecycle can fire before init finishes.
   */
  private Handler handler;
  /**
   * Used only on the handler thread; holds fully merged event objects ({"event", "properties"}),
   * oldest at the head.
   */
  private ArrayDeque<JSONObject> eventQueue;
  /**
   * Only touched from the handler thread. True while the last upload attempt failed.
   */
  private boolean flushFailed;
  /**
   * The base device properties plus any registered pairs, merged into every queued event; after
   * each change it is written to UserStore.
   */
  private JSONObject superProperties;
  private MixpanelAPI mixpanel;
  /**
   * Written by the lifecycle callbacks; flushEventQueues reschedules the timer only while this is
   * true.
   */
  private boolean inForeground;
  /**
   * Null until the auth session reports a user; uploads and people updates use whatever value is
   * current.
   */
  private String userId;
  public final static String KEY_HEARTBEAT_COUNT = "ai.brireno.heartbeats";
  public final static String KEY_LAST_SESSION_HEARTBEAT_COUNT = "ai.brireno.last_session_heartbeats";
  private ScreenOrientation orientation = ScreenOrientation.UNKNOWN;
  private UserStore userStore;
  /**
   * Volatile because ensureInitialized reads it from any calling thread without taking the lock
   * that init holds.
   */
  private volatile boolean initialized;
  private List<EventListener> listeners;
  private Context context;

  /**
   * The tracker is built while the class loads, so UserStore's singleton is fetched before init;
   * listener add/remove work even before init.
   */
  private EventTracker() {
    userStore = UserStore.getInstance();
    listeners = Collections.synchronizedList(new ArrayList<EventListener>());
  }

  private void registerNetworkCallback() {
    // Without ACCESS_NETWORK_STATE no callback is registered, and wifiConnected stays false for
    // the life of the process.
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
          Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        // Only Wi-Fi transport is requested, so available/lost track whether some Wi-Fi network is
        // up. The callbacks run on a system thread, not the handler thread.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        ConnectivityManager.NetworkCallback networkCallback =
            new ConnectivityManager.NetworkCallback() {
              @Override
              public void onAvailable(@NonNull Network network) {
                updateWifiState(true);
              }

              @Override
              public void onLost(@NonNull Network network) {
                updateWifiState(false);
              }

              @Override
              public void onUnavailable() {
                updateWifiState(false);
              }
            };
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
      }
    }
  }

  /**
   * @return Shared instance
   */
  public static EventTracker getInstance() {
    // Every caller gets the same instance; init must be called on it before most other methods.
    return instance;
  }

  /**
   * Receives each queued event with the event's own properties, before the super properties are
   * merged in.
   */
  public interface EventListener {
    void onEvent(String event, JSONObject properties);
  }

  /**
   * Reusing one Runnable instance lets removeCallbacks cancel its pending timed runs before a
   * flush is posted or started early.
   */
  private Runnable flushTask = new Runnable() {
    @Override
    public void run() {
      Logger2.debug("EventTracker", "Running scheduled flush");
      flushEventQueues();
    }
  };

  private void trimEventQueue() {
    // Runs after each single offer, so the loop removes from the head: 201 queued events lose the
    // one oldest.
    if (eventQueue.size() > 200) {
      Logger2.error("EventTracker", "Queue at capacity. Dropping events.");
      while (eventQueue.size() > 200) {
        JSONObject removed = eventQueue.poll();
        Logger2.debug("EventTracker", "Dropped event: " + removed);
      }
    }
  }

  private void updateScreenOrientation() {
    // Runs on the handler thread before each event. Both calls below post further work, so the
    // event being handled still carries the old screen_orientation, and the change event queues
    // after it.
    ScreenOrientation newOrientation =
        ScreenOrientation.fromOrientation(context.getResources().getConfiguration().orientation);
    if (orientation != newOrientation) {
      Logger2.debug("EventTracker",
          "updateScreenOrientation - old: " + orientation.toString() + " new: " + newOrientation.toString());
      orientation = newOrientation;
      registerSuperProperties(new Pair<>("screen_orientation", newOrientation.toString()));
      trackEvent("Screen Orientation Changed", new Pair<>("extra", newOrientation.toString()));
    }
  }

  /**
   * Add a listener for all tracked and Mixpanel events.
   *
   */
  public synchronized void addEventListener(EventListener listener) {
    // This does not need init. It synchronizes on the tracker, the same lock notifyListeners holds
    // while iterating.
    if (isApiLevelUnsupported()) return;
    if (listener != null) {
      listeners.add(listener);
    }
  }

  /**
   * Flush any queued events. This happens automatically if the app is backgrounded, but can be
   * called manually, as well.
   *
   */
  public void flushEvents() {
    // This throws IllegalStateException before init.
    if (isApiLevelUnsupported()) return;
    ensureInitialized();
    Logger2.debug("EventTracker", "flushEvents");
    // Any pending timed run is cancelled and one flush is posted at once; that flush reschedules
    // the timer only while the app is in the foreground.
    handler.removeCallbacks(flushTask);
    handler.post(flushTask);
  }

  /**
   * Retrieve Mixpanel People API object for setting people properties.
   *
   * @return A {@link MixpanelAPI.People} object
   */
  public MixpanelAPI.People getPeople() {
    // Returns null below API 22 or when init got no Mixpanel instance, and throws before init.
    if (isApiLevelUnsupported()) return null;
    ensureInitialized();

    return mixpanel != null ? mixpanel.getPeople() : null;
  }

  /**
   * Only Mixpanel's distinct id changes here; the upload user id is set by setUserId.
   */
  public void identify(String userId) {
    if (isApiLevelUnsupported()) return;
    ensureInitialized();
    if (mixpanel != null) {
      mixpanel.identify(userId);
    }
  }

  /**
   * Initializes without Mixpanel, so events only go to the upload queue.
   */
  public void init(Context context) {
    init(context, null);
  }

  @Override
  public void onError(AuthException e) {
    Logger2.error("EventTracker", "onError - " + e);
  }

  @Override public void onEvent(String event, Pair... params) {
    Logger2.debug("EventTracker", "onAuthEvent: " + event);
  }

  /**
   * The auth session started in init calls this. The id goes to the tracker through a posted task
   * and directly to UserStore.
   */
  @Override public void onUserReady(BrireNoUser user) {
    Logger2.error("EventTracker", "onUserReady - " + user.getUid());
    setUserId(user.getUid());
    userStore.setUserId(user.getUid());
  }

  public void registerSuperProperties(final Pair... properties) {
    // Before init this throws; the pairs are applied later on the handler thread, after any work
    // already queued there.
    if (isApiLevelUnsupported()) return;
    ensureInitialized();

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // Gson JsonObject values in the caller's array are replaced in place with org.json
        // objects. A key that is not a String throws ClassCastException.
        convertJsonPairs(properties);
        JSONObject newProperties = new JSONObject();
        try {
          for (Pair property : properties) {
            newProperties.put((String) property.first, property.second);
          }
        } catch (JSONException ex) {
          Logger2.error("EventTracker", ex.toString());
        }
        if (mixpanel != null) {
          mixpanel.registerSuperProperties(newProperties);
        }
        // Later pairs with the same key overwrite earlier ones, and existing super properties with
        // that key are replaced.
        Iterator<String> keys = newProperties.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          try {
            superProperties.put(key, newProperties.get(key));
          } catch (JSONException e) {
            Logger2.error("EventTracker", "Exception registering super property: " + e);
          }
        }
        userStore.setSuperProperties(superProperties);
      }
    };

    handler.post(runnable);
  }

  public synchronized void removeEventListener(EventListener listener) {
    if (isApiLevelUnsupported()) return;
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  public void setPeopleProperties(Pair... properties) {
    // Unlike most methods, this builds the object on the calling thread; getPeople below still
    // throws before init.
    if (isApiLevelUnsupported()) return;
    JSONObject peopleProperties = new JSONObject();
    try {
      for (Pair property : properties) {
        peopleProperties.put((String) property.first, property.second);
      }
    } catch (JSONException ex) {
      Logger2.error("EventTracker", ex.toString());
    }
    MixpanelAPI.People people = getPeople();
    if (people != null) {
      // userId may still be null if the auth user is not ready yet.
      people.identify(userId);
      people.set(peopleProperties);
    }
  }

  /**
   * Track the supplied key value event.
   *
   * @param event The event
   * @param properties Variable number of properties
   */
  public void trackEvent(String event, Pair... properties) {
    // Sends to Mixpanel as well as to the upload queue.
    trackEvent(event, true, properties);
  }

  /**
   * Track the supplied event only to the internal event backend, skipping Mixpanel.
   *
   * @param event The key value event
   * @param properties Event properties
   */
  public void trackEventWeaverOnly(String event, Pair... properties) {
    // Passes false so trackEventInternal skips Mixpanel; the event is still queued, merged and
    // passed to listeners.
    trackEvent(event, false, properties);
  }

  public void unregisterSuperProperties(final String... propertyNames) {
    if (isApiLevelUnsupported()) return;
    ensureInitialized();

    // Names not present are ignored by both stores; UserStore then receives the whole updated
    // object.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        for (String name : propertyNames) {
          if (mixpanel != null) {
            mixpanel.unregisterSuperProperty(name);
          }
          superProperties.remove(name);
        }
        userStore.setSuperProperties(superProperties);
      }
    };
    handler.post(runnable);
  }

  private void setUserId(final String id) {
    // Runs only from onUserReady, after init.
    ensureInitialized();

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        Logger2.debug("EventTracker", "setUserId: " + id);
        userId = id;
        identify(userId);
        if (getPeople() != null) {
          getPeople().identify(userId);
        }
        // identify and registerSuperProperties post again, so events already waiting on the
        // handler keep the previous uid and distinct_id.
        registerSuperProperties(new Pair<String, Object>("uid", userId),
            new Pair<String, Object>("distinct_id", userId));
      }
    };

    handler.post(runnable);
  }

  private void updateAppVersion(Context context) {
    // EventUploader only gets a version when the package's versionName can be read.
    PackageManager packageManager = context.getPackageManager();
    String packageVersion = null;
    if (packageManager != null) {
      try {
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        if (packageInfo != null) packageVersion = packageInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        Logger2.error("EventTracker", e.toString());
      }
    }

    if (packageVersion != null) {
      EventUploader.getInstance().setAppVersion(packageVersion);
    }
  }

  private boolean isApiLevelUnsupported() {
    // Below API 22 every public entry point returns early (getPeople returns null), and each call
    // logs this error.
    if (Build.VERSION.SDK_INT < 22) {
      Log.e("EventTracker", "Datametrical is only supported on api level >= 22");
      return true;
    }

    return false;
  }

  void onAppPaused() {
    inForeground = false;
    Logger2.debug("EventTracker", "process onPause");
    // Before init there is no handler, so only the flag changes.
    if (handler != null) {
      this.flushEvents();
    }
  }

  void onAppResumed() {
    inForeground = true;
    Logger2.debug("EventTracker", "process onResume");
    if (handler != null) {
      // The existing timer is not removed first.
      handler.postDelayed(flushTask, 20000L);
    }
  }

  public synchronized void init(@NonNull Context context, MixpanelAPI mixpanel) {
    // The whole setup runs under the tracker's lock and only on the first call; later calls just
    // log.
    if (isApiLevelUnsupported()) return;
    if (!initialized) {
      Logger2.debug("EventTracker", "Initializing EventTracker v2.10.4");
      // The application context is kept so the singleton does not hold on to the caller's Activity
      // or Service.
      context = context.getApplicationContext();
      this.context = context;
      registerNetworkCallback();
      userStore.init(context);

      AppLifecycleObserver.getInstance().register();

      eventQueue = new ArrayDeque<>();
      this.mixpanel = mixpanel;
      uploader = EventUploader.getInstance();
      HandlerThread handlerThread = new HandlerThread("EventTrackingThread");
      handlerThread.setPriority(Thread.NORM_PRIORITY);
      handlerThread.start();
      inForeground = true;
      handler = new Handler(handlerThread.getLooper());
      // The first timed flush runs 20 seconds after init.
      handler.postDelayed(flushTask, 20000L);
      // This must run before any posted task that reads superProperties. userId is still null
      // here, and org.json's put with a null value removes the key, so distinct_id is absent until
      // setUserId.
      createBaseProperties(context);
      updateAppVersion(context);
      orientation =
          ScreenOrientation.fromOrientation(this.context.getResources().getConfiguration().orientation);
      // Must be set before the registerSuperProperties call below, which fails
      // ensureInitialized otherwise.
      initialized = true;
      registerSuperProperties(new Pair<>("screen_orientation", orientation.toString()));
      Log.v("EventTracker", "Initializing auth from EventTracker");
      BrireNoAuth.getInstance().initialize(context);
      // The tracker is passed as the listener, so the user id reaches onUserReady and then
      // setUserId.
      BrireNoAuth.getInstance().startSession(this);
    } else {
      Logger2.debug("EventTracker", "Already initialized EventTracker v2.10.4");
    }
  }

  /**
   * @param sendToMixpanel Send the event to Mixpanel
   */
  public void trackEvent(final String event, boolean sendToMixpanel, Pair... properties) {
    // Below API 22 this returns silently, and before init it throws.
    if (isApiLevelUnsupported()) return;
    ensureInitialized();

    // The timestamp is taken on the calling thread, so it records when trackEvent was called, not
    // when the handler runs the task.
    TrackEventTask task =
        new TrackEventTask(event, System.currentTimeMillis(), sendToMixpanel, properties);
    handler.post(task);
  }

  /**
   * One posted unit of work per event, holding the call-time data until the handler thread builds
   * the JSON.
   */
  private class TrackEventTask implements Runnable {
    private final String eventName;
    private final long timestamp;
    private final Pair[] properties;
    private final boolean sendToMixpanel;

    TrackEventTask(String eventName, long timestamp, boolean sendToMixpanel, Pair... properties) {
      this.eventName = eventName;
      this.timestamp = timestamp;
      this.sendToMixpanel = sendToMixpanel;
      this.properties = properties;
    }

    @Override
    public void run() {
      // Order matters: orientation is checked first, then Gson objects are converted so
      // JSONObject.put stores org.json values, then the properties object is built.
      updateScreenOrientation();
      convertJsonPairs(properties);

      JSONObject newProperties = new JSONObject();
      try {
        for (Pair property : properties) {
          newProperties.put((String) property.first, property.second);
        }
      } catch (JSONException ex) {
        Logger2.error("EventTracker", ex.toString());
      }
      trackEventInternal(eventName, timestamp, newProperties, sendToMixpanel);
    }
  }

  /**
   * Runs only on the handler thread (from flushTask or flushQueueIfNeeded), so no event can be
   * queued between the snapshot and clear().
   */
  private void flushEventQueues() {
    Logger2.debug("EventTracker", "flushEventQueues - size: " + eventQueue.size());
    if (mixpanel != null) {
      mixpanel.flush();
    }

    if (eventQueue.size() > 0) {
      JSONObject[] flushedEvents = new JSONObject[eventQueue.size()];
      flushedEvents = eventQueue.toArray(flushedEvents);

      // Stays -1 when the request or its body length is unknown; it is used only in log lines.
      long contentLength = -1;
      long elapsed = 0;
      try {
        JSONArray array = new JSONArray();
        for (JSONObject json : flushedEvents) {
          array.put(json);
        }

        String body = encodeBase64(array.toString());
        // The upload runs synchronously on the handler thread, so event tasks wait until it
        // finishes.
        Call<Void> call = uploader.uploadEvents(userId, body);
        if (call.request() != null) {
          RequestBody requestBody = call.request().body();
          if (requestBody != null) {
            contentLength = requestBody.contentLength();
          }
        }

        elapsed = SystemClock.elapsedRealtime();
        Response<Void> response = call.execute();
        boolean trackSuccessful = response.isSuccessful();
        // While this is true, flushQueueIfNeeded stops early flushes; only the timer or
        // flushEvents retries, and a success clears the flag.
        flushFailed = !trackSuccessful;
        if (trackSuccessful) {
          Logger2.debug("EventTracker", "Successfully tracked events. Content length: " + contentLength);
          eventQueue.clear();
        } else {
          long totalTime = SystemClock.elapsedRealtime() - elapsed;
          int statusCode = response.code();
          String message = response.message();
          // A 400 drops the batch; other error codes keep it for the next flush.
          if (statusCode == 400) {
            Logger2.error("EventTracker", "Received 400. Dropping events. Content length: " + contentLength);
            eventQueue.clear();
          }

          Logger2.error("EventTracker", "Track failure - code: " + statusCode + " duration: " + totalTime + " message: " + message + " content length: " + contentLength);
          // The failure is tracked as an ordinary event, so it is posted, joins the kept queue and
          // goes out with the retry.
          trackEvent("Datametrical Failure",
              new Pair<String, Object>("object_type", response.code()),
              new Pair<String, Object>("object_id", message),
              new Pair<String, Object>("duration", totalTime));
        }
      } catch (JSONException ex) {
        Logger2.error("EventTracker", "Exception while flushing. Content length: " + contentLength);
        // Serialization and encoding failures drop the whole batch, since the same data would fail
        // again.
        eventQueue.clear();
        trackEvent("Datametrical Exception",
            new Pair<String, Object>("object_type", ex.getClass().getName()),
            new Pair<String, Object>("object_id", ex.getMessage()));
      } catch (UnsupportedEncodingException ex) {
        Logger2.error("EventTracker", "Exception while flushing. Content length: " + contentLength);
        eventQueue.clear();
        trackEvent("Datametrical Exception",
            new Pair<String, Object>("object_type", ex.getClass().getName()),
            new Pair<String, Object>("object_id", ex.getMessage()));
      } catch (IOException ex) {
        // Network errors keep the queue for the next attempt.
        long totalTime = SystemClock.elapsedRealtime() - elapsed;
        Logger2.error("EventTracker", "IOException while flushing. Duration: " + totalTime + " Content length: " + contentLength + " message: " + ex.getMessage());
        flushFailed = true;
        // Unknown-host errors, and errors before a user id exists, are not reported as events.
        if (!(ex instanceof UnknownHostException) && userId != null) {
          trackEvent("Datametrical Exception",
              new Pair<String, Object>("object_type", ex.getClass().getName()),
              new Pair<String, Object>("object_id", ex.getMessage()),
              new Pair<String, Object>("duration", totalTime));
        }
      }
    }

    synchronized (this) {
      // The next timer run is scheduled only in the foreground; after a pause the cycle stops
      // until onAppResumed posts flushTask again.
      if (inForeground) {
        handler.postDelayed(flushTask, 20000L);
      }
    }
  }

  private void trackEventInternal(String event, long timestamp,
      JSONObject properties, boolean sendToMixpanel) {
    // Mixpanel gets the raw event properties; its own super properties are registered separately
    // in registerSuperProperties.
    if (sendToMixpanel && mixpanel != null) {
      mixpanel.track(event, properties);
    }

    enqueueEvent(event, timestamp, properties);
  }

  private void flushQueueIfNeeded() {
    // After a failure, events keep piling up until the 200 cap drops the oldest, while the timer
    // keeps retrying.
    Logger2.debug("EventTracker", "flushQueueIfNecessary - size: " + eventQueue.size());
    // Flushes early once 10 or more events are queued, unless the last upload failed, and cancels
    // the pending timer, which the flush reschedules.
    if (eventQueue.size() >= 10 && !flushFailed) {
      handler.removeCallbacks(flushTask);
      flushEventQueues();
    }
  }

  private void enqueueEvent(String event, long timestamp, JSONObject properties) {
    JSONObject finalProperties = new JSONObject();

    //Event properties take precedence over super properties with the same name
    try {
      // The super properties are copied through a string round trip, so later registrations do not
      // change events already queued.
      JSONObject newJSON = new JSONObject(superProperties.toString());
      // The event properties are the source, so they win. For example, super
      // {"uid":"a","$wifi":true} with properties {"uid":"b"} gives
      // {"uid":"b","$wifi":true,"time":timestamp}.
      JSONObject mergedJSON = mergeJson(properties, newJSON);
      mergedJSON.put("time", timestamp);

      finalProperties.put("event", event);
      finalProperties.put("properties", mergedJSON);
    } catch (JSONException e) {
      // A failure here still queues finalProperties, which may be empty or lack "properties".
      Logger2.error("EventTracker", e.toString());
    }

    Logger2.debug("EventTracker",
        "trackEventToWeaver: " + event + " - Merged properties: " + finalProperties.toString());

    // Listeners are called on the handler thread, before the event is queued or flushed.
    notifyListeners(event, properties);

    eventQueue.offer(finalProperties);
    trimEventQueue();
    flushQueueIfNeeded();
  }

  /**
   * Synchronizing on the tracker matches the lock taken by add/remove, so the list cannot change
   * during iteration.
   */
  private synchronized void notifyListeners(String event, JSONObject params) {
    for (EventListener listener : listeners) {
      listener.onEvent(event, params);
    }
  }

  private String encodeBase64(String body)
      throws UnsupportedEncodingException, JSONException {
    // UTF-8 keeps non-ASCII text intact. Base64.DEFAULT adds line breaks to the output, and those
    // are part of the upload body.
    byte[] bytes = body.getBytes("UTF-8");
    return Base64.encodeToString(bytes, Base64.DEFAULT);
  }

  /**
   * Merge a source JSONObject into a destination JSONObject. If there are
   * collisions, the values from the source object take precedence.
   *
   * @param source the source object
   * @param destination the destination object
   * @return the merged JSON object
   * @throws JSONException if there is an error parsing or getting the data
   */
  private JSONObject mergeJson(JSONObject source, JSONObject destination)
      throws JSONException {
    // A null argument returns the other object itself, not a copy. Otherwise destination is copied
    // and source keys are laid over it.
    if (source == null) {
      return destination;
    } else if (destination == null) {
      return source;
    }

    JSONObject output = new JSONObject(destination.toString());

    Iterator<String> sourceKeysIt = source.keys();
    while (sourceKeysIt.hasNext()) {
      String sourceKey = sourceKeysIt.next();
      Object sourceValue = source.get(sourceKey);

      // Example: source {"a":{"x":1}} and destination {"a":{"y":2},"b":3} give
      // {"a":{"x":1,"y":2},"b":3}.
      if (destination.has(sourceKey)) {
        // If the key already exists in the destination JSON object,
        // and both objects are JSON object, merge them recursively.
        if (sourceValue instanceof JSONObject) {
          JSONObject originalJsonObject = (JSONObject) sourceValue;
          // If the destination value is not an object, optJSONObject gives null, so the recursion
          // returns the source object and it replaces that value.
          JSONObject destinationJsonObject = destination.optJSONObject(sourceKey);
          JSONObject mergedJsonObject =
              mergeJson(originalJsonObject, destinationJsonObject);

          output.put(sourceKey, mergedJsonObject);

          // Otherwise, source values take precedence over destination
          // values.
        } else {
          output.put(sourceKey, sourceValue);
        }
      } else {
        output.put(sourceKey, sourceValue);
      }
    }

    return output;
  }

  /**
   * superProperties is replaced with a fresh object on each call; a JSONException leaves it partly
   * filled and skips the UserStore write.
   */
  private void createBaseProperties(Context context) {
    Logger2.debug("EventTracker", "createBaseWeaverProperties");
    superProperties = new JSONObject();
    try {
      // userId is null during init, so this put leaves distinct_id out.
      superProperties.put("distinct_id", userId);
      superProperties.put("app_id", context.getPackageName());
      addDeviceProperties(context, superProperties);
      userStore.setSuperProperties(superProperties);
    } catch (JSONException e) {
      Logger2.error("EventTracker", "createBaseWeaverProperties - ex: " + e);
    }
  }

  private void addDeviceProperties(Context context, JSONObject json) throws JSONException {
    json.put("mp_lib", "android");
    json.put("$os", "Android");
    String OSVersion = Build.VERSION.RELEASE;
    // Each Build field falls back to "UNKNOWN" rather than being left out.
    if (OSVersion == null) {
      OSVersion = "UNKNOWN";
    }
    json.put("$os_version", OSVersion);
    String manufacturer = android.os.Build.MANUFACTURER;
    if (manufacturer == null) {
      manufacturer = "UNKNOWN";
    }
    json.put("$manufacturer", manufacturer);
    String brand = android.os.Build.BRAND;
    if (brand == null) {
      brand = "UNKNOWN";
    }
    json.put("$brand", brand);
    String model = android.os.Build.MODEL;
    if (model == null) {
      model = "UNKNOWN";
    }
    json.put("$model", model);
    DisplayMetrics displayMetrics = new DisplayMetrics();

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      Display display = windowManager.getDefaultDisplay();

      if (display != null) {
        // Screen fields are added only when a window manager and a default display are available.
        display.getMetrics(displayMetrics);
        json.put("$screen_dpi", displayMetrics.densityDpi);
        json.put("$screen_height", displayMetrics.heightPixels);
        json.put("$screen_width", displayMetrics.widthPixels);
      }
    }

    try {
      PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      if (appInfo != null) {
        String version = appInfo.versionName;
        if (version != null) {
          json.put("$app_version", version);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger2.warn("EventTracker",
          "System information constructed with a context that apparently doesn't exist.");
    }

    // The operator name can be an empty string, and it is stored as is; only null is skipped.
    String carrierName = getCarrierName(context);
    if (carrierName != null) {
      json.put("$carrier", carrierName);
    }

    // This is the Wi-Fi state at the moment properties are built; updateWifiState keeps it current
    // afterwards.
    json.put("$wifi", wifiConnected);
  }

  private String getCarrierName(Context context) {
    // Returns null only when no telephony service exists.
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      return manager.getNetworkOperatorName();
    }

    return null;
  }

  private void updateWifiState(boolean connected) {
    // Runs on the connectivity callback thread. Before createBaseProperties only the flag is set,
    // and addDeviceProperties copies it later.
    wifiConnected = connected;
    if (superProperties != null) {
      try {
        superProperties.put("$wifi", connected);
      } catch (JSONException e) {
        Log.e("EventTracker", "updateSuperPropertiesWifiState ex: " + e);
      }
    }
  }

  /**
   * Replaces Gson JsonObject values in the caller's array with org.json JSONObject values, so
   * mergeJson can recognise and merge them as nested objects.
   */
  private void convertJsonPairs(Pair[] properties) {
    for (int i = 0; i < properties.length; i++) {
      Pair pair = properties[i];
      if (pair.second instanceof JsonObject) {
        Logger2.debug("EventTracker", "Converting json for " + pair.first);
        JsonObject originalValue = (JsonObject) pair.second;
        Logger2.debug("EventTracker", "Old json: " + originalValue.toString());
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(originalValue.toString());
        } catch (JSONException e) {
          Log.e("EventTracker", "Error converting json: " + e);
        }
        // If the parse fails, the original Gson value stays in the pair.
        if (jsonObject != null) {
          Logger2.debug("EventTracker", "New JSON: " + jsonObject.toString());
          properties[i] = new Pair<>(pair.first, jsonObject);
        }
      }
    }
  }

  /**
   * Check if EventTracker has been initialized.
   *
   * @throws IllegalStateException if EventTracker hasn't been initialized
   */
  private void ensureInitialized() {
    // Every public tracking, flushing and property call except listener add/remove goes through
    // this, so calling them before init throws.
    if (!initialized) {
      throw new IllegalStateException("Must call init first.");
    }
  }
}
