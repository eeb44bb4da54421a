package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.HomeFragment;
import sh.whisper.fragments.PinFragment;
import sh.whisper.fragments.ProfileFragment;
import sh.whisper.fragments.StartNewChatFragment;
import sh.whisper.remote.LocalServers;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WCell;

/**
 * The start against the local stand-ins (home with its four tabs and the served feed), the
 * navigation between screens, and the PIN gate on chat and activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WMainActivityTest {

    private ActivityController<WMainActivity> controller;
    private FragmentNavigator navigator;
    private final List<String> pinAnswers = new ArrayList<>();
    private final Subscriber pinListener = (name, value, bundle) -> pinAnswers.add(name);

    @BeforeClass
    public static void startServers() throws Exception {
        LocalServers.start();
    }

    @Before
    public void start() throws Exception {
        LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(WMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        navigator = FragmentNavigator.getInstance();
        EventBus.subscribe("pin_complete", pinListener);
        EventBus.subscribe("pin_cancel", pinListener);
    }

    @After
    public void stop() {
        EventBus.unsubscribe("pin_complete", pinListener);
        EventBus.unsubscribe("pin_cancel", pinListener);
        controller.close();
    }

    @Test
    public void startShowsHomeWithFourTabs() throws Exception {
        HomeFragment home = navigator.getHomeFragment();
        assertNotNull(home);
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, navigator.getCoverCount());
        assertTrue(LocalServers.await(() -> hasBoundCell(controller.get().getWindow().getDecorView())));
    }

    private static boolean hasBoundCell(android.view.View v) {
        if (v instanceof WCell && ((WCell) v).whisper != null && v.isShown()) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasBoundCell(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void screensOpenOverHomeAndBackReturns() {
        EventBus.publishEvent("add_profile_fragment");
        assertTrue(navigator.getTopFragment() instanceof ProfileFragment);
        EventBus.publishEvent("add_new_chat_fragment");
        assertTrue(navigator.getTopFragment() instanceof StartNewChatFragment);
        assertEquals(2, navigator.getCoverCount());

        controller.get().onBackPressed();
        EventBus.publishEvent("pop_back_stack");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, navigator.getCoverCount());
        assertTrue(navigator.getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void pinGateOpensOnlyWithTheRightPin() {
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        WhisperPreferences.setPin("1234");
        Pin.setValidated(false);

        EventBus.publishEvent("showpin");
        assertTrue(navigator.getTopFragment() instanceof PinFragment);
        EditText input = navigator.getTopFragment().getView().findViewById(R.id.pin_input);

        input.setText("1111");
        assertTrue(navigator.getTopFragment() instanceof PinFragment);
        assertFalse(Pin.isValidated(controller.get()));

        input.setText("1234");
        assertEquals("pin_complete", pinAnswers.get(pinAnswers.size() - 1));
        assertTrue(Pin.isValidated(controller.get()));
        assertEquals(0, navigator.getCoverCount());
    }

    @Test
    public void noPinAnswersAtOnce() {
        WhisperPreferences.setPinEnabled(false);
        Pin.setValidated(false);
        EventBus.dispatchEvent("showpin", null, new Bundle());
        assertEquals("pin_complete", pinAnswers.get(pinAnswers.size() - 1));
        assertEquals(0, navigator.getCoverCount());
    }
}
