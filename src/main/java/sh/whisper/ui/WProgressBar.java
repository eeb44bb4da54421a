/*
 * An indeterminate spinner tinted purple, whichever constructor builds it.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import sh.whisper.R;

public class WProgressBar extends ProgressBar {
    public WProgressBar(Context context) {
        super(context);

        applyTint();
    }

    public WProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTint();
    }

    public WProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTint();
    }

    @TargetApi(21)
    public WProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleAttr1) {
        super(context, attrs, defStyleAttr, defStyleAttr1);

        applyTint();
    }

    /**
     * SRC_IN keeps the spinner drawable's shape and alpha and replaces its colour with the tint;
     * the indeterminate tint setters need API 21.
     */
    private void applyTint() {
        setIndeterminate(true);

        setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(R.color.WPurple_v5)));
        setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
    }
}
