package sh.whisper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.tracking.Analytics;
import sh.whisper.data.Conversation;
import sh.whisper.data.W;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.WGCMBroadcastReceiver;
import sh.whisper.util.Logger2;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code WGCMBroadcastReceiver.completeWakefulIntent()}
 * to release the wake lock.
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";

    public static final String PUSH_TYPE = "push_type";
    public static final String MESSAGE = "message";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String DEEP_LINK = "deep_link";
    public static final String NOOP = "noop";
    public static final String CROSSED_PATHS = "crossed_paths";
    public static final String HEART = "heart";
    public static final String REPLY = "reply";
    public static final String COMMENT_REPLY = "comment_reply";
    public static final String SIGNIFICANT_FEEDS = "significant_feeds";
    public static final String SIGNIFICANT_FEEDS_BATCH = "significant_feeds_batch";
    public static final String NEW_FEED_POST = "new_feed_post";
    public static final String FEED_UNLOCK = "feed_unlock";
    public static final String CURRENT_POI_CREATE = "current_poi_create";
    public static final String WOTD = "wotd";
    public static final String POPULAR_STORY = "popular_story";
    public static final String NEARBY_WHISPER = "nearby_whisper";
    public static final String NEARBY = "nearby";
    public static final String MESSAGING = "Messaging";

    /*
        Manage heart notifications separately as they may be grouped depending on
        the number of activities.
    */
    static int HEART_NOTIFICATION_ID = 111;
    /*
        DEFAULT: Used as a fallback notification id for deep link pushes in the case where
        no notification id was passed
    */
    static int DEFAULT_NOTIFICATION_ID = 9;
    /*
        NEARBY: Used as a unique notification id for nearby whisper pushes
    */
    static int NEARBY_NOTIFICATION_ID = 10;
    /*
        COMMENT REPLY: Used as a unique notification id for comment reply pushes
    */
    static int COMMENT_REPLY_NOTIFICATION_ID = 12;
    /*
        WOTD: Used as a unique notification id associated with word of the day pushes
    */
    static int WOTD_NOTIFICATION_ID = 13;
    /*
        SIGNIFICANT FEEDS: Used as a unique notification id associated with significant feed
        push notifications, single or batched
    */
    static int SIGNIFICANT_FEEDS_NOTIFICATION_ID = 14;
     /*
        NEW POST: Used as a unique notification id associated with a new poi feed
        post notifications
     */
    static int NEW_FEED_POST_NOTIFICATION_ID = 15;
    /*
        FEED UNLOCK: Used as a unique notification id associated with the feed unlock
        push notifications
    */
    static int FEED_UNLOCK_NOTIFICATION_ID = 16;
    /*
        POI Create: Used as a unique NotificationID associated with a current poi create push
     */
    static int POI_CREATE_NOTIFICATION_ID = 17;
    /*
        MESSAGING: Used as a unique notification id for messaging notifications
    */
    static int MESSAGING_NOTIFICATION_ID = 222;

    /*
        Specifically used to store the count of replies and hearts so that they
        can be grouped as a single notification when multiple pushes are received
    */
    public static int heartReplyCount = 0;
    /*
        Specifically used to store the count of received message pushes
    */
    public static int messagePushCount = 0;

    public GCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);
            Logger2.verbose(TAG, "GCM -> GCMIntentService:onHandleIntent() : messageType=" + messageType);

            // Only real downstream messages with a payload are handled; send errors,
            // deleted-message notices and empty bundles fall through to the wake lock release.
            if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Context context = Whisper.getAppContext();

                /*
                    NOTE: pushyType is null for message push notifications
                 */
                String pushyType = intent.getStringExtra(PUSH_TYPE);

                // track all our push notifications:
                Whisper.wMetrics.getPeople().increment("Push Notifications", 1.0);

                Logger2.verbose(TAG, "Process is " + Process.myPid() + " handling intent with type: " + pushyType + " and extras "
                        + extras.toString());

                /*
                    In the case where the pushyType is non-null, let's try to find a matching
                    push type accordingly.
                 */
                if (pushyType != null) {
                    // A push_type extra marks a typed push, and its absence marks a chat message;
                    // the two paths share no handling.
                    handlePushType(intent, context, pushyType);
                } else {
                    handleMessagePush(intent, context);
                }
            }
            // Runs for every non-null intent, handled or not, so the wake lock taken by the
            // receiver is always released; any early return above this line would leak it.
            WGCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void handleMessagePush(Intent intent, Context context) {
        Analytics.trackEvent(Analytics.Event.PUSH_RECEIVED, new BasicNameValuePair("type", MESSAGING));
        // Both switches must agree: message pushes enabled and messaging not disabled.
        if(WhisperPreferences.isNotifyOfChats() && !WhisperPreferences.isBannedFromMessaging()) {
            String groupToken = intent.getStringExtra("receiver_id");
            Logger2.info(TAG, "Message Push with groupToken " + groupToken
                    + " | app backgrounded " + WMainActivity.inBackground + " | visible groupToken " + ChatState.currentChatId);
            if (groupToken != null) {

                Logger2.log(TAG, "Message push");
                // Counted before the visibility check, so pushes for the chat on screen still add
                // to the count even though they post no notification.
                messagePushCount++;
                // The socket is refreshed for every message push that has a group token, even when
                // the notification is skipped.
                ChatSocket.getInstance().restart();
                // Skip the notification when this chat is already on screen
                if(WMainActivity.inBackground || (!groupToken.equals(ChatState.currentChatId))) {
                    Conversation chat = WhisperDataAccess.getConversationByGt(context, groupToken);
                    showMessagesNotification(context, chat);
                }
            } else {
                Analytics.trackEvent("TT message push received without a group token", new BasicNameValuePair[0]);
            }
        }
    }

    private void handlePushType(Intent intent, Context context, String pushyType) {
        // May be null; showActivityNotification treats null or empty the same and falls back to
        // the nearby feed or the first tab.
        String wid = intent.getStringExtra("wid");

        /*
            Track the received push type
        */
        Analytics.trackEvent(Analytics.Event.PUSH_RECEIVED, new BasicNameValuePair("type", pushyType));

        /*
            IMPORTANT: NOOP and crossed paths pushes are not handled whatsoever;
            we don't want them to open the deep link which may be passed, nor build
            any pending intents
        */
        if (!NOOP.equals(pushyType) && !CROSSED_PATHS.equals(pushyType)) {
            // Hearts and replies share one counter and one notification id, so both feed the same
            // grouped notification.
            if (REPLY.equals(pushyType)) {
                handleHeartOrReply(intent, context, pushyType, wid);

            } else if (HEART.equals(pushyType)) {
                handleHeartOrReply(intent, context, pushyType, wid);

                /*
                    CASE: nearby whispers are only shown if the relevant preference switch
                    is turned on
                */
            } else if (NEARBY_WHISPER.equals(pushyType) || NEARBY.equals(pushyType)) {
                if (WhisperPreferences.isNearbyPush()) {
                    showActivityNotification(intent, context, pushyType, wid, NEARBY_NOTIFICATION_ID, false);
                }
            }else if (COMMENT_REPLY.equals(pushyType)) {
                /*
                    CASE: if the comment reply switch is turned on, we send the push notification
                */
                if (WhisperPreferences.isNotifyOfReplies()) {
                    showActivityNotification(intent, context, pushyType, wid, COMMENT_REPLY_NOTIFICATION_ID, true);
                }
            } else if (WOTD.equals(pushyType)) {
                /*
                    CASE: if the word of the day preference is turned on we send the push notification
                */
                if (WhisperPreferences.isWotdPush()) {
                    showActivityNotification(intent, context, pushyType, wid, WOTD_NOTIFICATION_ID, false);
                }
            } else if (SIGNIFICANT_FEEDS.equals(pushyType)) {
                showPoiFeedNotification(intent, context, pushyType, SIGNIFICANT_FEEDS_NOTIFICATION_ID);
            } else if (SIGNIFICANT_FEEDS_BATCH.equals(pushyType)) {
                String message = intent.getStringExtra(MESSAGE);
                showTabNotification(context, pushyType, message, SIGNIFICANT_FEEDS_NOTIFICATION_ID);
            } else if (NEW_FEED_POST.equals(pushyType)) {
                showActivityNotification(intent, context, pushyType, wid, NEW_FEED_POST_NOTIFICATION_ID, true);
            } else if (FEED_UNLOCK.equals(pushyType)) {
                showFeedNotification(intent, context, pushyType, FEED_UNLOCK_NOTIFICATION_ID);
            } else if (CURRENT_POI_CREATE.equals(pushyType)) {
                showPoiCreateNotification(intent, context, pushyType, POI_CREATE_NOTIFICATION_ID);
            } else {
                /*
                    CASE: Otherwise build and post a notification that will be tied
                    to the push type and corresponding deep link, as long as the deep link
                    uses the app's scheme
                */
                String deepLink = intent.getStringExtra(DEEP_LINK);
                // Unknown types are posted only when they carry a deep link starting with the
                // app's scheme; anything else is dropped silently.
                if (deepLink != null) {
                    if (deepLink.startsWith("whisperapp")) {
                        openDeepLink(intent, context, deepLink, pushyType);
                    }
                }
            }
        }
    }

    /**
     * CASE: so the client doesn't need to handle new types, as long as the push types
     * have corresponding deep links, we'll open those deep links and dispatch
     * main activity intent accordingly
     */
    private void openDeepLink(Intent intent, Context context, String deepLink, String pushyType) {
        // Stays 9 when the notification_id extra is missing or not numeric, so such pushes replace
        // one another.
        int notificationID = DEFAULT_NOTIFICATION_ID;
        /*
            CASE: In the event we're handling popular stories, let's check if the user opted-in
            to receive popular story pushes as part of the preference switch
        */
        if (!POPULAR_STORY.equals(pushyType) || WhisperPreferences.isPopularStoryPush()) {
            Intent i = new Intent(context, WMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(deepLink));
            i.putExtra(PUSH_TYPE, pushyType);

            /*
                CASE: Use the notification id passed with the push, so that multiple
                notifications of a given push type can be displayed
            */
            try {
                // A missing extra gives Integer.valueOf(null), which throws NumberFormatException
                // and keeps the default id, so the exception is logged in that case too.
                notificationID = Integer.valueOf(intent.getStringExtra(NOTIFICATION_ID));
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
            }

            buildAndPostNotification(i, context, pushyType, intent.getStringExtra(MESSAGE), notificationID);
        }
    }

    /**
     * Heart and reply pushes are only shown if the corresponding switch is turned on.
     * The first one opens the activity notification, following ones are grouped into a
     * single notification showing the count.
     */
    private void handleHeartOrReply(Intent intent, Context context, String pushyType, String wid) {
        /*
            CASE: we should generate a push notification as long as the corresponding
            switch is turned on in push settings
        */
        boolean shouldSendPush = false;
        // && binds tighter than ||, so each type is checked only against its own switch.
        if (HEART.equals(pushyType) && WhisperPreferences.isNotifyOfHearts() ||
                REPLY.equals(pushyType) && WhisperPreferences.isNotifyOfReplies()) {
            shouldSendPush = true;
        }

        if (shouldSendPush) {
            // Static and never reset here, so the count keeps growing until something else resets
            // it; a process restart also clears it.
            heartReplyCount++;
            Logger2.debug(TAG, "Handling heart/reply type with activity count " + heartReplyCount);

            /*
                CASE: In the event we have more than one heart or reply, i.e. heartReplyCount > 1
                we group them into one notification showing the count
            */

            if (heartReplyCount > 1) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                String message = context.getResources().getQuantityString(R.plurals.numberOfNotifications, heartReplyCount, heartReplyCount);
                showTabNotification(context, pushyType, message, HEART_NOTIFICATION_ID);
            } else {
                /*
                    CASE: In the event this is the first one, i.e. heartReplyCount == 1
                    we show the notification for this push
                */
                showActivityNotification(intent, context, pushyType, wid, HEART_NOTIFICATION_ID, true);
            }
        } else {
            /*
                CASE: In the event the switch is turned off, we should only refresh Activity fragment
                and not issue the push notification
            */
            refreshActivityFragment();
        }
    }

    /**
     * Dispatch an intent to the main activity, opening the whisper, the nearby feed
     * or the first tab.
     */
    private void showActivityNotification(Intent intent, Context context, String pushyType, String wid, int notificationId, boolean shouldRefreshActivity) {
        // Activity pushes that affect the activity list pass true; nearby and word of the day pass
        // false.
        if (shouldRefreshActivity) {
            refreshActivityFragment();
        }
        Intent i = new Intent(context, WMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A non-empty wid takes priority, even for nearby pushes.
        if (!TextUtils.isEmpty(wid)) {
            i.putExtra("wid", wid);
        } else if(NEARBY.equals(pushyType)){
            /*
                Nearby pushes without a wid open the nearby feed
            */
            WFeed feed = new WFeed(W.WType.WNearby);
            i.putExtra("feed", feed);
        } else {
            /*
                The 0 here represents the first tab
            */
            i.putExtra("tab", 0);
        }
        buildAndPostNotification(i, context, pushyType, intent.getStringExtra(MESSAGE), notificationId);
    }

    private void showTabNotification(Context context, String pushyType, String message, int notificationID) {
        refreshActivityFragment();
        Intent i = new Intent(context, WMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tab 3 is the grouped target, used for hearts and replies and for batched significant
        // feeds.
        i.putExtra("tab", 3);

        buildAndPostNotification(i, context, pushyType, message, notificationID);
    }

    private void showPoiFeedNotification(Intent intent, Context context, String pushyType, int notificationID) {
        refreshActivityFragment();
        Intent i = new Intent(context, WMainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        WFeed feed = new WFeed(W.WType.WPoi,
                intent.getStringExtra("feed_id"),
                intent.getStringExtra("feed_type"),
                intent.getStringExtra("feed_sub_type"),
                intent.getStringExtra("feed_name"));

        i.putExtra("feed", feed);

        buildAndPostNotification(i, context, pushyType, intent.getStringExtra(MESSAGE), notificationID);
    }

    /**
     * Opens the feed given by its feedId, refreshing the user's feeds first.
     * Nothing is posted without a feedId.
     * */
    private void showFeedNotification(Intent intent, Context context, String pushyType, int notificationID) {
        String feedId = intent.getStringExtra("feed_id");
        if(!TextUtils.isEmpty(feedId)) {
            // The user's feeds are refreshed before the notification is posted, so the feed named
            // by feedId can be available when it is opened.
            refreshUserFeeds();
            Intent i = new Intent(context, WMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("feedId", feedId);

            /*
                Go back to the first tab
            */
            i.putExtra("tab", 0);
            buildAndPostNotification(i, context, pushyType, intent.getStringExtra(MESSAGE), notificationID);
        }
    }

    /**
     * CASE: Opens the create screen for the current poi feed given in the push.
     * Nothing is posted without a feedId.
     * */
    private void showPoiCreateNotification(Intent intent, Context context, String pushyType, int notificationID) {
        String feedId = intent.getStringExtra("feed_id");
        if(!TextUtils.isEmpty(feedId)) {
            WFeed feed = new WFeed(W.WType.WPoi,
                    feedId,
                    intent.getStringExtra("feed_type"),
                    intent.getStringExtra("feed_sub_type"),
                    intent.getStringExtra("feed_name"));

            Intent i = new Intent(context, WMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("create", feed);
            buildAndPostNotification(i, context, pushyType, intent.getStringExtra(MESSAGE), notificationID);
        }
    }

    private void showMessagesNotification(Context context, Conversation chat) {
        ArrayList<String> groupTokens = WhisperDataAccess.getUnreadConversationIds(this);
        int groupCount = groupTokens.size();
        Intent i = new Intent(context, WMainActivity.class);
        // Unlike the other notifications, CLEAR_TOP is not set here.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The chat is opened directly only with no unread groups, or exactly one that is this
        // chat; otherwise the messages tab opens.
        if (chat != null &&
                (groupCount <= 1) &&
                ((groupCount != 1) || groupTokens.contains(chat.convId))
                ) {
            i.putExtra("c", chat);
        } else {
            /*
                This opens the messages tab
             */
            i.putExtra("tab", 2);
        }

        // Counts messages, not groups; zero is bumped to 1 because this push itself signals at
        // least one message.
        int unreadCount = WhisperDataAccess.sumUnreadCount(this);
        /*
            CASE: never display a count of zero messages
        */
        if(unreadCount == 0) {
            unreadCount = unreadCount + 1;
        }

        String ticker = getResources().getQuantityString(R.plurals.numberOfMessages, unreadCount, unreadCount);
        buildAndPostNotification(i, context, MESSAGING, ticker, MESSAGING_NOTIFICATION_ID);
    }

    /**
     * Post a notification to be shown in the status bar, stacked with other notifications
     * by Android, if more than one.
     */
    private void buildAndPostNotification(Intent intent, Context context, String pushType, String ticker, int notificationID) {
        int primaryColor = context.getResources().getColor(R.color.WPurple_v5);
        // Added after the callers' extras, so this type overrides any "type" extra the callers
        // set.
        intent.putExtra("type", pushType);
        // The notification id doubles as the PendingIntent request code, so each id gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of the one already held for
        // that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentTitle("whisper");
        mBuilder.setContentText(ticker);
        mBuilder.setTicker(ticker);
        /*
            Tint the small notification icon
        */
        mBuilder.setColor(primaryColor);

        int smallIconID = R.drawable.ic_notification;
        mBuilder.setSmallIcon(smallIconID);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        // The LED is on for 500 ms and off for 2000 ms.
        mBuilder.setLights(primaryColor, 500, 2000);

        /*
            CASE: Ensure ticker is used in full vs. being truncated
        */
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(ticker);
        mBuilder.setStyle(style);

        /*
            CASE: Respect user settings pertaining to vibe and sound
        */
        if(WhisperPreferences.isPushVibrate()) {
            // setDefaults replaces all defaults, so only vibration is defaulted; sound is set on
            // its own below.
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        if(WhisperPreferences.isPushSound()) {
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131099648"));
        }

        Analytics.trackEvent("Push Displayed", new BasicNameValuePair[]{new BasicNameValuePair("type", pushType)});

        // A SecurityException from posting is ignored, so the push is still tracked as displayed
        // even when nothing is shown.
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            /*
                Push of the same type (e.g. activity) should go to the same
                notification id
            */
            mNotificationManager.notify(notificationID, mBuilder.build());
        } catch (SecurityException e) {
            // posting the notification is not permitted, ignore it
        }

    }

    private void refreshActivityFragment() {
        Bundle args = new Bundle();
        args.putBoolean("scrollToTop", true);
        EventBus.post("refresh_activity_fragment", null, args);
    }

    private void refreshUserFeeds() {
        EventBus.post("refresh_user_feeds");
    }

    /**
     * Cancels only the heart/reply, significant feeds, new feed post and comment reply ids;
     * messaging, nearby and the others are left in place.
     */
    public static void cancelNotifications() {
        Context context = Whisper.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(HEART_NOTIFICATION_ID);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SIGNIFICANT_FEEDS_NOTIFICATION_ID);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NEW_FEED_POST_NOTIFICATION_ID);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(COMMENT_REPLY_NOTIFICATION_ID);

    }

    public static void cancelNotificationForType (String type) {
        // Null or empty types cancel nothing.
        if(!TextUtils.isEmpty(type)) {
            /*
                NOTE: -1 means there is no notification to cancel for this type
            */
            int notificationId = -1;
            // Must stay in step with the ids used when posting; types that post under a per-push
            // or default id cannot be mapped back and fall to default.
            switch (type) {
                case HEART:
                case REPLY:
                    notificationId = HEART_NOTIFICATION_ID;
                    break;
                case SIGNIFICANT_FEEDS_BATCH:
                case SIGNIFICANT_FEEDS:
                    notificationId = SIGNIFICANT_FEEDS_NOTIFICATION_ID;
                    break;
                case NEW_FEED_POST:
                    notificationId = NEW_FEED_POST_NOTIFICATION_ID;
                    break;
                case COMMENT_REPLY:
                    notificationId = COMMENT_REPLY_NOTIFICATION_ID;
                    break;
                case MESSAGING:
                    notificationId = MESSAGING_NOTIFICATION_ID;
                    break;
                case NEARBY:
                case NEARBY_WHISPER:
                    notificationId = NEARBY_NOTIFICATION_ID;
                    break;
                case WOTD:
                    notificationId = WOTD_NOTIFICATION_ID;
                    break;
                default:
                    /*
                        IMPORTANT: For other push types we can't know which notification
                        was displayed, so nothing is cancelled
                     */
                    notificationId = -1;
                    break;
            }
            if (notificationId != -1) {
              NotificationManager nm = (NotificationManager)  Whisper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
              nm.cancel(notificationId);
            }
        }
    }
}
