/*
 * Routes a tapped notification intent to a screen by publishing named EventBus events.
 * handleNotification checks the intent's extras in a fixed order: message, whisper id, feed,
 * create, then tab. It hands the first match to a helper that opens a fragment or tab. Tabs 2 and
 * 3, messages, and whispers marked mine are held in the pending fields while the handler
 * subscribes to pin_complete and pin_cancel and publishes showpin. event() then either opens the
 * pending target or, on cancel, clears all pending state and opens the default tab, unsubscribing
 * in both cases. Whisper ids are fetched remotely before opening, and the FirebaseService counters
 * are reset or lowered along the way.
 */
package sh.whisper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.data.Conversation;
import sh.whisper.data.W;
import sh.whisper.data.WCore;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.ConnectionChecker;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.Pin;
import sh.whisper.util.Logger2;

public class WNotificationHandler implements Subscriber {

    private static final String LOG_TAG = "WNotificationHandler";

    /**
     * Intent extra keys that select a route; isNotification tests the same six keys that
     * handleNotification branches on, so a new route key has to be added in both places.
     */
    public static final String OPEN_TO_MESSAGE = "c";
    public static final String OPEN_TO_WHISPER = "whisper";
    public static final String OPEN_TO_WID = "wid";
    public static final String OPEN_TO_FEED = "feed";
    public static final String OPEN_TO_TAB = "tab";
    public static final String OPEN_TO_CREATE = "create";

    /**
     * Tab used when the intent has no tab extra, after a PIN cancel and after a failed whisper
     * fetch; it is never reassigned here.
     */
    private static int defaultTab = 0;

    /**
     * -1 means no tab is waiting for the PIN; event() tests this first, so a pending tab wins over
     * pending message extras or a pending whisper.
     */
    private int pendingTab = -1;
    private String pendingFeedId;
    private Bundle pendingExtras;
    private W pendingWhisper;
    private String notificationType;

    /**
     * With a null feed nothing is published and the user stays where they are.
     */
    private void openCreateWhisperFragment(WFeed wFeed) {
        if (wFeed != null) {
            Bundle bundle = new Bundle();
            bundle.putString("source_type", "push");
            bundle.putString("source_feed_id", wFeed.getFeedId());
            bundle.putString("source_feed_name", wFeed.getFeedName());
            EventBus.publish("add_whisper_create_fragment", null, bundle);
        }
    }

    private void openSingleFeedFragment(Intent intent) {
        // If the feed extra is missing, no event is published.
        WFeed feed = intent.getParcelableExtra(OPEN_TO_FEED);
        if (feed != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("wfeed_key", feed);
            EventBus.publish("add_if_not_active_single_feed_view_fragment", null, bundle);
        }
    }

    private void openMessageFragment(Bundle extras) {
        EventBus.publish("add_message_fragment", null, extras);
    }

    private void handleMessageIntent(Intent intent) {
        // The message push count is cleared before the connectivity check, so it resets even when
        // offline, where nothing is opened at all.
        FirebaseService.messagePushCount = 0;
        if (ConnectionChecker.isConnected(Whisper.getAppContext())) {
            if (Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
                openMessageFragment(intent.getExtras());
            } else {
                // The whole extras bundle is kept, including the Conversation that
                // handleNotification stored under the message key.
                pendingExtras = intent.getExtras();
                subscribeAndShowPin();
            }
        }
    }

