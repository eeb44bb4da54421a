/*
 * Drives the app's group, discover, inbox, location-lock and invite screens through their views
 * with Robolectric, then checks what happened both on screen and on the test servers. Each test
 * seeds data through Screens.servers.api, opens a screen through the shared s harness from
 * ScreensTest, clicks, and waits with s.await before asserting. The private helpers share that
 * harness: onTop looks only inside the top screen, confirm and report press through menu dialogs,
 * and deviceAt, openLocked and unlocked set up and check the location-locked school page.
 * PhoneContacts is registered as the contacts provider and serves two fixed phone rows.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.ui.LockedPreorderedPoiView;
import sh.whisper.ui.WCell;

/** The group page, discover search and the inbox, reached as their users reach them. */
public class GroupAndChatScreensTest extends ScreensTest {

    @Test
    public void groupPageJoinsTheGroup() throws Exception {
        // seedGroup returns the group id, which goes into the page's arguments and into the
        // server-side membership check below.
        String gid = Screens.servers.api.seedGroup("Hiking club", "trails");
        Bundle group = new Bundle();
        // The group page is opened with its feed parcelled under "wfeed_key"; the other tests here
        // open it the same way.
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Hiking club"));
        View page = s.open("add_qr_feed_fragment", group).getView();
        // The test waits until the join button is shown before clicking it; the assertion fails if
        // s.await never sees it shown.
        assertTrue(s.await(() -> page.findViewById(R.id.join_button).isShown()));
        s.click(page.findViewById(R.id.join_button));
        // Joining is checked on the server rather than on screen, so it is the request that gets
        // verified, not just a change of button.
        assertTrue(s.await(() -> Screens.servers.api.isMember(gid, Screens.uid)));
        // the page's menu offers to leave once the app has the join's answer
        s.click(page.findViewById(R.id.toolbar_overflow));
        assertTrue(s.await(() -> onTop("Leave group") != null));
    }

    @Test
    @Config(qualifiers = "+large")
    public void groupPageOnATabletFillsItsLastRowFromTheNextPage() throws Exception {
        String gid = Screens.servers.api.seedGroup("Bird watchers", "wings");
        // Twenty-two whispers fill one page of twenty and leave exactly two for the next page: one
        // to finish the partial row and one to start a new row.
        for (int i = 1; i <= 22; i++) {
            Screens.servers.api.seedWhisper("ivo", "Ivo", "Sighting " + i, gid);
            Thread.sleep(2); // apart in time, so the newest come first in a known order
        }
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Bird watchers"));
        View page = s.open("add_qr_feed_fragment", group).getView();
        androidx.recyclerview.widget.RecyclerView grid = page.findViewById(R.id.grid);
        // the first page's 20, three a row: the last row holds Sighting 4 and 3
        assertTrue(s.await(() -> shows(grid, "Sighting 22")));
        // This scrolls to the last item the adapter holds, which is the end of the first page; the
        // assertions below expect the second page to arrive after it.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(s.await(() -> shows(grid, "Sighting 3")));
        // the next page's first whisper fills that row, the other one starts a row
        assertTrue(s.await(() -> shows(grid, "Sighting 2") && shows(grid, "Sighting 1")));
    }

    @Test
    public void discoverSearchShowsTheMatchingWhispers() throws Exception {
        Screens.servers.api.seedWhisper("jan", "Jan", "Crossword at noon", null);
        // Tab index 1 is the tab with discover's search bar that the lookup below needs.
        s.navigator.getHomeFragment().selectTab(1);
        s.idle();
        EditText search = s.root().findViewById(R.id.search_nav_edit_text);
        search.setText("Crossword");
        // Only an Enter key-down is dispatched; that alone is expected to submit the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        s.idle();
        // Submitting replaces the top screen with a SingleFeedViewFragment, which is checked
        // before its results are awaited.
        assertTrue(s.top() instanceof SingleFeedViewFragment);
        // Cells are matched on the whisper they hold rather than on displayed text, so only a cell
        // bound to the seeded whisper counts.
        assertTrue(s.await(() -> !s.views(WCell.class, c -> c.isShown() && c.whisper != null
                && "Crossword at noon".equals(c.whisper.text)).isEmpty()));
    }

    @Test
    public void inboxListsTheChatAndOpensItWithItsMessages() throws Exception {
        String wid = Screens.servers.api.seedWhisper("kim", "Kim", "Ask me anything", null);
        // conversationWith returns the chat id that the message is then sent into from Kim's side.
        String chat = Screens.servers.api.conversationWith(Screens.uid, wid);
        Screens.servers.messaging.send("kim", chat, "Hello from Kim");
        s.awaitChatsStored();
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        // contains rather than equals, so an inbox row whose text holds the message along with
        // other text still matches.
        java.util.function.Predicate<TextView> row = t -> t.isShown() && t.getText().toString().contains("Hello from Kim");
        assertTrue(s.await(() -> !s.views(TextView.class, row).isEmpty()));
        s.click(s.views(TextView.class, row).get(0));
        assertTrue(s.top() instanceof WMessageFragment);
        View conversation = s.top().getView();
        // The search is limited to the conversation's own view and needs the exact text, so the
        // inbox row underneath cannot satisfy it.
        assertTrue(s.await(() -> !Screens.views(conversation, TextView.class,
                t -> t.isShown() && "Hello from Kim".contentEquals(t.getText())).isEmpty()));
    }

