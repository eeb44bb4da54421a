/*
 * Runs a one-to-one chat screen: a RecyclerView shows a header row followed by the stored messages
 * of one conversation, and a footer sends text, camera or gallery images and /giphy commands. The
 * screen starts from a Conversation or from a W passed in the arguments. When no server
 * conversation exists yet, a placeholder whose groupToken equals its whisperId is stored locally,
 * and the first send creates the real conversation. Remote replies return through onComplete,
 * keyed by request code, and move to the UI thread before touching views. New and updated messages
 * arrive over EventBus topics suffixed with chatId; these are subscribed in setConversation and
 * onResume and dropped in onStop.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import sh.whisper.FirebaseService;
import sh.whisper.FragmentNavigator;
import sh.whisper.PermissionManager;
import sh.whisper.R;
import sh.whisper.SessionManager;
import sh.whisper.Whisper;
import sh.whisper.ads.InterstitialAdManager;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.MessageCell;
import sh.whisper.ui.RoundedImageView;
import sh.whisper.ui.WChatFooter;
import sh.whisper.ui.WLinearLayoutManager;
import sh.whisper.ui.WMessageOptionsPopupMenu;
import sh.whisper.ui.WRecyclerView;
import sh.whisper.ui.WSendFooter;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.ImagePicker;
import sh.whisper.util.ImageTypes;
import sh.whisper.util.LikeCounter;
import sh.whisper.util.Logger2;
import sh.whisper.util.RateChatDialog;
import sh.whisper.util.WUtil;

/**
 * Plays four listener roles for the chat screen. As Subscriber it takes EventBus events in
 * event(). As WRequestListener it takes remote results in onComplete. As MessageTouchListener it
 * takes per-cell callbacks: retry, image acceptance and full-image viewing. As SendListener it
 * takes footer actions, and the footer is attached in onResume and detached in onStop.
 */