    private void openSlidingTabs(int tab, String feedId) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabNum", tab);
        // The feedId key is added only when non-empty, so the receiver sees either a real id or no
        // key.
        if (!TextUtils.isEmpty(feedId)) {
            bundle.putString("feedId", feedId);
        }
        EventBus.publish("default_sliding_tabs_setup", null, bundle);
    }

    private void routeToTab(int tab, String feedId) {
        boolean pinRequired = false;
        // Counters are reset before the PIN check, so they stay cleared even if the user later
        // cancels the PIN.
        if (3 == tab) {
            FirebaseService.activityCount = 0;
        } else if (2 == tab) {
            EventBus.publish("refresh_inbox_tab");
            FirebaseService.messagePushCount = 0;
        }

        // Tabs 2 and 3 are protected by the PIN
        if (!Pin.pinDisabledOrValidated(Whisper.getAppContext())
                && (3 == tab || 2 == tab)) {
            // Example: tab 2 with the PIN not yet validated publishes refresh_inbox_tab, clears
            // messagePushCount, stores pendingTab 2 and shows the PIN; openSlidingTabs runs only
            // after pin_complete.
            pinRequired = true;
        }

        if (pinRequired) {
            pendingTab = tab;
            pendingFeedId = feedId;
            subscribeAndShowPin();
        } else {
            openSlidingTabs(tab, feedId);
        }
    }

    /**
     * Prepare up a WhisperBrowser for the requested whisper, and then open it.
     *
     * @param whisper A {@link W} whisper user wants to view.
     */
    private void openWhisperBrowser(W whisper) {

        // Only the notification types accepted by requiresWidMark lower the activity count here.
        if (requiresWidMark()) {
            markNotificationRead(whisper.wid);
        }

        Bundle toSend = new Bundle();

        // The single wid is wrapped in a WFeed of type WWidPush, so the browser fragment receives
        // the same wfeed_key bundle shape as a feed view.
        WFeed feed = new WFeed(W.WType.WWidPush);
        feed.setWid(whisper.wid);
        feed.setTitleText("Notification");
        toSend.putParcelable("wfeed_key", feed);
        EventBus.publish("add_single_whisper_browser_fragment", null, toSend);
        Analytics.trackBrowserOpenedEvent(whisper.wid, null, null, "Notification", null);
    }

    private void markNotificationRead(String wid) {
        int markedRead = WCore.markNotificationAsRead(Whisper.getAppContext(), wid);

        // make sure this is logical - we don't want it to become negative!
        FirebaseService.activityCount = Math.max(0, (FirebaseService.activityCount - markedRead));

        EventBus.publish("badge_notif_update");
    }

    /**
     * Returns true only for HEART, REPLY, COMMENT_REPLY and GROUP types, and false when the intent
     * had no type extra.
     */
    private boolean requiresWidMark() {
        if (notificationType != null) {

            switch (FirebaseService.NotificationType.fromId(notificationType)) {
                case HEART:
                case REPLY:
                case COMMENT_REPLY:
                case GROUP:
                    return true;
            }
        }
        return false;
    }

    private void openWhisperFromIntent(Intent intent) {
        if (ConnectionChecker.isConnected(Whisper.getAppContext())) {

            Logger2.d(LOG_TAG, "go to whisper");

            String whisperId = intent.getStringExtra(OPEN_TO_WHISPER);

            // The whisper extra is preferred; the wid extra is used only when whisper is null or
            // empty.
            if (TextUtils.isEmpty(whisperId)) {
                whisperId = intent.getStringExtra(OPEN_TO_WID);
            }

            if (whisperId != null) {

                Logger2.d(LOG_TAG, "requesting whisper: " + whisperId);

                // Copied into a variable that is not reassigned so the anonymous listener can
                // capture it.
                String finalWhisperId = whisperId;
                // Only a REPLY notification asks the request to force replies.
                final boolean forceReplies = FirebaseService.NotificationType.REPLY.id.equals(this.notificationType);
                WRequestListener listener = new WRequestListener() {
                    @Override
                    public void onComplete(int statusCode, boolean success, Bundle remoteSpecificExtras) {
                        Logger2.d(LOG_TAG, "whisper request complete: " + statusCode);

                        if (success) {
                            Logger2.d(LOG_TAG, "whisper request success!");

                            // The whisper is read back from WCore by id after the request
                            // succeeds; if that returns null, nothing opens and no fallback tab is
                            // shown.
                            W whisper = WCore.getWhisper(Whisper.getAppContext(), finalWhisperId);
                            if (whisper != null) {

                                // Only whispers flagged mine are gated by the PIN; others open
                                // immediately.
                                if (whisper.mine && !Pin.pinDisabledOrValidated(Whisper.getAppContext())) {
                                    pendingWhisper = whisper;
                                    subscribeAndShowPin();
                                } else {
                                    openWhisperBrowser(whisper);
                                }
                            }

                        } else {

                            boolean deleted = false;
                            if (remoteSpecificExtras != null) {

                                // Bundle.getInt returns 0 when rc is absent, so only an explicit
                                // 404 takes the deleted path.
                                int remoteServerResponseCode = remoteSpecificExtras.getInt("rc");

                                if (remoteServerResponseCode == 404) {
                                    // Mark this whisper as flagged
                                    WCore.addFlaggedWhisper(Whisper.getAppContext(), finalWhisperId);

                                    // Now update the notification badge
                                    EventBus.publish("badge_notif_update");

                                    // Finally, tell user whisper was not found
                                    Toast.makeText(Whisper.getAppContext(), Whisper.getAppContext().getResources().getString(R.string.message_deleted_text), Toast.LENGTH_SHORT).show();
                                    deleted = true;
                                }
                            }

                            // Any other failure, including a missing extras bundle, shows the
                            // generic retry toast; both failure paths then land on the default
                            // tab.
                            if (!deleted) {
                                Toast.makeText(Whisper.getAppContext(), Whisper.getAppContext().getResources().getString(R.string.oops_try_again), Toast.LENGTH_SHORT).show();
                            }
                            openSlidingTabs(defaultTab, null);
                        }
                    }
                };

                // The request is asynchronous, so the pending whisper is set later, inside the
                // callback.
                WRemote.remote().whisper(whisperId, forceReplies, listener);
            }
        }
    }

    private void subscribeAndShowPin() {
        // Both subscriptions are made before showpin is published, so a PIN event sent in response
        // reaches this handler.
        EventBus.subscribe("pin_cancel", this);
        EventBus.subscribe("pin_complete", this);
        EventBus.publish("showpin");
    }

    private void unsubscribePin() {
        EventBus.unsubscribe("pin_complete", this);
        EventBus.unsubscribe("pin_cancel", this);
    }

    @Override
    public void event(String name, String message, Bundle extras) {
        if ("pin_complete".equals(name)) {
            // Pending targets are checked in the order tab, message extras, whisper; only the
            // first one found is opened and cleared.
            if (pendingTab != -1) {
                openSlidingTabs(pendingTab, pendingFeedId);
                pendingTab = -1;
                pendingFeedId = null;
            } else if (pendingExtras != null) {
                openMessageFragment(pendingExtras);
                pendingExtras = null;
            } else if (pendingWhisper != null) {
                openWhisperBrowser(pendingWhisper);
                pendingWhisper = null;
            }
            // Unsubscribing after either outcome makes the handler react to a single PIN result
            // per prompt.
            unsubscribePin();
        } else if ("pin_cancel".equals(name)) {
            // Pending fields are cleared on cancel, so a later pin_complete opens only its own
            // target.
            pendingTab = -1;
            pendingFeedId = null;
            pendingExtras = null;
            pendingWhisper = null;
            // A cancel always lands on the default tab, whatever was pending.
            openSlidingTabs(defaultTab, null);
            unsubscribePin();
        }
    }

    /**
     * Called externally to delegate evaluation and handling of possible notification intent.
     *
     * @param intent {@link Intent} to evaluate and handle.
     */
    public void handleNotification(Intent intent) {
        // Cache the type before processing.
        notificationType = intent.getStringExtra("type");

        // Process in order of UI precedence
        if (intent.hasExtra(OPEN_TO_MESSAGE)) {
            // new message!
            // are there other pending messages? if so, go to messages list.
            // if not, just go to the message.
            ArrayList<String> wids = WCore.getUnreadConversationWids(Whisper.getAppContext());

            // Example: 0 unread with an existing conversation opens the message; 1 unread whose
            // wid equals conversation.whisperId also opens it; 1 unread for another wid, or 2 or
            // more, routes to tab 2.
            int numUnread = wids.size();

            // retrieve uuid for message
            String uuid = intent.getStringExtra(OPEN_TO_MESSAGE);

            // if there are other messages or this one can no longer be found, route to messages tab.
            Conversation conversation = WCore.getCfromToken(Whisper.getAppContext(), uuid);
            // conversation is checked for null first, so conversation.whisperId is only read when it
            // exists.
            if ((conversation == null) || (numUnread > 1) || (numUnread == 1 && !wids.contains(conversation.whisperId))) {
                routeToTab(2, intent.getStringExtra("feedId"));
            } else {
                // Replaces the uuid string under the message key with the Conversation object, so
                // the message fragment reads the resolved conversation from the same key.
                intent.putExtra(OPEN_TO_MESSAGE, conversation);
                handleMessageIntent(intent);
            }
        } else if (intent.hasExtra(OPEN_TO_WHISPER) || intent.hasExtra(OPEN_TO_WID)) {
            // open up the relevant whisper
            openWhisperFromIntent(intent);
        } else if (intent.hasExtra(OPEN_TO_FEED)) {
            // open up single whisper feed now
            openSingleFeedFragment(intent);
        } else if (intent.hasExtra(OPEN_TO_CREATE)) {
            // open up whisper creation fragment
            openCreateWhisperFragment(intent.getParcelableExtra(OPEN_TO_CREATE));
        } else {
            // Fallback to generic routing.
            routeToTab(intent.getIntExtra(OPEN_TO_TAB, defaultTab), intent.getStringExtra("feedId"));
        }

        // Tracked after every routing branch, even when nothing opened because the device was
        // offline; wid comes only from the wid extra, so it is null for intents that used the
        // whisper key.
        Analytics.trackEvent("Push Opened",
                new BasicNameValuePair("Type", notificationType),
                new BasicNameValuePair("wid", intent.getStringExtra("wid")),
                new BasicNameValuePair("object_type", "push_uuid"),
                new BasicNameValuePair("object_id", intent.getStringExtra("object_id")),
                new BasicNameValuePair("cohort", intent.getStringExtra("cohort"))
        );
    }

    /**
     * Evaluates if {@link Intent} has internal shape of a notification -- used to handle either
     * a Firebase message, or a local Notification.
     *
     * @param intent {@link Intent} to evaluate.
     * @return boolean
     */
    public boolean isNotification(Intent intent) {
        // A RuntimeException while reading extras is reported to Crashlytics together with the
        // intent's string form, and the intent is then treated as not a notification.
        boolean isNotif = false;
        try {
            isNotif = intent.hasExtra(OPEN_TO_TAB) ||
                    intent.hasExtra(OPEN_TO_MESSAGE) ||
                    intent.hasExtra(OPEN_TO_WHISPER) ||
                    intent.hasExtra(OPEN_TO_WID) ||
                    intent.hasExtra(OPEN_TO_FEED) ||
                    intent.hasExtra(OPEN_TO_CREATE);
        } catch (RuntimeException e) {
            Exception e1 = new Exception(e.getMessage() + " with intent " + intent.toString());
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
        return isNotif;
    }
}
