/*
 * Before the input method sees a key, replays the footer's GIF chooser click and consumes the key
 * while the tray is visible and mPopKeyboardOnBack is false.
 */
package sh.whisper.ui;

import android.view.KeyEvent;
import android.view.View;

class KeyPreImeListener extends WEditText.OnKeyPreImeCallback {
    final WSendFooter footer;

    KeyPreImeListener(final WSendFooter footer, final WEditText wEditText) {
        // OnKeyPreImeCallback is an inner class of WEditText, so this qualified call binds
        // wEditText as its enclosing instance.
        wEditText.super();
        this.footer = footer;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (!footer.mPopKeyboardOnBack && footer.mGifAndStickerTray.getVisibility() == View.VISIBLE) {
            footer.mGifChooserButtonOnClickListener.onClick(footer.mGifChooserButton);
            return true;
        }
        return false;
    }
}
