/*
 * Runs one runtime-permission request for a single Permission from a Context, which must be an
 * Activity unless a Fragment is given. checkPermission reports an existing grant straight to the
 * listener. Otherwise it shows the optional rationale dialog and then either asks the system, or
 * offers to open app settings when WhisperPreferences says the permission was permanently denied.
 * The host must forward onRequestPermissionsResult and onActivityResult, and each returns true
 * only when the request code is this instance's. Outcomes go to the listener, analytics and
 * EventBus, and they update the stored permanently-denied flag.
 */
package sh.whisper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.Logger2;

public class PermissionManager
{
    /**
     * Callbacks for the outcome; onPermissionGranted also fires straight from checkPermission when
     * the permission is already held, with no system request.
     */
    public interface PermissionResultListener
    {
        void onPermissionGranted(Permission permission);

        void onPermissionDenied(Permission permission);
    }

    /**
     * Pairs a manifest permission string with the display name inserted into the settings-prompt
     * text; toString and the name field give the manifest string passed to the system.
     */
    public enum Permission
    {
        FINE_LOCATION(FINE_LOCATION_PERMISSION, "Precise Location"),
        COARSE_LOCATION(COARSE_LOCATION_PERMISSION, "Approximate Location"),
        CAMERA(CAMERA_PERMISSION, "Camera"),
        STORAGE(STORAGE_PERMISSION, "Storage"),
        @RequiresApi(api = Build.VERSION_CODES.TIRAMISU) IMAGES(IMAGES_PERMISSION, "Images"),
        @RequiresApi(api = Build.VERSION_CODES.TIRAMISU) NOTIFICATIONS(NOTIFICATIONS_PERMISSION,
                "Notifications");

        Permission(String permission, String displayName)
        {
            name = permission;
            this.displayName = displayName;
        }

        String name;

        String displayName;

        @Override
        public String toString()
        {
            return name;
        }
    }

    private static final String TAG = "PermissionManager";

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    private static final String FINE_LOCATION_PERMISSION =
            Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION_PERMISSION =
            Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String STORAGE_PERMISSION =
            Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String IMAGES_PERMISSION =
            Manifest.permission.READ_MEDIA_IMAGES;
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String NOTIFICATIONS_PERMISSION =
            Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Shared by all instances and bumped once per construction, so the first instance gets 1000
     * for both codes and the second gets 1001; the two codes come back through different host
     * callbacks, so equal values do not clash.
     */
    private static int nextAppSettingsRequestCode = 1000;
    private static int nextRequestCode = 1000;

    private Context mContext;
    private Fragment mFragment;
    private int appSettingsRequestCode;
    private int requestCode;
    private Permission mPermission;
    private CharSequence mRationale;
    private PermissionResultListener mListener;

    public PermissionManager(@NonNull Context context, @NonNull Permission permission,
            CharSequence rationale, @NonNull PermissionResultListener listener)
    {
        // With no Fragment, requests and the settings screen go through the Context cast to
        // Activity.
        this(context, null, permission, rationale, listener);
    }

    public PermissionManager(@NonNull Context context, Fragment fragment,
            @NonNull Permission permission, CharSequence rationale,
            @NonNull PermissionResultListener listener)
    {
        mContext = context;
        mFragment = fragment;
        mPermission = permission;
        mRationale = rationale;
        mListener = listener;
        appSettingsRequestCode = nextAppSettingsRequestCode++;
        requestCode = nextRequestCode++;
    }

    /**
     * Picks the analytics event from the stored permanently-denied flag, so
     * onRequestPermissionsResult sets that flag before calling here.
     */
    private void handlePermissionDenied()
    {
        Logger2.d(TAG, "handlePermissionDenied - " + mPermission.name);

        if (mListener != null)
        {
            mListener.onPermissionDenied(mPermission);
        }

        if (WhisperPreferences.isPermissionPermanentlyDenied(mPermission.name))
        {
            WhisperAnalytics.trackEvent2(
                    "Permission Denied Permanently",
                    new Pair<>("extra", mPermission.name));
        } else
        {
            WhisperAnalytics.trackEvent2("Permission Denied",
                    new Pair<>("extra", mPermission.name));
        }
        EventBus.dispatchEvent("permission_denied", mPermission.name, null);
    }

    private void handlePermissionGranted(boolean fromAppSettings)
    {
        Logger2.d(TAG, "handlePermissionGranted - " + mPermission.name);

        if (mListener != null)
        {
            mListener.onPermissionGranted(mPermission);
        }

        WhisperAnalytics.trackEvent2(
                fromAppSettings ? "Permission Granted From Settings" : "Permission Granted",
                new Pair<>("extra", mPermission.name));
        // Clearing the flag lets the next requestPermission show the system dialog again instead
        // of the settings prompt.
        WhisperPreferences.setPermissionPermanentlyDenied(mPermission.name, false);
        EventBus.dispatchEvent("permission_granted", mPermission.name, null);
    }

    private boolean isPermissionGranted()
    {
        boolean permissionGranted =
                ContextCompat.checkSelfPermission(mContext, mPermission.name)
                        == PackageManager.PERMISSION_GRANTED;
        Logger2.d(TAG, "isPermissionGranted - " + mPermission.name + " " + permissionGranted);
        return permissionGranted;
    }

