/*
 * Mutable holder for a Giphy URL and its size. The constructor takes height before width.
 */
package sh.whisper.data;

public class GiphyMeta {
    public int mWidth;
    public int mHeight;
    public String mGiphyUrl;

    public GiphyMeta(String giphyUrl, int height, int width) {
        mGiphyUrl = giphyUrl;
        mHeight = height;
        mWidth = width;
    }
}
