/*
 * A text view that picks one of three bundled font files by a style number: 0 or any unknown value
 * gives regular, 1 gives medium and 2 gives bold. The constructors that take attributes read this
 * number from the view's styleable attributes before applying it. The single-argument constructor
 * always applies the regular font. setStyle changes the font at run time without updating the
 * stored style number.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import sh.whisper.R;
import sh.whisper.util.WUtil;

public class WTextView extends AppCompatTextView {

    public static final String FONT_REGULAR = "DINRoundOT.otf";
    public static final String FONT_MEDIUM = "DINRoundOT-Medium.otf";
    public static final String FONT_BOLD = "DINRoundOT-Bold.otf";

    /**
     * Style number read from XML. It stays 0 when no attributes were read.
     */
    private int style = 0;

    public enum FontStyle {
        NORMAL(0),
        MEDIUM(1),
        BOLD(2);

        private final int value;
        private FontStyle(int aValue) { value = aValue; }
        public int getValue() { return value; }
    }

    public WTextView(Context context) {
        super(context);
        applyStyle(null);
    }

    public Typeface typefaceForStyle(int style) {

        Typeface typeface;

        switch (style) {
            case 1:
                typeface = WUtil.loadTypeface(getContext(), FONT_MEDIUM);
                break;
            case 2:
                typeface = WUtil.loadTypeface(getContext(), FONT_BOLD);
                break;

            case 0:
            default:
                typeface = WUtil.loadTypeface(getContext(), FONT_REGULAR);
        }

        return typeface;
    }

    /**
     * Reads the first attribute of the WTextView styleable as the style number, defaulting to 0.
     * The typed array is recycled even if reading throws.
     */
    public void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WTextView,
                0, 0
        );

        try {
            this.style = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The attrs argument is not used. The font comes from the style field that readStyleAttributes
     * set earlier.
     */
    public void applyStyle(AttributeSet attrs) {
        setTypeface(typefaceForStyle(style));
    }

    public void setStyle(FontStyle fontStyle) {
        setTypeface(typefaceForStyle(fontStyle.getValue()));
    }

    public WTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs);
        applyStyle(attrs);
    }

    public WTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        applyStyle(attrs);
    }
}
