package sh.whisper.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import sh.whisper.LocalWhisper;
import sh.whisper.Whisper;
import sh.whisper.data.Conversation;
import sh.whisper.data.Message2;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.util.WUtil;
import stubs.servers.whisper.WhisperServers;

/** Chat jobs through WhisperRemoteClient against the messaging stand-in: image send, attachment download, push token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalWhisper.class)
public class ChatJobsTest {
    private static WhisperServers servers;
    private Application app;
    private String uid;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = LocalServers.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        uid = LocalServers.pointAppAndSignIn(app);
        LocalServers.identifyCallersBySession(app);
        // the app's start stores the signed-in user's uid where its requests read it
        assertTrue(LocalServers.await(() -> uid.equals(Whisper.getCurrentUid())));
    }

    private Bundle call(java.util.function.Consumer<WRequestListener> request) throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        request.accept((id, ok, data) -> {
            Bundle b = data == null ? new Bundle() : data;
            b.putBoolean("ok", ok);
            result.set(b);
        });
        assertTrue(LocalServers.await(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void imageMessageGoesOutAsAnAttachmentAndDownloadsBack() throws Exception {
        String gt = servers.api.conversationWith(uid, servers.api.widOf("Who else is up?"));
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        assertTrue(call(client::fetchConversations).getBoolean("ok"));
        Conversation c = WhisperDataAccess.getConversationByGt(app, gt);
        assertNotNull(c);

        // as WMessageFragment.sendChatMessage stores an image message before sending it
        Message2 m = new Message2();
        m.mine = true;
        m.isImage = true;
        m.groupToken = gt;
        m.conversationId = c.rowId;
        m.timestamp = System.currentTimeMillis();
        m.localId = WhisperDataAccess.insertMessage(app, m);
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff3366cc);
        Bundle sent = call(l -> client.sendChatMessage(m, c, image, l));
        assertTrue(sent.getBoolean("ok"));
        String mid = ((Message2) sent.getParcelable("message")).messageId;
        assertTrue(servers.messaging.attachmentOf(mid).length > 0);
        assertEquals(mid, WhisperDataAccess.getMessageByMid(app, mid).messageId);

        // the other device's MessageCell: no local copy yet, so it downloads the attachment
        File local = new File(WUtil.chatDir, mid);
        assertTrue(local.delete());
        ContentValues none = new ContentValues();
        none.put("hasimage", 0);
        app.getContentResolver().update(Message2.MessageColumns.CONTENT_URI, none, "_id=" + m.localId, null);
        assertTrue(call(l -> client.downloadAttachment2(mid, m.localId, l)).getBoolean("ok"));
        assertTrue(local.length() > 0);
        assertTrue(WhisperDataAccess.getMessageByMid(app, mid).hasAttachment);
    }

    @Test
    public void pushTokenReachesTheApiAndTheMessagingServer() throws Exception {
        String token = "fcm-" + System.nanoTime();
        WhisperRemoteClient client = WhisperRemoteClient.getInstance();
        assertTrue(call(l -> client.registerFcmToken(token, l)).getBoolean("ok"));
        assertTrue(call(l -> client.registerPushToken(token, l)).getBoolean("ok"));
        assertEquals(token, servers.api.pushToken(uid));
        assertEquals(token, servers.messaging.pushToken(uid));
    }
}