public class WMessageFragment extends BaseFragment implements Subscriber,
        WRequestListener, MessageCell.MessageTouchListener, WSendFooter.SendListener {
    public final static String TAG = "WMessageFragment";
    /**
     * Argument key for the screen's entry point. The value is copied into origin, sent with the
     * conversation analytics, and compared with BROWSER_ORIGIN in openWhisper.
     */
    public final static String ORIGIN_KEY = "origin";
    public final static String BROWSER_ORIGIN = "browser";
    public final static String CHAT_BROWSER_ORIGIN = "chat_browser";
    public final static String FEED_ORIGIN = "feed";
    public final static String CONVERSATION_ORIGIN = "conversation";
    /**
     * Serves both as the interstitial ad placement shown in onCreate and as the source value in
     * the chat analytics events.
     */
    private final static String CHAT_PLACEMENT = "chat";
    private final static long TIME_GAP_MS = 1800000L; // 1/2 hour
    /**
     * Despite its name, the shown code uses this only as the message count at which the favorites
     * tooltip appears, checked in addMessage and setMessages.
     */
    private final static int STACK_FROM_END_THRESHOLD = 7;
    /**
     * Selects which title and description showDisabledFeatureDialog fills into the shared
     * disabled-feature overlay.
     */
    private enum DisabledFeature {
        DISABLED_BLOCK,
        DISABLED_IMAGE_SEND,
        DISABLED_RATE_CHAT
    }
    private WChatFooter chatFooter;
    private WMessageOptionsPopupMenu optionsMenu;
    private BackNavBar backNavBar;
    private WRecyclerView recyclerView;
    private WLinearLayoutManager layoutManager;
    private MessageAdapter messageAdapter;
    private W whisper;
    private Conversation conversation;
    private ProgressDialog progressDialog;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private View ignoreAcceptLayout;
    /**
     * True while fetchWhisper is in flight from setConversation, and cleared in the request-61
     * result. While true and no whisper is loaded, the header shows a loading drawable instead of
     * the not-found one.
     */
    private boolean fetchingConversation;
    private PermissionManager permissionManager;
    /**
     * The image chosen from the camera or gallery that waits to be sent. A non-null value makes
     * sendChatMessage send an image message. It is cleared after sending, when the footer removes
     * the image, or when the preview runs out of memory.
     */
    private Bitmap pendingImage;
    /**
     * Group token of the chat being shown. It starts empty and is set by setConversation or
     * onResume. It is used as the suffix of the message_added and message_updated topics, and as
     * the key for loading messages.
     */
    private String chatId = "";
    /**
     * Stays true until the first layout that has items. Until then, onResume scrolls to the newest
     * message, and the keyboard listener is installed by the layout manager rather than by
     * onStart.
     */
    private boolean autoScroll = true;
    /**
     * Request codes passed to startActivityForResult. onActivityResult routes them only when the
     * permission manager has not claimed the code.
     */
    private final int CAMERA_REQUEST_CODE = 1;
    private final int GALLERY_REQUEST_CODE = 2;
    final String tempPicsDir = "/whisper/tmppics/";
    /**
     * Target file of the current camera capture. It is set by launchCamera, read once in
     * onActivityResult and then nulled whatever the result.
     */
    private File cameraTempFile;
    /**
     * Mirrors conversation.imagesTrusted. When true, onBindViewHolder treats incoming images like
     * the user's own images.
     */
    private boolean imagesAccepted = false;
    private ImagePicker imagePicker;
    private String origin;
    private String sourceFeedName;
    private String sourceFeedId;
    private String feedIndex;
    /**
     * Guards against concurrent conversation creation. It is set by createConversationAndSend and
     * by the accept button, and cleared when the create request succeeds or fails. While set,
     * onResume keeps the send footer visible instead of the ignore/accept bar.
     */
    private boolean creatingConversation = false;
    // Cleared when an image is declined or a message is retried.
    private boolean showImages = true;

    /**
     * Bitmaps of image messages in flight, keyed by localId. Entries are added in sendImageMessage
     * and removed when the send result arrives. Cells receive the bitmap while it is present, and
     * retryMessage resends from it before falling back to the temp file.
     */
    private HashMap<Integer, Bitmap> pendingImagesMap = new HashMap<>();

    /**
     * Resend targets kept strongly referenced until their image load finishes.
     */
    private final ArrayList<Target> resendTargets = new ArrayList<>();

    /**
     * A null prev means the message is the first one, so no gap is drawn. Example: timestamps
     * 10:00 and 10:31 differ by 1,860,000 ms, which is above the limit, so the result is true; at
     * 10:30 exactly the result is false.
     */
    private boolean isTimeGap(Message2 prev, Message2 next) {
        if (prev == null)
            return false;
        long timeDiff = next.timestamp - prev.timestamp;
        return timeDiff > TIME_GAP_MS;
    }
    /**
     * The header exists only as the view holder at adapter position 0 while that row is laid out.
     * If the user has scrolled it away, nothing is updated here, and the next bind reads the
     * conversation fields through bindHeader instead.
     */
    private void updateHeader(String username, float rating, int numberOfRaters,
                              String age, String gender, String distance) {
        if (isAdded() && getView() != null) { // Fragment replaced
            RecyclerView.ViewHolder holder = recyclerView
                    .findViewHolderForAdapterPosition(0);
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.bindHeaderData(username, rating, numberOfRaters, age, gender, distance);
            }
        }
    }
    /**
     * Keeps the in-memory conversation and its stored row in step. Image messages store a
     * localized attachment label instead of their text, and the row is addressed by groupToken.
     */
    private void updateConversationLastMessage(Message2 message) {
        if (message.isImage) {
            conversation.lastMessage = getResources().getString(R.string.attachment_mine);
        } else {
            conversation.lastMessage = message.text;
        }
        conversation.timestamp = message.timestamp;
        ContentValues cv = new ContentValues();
        cv.put("lm", conversation.lastMessage);
        cv.put("ts", conversation.timestamp);
        WhisperDataAccess.updateConversation(Whisper.getAppContext(), conversation.groupToken, cv);
    }

    /**
     * Decides whether the conversation can take image sends and be looked up by id. It must exist,
     * must not be a stub, blocked or reputation-blocked, and must carry a real group token rather
     * than the placeholder in which groupToken equals whisperId.
     */
    private boolean isConversationReady() {
        return conversation != null &&
                !conversation.isStubOrBlocked() &&
                conversation.groupToken != null &&
                !conversation.groupToken.equals(conversation.whisperId) &&
                !conversation.chatReputationBlocked &&
                !conversation.isStubConversation;
    }

    /**
     * Shows the chosen bitmap in the footer preview and keeps it as pendingImage. If the preview
     * runs out of memory, pendingImage is dropped so a later send does not try to use it. A null
     * bitmap only shows a toast and is reported. Nothing happens when the view is gone.
     */
    private void setGalleryImage(Bitmap bm) {
        if (getView() != null) {
            if (bm != null) {
                pendingImage = bm;
                try {
                    chatFooter.addImageToView(pendingImage);
                } catch (OutOfMemoryError oomEx) {
                    pendingImage = null;
                    Toast.makeText(getActivity(), R.string.message_gallery_failed, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(oomEx);
                }
            } else {
                Toast.makeText(getActivity(), R.string.message_gallery_failed, Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Gallery Image is NULL"));
            }
        }
    }

    /**
     * Runs only while image sending is still off for the conversation. The received and sent
     * counts are raised to the stored unread and unsent counts, and are never lowered. Once
     * canSendImages allows it, the enabled flag is stored too. The row is written only if at least
     * one value changed.
     */
    private void updateCounts() {
        ContentValues cv = new ContentValues();

        if (!conversation.imageSendEnabled) {
            int unreadCount = WhisperDataAccess.countUnreadMessages(conversation.rowId);
            if (unreadCount > conversation.receivedCount) {
                conversation.receivedCount = unreadCount;
                cv.put("received_count", unreadCount);
            }

            int unsentCount = WhisperDataAccess.countUnsentMessages(conversation.rowId);
            if (unsentCount > conversation.sentCount) {
                conversation.sentCount = unsentCount;
                cv.put("sent_count", unsentCount);
            }

            if (conversation.canSendImages())
                cv.put("image_send_enabled", 1);

            if (cv.size() > 0) {
                WhisperDataAccess.updateConversation(Whisper.getAppContext(), conversation.groupToken, cv);
            }
        }
    }

    /**
     * The flag check makes repeated taps a no-op until the create request answers. With no
     * conversation, a placeholder is built whose groupToken and whisperId are both the whisper's
     * wid, and it is stored together with the first message. The footer stays disabled until
     * request 36 re-enables it in onComplete.
     */
    private void createConversationAndSend(Message2 message) {
        if(creatingConversation) return;
        creatingConversation = true;
        if (conversation == null) {
            conversation = new Conversation();
            conversation.groupToken = whisper.wid;
            conversation.whisperId = whisper.wid;
            conversation.partnerId = whisper.nickname;
            conversation.lastMessage = message.text;
            conversation.timestamp = message.timestamp;
            message.groupToken = whisper.wid;
            WhisperDataAccess.addConversationWithMessage(Whisper.getAppContext(), message, conversation);
            WhisperAnalytics.trackConversationCreated(origin, sourceFeedName, sourceFeedId,
                feedIndex, whisper.hasParent(), whisper.recommender);
        }
        if (getView() != null) {
            chatFooter.disable();
        }
        WhisperRemoteClient.getInstance().createConversation(whisper, conversation, message, this);
    }

    /**
     * The temp file name is the message's localId, matching saveTempImageToDisk. A delete failure
     * is logged and reported but does not stop the caller.
     */
    private void deleteTempImageFromDisk(Message2 message) {
        // Temp images are named by the message's local id
        File imageFile = new File(WUtil.chatDir, String.valueOf(message.localId));
        if (imageFile.exists()) {
            boolean deleted = imageFile.delete();
            if (!deleted) {
                Logger2.error(TAG, "Failed to delete image!");
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("WMessageFragment - deleteTempImageFromDisk - Delete failed."));
            }
        }
    }

    /**
     * Only ever enables options. Blocking and rating open up once the partner has sent at least
     * one message, and the image button opens up once canSendImages is true. The work is posted to
     * the UI thread because it can be reached from remote callbacks.
     */
    private void refreshChatState() {
        Activity activity = getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!conversation.isStubOrBlocked()) {
                    if (optionsMenu != null && conversation.receivedCount > 0) {
                        optionsMenu.enableBlockOption();
                        optionsMenu.enableRateOption();
                    }
                    if (chatFooter != null && conversation.canSendImages()) {
                        chatFooter.enableImageButton();
                    }
                }
            }
        });
    }

    /**
     * Here prevprev is the message before, prev is the message being styled, and next is the one
     * after. A neighbour joins the group only if it is on the same side, is not an image and lies
     * within TIME_GAP_MS. Example: three of the user's own text messages at 10:00, 10:10 and 10:50
     * give prevIsPlain true and nextIsPlain false (40 minutes apart), so the middle one is BOTTOM.
     */
    private MessageCell.Grouping computeGrouping(Message2 prevprev, Message2 prev, Message2 next) {
        boolean sameSide = prev.mine;
        boolean prevIsPlain = false;
        boolean nextIsPlain = false;
        if (prevprev != null && prevprev.mine == sameSide && !(prevprev.isImage)) {
            long timeDiff = prev.timestamp - prevprev.timestamp;
            if (timeDiff <= TIME_GAP_MS) {
                prevIsPlain = true;
            }
        }
        if (next != null && next.mine == sameSide && !(next.isImage)) {
            long timeDiff = next.timestamp - prev.timestamp;
            if (timeDiff <= TIME_GAP_MS) {
                nextIsPlain = true;
            }
        }
        if (prevIsPlain && nextIsPlain) {
            return MessageCell.Grouping.MIDDLE;
        }
        if (prevIsPlain) {
            return MessageCell.Grouping.BOTTOM;
        }
        if (nextIsPlain) {
            return MessageCell.Grouping.TOP;
        }
        return MessageCell.Grouping.NONE;
    }

    /**
     * Used when a message send fails. Code 404 shows the blocked warning and -1 shows a
     * create-error toast; any other code, or a null bundle, is silently ignored.
     */
    private void handleConversationCreateFailure(Bundle bundle) {
        if (bundle != null) {
            int responseCode = bundle.getInt("rc");
            if (responseCode == 404 || responseCode == -1) {
                if (responseCode == 404) {
                    showChatBlockedWarning();
                } else {
                    Toast.makeText(Whisper.getAppContext(), R.string.message_create_conversation_error,
                        Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles a successful send. The chat state is refreshed first, so block, rate and image
     * options can open. For images, the temp copy and the in-memory bitmap are released, because
     * the server copy now exists.
     */
    private void handleSentMessageResult(Bundle bundle) {
        refreshChatState();
        Message2 message = bundle.getParcelable("message");
        if (message.isImage) {
            deleteTempImageFromDisk(message);
            pendingImagesMap.remove(message.localId);
            Logger2.info(TAG, "Removed image from map with key = " + message.localId +
                    " mPendingImagesMap.size = " + pendingImagesMap.size());
            // The server copy is stored under the messageId rather than the localId. Fetching it
            // at the scaled cell size warms the Picasso cache before the cell asks for it. A zero
            // dimension or a missing file is only logged.
            File imageFile = new File(WUtil.chatDir, message.messageId);
            if (imageFile.exists()) {
                Rect dims = MessageCell.getScaledImageDimensions2(imageFile);
                int wid = dims.width();
                int ht = dims.height();
                if (wid > 0 && ht > 0) {
                    Whisper.picasso.load(imageFile).resize(wid, ht).fetch();
                } else {
                    Logger2.error(TAG, "Tried to fetch image into cache but had 0 dimension");
                }
            } else {
                Logger2.error(TAG, "Tried to fetch image into cache but file didn't exist");
            }
        }

        String wid = "";
        if (conversation != null) {
            wid = conversation.whisperId;
        } else if (whisper != null) {
            wid = whisper.wid;
        }

        String msgText = message.text != null ? message.text : "";
        // A message counts as a gif command when its first space-separated word is /giphy,
        // ignoring case. For example, "/GIPHY url 200 150" gives 1. The flag is reported only for
        // non-image messages.
        int isTextGiphy = "/giphy".equalsIgnoreCase(msgText.split(" ").length > 0 ? msgText.split(" ")[0] : "") ? 1 : 0;

        WhisperAnalytics.trackMessageSent(message.isImage, (isTextGiphy == 1 && !message.isImage), wid);
    }

    /**
     * Clears the create guard and the progress dialog before reporting. In this path 403 means
     * blocked and 404 means deleted; other codes fall to a generic retry toast. A missing response
     * code reads as 0 and takes the default branch.
     */
    private void handleConversationCreateError(Bundle bundle) {
        creatingConversation = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bundle != null) {
            int responseCode = bundle.getInt("rc", 0);
            switch (responseCode) {
                case 403:
                    showChatBlockedWarning();
                    break;
                case 404:
                    Toast.makeText(Whisper.getAppContext(), R.string.message_deleted_text,
                        Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(Whisper.getAppContext(), R.string.message_create_conversation_error,
                        Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again,
                        Toast.LENGTH_LONG).show();
                    Logger2.info(TAG, "Conversation create error " + responseCode);
                    break;
            }

            WhisperAnalytics.trackEvent2(
                    "Conversation Create Error",
                    new Pair<>("origin", origin),
                    new Pair<>("response_code", String.valueOf(responseCode)),
                    new Pair<>("source_feed_name", sourceFeedName),
                    new Pair<>("source_feed_id", sourceFeedId),
                    new Pair<>("index", feedIndex),
                    new Pair<>("whisper_type", whisper == null? null
                            : whisper.hasParent()? "reply" : "original")
            );
        }
    }

    /**
     * Runs on the UI thread after request 36 succeeds. The view work is skipped if the view is
     * gone, but the counter and the create guard are always updated.
     */
    private void handleSendResponse(Bundle bundle) {
        // Maybe created a conversation
        if (getView() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A returned conversation replaces the placeholder. The topics for the old chatId must
            // be dropped before setConversation subscribes under the new groupToken, or events for
            // both ids would reach this fragment.
            if (bundle.get("c") != null) {
                // Unsubscribe from the old chat id before it is replaced
                EventBus.unsubscribe("message_added" + chatId, this);
                EventBus.unsubscribe("message_updated" + chatId, this);
                // The global current chat ids move to the new token only when they pointed at this
                // chat, so notifications for another open chat are not redirected.
                if (FragmentNavigator.currentChatId != null && FragmentNavigator.currentChatId.equals(chatId)) {
                    FragmentNavigator.currentChatId = ((Conversation) bundle.get("c")).groupToken;
                    sh.whisper.ChatState.currentChatId = ((Conversation) bundle.get("c")).groupToken;
                }
                setConversation((Conversation) bundle.get("c"));
                // setConversation has already changed chatId to the server token, so the list
                // reloads the messages stored under the new conversation.
                messageAdapter.setMessages(WhisperDataAccess.getMessagesForConversation(getContext(), chatId));
            }
        }
        WhisperPreferences.incrementConvoStarts();
        creatingConversation = false;
        // A stub or blocked conversation never sends remotely, so the sent-message analytics are
        // recorded here instead. A null conversation after the request means the send could not be
        // tied to any chat.
        if (conversation != null &&
                conversation.isStubOrBlocked() &&
                bundle.containsKey("message")) {
            Message2 sentMessage = (Message2) bundle.get("message");

            String msgText = sentMessage.text != null ? sentMessage.text : "";
            int isTextGiphy = "/giphy".equalsIgnoreCase(msgText.split(" ").length > 0 ? msgText.split(" ")[0] : "") ? 1 : 0;

            WhisperAnalytics.trackMessageSent(false, (isTextGiphy == 1 && !sentMessage.isImage), conversation.whisperId);
        } else if (conversation == null) {
            Toast.makeText(Whisper.getAppContext(), R.string.message_send_conversation_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Storing the shown flag stops addMessage and setMessages from opening the tooltip again. The
     * nav bar dimming and the status bar colour set by showFavoritesTooltip are undone here.
     */
    private void dismissFavoritesTooltip(FrameLayout tooltip) {
        WhisperPreferences.setHasShownChatFavoritePrompt(true);
        tooltip.setVisibility(View.GONE);
        backNavBar.setDimmed(false);
        setStatusBarColor(R.color.WGrey_v5_status_bar);
        WhisperAnalytics.trackEvent2("Chat Favorites Tooltip Dismissed");
    }

    /**
     * The ban check applies only to chats about someone else's whisper. When whisper is null or is
     * the user's own, sending is always allowed. A banned poster blocks the send with a toast.
     */
    private boolean isNotBanned() {
        if (whisper != null && !whisper.mine) {
            if (!SessionManager.getInstance().isBanned(whisper.posterUid)) {
                return true;
            } else {
                Toast.makeText(getActivity(), R.string.message_are_banned, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return true;
        }
    }

    // When creating a new instance, set args located in bundle.
    public static WMessageFragment newInstance(Bundle bundle) {
        WMessageFragment fragment = new WMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each capture overwrites the same fixed file in the app's external pictures directory. The
     * result is read back from cameraTempFile in onActivityResult, because the camera writes to
     * the given output URI.
     */
    private void launchCamera() {
        final File root = Whisper.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        root.mkdirs();
        final String fname = "Message-tmp";
        cameraTempFile = new File(root, fname);
        // The authority is the package name plus .provider, and it has to match a FileProvider
        // declared for the app for the camera to get a content URI.
        Uri tmpFileUri = FileProvider.getUriForFile(Whisper.getAppContext(),
                Whisper.getAppContext().getPackageName() + ".provider",
                cameraTempFile);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tmpFileUri);
        startActivityForResult(i, CAMERA_REQUEST_CODE);
    }

    /**
     * The picker reports back through imagePickerListener, or through onActivityResult for
     * GALLERY_REQUEST_CODE. A device with no gallery app only gets a toast.
     */
    private void launchGallery() {
        try {
            imagePicker.pickImage(this);
        } catch (ActivityNotFoundException ex) {
            Logger2.error(TAG, "Exception: " + ex);
            Toast.makeText(Whisper.getAppContext(), R.string.message_gallery_app_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new PermissionManager and keeps it, so onActivityResult and
     * onRequestPermissionsResult forward to the latest request. A grant opens the camera or the
     * gallery; on API 33 and above the gallery needs IMAGES, and below that STORAGE. A denial does
     * nothing.
     */
    private void requestPermission(PermissionManager.Permission permission) {
        permissionManager = new PermissionManager(getActivity(), this, permission, null,
                new PermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionGranted(PermissionManager.Permission permission) {
                        if(permission == PermissionManager.Permission.CAMERA){
                            launchCamera();
                        }else if(Build.VERSION.SDK_INT >= 33 &&
                                permission == PermissionManager.Permission.IMAGES){
                            launchGallery();
                        }else if(permission == PermissionManager.Permission.STORAGE){
                            launchGallery();
                        }
                    }
                    @Override
                    public void onPermissionDenied(PermissionManager.Permission permission) {
                    }
                });
        permissionManager.checkPermission();
    }

    /**
     * Without a loaded list, only the local unread state is cleared, and only when the
     * conversation reports unread messages. In every case msg_update is published at the end so
     * other screens refresh their counts.
     */
    private void markMessagesRead() {
        if (messageAdapter == null || messageAdapter.getMessages() == null) {
            if (conversation != null && conversation.unreadCount > 0) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        WhisperDataAccess.markConversationReadLocally(Whisper.getAppContext(),
                                conversation);
                    }
                };
                thread.start();
            }
        } else {
            if (messageAdapter.getMessages().size() > 0) {
                ArrayList<String> markedMids = new ArrayList<>();
                // Walks from the newest message backwards, clearing unread flags and collecting
                // their ids. Because each visited message ends up read, the loop stops at the
                // newest message from the partner. Example: [partner A unread, mine B, partner C
                // unread] marks only C.
                for (int i = messageAdapter.getMessages().size()-1; i >= 0; i--) {
                    Message2 msg = (Message2) messageAdapter.getMessages().get(i);
                    if (msg.unread) {
                        markedMids.add(msg.messageId);
                        msg.unread = false;
                    }
                    if (!msg.mine && !msg.unread) {
                        break;
                    }
                }
                // Newly read ids are reported to the server as a read receipt, and the
                // conversation is then marked read on a background thread, off the UI thread.
                if (!markedMids.isEmpty()) {
                    // we marked some messages as read, so send back a read receipt
                    WhisperRemoteClient.getInstance().sendMessageStatus(
                        markedMids, null);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            WhisperDataAccess.markConversationRead(Whisper.getAppContext(),
                                    conversation);
                        }
                    };
                    thread.start();
                } else if (conversation != null && conversation.unreadCount > 0) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            WhisperDataAccess.markConversationReadLocally(Whisper.getAppContext(),
                                    conversation);
                        }
                    };
                    thread.start();
                }
            }
        }
        EventBus.publishEvent("msg_update");
    }

    /**
     * Safe to call twice, because the listener reference is nulled after removal. onStop and
     * onDestroyView both call it.
     */
    private void removeKeyboardListener() {
        if (keyboardListener != null) {
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
    }

    /**
     * Called after the send paths have read both pendingImage and the footer text. The footer
     * reset therefore has to come last in sendChatMessage.
     */
    private void clearPendingImage() {
        pendingImage = null;
        chatFooter.resetView(true);
    }

    /**
     * Runs on a background thread from sendImageMessage. Any old file with the same localId name
     * is replaced, and the image is written as lossless PNG. The adapter refresh is posted back to
     * the UI thread and skipped if the view or adapter is gone. IO failures are logged and
     * reported.
     */
    private void saveTempImageToDisk(final Bitmap image, Message2 message) {
        Logger2.debug(TAG, "saveTempImageToDisk - id: " + message.localId  + " Mid: " + message.messageId);
        // Temp images are named by the message's local id
        File imageFile = new File(WUtil.chatDir, String.valueOf(message.localId));
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            WUtil.chatDir.mkdirs();
            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null && messageAdapter != null) //fragment may no longer added
                            messageAdapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (IOException ex) {
            Logger2.error(TAG, "Exception while saving image to cache: " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Image sends need a ready server conversation; otherwise the disabled image-send dialog is
     * shown and nothing is sent. The bitmap goes into pendingImagesMap so the cell can show it and
     * a retry can reuse it.
     */
    private void sendImageMessage(Message2 message) {
        if (isConversationReady()) {
            updateConversationLastMessage(message);
            pendingImagesMap.put(message.localId, pendingImage);
            // Save the image to disk off the UI thread
            final Bitmap bm = pendingImage;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    saveTempImageToDisk(bm, message);
                }
            });
            thread.start();
            // Send message request.
            WhisperRemoteClient.getInstance().sendChatMessage(message, conversation,
                    pendingImage, this);
        } else {
            showDisabledFeatureDialog(DisabledFeature.DISABLED_IMAGE_SEND);
        }
        // Text typed next to the image is sent as a separate text message with its own timestamp,
        // through the normal text path.
        if (chatFooter.getText().length() > 0) {
            Message2 textMsg = new Message2();
            textMsg.mine = true;
            textMsg.unread = false;
            textMsg.senderToken = WhisperPreferences.getTtToken();
            textMsg.timestamp = System.currentTimeMillis();
            sendTextMessage(textMsg);
        }
    }

    /**
     * The routing depends on the conversation state: a /giphy command, no conversation, the
     * unsaved placeholder, stub or blocked, or a normal conversation. Only the last two branches
     * use an existing server conversation.
     */
    private void sendTextMessage(Message2 message) {
        Logger2.d(TAG, "sendChatMessageWithText");
        message.text = chatFooter.getText();

        String msgText = chatFooter.getText() != null ? chatFooter.getText() : "";
        String[] msgWords = msgText.split(" ");
        // A /giphy command is not stored as typed. The remaining words are joined with a trailing
        // plus, so "/giphy funny cat" becomes the query "funny+cat+". The resolved gif returns as
        // request 78 in onComplete.
        if (msgWords.length > 0 && "/giphy".equalsIgnoreCase(msgWords[0]) && !message.isImage) {
            StringBuilder t = new StringBuilder();
            for (int i = 1; i < msgWords.length; i++) {
                t.append(msgWords[i]);
                t.append("+");
            }
            WhisperRemoteClient.getInstance().fetchTranslateGif(t.toString(), this);

        } else if (conversation == null) {
            if (whisper != null) {
                createConversationAndSend(message);
            }

        } else if (conversation.groupToken != null &&
                conversation.groupToken.equals(conversation.whisperId)) {
            // Conversation not yet created on the server.
            updateConversationLastMessage(message);
            // The message is stored locally first so it gets a localId, and
            // createConversationAndSend then sends it together with the create request.
            message.groupToken = conversation.groupToken;
            message.localId = WhisperDataAccess.insertMessage(Whisper.getAppContext(), message);
            createConversationAndSend(message);

        } else if (conversation.isStubOrBlocked()) {
            // Stub or blocked conversation, store the message locally.
            message.conversationId = conversation.rowId;
            // In a stub or blocked conversation the message is only written locally as the last
            // message. No remote call is made, so no send result will arrive for it.
            message.groupToken = conversation.groupToken;
            WhisperDataAccess.updateConversationLastMessage(Whisper.getAppContext(),
                    conversation, message);

            int isTextGiphy = (msgWords.length > 0 && msgWords[0].equalsIgnoreCase("/giphy")?
                            1 : 0);
            WhisperAnalytics.trackMessageSent(false,
                    (isTextGiphy == 1 && !message.isImage), conversation.whisperId);

        } else {
            // Proper case, just send.
            updateConversationLastMessage(message);
            // The local insert supplies the localId that later events and send results use to
            // match the row in the adapter.
            message.conversationId = conversation.rowId;
            message.groupToken = conversation.groupToken;
            message.localId = WhisperDataAccess.insertMessage(Whisper.getAppContext(), message);
            WhisperRemoteClient.getInstance().sendChatMessage(message, conversation, null, this);
        }
    }

    /**
     * Flags the stored row, looked up by localId, with retry set to 1.
     */
    private void markMessageForRetry(Message2 message) {
        ContentValues cv = new ContentValues();
        cv.put("retry", 1);
        WhisperDataAccess.updateMessage(getContext(), message.localId, cv);
    }

    private void bindBackNavBar(View view) {
        backNavBar = (BackNavBar) view.findViewById(R.id.back_nav_bar_message);
        backNavBar.setLeftButtonEvent("on_back_pressed");
    }

    /**
     * Order matters here: the options menu, counts and chat state are set up before the header is
     * bound, and chatId and the per-chat subscriptions come last. Because of that,
     * handleSendResponse can drop the old topics before this subscribes the new ones.
     */
    private void setConversation(final Conversation conversation) {
        this.conversation = conversation;
        // The trust flag stored on the conversation decides whether incoming images show without
        // asking.
        imagesAccepted = conversation.imagesTrusted;
        optionsMenu.setChat(conversation);
        updateCounts();
        refreshChatState();
        backNavBar.setText(conversation.partnerId);
        // Tapping the title hides the keyboard and scrolls back to the header row at position 0.
        backNavBar.setTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        backNavBar.setRightButtonDrawable(R.drawable.overflow);
        backNavBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.show();
                WhisperAnalytics.trackEvent2("Chat Options Opened");
            }
        });

        // Fills the header from the profile values cached on the conversation. Request 75 later
        // overwrites these with fresh profile data.
        updateHeader(conversation.partnerId, conversation.globalRating,
                conversation.numberOfRaters, conversation.profileAge,
                conversation.profileGender, conversation.profileDistance);

        // A chat opened from a conversation needs its whisper for the header image. The local
        // store is tried first, and otherwise a fetch is started with fetchingConversation set, so
        // the header shows a loading image until request 61 answers.
        if (whisper == null) {
            W cWhisper = WhisperDataAccess.getWhisperByWid(
                    Whisper.getAppContext(), conversation.whisperId);
            if (cWhisper != null) {
                whisper = cWhisper;
            } else {
                fetchingConversation = true;
                WhisperRemoteClient.getInstance().fetchWhisper(conversation.whisperId, this);
            }
        }
        // Opening a chat that has unread messages clears the pending chat notification.
        if(conversation.unreadCount > 0) {
            FirebaseService.cancelNotificationForType(FirebaseService.NotificationType.CHAT.id);
        }

        chatId = conversation.groupToken;
        EventBus.subscribe("message_added" + conversation.groupToken, this);
        EventBus.subscribe("message_updated" + conversation.groupToken, this);
    }

    /**
     * Shows the whisper's nickname right away. If a stored conversation already exists for this
     * wid, setConversation takes over and replaces the title and listeners with the
     * conversation's.
     */
    private void setWhisper(W whisper) {
        this.whisper = whisper;

        backNavBar.setText(whisper.nickname);
        backNavBar.setTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        // If no conversation is found, chatId stays unset here, and onResume later uses the
        // whisper's wid as the chat id.
        Conversation c = WhisperDataAccess.getConversationByWid(Whisper.getAppContext(), whisper.wid);
        if (c != null) {
            setConversation(c);
        }
    }

    /**
     * Installed at most once, because of the null check. It only keeps chatFooter.mKeyboardVisible
     * in step with whether the soft keyboard seems open.
     */
    private void addKeyboardListener() {
        if (keyboardListener == null) {
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The keyboard counts as open when the hidden strip below the visible frame is
                    // more than 15% of the root height. Example: root 2000 px and r.bottom 1200
                    // give 800 > 300, so it is open; r.bottom 1900 gives 100, so it is closed.
                    Rect r = new Rect();
                    recyclerView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = recyclerView.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                        // keyboard is opened
                        if (!chatFooter.mKeyboardVisible) {
                            // set our FLAG
                            chatFooter.mKeyboardVisible = true;
                        }
                    }
                    else {
                        // keyboard is closed
                        chatFooter.mKeyboardVisible = false;
                    }
                }
            };
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * Posting defers the check until the current layout pass ends, when the completely visible
     * positions are known.
     */
    private void scheduleStackFromEndUpdate() {
        recyclerView.post(stackFromEndUpdater);
    }

    /**
     * The null check keeps an existing list and adapter. After onDestroyView nulls recyclerView, a
     * new view gets a new adapter and layout manager.
     */
    private void setupRecyclerView(View view) {
        if (recyclerView == null) {
            messageAdapter = new MessageAdapter();
            // Set up recyclerView.
            recyclerView = (WRecyclerView) view.findViewById(R.id.message_recycler_view);
            // Overrides layout so that, after the first pass with items, autoScroll is turned off
            // and the keyboard listener is installed. Every pass then re-evaluates stackFromEnd.
            layoutManager = new WLinearLayoutManager(getContext()) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    if (autoScroll && getItemCount() != 0) {
                        autoScroll = false;
                        addKeyboardListener();
                    }

                    scheduleStackFromEndUpdate();
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setAdapter(messageAdapter);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Hides the keyboard and shows the in-layout blocked overlay. Each reason text is bolded and
     * coloured black from its start through the first '!'. If a text has no '!', indexOf gives -1,
     * so the span is empty.
     */
    private void showChatBlockedWarning() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);

            View dialog = getView().findViewById(R.id.chat_blocked_warning_dialog);

            // User chat blocked dialog
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);

            TextView reason1 = (TextView) dialog.findViewById(R.id.text_view_reason_1);
            SpannableStringBuilder str = new SpannableStringBuilder(reason1.getText());
            int index = reason1.getText().toString().indexOf('!') + 1;
            str.setSpan(boldSpan, 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(blackSpan, 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            reason1.setText(str);

            TextView reason2 = (TextView) dialog.findViewById(R.id.text_view_reason_2);
            SpannableStringBuilder str2 = new SpannableStringBuilder(reason2.getText());
            int index2 = reason2.getText().toString().indexOf('!') + 1;
            str2.setSpan(boldSpan, 0, index2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str2.setSpan(blackSpan, 0, index2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            reason2.setText(str2);

            TextView reason3 = (TextView) dialog.findViewById(R.id.text_view_reason_3);
            SpannableStringBuilder str3 = new SpannableStringBuilder(reason3.getText());
            int index3 = reason3.getText().toString().indexOf('!') + 1;
            str3.setSpan(boldSpan, 0, index3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            str3.setSpan(blackSpan, 0, index3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            reason3.setText(str3);

            dialog.setVisibility(View.VISIBLE);
            dialog.setClickable(true);

            Button dismiss = (Button) dialog.findViewById(R.id.button_dismiss_warning);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.setVisibility(View.GONE);
                    WhisperAnalytics.trackEvent2("Chat Block Received Prompt Dismissed");
                }
            });
        }
    }

    /**
     * Dismissing this overlay also publishes on_back_pressed, which takes the user out of the
     * chat.
     */
    private void showUserFlaggedDialog() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            final View dialog = getView().findViewById(R.id.chat_user_flagged_dialog);
            dialog.setVisibility(View.VISIBLE);
            dialog.setClickable(true);
            final Button dismiss = (Button) dialog.findViewById(R.id.button_dismiss);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                    EventBus.publishEvent("on_back_pressed");
                }
            });
        }
    }

    /**
     * The tooltip container dismisses on tap, while touches on the bubble itself are consumed so
     * they neither dismiss nor reach the chat. Any touch on the dimmed nav bar also dismisses it.
     * The status bar colour is changed to match the dim.
     */
    private void showFavoritesTooltip() {
        if (getView() != null) {
            final FrameLayout favoriteTooltip = (FrameLayout) getView().findViewById(
                    R.id.favorite_tooltip_container);
            favoriteTooltip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFavoritesTooltip(favoriteTooltip);
                }
            });
            getView().findViewById(R.id.favorite_tooltip).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            backNavBar.setDimmed(true);
            backNavBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissFavoritesTooltip(favoriteTooltip);
                    return true;
                }
            });
            setStatusBarColor(R.color.HalfPurple_v5);
            favoriteTooltip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the community rules overlay. The first "Law" in the string resource plus the next 15
     * characters are bolded and coloured black, so the resource must contain "Law" with at least
     * 15 characters from there on. Dismissing stores the shown flag, so onCreateView skips the
     * overlay later.
     */
    private void showCommunityRulesTutorial(View view) {
        final View dialog = view.findViewById(R.id.chat_tutorial_dialog);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message_textview);
        String chatRulesDescription = getString(R.string.chat_tutorial_message);
        SpannableStringBuilder spannableRulesDescription = new SpannableStringBuilder(chatRulesDescription);
        int blackRuleBoldStart = chatRulesDescription.indexOf("Law");
        // 15 is the number of characters needed to include in bold after the "Law" in chat tutorial.
        spannableRulesDescription.setSpan(new StyleSpan(Typeface.BOLD), blackRuleBoldStart, blackRuleBoldStart + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableRulesDescription.setSpan(new ForegroundColorSpan(Color.BLACK), blackRuleBoldStart, blackRuleBoldStart + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTextView.setText(spannableRulesDescription);

        dialog.setVisibility(View.VISIBLE);
        Button dismiss = (Button) dialog.findViewById(R.id.button_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
                WhisperPreferences.setHasShownChatTutorial(true);
                WhisperAnalytics.trackEvent2("Chat Community Rules Dismissed");
            }
        });
        dialog.setClickable(true);
    }

    /**
     * One overlay view serves all three features; only its title and description are swapped per
     * feature. Tapping the backdrop or the button hides it.
     */
    private void showDisabledFeatureDialog(DisabledFeature feature) {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
            final View dialog = getView().findViewById(R.id.chat_disabled_feature_dialog);
            dialog.setVisibility(View.VISIBLE);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.setVisibility(View.GONE);
                }
            });
            Button dismiss = (Button) dialog.findViewById(R.id.chat_disabled_feature_button);
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setVisibility(View.GONE);
                }
            });

            WTextView title = (WTextView) dialog.findViewById(R.id.chat_disabled_feature_title);
            WTextView text = (WTextView) dialog.findViewById(R.id.chat_disabled_feature_text);

            switch (feature) {
                case DISABLED_BLOCK:
                    title.setText(getResources().getString(R.string.chat_disabled_block_title));
                    text.setText(getResources().getString(R.string.chat_disabled_block_desc));
                    break;
                case DISABLED_IMAGE_SEND:
                    title.setText(getResources().getString(R.string.chat_disabled_image_send_title));
                    text.setText(getResources().getString(R.string.chat_disabled_image_send_desc));
                    break;
                case DISABLED_RATE_CHAT:
                    title.setText(getResources().getString(R.string.chat_disabled_rate_chat_title));
                    text.setText(getResources().getString(R.string.chat_disabled_rate_chat_desc));
                    break;
            }
        }
    }

    /**
     * If every item, header included, fits completely on screen, the list is laid out from the
     * top; otherwise it stacks from the end so the newest messages stay in view.
     * findFirstCompletelyVisibleItemPosition can return -1 when nothing is fully visible, and the
     * <= 0 test accepts that too.
     */
    private final Runnable stackFromEndUpdater = new Runnable() {
        @Override
        public void run() {
            if (layoutManager != null) {
                // We want to determine the stackFromEnd state based on whether
                // the RecyclerView children cover the full available space.
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

                if (firstVisible <= 0 && lastVisible >= messageAdapter.getItemCount() - 1) {
                    layoutManager.setStackFromEnd(false);
                } else {
                    layoutManager.setStackFromEnd(true);
                }
            }
        }
    };

    /**
     * Bridges ImagePicker callbacks to the footer's loading spinner. Only supported image types
     * are decoded to a sized bitmap and handed to setGalleryImage; unsupported or missing files
     * only show toasts.
     */
    private ImagePicker.ImagePickerListener imagePickerListener = new ImagePicker.ImagePickerListener() {
        @Override
        public void onStartedLoading() {
            chatFooter.startLoading();
        }

        @Override
        public void onError(Exception exception) {
            chatFooter.stopLoading();

            Toast.makeText(Whisper.getAppContext(), R.string.message_gallery_bad_image, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onImageReady(File imageFile) {
            chatFooter.stopLoading();

            if (imageFile != null) {
                String filePath = imageFile.getPath();

                if (ImageTypes.isSupported(filePath)) {
                    Bitmap bitmap = WUtil.getSizedBitmap(Uri.fromFile(imageFile));
                    setGalleryImage(bitmap);
                } else {
                    Toast.makeText(getActivity(), R.string.message_gallery_unsupported, Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Attempted to use invalid image type in messaging"));
                }
            } else {
                Toast.makeText(Whisper.getAppContext(), R.string.message_gallery_bad_image, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public String getChatId() {
        return chatId;
    }

    /**
     * Tells whether arguments would open this same chat. A bundle with a conversation is compared
     * by group token. A bundle without one is compared by wid against the conversation's
     * whisperId, or against the whisper when there is no conversation. An empty id, or a failed
     * matchesBackPressedEvent check, gives false.
     */
    public boolean matchesConversation(Bundle bundle) {
        if(bundle != null){
            W tmpWpost = bundle.getParcelable("w");
            Conversation tmpConv = bundle.getParcelable("c");
            if(!matchesBackPressedEvent(bundle)){
                return false;
            }
            if(tmpConv != null){
                if(!TextUtils.isEmpty(tmpConv.groupToken)){
                    if(conversation != null){
                        return tmpConv.groupToken.equals(conversation.groupToken);
                    }
                }
            }else{
                if(tmpWpost != null && !TextUtils.isEmpty(tmpWpost.wid)){
                    if(conversation != null){
                        return tmpWpost.wid.equals(conversation.whisperId);
                    }else if(whisper != null){
                        return tmpWpost.wid.equals(whisper.wid);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Back first closes the options menu, then the gif and sticker tray, and only then leaves the
     * screen through the base class.
     */
    @Override
    public void dispatchBackPressed(){
        if (optionsMenu != null && optionsMenu.isShowing()) {
            optionsMenu.dismiss();
        } else if (chatFooter != null && chatFooter.mGifAndStickerTray.getVisibility() == View.VISIBLE) {
            chatFooter.closeGifAndStickerTray("back button");
        } else {
            super.dispatchBackPressed();
        }
    }
    /**
     * Routes EventBus keys. The per-chat message keys include chatId, so events for other chats
     * never match.
     */
    @Override
    public void event(String key, String sourceClass, Bundle params) {
        super.event(key, sourceClass, params);

        if ("chat_blocked".equals(key)) {
            showUserFlaggedDialog();
        } else if ("received_new_message".equals(key) && params != null) {
            String gt = params.getString("gt");
            if (conversation != null && conversation.groupToken.equals(gt)) {
                int cnt = params.getInt("count");
                if (cnt > conversation.receivedCount) {
                    conversation.receivedCount = cnt;
                }
                refreshChatState();
            }
        } else if ("show_disabled_block_dialog".equals(key)) {
            showDisabledFeatureDialog(DisabledFeature.DISABLED_BLOCK);
        } else if ("show_disabled_rate_chat_dialog".equals(key)) {
            showDisabledFeatureDialog(DisabledFeature.DISABLED_RATE_CHAT);
        } else if ("show_disabled_image_send_dialog".equals(key)) {
            showDisabledFeatureDialog(DisabledFeature.DISABLED_IMAGE_SEND);
        } else if ("succeed_rate_a_chat".equals(key)) {
            // The rating dialog is expected to have updated the conversation fields already. Here
            // they are persisted and shown in the header.
            if (conversation != null) {
                ContentValues cv = new ContentValues();
                cv.put("number_of_raters", conversation.numberOfRaters);
                cv.put("your_rating", conversation.yourRating);
                cv.put("global_rating", conversation.globalRating);
                WhisperDataAccess.updateConversation(Whisper.getAppContext(), conversation.groupToken, cv);

                updateHeader(conversation.partnerId, conversation.globalRating,
                        conversation.numberOfRaters, conversation.profileAge,
                        conversation.profileGender, conversation.profileDistance);
            }
        } else if ("profile_changed".equals(key)) {
            if (isAdded() && getView() != null) { // Fragment replaced
                RecyclerView.ViewHolder holder = recyclerView
                        .findViewHolderForAdapterPosition(0);
                if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder header = (HeaderViewHolder) holder;
                    header.updateUserInfoVisibility();
                }
            }
        } else if (("message_added"+chatId).equals(key)) {
            // List changes are posted to the RecyclerView so they run on the UI thread outside a
            // layout pass. The view is checked again inside the Runnable, since it can be
            // destroyed before the post runs.
            if (params != null && params.containsKey("message") && getView()!= null) {
                final Message2 item = (Message2) params.get("message");
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }

                        messageAdapter.addMessage(item);
                    }
                });
            }
        } else if (("message_updated"+chatId).equals(key) && params != null&& getView()!= null) {
            final Message2 item = (Message2) params.get("message");
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }

                    messageAdapter.updateMessage(item);
                }
            });
        }
    }
    /**
     * Always claims back handling, so back presses reach dispatchBackPressed.
     */
    @Override
    public boolean isBackHandled(){
        return true;
    }
    /**
     * The permission manager gets the first chance, because settings screens it opens return
     * through this callback. Camera results are decoded from the temp file only on RESULT_OK;
     * gallery results are passed on to the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(permissionManager == null || !permissionManager.onActivityResult(requestCode)){
            if (requestCode == CAMERA_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK && cameraTempFile != null) {
                    Uri fileUri = Uri.fromFile(cameraTempFile);
                    Bitmap image = WUtil.getSizedBitmap(fileUri);
                    setGalleryImage(image);
                }
                // Nulled on every camera result, cancelled or not, so a stale file is never
                // reused.
                cameraTempFile = null;
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                imagePicker.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }
    /**
     * The picker is created once per fragment instance and kept across view re-creation.
     * onDestroyView cancels and releases it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (imagePicker == null)
            imagePicker = new ImagePicker(getContext(), imagePickerListener);
    }
    /**
     * Remote results can arrive off the main thread, so view work is wrapped in runOnUiThread
     * where an Activity is available. Case 76 and case 75 run directly on the calling thread.
     */
    @Override
    public void onComplete(int requestCode, boolean success, final Bundle bundle) {
        Activity activity = getActivity();
        switch (requestCode) {
            // The footer was disabled in createConversationAndSend and is re-enabled whether
            // creation succeeded or failed.
            case 36: // Conversation created
                if (bundle != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                chatFooter.enable();
                            }
                            if (success) {
                                handleSendResponse(bundle);
                            } else {
                                handleConversationCreateError(bundle);
                            }
                        }
                    });
                }
                break;
            // Accepting a requested chat stores the accepted flag, then swaps the ignore/accept
            // bar for the send footer.
            case 76: // Conversation accepted
                ContentValues cv = new ContentValues();
                cv.put("chat_accepted", 1);
                WhisperDataAccess.updateConversation(Whisper.getAppContext(), conversation.groupToken, cv);
                if (getView() != null) {
                    ignoreAcceptLayout.setVisibility(View.GONE);
                    chatFooter.setVisibility(View.VISIBLE);
                    chatFooter.enable();
                }
                break;
            // A success with a bundle updates files, cache and analytics. Anything else goes to
            // handleConversationCreateFailure, which reacts only to codes 404 and -1.
            case 30: // Message sent
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success && bundle != null) {
                                handleSentMessageResult(bundle);
                            } else {
                                Logger2.error(TAG, "Failed to send message");
                                handleConversationCreateFailure(bundle);
                            }
                        }
                    });
                }
                break;
            // The profile sits under owner or user. With neither, or with missing keys, the
            // defaults are kept: no name, rating 5 and one rater, which bindRating shows as a new
            // user. Any parse failure, including a missing bundle, falls back to a header with the
            // whisper's nickname.
            case 75: // Conversation profile loaded
                try {
                    String profileBody = bundle.getString("profile");
                    JSONObject jsonBody = new JSONObject(profileBody);
                    JSONObject properRoot = null;
                    if(jsonBody.has("owner")){
                        properRoot = jsonBody.getJSONObject("owner");
                    }else if(jsonBody.has("user")){
                        properRoot = jsonBody.getJSONObject("user");
                    }
                    String username = null;
                    float rating = 5;
                    int numberOfRaters = 1;
                    String age = null;
                    String gender = null;
                    String distance = null;
                    if(properRoot != null){
                        if(properRoot.has("nickname")){
                            username = properRoot.optString("nickname");
                        }
                        if(properRoot.has("rating")){
                            rating = (float)properRoot.getJSONObject("rating").optDouble("average");
                            numberOfRaters = properRoot.getJSONObject("rating").optInt("total");
                        }

                        if(properRoot.has("age")){
                            age = properRoot.optString("age");
                        }
                        if(properRoot.has("gender")){
                            gender = properRoot.optString("gender");
                        }
                        if(properRoot.has("location")){
                            distance = properRoot.optString("location");
                        }
                    }

                    if(jsonBody.has("features")){
                        JSONObject featuresJson = jsonBody.getJSONObject("features");
                    }

                    updateHeader(username, rating, numberOfRaters, age, gender, distance);
                }catch(Throwable ex){
                    updateHeader(whisper != null ? whisper.nickname : "", 5f, 1, null, null, null);
                }
                break;
            // A failed fetch leaves whisper as it was. The flag is cleared either way, so the
            // header switches from the loading image to the whisper image or to the not-found
            // image.
            case 61: // Whisper fetched
                if (success && bundle != null) {
                    whisper = bundle.getParcelable("w");
                }
                fetchingConversation = false;
                if (isAdded() && getView() != null) { // Fragment replaced
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (holder instanceof HeaderViewHolder) {
                        HeaderViewHolder header = (HeaderViewHolder) holder;
                        header.bindWhisperImage();
                    }
                }
                break;
            case 78: // Giphy resolved
                if (bundle != null && success && activity != null) {
                    Message2 gm = new Message2();
                    gm.mine = true;
                    gm.unread = false;
                    gm.senderToken = WhisperPreferences.getTtToken();

                    if (conversation == null) {
                        gm.timestamp = System.currentTimeMillis();
                    } else {
                        gm.timestamp = WhisperDataAccess.getMessageTime(conversation.groupToken);
                    }

                    gm.text = "/giphy " + bundle.getString("url") + " " +
                            String.valueOf(bundle.getInt("width")) + " " +
                            String.valueOf(bundle.getInt("height"));

                    if (conversation == null) {
                        if (whisper != null) {
                            createConversationAndSend(gm);
                        }
                    } else if (conversation.isStubOrBlocked()) {
                        gm.conversationId = conversation.rowId;
                        gm.groupToken = conversation.groupToken;
                        WhisperDataAccess.updateConversationLastMessage(Whisper.getAppContext(),
                                conversation, gm);
                    } else {
                        gm.conversationId = conversation.rowId;
                        gm.groupToken = conversation.groupToken;
                        gm.localId = WhisperDataAccess.insertMessage(Whisper.getAppContext(), gm);
                        WhisperRemoteClient.getInstance().sendChatMessage(gm, conversation,
                                null, this);
                    }
                }
                break;
        }
    }
    /**
     * Every open of the chat screen asks the ad manager to show the chat interstitial and logs a
     * chat_opened event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdManager.getInstance().showAd(CHAT_PLACEMENT);
        FirebaseAnalytics.getInstance(Whisper.getAppContext()).logEvent("chat_opened", null);
    }
    /**
     * The arguments must be present and must hold a c or w entry before the profile fetch. The
     * origin and feed values are read after that, and they are used only for analytics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wmessage, container, false);
        // Set tag.
        view.setTag(TAG);

        bindBackNavBar(view);
        setupRecyclerView(view);

        optionsMenu = (WMessageOptionsPopupMenu) view.findViewById(R.id.message_options_popup);
        chatFooter = (WChatFooter) view.findViewById(R.id.reply_footer_message);

        ignoreAcceptLayout = view.findViewById(R.id.ignore_accept_layout);
        // Ignoring asks the server to delete the conversation and leaves the screen only on
        // success. The local messages are deleted right away, whatever the server answers.
        ignoreAcceptLayout.findViewById(R.id.ignore_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WhisperRemoteClient.getInstance().deleteConversations(new WRequestListener() {
                            @Override
                            public void onComplete(int requestCode, boolean success, Bundle bundle) {
                                if (success) {
                                    EventBus.publishEvent("on_back_pressed");
                                } else {
                                    Toast.makeText(Whisper.getAppContext(), R.string.message_delete_failed,
                                        Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, true, conversation);
                        ArrayList<Message2> messages = WhisperDataAccess.
                            getMessagesForConversation(getContext(),chatId);
                        for (Message2 message : messages) {
                            WhisperDataAccess.deleteMessage(getContext(), message);
                        }
                        WhisperAnalytics.trackDeleteConversation("Ignore Button", "1",
                                String.valueOf(showImages));
                    }
                });
        // Setting creatingConversation keeps onResume from showing the ignore/accept bar again
        // while the accept request is pending. The reply arrives as request 76.
        ignoreAcceptLayout.findViewById(R.id.accept_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        creatingConversation = true;
                        WhisperRemoteClient.getInstance().acceptConversation(conversation.groupToken, WMessageFragment.this);
                    }
                });

        Bundle extras = getArguments();

        if (extras.get("c") != null) {
            setConversation((Conversation) extras.get("c"));
        } else if (extras.get("w") != null) {
            setWhisper((W) extras.get("w"));
        }
        // Do this after in case have no whisper.
        if (isConversationReady()) {
            // A ready conversation fetches the profile by its group token. Without one, the
            // whisper is used, so a placeholder or stub chat still gets a header.
            WhisperRemoteClient.getInstance().fetchConversationProfileByCid(
                    conversation.groupToken, this);
        } else if (whisper != null) {
            WhisperRemoteClient.getInstance().fetchConversationProfile(whisper, this);
        }

        origin = extras.getString(ORIGIN_KEY);
        sourceFeedName = extras.getString("source_feed_name");
        sourceFeedId = extras.getString("source_feed_id");
        int idx = extras.getInt("index", -1);
        // A missing index argument reads as -1 and becomes null, so analytics send no index.
        feedIndex = idx < 0? null : String.valueOf(idx);

        // Community rules tutorial
        if (!WhisperPreferences.hasShownChatTutorial() &&
            (conversation == null || !conversation.isSystemConversation())) {
            showCommunityRulesTutorial(view);
        }
        // Stored messages still pending from an earlier session are flagged for retry on a
        // background thread, so the query does not block view creation.
        if (conversation != null) {
            // Mark pending messages for retry off the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    WhisperDataAccess.markPendingMessagesForRetry(Whisper.getAppContext(), conversation.groupToken);
                }
            });
            thread.start();
        }
        return view;
    }
    /**
     * The view fields are nulled so the fragment holds no views after they are destroyed. Nulling
     * recyclerView also makes setupRecyclerView rebuild the adapter on the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (imagePicker != null) {
            imagePicker.cancel();
            imagePicker.release();
        }

        super.onDestroyView();
        removeKeyboardListener();
        messageAdapter = null;
        backNavBar = null;
        optionsMenu = null;
        recyclerView = null;
        layoutManager = null;
        chatFooter = null;
        ignoreAcceptLayout = null;
        progressDialog = null;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onImageLoadCanceled() {
        chatFooter.stopLoading();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissionManager != null){
            permissionManager.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }
    }
    /**
     * Subscribes the global topics every time the screen resumes, because onStop drops all
     * subscriptions. A conversation with nothing sent but something received shows the
     * ignore/accept bar instead of the footer, unless a create or accept is in progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.subscribe("chat_blocked", this);
        EventBus.subscribe("received_new_message", this);
        EventBus.subscribe("show_disabled_block_dialog", this);
        EventBus.subscribe("show_disabled_rate_chat_dialog", this);
        EventBus.subscribe("show_disabled_image_send_dialog", this);
        EventBus.subscribe("succeed_rate_a_chat", this);
        EventBus.subscribe("profile_changed", this);
        chatFooter.setSendListener(this);
        if (conversation != null) {
            if (!creatingConversation &&
                conversation.sentCount <= 0 &&
                conversation.receivedCount > 0) {
                chatFooter.setVisibility(View.GONE);
                ignoreAcceptLayout.setVisibility(View.VISIBLE);
                recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
            } else {
                chatFooter.setVisibility(View.VISIBLE);
                ignoreAcceptLayout.setVisibility(View.GONE);
            }
        }
        if (whisper != null || conversation != null) {
            // The chat id falls back to the whisper's wid when there is no conversation, which
            // matches the placeholder's group token. The list scrolls to the end only while
            // autoScroll is still true.
            chatId = (conversation!= null)? conversation.groupToken : whisper.wid;
            messageAdapter.setMessagesAndScroll(WhisperDataAccess.
                    getMessagesForConversation(getContext(), chatId), autoScroll);
            EventBus.subscribe("message_added" + chatId, WMessageFragment.this);
            EventBus.subscribe("message_updated" + chatId, WMessageFragment.this);
        }
    }
    /**
     * Saves the conversation or the whisper under the same keys, c and w, that onCreateView reads
     * from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (conversation != null) {
            outState.putParcelable("c", conversation);
        } else if (whisper != null) {
            outState.putParcelable("w", whisper);
        }
    }
    /**
     * After the first populated layout, autoScroll is false and onLayoutChildren will no longer
     * add the keyboard listener, so it is added again here after a stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!autoScroll) {
            addKeyboardListener();
        }
    }
    /**
     * Unsubscribing from everything also drops the per-chat message topics; onResume subscribes
     * them again. The footer's send listener is detached so taps while stopped do nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getActivity().
            getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        EventBus.unsubscribeFromAll(this);
        chatFooter.setSendListener(null);

        removeKeyboardListener();
    }

    /**
     * Retrying asks for confirmation first. The branches match sendTextMessage: placeholder means
     * create, stub or blocked means local only, otherwise send. The cell switches to its sending
     * state for every branch when a conversation exists.
     */
    @Override
    public void retryMessage(final Message2 message, final MessageCell mc) {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (conversation != null) {
                    if (conversation.groupToken != null &&
                        conversation.groupToken.equals(conversation.whisperId)) {
                        // Conversation not yet created on the server.
                        Logger2.d(TAG, "createConversation 2");
                        createConversationAndSend(message);

                    } else if (conversation.isStubOrBlocked()) {
                        // Stub or blocked conversation, only mark the message locally.
                        WhisperDataAccess.markMessageSent(Whisper.getAppContext(), conversation, message);

                        String msgText = message.text != null ? message.text : "";
                        String[] msgWords = msgText.split(" ");
                        int isTextGiphy = (msgWords.length > 0 && msgWords[0].equalsIgnoreCase("/giphy")? 1 : 0);
                        WhisperAnalytics.trackMessageSent(false,
                                (isTextGiphy == 1 && !message.isImage), conversation.whisperId);

                    } else {
                        // Proper case, just send.
                        showImages = false;
                        // An image is resent from the in-memory bitmap when it is still present.
                        // Otherwise the temp file named by localId is loaded through Picasso into
                        // a ResendTarget, which sends the message once the bitmap is ready.
                        updateConversationLastMessage(message);
                        if(message.isImage) {
                            // Use the pending bitmap if still in memory, otherwise load it
                            // from the temp file.
                            Bitmap pendingImageToResend = pendingImagesMap.get(message.localId);
                            if (pendingImageToResend != null) {
                                WhisperRemoteClient.getInstance().sendChatMessage(
                                    message, conversation, pendingImageToResend, WMessageFragment.this);
                            } else {
                                File imageFile = new File(WUtil.chatDir, String.valueOf(message.localId));
                                if (imageFile.exists()) {
                                    // The target is kept in resendTargets because Picasso holds
                                    // targets only weakly. It removes itself from the list in both
                                    // callbacks.
                                    Target target = new ResendTarget(message);
                                    resendTargets.add(target);
                                    Whisper.picasso.load(imageFile).into(target);
                                } else {
                                    FirebaseCrashlytics.getInstance().recordException(new Exception(
                                            TAG + "- retryMessage() - Image not found."));
                                }
                            }
                        } else {
                            WhisperRemoteClient.getInstance().sendChatMessage(
                                    message, conversation, null, WMessageFragment.this);
                        }
                    }
                    mc.showSendingState();
                }
            }
        };

        Resources r = getResources();
        DialogUtils.createDialog(getActivity(), null,
                r.getString(R.string.message_retry_text), r.getString(R.string.message_retry),
                r.getString(R.string.message_cancel), okListener, null).show();
    }
    @Override
    public void sendCameraImage() {
        if(isNotBanned()) {
            requestPermission(PermissionManager.Permission.CAMERA);
        }
    }
    /**
     * Ignores taps when there is neither text nor an image. The timestamp comes from the local
     * store for an existing conversation, and from the clock otherwise.
     */
    @Override
    public void sendChatMessage() {
        if (!TextUtils.isEmpty(chatFooter.getText()) || pendingImage != null) {
            if (isNotBanned()) {
                LikeCounter.messageCount++;
                // Message info shared for both text and images.
                Message2 message = new Message2();
                message.mine = true;
                message.unread = false;
                message.senderToken = WhisperPreferences.getTtToken();
                if (conversation == null) {
                    message.timestamp = System.currentTimeMillis();
                } else {
                    message.timestamp = WhisperDataAccess.getMessageTime(conversation.groupToken);
                }

                // The image path reads rowId and groupToken from the conversation, so it requires
                // a conversation. The message is inserted before sending to obtain the localId
                // used for the temp file and the bitmap map.
                if (pendingImage != null) {
                    message.isImage = true;
                    message.conversationId = conversation.rowId;
                    message.groupToken = conversation.groupToken;
                    message.localId = WhisperDataAccess.insertMessage(Whisper.getAppContext(),
                            message);
                    sendImageMessage(message);
                } else {
                    sendTextMessage(message);
                }
                clearPendingImage();
            }
        }
    }
    /**
     * API 33 and above ask for IMAGES, older versions for STORAGE. The gallery opens from the
     * permission grant callback.
     */
    @Override
    public void sendGalleryImage() {
        if(isNotBanned()){
            if(Build.VERSION.SDK_INT >= 33){
                requestPermission(PermissionManager.Permission.IMAGES);
            }else{
                requestPermission(PermissionManager.Permission.STORAGE);
            }
        }
    }
    /**
     * Reuses the request-78 handling in onComplete to send a gif already picked in the tray,
     * passing its url, width and height bundle.
     */
    @Override
    public void sendGiphy(Bundle sendGiphyArgs) {
        if(isNotBanned()){
            onComplete(78, true, sendGiphyArgs);
        }
    }

    /**
     * Accepting trusts all images in this conversation and stores the whole conversation row.
     * Declining marks only this message deleted, looked up by its server id. Either way the list
     * reloads from the store under chatId.
     */
    @Override
    public void setImageAcceptance(Message2 message, boolean canShowImage) {
        if (canShowImage) { // Accept all images
            this.imagesAccepted = true;
            if (conversation != null) {
                conversation.imagesTrusted = imagesAccepted;
                WhisperDataAccess.updateConversation(Whisper.getAppContext(),
                        conversation.groupToken, conversation.toContentValues());
            }
            messageAdapter.setMessages(WhisperDataAccess.getMessagesForConversation(getContext(), chatId));
        } else { // Delete current image
            message.deleted = 1;
            WhisperDataAccess.updateMessageByMid(Whisper.getAppContext(), message.messageId,
                    message.toContentValues());
            messageAdapter.setMessages(WhisperDataAccess.getMessagesForConversation(getContext(), chatId));
            showImages = false;
        }
    }
    /**
     * Recycled bitmaps are skipped because they can no longer be drawn or parcelled. The image
     * goes in a bundle to the attachment screen.
     */
    @Override
    public void showFullImage(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bundle extras = new Bundle();
            extras.putParcelable("image_bitmap", bitmap);
            EventBus.dispatchEvent("swap_image_attachment_fragment", null, extras);

            WhisperAnalytics.trackImageAttachmentOpened(CHAT_PLACEMENT);
        }
    }

    @Override
    public void onImageRemoved() {
        pendingImage = null;
    }

    /**
     * Resends one image message once Picasso has decoded its temp file.
     */
    private class ResendTarget implements Target {
        private final Message2 message;

        public ResendTarget(Message2 messageToResend) {
            message = messageToResend;
        }

        @Override
        public void onBitmapFailed(Exception ex, Drawable drawable) {
            resendTargets.remove(this);
            Logger2.error(TAG, "Picasso failed to load bitmap");
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception(TAG + " - failed to resend image."));
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            resendTargets.remove(this);
            if (bitmap != null) {
                WhisperRemoteClient.getInstance().sendChatMessage(message, conversation, bitmap,
                        WMessageFragment.this);
            } else {
                Logger2.error(TAG, "Picasso returned null bitmap");
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception(TAG + " - Picasso returned null bitmap."));
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }

    /**
     * Header row at adapter position 0. It shows the whisper image, the partner's name and rating,
     * and either the partner's age, gender and distance or a prompt to fill in one's own profile.
     */
    private class HeaderViewHolder extends MessageViewHolder {
        private final ImageView whisperImage;
        private final ImageView videoBadge;
        private final View rateButton;
        private final WTextView usernameView;
        private final WTextView ratingView;
        private final View provideYourOwnView;
        private final View seeThisUserView;
        private final WTextView ageView;
        private final WTextView genderView;
        private final WTextView distanceView;

        HeaderViewHolder(View view) {
            super(view);

            whisperImage = (ImageView) view.findViewById(R.id.message_whisper_imageview);
            whisperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWhisper();
                }
            });
            videoBadge = (ImageView) view.findViewById(R.id.message_whisper_video_badge);
            rateButton = view.findViewById(R.id.rate_this_chat_button);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rating needs at least one received message; otherwise the disabled-rating
                    // overlay is shown instead.
                    if (isAdded()) {
                        if (conversation != null && conversation.receivedCount > 0) {
                            RateChatDialog.show(getActivity(), conversation, null);
                        } else {
                            showDisabledFeatureDialog(DisabledFeature.DISABLED_RATE_CHAT);
                        }
                    }
                }
            });
            usernameView = (WTextView) view.findViewById(R.id.message_header_username);
            ratingView = (WTextView) view.findViewById(R.id.message_header_rating);
            provideYourOwnView = view.findViewById(R.id.provide_your_own);
            view.findViewById(R.id.letsgo_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide the keyboard, it covers the button otherwise.
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    }
                    // Open profile fragment.
                    EventBus.dispatchEvent("add_profile_fragment", null, null);
                }
            });
            seeThisUserView = view.findViewById(R.id.see_this_user);
            ageView = (WTextView) seeThisUserView.findViewById(R.id.message_header_age);
            genderView = (WTextView) seeThisUserView.findViewById(R.id.message_header_gender);
            distanceView = (WTextView) seeThisUserView.findViewById(R.id.message_header_distance);
        }

        /**
         * Age and distance values containing none count as unknown, and so does the distance
         * "somewhere". An unknown distance falls back to the whisper's location, and then to an
         * unknown-distance string.
         */
        private void bindUserInfo(String age, String gender, String dist) {
            updateUserInfoVisibility();
            String ageStr = !TextUtils.isEmpty(age) && !age.contains("none") ?
                    getContext().getString(R.string.message_header_years_old,
                            ProfileFragment.MyAge.fromAgeNumber(age).getAgeNumber()) :
                    getContext().getString(R.string.message_header_unknown_age);
            ageView.setText(ageStr);
            String genderStr = ProfileFragment.MyGender.fromValue(gender).getHeaderText();
            genderView.setText(genderStr);
            if (TextUtils.isEmpty(dist) || dist.contains("none") || dist.equalsIgnoreCase("somewhere")) {
                if (whisper != null && !TextUtils.isEmpty(whisper.location)) {
                    dist = whisper.location;
                } else {
                    dist = getContext().getString(R.string.message_header_unknown_distance);
                }
            }
            distanceView.setText(dist);
        }
        /**
         * One rater or fewer shows a fixed 5.0 new-user label. Otherwise, for example, 4.26 and 12
         * give "4.3 - 12 " plus the rated-chats label. The icon uses the rounded-up rating, so 3.2
         * selects the 4 drawable; values outside 1 to 4, such as 0, use the 5 drawable.
         */
        private void bindRating(float rating, int numberOfRaters) {
            String ratingText;
            if (numberOfRaters <= 1) {
                ratingText = "5.0" + " - " + getResources().getString(R.string.chat_new_user_inbox);
            } else {
                ratingText = String.format("%.1f - %d ", rating, numberOfRaters) +
                        getResources().getString(R.string.message_header_rated_chats);
            }

            ratingView.setText(ratingText);
            int ratingDrawable;
            switch((int) Math.ceil(rating)){
                case 1:
                    ratingDrawable = R.drawable.message_header_rating_1;
                    break;
                case 2:
                    ratingDrawable = R.drawable.message_header_rating_2;
                    break;
                case 3:
                    ratingDrawable = R.drawable.message_header_rating_3;
                    break;
                case 4:
                    ratingDrawable = R.drawable.message_header_rating_4;
                    break;
                case 5:
                default:
                    ratingDrawable = R.drawable.message_header_rating_5;
            }

            ratingView.setCompoundDrawablesWithIntrinsicBounds(ratingDrawable, 0, 0, 0);

            // System conversations hide the rate button.
            int visibility = conversation != null && conversation.isSystemConversation() ?
                    View.GONE : View.VISIBLE;
            rateButton.setVisibility(visibility);
        }
        /**
         * Opens the whisper only for a conversation with a real whisperId that differs from its
         * group token. A fetch first checks that it still exists: 200 opens it, 404 reports it
         * deleted, and other codes show a retry toast. When the chat was opened from the browser,
         * tapping goes back instead.
         */
        private void openWhisper() {
            if (conversation != null && !TextUtils.isEmpty(conversation.whisperId) &&
                    !conversation.whisperId.equals(conversation.groupToken)) {
                final String wid = conversation.whisperId;
                WhisperRemoteClient.getInstance().fetchWhisper(wid, new WRequestListener() {
                    @Override
                    public void onComplete(int requestCode, boolean success, Bundle bundle) {
                        if (bundle != null) {
                            int resultCode = bundle.getInt("rc");

                            if (resultCode == HttpURLConnection.HTTP_OK) {
                                Bundle args = new Bundle();

                                WFeed wfeed = new WFeed(W.WType.WWid);
                                wfeed.setWid(wid);
                                wfeed.setTitleText("Chat Whisper");

                                args.putParcelable("wfeed_key", wfeed);

                                EventBus.dispatchEvent("add_single_whisper_browser_fragment", null, args);

                            } else {
                                int errorMessageResource = resultCode == HttpURLConnection.HTTP_NOT_FOUND ?
                                        R.string.message_deleted_text : R.string.oops_try_again;

                                Toast.makeText(Whisper.getAppContext(), errorMessageResource,
                                    Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Hide the keyboard, it covers the button otherwise.
                InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);

                WhisperAnalytics.trackEvent2("Chat Whisper Viewed", new Pair<>("source", CHAT_PLACEMENT));

            } else if(BROWSER_ORIGIN.equals(origin)) {
                dispatchBackPressed();
            }
        }
        /**
         * Called on each header bind. Conversation fields win, and without a conversation the
         * whisper's nickname is shown with default rating values.
         */
        void bindHeader() {
            bindWhisperImage();
            if (conversation != null) {
                bindHeaderData(conversation.partnerId, conversation.globalRating,
                        conversation.numberOfRaters, conversation.profileAge,
                        conversation.profileGender, conversation.profileDistance);
            } else {
                bindHeaderData(whisper != null ? whisper.nickname : "", 5f, 1, null,
                        null, null);
            }
        }
        /**
         * The prompt appears only when both the user's own gender and age are unset (start with
         * none); otherwise the partner's details are shown.
         */
        void updateUserInfoVisibility() {
            if (WhisperPreferences.getProfileMyGender().startsWith("none") &&
                WhisperPreferences.getProfileMyAge().startsWith("none")) {
                provideYourOwnView.setVisibility(View.VISIBLE);
                seeThisUserView.setVisibility(View.GONE);
            } else {
                provideYourOwnView.setVisibility(View.GONE);
                seeThisUserView.setVisibility(View.VISIBLE);
            }
        }
        /**
         * No whisper shows a loading or not-found image, depending on fetchingConversation. The
         * user's own whisper with a local file loads from disk, and everything else loads from
         * imageUrl. The video badge follows the whisper's video flag.
         */
        void bindWhisperImage() {
            if (whisperImage != null) {
                if (whisper == null) {
                    int noImage = fetchingConversation ?
                            R.drawable.w_loading_medium : R.drawable.no_whisper_found;
                    Whisper.picasso.load(noImage)
                            .placeholder(R.drawable.w_loading_medium).centerInside().fit()
                            .into(whisperImage);
                } else if (whisper.mine && WUtil.hasLocalImage(whisper)) {
                    // Load the local image associated with the Whisper.
                    try {
                        File fullUrl = WUtil.getWhisperImageFile(whisper);
                        Whisper.picasso.load(fullUrl).placeholder(R.drawable.w_loading_medium)
                                .error(R.drawable.no_whisper_found).fit().into(whisperImage);
                    } catch (IOException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    // Load the Whisper image from the server.
                    Whisper.picasso.load(whisper.imageUrl).placeholder(R.drawable.w_loading_medium)
                            .error(R.drawable.no_whisper_found).fit().into(whisperImage);
                }
            }

            if (videoBadge != null) {
                int visibility = whisper != null && whisper.video ? View.VISIBLE : View.GONE;
                videoBadge.setVisibility(visibility);
            }
        }
        void bindHeaderData(String username, float rating, int numberOfRaters,
              String age, String gender, String distance) {
            usernameView.setText(username);
            // Rating logic
            bindRating(rating, numberOfRaters);
            bindUserInfo(age, gender, distance);
        }
    }
    private class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter positions are shifted by one: position 0 is the header, and message i sits at
     * position i + 1. The inflater is taken from getActivity when the adapter is built, so the
     * adapter has to be created while the fragment is attached.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        // Messages shown below the header.
        ArrayList<Message2> messages = new ArrayList<>();
        // Used to generate cells.
        private LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList getMessages () {
            return messages;
        }

        /**
         * Keeps the list sorted by timestamp. The new message goes after the last message that is
         * strictly older, so a message with an equal timestamp goes before the existing one.
         * Example: [100, 200, 300] plus 250 gives pos 2, [100, 200, 250, 300], and position 3 is
         * inserted.
         */
        public void addMessage(Message2 msg) {
            if ( msg != null) {
                int pos = messages.size();
                while (pos > 0) {
                    Message2 prevMsg = messages.get(pos-1);
                    if (prevMsg.timestamp < msg.timestamp) {
                        break;
                    }
                    pos--;
                }
                messages.add(pos, msg);

                // pos is the raw data index starting from zero,
                // but getAdapterPosition() is relative to the parent view and starts from 1
                notifyItemInserted(pos+1);

                // The message before the new one may change grouping now that a neighbour follows
                // it. Its adapter position equals pos, so its holder is looked up there and
                // re-laid out if it is on screen.
                Message2 prevprev = (pos > 0 ? messages.get(pos-1) : null);
                Message2 prev2 = (pos-1 > 0 ? messages.get(pos-2) : null);
                MessageCell.Grouping grouping = (prevprev == null) ?
                        null : computeGrouping(prev2, prevprev, msg);
                MessageViewHolder holder = (MessageViewHolder)recyclerView.
                        findViewHolderForAdapterPosition(pos);

                if (holder != null && holder.itemView != null && grouping != null) {
                    ((MessageCell) holder.itemView).setupMessageCellLayout(grouping);
                }

                // scroll to end of messages...
                recyclerView.smoothScrollToPosition(messageAdapter.getItemCount()-1);
                markMessagesRead();

                // Reaching STACK_FROM_END_THRESHOLD messages opens the favorites tooltip once,
                // until its shown flag is stored.
                if (messages.size() >= STACK_FROM_END_THRESHOLD &&
                        !WhisperPreferences.hasShownChatFavoritePrompt()) {
                    showFavoritesTooltip();
                }
            }
        }

        // Bind views.
        @Override
        public void onBindViewHolder(final MessageViewHolder holder, final int position) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.bindHeader();

            } else {
                // Position p shows message p - 1; its previous message is p - 2 and its next is p.
                // Example: position 3 in a list of 5 binds index 2, with neighbours 1 and 3. A
                // null next marks the last message.
                Message2 msg = messages.get(position - 1);
                Message2 prevprev = (position - 2 >= 0 ? messages.get(position -2) : null);
                Message2 next = (messages.size() > position ? messages.get(position) : null );

                MessageCell.Grouping grouping = computeGrouping(prevprev, msg, next);

                // The user's own images, and all images once the conversation's images are
                // trusted, get visible set to false before binding.
                if (msg.isImage && (msg.mine || imagesAccepted) )
                    msg.visible = false;

                // Stub and system conversations are passed to the cell as trusted, together with
                // any in-flight bitmap for the message.
                boolean hasTrustedConvo = conversation != null &&
                        (conversation.isStubConversation || conversation.isSystemConversation());

                ((MessageCell) holder.itemView).bind(msg, grouping,
                        next == null, isTimeGap(prevprev, msg), pendingImagesMap.get(msg.localId),
                        hasTrustedConvo, recyclerView.getWidth());

                if (msg.isImage) {
                    RoundedImageView messageImage = (RoundedImageView) holder.itemView.findViewById(R.id.message_image);
                    messageImage.setVisibility(View.VISIBLE);
                }

            }
        }
        // Create and return view holder.
        @Override
        public MessageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            MessageViewHolder viewHolder;
            // View type 0 is the header, and it is given full width with wrapped height.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.message_header_view, parent, false);
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                viewHolder = new HeaderViewHolder(view);
            } else {
                MessageCell messageCell = (MessageCell) inflater.inflate(R.layout.cell_message, parent, false);
                messageCell.setShowImagesListener(WMessageFragment.this);

                viewHolder = new MessageViewHolder(messageCell);
            }
            return viewHolder;
        }

        /**
         * The passed list is kept as the adapter's list, not copied. A null list leaves the
         * current messages in place. Read state and the tooltip check run before the refresh.
         */
        public void setMessages(ArrayList<Message2> messages) {
            if (messages != null) {
                this.messages = messages;
                // Ensure we are up to date on the read count and any new messages.
                markMessagesRead();

                if (messages.size() >= STACK_FROM_END_THRESHOLD &&
                    !WhisperPreferences.hasShownChatFavoritePrompt()) {
                    showFavoritesTooltip();
                }

                notifyDataSetChanged();
            }
        }
        /**
         * Scrolling jumps straight to the last position, without animation, so the opening view
         * starts at the newest message.
         */
        public void setMessagesAndScroll(ArrayList<Message2> messages, boolean scroll) {
            setMessages(messages);
            if (scroll && getItemCount() > 0) {
                recyclerView.scrollToPosition(getItemCount()-1);
            }
        }
        /**
         * Finds the message by localId, replaces it in place and refreshes only that row, at index
         * + 1. A message with no matching localId is ignored.
         */
        public void updateMessage(Message2 message) {
            int index;
            if (message == null) {
                return;
            }
            for (index = 0; index < messages.size(); index++) {
                Message2 m = messages.get(index);
                if(m != null && m.localId == message.localId){
                    messages.remove(index);
                    messages.add(index, message);
                    notifyItemChanged(index+1);
                    return;
                }
            }
        }
        // Message count plus the header.
        @Override
        public int getItemCount() {
            //First item in recycler for the header
            return messages.size() + 1;
        }
        /**
         * Row 0 is always the header type; every other row is a message cell.
         */
        @Override
        public int getItemViewType(int position){
            if(position == 0){
                return 0;
            }
            return 1;
        }
    }
}
