package com.drarino.appkit;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.drarino.appkit.enums.EmAssetFormat;
import com.drarino.appkit.enums.EmAssetType;
import com.drarino.appkit.enums.EmContentType;
import com.drarino.appkit.enums.EmTriggerType;
import com.drarino.appkit.exception.EmApiRequestException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Service class responsible for sync'ing data with the Api server and local processing of events.
 */
class EmService {

  private static Gson _gson = createGson();
  private static final String EMOJI_PREFIX = "u+";
  static boolean SHOULD_LOG = true;
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  // networking
  private OkHttpClient _httpClient = new OkHttpClient();

  // queued up events that need to be pushed to the api server
  private EmEventProcessQueue _eventProcessQueue = new EmEventProcessQueue();

  // cached experiences by experience id
  private Map<String, EmExperience> _experienceMap = new HashMap<String, EmExperience>();

  // context information
  private Activity _activity;
  private EmLocalStorage _localStorage;
  private int _messageSendCount = 0;
  private EmContentType[] _contentTypes;
  private EmGeoPoint _geoLocation;
  private String _appSessionID; // generated when a session starts, cleared when the app goes to the background

  // threading
  private EmEventThreadPool _eventThreadPool;
  private ScheduledExecutorService _scheduler;

  // object model for cached api data
  private PlasetCachedData _cachedPlasetData;
  private StreamPullResponseKConfig _cachedConfig;

  // view ability
  private EmViewabilityTracker _viewabilityTracker;


  public static Gson getGson() {
    return _gson;
  }

  /**
   * Prepares to sync with Drarino api server
   */
  EmService(Activity activity, EmContentType[] contentTypes) {
    _activity = activity;
    _localStorage = new EmLocalStorage(_activity);
    _contentTypes = contentTypes;
    _eventThreadPool = new EmEventThreadPool();

    if (_activity != null) {
      _viewabilityTracker = new EmViewabilityTracker(_activity.getApplication());
    }

    initActivityListeners();
  }

