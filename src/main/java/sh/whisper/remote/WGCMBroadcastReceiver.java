/*
 * Forwards each received push intent to GCMIntentService as an explicit service start under a wake
 * lock.
 */
package sh.whisper.remote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import sh.whisper.GCMIntentService;

/**
 * Receives the older push messages and hands each to GCMIntentService under a wake lock, which the
 * service releases with completeWakefulIntent once it has handled the message.
 */
public class WGCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // Setting the component on the received intent makes it explicit, so it reaches this
        // package's service; the wake lock keeps the device awake until the service releases it.
        startWakefulService(context, intent.setComponent(service));
        // Marks the broadcast as handled for any later receivers of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
