/*
 * Checks that the image viewer pops itself on recreation when it no longer has its image.
 */
package sh.whisper.fragments;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;

/** Screens that close themselves by publishing a back press. */
public class ShareAndBackScreensTest extends ScreensTest {
    @Test
    public void imageViewerRecreatedWithNothingToShowCloses() throws Exception {
        Bundle b = new Bundle();
        // A 4×4 bitmap is enough to open the viewer under the key it reads.
        b.putParcelable("image_bitmap", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(s.open("swap_image_attachment_fragment", b) instanceof ImageAttachmentFragment);
        // a turned device: the viewer comes back without the image it was handed
        s.controller.recreate();
        s.idle();
        // After the recreated viewer closes, home is again the top fragment.
        assertTrue(s.top() instanceof HomeFragment);
    }
}
