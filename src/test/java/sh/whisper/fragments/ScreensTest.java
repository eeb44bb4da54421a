package sh.whisper.fragments;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sh.whisper.LocalWhisper;
import sh.whisper.ui.WCell;

/** The screen tests' common frame: each test runs in the launched app (Screens.launch), closed after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = LocalWhisper.class, shadows = FusedLocationFromDevice.class)
public abstract class ScreensTest {
    protected Screens s;

    @Before
    public void launch() throws Exception {
        s = Screens.launch();
    }

    @After
    public void close() {
        s.close();
    }

    protected static boolean shows(View in, String text) {
        return cell(in, text) != null;
    }

    /** The shown whisper cell with this text under the view. */
    protected static WCell cell(View in, String text) {
        java.util.List<WCell> found = Screens.views(in, WCell.class, c -> c.isShown() && c.whisper != null && text.equals(c.whisper.text));
        return found.isEmpty() ? null : found.get(0);
    }
}
