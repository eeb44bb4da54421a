/*
 * Receives a downloaded bitmap together with its asset id and request id.
 */
package sh.whisper.remote;

import android.graphics.Bitmap;

public interface ImageListener {

    void imageDownloaded(String assetId, int requestId, Bitmap bitmap);

}
