/*
 * Shows a locked feed and a button that either asks for location permission or, once it is
 * granted, asks the server to unlock the feed using the stored coordinates. A tap starts a
 * 60-second timer that, if it fires, logs a failure, shows a toast and publishes the stop event.
 * That event clears the timer and restores the button. A 403 reply refreshes the location and
 * retries once when "refresh_location" arrives. EventBus subscriptions are added only as needed,
 * and all are dropped on detach.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.WLocation;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class LockedPreorderedPoiView extends NestedScrollView implements Subscriber {

    private static final String TAG = "LockedPreorderedPoiView";

    private WTextView nameView;
    private FrameLayout hereNowButton;
    private WTextView preorderText;
    private WTextView hereNowButtonText;
    private ProgressBar hereNowProgressBar;
    private WFeed feed;

    /**
     * A single handler whose only job is the unlock timeout; removeCallbacksAndMessages(null) is
     * used to cancel it.
     */
    private Handler handler = new Handler();

    public LockedPreorderedPoiView(Context context) {
        super(context);
        initView();
    }

    public LockedPreorderedPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LockedPreorderedPoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.locked_preordered_poi_view, this);
        setVerticalScrollBarEnabled(false);
        nameView = findViewById(R.id.text_view_name);
        hereNowButton = findViewById(R.id.button_here_now);
        preorderText = findViewById(R.id.preorder_text);
        hereNowButtonText = findViewById(R.id.button_here_now_text);
        hereNowProgressBar = findViewById(R.id.button_here_now_progress_bar);
        hereNowProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        hereNowProgressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        hereNowButton.setClickable(true);

        // Runs once while inflating and again after the permission is granted; each run replaces
        // the button's click listener to match the current permission.
        applyLocationState();
    }

    private void applyLocationState() {
        if (PermissionManager.hasPermission(getContext(),
                PermissionManager.Permission.FINE_LOCATION)) {
            preorderText.setText(getResources().getString(R.string.locked_school_description));
            hereNowButtonText.setText(getResources().getString(R.string.locked_school_button));

            hereNowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled and shows a spinner until the stop event arrives,
                    // either from the timeout or from a publisher elsewhere.
                    setViewsWhileUnlocking(true);
                    EventBus.subscribe("stop_unlock_school_toast_handler",
                            LockedPreorderedPoiView.this);

                    // Clears any earlier timeout so only one 60-second timer is pending at a time.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WhisperAnalytics.trackEvent2("Feed Unlock Failed",
                                    new Pair<>(".Error Code",
                                            "timer runs out or any requests fail for any reason"),
                                    new Pair(".Error Code".equals("") ? "" : "extra",
                                            "timer runs out or any requests fail for any reason"),
                                    new Pair("feed_id", feed.getFeedKey()),
                                    new Pair("feed_name", feed.getTitle()));
                            Toast.makeText(Whisper.getAppContext(),
                                    R.string.oops_try_again, Toast.LENGTH_LONG).show();
                            EventBus.publishEvent("stop_unlock_school_toast_handler");
                        }
                    }, 60000L);

                    // With no feed set, nothing is sent, but the timer is already running, so the
                    // view will still reset after 60 seconds.
                    if (feed != null && feed.getFeedKey() != null && feed.getTitle() != null) {
                        WhisperRemoteClient.getInstance().unlockFeed(feed.getFeedKey(),
                                feed.getTitle(),
                                WhisperPreferences.getLatitude(),
                                WhisperPreferences.getLongitude(),
                                new WRequestListener() {
                            @Override
                            public void onComplete(int rc, boolean success, Bundle response) {
                                // Only a failure carrying rc 403 in its bundle triggers the
                                // location refresh; other results leave the view waiting for the
                                // timeout.
                                if (!success && response != null && response.getInt("rc") == 403) {
                                    // subscribe to the refresh location event and requests a new location
                                    EventBus.subscribe("refresh_location",
                                            LockedPreorderedPoiView.this);
                                    WLocation.getSharedInstance().refreshLocation();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Request location permission
            preorderText.setText(getResources()
                    .getString(R.string.locked_school_description_location_permission));
            hereNowButtonText.setText(getResources()
                    .getString(R.string.locked_school_button_location_permission));
            // After asking for permission it waits for "permission_granted" rather than
            // re-checking, so the button switches modes only when that event arrives.
            hereNowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.publishEvent("request_location_permission");
                    EventBus.subscribe("permission_granted",
                            LockedPreorderedPoiView.this);
                }
            });
        }
    }

    /**
     * Passing false restores the idle text, enables the button and hides the spinner; the button
     * text is made invisible rather than gone so the button keeps its size.
     */
    private void setViewsWhileUnlocking(boolean shouldDisableViews) {
        preorderText.setText(getResources().getString(shouldDisableViews
                ? R.string.here_now_requested_text : R.string.locked_school_description));
        hereNowButton.setClickable(!shouldDisableViews);
        hereNowButtonText.setVisibility(shouldDisableViews ? View.INVISIBLE : View.VISIBLE);
        hereNowProgressBar.setVisibility(shouldDisableViews ? View.VISIBLE : View.GONE);
    }

    @Override
    public void event(String eventName, String data, Bundle arguments) {
        if ("stop_unlock_school_toast_handler".equals(eventName)) {
            // Cancels the timeout, so a stop event published elsewhere also prevents the failure
            // toast.
            handler.removeCallbacksAndMessages(null);
            setViewsWhileUnlocking(false);
            EventBus.unsubscribe("stop_unlock_school_toast_handler", this);
        } else if ("permission_granted".equals(eventName)) {
            // Any other permission name leaves the subscription in place and keeps waiting.
            if (PermissionManager.Permission.FINE_LOCATION.toString().equals(data)) {
                applyLocationState();
                EventBus.unsubscribe("permission_granted", this);
            }
        } else if ("refresh_location".equals(eventName)) {
            // retries unlocking feed after 403
            if (feed != null && feed.getFeedKey() != null && feed.getTitle() != null) {
                // This second attempt's result is only logged, and a second 403 doesn't refresh
                // again.
                WhisperRemoteClient.getInstance().unlockFeed(feed.getFeedKey(), feed.getTitle(),
                    WhisperPreferences.getLatitude(), WhisperPreferences.getLongitude(),
                    (rc, success, response) -> {
                        logRetryResult(rc, success, response);
                    });
            }
            // Unsubscribes even when the retry was skipped, so each 403 produces at most one
            // retry.
            EventBus.unsubscribe("refresh_location", this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending timeout and drops every subscription, so no toast or retry runs after
        // the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        EventBus.unsubscribeFromAll(this);
    }

    /**
     * The feed must be non-null here since its title is read at once; it should be set before the
     * button is tapped so the unlock request can go out.
     */
    public void setWFeed(WFeed feed) {
        this.feed = feed;
        nameView.setText(feed.getTitle());
    }

    /**
     * Logs only whether the retry succeeded.
     */
    private static void logRetryResult(int responseCode, boolean success, Bundle responseData) {
        Logger2.d(TAG, "Retry subscribe result: " + success);
    }
}
