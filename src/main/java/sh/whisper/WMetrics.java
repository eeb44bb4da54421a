/*
 * Collects analytics properties from the Mixpanel client, the device and the app into a cached
 * JSON string, and sends them as a periodic heartbeat event through WRemote while the app is
 * tracked. startTrackingTimeInApp posts heartbeatRunnable on the Handler, trackHeartbeat sends one
 * event with this object as listener, and onComplete posts the next run after a server-supplied
 * back-off for as long as tracking stays on. stopTrackingTimeInApp cancels the pending run and
 * records the stop time, which the next start uses to decide whether to open a new session.
 * Registering super properties rebuilds the cached snapshot.
 */
package sh.whisper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.eventtracker.EventTracker;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.util.Logger2;

public class WMetrics implements WRequestListener {
	private static final String TAG = "WMetrics";

	/**
	 * Three minutes in nanoseconds, 3 * 60 * 1,000,000,000 = 180,000,000,000; the long literal
	 * makes the multiplication happen in long, since the product does not fit in an int.
	 */
	private static final long SESSION_TIMEOUT_NANOS = 3 * 60 * 1000000000L;
	/**
	 * Used when the heartbeat reply fails, has no data, cannot be parsed or lacks
	 * back_off_seconds; onComplete turns 15 s into 15,000 ms.
	 */
	private static final int DEFAULT_BACK_OFF_SECONDS = 15;

	private static AppEventsLogger adsLogger;