    /** The group page's tooltips were seen before, so back closes the page rather than a tooltip. */
    private static void tooltipsSeen() {
        // Both tooltip flags are set before the page opens; a test that calls this afterwards
        // would get no effect.
        WhisperPreferences.setHasShownFeedJoinTooltip(true);
        WhisperPreferences.setHasShownFeedPromoteTooltip(true);
    }

    /** The shown view on the top screen whose text is the given one (the home tabs below have their own). */
    private TextView onTop(String text) {
        // Only the top screen's view is searched, and only shown views whose whole text equals the
        // given text; null when none match.
        List<TextView> found = Screens.views(s.top().getView(), TextView.class, t -> t.isShown() && text.contentEquals(t.getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.idle();
    }

    @Test
    public void aGroupLeftFromItsMenuLeavesMyGroups() throws Exception {
        String gid = Screens.servers.api.seedGroup("Knitting circle", "yarn");
        // The user is made a member on the server before the app loads its groups, so the group
        // shows in the groups tab.
        Screens.servers.api.seedMember(gid, Screens.uid);
        tooltipsSeen();
        // my groups load again when the user comes back to the groups tab
        s.click(s.text("POPULAR"));
        s.click(s.text("GROUPS"));
        assertTrue(s.await(() -> s.text("Knitting circle") != null));
        s.click(s.text("Knitting circle"));
        // The page is kept so the test can later check that it is no longer the top screen.
        QrFeedFragment page = (QrFeedFragment) s.top();
        s.click(page.getView().findViewById(R.id.toolbar_overflow));
        s.click(onTop("Leave group"));
        confirm();
        // The group must be left on the server and the page closed; either alone keeps the wait
        // going.
        assertTrue(s.await(() -> !Screens.servers.api.isMember(gid, Screens.uid) && s.top() != page));
        // The app's own list of groups must no longer hold the group once it has been left.
        assertNull(SubscriptionsFragment.getFeedById(gid));
    }

    @Test
    public void reportingAGroupIsRecordedAndClosesItsPageOrSaysToTryAgain() throws Exception {
        String gid = Screens.servers.api.seedGroup("Loud club", "noise");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Loud club"));
        tooltipsSeen();
        View page = s.open("add_qr_feed_fragment", group).getView();
        // The next request to /feeds/flag answers 500 once, so the first report fails and the
        // second one goes through.
        Screens.servers.api.failNext("/feeds/flag", 500, 1);
        report(page);
        assertTrue(s.await(() -> "Oops, please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(s.top() instanceof QrFeedFragment);
        // The failed attempt must leave no report recorded on the server.
        assertFalse(Screens.servers.api.isReported(gid, Screens.uid));
        report(page);
        assertTrue(s.await(() -> !(s.top() instanceof QrFeedFragment)));
        assertTrue(Screens.servers.api.isReported(gid, Screens.uid));
    }

    private void report(View page) {
        s.click(page.findViewById(R.id.toolbar_overflow));
        s.click(onTop("Report group"));
        confirm();
    }

    private static Location at(double lat, double lon) {
        // The fix carries the GPS provider, the same provider deviceAt stores it under.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /**
     * Puts the device at the place (moved later through the returned LocationManager) with the location
     * permission granted, behind the fused provider of a device with Play services, which answers with
     * the LocationManager's fix; the app then takes its location as its feeds ask for it.
     */
    private LocationManager deviceAt(Location place) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so whichever one the app checks passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
        // freshFixes is a static counter, so it is zeroed here so each test counts only its own
        // fresh fixes.
        FusedLocationFromDevice.freshFixes = 0;
        // Publishing this event makes the app fetch its location now instead of waiting for a feed
        // to ask.
        EventBus.publishEvent("request_refresh_last_location");
        s.idle();
        return manager;
    }

    /** Opens the locked school's page as someone who has not opened it yet: it shows locked. */
    private void openLocked(String gid, String name) throws Exception {
        Bundle group = new Bundle();
        // Locked pages are opened with the "school" type; the other group pages use "group".
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "school", name));
        s.open("add_qr_feed_fragment", group);
        assertTrue(s.await(() -> !s.views(LockedPreorderedPoiView.class, View::isShown).isEmpty()));
    }

    private boolean unlocked(String gid) {
        // Unlocking needs both sides: membership on the server and the locked view gone from the
        // screen.
        return Screens.servers.api.isMember(gid, Screens.uid) && s.views(LockedPreorderedPoiView.class, View::isShown).isEmpty();
    }

    @Test
    public void aLockedGroupUnlocksFromInsideItOnceLocationIsAllowed() throws Exception {
        String gid = Screens.servers.api.seedLockedGroup("Lake school", 45.00, -93.00, 5);
        // Fine location is marked as not permanently denied, so the Allow location tap ends in a
        // permission request the test can read back.
        WhisperPreferences.setPermissionPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION, false);
        openLocked(gid, "Lake school");
        s.click(onTop("Allow location"));
        // Reads back the last permission request the activity made, to check it and to answer it
        // with the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(s.controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The device is placed at the school before the grant arrives, so the app has a fix once
        // it gets permission; it sits 0.01 degrees off the centre on both axes and the test
        // expects that to count as inside.
        deviceAt(at(45.01, -93.01));
        // The grant is delivered by hand with the request's own code and permissions, as the
        // system would deliver it.
        s.controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        s.idle();
        s.click(onTop("I am here now"));
        assertTrue(s.await(() -> unlocked(gid)));
    }

    @Test
    public void aLockedGroupRefusesALocationOutsideItAndUnlocksOnceTheDeviceIsInside() throws Exception {
        String gid = Screens.servers.api.seedLockedGroup("Bay school", 37.80, -122.40, 5);
        // The device starts 0.8 degrees of latitude, about 89 km, north of the school's centre,
        // which the test expects to be refused.
        LocationManager manager = deviceAt(at(38.60, -122.40));
        openLocked(gid, "Bay school");
        // refused: the app asks the device for a new fix, the same one, and asks the server no more
        s.click(onTop("I am here now"));
        // One refusal leads to exactly one fresh fix being asked of the device.
        assertTrue(s.await(() -> FusedLocationFromDevice.freshFixes == 1));
        assertFalse(unlocked(gid));
        // the button comes back when the wait for the unlock runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Oops, please try again.", ShadowToast.getTextOfLatestToast());
        // inside now: refused on the app's old fix, then unlocked with the new one
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(37.81, -122.41));
        s.click(onTop("I am here now"));
        assertTrue(s.await(() -> unlocked(gid)));
        // Two fresh fixes in all: one after the first refusal and one after the refusal on the old
        // fix that the second tap starts with.
        assertEquals(2, FusedLocationFromDevice.freshFixes);
    }

