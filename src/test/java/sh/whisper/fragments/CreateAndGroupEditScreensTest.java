/*
 * Drives the app's create, group create and edit, invite, school search, camera and gallery
 * screens as a user would, then checks what reached the in-process server's tables. Before each
 * test the static joined-groups map is emptied, because it outlives a test. postEarlier seeds
 * posts whose images the background search can find; openCreate, writeAndPreview and post are
 * called in that order to write and send a whisper. stored and table read the server's private
 * maps by reflection. The nested shadows replace the photo library, content resolver, camera and
 * JPEG quality levels, and a test selects them through @Config.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.Manifest;
import android.media.CameraProfile;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.ui.LockedPreorderedPoiView;
import sh.whisper.ui.TribeHeaderCenterCropTransformation;
import sh.whisper.ui.WFeedListCell;
import sh.whisper.ui.WhisperEditView;

/** The create, group edit, invite, story, web, chat, feedback and profile screens, opened as their users open them. */
public class CreateAndGroupEditScreensTest extends ScreensTest {

    /** The test's new user is in no group yet: the groups an earlier test joined stay in the process's memory. */
    @Before
    public void noGroupsJoined() throws Exception {
        // The field is static, so get(null) reads it; clearing the map means no group an earlier
        // test joined shows as joined here.
        Field joined = SubscriptionsFragment.class.getDeclaredField("feedsById");
        joined.setAccessible(true);
        ((Map<?, ?>) joined.get(null)).clear();
    }

