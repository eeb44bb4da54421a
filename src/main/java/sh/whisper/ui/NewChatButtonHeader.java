/*
 * A styled text button: a label given in XML is kept, and the default label is used only when none
 * was given.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import sh.whisper.R;

/**
 * "Start a new chat" button shown at the top of an empty inbox; the inbox sets its click.
 */
public class NewChatButtonHeader extends WTextView {

    public NewChatButtonHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setStyle(FontStyle.MEDIUM);
        if (getText() == null || getText().length() == 0) {
            setText(R.string.new_chat_button);
        }
        // Clickable so the inbox's click listener receives taps.
        setClickable(true);
    }
}
