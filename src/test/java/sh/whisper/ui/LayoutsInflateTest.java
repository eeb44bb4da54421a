/*
 * Inflates every layout in the app's own res/layout folder under an AppCompat light theme, then
 * fails with one line per layout that threw, naming its innermost cause. The layout ids come from
 * the public fields of R.layout, and a check on disk skips the ones that libraries contribute.
 * Fresco is set up before the loop because its drawee views cannot be built until it is.
 */
package sh.whisper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;

/** Every layout of the app inflates under the launcher's theme: each view it names is a class that can be built. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // AppCompat widgets need an AppCompat theme, so the theme is set before the inflater is
        // taken from the activity.
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // as the app's start does on a device; here without the native decoders a desktop JVM lacks
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(activity, ImagePipelineConfig.newBuilder(activity)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        }
        // This path is resolved against the JVM's working directory. If no folder is found there,
        // every field is skipped and dir.list() returns null, so the size check below ends in a
        // NullPointerException.
        File dir = new File("../src/main/res/layout");
        for (Field f : R.layout.class.getFields()) {
            if (!new File(dir, f.getName() + ".xml").exists()) continue; // a library's layout
            try {
                // A fresh parent with attachToRoot set to true lets layouts whose root is a merge
                // tag inflate, and it applies each root's layout params.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                // Inflation errors arrive wrapped, so the cause chain is followed to its end to
                // report the underlying error, such as a class that could not be found.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        // Requiring more than 100 entries stops a nearly empty folder from passing with nothing
        // checked.
        assertTrue(dir.list().length > 100);
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
