package sh.whisper.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Closes the GIF and sticker tray on a pre-IME key event when the keyboard is not popped on back.
 */
class BackKeyHandler extends WEditText.OnKeyPreImeCallback {
    final WChatFooter footer;

    /**
     * WEditText.OnKeyPreImeCallback is an inner class, so its outer instance is the given field.
     */
    BackKeyHandler(WChatFooter footer, WEditText weditText) {
        weditText.super();
        this.footer = footer;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Consumes the key only while the tray is open and back should not pop the keyboard.
        // Otherwise the event passes on. Any pre-IME key qualifies, not only back.
        if (!footer.mPopKeyboardOnBack && footer.mGifAndStickerTray.getVisibility() == View.VISIBLE) {
            footer.closeGifAndStickerTray("back button");
            return true;
        }
        return false;
    }
}