    /**
     * Static check usable without an instance; below API 23 it uses PermissionChecker, which also
     * takes app-op state into account.
     */
    public static boolean hasPermission(Context context, Permission permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return PermissionChecker.checkSelfPermission(context, permission.name)
                    == PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            return ContextCompat.checkSelfPermission(context, permission.name)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean supportsRuntimePermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Takes one of three paths: the settings prompt if the permission is marked permanently
     * denied, the system request on API 23 and up, or nothing at all below API 23 when the flag is
     * not set, in which case the listener is not called.
     */
    private void requestPermission()
    {
        Logger2.d(TAG, "requestPermission - " + mPermission.name);

        if (WhisperPreferences.isPermissionPermanentlyDenied(mPermission.name))
        {
            // On API 33 and up a permanently denied notifications permission ends the flow
            // silently, with no prompt and no listener callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if (mPermission == Permission.NOTIFICATIONS)
                {
                    // No settings prompt for notifications on Android 13+
                    return;
                }
            }
            showAppSettingsPrompt();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (mFragment != null)
            {
                // The grant result comes back through the host's onRequestPermissionsResult,
                // matched against requestCode.
                mFragment.requestPermissions(new String[]{mPermission.name}, requestCode);
            } else
            {
                ((Activity) mContext).requestPermissions(new String[]{mPermission.name},
                        requestCode);
            }
            WhisperAnalytics.trackEvent2("Permission Requested",
                    new Pair<>("extra", mPermission.name));
        }
    }

    /**
     * The "Prompted" event is tracked whenever the dialog is shown, and "Opened" only when the
     * user confirms. The settings screen is started for a result with appSettingsRequestCode, so
     * the return lands in onActivityResult.
     */
    private void showAppSettingsPrompt()
    {
        DialogUtils.createConfirmDialog(mContext, null,
                        mContext.getString(R.string.permission_settings_instructions,
                                mPermission.displayName),
                        mContext.getString(R.string.open_settings_cta),
                        (dialogInterface, which) ->
                        {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + mContext.getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            if (mFragment != null)
                            {
                                mFragment.startActivityForResult(intent,
                                        appSettingsRequestCode);
                            } else
                            {
                                ((Activity) mContext).startActivityForResult(intent,
                                        appSettingsRequestCode);
                            }
                            WhisperAnalytics.trackEvent2("Permission Settings Opened",
                                    new Pair<>("extra", mPermission.name));
                        }, dialogInterface -> dialogInterface.dismiss()).show();
        WhisperAnalytics.trackEvent2("Permission Settings Prompted",
                new Pair<>("extra", mPermission.name));
    }

    /**
     * A null or empty rationale skips the dialog and requests at once; otherwise both dialog
     * callbacks lead to the request.
     */
    private void showRationale()
    {
        if (TextUtils.isEmpty(mRationale))
        {
            requestPermission();
        } else
        {
            Dialog dialog =
                    DialogUtils.createInfoDialog(mContext, null, mRationale,
                            mContext.getString(R.string.got_it_button),
                            (dialogInterface, which) -> retryRequest(),
                            (dialogInterface) -> retryRequest());
            // Not cancelable, so the user always gets past the rationale through the provided
            // callbacks.
            dialog.setCancelable(false);
            dialog.show();
            // Looked up after show(), once the dialog's content exists; LinkMovementMethod makes
            // any links in the rationale text clickable.
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null)
            {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private void retryRequest()
    {
        requestPermission();
    }

    /**
     * Entry point; call it on a fully built instance whose host forwards both result callbacks.
     */
    public void checkPermission()
    {
        if (isPermissionGranted())
        {
            mListener.onPermissionGranted(mPermission);
        } else
        {
            showRationale();
        }
    }

    /**
     * Only the settings round trip is handled here. A grant is reported with fromAppSettings set
     * to true, and a still-missing permission produces no listener callback.
     */
    public boolean onActivityResult(int requestCode)
    {
        Logger2.d(TAG, "onActivityResult - requestCode: " + requestCode
                + " mAppSettingsRequestCode: "
                + appSettingsRequestCode);
        if (appSettingsRequestCode == requestCode)
        {
            if (isPermissionGranted())
            {
                Logger2.d(TAG, "onActivityResult - permission granted");
                handlePermissionGranted(true);
            } else
            {
                Logger2.d(TAG, "onActivityResult - permission not granted");
            }

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * A matching request code is consumed (true) even when the arrays are empty, which happens
     * when the request is interrupted.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode,
            String permissions[],
            int[] grantResults)
    {
        if (this.requestCode == requestCode)
        {
            if (permissions.length > 0 && grantResults.length > 0)
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    // Only the entry for this instance's permission is acted on, and the loop
                    // stops at the first match.
                    if (permissions[i].equals(mPermission.name))
                    {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        {
                            handlePermissionGranted(false);
                        } else
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                // A denial with no rationale to show is treated as "don't ask
                                // again" and stored, so later requests go to the settings prompt.
                                if (!activity.shouldShowRequestPermissionRationale(
                                        mPermission.name))
                                {
                                    WhisperPreferences.setPermissionPermanentlyDenied(
                                            mPermission.name, true);
                                }
                            }
                            handlePermissionDenied();
                        }
                        break;
                    }
                }
            }

            return true;
        } else
        {
            return false;
        }
    }

}
