/*
 * Builds the app's single activity: a root frame holds the navigator's screen container, with the
 * in-app notification strip on top, and the navigator singleton is attached to that container. The
 * launch intent is handled only in onPostCreate on a fresh start, and later intents in
 * onNewIntent; links are first turned into notification extras, then passed to the notification
 * handler. Permission and activity results go to the navigator first and reach the
 * notification-permission helper only when the navigator does not claim them. The version check
 * and the rate-app event both reach the UI through runOnUiThread.
 */
package sh.whisper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ai.brireno.medialabads2.BrireNoAds;
import sh.whisper.ads.InterstitialAdManager;
import sh.whisper.ads.MaliciousAdBlocker;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.ui.InAppNotificationView;
import sh.whisper.ui.InterceptScrollDownParentLayout;
import sh.whisper.util.WUtil;

/**
 * The launcher. It hosts the home screen (FragmentNavigator stacks every other screen over it),
 * registers with the ads SDK, lets new activities start only through MaliciousAdBlocker, hands
 * notification and whisperapp: intents to WNotificationHandler, keeps the in-background flag the
 * push services read, asks for the notification permission, and shows the rate-app dialog and the
 * version check's answer.
 */
public class WMainActivity extends AppCompatActivity implements Subscriber, WRequestListener {

    /** True while no activity of the app is in front; the push services notify only then. */
    public static volatile boolean inBackground = true;

    private final WNotificationHandler notificationHandler = new WNotificationHandler();
    private PermissionManager notificationPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The notification view is added after the container, so the FrameLayout draws it above
        // every screen, spanning only its own height at the top.
        FrameLayout root = new FrameLayout(this);
        InterceptScrollDownParentLayout container = new InterceptScrollDownParentLayout(this);
        // The navigator receives this id in attach, so it must be set before attach runs.
        container.setId(R.id.main_container);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        InAppNotificationView inAppNotificationView = new InAppNotificationView(this);
        root.addView(inAppNotificationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        BrireNoAds.getInstance().registerAdActivity(this);
        InterstitialAdManager.getInstance().initialize(this);

        FragmentNavigator navigator = FragmentNavigator.getInstance();
        // The last argument is true only on a fresh start and false when the activity is rebuilt
        // from saved state.
        navigator.attach(this, R.id.main_container, savedInstanceState == null);
        navigator.setInAppNotificationView(inAppNotificationView);

        // Paired with the unsubscribe under the same name in onDestroy, so the bus does not keep
        // calling a destroyed activity.
        EventBus.subscribe("rate_the_app_triggered", this);

        // The version check and the permission prompt run once per fresh launch, not again when
        // the activity is recreated with saved state, for example on rotation.
        if (savedInstanceState == null) {
            WhisperRemoteClient.getInstance().checkAppVersion(this);
            askNotificationPermission();
        }
    }

