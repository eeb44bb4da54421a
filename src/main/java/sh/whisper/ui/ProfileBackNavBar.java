/*
 * Extends the back bar with one extra button appended as its last child. Both constructors build
 * the button, so the two setters can be called any time after construction; they only forward the
 * listener and the visibility to it.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Top bar of the profile screen: the back bar with a "Done" button at its right end that saves the
 * profile.
 */
public class ProfileBackNavBar extends BackNavBar {

    private WButton doneButton;

    public ProfileBackNavBar(Context context) {
        super(context);
        addDoneButton(context);
    }

    public ProfileBackNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDoneButton(context);
    }

    /**
     * Runs at the end of each constructor, after BackNavBar has added its own children, so addView
     * places the button after them. The button fills the bar's height and takes only the width its
     * label needs.
     */
    private void addDoneButton(Context context) {
        doneButton = new WButton(context);
        doneButton.setText(android.R.string.ok);
        doneButton.setAllCaps(false);
        doneButton.setGravity(Gravity.CENTER);
        addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setDoneButtonOnClickListener(View.OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setDoneButtonVisibility(int visibility) {
        doneButton.setVisibility(visibility);
    }
}
