/*
 * Receives push messages, turns their data map into Android notifications, and stores refreshed
 * push tokens. onMessageReceived copies each data key into instance fields that every later helper
 * reads and some overwrite (messageText, pushType, the image URLs), so the helpers depend on that
 * copy happening first. A message with a push_type goes through handleTypedPush, which picks a
 * route by NotificationType; a message without one is handled as chat. Each route builds an intent
 * to WMainActivity with createBaseIntent, adds its own extras and ends in showNotification through
 * notifyBigText or, once both images have loaded, notifyBigPicture. The nested enum ties each type
 * id to a channel and a fixed notification id, which the static cancel methods also use.
 */
package sh.whisper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.PushRegistrar;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class FirebaseService extends FirebaseMessagingService {

  /**
   * Keys read from the message data map in onMessageReceived and reused as intent extras and
   * analytics keys.
   */
  public static final String EXTRA_PUSH_TYPE = "push_type",
      EXTRA_RECEIVER_ID = "receiver_id",
      EXTRA_MESSAGE = "message",
      EXTRA_WID = "wid",
      EXTRA_OBJECT_ID = "object_id",
      EXTRA_COHORT = "cohort",
      EXTRA_ASSETS = "assets",
      EXTRA_IMAGE_FULL_SIZE = "image_full_size",
      EXTRA_IMAGE_THUMBNAIL = "image_thumbnail",
      EXTRA_FEED_ID = "feed_id",
      EXTRA_FEED_TYPE = "feed_type",
      EXTRA_FEED_SUB_TYPE = "feed_sub_type",
      EXTRA_FEED_NAME = "feed_name",
      EXTRA_NOTIFICATION_ID = "notification_id",
      EXTRA_PUSH_UUID = "push_uuid",
      EXTRA_DEEP_LINK = "deep_link";

  /**
   * Static, so the counts persist across messages handled in the same process; activityCount picks
   * between a single-item and a counted notification in handleActivityPush.
   */
  public static int activityCount, messagePushCount;
  /**
   * A new notification with the same id replaces the one shown, and showNotification also uses the
   * id as the PendingIntent request code; heart and reply pushes share REPLY_NOTIFICATION_ID.
   */
  static int REPLY_NOTIFICATION_ID = 111,
      DEFAULT_NOTIFICATION_ID = 9,
      NEARBY_NOTIFICATION_ID = 10,
      COMMENT_REPLY_NOTIFICATION_ID = 12,
      WOTD_NOTIFICATION_ID = 13,
      SPARE_NOTIFICATION_ID = 14,
      GROUP_NOTIFICATION_ID = 15,
      FEED_UNLOCK_NOTIFICATION_ID = 16,
      CHAT_NOTIFICATION_ID = 222;
  private static final String TAG = "FirebaseService";
  private static final String APP_NAME = "Whisper";
  /**
   * Per-message state filled in onMessageReceived; title keeps its earlier value when a message
   * has no notification payload.
   */
  private String pushType, cohort, groupToken, objectId, title, feedId, feedType, feedSubType, feedName,
      whisperId, messageText, deepLink, assets, fullSizeImageUrl, thumbnailImageUrl, notificationIdText;
  private Context appContext;

  /**
   * Static bridges that let the image listener in notifyWithImages reach this instance's private
   * notify methods.
   */
  static void notifyTextFromCallback(FirebaseService firebaseService, Intent intent, int notificationId) {
    firebaseService.notifyBigText(intent, notificationId);
  }

  static void notifyPictureFromCallback(FirebaseService firebaseService, Intent intent, int notificationId,
                                        Bitmap finalPicture, Bitmap finalThumbnail) {
    firebaseService.notifyBigPicture(intent, notificationId, finalPicture, finalThumbnail);
  }

  /**
   * Cancels only the reply/heart, group and comment-reply notifications; chat, nearby, wotd and
   * feed-unlock notifications stay.
   */
  public static void cancelNotifications() {
    Context c = Whisper.getAppContext();

    ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(REPLY_NOTIFICATION_ID);
    ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GROUP_NOTIFICATION_ID);
    ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(COMMENT_REPLY_NOTIFICATION_ID);
  }

  public static void cancelAllNotifications(){
    ((NotificationManager) Whisper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
  }

  public static void cancelNotificationForType(String typeId) {
    if (TextUtils.isEmpty(typeId)) return;

    // An unrecognised id maps to UNKNOWN, whose notification id of -1 skips the cancel, as NOOP's
    // does.
    NotificationType type = NotificationType.fromId(typeId);
    int notificationId = NotificationType.getNotificationId(type);

    if (notificationId != -1) {
      ((NotificationManager) Whisper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
  }

  /**
   * Every notification intent carries push type, whisper id, object id and cohort; callers add
   * flags and route extras on top.
   */
  private Intent createBaseIntent() {
    Intent i = new Intent(appContext, WMainActivity.class);
    i.putExtra(EXTRA_PUSH_TYPE, pushType);
    i.putExtra(EXTRA_WID, whisperId);
    i.putExtra(EXTRA_OBJECT_ID, objectId);
    i.putExtra(EXTRA_COHORT, cohort);

    return i;
  }

  private void handleTypedPush() {
    // Tracked before routing, so each typed push is counted even when it shows nothing, as for
    // CHAT and NOOP.
    trackPushReceived();

    NotificationType type = NotificationType.fromId(pushType);

    switch (type) {
      case GROUP:
      case COMMENT_REPLY:
        // true makes the route also refresh the activity list.
        notifyWithImageOrWhisper(NotificationType.getNotificationId(type), true);
        break;
      case HEART:
      case REPLY:
        handleActivityPush();
        break;
      case WOTD:
      case NEARBY:
        notifyWithImageOrWhisper(NotificationType.getNotificationId(type), false);
        break;
      case CHAT:
        break;
      case FEED_UNLOCK_PUSH_TYPE:
        notifyFeedUnlock(NotificationType.getNotificationId(type));
        break;
      case NOOP:
        break;

      // Only UNKNOWN lands here, i.e. any push_type the enum does not define; it is shown only
      // when its deep link starts with the app scheme prefix, otherwise dropped.
      default:
        if (deepLink != null && deepLink.startsWith("whisperapp")) {
          handleDeepLinkPush();
        }
        break;
    }
  }

  private void handleChatPush() {
    // A push without push_type is labelled as chat so analytics and the channel lookup in
    // showNotification use the CHAT type.
    pushType = NotificationType.CHAT.id;
    trackPushReceived();

    // Past tracking, nothing happens unless chat notifications are enabled and the user is not
    // banned from messaging.
    if (WhisperPreferences.isNotifyOfChats() && !WhisperPreferences.isBannedFromMessaging()) {
      Logger2.d(TAG, "Message Push with groupToken " + groupToken + " | app backgrounded "
              + WMainActivity.inBackground + " | visible groupToken " + ChatState.currentChatId);

      if (groupToken != null) {
        WUtil.logCrashlyticsMessage(TAG, "Message push");

        messagePushCount += 1;
        // The socket restarts for every message push with a group token, whether or not a
        // notification follows.
        ChatSocket.getInstance().restart();

        // Show a notification unless this chat is the one visible in the foreground
        if (WMainActivity.inBackground || !groupToken.equals(ChatState.currentChatId)) {
          notifyChatMessages();
        }
      } else {
        WhisperAnalytics.trackEvent2("TT message push received without a group token");
      }
    }
  }

  private void handleActivityPush() {
    // Example: the first heart or reply push makes the count 1 and shows the item itself; the
    // second makes it 2, replaces messageText with the plural text for 2 and opens the activity
    // tab, reusing REPLY_NOTIFICATION_ID so it replaces the earlier one.
    activityCount++;
    Logger2.v(TAG, "Handling heart/reply type with activity count " + activityCount);

    if (activityCount > 1) {
      messageText = appContext.getResources().getQuantityString(
          R.plurals.numberOfNotifications, activityCount, activityCount);
      notifyActivityTab(REPLY_NOTIFICATION_ID);
    } else {
      notifyWithImageOrWhisper(REPLY_NOTIFICATION_ID, true);
    }

    // Runs for both branches, in addition to any refresh their notify helpers already make.
    refreshActivityFragment();
  }

  private void handleDeepLinkPush() {
    Intent intent = createBaseIntent();
    // CLEAR_TOP with SINGLE_TOP brings an existing WMainActivity to the front and hands it the
    // intent instead of stacking a new instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(deepLink));

    int deepLinkNotificationId = DEFAULT_NOTIFICATION_ID;
    try {
      // A missing notification_id is null, and Integer.valueOf(null) also throws
      // NumberFormatException, so absent and non-numeric values both end at
      // DEFAULT_NOTIFICATION_ID (9) after being recorded.
      deepLinkNotificationId = Integer.valueOf(notificationIdText);
    } catch(NumberFormatException nfe) {
      FirebaseCrashlytics.getInstance().recordException(nfe);
    }
    notifyBigText(intent, deepLinkNotificationId);
  }

  private void notifyBigText(Intent intent, int notificationId) {
    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(messageText);

    showNotification(intent, notificationId, style);
  }

  /**
   * Called only after both bitmaps are loaded; the thumbnail becomes the expanded large icon.
   */
  private void notifyBigPicture(Intent intent, int notificationId, Bitmap finalPicture, Bitmap finalThumbnail) {
    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
        .setSummaryText(messageText)
        .bigLargeIcon(finalThumbnail)
        .bigPicture(finalPicture);

    showNotification(intent, notificationId, style);
  }

  private void notifyWithImages(int notificationId, String fullSizeUrl, String thumbnailUrl) {
    // Returns with no notification, and notifyWithImageOrWhisper does not fall back after calling
    // this, so an image push without a wid shows nothing.
    if (TextUtils.isEmpty(whisperId)) {
      return;
    }
    Bundle filters = new Bundle();
    filters.putString(EXTRA_WID, whisperId);
    filters.putString(EXTRA_PUSH_TYPE, pushType);
    filters.putInt(EXTRA_NOTIFICATION_ID, notificationId);
    filters.putString(EXTRA_MESSAGE, messageText);

    Intent intent = createBaseIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("whisper", whisperId);

    // With either URL missing there is no picture style; the text notification keeps the same
    // intent and id.
    if (TextUtils.isEmpty(fullSizeUrl) || TextUtils.isEmpty(thumbnailUrl)) {
      Logger2.d(TAG, "No image assets - Falling back to text-only notification.");
      notifyBigText(intent, notificationId);
      return;
    }

    // One listener serves both loads, so its two bitmap fields collect results across callbacks
    // and the picture goes out from whichever callback completes the pair.
    WRequestListener irl = new WRequestListener() {
      Bitmap finalThumbnail;
      Bitmap finalPicture;

      @Override
      public void onComplete(int requestId, boolean success, Bundle result) {
        // On a failed or empty result the requests tied to this listener are cancelled and the
        // text notification is posted at once under the same id.
        if (!success || result == null) {
          Logger2.d(TAG, "Image load failed - Falling back to text-only notification.");
          RemoteApi.cancelRequests(this);
          FirebaseService.notifyTextFromCallback(FirebaseService.this, intent, notificationId);
          return;
        }

        if (result.getParcelable("image") == null) {
          RemoteApi.cancelRequests(this);
          FirebaseService.notifyTextFromCallback(FirebaseService.this, intent, notificationId);
          return;
        }

        // The result's url says which load finished; a url matching neither leaves both fields
        // unchanged.
        if (fullSizeUrl.equals(result.getString("url"))) {
          Logger2.d(TAG, "Main image loaded");
          finalPicture = result.getParcelable("image");
        } else if (thumbnailUrl.equals(result.getString("url"))) {
          Logger2.d(TAG, "Thumbnail image loaded");
          finalThumbnail = result.getParcelable("image");
        }

        // Example: the thumbnail arrives first (picture still null, nothing posted), then the main
        // image sets the second field and the big-picture notification is posted.
        if (finalPicture != null && finalThumbnail != null) {
          FirebaseService.notifyPictureFromCallback(FirebaseService.this, intent, notificationId, finalPicture, finalThumbnail);
          return;
        }
      }
    };

    // Both requests share the listener, so the order in which they complete does not matter.
    WhisperRemoteClient.getInstance().loadImage(fullSizeUrl, filters, irl, this, 6000L, false);
    WhisperRemoteClient.getInstance().loadImage(thumbnailUrl, filters, irl, this, 6000L, false);
  }

  private void notifyActivityTab(int notificationId) {
    refreshActivityFragment();

    Intent intent = createBaseIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // The counted notification routes to tab 3 instead of a single whisper.
    intent.putExtra("tab", 3);
    notifyBigText(intent, notificationId);
  }

  private void notifyWithImageOrWhisper(int notificationId, boolean goTolist) {
    // The assets JSON is parsed only when a direct URL is missing; full_size and narrow_thumbnail
    // overwrite the fields, and a parse error or missing key is logged, leaving values set before
    // the failing key.
    if (!TextUtils.isEmpty(assets)) {
      if (TextUtils.isEmpty(fullSizeImageUrl) || TextUtils.isEmpty(thumbnailImageUrl)) {
        try {
          JSONObject imagesJson = new JSONObject(assets);
          fullSizeImageUrl = imagesJson.getString("full_size");
          thumbnailImageUrl = imagesJson.getString("narrow_thumbnail");
        } catch (JSONException e) {
          FirebaseCrashlytics.getInstance().recordException(e);
          Logger2.e(TAG, "notifyWithBigPicOrWhisperOrFeedAction - ex: " + e.toString());
        }
      }
    }

      // With both URLs known the image path takes over and notifyWhisperOrFeed is skipped, so the
      // goTolist refresh is done here instead.
      if (!TextUtils.isEmpty(fullSizeImageUrl) && !TextUtils.isEmpty(thumbnailImageUrl)) {
        notifyWithImages(notificationId, fullSizeImageUrl, thumbnailImageUrl);

        if (goTolist) {
          refreshActivityFragment();
        }

        return;
      }


    notifyWhisperOrFeed(notificationId, goTolist);
  }


  private void notifyFeedUnlock(int notificationId) {
    // Without a feed id neither the feed refresh nor a notification happens.
    if (TextUtils.isEmpty(feedId)) return;

    refreshUserFeeds();

    Intent intent = createBaseIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("feedId", feedId);
    intent.putExtra("tab", 0);
    notifyBigText(intent, notificationId);
  }

  private void notifyChatMessages() {
    Intent intent = createBaseIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("c", groupToken);

    // Example: 0 unread becomes 1 so the text reads as one message; 5 unread gives the plural text
    // for 5.
    int messageCount = WhisperDataAccess.sumUnreadCount(this);
    messageCount = messageCount == 0 ? 1 : messageCount;
    messageText = getResources().getQuantityString(R.plurals.numberOfMessages, messageCount, messageCount);
    // Set again so showNotification picks the CHAT channel and tags the intent as chat.
    pushType = NotificationType.CHAT.id;

    // The fixed chat id makes each new chat push replace the previous chat notification.
    notifyBigText(intent, CHAT_NOTIFICATION_ID);
  }

  private void notifyWhisperOrFeed(int notificationId, boolean goToList) {
    if (goToList) refreshActivityFragment();
    Intent intent = createBaseIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Route priority: a whisper id opens that whisper, else a nearby push opens the nearby feed,
    // else tab 0.
    if (!TextUtils.isEmpty(whisperId)) {
      intent.putExtra("whisper", whisperId);
    } else if (NotificationType.NEARBY.id.equals(pushType)) {
      intent.putExtra("feed", new WFeed(W.WType.WNearby));
    } else {
      intent.putExtra("tab", 0);
    }

    notifyBigText(intent, notificationId);
  }

  private void refreshActivityFragment() {
    Bundle b = new Bundle();
    b.putBoolean("scrollToTop", true);
    EventBus.dispatchEvent("refresh_activity_fragment", null, b);
  }

  private void refreshUserFeeds(){
    EventBus.publishEvent("refresh_user_feeds");
  }

  private void showNotification(Intent intent, int notificationId, NotificationCompat.Style style) {
    int color = appContext.getResources().getColor(R.color.WPurple_v5);
    // Added to every notification's intent, after the caller's own extras.
    intent.putExtra("type", pushType);

    // The request code is notificationId, and FLAG_UPDATE_CURRENT rewrites the extras of a
    // matching pending intent; Android 12 (S) and later require a mutability flag, hence
    // FLAG_IMMUTABLE there.
    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT |
            PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder notification;
    // Channels exist only from Android 8 (O); from then the channel comes from the push type, so
    // unknown types post on UNKNOWN's channel.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      notification = new NotificationCompat.Builder(appContext);
    } else {
      NotificationType pushType = NotificationType.fromId(this.pushType);
      notification = new NotificationCompat.Builder(appContext, NotificationType.getChannel(pushType).getId());
    }

    notification.setContentIntent(pendingIntent);
    notification.setContentTitle(title);
    notification.setContentText(messageText);
    notification.setTicker(messageText);
    notification.setColor(color);
    notification.setSmallIcon(R.drawable.ic_notification);
    notification.setWhen(System.currentTimeMillis());
    notification.setAutoCancel(true);
    // The LED uses the notification color, 500 ms on and 2000 ms off.
    notification.setLights(color, 500, 2000);
    notification.setStyle(style);

    if (WhisperPreferences.isPushVibrate()) {
      notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
    }

    if (WhisperPreferences.isPushSound()) {
      // The sound is addressed by package name and a numeric resource id in an android.resource
      // URI.
      Uri soundPath = Uri.parse("android.resource://" + appContext.getPackageName() + "/2131886090");
      notification.setSound(soundPath);
    }

    WhisperAnalytics.trackEvent2("Push Displayed",
        new Pair<>("type", pushType),
        new Pair<>(EXTRA_WID, whisperId),
        new Pair<>("object_type", EXTRA_PUSH_UUID),
        new Pair<>(EXTRA_OBJECT_ID, objectId),
        new Pair<>(EXTRA_COHORT, cohort)
    );

    // A SecurityException from notify is caught and the notification is not shown.
    try {
      ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
          .notify(notificationId, notification.build());
    } catch (SecurityException e) { }
  }

  private void trackPushReceived() {
    // Same keys as the Push Displayed event in showNotification, except that the type key is
    // spelled "Type" here.
    WhisperAnalytics.trackEvent2("Push Received", new Pair<>("Type", pushType),
        new Pair<>(FirebaseService.EXTRA_WID, whisperId),
        new Pair<>("object_type", FirebaseService.EXTRA_PUSH_UUID),
        new Pair<>(FirebaseService.EXTRA_OBJECT_ID, objectId),
        new Pair<>(FirebaseService.EXTRA_COHORT, cohort));
  }

  @Override
  public void onMessageReceived(RemoteMessage message) {
    super.onMessageReceived(message);
    // Set first because showNotification and the notify helpers all read appContext.
    appContext = Whisper.getAppContext();

    // A null message or data map ends processing with only an analytics event.
    if (message == null || message.getData() == null) {
      WhisperAnalytics.trackEvent2("WEventType_Push_Null_Or_Empty",
          new Pair<>("uid", WhisperPreferences.getUid()));
      return;
    }

    if (message.getNotification() != null) {
      // title changes only when a notification payload exists; an empty title becomes APP_NAME.
      title = message.getNotification().getTitle();
      title = TextUtils.isEmpty(title) ? APP_NAME : title;
    }
    Map<String, String> map = message.getData();

    pushType = map.get(EXTRA_PUSH_TYPE);
    groupToken = map.get(EXTRA_RECEIVER_ID);
    whisperId = map.get(EXTRA_WID);
    objectId = map.get(EXTRA_OBJECT_ID);
    cohort = map.get(EXTRA_COHORT);
    messageText = map.get(EXTRA_MESSAGE);
    deepLink = map.get(EXTRA_DEEP_LINK);
    assets = map.get(EXTRA_ASSETS);
    fullSizeImageUrl = map.get(EXTRA_IMAGE_FULL_SIZE);
    thumbnailImageUrl = map.get(EXTRA_IMAGE_THUMBNAIL);
    feedId = map.get(EXTRA_FEED_ID);
    feedType = map.get(EXTRA_FEED_TYPE);
    feedSubType = map.get(EXTRA_FEED_SUB_TYPE);
    feedName = map.get(EXTRA_FEED_NAME);
    notificationIdText = map.get(EXTRA_NOTIFICATION_ID);
    Logger2.i(TAG, "Process is " + android.os.Process.myPid() + " handling intent with type: "
            + pushType + " and extras " + map.toString());

    // Presence of push_type decides the route; a message without one goes to the chat handler.
    if (pushType != null) {
      handleTypedPush();
    } else {
      handleChatPush();
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);

    Logger2.v(TAG, "Refreshed token: " + token);
    WhisperAnalytics.trackEvent2("FCM Token Refreshed",
        new Pair<String, Object>("uid", Whisper.getCurrentUid()),
        new Pair<String, Object>("extra", token));

    WhisperPreferences.setFcmPushToken(token);
    PushRegistrar.fetchToken();
  }

  /**
   * Channel ids equal the push type ids. NOOP gets no channel; UNKNOWN's channel takes the pushes of
   * types the app doesn't know. Both have notification id -1.
   */
  public enum NotificationType {
    /**
     * The "noop" id also skips channel creation in the constructor, so NOOP's channel stays null;
     * handleTypedPush never shows a notification for it.
     */
    NOOP("noop", "", null, NotificationManager.IMPORTANCE_NONE, -1),
    REPLY("reply",
        NotificationType.resolveString(R.string.notification_title_replies),
        null, NotificationManager.IMPORTANCE_DEFAULT, REPLY_NOTIFICATION_ID),
    HEART("heart",
        NotificationType.resolveString(R.string.notification_title_hearts),
        null, NotificationManager.IMPORTANCE_DEFAULT, REPLY_NOTIFICATION_ID),
    /**
     * "Messaging" is the value handleChatPush and notifyChatMessages assign to pushType.
     */
    CHAT("Messaging",
        NotificationType.resolveString(R.string.notification_title_chats),
            null, NotificationManager.IMPORTANCE_DEFAULT, CHAT_NOTIFICATION_ID),
    GROUP("new_feed_post",
        NotificationType.resolveString(R.string.notification_title_groups),
        null, NotificationManager.IMPORTANCE_DEFAULT, GROUP_NOTIFICATION_ID),
    NEARBY("nearby",
        NotificationType.resolveString(R.string.notification_title_nearby),
        null, NotificationManager.IMPORTANCE_DEFAULT, NEARBY_NOTIFICATION_ID),
    COMMENT_REPLY("comment_reply",
        NotificationType.resolveString(R.string.notification_title_comment_reply),
        NotificationType.resolveString(R.string.notification_description_comment_reply),
        NotificationManager.IMPORTANCE_LOW, COMMENT_REPLY_NOTIFICATION_ID),
    FEED_UNLOCK_PUSH_TYPE("feed_unlock",
        NotificationType.resolveString(R.string.notification_title_feed_unlock),
        null, NotificationManager.IMPORTANCE_DEFAULT, FEED_UNLOCK_NOTIFICATION_ID),
    WOTD("wotd",
        NotificationType.resolveString(R.string.notification_title_wotd),
        null, NotificationManager.IMPORTANCE_DEFAULT, WOTD_NOTIFICATION_ID),
    /**
     * Returned by fromId for any unmatched or null id.
     */
    UNKNOWN("unknown",
        NotificationType.resolveString(R.string.app_name),
        null, NotificationManager.IMPORTANCE_DEFAULT, -1);

    public final String id;
    private final NotificationChannel channel;
    private final int notificationId;

    /**
     * Runs once per constant when the enum first loads, so first use of NotificationType needs the
     * application context and, on Android O and later, registers a channel for every type except
     * NOOP.
     */
    NotificationType(String id, String name, String description, int importance, int notificationId) {
      this.id = id;
      this.notificationId = notificationId;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !"noop".equals(id)) {
        channel = new NotificationChannel(id, name, importance);
        if (description != null) {
          channel.setDescription(description);
        }

        NotificationManager notificationManager =
            Whisper.getAppContext().getSystemService(NotificationManager.class);
        if (notificationManager != null) {
          notificationManager.createNotificationChannel(channel);
        }
      } else {
        channel = null;
      }
    }

    static NotificationChannel getChannel(NotificationType type) {
      return type.channel;
    }

    static int getNotificationId(NotificationType type) {
      return type.notificationId;
    }

    /**
     * Exact, case-sensitive match on id: "heart" gives HEART, "Heart" or null gives UNKNOWN.
     */
    public static NotificationType fromId(String typeId) {
      for (NotificationType type : values()) {
        if (type.id.equals(typeId)) {
          return type;
        }
      }

      return UNKNOWN;
    }

    static String resolveString(int stringId) {
      return Whisper.getAppContext().getResources().getString(stringId);
    }
  }
}
