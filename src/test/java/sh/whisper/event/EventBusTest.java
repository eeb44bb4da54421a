/*
 * Subscribes one recorder to the event name `e` and sends it through each publish method of
 * `EventBus`. It also sends an event under another name, then unsubscribes and publishes once
 * more. The recorded list shows which calls were delivered, in order, with their values and
 * bundles.
 */
package sh.whisper.event;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bus that carries navigation and refresh events, under each name the callers use. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void everyPublishFormReachesTheSubscribersUntilTheyLeave() {
        List<String> seen = new ArrayList<>();
        // Records `name:value:k` for each delivery, with `-` when there is no bundle.
        Subscriber subscriber = (name, value, bundle) ->
                seen.add(name + ":" + value + ":" + (bundle == null ? "-" : bundle.getString("k")));
        EventBus.subscribe("e", subscriber);
        Bundle b = new Bundle();
        b.putString("k", "v");

        // Sent with no value and no bundle, which gives `e:null:-`.
        EventBus.publishEvent("e");
        EventBus.publish("e", "1", b);
        EventBus.post("e", "2");
        EventBus.send("e", null, b);
        // A different event name, which the recorder does not receive.
        EventBus.dispatchEvent("other", null, null);
        EventBus.unsubscribeFromAll(subscriber);
        // Sent after the recorder left: nothing is recorded.
        EventBus.publish("e");

        assertEquals(List.of("e:null:-", "e:1:v", "e:2:-", "e:null:v"), seen);
    }
}
