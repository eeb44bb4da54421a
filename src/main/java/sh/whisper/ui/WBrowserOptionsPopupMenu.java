/*
 * Keeps the current whisper and feed and rebinds the base menu whenever either changes, but only
 * once a whisper is known. The two setters may be called in either order; whichever comes later
 * binds both.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;

import sh.whisper.data.W;
import sh.whisper.data.WFeed;

/**
 * Overflow menu of the post browser: the whisper menu (share, invite, delete or flag) for the
 * whisper on screen, whose feed and whisper the browser sets as the user pages.
 */
public class WBrowserOptionsPopupMenu extends WBigBeautifulWhisperCellPopupMenu {

    private W w;
    private WFeed wFeed;

    public WBrowserOptionsPopupMenu(Context context) {
        super(context);
    }

    public WBrowserOptionsPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setW(W w) {
        this.w = w;
        if (w != null) {
            bind(w, wFeed);
        }
    }

    /**
     * Until setW has been called with a whisper, the feed is only stored.
     */
    public void setWFeed(WFeed feed) {
        this.wFeed = feed;
        if (w != null) {
            bind(w, feed);
        }
    }
}
