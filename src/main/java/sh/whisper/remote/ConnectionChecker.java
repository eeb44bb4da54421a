/*
 * Static helpers that ask the system connectivity service about the current default network and
 * report whether it is connected at all, or connected over mobile data or Wi-Fi.
 */
package sh.whisper.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
    private static final String TAG = "Connectivity";

    /**
     * Returns null when there is no default network, which every check below treats as not
     * connected.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);

        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    /**
     * Both type checks also require a connected network, so a network that is still connecting
     * counts as neither.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);

        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo2(context);

        return activeNetwork != null
                && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
