/*
 * Base for the screen tests: Robolectric runs each subclass on a 360×640 dp xhdpi screen with the
 * test application and the location shadow. It launches the app before every test and closes it
 * afterwards.
 */
package sh.whisper.fragments;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sh.whisper.LocalWhisper;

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
}
