/*
 * Decides whether a file is an image format that chat can carry by reading only its header and
 * checking the MIME type that BitmapFactory reports against a fixed set.
 */
package sh.whisper.util;

import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The image formats a chat message can carry, judged by the file's content, not its name. */
public class ImageTypes {
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp"));

    public static boolean isSupported(String filePath) {
        if (filePath == null) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, no pixels are decoded, only the header, which fills
        // outMimeType.
        BitmapFactory.decodeFile(filePath, options);
        // outMimeType stays null for a missing file or one that cannot be decoded, so both count
        // as unsupported.
        return options.outMimeType != null && SUPPORTED.contains(options.outMimeType);
    }
}
