/*
 * Collects device facts for ad requests. init first loads the cached advertising id and
 * limit-ad-tracking flag from SharedPreferences. It then starts a background coroutine that
 * fetches fresh values from AdvertisingIdClient and writes them to both the object and the
 * preferences, while init itself reads the carrier name, screen metrics and hashes of the Android
 * ID. getNetworkType maps the active network to a ConnectionType and hands cellular networks to
 * getMobileConnectionType, which needs READ_PHONE_STATE. Because the coroutine can finish after
 * init returns, readers may see cached or default advertising values for a while.
 */
package ai.brireno.medialabads2.data

import ai.brireno.medialabads2.analytics.Analytics
import ai.brireno.medialabads2.util.BrireNoLog
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Fields keep their null or zero defaults until init fills them; being a data class, toString
 * lists every constructor property, which is what the log at the end of init prints.
 */
internal data class DeviceInfo(
    internal var analytics: Analytics,
    internal var advertisingId: String? = null,
    internal var isLimitAdTrackingEnabled: Boolean = false,
    internal var deviceIdSha1: String? = null,
    internal var deviceIdMd5: String? = null,
    internal var carrier: String? = null,
    internal var deviceHeight: Int = 0,
    internal var deviceWidth: Int = 0,
    internal var devicePpi: Float = 0f,
    internal var devicePxRatio: Float = 0f
) {

    /**
     * Device network type.
     */
    enum class ConnectionType(val index: Int) {
        /**
         * Each index is set explicitly, so it does not depend on declaration order.
         */
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE_UNKNOWN_GENERATION(3),
        MOBILE_2G(4),
        MOBILE_3G(5),
        MOBILE_4G(6),
        MOBILE_5G(7)
    }

    /**
     * Returns the current network connection in BrireNo SDK format.
     */
    fun getNetworkType(context: Context): ConnectionType {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 23 and later read NetworkCapabilities of the active network; older versions fall
        // back to the deprecated NetworkInfo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            when {
                // Capabilities are null when there is no active network.
                networkCapabilities == null -> ConnectionType.UNKNOWN
                // WIFI is tested before CELLULAR, so a network reporting both transports counts as
                // WIFI.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileConnectionType(
                    context
                )
                else -> ConnectionType.UNKNOWN
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            // A missing or disconnected network yields UNKNOWN without inspecting its type.
            if (activeNetwork != null && activeNetwork.isConnected)
                when {
                    activeNetwork.type == ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                    activeNetwork.type == ConnectivityManager.TYPE_ETHERNET -> ConnectionType.ETHERNET
                    activeNetwork.type == ConnectivityManager.TYPE_MOBILE -> getMobileConnectionType(
                        context
                    )
                    else -> ConnectionType.UNKNOWN
                } else ConnectionType.UNKNOWN
        }
    }

    private fun getMobileConnectionType(context: Context): ConnectionType {
        // Without the permission the result stays MOBILE_UNKNOWN_GENERATION rather than UNKNOWN,
        // so the caller still learns the link is cellular.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ConnectionType.MOBILE_UNKNOWN_GENERATION
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        @Suppress("DEPRECATION")
        return try {
            // dataNetworkType is used from API 24, networkType before that.
            when (if (Build.VERSION.SDK_INT >= 24) telephonyManager.dataNetworkType else telephonyManager.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.MOBILE_2G
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.MOBILE_3G
                // In this mapping GSM, TD_SCDMA and IWLAN are reported as 4G alongside LTE.
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_GSM,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                TelephonyManager.NETWORK_TYPE_IWLAN -> ConnectionType.MOBILE_4G
                TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.MOBILE_5G
                else -> ConnectionType.MOBILE_UNKNOWN_GENERATION
            }
        } catch (ignored: Exception) {
            // Any exception from the telephony query, such as a SecurityException, gives UNKNOWN
            // rather than a mobile value.
            ConnectionType.UNKNOWN
        }

    }

    internal fun init(context: Context, sharedPreferences: SharedPreferences) {
        // Cached values are loaded first so the fields are usable immediately, before the
        // background refresh completes.
        this.advertisingId =
            sharedPreferences.getString("ai.brireno.aaid", null)
        this.isLimitAdTrackingEnabled =
            sharedPreferences.getBoolean("ai.brireno.limited_ad_tracking", false)

        // refresh the advertising id in the background and store it
        GlobalScope.launch {
            // On failure the cached values read above stay in place, in memory and in preferences.
            try {
                // This call blocks, so it runs inside the coroutine instead of on the thread that
                // called init.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                this@DeviceInfo.advertisingId = adInfo.id
                this@DeviceInfo.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
                sharedPreferences
                    .edit()
                    .putString("ai.brireno.aaid", adInfo.id)
                    .putBoolean("ai.brireno.limited_ad_tracking", adInfo.isLimitAdTrackingEnabled)
                    .apply()
            } catch (ignored: Exception) {
                // keep the stored values
            }
        }

        // carrier
        val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A SecurityException leaves the carrier as an empty string rather than null.
        this.carrier = try {
            telManager.networkOperatorName

        } catch (ex: SecurityException) {

            ""
        }

        // device screen size
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displaymetrics = DisplayMetrics()
        // Pixel sizes come from the default display in its current orientation.
        wm.defaultDisplay.getMetrics(displaymetrics)
        this.deviceHeight = displaymetrics.heightPixels
        this.deviceWidth = displaymetrics.widthPixels
        // For example densityDpi 480 gives devicePpi 480.0, and density 3.0 gives devicePxRatio
        // 3.0.
        this.devicePpi = displaymetrics.densityDpi.toFloat()
        this.devicePxRatio = displaymetrics.density

        // When the Android ID is null, both hash fields keep their previous values, null after
        // construction.
        getDeviceId(context)?.let {
            this.deviceIdSha1 = calculateSha1(it)
            this.deviceIdMd5 = calculateMd5(it)
        }

        BrireNoLog.v(TAG, "device info: $this")


    }

    companion object {
        private const val TAG = "DeviceInfo"

        /**
         * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or an empty
         * string if MD5 is unavailable.
         */
        fun calculateMd5(s: String): String {
            return try {
                val digest: MessageDigest = MessageDigest.getInstance("MD5")
                // Each byte becomes two hex digits, so byte -1 gives "ff" and byte 10 gives "0a".
                digest.digest(s.toByteArray())
                    .joinToString("", transform = { "%02x".format(it) })
            } catch (e: NoSuchAlgorithmException) {
                ""
            }
        }

        /**
         * Returns the 40-character lowercase hex SHA-1, or null on failure, unlike calculateMd5
         * which returns an empty string.
         */
        fun calculateSha1(str: String): String? {
            return try {
                val digest = MessageDigest.getInstance("SHA-1")
                digest.reset()
                digest.digest(str.toByteArray(Charset.forName("UTF-8")))
                    .joinToString("", transform = { "%02x".format(it) })
            } catch (e: NoSuchAlgorithmException) {
                null
            } catch (e: UnsupportedEncodingException) {
                null
            }
        }

        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String? {
            // The result can be null, and getDeviceId passes that through to init.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
