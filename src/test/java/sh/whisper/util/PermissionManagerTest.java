/*
 * Follows one camera permission through its whole cycle. The first check requests the permission;
 * a denied result marks it as permanently denied in WhisperPreferences; the next check shows a
 * dialog whose positive button opens the app's settings screen for a result; and the returned
 * result, once the permission is granted, reports it as granted and clears the flag. The listener
 * records each outcome, so the order denied then granted is checked at the end.
 */
package sh.whisper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.PermissionManager;
import sh.whisper.PermissionManager.Permission;
import sh.whisper.data.WhisperPreferences;

/** A permission asked for, denied for good, then granted from the app's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void aPermanentDenialSendsTheNextRequestToTheSettingsScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Clears any stored denial so that the first check makes a real request.
        WhisperPreferences.setPermissionPermanentlyDenied(Manifest.permission.CAMERA, false);
        List<String> heard = new ArrayList<>();
        PermissionManager manager = new PermissionManager(activity, Permission.CAMERA, null,
                new PermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionGranted(Permission permission) {
                        heard.add("granted");
                    }

                    @Override
                    public void onPermissionDenied(Permission permission) {
                        heard.add("denied");
                    }
                });

        manager.checkPermission();
        // The requested permission is read back from the activity, which supplies the request code
        // and names to feed into the result.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // One denied result is enough for the manager to mark the permission permanently denied
        // and tell the listener "denied".
        manager.onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(WhisperPreferences.isPermissionPermanentlyDenied(Manifest.permission.CAMERA));

        // With the flag set, a check opens the settings prompt instead of requesting again.
        manager.checkPermission();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers a button click through a handler message, so the looper must run
        // before the settings activity is recorded as started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Granting here stands in for the user turning the permission on in settings.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The manager claims its own request code, sees that the permission is now held, tells the
        // listener "granted" and clears the stored flag.
        assertTrue(manager.onActivityResult(settings.requestCode));
        assertEquals(List.of("denied", "granted"), heard);
        assertFalse(WhisperPreferences.isPermissionPermanentlyDenied(Manifest.permission.CAMERA));
    }
}
