/*
 * Runs the real launch path end to end against local servers and captures what the first screen
 * shows. The launcher activity is found through the package manager and started with setup. Each
 * later step waits through LocalServers.await for server-driven content instead of assuming it has
 * arrived. The view-tree helpers walk the decor view recursively: findText finds a label to wait
 * on or tap, cellTexts and cellImages report the state of the whisper cells, and collectText dumps
 * every visible label for the printed output. NATIVE graphics mode lets root.draw produce real
 * pixels for the PNG.
 */
package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import sh.whisper.remote.LocalServers;
import sh.whisper.ui.WCell;

/**
 * The start command: starts the local stand-ins of the app's servers, points the app at them,
 * opens the launcher the manifest names, waits for the served groups, opens the Popular tab and
 * waits for the served whispers, prints the text the screen
 * shows and saves a PNG of it to the screenshot directory
 * (mvn -B test -Dtest=LauncherScreenshotTest -Dsurefire.failIfNoSpecifiedTests=false).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = LocalWhisper.class)
public class LauncherScreenshotTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the class, before Robolectric creates the app for the test.
        LocalServers.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsHome() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, so the first screen loads as a signed-in user
        // from the local servers.
        LocalServers.pointAppAndSignIn(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity is required, so index 0 below is the only candidate.
        assertEquals(1, launchers.size());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        // setup drives create, start, resume and visible. The try block closes the controller even
        // when an assert fails.
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = c.get().getWindow().getDecorView();
            // The home tab opens on the user's groups, with the groups the server suggests
            assertTrue(LocalServers.await(() -> findText(root, "Night owls") != null));
            // the create button plays the animation the server's settings name, from the file it serves
            LottieAnimationView createButton = root.findViewById(R.id.lottie_create_button);
            assertTrue(LocalServers.await(() -> createButton.isShown() && createButton.getProgress() > 0));
            // then the user taps POPULAR: the served whispers show as cells
            ((View) findText(root, "POPULAR").getParent()).performClick();
            assertTrue(LocalServers.await(() -> cellTexts(root).size() >= 2));
            assertTrue(cellTexts(root).containsAll(List.of("Who else is up?", "Coffee first")));
            // the served pictures replace the placeholders before the screen is saved
            LocalServers.await(() -> !cellImages(root).contains("BitmapDrawable"));
            // The main looper is paused, so its clock is moved one second forward to run the
            // fade-in to its end.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // their fade-in ends
            StringBuilder shown = new StringBuilder();
            collectText(root, shown);
            System.out.println("Screen of " + cls.getSimpleName() + ":\n" + shown + "  whispers: " + cellTexts(root));
            // The xhdpi qualifier gives 2 pixels per dp, so the decor view of a 360 by 640 dp
            // screen yields a 720 by 1280 pixel bitmap.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The directory can be set with the screenshot.dir system property. mkdirs creates it
            // and any missing parents.
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, cls.getSimpleName() + ".png"))) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** The kinds of drawable the cells' images show (a plain BitmapDrawable is the placeholder). */
    private static List<String> cellImages(View v) {
        // Walks the tree depth first. A matching image adds its kind and ends that branch; any
        // other ViewGroup adds the kinds of all its children in order. A null drawable is recorded
        // as none.
        List<String> kinds = new java.util.ArrayList<>();
        if (v instanceof ImageView && v.getId() == R.id.cell_whisper_image && v.isShown()) {
            Drawable d = ((ImageView) v).getDrawable();
            kinds.add(d == null ? "none" : d.getClass().getSimpleName());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                kinds.addAll(cellImages(((ViewGroup) v).getChildAt(i)));
            }
        }
        return kinds;
    }

    /** The texts of the whispers the shown cells hold. */
    private static List<String> cellTexts(View v) {
        List<String> texts = new java.util.ArrayList<>();
        // A shown WCell holding a whisper adds its text and is not searched further. A hidden
        // WCell, or one without a whisper, falls through to the child search.
        if (v instanceof WCell && ((WCell) v).whisper != null && v.isShown()) {
            texts.add(((WCell) v).whisper.text);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(cellTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    private static TextView findText(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches on its
        // characters. isShown requires the view and all its ancestors to be visible.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Returns the first match in depth-first order, so with duplicate labels the
                // earlier one in the tree wins.
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(View v, StringBuilder out) {
        // An invisible or gone view prunes its whole subtree, so only VISIBLE branches are
        // printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Each non-empty label becomes one line, indented by two spaces.
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), out);
            }
        }
    }
}