    @Test
    public void createButtonPostsTextOverASearchedBackground() throws Exception {
        // postEarlier returns the URL baseUrl + "/img/" + wid, which the search result views carry
        // as their tag and which the new post must carry as its url.
        String background = postEarlier("Sunset over the pier");
        String video = postEarlier("Driftwood on the shore");
        JsonObject assets = new JsonObject(); // the server has it as a video
        assets.addProperty("video_url", video + ".mp4");
        // stored returns the live JsonObject in the server's map, so adding assets and media_type
        // changes what later answers about this whisper contain.
        stored("whispers", Screens.servers.api.widOf("Driftwood on the shore")).add("assets", assets);
        stored("whispers", Screens.servers.api.widOf("Driftwood on the shore")).addProperty("media_type", "video");

        s.open("add_whisper_create_fragment", new Bundle());
        WhisperCreateFragment create = (WhisperCreateFragment) s.top();
        View page = create.getView();
        // The text field is the first EditText that is shown on the page.
        Screens.views(page, EditText.class, View::isShown).get(0).setText("Nobody knows I sing");
        s.idle();
        s.click(page.findViewById(R.id.button_next));
        // Next moves to the background step; the search button there opens the search field.
        s.click(page.findViewById(R.id.search_button));
        EditText search = page.findViewById(R.id.edit_text_search);
        search.setText("driftwood");
        // Enter submits the query; no button is clicked for it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // the search starts on videos: the video plays in its page's frame
        assertTrue(s.await(() -> page.findViewWithTag(video) != null
                && ((ViewGroup) page.findViewWithTag(video).findViewById(R.id.whisper_video_frame)).getChildCount() > 0));
        // A second search: the field opens again for a new query.
        s.click(page.findViewById(R.id.search_button));
        search.setText("sunset");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // the server has no video of a sunset
        String none = page.getContext().getString(R.string.search_images_no_results);
        assertTrue(s.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
        // The toggle switches the search from videos to images, where the earlier post's image
        // turns up under its URL tag.
        s.click(page.findViewById(R.id.image_filter_toggle));
        assertTrue(s.await(() -> page.findViewWithTag(background) != null));
        s.click(page.findViewById(R.id.button_next));
        // The second Next posts; the condition holds once the server has a whisper with this text.
        assertTrue(s.await(() -> Screens.servers.api.widOf("Nobody knows I sing") != null));
        assertEquals(background, stored("whispers", Screens.servers.api.widOf("Nobody knows I sing")).get("url").getAsString());
        // the post's feed takes the create screen's place: Back returns home
        assertTrue(s.await(() -> s.top() instanceof SingleFeedViewFragment));
        s.open("on_back_pressed", null);
        assertTrue(s.top() instanceof HomeFragment);
    }

    @Test
    public void groupIsCreatedWithAHeaderImageEditedAndInvitedTo() throws Exception {
        String image = postEarlier("Owls at midnight");
        Bundle cell = new Bundle();
        cell.putString("create_source", "tribes");
        // With create_source "tribes" this opens the group create screen, and the result is cast
        // to FeedCreateFragment.
        FeedCreateFragment create = (FeedCreateFragment) s.open("add_feed_create_fragment", cell);
        View page = create.getView();
        ((EditText) page.findViewById(R.id.feed_header_title)).setText("Lantern makers");
        // Creating takes two presses: the condition in between needs the button shown again with
        // the create_button label, and only the second press leads to the group's page.
        s.click(page.findViewById(R.id.button_create));
        assertTrue(s.await(() -> page.findViewById(R.id.button_create).isShown()
                && create.getString(R.string.create_button).contentEquals(((TextView) page.findViewById(R.id.button_create)).getText())));
        s.click(page.findViewById(R.id.button_create));
        assertTrue(s.await(() -> s.top() instanceof QrFeedFragment));
        // The new page's wfeed_key argument carries the group's feed key, which indexes the
        // server's groups table.
        JsonObject group = stored("groups", ((WFeed) s.top().getArguments().getParcelable("wfeed_key")).getFeedKey());
        assertEquals("Lantern makers", group.get("name").getAsString());
        // No image was picked, yet the header is the earlier post's image, so the screen fills it
        // in from the server's image search.
        assertEquals(image, group.get("image_url").getAsString());

        Bundle edit = new Bundle();
        // The edit reuses the same WFeed; edit_source "description" opens the screen to edit the
        // description.
        edit.putParcelable("feed", (WFeed) s.top().getArguments().getParcelable("wfeed_key"));
        edit.putString("edit_source", "description");
        Fragment editing = s.open("add_feed_create_fragment", edit);
        View editPage = editing.getView();
        ((EditText) editPage.findViewById(R.id.feed_header_description)).setText("We stay up");
        s.click(editPage.findViewById(R.id.button_create));
        // the page closes (pops the top screen) once the app has the server's answer
        assertTrue(s.await(() -> "We stay up".equals(group.get("description").getAsString()) && s.top() != editing));

        // the whisper popup's invite: the user's own groups, one picked
        String wid = Screens.servers.api.seedWhisper("ivy", "Ivy", "I make lanterns", null);
        Bundle invite = new Bundle();
        invite.putString("wid", wid);
        View invitePage = s.open("add_invite_to_group_fragment", invite).getView();
        // Matches a group cell only while it is shown and holds a TextView reading the group's
        // name.
        Predicate<WFeedListCell> lanternMakers = c -> c.isShown()
                && !Screens.views(c, TextView.class, t -> "Lantern makers".contentEquals(t.getText())).isEmpty();
        assertTrue(s.await(() -> !Screens.views(invitePage, WFeedListCell.class, lanternMakers).isEmpty()));
        s.click(Screens.views(invitePage, WFeedListCell.class, lanternMakers).get(0));
        s.click(invitePage.findViewById(R.id.done_button));
        Map<?, ?> invited = table("invitedByUid");
        // String.valueOf turns a missing entry into "null", so the condition is false, not a
        // NullPointerException, until the invite lands under the group's feed_id.
        assertTrue(s.await(() -> String.valueOf(invited.get("ivy")).contains(group.get("feed_id").getAsString())));
    }

    @Test
    public void panoramaAsAGroupHeaderIsCroppedToTheHeaderBand() {
        Rect crop = new Rect();
        // The transformation writes the region it keeps into the crop rect and scales the 2000 by
        // 400 panorama to a width of 1080.
        Bitmap header = new TribeHeaderCenterCropTransformation(crop, 1080)
                .transform(Bitmap.createBitmap(2000, 400, Bitmap.Config.ARGB_8888));
        // The kept region must lie inside the source bitmap's bounds.
        assertTrue(new Rect(0, 0, 2000, 400).contains(crop));
        assertEquals(1080, header.getWidth());
        // The height is checked with a tolerance of 2 pixels either way.
        assertEquals(388, header.getHeight(), 2);
    }

    @Test
    public void schoolSearchJoinsTheSchoolAndOpensItsPage() throws Exception {
        String school = Screens.servers.api.seedLockedGroup("Lincoln High", 45.00, -93.00, 5); // joined as a preorder
        View page = s.open("add_school_search_fragment", null).getView();
        EditText search = page.findViewById(R.id.edit_text_search);
        // From three letters on, typing alone starts the search; nothing is submitted.
        search.setText("Lincoln"); // typing searches from three letters
        ListView results = page.findViewById(R.id.list_view_search_results);
        assertTrue(s.await(() -> results.getAdapter().getCount() > 0));
        // Clicking the first result with a null view asks for confirmation in a dialog.
        results.performItemClick(null, 0, 0);
        s.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(s.await(() -> Screens.servers.api.isMember(school, Screens.uid)));
        assertTrue(s.await(() -> s.top() instanceof QrFeedFragment));
        // its page shows it locked until the user unlocks it there
        assertTrue(s.await(() -> !Screens.views(s.top().getView(), LockedPreorderedPoiView.class, View::isShown).isEmpty()));
    }

    @Test
    @Config(shadows = {PhoneCamera.class, PhoneCameraProfile.class, DeviceContentResolver.class})
    public void cameraButtonPostsTheTakenPhoto() throws Exception {
        // Without the camera permission the camera button would not open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Only this back-facing camera, id 0, is registered, which is why the switch button is
        // disabled below.
        ShadowCamera.addCameraInfo(0, back);
        View page = writeAndPreview(openCreate(), "My cat judges me");
        s.click(page.findViewById(R.id.button_camera));
        // The camera is a child fragment of the top screen, found by its tag.
        View camera = s.top().getChildFragmentManager().findFragmentByTag("CameraFragment").getView();
        // Until its surface exists the preview has no surface to show, so showSurface hands it
        // one.
        showSurface(camera.findViewById(R.id.camera_preview));
        assertFalse(camera.findViewById(R.id.button_switch_camera).isEnabled()); // one camera: nothing to switch to
        s.click(camera.findViewById(R.id.button_capture));
        // The photo taken shows up as an edit view tagged with a .jpg path and holding an image.
        assertTrue(s.await(() -> !Screens.views(page, WhisperEditView.class,
                v -> String.valueOf(v.getTag()).endsWith(".jpg") && v.hasImage()).isEmpty()));
        post(page);
        // The centre pixel must be red, the colour PhoneCamera's photo has; centre returns 0 until
        // the upload lands, so the condition stays false until then.
        assertTrue(s.await(() -> centre(uploaded(Screens.servers.api.widOf("My cat judges me"))) == Color.RED));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraReturnsToThePreviewWithAMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View page = writeAndPreview(openCreate(), "Can't catch this");
        s.click(page.findViewById(R.id.button_camera));
        // BusyCamera makes opening the camera throw, so no camera fragment is added.
        assertNull(s.top().getChildFragmentManager().findFragmentByTag("CameraFragment"));
        assertEquals(page.getContext().getString(R.string.qc_camera_error), ShadowToast.getTextOfLatestToast());
        // The status goes back to the preview's text.
        assertTrue(page.getContext().getString(R.string.qc_status_preview)
                .contentEquals(((TextView) page.findViewById(R.id.text_view_status)).getText()));
    }

    @Test
    @Config(shadows = DeviceContentResolver.class)
    public void galleryButtonPostsThePickedPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registers PhotoLibrary under MediaStore's authority so the app's gallery queries reach
        // it.
        Robolectric.setupContentProvider(PhotoLibrary.class, MediaStore.AUTHORITY);
        View page = writeAndPreview(openCreate(), "Best day of the summer");
        s.click(page.findViewById(R.id.button_gallery));
        // Nothing has been inserted yet, so the gallery shows its no-images view.
        assertTrue(page.findViewById(R.id.text_view_no_images).isShown()); // an empty library
        s.click(page.findViewById(R.id.button_back));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The first insert gets id 1, so photo is the images collection URI with /1 appended.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // the photo's bytes (Robolectric opens a provider's files through descriptors this JVM won't let it close)
        byte[] beach = PhoneCamera.photo(Color.GREEN);
        // Reads of the photo's URI return these green JPEG bytes.
        shadowOf(resolver).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(beach));
        s.click(page.findViewById(R.id.button_gallery));
        GridView grid = page.findViewById(R.id.gridview_gallery);
        // The gallery's query now lists the single inserted row.
        assertTrue(s.await(() -> grid.getAdapter().getCount() == 1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(s.await(() -> !Screens.views(page, WhisperEditView.class,
                v -> photo.getPath().equals(v.getTag()) && v.hasImage()).isEmpty()));
        post(page);
        // The uploaded image must have a green centre, the colour of the inserted photo.
        assertTrue(s.await(() -> centre(uploaded(Screens.servers.api.widOf("Best day of the summer"))) == Color.GREEN));
    }

    @Test
    public void taggerPostsToThePickedGroup() throws Exception {
        String gid = Screens.servers.api.seedGroup("Night knitters", "purl after dark");
        View groupPage = openTribePage(gid, "Night knitters");
        assertTrue(s.await(() -> groupPage.findViewById(R.id.join_button).isShown()));
        // Joining from the group's page makes the group one of the user's, so the create screen
        // can offer it.
        s.click(groupPage.findViewById(R.id.join_button));
        assertTrue(s.await(() -> Screens.servers.api.isMember(gid, Screens.uid)));
        // Back leaves the group's page before the create screen is opened.
        s.open("on_back_pressed", null);

        View page = openCreate();
        // Group cells carry their WFeed as the view tag; this matches the one titled with the
        // group's name.
        Predicate<View> knitters = v -> v.getTag() instanceof WFeed && "Night knitters".equals(((WFeed) v.getTag()).getTitle());
        assertTrue(s.await(() -> !Screens.views(page, View.class, knitters).isEmpty()));
        s.click(page.findViewById(R.id.button_next)); // nothing picked yet: the screen stays
        // The tagger child fragment is still visible after Next with no group picked.
        assertTrue(s.top().getChildFragmentManager().findFragmentByTag("FeedTaggerFragment").isVisible());
        s.click(Screens.views(page, View.class, knitters).get(0));
        s.click(page.findViewById(R.id.button_next));
        writeAndPreview(page, "Dropped a stitch at 3am");
        post(page);
        assertTrue(s.await(() -> Screens.servers.api.widOf("Dropped a stitch at 3am") != null));
        // The whisper's feed_id on the server is the picked group's id.
        assertEquals(gid, stored("whispers", Screens.servers.api.widOf("Dropped a stitch at 3am")).get("feed_id").getAsString());
    }

    @Test
    public void taggerFromATribePageHasTheTribePicked() throws Exception {
        String gid = Screens.servers.api.seedGroup("Dawn rowers", "on the river at six");
        View groupPage = openTribePage(gid, "Dawn rowers");
        // The tribe page's own create button opens the create screen with this tribe already
        // picked.
        s.click(groupPage.findViewById(R.id.create_button));
        View page = s.top().getView();
        // Matched by feed key, since the WFeed of the tribe page carries gid.
        Predicate<View> rowers = v -> v.getTag() instanceof WFeed && gid.equals(((WFeed) v.getTag()).getFeedKey());
        assertTrue(s.await(() -> !Screens.views(page, View.class, rowers).isEmpty()));
        s.click(page.findViewById(R.id.button_next)); // the tribe is picked: on to the text, the picker closed
        assertNull(s.top().getChildFragmentManager().findFragmentByTag("FeedTaggerFragment"));
        writeAndPreview(page, "Six sharp, fog on the water");
        post(page);
        // the app lists the tribe as joined at once: the server has the poster as a member too
        assertTrue(s.await(() -> Screens.servers.api.isMember(gid, Screens.uid)));
        ((Set<?>) table("membersByGroup").get(gid)).remove(Screens.uid); // the user is the same in every test
    }

    @Test
    public void taggerTurnedBeforeThePlacesCameAsksForThemAgain() throws Exception {
        String gid = Screens.servers.api.seedGroup("Harbour swimmers", "cold water at dawn");
        View groupPage = openTribePage(gid, "Harbour swimmers");
        // the places the app kept from an earlier post
        WhisperPreferences.setCreatePlacesJson("{\"sections\":[{\"section_name\":\"Nearby\",\"items\":"
                + "[{\"id\":\"p1\",\"feed_type\":\"poi\",\"name\":\"Old pier\",\"displayname\":\"Old pier\"}]}]}");
        Predicate<View> swimmers = v -> v.getTag() instanceof WFeed && gid.equals(((WFeed) v.getTag()).getFeedKey());
        // Holding the server's whispers map as a lock across the click and the recreate keeps any
        // server work that synchronizes on that map waiting until the screen has been rebuilt.
        synchronized (table("whispers")) { // the server is slow with the places: the phone is turned meanwhile
            s.click(groupPage.findViewById(R.id.create_button));
            // The stored place shows at once, before the server has answered.
            assertTrue(s.text("Old pier") != null);
            // Recreating the activity is what turning the phone does.
            s.controller.recreate();
            s.idle();
        }
        // After the lock is released the recreated screen asks for the places again and lists the
        // tribe.
        assertTrue(s.await(() -> !s.views(View.class, swimmers).isEmpty()));
    }

    /** Makes the seeded group a tribe and opens its page. */
    private View openTribePage(String gid, String name) throws Exception {
        // With type "tribe" the server answers this group as a tribe.
        stored("groups", gid).addProperty("type", "tribe");
        Bundle group = new Bundle();
        group.putParcelable("wfeed_key", new WFeed(W.WType.WPoi, gid, "tribe", name));
        return s.open("add_qr_feed_fragment", group).getView();
    }

    /** The home screen's create button. */
    private View openCreate() {
        // The create button sits on the activity's root view, not on the top screen's view.
        s.click(s.root().findViewById(R.id.main_activity_create_button));
        return s.top().getView();
    }

    /** Text and Next: the screen shows the text over a suggested background. */
    private View writeAndPreview(View page, String text) throws Exception {
        Screens.views(page, EditText.class, View::isShown).get(0).setText(text);
        s.idle();
        s.click(page.findViewById(R.id.button_next));
        TextView status = page.findViewById(R.id.text_view_status);
        // The status line reads the preview text once the suggested background is shown.
        assertTrue(s.await(() -> page.getContext().getString(R.string.qc_status_preview).contentEquals(status.getText())));
        return page;
    }

    /** Post, after a look at the preview (the pager's image loads finish). */
    private void post(View page) throws InterruptedException {
        s.settle(1000);
        // On the preview, Next posts the whisper.
        s.click(page.findViewById(R.id.button_next));
    }

    /** The window gives the preview its surface, as a device does once the view is shown (Robolectric's has none). */
    private void showSurface(SurfaceView preview) {
        // The holder returns a new Surface on each call, which the preview's callbacks receive as
        // the window's surface.
        ShadowSurfaceView.FakeSurfaceHolder window = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };
        // Iterating a copy of the callback list means a callback that adds or removes callbacks
        // during the loop does not disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(window);
            // The surface takes the view's current size in both dimensions.
            c.surfaceChanged(window, PixelFormat.OPAQUE, preview.getWidth(), preview.getHeight());
        }
        s.idle();
    }

    /** The image uploaded for the whisper, or null. */
    private static byte[] uploaded(String wid) {
        try {
            // A null wid or a whisper without an upload gives null; table's checked exception
            // becomes an AssertionError, so this method declares none.
            return wid == null ? null : (byte[]) table("images").get(wid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The colour at the image's centre, each channel rounded to 0 or 255 (JPEG shifts them a little), or 0. */
    private static int centre(byte[] jpeg) {
        if (jpeg == null) return 0;
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Integer division sorts each channel into halves: 250 / 128 * 255 = 255, while 3 / 128 *
        // 255 = 0.
        return Color.rgb(Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    /** The phone's photo library (MediaStore's images), which Robolectric has no provider for. */
    public static class PhotoLibrary extends ContentProvider {
        /**
         * A row's id is its index plus one, and rows are never removed.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The first insert gets _ID 1, the second 2; DATE_ADDED is in seconds.
            row.put(BaseColumns._ID, rows.size() + 1);
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            row.put(MediaStore.Images.Media.ORIENTATION, 0);
            rows.add(row);
            // The returned URI ends in the new row's id, equal to the list's new size.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /** The collection newest first, or one image by its id; no scan is running. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            // A path outside the images collection gets an empty cursor that still has the
            // asked-for columns.
            if (!uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) return c;
            // Walking back from the last row lists the newest insert first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                // For an item URI, rows whose id differs from the URI's are skipped, so at most
                // one row comes back.
                if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && ContentUris.parseId(uri) != i + 1) continue;
                Object[] values = new Object[projection.length];
                // Columns the row lacks come back as null.
                for (int k = 0; k < projection.length; k++) values[k] = rows.get(i).get(projection[k]);
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The id indexes the list after subtracting one; an id never inserted throws
            // IndexOutOfBoundsException.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.MIME_TYPE);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A device's content resolver finds no provider for a plain path and throws, so the app's upload
     * falls back to reading the file; Robolectric's answers a stream that fails on the first read.
     */
    @Implements(ContentResolver.class)
    public static class DeviceContentResolver extends ShadowContentResolver {
        @Implementation
        @Override
        protected InputStream openInputStream(Uri uri) throws FileNotFoundException {
            // A URI built from a plain path has no scheme; throwing here makes the app read the
            // file.
            if (uri.getScheme() == null) throw new FileNotFoundException("No content provider: " + uri);
            // URIs with a scheme go to Robolectric's resolver.
            return super.openInputStream(uri);
        }
    }

    /** A camera another app holds: opening it fails, as a device's camera service answers. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Throwing from open is how the app sees an unavailable camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The phone's JPEG quality levels, which Robolectric's media library has none of. */
    @Implements(CameraProfile.class)
    public static class PhoneCameraProfile {
        @Implementation
        protected static int getJpegEncodingQualityParameter(int cameraId, int quality) {
            // Quality 0 gives 70, 1 gives 85, 2 gives 95; any other value throws
            // ArrayIndexOutOfBoundsException.
            return new int[]{70, 85, 95}[quality];
        }
    }

    /** The phone's camera hardware, which Robolectric's camera leaves out: it focuses and takes a red photo. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Robolectric injects the real Camera here, and it is passed back to the callbacks.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Posting to the main looper runs the callback after autoFocus returns, reporting a
            // successful focus.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // The shutter callback runs before the JPEG callback; the raw and postview callbacks
            // are never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                shutter.onShutter();
                jpeg.onPictureTaken(photo(Color.RED), camera);
            });
        }

        /** A plain photo of one colour, as a camera writes it (a JPEG with its EXIF orientation). */
        static byte[] photo(int color) {
            try {
                // The 640 by 480 bitmap is filled with the single colour before compression.
                Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                b.eraseColor(color);
                File f = File.createTempFile("photo", ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    // JPEG at quality 90 shifts the colour slightly, which centre's rounding
                    // absorbs.
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                // The orientation tag is set to "1" and saved into the file, so the bytes carry
                // EXIF data.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
                exif.saveAttributes();
                // The bytes are read from the temp file after the EXIF rewrite, so they include
                // the tag.
                return Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                // IOException becomes unchecked so callers such as the lambdas above need no
                // throws clause.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A whisper posted earlier by the app: the servers' image searches find the images already posted. */
    private String postEarlier(String text) throws Exception {
        W earlier = new W();
        earlier.text = text;
        // The post goes through WhisperAddManager as the app sends it; the empty callback ignores
        // the result.
        WhisperAddManager.getInstance().createWhisper(earlier, (id, success, data) -> { });
        // The condition holds once the server has stored a whisper with this text.
        assertTrue(s.await(() -> Screens.servers.api.widOf(text) != null));
        // The returned URL matches the tag the search results carry, as the first test uses it.
        return Screens.servers.api.baseUrl() + "/img/" + Screens.servers.api.widOf(text);
    }

    private static JsonObject stored(String table, String id) throws Exception {
        // The row is returned live, not copied, so changes to it reach the server's map.
        return (JsonObject) table(table).get(id);
    }

    private static Map<?, ?> table(String name) throws Exception {
        // The field is looked up by name on the api object's class and read after setAccessible; a
        // wrong name throws NoSuchFieldException.
        Field f = Screens.servers.api.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Map<?, ?>) f.get(Screens.servers.api);
    }
}
