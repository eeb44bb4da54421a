/*
 * Callback contract through which EventBus delivers each published event.
 */
package sh.whisper.event;

import android.os.Bundle;

public interface Subscriber{
    void event(String eventName, String eventValue, Bundle notificationBundle);
}
