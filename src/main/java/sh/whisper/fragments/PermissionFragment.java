/*
 * Shows a rationale view or asks for one runtime permission, chosen by the subclass, once the host
 * activity is created. The subclass supplies the permission and receives the outcome through the
 * two abstract callbacks. A PermissionManager made in requestPermission drives the request. The
 * fragment's activity-result and permission-result callbacks forward to that manager, but only
 * after one has been made. The retry button and the saved "permanently denied" flag choose whether
 * the request runs or the rationale is shown.
 */
package sh.whisper.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.util.Logger2;

/**
 * This is a base permission fragment for handling runtime permissions.
 */
public abstract class PermissionFragment extends Fragment {
    private static final String TAG = "PermissionFragment";
    /**
     * Null until requestPermission runs; each call replaces it with a new manager, and the result
     * callbacks below only forward while it is set.
     */
    private PermissionManager permissionManager;
    /**
     * Filled from getPermission in both onCreate and onActivityCreated, so it is set before
     * requestPermission or the preference lookup use it.
     */
    protected PermissionManager.Permission permission;

    /**
     * Optional permission rationale layout view.
     */
    protected View rationaleLayout;

    /**
     * A flag indicating if the permission is granted.
     */
    protected boolean permissionGranted;


    /**
     * Attempt to request permission.
     *
     * @param f The permission fragment.
     */
    static void retryPermission(PermissionFragment f) {
        // Entry point for the retry button; unlike onActivityCreated it skips the
        // permanently-denied check and always asks again.
        f.requestPermission();
    }


    /**
     * Helper method to request permission.
     */
    private void requestPermission() {
        // The anonymous listener updates this fragment's rationale view and flag, then hands off
        // to the subclass hooks.
        permissionManager = new PermissionManager(getActivity(), this,
                permission, null,
                new PermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionDenied(PermissionManager.Permission permission) {
                        Logger2.d(TAG, "onPermissionDenied");

                        // The rationale view is optional in the layout, so each use is
                        // null-checked.
                        if (PermissionFragment.this.rationaleLayout != null) {
                            PermissionFragment.this.rationaleLayout.setVisibility(View.VISIBLE);
                        }

                        onPermissionDenied2();
                    }

                    @Override
                    public void onPermissionGranted(PermissionManager.Permission permission) {
                        Logger2.d(TAG, "onPermissionGranted");

                        // Only set to true here; the denial path leaves it as it was.
                        PermissionFragment.this.permissionGranted = true;

                        if (PermissionFragment.this.rationaleLayout != null) {
                            PermissionFragment.this.rationaleLayout.setVisibility(View.GONE);
                        }

                        onPermissionGranted2();
                    }
                });
        // Starts the check; the outcome comes back later through the listener above.
        permissionManager.checkPermission();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read again here so the preference lookup below uses the subclass's current answer.
        permission = getPermission();

        final View v = getView();
        if (v != null) {
            rationaleLayout = v.findViewById(R.id.permission_rationale_layout);

            final View retryPermissionButton = v.findViewById(R.id.button_permission);
            if (retryPermissionButton != null) {
                retryPermissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionFragment.retryPermission(PermissionFragment.this);
                    }
                });
            }

        }

        // A permission saved as permanently denied is not requested again; the rationale is shown
        // so the user can press retry.
        if (WhisperPreferences.isPermissionPermanentlyDenied(permission.toString())) {
            if (rationaleLayout != null) {
                rationaleLayout.setVisibility(View.VISIBLE);
            }

        } else {
            requestPermission();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d(TAG, "onActivityResult - " + requestCode);
        // Results that arrive before any request was made are only logged.
        if (permissionManager != null) {
            permissionManager.onActivityResult(requestCode);
        }
    }


    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = getPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards with the activity so the manager can act on the grant results it issued.
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when permission is denied.
     */
    protected abstract void onPermissionDenied2();


    /**
     * Called when permission is granted.
     */
    protected abstract void onPermissionGranted2();


    /**
     * Called when permission is being requested.
     *
     * @return A valid {@link PermissionManager.Permission} instance.
     */
    protected abstract PermissionManager.Permission getPermission();
}
