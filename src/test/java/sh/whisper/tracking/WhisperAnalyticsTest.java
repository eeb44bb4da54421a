/*
 * Checks that an app event tracked through WhisperAnalytics reaches the analytics SDK's event
 * listeners, with its parameter pair carried as a JSON property. A listener on the SDK singleton
 * records matching events, the app call is made, and the test then polls until the listener has
 * seen one.
 */
package sh.whisper.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ai.brireno.medialabanalytics.BrireNoAnalytics;
import ai.brireno.medialabanalytics.EventListener;
import sh.whisper.remote.LocalServers;

/** The app's analytics events reach the analytics SDK with their parameters. */
@RunWith(RobolectricTestRunner.class)
public class WhisperAnalyticsTest {

    @Test
    public void anAppEventReachesTheAnalyticsSdk() throws Exception {
        // A synchronized list, because the listener may add to it on another thread while the test
        // thread reads it.
        List<JsonObject> seen = Collections.synchronizedList(new ArrayList<>());
        EventListener listener = (event, properties) -> {
            if ("Permission Granted".equals(event)) seen.add(properties);
        };
        BrireNoAnalytics.getInstance().addEventListener(listener);
        try {
            WhisperAnalytics.trackEvent2("Permission Granted", new Pair<>("extra", "android.permission.CAMERA"));
            // Delivery is not assumed to be immediate, so LocalServers.await polls until the first
            // matching event has arrived.
            assertTrue(LocalServers.await(() -> !seen.isEmpty()));
            assertEquals("android.permission.CAMERA", seen.get(0).get("extra").getAsString());
        } finally {
            // Removed in finally so the singleton keeps no listener for later tests, even when an
            // assertion fails.
            BrireNoAnalytics.getInstance().removeEventListener(listener);
        }
    }
}
