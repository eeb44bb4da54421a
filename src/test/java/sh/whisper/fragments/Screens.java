/*
 * Runs the launched main activity in Robolectric screen tests. launch starts the shared local
 * servers, signs in a new user, clears per-user state left by earlier tests, then builds the
 * activity and waits for the home feed. The helpers walk the window's view tree to find views, tap
 * them and publish navigation events. They run the main looper either at once (idle) or with real
 * time moving (settle, await), so network answers can arrive. servers and uid are static and
 * replaced by each launch, and close must run after every test.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import sh.whisper.FragmentNavigator;
import sh.whisper.WMainActivity;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.LocalServers;
import sh.whisper.ui.Pin;
import sh.whisper.ui.WCell;
import stubs.servers.whisper.WhisperServers;

/**
 * Test support for the screen tests: the app started as the launcher starts it, against the local
 * stand-ins, and the ways a user moves between its screens.
 */
final class Screens {
    /**
     * Set by every launch to what LocalServers.start returns, which is the same instance for the
     * whole JVM.
     */
    static WhisperServers servers;
    /**
     * The uid of the user signed in by the latest launch; awaitChatsStored queries the messaging
     * server with it.
     */
    static String uid;
    final ActivityController<WMainActivity> controller;
    final FragmentNavigator navigator = FragmentNavigator.getInstance();

    private Screens(ActivityController<WMainActivity> controller) {
        this.controller = controller;
    }

    /** Signs in, opens the launcher and waits for the home feed the stand-in serves. */
    static Screens launch() throws Exception {
        // Must come first: pointAppAndSignIn reads the hosts and ports of the servers started
        // here.
        servers = LocalServers.start();
        uid = LocalServers.pointAppAndSignIn(RuntimeEnvironment.getApplication());
        LocalServers.forNewUser(RuntimeEnvironment.getApplication());
        // each test's app starts with no chats: the user's chat events of earlier tests go, and the
        // chat socket, which outlives each test's app, connects anew
        servers.messaging.forgetPending(uid);
        ChatSocket.getInstance().restart();
        // the auth SDK keeps its user for the process and writes the uid only when it makes one;
        // each test has new preferences
        WhisperPreferences.setUid(uid);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // what those steps posted to the main looper.
        Screens s = new Screens(Robolectric.buildActivity(WMainActivity.class).setup());
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the home feed's request a second of real time to be answered and drawn.
        s.settle(1000);
        return s;
    }

    /** The shown cells that hold a whisper. */
    List<WCell> cells() {
        // Cells without a whisper or not shown are left out, so the list holds only the posts a
        // user would see.
        return views(WCell.class, c -> c.whisper != null && c.isShown());
    }

    /** Closes the screen and leaves no PIN session behind for the next test. */
    void close() {
        controller.close();
        // Runs after the activity is closed, so the next test starts with the PIN unvalidated.
        Pin.setValidated(false);
    }

    View root() {
        // The decor view is the top of the window's tree, so searches from it reach the toolbar as
        // well as fragment content.
        return controller.get().getWindow().getDecorView();
    }

    Fragment top() {
        return navigator.getTopFragment();
    }

    /** Publishes a screen event as its callers do and lets the screen settle. */
    Fragment open(String event, Bundle args) {
        // The idle after dispatch runs whatever the event posted to the main looper before top()
        // is read.
        EventBus.dispatchEvent(event, null, args);
        idle();
        return top();
    }

    /** Runs the main looper with real time for a while, for answers that are expected to change nothing. */
    void settle(long millis) throws InterruptedException {
        // The condition only turns true at the deadline, so await keeps running the looper in 20
        // ms steps with 20 ms sleeps for the whole span; its result is ignored.
        long end = System.currentTimeMillis() + millis;
        LocalServers.await(() -> System.currentTimeMillis() >= end);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app has stored the partners' chat messages (it acks each once stored): the
     * inbox's own refresh writes the same conversations without their last message, and the chat
     * table keeps the first write of a chat.
     */
    void awaitChatsStored() throws InterruptedException {
        // An empty unacked list means every chat event sent to this uid was acknowledged, which
        // the app does only after storing it; the assert fails after await's 15 s.
        assertTrue(await(() -> servers.messaging.unacked(uid).isEmpty()));
    }

    boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return LocalServers.await(condition);
    }

    /** Taps the view, or the clickable view it lies in. */
    void click(View v) {
        // Climbs to the nearest clickable ancestor. If none is clickable, v ends at the topmost
        // View.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // performClick returns false when no click listener ran, so a tap that does nothing fails
        // the test.
        assertTrue(v.performClick());
        idle();
    }

    <T extends View> List<T> views(Class<T> type, Predicate<T> which) {
        return views(root(), type, which);
    }

    /**
     * Static so a search can start at any subtree, such as one cell, not only the activity's root.
     */
    static <T extends View> List<T> views(View from, Class<T> type, Predicate<T> which) {
        List<T> out = new ArrayList<>();
        collect(from, type, which, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, Class<T> type, Predicate<T> which, List<T> out) {
        // Checks the view before its children, so results come in pre-order: a matching parent
        // precedes matches inside it, and siblings keep child-index order.
        if (type.isInstance(v) && which.test((T) v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, which, out);
            }
        }
    }

    /** The shown view whose text is the given one. */
    TextView text(String text) {
        // contentEquals compares characters, so styled text still matches. The first shown match
        // in tree order wins, and null means none.
        List<TextView> found = views(TextView.class, t -> t.isShown() && text.contentEquals(t.getText()));
        return found.isEmpty() ? null : found.get(0);
    }
}
