/*
 * Lazily created singleton that gets the device location from the fused location provider, caches
 * it in the static lastLocation, and uploads it. requestLastLocation reads the provider's cached
 * fix, and requestLocationUpdate asks for one fresh high-accuracy fix. Both need coarse location
 * permission and do nothing without it, and both feed processLocation. processLocation drops
 * out-of-range coordinates and publishes only the first fix, a forced one, or one more than 20 m
 * from the last. publishLocation stores the fix, may post "refresh_location", and uploads it with
 * a new sequence id when location services are on.
 */
package sh.whisper.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRemote;
import sh.whisper.WMainActivity;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WLocation implements Subscriber {
    /**
     * Shared across instances and set only in publishLocation. It is also the baseline for the
     * movement check.
     */
    private static WLocation sharedInstance;
    private static Location lastLocation;
    private static final String TAG = "WLocation";
    public static final String KEY_PUBLISH_ON_DELTA = "publish_on_delta";
    public static final String KEY_FORCE_PUBLISH = "force_publish";

    public static final double LATITUDE_MAX = 90.0, LATITUDE_MIN = -90.0;
    public static final double LONGITUDE_MAX = 180.0, LONGITUDE_MIN = -180.0;

    private static final long LOCATION_INTERVAL_MS = 2000L;
    /**
     * Compared with a strict "greater than" in hasMovedSignificantly, so a move of exactly 20 m is
     * not published.
     */
    private static final int MIN_DISTANCE_METERS = 20;

    private FusedLocationProviderClient fusedLocationClient;

    private WLocation() {
        // Subscribing in the private constructor means the one shared instance holds the single
        // subscription.
        EventBus.subscribe("request_refresh_last_location", this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(Whisper.getAppContext());
    }

    public void getLastLocation() {
        // Publishes no "refresh_location" event and is not forced, so the cached fix is stored
        // only if it is the first fix or has moved far enough.
        requestLastLocation(false,false);
    }

    /**
     * May start an asynchronous fetch through haveLocation but returns the current value at once,
     * so the first call usually returns null.
     */
    public Location getLocation() {
        if (haveLocation()) {
            Logger2.v(TAG, "haveLocation");
        }

        return lastLocation;
    }

    public boolean haveLocation() {

        if (lastLocation == null) {
            // Forced and with an event, so whatever the provider returns becomes lastLocation and
            // listeners are told.
            requestLastLocation(true, true);
        }
        return lastLocation != null;
    }

    public void refreshLocation() {
        // Asks for a fresh fix with an event but no forcing, so a fix within 20 m of the last one
        // is dropped.
        requestLocationUpdate(true,false);
    }

    /**
     * Used only in the invalid-location log. Returns the first IPv4 address that is not loopback
     * on any interface, or null if there is none or the lookup throws.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return null;
    }

    private void requestLastLocation(final boolean publishOnDelta, final boolean forcePublish) {
        if (ContextCompat.checkSelfPermission(Whisper.getAppContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The cached fix can be null, for example when the provider has none yet, and
            // processLocation ignores null.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener((Location location) -> {
                            //got location from cache, but still need to publish it
                            handleLastLocation(publishOnDelta, forcePublish, location);
                    });
        }
    }

    private boolean isValidLocation(final Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();

        // The bounds are inclusive: latitude 90.0 is valid and 90.1 is not. NaN coordinates pass,
        // since every comparison with NaN is false.
        return !(lat < LATITUDE_MIN || lat > LATITUDE_MAX || lng < LONGITUDE_MIN || lng > LONGITUDE_MAX);
    }

    private void handleLastLocation(final boolean publishOnDelta, final boolean forcePublish, Location location) {
        processLocation(location, publishOnDelta, forcePublish);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances and two event
     * subscriptions.
     */
    public static synchronized WLocation getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WLocation();
        }

        return sharedInstance;
    }

    /**
     * Needs lastLocation to be non-null. processLocation makes sure of this by testing for null
     * first. The latitude and longitude differences become metres through the same conversion and
     * are combined as a flat Pythagorean distance. Example: 12 m and 16 m give 20 m, which is not
     * published, while 15 m and 20 m give 25 m, which is.
     */
    private boolean hasMovedSignificantly(final Location location) {
        double latitudeDiff = Math.abs(lastLocation.getLatitude() - location.getLatitude());
        double longitudeDiff = Math.abs(lastLocation.getLongitude() - location.getLongitude());
        double latitudeMetersDiff = WUtil.degreesToMeters(latitudeDiff);
        double longitudeMetersDiff = WUtil.degreesToMeters(longitudeDiff);
        double distance = Math.sqrt(latitudeMetersDiff * latitudeMetersDiff + longitudeMetersDiff * longitudeMetersDiff);

        return (distance > MIN_DISTANCE_METERS);
    }

    private void processLocation(Location location, boolean publishOnDelta, boolean forcePublish) {
        if (location == null) {
            return;
        }
        if (!isValidLocation(location)) {
            String log = "Invalid location - lat = " + location.getLatitude() + ", lon = " + location.getLongitude() + ", acc = " + location.getAccuracy() + ", provider = " + location.getProvider() + ", ip = " + getLocalIpAddress();
            FirebaseCrashlytics.getInstance().recordException(new Exception(log));
            Logger2.e(TAG, log);
            return;
        }

        Logger2.v(TAG, "Processing valid location");

        float accuracy = location.getAccuracy();
        // Accuracy is only bucketed into Crashlytics breadcrumbs. A fix of any accuracy is still
        // processed.
        if (accuracy > 3000f) {
            FirebaseCrashlytics.getInstance().log(TAG + ": accuracy > 3000");
        } else if (accuracy > 2000f) {
            FirebaseCrashlytics.getInstance().log(TAG + ": accuracy > 2000");
        } else if (accuracy > 1000f) {
            FirebaseCrashlytics.getInstance().log(TAG + ": accuracy > 1000");
        }

        // The null test comes first so hasMovedSignificantly is never called without a baseline.
        // forcePublish skips the distance check entirely.
        if (lastLocation == null || forcePublish || hasMovedSignificantly(location)) {
            Location oldLocation = lastLocation;
            publishLocation(location, publishOnDelta);
        }
    }


    /**
     * From KitKat on, this reads LOCATION_MODE. A missing setting leaves the mode at OFF and so
     * returns false. Before KitKat it returns true if any provider is allowed. Either branch also
     * logs a breadcrumb when the setup is below full accuracy.
     */
    public static boolean isLocationEnabled() {
        Context context = Whisper.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                FirebaseCrashlytics.getInstance().log("Location Mode: " + locationMode);
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (locationProviders == null || !locationProviders.contains(LocationManager.GPS_PROVIDER) || !locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                FirebaseCrashlytics.getInstance().log("Location Providers: " + locationProviders);
            }

            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void requestLocationUpdate(final boolean publishOnDelta, final boolean forcePublish) {
        if (ContextCompat.checkSelfPermission(Whisper.getAppContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = new LocationRequest();
            // One update is requested, and the callback also removes itself after its first
            // result, so no updates keep coming. The interval only affects how soon that single
            // fix arrives.
            locationRequest.setNumUpdates(1);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(LOCATION_INTERVAL_MS);
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    new LocationCallback() {
                        @Override
                        public void onLocationAvailability(LocationAvailability locationAvailability) {
                            super.onLocationAvailability(locationAvailability);
                        }

                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            Logger2.v(TAG, "onLocationResult - "+locationResult.getLastLocation());
                            processLocation(locationResult.getLastLocation(), publishOnDelta, forcePublish);
                            fusedLocationClient.removeLocationUpdates(this);
                        }
                    },
                    Looper.getMainLooper());
        }
    }

    private void publishLocation(Location location, boolean publishOnDelta) {
        // Stored before the services check, so the movement baseline moves forward even when
        // nothing is uploaded.
        lastLocation = location;
        if (publishOnDelta) {
            EventBus.publish("refresh_location");
        }

        if (isLocationEnabled()) {
            // Incremented before being read, so each upload carries a sequence id higher than the
            // one before.
            WPrefs.incrementLocationSequenceID();
            MyLocation userLocation = new MyLocation(location, WPrefs.getLocationSequenceID(),
                    !WMainActivity.inBackground, WUtil.getWifiSsid(), WUtil.getWifiBssid(), WUtil.getNetworkType());
            WRemote.remote().updateUserLocation(null, userLocation);
        }
    }

    @Override
    public void event(String msg, String id, Bundle params) {
        if (msg.equals("request_refresh_last_location")) {
            boolean publishOnDelta = true;
            boolean forcePublish = true;
            if (params != null) {
                // Both flags default to true when absent or when no params are given, so a bare
                // event forces publishing and sends "refresh_location".
                publishOnDelta = params.getBoolean(KEY_PUBLISH_ON_DELTA, true);
                forcePublish = params.getBoolean(KEY_FORCE_PUBLISH, true);
            }
            requestLastLocation(publishOnDelta, forcePublish);
        }
    }
}
