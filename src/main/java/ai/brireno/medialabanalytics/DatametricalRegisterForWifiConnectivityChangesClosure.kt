/*
 * Forwards wifi availability from ConnectivityManager to Datametrical: onAvailable reports
 * connected, and onLost and onUnavailable report disconnected, each posted to the worker handler.
 */
package ai.brireno.medialabanalytics

import android.net.ConnectivityManager
import android.net.Network

internal class DatametricalRegisterForWifiConnectivityChangesClosure(val datametrical: Datametrical): ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        datametrical.scheduleWifiConnected(isConnected = true)
    }

    override fun onLost(network: Network) {
        datametrical.scheduleWifiConnected(isConnected = false)
    }

    override fun onUnavailable() {
        datametrical.scheduleWifiConnected(isConnected = false)
    }
}
