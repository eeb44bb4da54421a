package sh.whisper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.ui.Pin;

/** The router of opened notifications: tabs, and the PIN in front of the activity and chat tabs. */
@RunWith(RobolectricTestRunner.class)
public class WNotificationHandlerTest {
    private final List<String> opened = new ArrayList<>();
    private final Subscriber recorder = (name, value, bundle) ->
            opened.add(name + (bundle != null && bundle.containsKey("tabNum") ? ":" + bundle.getInt("tabNum") : ""));

    @Before
    public void listen() {
        EventBus.subscribe("default_sliding_tabs_setup", recorder);
        EventBus.subscribe("showpin", recorder);
    }

    @After
    public void stop() {
        EventBus.unsubscribeFromAll(recorder);
        Pin.setValidated(false);
    }

    private static Intent tab(int tab) {
        return new Intent().putExtra(WNotificationHandler.OPEN_TO_TAB, tab);
    }

    @Test
    public void tabPushOpensTheTabAndThePinGuardsTheActivityTab() {
        WNotificationHandler handler = new WNotificationHandler();
        assertTrue(handler.isNotification(tab(1)));
        assertFalse(handler.isNotification(new Intent()));

        handler.handleNotification(tab(1));
        assertEquals(List.of("default_sliding_tabs_setup:1"), opened);

        opened.clear();
        WhisperPreferences.setPinExists(true);
        WhisperPreferences.setPinEnabled(true);
        handler.handleNotification(tab(3));
        assertEquals(List.of("showpin"), opened);

        Pin.setValidated(true);
        EventBus.publish("pin_complete");
        assertEquals(List.of("showpin", "default_sliding_tabs_setup:3"), opened);
    }
}
