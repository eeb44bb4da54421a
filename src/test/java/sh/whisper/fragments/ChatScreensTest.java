/*
 * Drives a chat screen with the user's own taps against the in-process servers, then checks the
 * result where it lands: in the fake API's private maps read by reflection, in the messages the
 * messaging server holds unacknowledged for the partner, or in the conversation's views. openChat
 * seeds a whisper by the partner, creates the conversation, has the partner send a first message
 * and opens that chat from the chat tab. openMenu and acceptChat build on openChat. The chat id
 * that openChat keeps in a field is what the blocking test later looks up on the server.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sh.whisper.R;

/** The finer jobs of a conversation: rating and blocking the partner from its options menu, sending a GIF and an image. */
public class ChatScreensTest extends ScreensTest {
    /**
     * The id of the conversation that openChat last created; it is only set there, so a test must
     * call openChat (directly or through openMenu or acceptChat) before reading it.
     */
    private String chat;

    /** A chat with a message from the partner, opened from the chat tab. */
    private View openChat(String partner) throws Exception {
        // The wid of the seeded whisper is what conversationWith pairs with the test user to get
        // the chat id.
        String wid = Screens.servers.api.seedWhisper(partner, partner, "Chat with " + partner, null);
        chat = Screens.servers.api.conversationWith(Screens.uid, wid);
        // The partner's first message makes the chat appear in the list, and its text "Hi from "
        // plus the partner's name is what both the list row and the conversation check match on.
        Screens.servers.messaging.send(partner, chat, "Hi from " + partner);
        s.awaitChatsStored();
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        // A row counts only if it is shown, so a hidden view elsewhere in the tabs that holds the
        // same text is never the one tapped.
        java.util.function.Predicate<TextView> row = t -> t.isShown() && t.getText().toString().contains("Hi from " + partner);
        assertTrue(s.await(() -> !s.views(TextView.class, row).isEmpty()));
        s.click(s.views(TextView.class, row).get(0));
        // Tapping the row must put WMessageFragment on top; its view is the conversation that
        // every later step searches.
        assertTrue(s.top() instanceof WMessageFragment);
        View conversation = s.top().getView();
        // Inside the conversation the message must match exactly (contentEquals), not just be
        // contained, so the check proves the chat itself shows the history rather than the list's
        // preview.
        assertTrue(s.await(() -> !Screens.views(conversation, TextView.class,
                t -> t.isShown() && ("Hi from " + partner).contentEquals(t.getText())).isEmpty()));
        return conversation;
    }

    private void openMenu(String partner) throws Exception {
        // The options button is the first shown ImageButton in the message bar that is not the
        // left button; another shown button in that bar could come first and be tapped instead.
        View bar = openChat(partner).findViewById(R.id.back_nav_bar_message);
        s.click(Screens.views(bar, ImageButton.class, b -> b.isShown() && b.getId() != R.id.back_nav_bar_left_button).get(0));
    }

    @Test
    public void ratingTheChatReachesThePartner() throws Exception {
        openMenu("lea");
        // The option is found by its label from the string resources, so the test follows the text
        // the user sees.
        s.click(s.text(s.root().getContext().getString(R.string.message_option_rate)));
        // The rating dialog is the latest one shown; checking element_four and tapping
        // right_button submits it, and the final check looks for the value 4 under lea.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View v = dialog.getWindow().getDecorView();
        ((RadioButton) v.findViewById(R.id.element_four)).setChecked(true);
        s.click(v.findViewById(R.id.right_button));
        // ratings is a private map of the fake API: partner name to a map whose values hold the
        // ratings given, so a rating of 4 for lea shows up as containsValue(4).
        Field f = Screens.servers.api.getClass().getDeclaredField("ratings");
        f.setAccessible(true);
        Map<?, ?> ratings = (Map<?, ?>) f.get(Screens.servers.api);
        assertTrue(s.await(() -> ratings.containsKey("lea") && ((Map<?, ?>) ratings.get("lea")).containsValue(4)));
    }

