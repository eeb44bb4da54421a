/*
 * Framed button whose centered bold label is built in code by each constructor. The label texts
 * and the join color are read once into static fields from the application context. setStyle
 * applies the join text and color plus a background chosen by the caller, then sets the selected
 * state. showCreateButton switches to white create text on a purple background. The overridden
 * setSelected hides the label while the button is selected.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.util.WUtil;

public class WJoinButton extends FrameLayout {
    private WTextView label;
    /**
     * These static values are resolved through Whisper.getAppContext when the class is first
     * loaded, so that context must already exist then.
     */
    private static final int joinTextColor = ContextCompat.getColor(
            Whisper.getAppContext(), R.color.WPurple_v5);
    private static final String joinButtonText = Whisper.getAppContext().getString(R.string.join_button_text);
    private static final String createButtonText = Whisper.getAppContext().getString(R.string.create_button);

    public WJoinButton(final Context context) {
        super(context);
        initViews();
    }

    public WJoinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WJoinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WJoinButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        label = new WTextView(getContext());
        final int padding = WUtil.dipToPixels(8.0F);
        label.setPadding(padding, padding, padding, padding);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setStyle(WTextView.FontStyle.BOLD);
        label.setGravity(Gravity.CENTER);
        // Wrap-content with center gravity keeps the label centered whatever size the button is
        // given.
        final LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        label.setLayoutParams(p);
        this.addView(label);
    }


    public void showCreateButton() {
        label.setText(createButtonText);
        label.setTextColor(Color.WHITE);
        // Forces the label visible even if setSelected(true) hid it earlier; the selected state
        // itself is left unchanged.
        label.setVisibility(VISIBLE);
        setBackgroundResource(R.drawable.purple_btn);
    }

    public void setStyle(boolean isFollowingAlready, int layout) {
        label.setText(joinButtonText);
        label.setTextColor(joinTextColor);
        setBackgroundResource(layout);
        setSelected(isFollowingAlready);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // INVISIBLE rather than GONE keeps the label's space, so the button keeps its size while
        // selected.
        if (selected)
            label.setVisibility(View.INVISIBLE);
        else
            label.setVisibility(View.VISIBLE);
    }

}
