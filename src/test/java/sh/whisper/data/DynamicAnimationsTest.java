/*
 * Feeds `DynamicAnimations.setupDynamicAnimations` a `create_button` list that holds one complete
 * animation and one with only an id and a URL. It then waits on `EventBus` for the
 * `dynamic_animation_load_ready` event, which carries the animation id once its file has been
 * downloaded. After that it checks through `getDynamicAnimation` that the complete one is
 * registered with its file and loop count, and that the incomplete one is not registered at all.
 */
package sh.whisper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.LocalWhisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.LocalServers;
import stubs.servers.whisper.WhisperServers;

/** The create button's animations: registered from the server's list, their Lottie files downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class DynamicAnimationsTest {

    @Test
    public void aWellFormedAnimationIsRegisteredAndItsFileDownloadedAndABrokenOneSkipped() throws Exception {
        WhisperServers servers = LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        LocalServers.pointAppAndSignIn(app);
        List<String> ready = new ArrayList<>();
        // Records the id from each ready event's bundle; the wait below looks for `spring` among
        // them.
        Subscriber recorder = (name, value, bundle) -> ready.add(bundle.getString(DynamicAnimations.ANIMATION_ID));
        EventBus.subscribe("dynamic_animation_load_ready", recorder);
        // One 60×60 size object is used for both the element and the canvas.
        JSONObject size = new JSONObject().put("width", 60).put("height", 60);
        // Any JSON file the file host serves stands for the Lottie file here.
        JSONObject good = new JSONObject().put("id", "spring").put("asset_url", "http://" + servers.api.host() + "/version.json")
                .put("element_size", size).put("canvas_size", size).put("element_position", new JSONObject().put("x", 1).put("y", 2))
                .put("loop_count", 3).put("kill_conditions", new JSONArray());
        // Has no sizes, position, loop count or kill conditions; these are the fields whose
        // absence should get the entry skipped.
        JSONObject broken = new JSONObject().put("id", "no-size").put("asset_url", "http://" + servers.api.host() + "/version.json");
        try {
            // The top-level key is the place name, and lookups use the same `create_button` key.
            DynamicAnimations.setupDynamicAnimations(new JSONObject().put("create_button", new JSONArray().put(good).put(broken)));
            // The ready event comes only after the file has been fetched from the API server's
            // host, so `await` polls for it.
            assertTrue(LocalServers.await(() -> ready.contains("spring")));
            DynamicAnimations.DynamicAnimation animation = DynamicAnimations.getDynamicAnimation("create_button", "spring");
            assertEquals("spring", animation.getId());
            assertEquals(3, animation.getLoopCount());
            // A non-null JSON object means the downloaded file was read into the animation.
            assertNotNull(animation.getAnimationJsonObject());
            // The broken entry is left out while the good one in the same array is still
            // registered.
            assertNull(DynamicAnimations.getDynamicAnimation("create_button", "no-size"));
        } finally {
            EventBus.unsubscribeFromAll(recorder);
        }
    }
}
