/*
 * Android helpers for the ad SDK: resource and clipboard access, finding the hosting
 * ComponentActivity, screen size and dip conversion, JSON limit values and location lookups.
 * Location work goes through isLocationEnabled, which needs location turned on and a location
 * permission granted. Both getLastKnownLocation and warmLocationCache call it first.
 * warmLocationCache asks for a fresh single fix only when getLastKnownLocation finds nothing, and
 * reports each outcome to the injected Analytics instance.
 */
package ai.brireno.medialabads2.util

import ai.brireno.medialabads2.analytics.Analytics
import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.provider.Settings.Secure.LOCATION_MODE
import android.provider.Settings.Secure.LOCATION_MODE_OFF
import android.text.TextUtils
import android.util.TypedValue
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import kotlin.math.round

/**
 * The companion holds helpers that need no Analytics; the instance methods below use analytics
 * only in warmLocationCache.
 */
class Util(val analytics: Analytics) {

    companion object{
        internal fun getStringFromResource(context: Context, key: String): String? {
            // getIdentifier returns 0 when no string resource has this name, so a missing key
            // yields null instead of throwing.
            val resId = context.resources.getIdentifier(key, "string", context.packageName)
            return if (resId != 0)
                context.resources.getString(resId)
            else null
        }

        internal fun copyToClipboard(context: Context, key: String, text: String?) {
            // A null text leaves the clipboard untouched; unlike the instance overload below, no
            // toast is shown.
            text?.let {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(key, text))
            }
        }

        fun getComponentActivity(context: Context): ComponentActivity? {
            var currentContext = context
            // Walks the chain of ContextWrapper base contexts until it finds a ComponentActivity.
            // It returns null once it reaches a context that is not a wrapper.
            while (currentContext is ContextWrapper) {
                if (currentContext is ComponentActivity) {
                    return currentContext
                }
                currentContext = currentContext.baseContext
            }
            return null
        }

        internal val isBelowMinSdkVersion: Boolean
            get() = false
    }

    /**
     * Permission is checked at runtime through isLocationEnabled, which is why the lint warning is
     * suppressed here.
     */
    @SuppressLint("MissingPermission")
    internal fun warmLocationCache(context: Context) {
        if (isLocationEnabled(context)) {
            // A non-null cached location means the cache is already warm, so no update is
            // requested.
            if (getLastKnownLocation(context) == null) {
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val provider =
                    locationManager.getBestProvider(Criteria(),true)
                if (provider != null && !TextUtils.isEmpty(provider)) {
                    BrireNoLog.e("Util","warmLocationCache - Using $provider")
                    analytics.track(
                        eventName = "Warm Location Cache",
                        notableDetails = provider
                    )
                    try {
                        // The listener only logs and tracks the fix and never stores it. The
                        // warm-up relies on the system keeping the result as the provider's last
                        // known location, which getLastKnownLocation can then read.
                        locationManager.requestSingleUpdate(provider, object : LocationListener {
                            override fun onLocationChanged(location: Location) {
                                BrireNoLog.v("Util","warmLocationCache - location: ${location.latitude} : ${location.longitude}")
                                analytics.track(
                                    eventName = "Warm Location Cache Done",
                                    notableDetails = provider
                                )
                            }
                            override fun onProviderEnabled(provider: String) {
                                BrireNoLog.v("Util","warmLocationCache - onProviderEnabled: $provider")
                            }
                            override fun onProviderDisabled(provider: String) {
                                BrireNoLog.v("Util","warmLocationCache - onProviderDisabled: $provider")
                            }
                        }, null)
                    } catch (e: IllegalArgumentException) {
                        analytics.track(
                            eventName = "Warm Location Cache Exception",
                            notableDetails = provider,
                            exceptionClass = e.javaClass.simpleName
                        )
                    } catch (e: SecurityException) {
                        analytics.track(
                            eventName = "Warm Location Cache Exception",
                            notableDetails = provider,
                            exceptionClass = e.javaClass.simpleName
                        )
                    }
                } else {
                    BrireNoLog.e("Util","warmLocationCache - No location providers available")
                    analytics.track(eventName = "Location Provider Not Found")
                }
            } else {
                BrireNoLog.v("Util","warmLocationCache - Cache already warm")
            }
        } else {
            BrireNoLog.v("Util","warmLocationCache - Location off or permission not granted")
        }
    }

    /**
     * Unlike the companion overload, the value is non-null and a short toast confirms the copy.
     */
    internal fun copyToClipboard(context: Context, label: String, value: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
        val message = "Copied $label = $value"
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    internal fun getLastKnownLocation(context: Context): Location? {
        var lastKnownLocation: Location? = null
        if (isLocationEnabled(context)) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = locationManager.getProviders(true)
            // Keeps the fix with the smallest accuracy radius across the enabled providers. For
            // example, gps at 5 m beats network at 30 m, and providers with no cached fix are
            // skipped.
            for (provider in providers) {
                val l = locationManager.getLastKnownLocation(provider)
                if (l != null && (lastKnownLocation == null || l.accuracy < lastKnownLocation.accuracy)) {
                    lastKnownLocation = l
                }
            }
            BrireNoLog.v("Util","getLastKnownLocation: ${lastKnownLocation?.let { "${it.latitude} : ${it.longitude}" } ?: "null"}")
        } else {
            BrireNoLog.v("Util","Location off or permission not granted")
        }
        // The result is null when location is off, permission is missing or no provider has a
        // cached fix.
        return lastKnownLocation
    }

    internal fun getPixelsFromDips(context: Context, dip: Int): Int {
        // Converts dip to pixels using the display density and rounds to the nearest integer. For
        // example, 16 dip at density 2.625 gives 42.0, which becomes 42.
        return round(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip.toFloat(),
            context.resources.displayMetrics
        )).toInt()
    }

    internal fun getScreenHeightPx(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    internal fun getScreenWidthPx(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    internal fun isLocationEnabled(context: Context): Boolean {
        // API 28 and later expose isLocationEnabled directly; older versions read the secure
        // LOCATION_MODE setting, treating a missing value as off.
        val isLocationModeEnabled: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .isLocationEnabled
        }
        else {
            Settings.Secure.getInt(context.contentResolver, LOCATION_MODE, LOCATION_MODE_OFF) !=
                    LOCATION_MODE_OFF
        }
        if (!isLocationModeEnabled) {
            return false
        }
        // Either fine or coarse permission is enough for this to return true.
        try {
            return (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
        } catch (e: SecurityException) {
            return false
        }
    }

    internal fun jsonLimitValueToInt(value: Int?): Int {
        // A null or -1 limit means unlimited, so 5 stays 5 while -1 becomes Int.MAX_VALUE.
        return if (value == null || value == -1) Int.MAX_VALUE else value
    }

    /**
     * This is the Long version of the same rule: null or -1L becomes Long.MAX_VALUE.
     */
    internal fun jsonLimitValueToLong(value: Long?): Long {
        return if (value == null || value == -1L) Long.MAX_VALUE else value
    }

}
