/*
 * Sets the regular app font in both constructors and routes onKeyPreIme through an optional
 * callback before the default handling.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import sh.whisper.util.WUtil;

/**
 * Edit text in the app's font that lets its owner see keys before the input method does (the
 * chat footers close their GIF tray on back this way).
 */
public class WEditText extends AppCompatEditText {

    /**
     * Inner class: an instance belongs to the edit text it was made for.
     */
    public abstract class OnKeyPreImeCallback {
        /**
         * Return true to consume the key before the input method and the default handling see it.
         */
        public abstract boolean onKeyPreIme(int keyCode, KeyEvent event);
    }

    private OnKeyPreImeCallback onKeyPreImeCallback;

    public WEditText(Context context) {
        super(context);
        setTypeface(WUtil.loadTypeface(context, WTextView.FONT_REGULAR));
    }

    public WEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(WUtil.loadTypeface(context, WTextView.FONT_REGULAR));
    }

    /**
     * Only one callback is held at a time; passing null removes it.
     */
    public void setOnKeyPreImeCallback(OnKeyPreImeCallback callback) {
        this.onKeyPreImeCallback = callback;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Keys the callback declines, and all keys when no callback is set, go to the default
        // handling, which passes them on to the input method.
        if (onKeyPreImeCallback != null && onKeyPreImeCallback.onKeyPreIme(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
