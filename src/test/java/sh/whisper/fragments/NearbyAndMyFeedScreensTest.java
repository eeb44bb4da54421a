package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WLocation;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.ui.WCell;
import sh.whisper.ui.WFeedListCell;

/** The home tabs' Nearby feed and the groups tab's My Feed, reached from the launcher as the user reaches them. */
public class NearbyAndMyFeedScreensTest extends ScreensTest {

    // Where the user is: a latitude whose cosine in radians is near 0, as a mix-up of degrees and radians shows.
    private static final double LAT = 33.0, LON = -117.0;

    private static LocationManager device() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void placeDevice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAccuracy(10f);
        shadowOf(device()).simulateLocation(here);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * My Feed is behind a preference the app keeps (off unless set); the groups tab reads it as it starts.
     * The app keeps its last fix for the process: each test starts with none, as on a fresh start.
     */
    @Before
    @Override
    public void launch() throws Exception {
        WhisperPreferences.setShowMyFeedInGroupsTab(true);
        Field last = WLocation.class.getDeclaredField("lastLocation");
        last.setAccessible(true);
        last.set(null, null);
        super.launch();
    }

    /** The feed list of that kind in the home tabs. */
    private FeedFragment feed(W.WType kind) {
        List<Fragment> all = new ArrayList<>(s.controller.get().getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f instanceof FeedFragment && f.getView() != null && f.getArguments() != null
                    && ((WFeed) f.getArguments().getParcelable("wfeed_key")).getFeedKind() == kind) {
                return (FeedFragment) f;
            }
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    private boolean shows(W.WType kind, String text) {
        FeedFragment feed = feed(kind);
        return feed != null && feed.getView().isShown() && !Screens.views(feed.getView(), WCell.class,
                c -> c.whisper != null && c.isShown() && text.equals(c.whisper.text)).isEmpty();
    }

    @Test
    public void nearbyShowsWhispersNearTheUserOnceLocationIsAllowed() throws Exception {
        Screens.servers.api.seedWhisperAt("nina", "Nina", "Surf is up at the pier", LAT + 0.01, LON + 0.01);
        Screens.servers.api.seedWhisperAt("lea", "Lea", "Dunes at sunset", LAT + 1.0, LON + 1.0);
        Screens.servers.api.seedWhisperAt("otto", "Otto", "Fresh snow on the pass", 46.5, 8.0);
        s.click(s.text("NEARBY"));
        // no permission yet: the tab asks for it
        assertTrue(s.await(() -> s.text("Allow location") != null));
        placeDevice();
        s.click(s.text("Allow location"));
        ShadowActivity.PermissionsRequest asked = shadowOf(s.controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // the system's dialog covers the app while the user allows it
        s.controller.pause();
        grantLocation();
        s.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        s.controller.resume();
        assertTrue(s.await(() -> shows(W.WType.WNearby, "Surf is up at the pier")));
        assertFalse(shows(W.WType.WNearby, "Dunes at sunset"));

        // the header's distance slider, tapped at its far end: farther whispers come in
        SeekBar slider = Screens.views(feed(W.WType.WNearby).getView(), SeekBar.class, View::isShown).get(0);
        touch(slider, slider.getWidth() - 1, slider.getHeight() / 2f, 0);
        assertTrue(s.await(() -> shows(W.WType.WNearby, "Dunes at sunset")));
        assertFalse(shows(W.WType.WNearby, "Fresh snow on the pass"));
    }

    @Test
    public void nearbyWithLocationOffSendsTheUserToTheLocationSettings() throws Exception {
        s.click(s.text("NEARBY"));
        assertTrue(s.await(() -> s.text("Allow location") != null));
        // allowed in the system settings meanwhile, but location is off on the device
        s.controller.pause();
        grantLocation();
        shadowOf(device()).setLocationEnabled(false);
        s.controller.resume();
        assertTrue(s.await(() -> s.text("Turn on location") != null));
        s.click(s.text("Turn on location"));
        Intent opened = shadowOf(s.controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.getAction());
    }

    @Test
    public void sentCoordinatesStayWithinTheNoiseAddedToAPreciseFix() throws Exception {
        grantLocation();
        placeDevice();
        WLocation.getSharedInstance().haveLocation();
        assertTrue(s.await(() -> WLocation.getSharedInstance().getLocation() != null));
        // at most the minimum noise in meters, in degrees; a degree of longitude shrinks with the latitude
        double latReach = WhisperPreferences.getMinimumLocationNoise() / 111300.0;
        double lonReach = latReach / Math.cos(Math.toRadians(LAT));
        for (int i = 0; i < 200; i++) {
            assertEquals(LAT, WhisperPreferences.getLatitude(), latReach);
            assertEquals(LON, WhisperPreferences.getLongitude(), lonReach);
        }
    }

    @Test
    @Config(shadows = NetworkGeocoder.class)
    public void profileShowsTheTownThatTheGeocoderAnswersOnceTheScreenIsUp() throws Exception {
        NetworkGeocoder.answer = new CountDownLatch(1);
        grantLocation();
        placeDevice();
        assertTrue(s.await(WhisperPreferences::isLocationReady));
        TextView town = s.open("add_profile_fragment", null).getView().findViewById(R.id.button_my_location_on);
        NetworkGeocoder.answer.countDown();
        assertTrue(s.await(() -> "Carlsbad, California".contentEquals(town.getText())));
    }

    /**
     * The platform geocoder asks a network service: it answers once the test lets it, and a lookup
     * still waiting after three seconds fails as a slow network's does.
     */
    @Implements(Geocoder.class)
    public static class NetworkGeocoder {
        static CountDownLatch answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            try {
                if (!answer.await(3, TimeUnit.SECONDS)) throw new IOException("timed out");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            Address address = new Address(Locale.US);
            address.setLocality("Carlsbad");
            address.setAdminArea("California");
            return List.of(address);
        }
    }

    @Test
    public void myFeedShowsTheWhispersOfTheJoinedGroupsOnly() throws Exception {
        String chess = Screens.servers.api.seedGroup("Chess circle", "openings and endgames");
        Screens.servers.api.seedWhisper("carl", "Carl", "Sicilian again tonight", chess);
        String knit = Screens.servers.api.seedGroup("Quilting circle", "purl and plain");
        Screens.servers.api.seedWhisper("kim", "Kim", "Two scarves done", knit);
        // back to the groups tab: the subscriptions list asks the server again
        s.click(s.text("POPULAR"));
        s.click(s.text("GROUPS"));
        // the groups other tests made come first: the user scrolls down to the new ones
        assertTrue(s.await(() -> {
            for (RecyclerView r : s.views(RecyclerView.class, v -> v.isShown() && v.getAdapter() instanceof WFeedAdapter)) {
                r.scrollToPosition(r.getAdapter().getItemCount() - 1);
            }
            return s.text("Chess circle") != null;
        }));
        WFeedListCell chessCell = (WFeedListCell) Screens.views(s.root(), WFeedListCell.class,
                c -> c.isShown() && !Screens.views(c, android.widget.TextView.class,
                        t -> "Chess circle".contentEquals(t.getText())).isEmpty()).get(0);
        s.click(chessCell.findViewById(R.id.join_or_create_button));
        // the list shows its My feed entry once the app has the join's answer
        assertTrue(s.await(() -> Screens.servers.api.isMember(chess, Screens.uid) && s.text("My feed") != null));

        s.click(s.text("My feed"));
        FeedFragment myFeed = feed(W.WType.WMyFeed);
        assertTrue(s.await(() -> myFeed.getView().isShown()));
        pullToRefresh(myFeed);
        assertTrue(s.await(() -> shows(W.WType.WMyFeed, "Sicilian again tonight")));
        assertFalse(shows(W.WType.WMyFeed, "Two scarves done"));
        // its header leads back to the groups list (hidden at once; its view goes when the slide-out ends)
        s.click(s.text("My groups"));
        assertTrue(s.await(myFeed::isHidden));
    }

    /**
     * The user's pull down on the shown list (or its empty view). The list refreshes when the
     * spinner's settle animation ends, which needs drawn frames that Robolectric does not make, so
     * its listener, the feed, is then called as that animation's end calls it.
     */
    private void pullToRefresh(FeedFragment feed) {
        SwipeRefreshLayout pull = Screens.views(feed.getView(), SwipeRefreshLayout.class, View::isShown).get(0);
        touch(pull, pull.getWidth() / 2f, 50, 1000);
        assertTrue(pull.isRefreshing());
        feed.onRefresh();
        s.idle();
    }

    /** A finger down at (x, y), moved down by dy in steps, then lifted. */
    private void touch(View v, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && dy > 0; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        s.idle();
    }
}
