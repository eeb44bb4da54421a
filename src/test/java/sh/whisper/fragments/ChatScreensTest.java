package sh.whisper.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sh.whisper.R;

/** The finer jobs of a conversation: rating and blocking the partner from its options menu. */
public class ChatScreensTest extends ScreensTest {
    private String chat;

    /** A chat with a message from the partner, opened from the chat tab. */
    private View openChat(String partner) throws Exception {
        String wid = Screens.servers.api.seedWhisper(partner, partner, "Chat with " + partner, null);
        chat = Screens.servers.api.conversationWith(Screens.uid, wid);
        Screens.servers.messaging.send(partner, chat, "Hi from " + partner);
        s.navigator.getHomeFragment().selectTab(2);
        s.idle();
        java.util.function.Predicate<TextView> row = t -> t.isShown() && t.getText().toString().contains("Hi from " + partner);
        assertTrue(s.await(() -> !s.views(TextView.class, row).isEmpty()));
        s.click(s.views(TextView.class, row).get(0));
        assertTrue(s.top() instanceof WMessageFragment);
        View conversation = s.top().getView();
        assertTrue(s.await(() -> !Screens.views(conversation, TextView.class,
                t -> t.isShown() && ("Hi from " + partner).contentEquals(t.getText())).isEmpty()));
        return conversation;
    }

    private void openMenu(String partner) throws Exception {
        View bar = openChat(partner).findViewById(R.id.back_nav_bar_message);
        s.click(Screens.views(bar, ImageButton.class, b -> b.isShown() && b.getId() != R.id.back_nav_bar_left_button).get(0));
    }

    @Test
    public void ratingTheChatReachesThePartner() throws Exception {
        openMenu("lea");
        s.click(s.text(s.root().getContext().getString(R.string.message_option_rate)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View v = dialog.getWindow().getDecorView();
        ((RadioButton) v.findViewById(R.id.element_four)).setChecked(true);
        s.click(v.findViewById(R.id.right_button));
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
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.rating_bar_emotions) == null) block = (AlertDialog) d;
        }
        Screens.views(block.getWindow().getDecorView(), RadioButton.class, b -> true).get(2).setChecked(true);
        block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.idle();
        Field f = Screens.servers.api.getClass().getDeclaredField("conversationsByGt");
        f.setAccessible(true);
        Map<?, ?> chats = (Map<?, ?>) f.get(Screens.servers.api);
        assertTrue(s.await(() -> !chats.containsKey(chat)));
    }

    /** The partner's chat, accepted as the user does, with the footer shown. */
    private View acceptChat(String partner) throws Exception {
        View conversation = openChat(partner);
        s.click(conversation.findViewById(R.id.accept_button));
        assertTrue(s.await(() -> conversation.findViewById(R.id.reply_footer_message).isShown()));
        return conversation;
    }

    @Test
    public void aSearchedGifFromTheTrayReachesThePartnerAndShowsInTheChat() throws Exception {
        View conversation = acceptChat("nia");
        s.click(conversation.findViewById(R.id.send_gif_chooser));
        View tray = conversation.findViewById(R.id.gif_chooser);
        ((EditText) conversation.findViewById(R.id.send_text)).setText("funny");
        // the two GIFs the search finds replace the one of the default term
        assertTrue(s.await(() -> Screens.views(tray, SimpleDraweeView.class, View::isShown).size() == 2));
        // the search field stays in sight above the keyboard while the tray is open
        assertTrue(tray.getHeight() > 0 && conversation.findViewById(R.id.send_text).getGlobalVisibleRect(new android.graphics.Rect()));
        s.click(Screens.views(tray, SimpleDraweeView.class, View::isShown).get(0));
        assertTrue(s.await(() -> String.join("", Screens.servers.messaging.unacked("nia")).contains("/giphy http")));
        String sent = String.join("", Screens.servers.messaging.unacked("nia"));
        assertTrue(sent.contains("gif4.gif 200 150") || sent.contains("gif5.gif 200 150"));
        assertTrue(!tray.isShown() && conversation.findViewById(R.id.send_button).isShown());
        assertTrue(s.await(() -> !Screens.views(conversation, View.class, v -> v.getId() == R.id.message_gif && v.isShown()).isEmpty()));
    }
}
