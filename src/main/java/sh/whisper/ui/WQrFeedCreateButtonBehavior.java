/*
 * Moves an ImageButton down in step with how far an AppBarLayout has scrolled, from its laid-out
 * top to just below the screen, and saves and restores that position across state changes.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import sh.whisper.Whisper;

public class WQrFeedCreateButtonBehavior extends CoordinatorLayout.Behavior<ImageButton> {
    /**
     * initialY and maxY are filled lazily; zero means not yet set, so a button whose top really is
     * 0 is read again on each change.
     */
    private int initialY;
    private int maxY;
    private float offsetY;

    public WQrFeedCreateButtonBehavior() {}

    public WQrFeedCreateButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void computeRange(ImageButton child, View dependency) {
        if (initialY == 0) {
            initialY = child.getTop();
        }

        if (maxY == 0) {
            WindowManager wm = (WindowManager) Whisper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            // The screen height plus the button's height puts a fully moved button entirely below
            // the bottom edge.
            maxY = size.y + child.getHeight();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageButton child, View dependency) {
        computeRange(child, dependency);

        // Example: app bar at y -150 with a scroll range of 300 gives 0.5; with initialY 1000 and
        // maxY 2100 the button goes to 1550.
        float factor = Math.abs(dependency.getY()) / ((AppBarLayout) dependency).getTotalScrollRange();

        offsetY = initialY + (factor * (maxY - initialY));
        child.setY(offsetY);

        return true;
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, ImageButton child, Parcelable state) {
        super.onRestoreInstanceState(parent, child, state);

        if (state instanceof WTranslationSavedState) {
            offsetY = ((WTranslationSavedState) state).getTranslation();
            child.setY(offsetY);
        }
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, ImageButton child) {
        Parcelable superState = super.onSaveInstanceState(parent, child);

        // Wraps the parent state with the current offset so onRestoreInstanceState can put the
        // button back.
        return new WTranslationSavedState(superState, offsetY);
    }
}
