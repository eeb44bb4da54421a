/*
 * Runs once per process as the Application. It stores itself as the static instance, reads the app
 * version, creates shared objects the rest of the app reads through statics, then starts
 * analytics, auth, ads and background jobs in a fixed order. Statics such as instance, picasso and
 * wMetrics stay null until onCreate has run. Listeners held as fields are handed to the SDKs: the
 * auth listener forwards the uid into preferences and the event bus, and the ads event listener
 * forwards events into analytics.
 */
package sh.whisper;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ai.brireno.medialabads2.BrireNoAds;
import ai.brireno.medialabads2.BrireNoUidListener;
import ai.brireno.medialabads2.EventListener;
import ai.brireno.medialabads2.SdkInitListener;
import ai.brireno.medialabanalytics.BrireNoAnalytics;
import ai.brireno.medialabauth.AuthException;
import ai.brireno.medialabauth.BrireNoAuth;
import ai.brireno.medialabauth.BrireNoAuthListener;
import ai.brireno.medialabauth.BrireNoUser;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.eventtracker.EventTracker;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.NetworkStateReceiver;
import sh.whisper.remote.PushRegistrar;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * The Application. Holds the statics the rest of the app reads (context, uid, version, the image
 * loader, the backup manager, the metrics) and starts the SDKs and background jobs.
 */
public class Whisper extends Application
{
	private static final String TAG = "Whisper";

	/** Giphy api_key sent with every GIF search. */
	public static String GIPHY_API_KEY = "";

	/** Mixpanel project token; the events go to the server in pref mp_endpoint when it is set. */
	public static String MIXPANEL_TOKEN = "whisper-android";

	/**
	 * Set first thing in onCreate; getInstance and getAppContext return null before that.
	 */
	private static Whisper instance;

	public static Picasso picasso;
	public static BackupManager wBackupMgr;
	public static WMetrics wMetrics;

	/**
	 * Both stay at 0 and empty if the package lookup fails.
	 */
	public static Integer versionCode = 0;
	public static String versionName = "";

	/** The feed on screen. */
	public static WFeed currentFeed;

	/** Set by the version check when this version is banned or out of date. */
	public static boolean outdated;
	/** Set while the chat history of an older install still has to be replayed. */
	public static boolean migrationNeeded;

	private final BrireNoAuthListener uidListener = new BrireNoAuthListener()
	{
		@Override
		public void onUserReady(BrireNoUser user)
		{
			Logger2.d(TAG, "auth user ready: " + user.getUid());
			// The uid is stored before uid_created is published, so subscribers that call
			// getCurrentUid read the new value.
			WhisperPreferences.setUid(user.getUid());
			EventBus.publishEvent(EventBus.EventNames.uid_created);
		}

		@Override
		public void onError(AuthException exception)
		{
			// Auth errors are only logged; nothing here retries.
			Logger2.e(TAG, "auth error: " + exception);
		}

		@Override
		public void onEvent(String eventName, Pair<String, String>... params)
		{
			Logger2.d(TAG, "auth event: " + eventName);
		}
	};

	private final SdkInitListener adsInitListener = new SdkInitListener()
	{
		@Override
		public void onInitSucceeded()
		{
			Logger2.d(TAG, "ads SDK ready");
		}

		@Override
		public void onInitFailed(int code, String message)
		{
			Logger2.e(TAG, "ads SDK failed: " + code + " " + message);
		}

		@Override
		public void onDestroyed()
		{
			Logger2.d(TAG, "ads SDK destroyed");
		}
	};

	private final BrireNoUidListener adsUidListener = uid -> Logger2.d(TAG, "ads uid: " + uid);

	/** The ads SDK's events go to the app's analytics with their properties. */
	private final EventListener adsEventListener = (event, properties) ->
	{
		// Each map entry becomes one pair, so properties {a=1} gives the pair (a, 1); a null map
		// yields an event with no properties.
		List<Pair<String, Object>> pairs = new ArrayList<>();
		if (properties != null)
		{
			for (String key : properties.keySet())
			{
				pairs.add(new Pair<>(key, properties.get(key)));
			}
		}
		WhisperAnalytics.trackEvent2(event, pairs.toArray(new Pair[0]));
	};

	public static Whisper getInstance()
	{
		return instance;
	}

	public static Context getAppContext()
	{
		return instance;
	}

	/**
	 * Reads preferences on each call, so it reflects whatever onUserReady last stored.
	 */
	public static String getCurrentUid()
	{
		return WhisperPreferences.getUid();
	}

	public static boolean isNonEmpty(String s)
	{
		return s != null && !s.isEmpty();
	}

	/** Value of the "is" header: the store that installed the app, or "unknown". */
	public static String getInstallerPackage()
	{
		// Stays null on any lookup failure, and the method then returns unknown.
		String installer = null;
		try
		{
			PackageManager pm = instance.getPackageManager();
			// From API 30 (R), getInstallSourceInfo is used; older versions use
			// getInstallerPackageName.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				installer = pm.getInstallSourceInfo(instance.getPackageName()).getInstallingPackageName();
			}
			else
			{
				installer = pm.getInstallerPackageName(instance.getPackageName());
			}
		}
		catch (Exception e)
		{
			Logger2.e(TAG, "installer: " + e);
		}
		return isNonEmpty(installer) ? installer : "unknown";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must come before the calls below, since getAppContext and getInstallerPackage read
		// instance.
		instance = this;
		readVersion();
		wBackupMgr = new BackupManager(this);
		picasso = new Picasso.Builder(this).build();

		// Analytics and auth start before the ads SDK. This call also creates the wMetrics that
		// WMainActivity uses on resume and pause.
		initAnalyticsAndAuth();
		BrireNoAds.getInstance().initialize(this, true, null, adsInitListener, adsUidListener, null, null, adsEventListener);

		WUtil.checkEmulator();
		SessionManager.getInstance().saveSession();
		WhisperAddManager.getInstance().scheduleRetry();
		PushRegistrar.fetchToken();
		ChatSocket.getInstance().connect();
		// From Android 7 on, CONNECTIVITY_ACTION reaches only receivers registered at run time.
		registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Firebase, the analytics SDK, the event tracker (which starts the auth session), the
	 * heartbeat metrics, and the uid_created event once auth has a user.
	 */
	protected void initAnalyticsAndAuth()
	{
		FirebaseApp.initializeApp(this);
		BrireNoAnalytics.getInstance().initialize(this);

		// The mp_endpoint preference is read only here, so a new value takes effect at the next
		// process start.
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN, false);
		String mpEndpoint = WhisperPreferences.getPreferences().getString("mp_endpoint", null);
		if (isNonEmpty(mpEndpoint))
		{
			mixpanel.setServerURL(mpEndpoint);
		}
		// Added before EventTracker.init, so the listener is in place when the auth session
		// starts.
		BrireNoAuth.getInstance().addAuthListener(uidListener);
		EventTracker.getInstance().init(this, mixpanel);
		// The handler is bound to the main looper, so work WMetrics posts through it runs on the
		// UI thread.
		wMetrics = new WMetrics(WRemote.remote(), new Handler(Looper.getMainLooper()), EventTracker.getInstance(), mixpanel);
	}

	private void readVersion()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			// A null versionName is turned into an empty string, so readers never need a null
			// check.
			versionName = info.versionName == null ? "" : info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger2.e(TAG, "version: " + e);
		}
	}
}