    @Test
    public void blockingThePartnerEndsTheChat() throws Exception {
        openMenu("max");
        s.click(s.text(s.root().getContext().getString(R.string.message_option_block)));
        AlertDialog block = null;
        // The block dialog is told apart from the rating dialog by having no rating_bar_emotions
        // view; the loop keeps the last shown AlertDialog that matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.rating_bar_emotions) == null) block = (AlertDialog) d;
        }
        // The third radio button (index 2) is picked as the block reason before the positive
        // button confirms.
        Screens.views(block.getWindow().getDecorView(), RadioButton.class, b -> true).get(2).setChecked(true);
        block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle();
        // conversationsByGt holds the server's conversations keyed by chat id; the block has
        // reached the server once the id that openChat stored is gone from it.
        Field f = Screens.servers.api.getClass().getDeclaredField("conversationsByGt");
        f.setAccessible(true);
        Map<?, ?> chats = (Map<?, ?>) f.get(Screens.servers.api);
        assertTrue(s.await(() -> !chats.containsKey(chat)));
    }

    /** The partner's chat, accepted as the user does, with the footer shown. */
    private View acceptChat(String partner) throws Exception {
        View conversation = openChat(partner);
        // Accepting is what shows the reply footer, which the GIF, image and draft tests all need
        // before they type or send.
        s.click(conversation.findViewById(R.id.accept_button));
        assertTrue(s.await(() -> conversation.findViewById(R.id.reply_footer_message).isShown()));
        return conversation;
    }

    @Test
    public void aSearchedGifFromTheTrayReachesThePartnerAndShowsInTheChat() throws Exception {
        View conversation = acceptChat("nia");
        // Once the tray is open, text set in send_text searches GIFs instead of being a message;
        // "funny" gives two results that replace the default term's one.
        s.click(conversation.findViewById(R.id.send_gif_chooser));
        View tray = conversation.findViewById(R.id.gif_chooser);
        ((EditText) conversation.findViewById(R.id.send_text)).setText("funny");
        // the two GIFs the search finds replace the one of the default term
        assertTrue(s.await(() -> Screens.views(tray, SimpleDraweeView.class, View::isShown).size() == 2));
        // the search field stays in sight above the keyboard while the tray is open
        assertTrue(tray.getHeight() > 0 && conversation.findViewById(R.id.send_text).getGlobalVisibleRect(new android.graphics.Rect()));
        // Either of the two found GIFs may be the first shown, so the sent text is later checked
        // for either name with the "200 150" that follows it.
        s.click(Screens.views(tray, SimpleDraweeView.class, View::isShown).get(0));
        // A GIF goes out as a text message starting "/giphy http", so the check joins the messages
        // still unacked for nia and searches that text.
        assertTrue(s.await(() -> String.join("", Screens.servers.messaging.unacked("nia")).contains("/giphy http")));
        String sent = String.join("", Screens.servers.messaging.unacked("nia"));
        assertTrue(sent.contains("gif4.gif 200 150") || sent.contains("gif5.gif 200 150"));
        // Sending closes the tray and brings the send button back; the chat then shows a
        // message_gif view for the sent GIF.
        assertTrue(!tray.isShown() && conversation.findViewById(R.id.send_button).isShown());
        assertTrue(s.await(() -> !Screens.views(conversation, View.class, v -> v.getId() == R.id.message_gif && v.isShown()).isEmpty()));
    }

    /** A first answer opens image sending in this chat: the image button, unlocked. */
    private View imageButtonAfterAnAnswer(View conversation) throws Exception {
        ((EditText) conversation.findViewById(R.id.send_text)).setText("Hey");
        // Sending a first answer unlocks images: the check waits until the image button's
        // background was created from reply_add_image_blurple.
        s.click(conversation.findViewById(R.id.send_button));
        View imageButton = conversation.findViewById(R.id.send_image_chooser);
        assertTrue(s.await(() -> shadowOf(imageButton.getBackground()).getCreatedFromResId() == R.drawable.reply_add_image_blurple));
        return imageButton;
    }

    @Test
    public void aGalleryImageReachesThePartnerAndShowsInTheChat() throws Exception {
        View conversation = acceptChat("omar");
        View imageButton = imageButtonAfterAnAnswer(conversation);

        // no camera here: the button opens the gallery, which answers with the picked picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        s.click(imageButton);
        // With only the media-read permission granted, the tap starts a picker for result, and its
        // intent must use ACTION_GET_CONTENT.
        ShadowActivity activity = shadowOf(s.controller.get());
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 300 by 200 PNG in the cache dir is returned as the picker's result by file URI; after
        // upload the decoded attachment must still be 300 by 200.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // send_image_stop being shown means the picked image is attached and ready to send.
        assertTrue(s.await(() -> conversation.findViewById(R.id.send_image_stop).isShown()));
        s.click(conversation.findViewById(R.id.send_button));

        // The sent message refers to its upload as /v1/message/<id>/attachment; group 1 is the id
        // under which the messaging server keeps the uploaded bytes.
        Pattern attachment = Pattern.compile("/v1/message/(\\w+)/attachment");
        assertTrue(s.await(() -> attachment.matcher(String.join("", Screens.servers.messaging.unacked("omar"))).find()));
        // The matcher is built again after the wait because the one inside the lambda is out of
        // reach; find() must succeed before group(1) can be read.
        Matcher m = attachment.matcher(String.join("", Screens.servers.messaging.unacked("omar")));
        m.find();
        byte[] sent = Screens.servers.messaging.attachmentOf(m.group(1));
        Bitmap received = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(300, received.getWidth());
        assertEquals(200, received.getHeight());
        assertTrue(s.await(() -> !Screens.views(conversation, View.class, v -> v.getId() == R.id.message_image && v.isShown()).isEmpty()));
    }

    @Test
    public void aCameraPictureTakenThroughTheAppsFileProviderShowsInThePreview() throws Exception {
        View conversation = acceptChat("quinn");
        View imageButton = imageButtonAfterAnAnswer(conversation);

        // a device with a camera: the button asks camera or gallery, and the camera app gets the app's file URI
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // With a camera feature and CAMERA granted, the tap opens a chooser dialog; item 0 starts
        // ACTION_IMAGE_CAPTURE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.click(imageButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        s.idle();
        ShadowActivity activity = shadowOf(s.controller.get());
        ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture target must be a URI of the app's own provider authority; the test writes a
        // 120 by 90 PNG through the content resolver to it, as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("sh.whisper.provider", output.getAuthority());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null because the picture arrives through the output URI, not through
        // the result.
        activity.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(s.await(() -> conversation.findViewById(R.id.send_image_stop).isShown()));
    }

    @Test
    public void backClosesTheGifTrayFirstAndGivesBackTheDraft() throws Exception {
        View conversation = acceptChat("pia");
        EditText input = conversation.findViewById(R.id.send_text);
        input.setText("draft");
        s.click(conversation.findViewById(R.id.send_gif_chooser));
        // Opening the tray empties the input so it can serve as the GIF search field; the draft
        // must come back when the tray closes.
        assertEquals("", input.getText().toString());
        input.setText("cat");
        // Back must close only the tray: the chat stays on top, the send button returns and the
        // input holds "draft" again, not the search text "cat".
        s.navigator.onBackPressed();
        s.idle();
        assertTrue(s.top() instanceof WMessageFragment);
        assertTrue(!conversation.findViewById(R.id.gif_chooser).isShown() && conversation.findViewById(R.id.send_button).isShown());
        assertEquals("draft", input.getText().toString());
    }

    @Test
    public void imagesStayLockedUntilTheUserHasAnswered() throws Exception {
        View conversation = acceptChat("rex");
        // No answer was sent in this chat, so the image button stays locked.
        s.click(conversation.findViewById(R.id.send_image_chooser));
        // no picker: the screen tells why instead
        View dialog = conversation.findViewById(R.id.chat_disabled_feature_dialog);
        assertTrue(dialog.isShown());
        assertEquals(s.root().getContext().getString(R.string.chat_disabled_image_send_title),
                ((TextView) dialog.findViewById(R.id.chat_disabled_feature_title)).getText().toString());
    }
}