	private Handler handler;
	private EventTracker eventTracker;
	private MixpanelAPI mixpanel;
	private WRemote remote;
	/**
	 * Set between startTrackingTimeInApp and stopTrackingTimeInApp; onComplete reschedules only
	 * while it is true, so a stop ends the loop even if a reply is still outstanding.
	 */
	private boolean tracking;
	/**
	 * trackHeartbeat parses a fresh copy of this string each time, so the per-event time,
	 * session_id and duration never end up in the cache.
	 */
	private String propertiesJson;
	private long sessionStartNanos;
	private long lastStopNanos;
	private UUID sessionId;
	private Runnable heartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			trackHeartbeat();
		}
	};

	public WMetrics(WRemote remote, Handler handler, EventTracker eventTracker, MixpanelAPI mixpanel) {
		sessionId = UUID.randomUUID();
		sessionStartNanos = System.nanoTime();
		this.remote = remote;

		this.handler = handler;
		this.eventTracker = eventTracker;
		this.mixpanel = mixpanel;

		buildProperties();
	}

	/**
	 * Merges Mixpanel super properties, then device info, then the fixed library and device
	 * fields, so on a key clash the later source wins. If a put throws JSONException,
	 * propertiesJson keeps its previous value.
	 */
	private void buildProperties() {
		JSONObject properties = new JSONObject();
		JSONObject superProperties = mixpanel.getSuperProperties();
		Map<String, String> deviceInfo =  mixpanel.getDeviceInfo();

		try {
			if (superProperties != null) {
				Iterator<String> superPropsIter = superProperties.keys();
				while (superPropsIter.hasNext()) {
					final String key = superPropsIter.next();
					properties.put(key, superProperties.get(key));
				}
			}
			if (deviceInfo != null) {
				for (String key : deviceInfo.keySet()) {
					properties.put(key, deviceInfo.get(key));
				}
			}

			// When Mixpanel reports a non-empty distinct id, distinct_id is filled from
			// WPrefs.uid() rather than from that id; otherwise it comes only from the merged
			// sources above, if present.
			final String autoId = mixpanel.getDistinctId();
			if (null != autoId && !autoId.isEmpty()) {
				properties.put("distinct_id", WPrefs.uid());
			}

			addLibraryProperties(properties);
			propertiesJson = properties.toString();
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
	}

	private void addLibraryProperties(JSONObject properties) throws JSONException {
		// mixpanel's
		properties.put("mp_lib", "android");
		properties.put("$lib_version", "5.0.2");

		// For querying together with data from other libraries
		properties.put("$os", "Android");
		properties.put("$os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" :  Build.VERSION.RELEASE);

		properties.put("$manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
		properties.put("$brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
		properties.put("$model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);

		try {
			// Status codes not listed below leave $google_play_services unset; a RuntimeException
			// is recorded as not configured, and NoClassDefFoundError, raised when the Play
			// services classes are absent at runtime, as not included.
			final int systemStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Whisper.getAppContext());
			switch (systemStatus) {
			case ConnectionResult.SUCCESS:
				properties.put("$google_play_services", "available");
				break;
			case ConnectionResult.SERVICE_MISSING:
				properties.put("$google_play_services", "missing");
				break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				properties.put("$google_play_services", "out of date");
				break;
			case ConnectionResult.SERVICE_DISABLED:
				properties.put("$google_play_services", "disabled");
				break;
			case ConnectionResult.SERVICE_INVALID:
				properties.put("$google_play_services", "invalid");
				break;
			}
		} catch (RuntimeException e) {
			Crashlytics.logException(e);
			properties.put("$google_play_services", "not configured");
		} catch (NoClassDefFoundError e) {
			properties.put("$google_play_services", "not included");
		}

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) Whisper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		properties.put("$screen_dpi", displayMetrics.densityDpi);
		properties.put("$screen_height", displayMetrics.heightPixels);
		properties.put("$screen_width", displayMetrics.widthPixels);

		String applicationVersionName = null;
		try {
			final PackageManager manager = Whisper.getAppContext().getPackageManager();
			final PackageInfo info = manager.getPackageInfo(Whisper.getAppContext().getPackageName(), 0);
			applicationVersionName = info.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Logger2.w(TAG, "System information constructed with a context that apparently " +
					"doesn't exist.");
			Crashlytics.logException(e);
		}
		if (null != applicationVersionName) {
			properties.put("$app_version", applicationVersionName);
		}

		String carrier = getCurrentNetworkOperator();
		if (carrier != null) {
			properties.put("$carrier", carrier);
		}

		// Null means the network-state permission is missing; the key is then left out rather than
		// written as false.
		Boolean isWifi = isWifiConnected();
		if (isWifi != null) {
			properties.put("$wifi", isWifi.booleanValue());
		}
	}

	public MixpanelAPI.People getPeople() {
		return mixpanel.getPeople();
	}

	/**
	 * Each Pair's first must be a String or the cast throws; a JSONException stops the loop, but
	 * the pairs added so far are still registered. buildProperties is rerun so the next heartbeat
	 * carries the new values.
	 */
	public void registerSuperProperties(Pair... properties) {
		JSONObject superPropsJson = new JSONObject();
		try {
			for (Pair property : properties) {
				superPropsJson.put((String) property.first, property.second);
			}
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}

		if (mixpanel != null) {
			mixpanel.registerSuperProperties(superPropsJson);
		}

		buildProperties();
	}

	/**
	 * Remove one or more super properties we previously registered.
	 *
	 * @param superPropertyName One or more properties to remove
	 */
	public void unregisterSuperProperties(String... superPropertyName) {
		// Unlike registerSuperProperties, this does not rebuild propertiesJson, so heartbeat
		// properties change only at the next buildProperties call.
		for (String propName : superPropertyName) {
			mixpanel.unregisterSuperProperty(propName);
		}
	}

	/**
	 * Use the specified distinct_id for all events and People properties.
	 *
	 * @param autoId a string uniquely identifying the user from your application
	 */
	public void identify(String autoId) {
		mixpanel.identify(autoId);
	}

	/**
	 * Returns whether the given app is currently connected to
	 * Wi-Fi.
	 * <p> This requires ACCESS_NETWORK_STATE permissions.
	 *
	 * @return true if we have permission to read Android's network
	 * information and the phone believes it is on Wi-Fi, false if the
	 * phone believes it is not on Wi-Fi, null if there is no permission.
	 */
	public Boolean isWifiConnected() {
		final int result = Whisper.getAppContext().checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
		if (PackageManager.PERMISSION_GRANTED == result) {
			// Do we have this permission?
			final ConnectivityManager cm = (ConnectivityManager) Whisper.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} else {
			return null;
		}
	}

	/**
	 * Returns the current carrier network operator.
	 * @return carrier name as string or null if no telephony service is available
	 */
	public String getCurrentNetworkOperator() {
		String op = null;
		final TelephonyManager mTelephonyManager =
				(TelephonyManager) Whisper.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager != null) {
			op = mTelephonyManager.getNetworkOperatorName();
		}
		return op;
	}

	public synchronized void startTrackingTimeInApp() {
		Logger2.v("Heartbeat", "startTrackingTimeInApp");
		// Runs before tracking resumes: an idle gap since the last stop longer than three minutes
		// starts a new session id and duration clock.
		updateSessionIdIfExpired();
		tracking = true;
		// Removing first keeps a repeated start from queuing a second runnable and doubling the
		// heartbeat rate; post runs the first heartbeat at once on the handler's thread.
		handler.removeCallbacks(heartbeatRunnable);
		handler.post(heartbeatRunnable);
	}

	public synchronized void stopTrackingTimeInApp() {
		Logger2.v("Heartbeat", "stopTrackingTimeInApp");

		tracking = false;
		lastStopNanos = System.nanoTime();
		handler.removeCallbacks(heartbeatRunnable);
	}

	public static void trackAdsPerformance(String eventName) {
		if (adsLogger == null) {
			adsLogger = AppEventsLogger.newLogger(Whisper.getAppContext());
		}
		adsLogger.logEvent(eventName);
	}

	@Override
	public synchronized void onComplete(int handlerId, boolean successful, Bundle data) {
		// Replies with any other handler id are ignored. A successful reply whose data is
		// {"back_off_seconds": 30} gives delayTimeMs 30,000; a failed or unparsable reply gives
		// 15,000.
		if (handlerId == 95) {
			long backOffSeconds = DEFAULT_BACK_OFF_SECONDS;
			if (successful && data != null && data.containsKey("data")) {
				String jsonStr = data.getString("data");

				try {
					JSONObject schedJson = new JSONObject(jsonStr);
					backOffSeconds = schedJson.optInt("back_off_seconds", DEFAULT_BACK_OFF_SECONDS);
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}

			long delayTimeMs = 1000L * backOffSeconds;
			if (tracking) {
				Logger2.v("Heartbeat", "rescheduling with delay: " + backOffSeconds);

				handler.removeCallbacks(heartbeatRunnable);
				handler.postDelayed(heartbeatRunnable, delayTimeMs);
			}
		}
	}

	private void trackHeartbeat() {
		Logger2.v("Heartbeat", "trackHeartbeat");

		//Send heartbeat msg
		JSONObject data = new JSONObject();
		// Milliseconds since sessionStartNanos, e.g. 90,500,000,000 ns elapsed gives 90,500 ms.
		long duration = (System.nanoTime() - sessionStartNanos) / 1000000l;
		Logger2.v("Heartbeat", "SessionID: " + sessionId + " duration: " + duration);

		JSONObject properties = null;
		try {
			properties = new JSONObject(propertiesJson);
			properties.put("time", System.currentTimeMillis() / 1000L);
			properties.put("session_id", sessionId);
			properties.put("duration", duration);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}

		try {
			data.put("event", "heartbeat");
			data.put("properties", properties);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}

		Logger2.v("TAG", "Heartbeat with UID = " + properties.optString("uid", "NONE"));
		// Passing this as listener routes the reply to onComplete, which keeps the loop going.
		remote.trackHeartbeart(data, this);
	}

	private void updateSessionIdIfExpired() {
		final long nowNanos = System.nanoTime();
		final long timeDiffNanos = nowNanos - lastStopNanos;

		// Example: a stop at 100 s and a start at 250 s is a 150 s gap, under the 180 s limit, so
		// the session continues; a start at 300 s is 200 s and opens a new one.
		if (timeDiffNanos > SESSION_TIMEOUT_NANOS) {
			sessionId = UUID.randomUUID();
			EventBus.publish("heartbeat_new_session");
			// Resetting the start makes the next heartbeat's duration count from the new session.
			sessionStartNanos = nowNanos;
			Logger2.v("Heartbeat", "updateSessionID: " + sessionId + " timeDiff (sec): " + (timeDiffNanos / 1000000000L));
			eventTracker.trackEvent("Heartbeat Session");
		}
	}
}