    /** The launch intent waits until the start has given the home screen its tabs, so a link or push can open one. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A whisperapp: link carries its target as query parameters or as host and last path segment
     * (whisperapp://wid/123, whisperapp://open?tab=3); they become the notification extras that
     * WNotificationHandler routes by.
     */
    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getStringExtra(WNotificationHandler.OPEN_TO_WID))) {
            intent.removeExtra(WNotificationHandler.OPEN_TO_WID); // a push's empty wid: its other extras name the target
        }
        Uri data = intent.getData();
        // Only VIEW intents whose scheme starts with whisperapp are parsed; any other VIEW intent
        // keeps only the extras it already carries.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && data.getScheme() != null && data.getScheme().startsWith("whisperapp")) {
            String host = data.getHost();
            String last = data.getLastPathSegment();
            // The host becomes the extra name and the last path segment its value. A link with no
            // path segment gives null and is skipped, so only its query parameters count.
            if (host != null && last != null) {
                putLinkExtra(intent, host, last);
            }
            // Query parameters are applied after the host/path pair, so a parameter with the same
            // name overwrites it; for a repeated name, getQueryParameter returns the first value.
            for (String name : data.getQueryParameterNames()) {
                putLinkExtra(intent, name, data.getQueryParameter(name));
            }
        }
        // The handler decides from the resulting extras whether this is a notification, so a plain
        // launcher intent passes through without routing.
        if (notificationHandler.isNotification(intent)) {
            notificationHandler.handleNotification(intent);
        }
    }

    /**
     * Copies one pair into the intent only for a fixed set of names; empty values and every other
     * name are dropped, so unknown link parameters never become extras.
     */
    private static void putLinkExtra(Intent intent, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The tab is stored as an int extra: tab=3 gives 3, while tab=x is dropped. Every other
        // accepted name stays a string.
        if (WNotificationHandler.OPEN_TO_TAB.equals(name)) {
            try {
                intent.putExtra(name, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // not a tab number: the link keeps its other targets
            }
        } else if (WNotificationHandler.OPEN_TO_WID.equals(name) || WNotificationHandler.OPEN_TO_WHISPER.equals(name)
                || WNotificationHandler.OPEN_TO_MESSAGE.equals(name) || "feedId".equals(name) || "type".equals(name)) {
            intent.putExtra(name, value);
        }
    }

    private void askNotificationPermission() {
        // The runtime notification permission exists only from API 33 (TIRAMISU). Below that, or
        // when it is already granted, no helper is made and notificationPermission stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !PermissionManager.hasPermission(this, PermissionManager.Permission.NOTIFICATIONS)) {
            // Both callbacks are empty, so the outcome of the prompt needs no follow-up in this
            // activity.
            notificationPermission = new PermissionManager(this, PermissionManager.Permission.NOTIFICATIONS, null,
                    new PermissionManager.PermissionResultListener() {
                        @Override
                        public void onPermissionGranted(PermissionManager.Permission permission) {
                        }

                        @Override
                        public void onPermissionDenied(PermissionManager.Permission permission) {
                        }
                    });
            notificationPermission.checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The navigator's boolean return marks a result as handled. Only unclaimed results reach
        // the helper, which is null when no prompt was made.
        if (!FragmentNavigator.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
                && notificationPermission != null) {
            notificationPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same routing as permission results, keyed on the request code alone.
        if (!FragmentNavigator.getInstance().onActivityResult(requestCode) && notificationPermission != null) {
            notificationPermission.onActivityResult(requestCode);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call on this activity is screened first; an intent the blocker
        // refuses is dropped silently, with no exception.
        if (MaliciousAdBlocker.allowStartNewActivity(intent)) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (MaliciousAdBlocker.allowStartNewActivity(intent)) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never triggers the default finish here; the navigator alone
        // decides what back does.
        FragmentNavigator.getInstance().onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume and set on pause. wMetrics is a static assigned by the Application, so
        // it is null-checked before use.
        inBackground = false;
        if (Whisper.wMetrics != null) {
            Whisper.wMetrics.startTrackingTimeInApp();
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so the flag reads as background as soon as pausing begins.
        inBackground = true;
        if (Whisper.wMetrics != null) {
            Whisper.wMetrics.stopTrackingTimeInApp();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.unsubscribe("rate_the_app_triggered", this);
        FragmentNavigator.getInstance().detach(this);
        super.onDestroy();
    }

    @Override
    public void event(String eventName, String eventValue, Bundle bundle) {
        // The event may arrive on another thread, so the dialog is posted to the UI thread, and
        // only if the activity is not already finishing.
        if ("rate_the_app_triggered".equals(eventName) && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WUtil.showAppRateDialog(WMainActivity.this);
                }
            });
        }
    }

    /**
     * The version check answers only for a banned or an out-of-date version. A banned version
     * cannot be used: the dialog leads to the store and closes the app.
     */
    @Override
    public void onComplete(int requestId, boolean success, final Bundle data) {
        // A failed request or an empty reply shows nothing.
        if (!success || data == null) {
            return;
        }
        // The action is read now; the final bundle is read again inside the runnable for
        // version_desc.
        final String action = data.getString("version_action");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Any other action, including null, shows no dialog.
                if ("banned".equals(action)) {
                    // setCancelable(false) disables back and outside taps, so the only way out is
                    // the button, which opens the store and finishes the activity.
                    new AlertDialog.Builder(WMainActivity.this)
                            .setMessage(R.string.version_banned_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.version_update_button, (d, w) -> {
                                openStore();
                                finish();
                            })
                            .show();
                } else if ("out_of_date".equals(action)) {
                    // Set before the dialog and left set even if the user picks Later.
                    Whisper.outdated = true;
                    String desc = data.getString("version_desc");
                    new AlertDialog.Builder(WMainActivity.this)
                            .setMessage(TextUtils.isEmpty(desc) ? getString(R.string.version_out_of_date_message) : desc)
                            .setPositiveButton(R.string.version_update_button, (d, w) -> openStore())
                            .setNegativeButton(R.string.version_later_button, null)
                            .show();
                }
            }
        });
    }

    private void openStore() {
        // Calls super.startActivity directly, so the store intent skips this class's blocker
        // check. If no app handles the market URI, ActivityNotFoundException is thrown and the web
        // store URL is opened instead.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            super.startActivity(store);
        } catch (android.content.ActivityNotFoundException e) {
            super.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}
