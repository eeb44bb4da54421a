package sh.whisper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sh.whisper.LocalWhisper;
import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.remote.WhisperAddManager;

/** The create, group edit, invite, story, web, chat, feedback and profile screens, opened as their users open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = LocalWhisper.class)
public class CreateAndGroupEditScreensTest {
    private Screens s;

    @Before
    public void launch() throws Exception {
        s = Screens.launch();
    }

    @After
    public void close() {
        s.close();
    }

    @Test
    public void createButtonPostsTextOverASearchedBackground() throws Exception {
        // the background library is the images already posted
        W earlier = new W();
        earlier.text = "Sunset over the pier";
        WhisperAddManager.getInstance().createWhisper(earlier, (id, success, data) -> { });
        assertTrue(s.await(() -> Screens.servers.api.widOf("Sunset over the pier") != null));

        s.open("add_whisper_create_fragment", new Bundle());
        WhisperCreateFragment create = (WhisperCreateFragment) s.top();
        View page = create.getView();
        Screens.views(page, EditText.class, View::isShown).get(0).setText("Nobody knows I sing");
        s.idle();
        s.click(page.findViewById(R.id.button_next));
        s.click(page.findViewById(R.id.search_button));
        EditText search = page.findViewById(R.id.edit_text_search);
        search.setText("sunset");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String background = Screens.servers.api.baseUrl() + "/img/" + Screens.servers.api.widOf("Sunset over the pier");
        assertTrue(s.await(() -> page.findViewWithTag(background) != null));
        s.click(page.findViewById(R.id.button_next));
        assertTrue(s.await(() -> Screens.servers.api.widOf("Nobody knows I sing") != null));
        assertEquals(background, whisper(Screens.servers.api.widOf("Nobody knows I sing")).get("url").getAsString());
    }

    private static JsonObject whisper(String wid) throws Exception {
        Field whispers = Screens.servers.api.getClass().getDeclaredField("whispers");
        whispers.setAccessible(true);
        return (JsonObject) ((Map<?, ?>) whispers.get(Screens.servers.api)).get(wid);
    }
}