  /**
   * Registers for app lifecycle, component and location callbacks
   */
  private void initActivityListeners() {
    if (_activity != null) {
      try {
        EmDeviceEventsHandler deviceEventHandler = new EmDeviceEventsHandler(this);
        _activity.getApplication().registerActivityLifecycleCallbacks(deviceEventHandler);
        _activity.getApplication().registerComponentCallbacks(deviceEventHandler);

        LocationManager locationManager = (LocationManager) _activity.getSystemService(_activity.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        // Updates every 60000 ms with no minimum distance. Any failure in this block, such as no
        // provider or no permission, is ignored and the location just stays unset.
        locationManager.requestLocationUpdates(bestProvider, 60 * 1000, 0, deviceEventHandler); // get it every minute

        // try initializing with a cached location
        Location loc = locationManager.getLastKnownLocation(bestProvider);
        onLocationChanged(loc);
      }
      catch (Exception exc) { /* do nothing, this is an optimization */ }

      // no need to hold on to this reference
      _activity = null;
    }
  }

  EmExperience storeExperience(EmExperience experience) {
    _experienceMap.put(experience.getExperienceID(), experience);
    return experience;
  }

  private void generateAppSessionID() {
    _appSessionID = EmGuid.generateGuid(12);
  }

  /**
   * Makes sure the kit's identity has an drarino generated device id, reusing the stored one if it is valid
   */
  void checkDrarinoGeneratedDeviceID() {
    EmIdentity deviceIdentity = EmKit.getInstance().getIdentity();
    if (deviceIdentity == null) {
      System.out.println("IDENTITY NULL");
    }

    if (deviceIdentity != null && deviceIdentity.getDrarinoGeneratedDeviceID() == null) {
      String drarinoGeneratedDeviceId = _localStorage.getValue(EmLocalStorage.EmKeyValueKey.DRARINO_GENERATED_DEVICE_ID);
      // A stored id of any length other than 32 is replaced and overwritten in storage.
      if (drarinoGeneratedDeviceId == null || drarinoGeneratedDeviceId.length() != 32) {
        drarinoGeneratedDeviceId = EmGuid.generateGuid(32);
        _localStorage.setValue(EmLocalStorage.EmKeyValueKey.DRARINO_GENERATED_DEVICE_ID, drarinoGeneratedDeviceId);
      }
      deviceIdentity.setDrarinoGeneratedDeviceID(drarinoGeneratedDeviceId);
    }
  }

    /**
     * Sync's input triggers and works with the Drarino api server.
     */
  void startSyncService(final boolean pushAppActivate) {
    // The scheduler is created only when missing, so a restart after a stop gets a new one.
    if (_scheduler == null) {
      _scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    Thread activateThread = new Thread() {
      @Override
      public void run() {
        startSyncServiceInternal(pushAppActivate);
      }
    };

    activateThread.start();
  }

  private void startSyncServiceInternal(boolean pushAppActivate) {
    generateAppSessionID(); // a random GUID that gets pushed with events
    checkDrarinoGeneratedDeviceID();

    // push the app activate event before we do anything else
    if (pushAppActivate) {
      Thread activateThread = processEvent(new EmAppActivateEvent(_appSessionID, _contentTypes));
      try {
        // Waits for the activate event's worker so it is pushed or queued before the pulls start;
        // an interrupt or other failure here is ignored and the pulls go ahead.
        activateThread.join();
      }
      catch (Exception exc) { }
    }

    pullPlacetStream();
    pullKitConfigStream();
    pushDelayedEvents(EmStream.EmStreamType.DEV_APP);
  }

  /**
   * Stop sync'ing with the Drarino api server
   */
  void stopSyncService() {
    if (_scheduler != null) {
      // Cancels pending pulls; a pull thread already running finds the scheduler null and does not
      // reschedule.
      _scheduler.shutdownNow();
    }
    _scheduler = null;
    _eventThreadPool.shutdownPool();
    _cachedConfig = null;
    _cachedPlasetData = null;
  }

  void stopSyncServiceAndPushDelayedEvents() {
    stopSyncService();
    // Runs after the stop, so these push threads are not tied to the scheduler or the pool.
    pushDelayedEvents(EmStream.EmStreamType.DEV_APP);
    pushDelayedEvents(EmStream.EmStreamType.K_LOG);
  }

  void clearCachedApiData() {
    // Only the stored copies are cleared; the in-memory cache stays until the next stop.
    _localStorage.setValue(EmLocalStorage.EmKeyValueKey.CACHED_KCONF_STREAM, null);
    _localStorage.setValue(EmLocalStorage.EmKeyValueKey.CACHED_PLACET_STREAM, null);
  }

  // mark: - getters and setters
  // ------------------------------------------------------------------------------------------------------------------------

  String getAppSessionID() {
    return _appSessionID;
  }

  public PlasetCachedData getPlasetData() {
    return _cachedPlasetData;
  }

  boolean containsBannedWord(String phrase) {
    try {
      if (_cachedConfig != null && phrase != null) {
        for (String bannedWord : _cachedConfig.getBannedWords()) {
          if (containsExactWord(phrase, bannedWord)) {
            return true;
          }
        }
      }
    }
    catch (Exception exc) {
    }
    return false;
  }

  private boolean containsExactWord(String phrase, String term) {
    Pattern p = EmService.createRegexPattern(term);
    Matcher m = p.matcher(phrase);
    return m.find();
  }

  // mark: - processing lifecycle methods called by the application
  // -------------------------------------------------------------------------------------------------------------------------

  void applicationWentToBackground() {
    // Does nothing without a session, so a repeat background call cannot queue a second deactivate
    // event.
    if (_appSessionID != null) {
      log("App went to background");

      // push the app deactivate event
      _eventProcessQueue.queueDelayedEvent(new EmAppDeactivateEvent(_appSessionID));
      // The DEV_APP push also flushes the message count captured so far.
      pushDelayedEvents(EmStream.EmStreamType.DEV_APP);

      // push session finished events && cancel timers/threads
      pushDelayedEvents(EmStream.EmStreamType.K_LOG);
      if (_scheduler != null) {
        _scheduler.shutdownNow();
      }
      _scheduler = null;

      // Cleared last because the deactivate and count events above read the session id.
      _appSessionID = null; // no session is set if the user isn't using the kit at this time
    }
  }

  /**
   * Called when the app goes (back) to the foreground, starts a new session and sends an app activate event.
   */
  void applicationCameToForeground() {
    log("App is in foreground");
    generateAppSessionID();
    processEvent(new EmAppActivateEvent(_appSessionID, _contentTypes));
  }

  void onLocationChanged(Location l) {
    if (l == null) {
      // A null location clears the point; a location that cannot be converted keeps the old one.
      _geoLocation = null;
    }
    else {
      try {
        _geoLocation = new EmGeoPoint(l); // try to make a new one from this location
        log("Location updated to " + _geoLocation);
      } catch (Exception exc) {
      }
    }
  }

  EmGeoPoint getGeoPoint() {
    return _geoLocation;
  }

  // mark: - incoming event handlers
  // -------------------------------------------------------------------------------------------------------------------------

  /**
   * Process an event that was captured by the kit. See EmEvent.java and it's subclasses
   * The work is done on the event thread pool and the processing is surrounded in a try/catch block.
   */
  Thread processEvent(final EmEvent event) {

    Thread eventThread = new Thread() {
      @Override
      public void run() {

        log("Processing event of type: " + event.getClass());

        try {
          // if desirable, trigger processing for different events
          if (event instanceof EmTextChangeEvent) {
            processTextChangeEvent((EmTextChangeEvent) event);
          } else if (event instanceof EmContentAppearEvent) {
            processContentAppearEvent((EmContentAppearEvent) event);
          } else if (event instanceof EmContentDisappearEvent) {
            processContentDisappearEvent((EmContentDisappearEvent) event);
          } else if (event instanceof EmContentRecieveEvent) {
            processContentRecieveEvent((EmContentRecieveEvent) event);
          } else if (event instanceof EmMessageSendEvent) {
            processMessageSendEvent((EmMessageSendEvent) event);
          }

          // push or queue the event depending on its priority
          switch (event.getEventPriority()) {
            case Immediate:
              pushEvent(EmStream.DEV_APP, event);
              break;
            case Eventual:
              _eventProcessQueue.queueDelayedEvent(event);
              break;
            case Never:
              break;
          }
        }
        catch (Exception exc) {
          log(exc);
        }
      }
    };

    _eventThreadPool.execute(eventThread); // processes this on the event thread pool
    // The returned thread is the Runnable given to the pool and is never started itself; joining
    // it returns at once, not when the event is done.
    return eventThread;
  }

  private void processTextChangeEvent(EmTextChangeEvent event) {
    // let's just iterate through all cached experiences, they should ignore plasets that aren't their own
    for (String experienceID : _experienceMap.keySet()) {
      _experienceMap.get(experienceID).processEvent(event);
    }
  }

  private void processContentAppearEvent(EmContentAppearEvent event) {
    if (_viewabilityTracker != null) {
      _viewabilityTracker.startTrackingForEvent(event);
    }
  }

  private void processMessageSendEvent(EmMessageSendEvent event) {
    _messageSendCount++;
    // Each send flushes the DEV_APP queue, including the updated count.
    pushDelayedEvents(EmStream.EmStreamType.DEV_APP); // push any events in the delayed queue for this stream

    if (_cachedConfig != null &&
        _cachedConfig.dip != null &&
        _cachedConfig.dip.languageModule != null &&
        _cachedConfig.dip.languageModule.categories != null) {

      String messageText = event.getMessage();
      if (messageText != null) {
        messageText = messageText.trim();
        // Blank messages are counted above but never tagged.
        if (!messageText.equals("")) {

          for (StreamPullResponseKConfigDIPLanguageModuleCategory category : _cachedConfig.dip.languageModule.categories) {
            // Every element can tag the same message, but each element reports only its first
            // matching pattern.
            for (StreamPullResponseKConfigDIPLanguageModuleElement element : category.elements) {

              StreamPullResponseKConfigDIPLanguageModulePattern matchingPattern = element.getMatchingPattern(messageText);
              if (matchingPattern != null) {
                EmLanguageModuleTagEvent lmTagEvent = new EmLanguageModuleTagEvent(event.getMessageID(), event.getChatID(), matchingPattern.id, element.id, category.id);
                _eventProcessQueue.queueDelayedEvent(lmTagEvent);
              }
            }
          }
        }
      }
    }
  }

  private void processContentDisappearEvent(EmContentDisappearEvent event) {
    if (_viewabilityTracker != null) {
      _viewabilityTracker.stopTrackingForEvent(event);
    }
  }

  private void processContentRecieveEvent(EmContentRecieveEvent event) {
    if (_viewabilityTracker != null) {
      _viewabilityTracker.startTrackingForEvent(event);
    }
  }

  private void schedulePullPlacet(long seconds) {
    log("Scheduling placet pull for " + seconds + " seconds from now");
    // With no scheduler, after a stop or background, no further pull is planned.
    if (_scheduler != null) {
      _scheduler.schedule(new Runnable() {
        @Override
        public void run() {
          try {
            pullPlacetStream();
          }
          catch (Exception exc) { }
        }
      }, seconds, TimeUnit.SECONDS);
    }
  }

  private void schedulePullKConf(long seconds) {
    log("Scheduling kconf pull for " + seconds + " seconds from now");
    if (_scheduler != null) {
      _scheduler.schedule(new Runnable() {
        @Override
        public void run() {
          try {
            pullKitConfigStream();
          }
          catch (Exception exc) { }
        }
      }, seconds, TimeUnit.SECONDS);
    }
  }

  // mark: - API requests
  // -----------------------------------------------------------------------------------------------------------------------------

  /**
   * @param stubPath path appended to the api url of the kit environment
   * @param payload the object that will be serialized as the JSON body of the POST request
   * @return the raw response data as a string
   * @throws EmApiRequestException
   */
  private String post(String stubPath, Object payload) throws EmApiRequestException {
    try {
      String path = EmKit.getKitEnvironment().getApiUrl() + stubPath;
      String jsonBody = _gson.toJson(payload);
      RequestBody body = RequestBody.create(JSON, jsonBody);
      Request request = new Request.Builder().url(path).post(body).build();

      log("api request " + path + " - " + payload.toString());
      Response response = _httpClient.newCall(request).execute();
      // The body is read before the status check so error responses can be parsed; a successful
      // empty body is returned as an empty string.
      String returnedData = response.body().string();
      log("api response " + path + " - " + returnedData);

      if (response.isSuccessful()) {
        return returnedData;
      } else {
        ApiError error = EmService.getGson().fromJson(returnedData, ApiError.class);
        if (error != null && error.hasErrorResponse()) {
          throw new EmApiRequestException(response.code(), error.getData());
        } else {
          throw new EmApiRequestException(response.code(), response.message());
        }
      }
    }
    catch (IOException exc) {
      // IOException has no HTTP status, so the code is null.
      throw new EmApiRequestException(null, exc.getMessage());
    }
  }

  // mark: logging methods
  // -----------------------------------------------------------------------------------------------------------------------------

  static void log(String msg) {
    if (SHOULD_LOG) {
      try {
        Log.d("drarino-appkit", msg);
      }
      catch (Exception e) {
        System.out.println(msg);
      }
    }
  }
  static void log(Throwable thr) {
    if (SHOULD_LOG) {
      try {
        Log.e("drarino-appkit", thr.getMessage(), thr);
      }
      catch (Exception e) {
        thr.printStackTrace();
      }
    }
  }

  // mark: - api swagger stubs
  // -----------------------------------------------------------------------------------------------------------------------------

  /**
   * This is the class that gets passed to the api to create the EmKitParameter field on JSON classes, named 'kit'.
   */
  public class EmKitParameter extends EmJsonObject {
    @SerializedName("plat") private String _platform = "and";
    @SerializedName("ver") private String _version = EmKit.getAppKitVersion();
    @SerializedName("id") private String _kitID = EmKit.getInstance().getKitID();
  }

  /**
   * Wrapper class for the error message received back from the api
   */
  private class ApiError {
    @SerializedName("status") private String _status;
    @SerializedName("data") private String _data;

    public boolean hasErrorResponse() {
      // A missing status throws NullPointerException here, which escapes post instead of becoming
      // an EmApiRequestException.
      return _status.equalsIgnoreCase("error") && _data != null && _data.trim().length() > 0;
    }
    public String getData() {
      return _data;
    }
  }

  /**
   * This is the base class for stream requests.
   * It has what we need to query the API like the stream and the identity of the device, so subclasses don't duplicate fields
   */
  public class PullStreamRequest extends EmJsonObject {
    @SerializedName("identity") protected EmIdentity _identity = EmKit.getInstance().getIdentity();
    @SerializedName("kit") protected EmKitParameter _kit = new EmKitParameter();
    @SerializedName("stream") protected EmStream _stream;

    public PullStreamRequest(EmStream stream) {
      _stream = stream;
    }
  }

  /**
   * This is the query data for the service to POST to the api server
   */
  public class PushStreamRequest extends PullStreamRequest {
    @SerializedName("topics") private Map<String, List<List<Object>>> _topics = new HashMap<String, List<List<Object>>>();

    public PushStreamRequest(EmStream stream, List<EmEvent> events) {
      super(stream);
      convertEvents(events);
    }

    public PushStreamRequest(EmStream stream, EmEvent event) {
      this(stream, Arrays.asList(event));
    }

    boolean isEmpty() {
      return _topics == null || _topics.isEmpty();
    }

    /**
     * Fills the topic map with data from the events passed in to the initializer
     */
    private void convertEvents(List<EmEvent> events) {
      for (EmEvent event : events) {

        String topicName = event.getTopic();
        // Disabled topics are dropped here, so a push can end up with no topics and is then
        // skipped.
        if (_cachedConfig != null && _cachedConfig.isEventDisabled(topicName)) {
          log("Event type of " + topicName + " is disabled");
          continue; // skip this event
        }

        // The header row is added once per topic before its first data row.
        if (!_topics.containsKey(topicName)) {
          List<List<Object>> topicData = new ArrayList<List<Object>>();
          topicData.add(event.getPostHeaderRow());
          _topics.put(topicName, topicData);
        }
        _topics.get(topicName).add(event.getPostDataRow());
      }
    }
  }

  /**
   * JSON object class to map the response from the API server.
   * The inner classes of this deal with subsystem configuration objects, where they are stored and accessed etc.
   */
  private class StreamPullResponse {
    @SerializedName("data") private StreamPullResponseData _data;
    public StreamPullResponseData getData() {
      return _data;
    }
  }

  private class StreamPullResponseData {
    @SerializedName("time_of_pull") private long timeOfPull;
    @SerializedName("stream") private EmStream stream;
    @SerializedName("topics") private StreamPullResponseTopics topics;

    /**
     * Extend takes priority over reset; a missing topics object or ttp gives the default 1200
     * seconds.
     */
    long getPlasetTTP() {
      try {
        if (topics.plasetExtend != null) { // try the plaset extend event
          return topics.plasetExtend.ttp;
        }
        else if (topics.plasetReset != null) {
          return topics.plasetReset.ttp;
        }
      }
      catch (Exception exc) { }
      return 20*60; // 20 minutes is the default time to pull, set in seconds
    }

    long getKConfTTP() {
      try {
        if (topics.kconfExtend != null) {
          return topics.kconfExtend.ttp;
        }
        else if (topics.kconfReset != null) {
          return topics.kconfReset.ttp;
        }
      }
      catch (Exception exc) { }
      return 20*60; // 20 minutes in seconds
    }

    PlasetCachedData getPlasetData() {
      // Only a reset carries plaset data, so an extend-only response leaves the cache as it is.
      if (topics != null && topics.plasetReset != null && topics.plasetReset.placet != null) {
        return new PlasetCachedData(topics.plasetReset.placet);
      }
      return null;
    }

    StreamPullResponseKConfig getConfigData() {
      if (topics != null && topics.kconfReset != null && topics.kconfReset.config != null) {
        return topics.kconfReset.config;
      }
      return null;
    }

    void setTimeOfPull() {
      timeOfPull = System.currentTimeMillis() / 1000L;
    }
  }

  private class StreamPullResponseTopics {
    @SerializedName("plaset-reset") private StreamPullResponsePlasetReset plasetReset;
    @SerializedName("plaset-extend") private StreamPullResponsePlasetExtend plasetExtend;
    @SerializedName("kconf-reset") private StreamPullResponseKConfReset kconfReset;
    @SerializedName("kconf-extend") private StreamPullResponseKConfReset kconfExtend;
  }

  private class StreamPullResponsePlasetReset {
    @SerializedName("ttl") private long ttl;
    @SerializedName("ttp") private long ttp;
    @SerializedName("plaset") private StreamPullResponsePlaset placet;
  }

  private class StreamPullResponsePlasetExtend {
    @SerializedName("ttl") private long ttl;
    @SerializedName("ttp") private long ttp;
  }

  private class StreamPullResponsePlaset {
    @SerializedName("id") private String id;
    @SerializedName("gps_id") private String gpsId;
    @SerializedName("objs") private StreamPullResponsePlasetObjs objs;
    @SerializedName("trigset") private Map<String, List<List<String>>> triggerSet;
  }

  private class StreamPullResponsePlasetObjs {
    @SerializedName("trs") private Map<String, List<String>> triggers;
    @SerializedName("xps") private Map<String, List<Object>> xplas;
    @SerializedName("ras") private Map<String, List<String>> assets;
    @SerializedName("cos") private Map<String, List<Object>> content;
    @SerializedName("ads") private Map<String, List<String>> ads;
  }

  private class StreamPullResponseKConfReset {
    @SerializedName("ttl") private long ttl;
    @SerializedName("ttp") private long ttp;
    @SerializedName("config") private StreamPullResponseKConfig config;
  }

  /**
   * Kit configuration pulled from the api server
   */
  private class StreamPullResponseKConfig {
    // identification fields

    // id isn't currently used
    @SerializedName("id") private String id;

    @SerializedName("dip") private StreamPullResponseKConfigDIP dip;

    // kit properties
    @SerializedName("kit_props") private StreamPullResponseKConfigProperties kitProperties;

    // content rules
    @SerializedName("con_rules") private StreamPullResponseKConfigContentRules contentRules;

    // local scoring
    @SerializedName("local_scoring") private StreamPullResponseKConfigLocalScoring localScoring;

    List<String> getBannedWords() {
      if (contentRules != null && contentRules.bannedWords != null) {
        return contentRules.bannedWords;
      }
      return new ArrayList<String>();
    }

    boolean isEventDisabled(String topic) {
      // Topic names must match exactly and case-sensitively.
      if (kitProperties != null && kitProperties.disableEvents != null && !kitProperties.disableEvents.isEmpty()) {
        return kitProperties.disableEvents.contains(topic);
      }
      return false;
    }

    void convertLanguageModuleConditions() {
      if (dip != null && dip.languageModule != null) {
        for (StreamPullResponseKConfigDIPLanguageModuleCategory category : dip.languageModule.categories) {
          for (StreamPullResponseKConfigDIPLanguageModuleElement element : category.elements) {
            for (StreamPullResponseKConfigDIPLanguageModulePattern pattern : element.patterns) {
              pattern.convertConditions();
            }
          }
        }
      }
    }
  }

  private class StreamPullResponseKConfigProperties {
    @SerializedName("disabled_events") List<String> disableEvents;
    @SerializedName("debug_events") List<String> debugEvents;
  }

  private class StreamPullResponseKConfigContentRules {
    @SerializedName("banned_words") private List<String> bannedWords;
  }

  private class StreamPullResponseKConfigDIP {
    @SerializedName("lm") private StreamPullResponseKConfigDIPLanguageModule languageModule;
  }

  private class StreamPullResponseKConfigDIPLanguageModule {
    @SerializedName("id") private String id;
    @SerializedName("categories") private List<StreamPullResponseKConfigDIPLanguageModuleCategory> categories;
  }

  private class StreamPullResponseKConfigDIPLanguageModuleCategory {
    @SerializedName("id") private String id;
    @SerializedName("elements") private List<StreamPullResponseKConfigDIPLanguageModuleElement> elements;
  }

  private class StreamPullResponseKConfigDIPLanguageModuleElement {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("patterns") private List<StreamPullResponseKConfigDIPLanguageModulePattern> patterns;

    private StreamPullResponseKConfigDIPLanguageModulePattern getMatchingPattern(String messageText) {
      if (patterns == null || patterns.isEmpty()) { return null; }

      for (StreamPullResponseKConfigDIPLanguageModulePattern modulePattern : patterns) {
        if (modulePattern.messageMatchesPattern(messageText)) {
          return modulePattern;
        }
      }

      return null;
    }
  }

  private class StreamPullResponseKConfigDIPLanguageModulePattern {
    @SerializedName("id") private String id;
    @SerializedName("name") private String name;
    @SerializedName("conditions") private List<StreamPullResponseKConfigDIPLanguageModuleCondition> conditions;

    // replaces the parsed conditions with their typed subclasses, unknown condition types are dropped
    private void convertConditions() {
      if (conditions == null) { return; }
      List<StreamPullResponseKConfigDIPLanguageModuleCondition> castedConditions = new ArrayList<StreamPullResponseKConfigDIPLanguageModuleCondition>();

      for (StreamPullResponseKConfigDIPLanguageModuleCondition condition : conditions) {

        try {
          // A null type or missing params throws and drops just that condition.
          if (condition.type.toLowerCase().trim().equals("emoji")) {

            StreamPullResponseKConfigDIPLanguageModuleConditionDrarino drarinoCondition = new StreamPullResponseKConfigDIPLanguageModuleConditionDrarino(condition.id, condition.params.get("unicode"));
            castedConditions.add(drarinoCondition);
          }
          else if (condition.type.toLowerCase().trim().equals("nocase")) {

            StreamPullResponseKConfigDIPLanguageModuleConditionNoCase noCaseCondition = new StreamPullResponseKConfigDIPLanguageModuleConditionNoCase(condition.id, condition.params.get("text"));
            castedConditions.add(noCaseCondition);
          }
        }
        catch (Exception e) { } // do nothing
      }

      conditions = castedConditions;
    }

    private boolean messageMatchesPattern(String messageText) {
      // A pattern with no conditions left after conversion never matches; otherwise every
      // condition must hold.
      if (conditions == null || conditions.isEmpty()) { return false; }

      for (StreamPullResponseKConfigDIPLanguageModuleCondition condition : conditions) {
        if (!condition.messageMatchesCondition(messageText)) {
          return false;
        }
      }

      return true;
    }
  }

  private class StreamPullResponseKConfigDIPLanguageModuleCondition {
    @SerializedName("id") protected String id;
    @SerializedName("type") private String type;
    @SerializedName("params") private Map<String, String> params;

    /**
     * The base condition matches anything; only converted subclasses actually filter.
     */
    protected boolean messageMatchesCondition(String message) {
      return true;
    }
  }

  private class StreamPullResponseKConfigDIPLanguageModuleConditionNoCase extends StreamPullResponseKConfigDIPLanguageModuleCondition {
    private Pattern regexPattern;

    private StreamPullResponseKConfigDIPLanguageModuleConditionNoCase(String id, String text) {
      this.id = id;
      regexPattern = EmService.createRegexPattern(text.toLowerCase());
    }

    @Override
    protected boolean messageMatchesCondition(String message) {
      // Lower-casing both the text and the term makes the match case-insensitive while still
      // requiring whole words.
      return regexPattern.matcher(message.toLowerCase()).find(); // see if there is a match in the string
    }
  }

  private class StreamPullResponseKConfigDIPLanguageModuleConditionDrarino extends StreamPullResponseKConfigDIPLanguageModuleCondition {
    private String drarinoText;

    private StreamPullResponseKConfigDIPLanguageModuleConditionDrarino(String id, String unicode) {
      this.id = id;
      drarinoText = EmService.convertDrarinoUnicode(unicode);
    }

    @Override
    protected boolean messageMatchesCondition(String message) {
      return message.contains(drarinoText);
    }
  }

  private class StreamPullResponseKConfigLocalScoring {
    @SerializedName("freq_cap") private Integer frequencyCap;
    @SerializedName("freq_weight") private Float frequencyWeight;
  }

  /**
   * classes for al of the contained PLACET objects
   */
  class PlasetCachedData {
    // plaset top level fields
    public String plasetID;
    public String gpsID;
    public Map<String, PlasetTrigger> triggers = new HashMap<String, PlasetTrigger>();
    public Map<String, List<PlasetTriggerSetMember>> triggerSets = new HashMap<String, List<PlasetTriggerSetMember>>();
    public Map<String, PlasetXpla> xplas = new HashMap<String, PlasetXpla>();
    public Map<String, PlasetAsset> assets = new HashMap<String, PlasetAsset>();
    public Map<String, PlasetContent> content = new HashMap<String, PlasetContent>();
    public Map<String, PlasetAd> ads = new HashMap<String, PlasetAd>();

    private PlasetCachedData(StreamPullResponsePlaset rawData) {
      plasetID = rawData.id;
      gpsID = rawData.gpsId;

      if (rawData.triggerSet != null) {
        for (String trigsetID : rawData.triggerSet.keySet()) {
          try {
            if (!triggerSets.containsKey(trigsetID)) {
              triggerSets.put(trigsetID, new ArrayList<PlasetTriggerSetMember>());
            }
            // One bad member throws out of this loop, which skips the rest of that set while
            // keeping the members added so far.
            for (List<String> triggerSetMemberArray : rawData.triggerSet.get(trigsetID)) {
              triggerSets.get(trigsetID).add(new PlasetTriggerSetMember(triggerSetMemberArray));
            }
          }
          catch (Exception exc) {
            continue;
          }
        }
      }

      // objs is not null-checked, so a plaset without it throws here and the pull falls back to
      // the retry.
      StreamPullResponsePlasetObjs plasetObjects = rawData.objs;

      if (plasetObjects.triggers != null) {
        // Headers are read before any row because the row constructors use the static indexes. The
        // "#header" key is itself iterated as a row and stored like any other entry.
        PlasetTrigger.updateJsonIndexes(plasetObjects.triggers.get("#header"));
        for (String triggerID : plasetObjects.triggers.keySet()) {
          try {
            triggers.put(triggerID, new PlasetTrigger(triggerID, plasetObjects.triggers.get(triggerID)));
          }
          catch (Exception exc) {
            continue;
          }
        }
      }

      if (plasetObjects.xplas != null) {
        PlasetXpla.updateJsonIndexes(plasetObjects.xplas.get("#header"));
        for (String xplaID : plasetObjects.xplas.keySet()) {
          try {
            xplas.put(xplaID, new PlasetXpla(xplaID, plasetObjects.xplas.get(xplaID)));
          }
          catch (Exception exc) {
            continue;
          }
        }
      }

      if (plasetObjects.assets != null) {
        PlasetAsset.updateJsonIndexes(plasetObjects.assets.get("#header"));
        for (String assetID : plasetObjects.assets.keySet()) {
          try {
            assets.put(assetID, new PlasetAsset(assetID, plasetObjects.assets.get(assetID)));
          }
          catch (Exception exc) {
            continue;
          }
        }
      }

      if (plasetObjects.content != null) {
        PlasetContent.updateJsonIndexes(plasetObjects.content.get("#header"));
        for (String contentID : plasetObjects.content.keySet()) {
          try {
            content.put(contentID, new PlasetContent(contentID, plasetObjects.content.get(contentID)));
          }
          catch (Exception exc) {
            continue;
          }
        }
      }

      if (plasetObjects.ads != null) {
        PlasetAd.updateJsonIndexes(plasetObjects.ads.get("#header"));
        for (String adID : plasetObjects.ads.keySet()) {
          try {
            ads.put(adID, new PlasetAd(adID, plasetObjects.ads.get(adID)));
          }
          catch (Exception exc) {
            continue;
          }
        }
      }
    }
  }

  class PlasetTriggerSetMember {
    public String xplaID;
    public String transactionID;
    public int serverScore;

    private PlasetTriggerSetMember(List<String> triggerSetMemberArray) {
      // Expects at least three entries in the order xpla id, score and transaction id; a short or
      // non-numeric row throws and the whole trigger set is skipped.
      this.xplaID = triggerSetMemberArray.get(0);
      this.serverScore = new Integer(triggerSetMemberArray.get(1));
      this.transactionID = triggerSetMemberArray.get(2);
    }

    public boolean isBranded() {
      // A null transaction id marks an unbranded member.
      return transactionID != null;
    }
  }

  /**
   * There can be multiple inputTriggers, a time range and some other stuff
   * As well there can be different types of inputTriggers.. for now we're dealing with drarino, term and topic
   */
  static class PlasetTrigger {
    private static int KEY_INDEX = 0;
    private static int TRIGGER_TYPE_INDEX = 1;

    String unparsedTimeTrigger = null;
    public String triggerID;
    public String type;
    private List<PlasetTriggerInput> inputTriggers = new ArrayList<PlasetTriggerInput>();
    private List<PlasetTriggerTime> timeTriggers = new ArrayList<PlasetTriggerTime>();
    // TODO deal with custom triggers
    // TODO deal with xpla id list

    private boolean _haseGeoTrigger = false;

    private PlasetTrigger(String triggerID, List<String> triggerArray) {
      this.triggerID = triggerID;
      type = triggerArray.get(TRIGGER_TYPE_INDEX);

      // construct trigger from its '&&' separated conditions
      String triggerConditionText = triggerArray.get(KEY_INDEX);
      // Example: "iethe|tcat&&t9:17" gives an input condition and a time condition. A malformed
      // condition is skipped alone and the others are kept.
      String[] conditions = triggerConditionText.split("&&");
      for (String condition : conditions) {
        try {
          char identifier = condition.charAt(0);
          String thisCondition = condition.substring(1); // strip the identifier character
          switch (identifier) {
            case 'g':
              _haseGeoTrigger = true; // triggers with geo conditions are masked for now
              break;
            case 'i':
              parseInputTriggers(thisCondition);
              break;
            case 't':
              unparsedTimeTrigger = thisCondition;
              parseTimeTriggers(thisCondition);
          }
        }
        catch (Exception exc) { // skip malformed conditions
          continue;
        }
      }
    }

    private void parseInputTriggers(String inputTriggerString) {
      String[] triggerTypes = inputTriggerString.split("~");
      for (String thisTriggerType : triggerTypes) {
        char identifier = thisTriggerType.charAt(0);
        // The pipe is escaped because split takes a regex; example "tdog|cat" gives two term
        // inputs.
        String[] inputTriggers = thisTriggerType.substring(1).split("\\|");
        for (String thisInputTrigger : inputTriggers) {
          switch (identifier) {
            case 'e':
              this.inputTriggers.add(new PlasetTriggerInputDrarino(thisInputTrigger, triggerID));
              break;
            case 'p':
              this.inputTriggers.add(new PlasetTriggerInputTopic(thisInputTrigger, triggerID));
              break;
            case 't':
              this.inputTriggers.add(new PlasetTriggerInputTerm(thisInputTrigger, triggerID));
          }
        }
      }
    }

    private void parseTimeTriggers(String timeTriggerString) {
      String[] triggers = timeTriggerString.split("~");
      for (String triggerString : triggers) {
        timeTriggers.add(new PlasetTriggerTime(triggerString));
      }
    }

    List<EmAnalyzerToken> getMatchingTokensForEvent(EmEvent event, List<EmTriggerType> triggerTypes) {
      if (event instanceof EmTextChangeEvent) {
        return getMatchingTokensForText(((EmTextChangeEvent) event).getText(), triggerTypes);
      }
      else {
        return new ArrayList<EmAnalyzerToken>();
      }
    }

    private List<EmAnalyzerToken> getMatchingTokensForText(String text, List<EmTriggerType> triggerTypesToParse) {
      List<EmAnalyzerToken> tokenList = new ArrayList<EmAnalyzerToken>();
      if (text == null || text.trim().equals("")) {
        return tokenList;
      }

      // right now we determine if a trigger is valid based on time and location conditions
      if (_haseGeoTrigger || !timeTriggerMatches()) { return tokenList; }

      for (PlasetTriggerInput input : inputTriggers) {
        if (triggerTypesToParse.contains(input.getTriggerType())) {
          tokenList.addAll(input.getMatchingTokensForText(text));
        }
      }

      return tokenList;
    }

    private boolean timeTriggerMatches() {
      // No time conditions means always active; with several "~" separated entries any single
      // match is enough.
      if (timeTriggers.isEmpty()) {
        return true;
      }

      for (PlasetTriggerTime timeTrigger : timeTriggers) {
        if (timeTrigger.timeOfDayMatches()) {
          return true;
        }
      }

      return false;
    }

    /**
     * The column indexes are static and shared, so the last header parsed sets them for every
     * trigger built afterwards; a header without a match keeps the previous index.
     */
    public static void updateJsonIndexes(List<String> headers) {
      if (headers != null) {
        for (int i = 0; i < headers.size(); i++) {
          String header = headers.get(i);
          if (header == null) { continue; }

          if (header.equalsIgnoreCase("te")) {
            KEY_INDEX = i;
          }
          else if (header.equalsIgnoreCase("ty")) {
            TRIGGER_TYPE_INDEX = i;
          }
        }
      }
    }
  }

  abstract static class PlasetTriggerInput {
    protected String _term;
    protected String _transformedTerm;
    protected String _triggerID;

    PlasetTriggerInput(String term, String triggerID) {
      _term = term;
      _triggerID = triggerID;
    }
    abstract List<EmAnalyzerToken> getMatchingTokensForText(String text);
    abstract EmTriggerType getTriggerType();
  }

  static class PlasetTriggerInputDrarino extends PlasetTriggerInput {
    PlasetTriggerInputDrarino(String term, String triggerID) {
      super(term, triggerID);
      _transformedTerm = convertDrarinoUnicode(_term); // convert the u+ hex codes into the actual characters
    }

    @Override
    List<EmAnalyzerToken> getMatchingTokensForText(String text) {
      List<EmAnalyzerToken> matchingTokens = new ArrayList<EmAnalyzerToken>();
      // Searching again from startIndex+1 reports overlapping occurrences, and an empty term
      // matches nothing.
      int startIndex = _transformedTerm.isEmpty() ? -1 : text.indexOf(_transformedTerm);
      while (startIndex >= 0) {
        EmAnalyzerToken token = new EmAnalyzerToken(_triggerID, getTriggerType(), _transformedTerm, startIndex);
        matchingTokens.add(token);
        startIndex = text.indexOf(_transformedTerm, startIndex+1);
      }

      return matchingTokens;
    }

    @Override
    EmTriggerType getTriggerType() {
      return EmTriggerType.Emoji;
    }
  }

  static class PlasetTriggerInputTerm extends PlasetTriggerInput {
    private Pattern _regexPattern;

    public PlasetTriggerInputTerm(String term, String triggerID) {
      super(term, triggerID);
      if (_term != null) {
        _transformedTerm = _term.toLowerCase();
        _regexPattern = createRegexPattern(_transformedTerm);
      }
    }

    @Override
    List<EmAnalyzerToken> getMatchingTokensForText(String text) {
      List<EmAnalyzerToken> tokenList = new ArrayList<EmAnalyzerToken>();
      if (text == null || text.trim().equals("") || _regexPattern == null) { return tokenList; }

      // The pattern was built from the lower-cased term, so the text must be lower-cased too for a
      // case-insensitive match; token offsets refer to the lower-cased text.
      text = text.toLowerCase();
      Matcher m = _regexPattern.matcher(text);
      while (m.find()) {
        EmAnalyzerToken token = new EmAnalyzerToken(_triggerID, getTriggerType(), _transformedTerm, m.start());
        tokenList.add(token);
      }

      return tokenList;
    }

    @Override
    EmTriggerType getTriggerType() {
      return EmTriggerType.Term;
    }
  }

  static class PlasetTriggerInputTopic extends PlasetTriggerInput {
    PlasetTriggerInputTopic(String term, String triggerID) {
      super(term, triggerID);
      // for topics we don't do any conversion, just store the topic name
    }

    @Override
    List<EmAnalyzerToken> getMatchingTokensForText(String text) {
      // topic analyzer has yet to be implemented
      return new ArrayList<EmAnalyzerToken>();
    }

    @Override
    EmTriggerType getTriggerType() {
      // TODO change this to topic when we implement contextual triggers
      return null;
    }
  }

  /**
   * Trigger time values are pretty straightforward.
   * Day values are 0-6, Sunday (0) to Sat (6)
   * Hour start and end values are 0-23
   */
  static class PlasetTriggerTime {
    private Integer _startHour;
    private Integer _endHour;
    private List<Integer> _daysOfWeek = new ArrayList<Integer>();

    public PlasetTriggerTime(String timeTriggerString) {
      String[] timeTriggerTypes = timeTriggerString.split(",");
      for (String timeTriggerTypeString : timeTriggerTypes) {
        char identifier = timeTriggerTypeString.charAt(0);

        switch (identifier) {
          case 't':
            String[] tokens = timeTriggerTypeString.substring(1).split(":");
            // A missing ":" part throws here, which fails the whole time condition in
            // PlasetTrigger's catch.
            _startHour = new Integer(tokens[0]);
            _endHour = new Integer(tokens[1]);
            break;

          case 'w':
            String[] days = timeTriggerTypeString.substring(1).split("\\|");
            for (String dayString : days) {
              _daysOfWeek.add(new Integer(dayString));
            }
            break;
        }
      }
    }

    public boolean timeOfDayMatches() {
      Calendar c = Calendar.getInstance();
      int currentHour = c.get(Calendar.HOUR_OF_DAY);
      // Calendar counts Sunday as 1, so subtracting 1 gives the 0 to 6 range used by trigger days.
      int currentDayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;

      boolean timesMatch = true;
      if (_startHour != null && _endHour != null) {
        // Both bounds are inclusive and compared to the hour only; example t9:17 matches from 9:00
        // through 17:59. A range with start after end never matches.
        timesMatch = _startHour <= currentHour && _endHour >= currentHour;
      }

      if (timesMatch) {
        if (!_daysOfWeek.isEmpty()) {
          timesMatch = _daysOfWeek.contains(currentDayOfWeek);
        }
      }

      return timesMatch;
    }
  }

  /**
   * Experience placement data, the columns are located by the "#header" row
   */
  static class PlasetXpla {
    private static Integer CONTENT_GROUP_ID_INDEX;
    private static Integer CONTENT_INDEX;
    private static Integer AD_ID_INDEX;
    private static Integer SEG_ID_INDEX;
    private static Integer XD_ID_INDEX;
    private static Integer DATA_CLASS_INDEX;

    public String xpladID;
    public String contentGroupID;
    public List<String> contentIDs;
    public String adID;
    public String segID;
    public String xd;
    public String dataClassID;

    private PlasetXpla(String xpladID, List<Object> xplaData) {
      this.xpladID = xpladID;

      if (CONTENT_GROUP_ID_INDEX != null) {
        contentGroupID = (String) xplaData.get(CONTENT_GROUP_ID_INDEX);
      }

      if (CONTENT_INDEX != null) {
        contentIDs = (List<String>) xplaData.get(CONTENT_INDEX);
      }

      if (AD_ID_INDEX != null) {
        adID = (String) xplaData.get(AD_ID_INDEX);
      }

      if (SEG_ID_INDEX != null) {
        segID = (String) xplaData.get(SEG_ID_INDEX);
      }

      if (XD_ID_INDEX != null) {
        xd = (String) xplaData.get(XD_ID_INDEX);
      }

      if (DATA_CLASS_INDEX != null) {
        dataClassID = (String) xplaData.get(DATA_CLASS_INDEX);
      }
    }

    /**
     * Indexes are static and stay null until a matching header arrives; a null index leaves that
     * field unset in every row.
     */
    private static void updateJsonIndexes(List<Object> headers) {
      if (headers != null) {
        for (int i = 0; i < headers.size(); i++) {
          String header = (String) headers.get(i);
          if (header == null) { continue; }

          if (header.equalsIgnoreCase("dc")) {
            DATA_CLASS_INDEX = i;
          }
          else if (header.equalsIgnoreCase("cg")) {
            CONTENT_GROUP_ID_INDEX = i;
          }
          else if (header.equalsIgnoreCase("cos")) {
            CONTENT_INDEX = i;
          }
          else if (header.equalsIgnoreCase("ad")) {
            AD_ID_INDEX = i;
          }
          else if (header.equalsIgnoreCase("sg")) {
            SEG_ID_INDEX = i;
          }
          else if (header.equalsIgnoreCase("xd")) {
            XD_ID_INDEX = i;
          }
        }
      }
    }
  }

  static class PlasetAsset {
    private static Integer FORMAT_INDEX;
    private static Integer EXTENSION_INDEX;
    private static Integer HEIGHT_INDEX;
    private static Integer WIDTH_INDEX;
    private static Integer MULTIPLIERS_INDEX;
    private static Integer CONTENT_ID_INDEX;

    public String assetID;
    public EmAssetType assetType;
    public EmAssetFormat assetFormat;
    public int width;
    public int height;
    public List<Integer> multipliers = new ArrayList<Integer>();
    public String contentID;

    private PlasetAsset(String assetID, List<String> assetData) {
      this.assetID = assetID;

      if (EXTENSION_INDEX != null) {
        String extensionString = assetData.get(EXTENSION_INDEX);
        assetType = EmAssetType.getAssetType(extensionString);
      }

      if (HEIGHT_INDEX != null) {
        // Parse failures throw out of the constructor, and the caller drops this asset.
        height = new Integer(assetData.get(HEIGHT_INDEX));
      }

      if (MULTIPLIERS_INDEX != null) {
        String multiplierString = assetData.get(MULTIPLIERS_INDEX);
        // Example: "1,2,3" gives multipliers 1, 2 and 3.
        String[] multiplierArray = multiplierString.split(",");

        for (String multiplier : multiplierArray) {
          multipliers.add(new Integer(multiplier));
        }
      }

      if (WIDTH_INDEX != null) {
        width = new Integer(assetData.get(WIDTH_INDEX));
      }

      if (FORMAT_INDEX != null) {
        String formatString = assetData.get(FORMAT_INDEX);
        assetFormat = EmAssetFormat.getAssetFormat(formatString);
      }

      if (CONTENT_ID_INDEX != null) {
        contentID = assetData.get(CONTENT_ID_INDEX);
      }
    }

    public static void updateJsonIndexes(List<String> headers) {
      if (headers != null) {
        for (int i = 0; i < headers.size(); i++) {
          String header = headers.get(i);
          if (header == null) { continue; }

          if (header.equalsIgnoreCase("re")) {
            EXTENSION_INDEX = i;
          }
          else if (header.equalsIgnoreCase("rh")) {
            HEIGHT_INDEX = i;
          }
          else if (header.equalsIgnoreCase("rm")) {
            MULTIPLIERS_INDEX = i;
          }
          else if (header.equalsIgnoreCase("rw")) {
            WIDTH_INDEX = i;
          }
          else if (header.equalsIgnoreCase("rf")) {
            FORMAT_INDEX = i;
          }
          else if (header.equalsIgnoreCase("co")) {
            CONTENT_ID_INDEX = i;
          }
        }
      }
    }
  }

  static class PlasetContent {
    private static Integer CONTENT_TYPE_INDEX;
    private static Integer CLIENT_INDEX;
    private static Integer ASSETS_INDEX;
    private static Integer CD_INDEX;

    public String contentID;
    public EmContentType contentType;
    public String clientID;
    public List<String> assetIDs;
    public String cd;

    private PlasetContent(String contentID, List<Object> contentData) {
      this.contentID = contentID;

      if (CONTENT_TYPE_INDEX != null) {
        // The raw string is passed to Gson as JSON, so only an enum value written as JSON text
        // will parse.
        contentType = EmService.getGson().fromJson((String) contentData.get(CONTENT_TYPE_INDEX), EmContentType.class);
      }

      if (CLIENT_INDEX != null) {
        clientID = (String) contentData.get(CLIENT_INDEX);
      }

      if (ASSETS_INDEX != null) {
        assetIDs = (List<String>) contentData.get(ASSETS_INDEX);
      }

      if (CD_INDEX != null) {
        cd = (String) contentData.get(CD_INDEX);
      }
    }

    public static void updateJsonIndexes(List<Object> headers) {
      if (headers != null) {
        for (int i = 0; i < headers.size(); i++) {
          String header = (String) headers.get(i);
          if (header == null) { continue; }

          if (header.equalsIgnoreCase("ct")) {
            CONTENT_TYPE_INDEX = i;
          }
          else if (header.equalsIgnoreCase("cl")) {
            CLIENT_INDEX = i;
          }
          else if (header.equalsIgnoreCase("ras")) {
            ASSETS_INDEX = i;
          }
          else if (header.equalsIgnoreCase("cd")) {
            CD_INDEX = i;
          }
        }
      }
    }
  }

  static class PlasetAd {
    private static Integer ADVERTISER_INDEX;
    private static Integer CAMPAIGN_INDEX;
    private static Integer CLIENT_INDEX;

    public String adId;
    public String advertiserID;
    public String campaignID;
    public String clientID;

    private PlasetAd(String adId, List<String> adData) {
      this.adId = adId;

      if (ADVERTISER_INDEX != null) {
        advertiserID = adData.get(ADVERTISER_INDEX);
      }

      if (CAMPAIGN_INDEX != null) {
        campaignID = adData.get(CAMPAIGN_INDEX);
      }

      if (CLIENT_INDEX != null) {
        clientID = adData.get(CLIENT_INDEX);
      }
    }

    public static void updateJsonIndexes(List<String> headers) {
      if (headers != null) {
        for (int i = 0; i < headers.size(); i++) {
          String header = headers.get(i);
          if (header == null) { continue; }

          if (header.equalsIgnoreCase("av")) {
            ADVERTISER_INDEX = i;
          }
          else if (header.equalsIgnoreCase("ca")) {
            CAMPAIGN_INDEX = i;
          }
          else if (header.equalsIgnoreCase("cl")) {
            CLIENT_INDEX = i;
          }
        }
      }
    }
  }

  //mark: - utilities
  // -----------------------------------------------------------------------------------------------------------------------------

  // converts space separated "u+XXXX" hex codes into the characters they stand for
  private static String convertDrarinoUnicode(String text) {
    String result = "";
    // Lower-casing first lets "U+" prefixes match EMOJI_PREFIX.
    String[] hexStrings = text.toLowerCase().split(" ");

    for (String hexString: hexStrings) {
      hexString = hexString.trim();
      if (hexString.startsWith(EMOJI_PREFIX)) {
        // Example: "u+1f600" gives hex "1f600", parsed as 128512, which Character.toChars turns
        // into a two-char surrogate pair. Tokens without the prefix are skipped; bad hex throws
        // NumberFormatException.
        int hexInteger = Integer.parseInt(hexString.substring(EMOJI_PREFIX.length()), 16);
        char[] thisChars = Character.toChars(hexInteger);
        for (char thisChar : thisChars) {
          result = result + thisChar;
        }
      }
    }

    return result;
  }

  static Gson createGson() {
    return new GsonBuilder().serializeNulls().create();
  }

  /**
   * Pushes all delayed events for a stream.
   * For the dev_app stream a message count event is queued first if messages were sent.
   */
  private Thread pushDelayedEvents(final EmStream.EmStreamType streamType) {
    // The message count is folded into the queue and reset before the push, so each counted send
    // is reported once; K_LOG pushes never touch the counter.
    if (streamType == EmStream.EmStreamType.DEV_APP && _messageSendCount > 0) { // queue up a message count event and push it only if the stream to push to is DEV APP
      _eventProcessQueue.queueDelayedEvent(new EmMessageCountEvent(_messageSendCount, _appSessionID));
      _messageSendCount = 0;
    }

    Thread pushThread = new Thread() {
      @Override
      public void run() {
        try {
          // The queue is read and cleared on the push thread, so events queued after the count
          // event above are also included if they arrive first.
          List<EmEvent> eventsToPush = _eventProcessQueue.getAndClearedDelayedEvents(streamType);
          pushEvents(streamType, eventsToPush);
        }
        catch (Exception exc) { }
      }
    };

    pushThread.start();
    return pushThread;
  }

  // mark: - api actions
  // -----------------------------------------------------------------------------------------------------------------------------

  /**
   * Pulls the Plaset stream from the server. The plaset stream is used for trigger matching
   * Afterwards we schedule another pull of the plaset
   */
  private void pullPlacetStream() {
    Thread placetPull = new Thread() {
      @Override
      public void run() {

        Long seconds = null;
        StreamPullResponseData plasetData = null;

        try {
          if (_cachedPlasetData == null) { // no cached placet, let's try getting it from local storage
            try {
              String cachedPlacetDataString = _localStorage.getValue(EmLocalStorage.EmKeyValueKey.CACHED_PLACET_STREAM); // the entire cached stream response

              if (cachedPlacetDataString != null) {
                plasetData = _gson.fromJson(cachedPlacetDataString, StreamPullResponseData.class);

                long now = System.currentTimeMillis() / 1000; // today's unix timestamp
                long ttp = plasetData.timeOfPull + plasetData.getPlasetTTP();
                if (plasetData.getPlasetData() != null && now <= ttp) {
                  // Example: timeOfPull 1000 with a ttp of 1200 read at now 1500 schedules the
                  // next pull 700 seconds later instead of a full ttp.
                  seconds = ttp - now;
                }
                else {
                  // An expired or empty cached response is dropped so the API is asked instead;
                  // seconds stays null so the server's ttp sets the next pull.
                  plasetData = null; // always get a new placet if the cached one has expired
                }
              }
            }
            catch (Exception exc) { } // keep whatever was read from storage
          }

          if (plasetData == null) { // now try pulling from the api server
            plasetData = pullStream(EmStream.PLASET);
          }

          // Throws when the pull failed and plasetData is null, which lands in the catch below and
          // retries in 1200 seconds.
          EmStream.DEV_APP.setPsx(plasetData.stream.getPsx()); // TODO we shouldn't have to keep passing these values around

          PlasetCachedData cachedPlacet = plasetData.getPlasetData();
          if (cachedPlacet != null) {
            _cachedPlasetData = cachedPlacet;

            // cache the api response
            String plasetDataString = _gson.toJson(plasetData);
            _localStorage.setValue(EmLocalStorage.EmKeyValueKey.CACHED_PLACET_STREAM, plasetDataString);
          }

          if (seconds == null) { // pull the plaset threshold and put the PLACET stream on a pull schedule
            seconds = plasetData.getPlasetTTP();
          }

          schedulePullPlacet(seconds);
        }
        catch (Exception exc) {
          // 1200 seconds is the same default as the ttp fallback.
          schedulePullPlacet(1200); // try to pull it again in 20 minutes
        }
      }
    };
    placetPull.start();
  }

  /**
   * Pulls kit configuration. If values are valid and cached then we may schedule it for pull based on it's threshold
   */
  private void pullKitConfigStream() {

    Thread kConfPull = new Thread() {
      @Override
      public void run() {

        Long seconds = null;
        StreamPullResponseData configData = null;
        try {
          if (_cachedConfig == null) { // no cached config, let's try getting it from local storage
            try {
              String cachedConfigDataString = _localStorage.getValue(EmLocalStorage.EmKeyValueKey.CACHED_KCONF_STREAM); // this is the entire config object

              if (cachedConfigDataString != null) {
                configData = _gson.fromJson(cachedConfigDataString, StreamPullResponseData.class);

                long now = System.currentTimeMillis() / 1000; // today's unix timestamp
                long ttp = configData.timeOfPull + configData.getKConfTTP();
                if (configData.getConfigData() != null && now <= ttp) {
                  seconds = ttp - now;
                }
                else {
                  configData = null; // always get a new config if the cached one has expired
                }
              }
            }
            catch (Exception exc) { } // keep whatever was read from storage
          }

          if (configData == null) { // now try pulling from the api server
            // A failed pull returns null, so getConfigData below throws and the catch schedules a
            // retry.
            configData = pullStream(EmStream.K_CONF);
          }

          StreamPullResponseKConfig cachedConfig = configData.getConfigData();
          if (cachedConfig != null) {
            // The response is serialised for the cache before its conditions are converted: the
            // converted conditions keep neither their type nor their params.
            String configDataString = _gson.toJson(configData);

            // Conditions are converted before the config is published, so message matching only
            // ever sees the typed condition subclasses; a failure here still publishes the config.
            try { cachedConfig.convertLanguageModuleConditions(); } // convert the language module conditions in the background
            catch (Exception e) { }

            // Published only after conversion; until this runs, containsBannedWord, event
            // filtering and the language module all see the previous config or none.
            _cachedConfig = cachedConfig;

            // cache the api response
            _localStorage.setValue(EmLocalStorage.EmKeyValueKey.CACHED_KCONF_STREAM, configDataString);
          }

          // put the KCONF stream on a pull schedule
          if (seconds == null) {
            seconds = configData.getKConfTTP();
          }
          schedulePullKConf(seconds);
        }
        catch (Exception exc) {
          // 1200 seconds is the same default as the ttp fallback.
          schedulePullKConf(1200); // try to pull it again in 20 minutes
        }
      }
    };
    kConfPull.start();
  }

  /**
   * Pulls from a given stream and returns the data object, or null on failure
   */
  private StreamPullResponseData pullStream(EmStream stream) {
    StreamPullResponseData responseData = null;
    PullStreamRequest request = new PullStreamRequest(stream);

    try {
      String jsonResponse = post("streams/" + stream.getType() + "/_pull", request);
      StreamPullResponse streamPullResult = _gson.fromJson(jsonResponse, StreamPullResponse.class);

      responseData = streamPullResult.getData();

      EmStream responseStream = responseData.stream;
      // The stream id is only updated when the response names the same stream type.
      if (responseStream != null && responseStream.getType().equalsIgnoreCase(stream.getType())) { // update the stream data, but only if this stuff matches
        stream.setID(responseStream.getID());
      }

      // The stamp is in seconds to match the now values in the pull threads.
      responseData.setTimeOfPull(); // attach the time of pull to the data object, this is used to determine when we need to pull from the server
    }
    catch (Exception exc) {
      log(exc);
      responseData = null;
    }

    return responseData;
  }

  private void pushEvents(EmStream.EmStreamType streamType, List<EmEvent> events) {
    EmStream streamToPush = null;
    switch (streamType) {
      case DEV_APP:
        streamToPush = EmStream.DEV_APP;
        break;
      case PLASET:
        streamToPush = EmStream.PLASET;
        break;
      case K_LOG:
        streamToPush = EmStream.K_LOG;
        break;
      case K_CONF:
        streamToPush = EmStream.K_CONF;
        break;
    }

    pushEvents(streamToPush, events);
  }

  /**
   * Pushes a list of events to the given stream.
   * On failure the events are handed back to the event queue as failed events.
   */
  private void pushEvents(final EmStream stream, final List<EmEvent> events) {

    if (events == null || events.isEmpty()) {
      return;
    }

    try {
      PushStreamRequest request = new PushStreamRequest(stream, events);
      // Nothing is posted when every event was filtered out, and the events are reported neither
      // as successful nor as failed.
      if (request.isEmpty()) { // filtered out all of the events because they are disabled
        return;
      }

      post("streams/" + stream.getType() + "/_push", request);
      // The full list goes to successful events, including any that were filtered as disabled.
      _eventProcessQueue.addSuccessfulEvents(events);
    }
    catch (Exception exc) { // On push failure (usually network), keep the events as failed
      log(exc);
      // Any failure, including an API error response, hands the whole batch back as failed events.
      _eventProcessQueue.addFailedEvents(events);
    }
  }

  /**
   * Convenience method to push a single event using @pushEvents.
   */
  private void pushEvent(EmStream stream, EmEvent event) {
    pushEvents(stream, Arrays.asList(event));
  }

  // mark: - static utility methods
  // -------------------------------------------------------------------------------------------------------------------------------

  private static Pattern createRegexPattern(String term) {
    // The term is quoted, so regex characters in it match literally; the lookarounds require a
    // non-word character or the string's edge on both sides, so "or" matches in "a or b" but not
    // in "for".
    return Pattern.compile("(?<!\\w)"+Pattern.quote(term)+"(?!\\w)"); // look behind and look ahead to prevent 'or' matching 'for' and such
  }

  // mark: - getters
  // -----------------------------------------------------------------------------------------------------------------------------------

  /**
   * Returns all input triggers from the PLACET data. Input triggers are added without regard to the time trigger
   * condition, instead the result of the time trigger check is passed along with each input trigger.
   */
  List<EmInputTrigger> getAvailableTriggers() {

    List<EmInputTrigger> triggersList = new ArrayList<>();

    // Returns an empty list before the first plaset load and after stopSyncService clears it.
    if (_cachedPlasetData == null || _cachedPlasetData.triggers.isEmpty()) { return triggersList; }

    for (String triggerID : _cachedPlasetData.triggers.keySet()) {
      PlasetTrigger trigger = _cachedPlasetData.triggers.get(triggerID);

      // Time is checked once per trigger and stored with each input, so inputs are listed even
      // when they are inactive now.
      boolean timeTriggerCondition = trigger.timeTriggerMatches();
      for (PlasetTriggerInput triggerInput : trigger.inputTriggers) {
        EmInputTrigger inputTrigger = new EmInputTrigger(triggerInput._transformedTerm, timeTriggerCondition, trigger.unparsedTimeTrigger);
        triggersList.add(inputTrigger);
      }
    }

    return triggersList;
  }
}