    @Test
    public void aSchoolNotOpenYetTakesARequestToHearWhenItOpens() throws Exception {
        String gid = Screens.servers.api.seedUnopenedSchool("Hill school");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "school", "Hill school"));
        s.open("add_qr_feed_fragment", group);
        // Button texts come from the app's resources, so the test does not depend on the wording
        // in any one language.
        String unlock = s.root().getContext().getString(R.string.locked_button_text);
        assertTrue(s.await(() -> onTop(unlock) != null));
        s.click(onTop(unlock));
        assertTrue(s.await(() -> onTop(s.root().getContext().getString(R.string.locked_noty_poi_text_2)) != null));
    }

    /** The phone's contacts, as the contacts provider serves their phone numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returns true to report the provider created; it keeps no state.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Insert, delete and update change nothing; the tests only read.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Bob Roy", "555 010 3000"});
            // This number is written with a country code, spaces, parentheses and a dash, so the
            // invite shows how numbers are cleaned before sending.
            c.addRow(new Object[]{"Ann Lee", "+1 (555) 010-2000"});
            return c;
        }
    }

    @Test
    public void groupInviteTabInvitesTheChosenContactsAnonymously() throws Exception {
        // Registers PhoneContacts under the contacts authority so that contact queries in the app
        // reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String gid = Screens.servers.api.seedGroup("Choir", "songs");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "group", "Choir"));
        View page = s.open("add_qr_feed_fragment", group).getView();
        // The promote button brings up the promote tab, and the invite button is looked up inside
        // that tab.
        s.click(page.findViewById(R.id.feed_header_promote_button));
        s.click(page.findViewById(R.id.feed_promote_tab).findViewById(R.id.invite_button));
        assertTrue(s.top() instanceof AnonymouslyInviteFragment);
        assertTrue(s.await(() -> s.text("Ann Lee") != null));
        // Only Ann Lee is chosen; Bob Roy stays unselected and must not be sent.
        s.click(s.text("Ann Lee"));
        s.click(s.top().getView().findViewById(R.id.send_button));
        assertTrue(s.await(() -> !Screens.servers.api.anonymousInvites(gid).isEmpty()));
        JsonObject invite = Screens.servers.api.anonymousInvites(gid).get(0);
        // Only Ann Lee's number is sent, reduced to its digits: "+1 (555) 010-2000" becomes
        // 15550102000.
        assertEquals("[\"15550102000\"]", invite.get("phone_numbers").toString());
        // The invite also carries the inviting user's uid.
        assertEquals(Screens.uid, invite.get("uid").getAsString());
    }
}
