/*
 * Maps a font style to one of WTextView's font names and loads the typeface through WUtil. Buttons
 * created in code start with the regular font.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import sh.whisper.R;
import sh.whisper.util.WUtil;

/**
 * Button in the app's font. The font style comes from the same integer attribute WTextView reads
 * (0 regular, 1 medium, 2 bold), or from setStyle.
 */
public class WButton extends AppCompatButton {

    public WButton(Context context) {
        super(context);
        setStyle(WTextView.FontStyle.NORMAL);
    }

    public WButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the WTextView styleable from the layout attributes. Index 0 is the style value,
        // which defaults to 0 when absent.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WTextView, 0, 0);
        int style;
        try {
            style = a.getInteger(0, 0);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }
        // Any value other than 1 or 2 falls back to regular.
        setStyle(style == 2 ? WTextView.FontStyle.BOLD
                : style == 1 ? WTextView.FontStyle.MEDIUM : WTextView.FontStyle.NORMAL);
    }

    public void setStyle(WTextView.FontStyle fontStyle) {
        String font = fontStyle == WTextView.FontStyle.BOLD ? WTextView.FONT_BOLD
                : fontStyle == WTextView.FontStyle.MEDIUM ? WTextView.FONT_MEDIUM : WTextView.FONT_REGULAR;
        setTypeface(WUtil.loadTypeface(getContext(), font));
    }
}
