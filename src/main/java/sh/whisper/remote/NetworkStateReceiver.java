/*
 * Turns system connectivity broadcasts into online or offline notices for the remote client.
 */
package sh.whisper.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored.
        if (intent.getExtras() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting already counts as online; offline is reported
                // only when the broadcast says there is no connectivity at all, and any other case
                // sends nothing.
                if (ni != null && ni.isConnectedOrConnecting()) {
                    WhisperRemoteClient.getInstance().handleConnectivityChange(true);
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    WhisperRemoteClient.getInstance().handleConnectivityChange(false);
                }
            }
        }

    }

}
