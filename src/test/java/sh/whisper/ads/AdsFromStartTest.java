package sh.whisper.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ai.brireno.medialabads2.BrireNoAds;
import sh.whisper.LocalWhisper;
import sh.whisper.WMainActivity;
import sh.whisper.remote.LocalServers;
import stubs.servers.ads.AdsServer;

/** The ads SDK as the app's start runs it, against the ads server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class AdsFromStartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void adsSdkInitializesFromTheStart() throws Exception {
        LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        try (ActivityController<WMainActivity> c = Robolectric.buildActivity(WMainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(LocalServers.await(() -> BrireNoAds.getInstance().isInitializationComplete()));
            assertTrue(AdsServer.shared().requests().contains("/apps/verify"));
        }
    }
}
