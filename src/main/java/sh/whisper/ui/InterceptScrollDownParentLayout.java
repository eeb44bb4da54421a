/*
 * Hosts a stack of full-screen covers, treats the last-added child as the active cover, and lets
 * the user drag that cover down to dismiss it. Each time a child is added or removed, the cover is
 * re-read, its fragment is looked up by the view's tag, and the cover's tags choose whether window
 * insets and a light status bar apply. A downward drag from the top is stolen from the children in
 * onInterceptTouchEvent and then moves the cover in onTouchEvent. A long enough drag hands control
 * to the fragment; a short one springs the cover back. Inset changes are also broadcast on the
 * EventBus as keyboard visibility events.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import sh.whisper.FragmentNavigator;
import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.util.WUtil;

/**
 * The parent of a cover view, which will capture any touches in the cover and handle them itself.
 */
public class InterceptScrollDownParentLayout extends FrameLayout {

    /**
     * Bundle keys for the "keyboard_visibility_changed" event: the bottom inset in pixels is
     * always set, and the cover's tag is set only when the keyboard is judged visible.
     */
    public static final String KEY_SINGLETON_COVER = "singleton_cover";
    public static final String KEY_BOTTOM_INSET = "bottom_inset";

    /**
     * Downward drag distances, in dp: 30 to start stealing the gesture from the children and 150
     * to dismiss the cover.
     */
    private static final float INTERCEPT_SLOP_DP = 30f;
    private static final float DISMISS_THRESHOLD_DP = 150f;
    /**
     * Worked out once at class load from the application's display metrics; at density 2.0 this is
     * 200 px.
     */
    private static final int BOTTOM_INSET_THRESHOLD_PX = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 100,
            Whisper.getAppContext().getResources().getDisplayMetrics());

    /**
     * Y of the last ACTION_DOWN seen while interception was allowed; every drag distance is
     * measured from here.
     */
    private float touchStartY;
    private InterceptChildLayout interceptChild = null;
    /**
     * Null until a child is first added, but it is only read after interceptChild has been checked
     * non-null, and both are set together in setInterceptScrollDownAtTopListener.
     */
    private Boolean scrollIntercepted;
    private View coverView;
    /**
     * Captured from the first inset pass only and then replayed whenever the cover changes;
     * zeroInsets is the same object with every system window inset set to 0.
     */
    private WindowInsets lastInsets;
    private WindowInsets zeroInsets;
    /**
     * False until the first child is added, so inset passes before then drop the top inset.
     */
    private boolean fitSystemWindows;

    public InterceptScrollDownParentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public InterceptScrollDownParentLayout(@NonNull Context context,
                                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InterceptScrollDownParentLayout(@NonNull Context context,
                                           @Nullable AttributeSet attrs,
                                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stays non-clickable until a cover with a draggable fragment is found, so touches with no
        // cover to drag are not consumed here.
        setClickable(false);
    }

    /**
     * The order matters: the inset and status bar steps read coverView, which
     * updateInterceptListener sets first.
     */
    private void refreshState() {
        updateInterceptListener();
        applyInsetsMode();
        applySystemUiVisibility();
    }

    /**
     * Resets the start point and animates the cover back to a translation of 0 over 100 ms.
     */
    private void animateCoverBack() {
        touchStartY = 0;
        coverView
                .animate()
                .translationY(0)
                .setDuration(100);
    }

    /**
     * Clears the old cover and listener first, so an empty layout or a cover whose fragment
     * doesn't implement InterceptChildLayout leaves dragging off.
     */
    private void updateInterceptListener() {
        coverView = null;
        setInterceptScrollDownAtTopListener(null);

        int numChildren = getChildCount();
        if (numChildren > 0) {
            coverView = getChildAt(numChildren - 1);
            if (coverView.getTag() != null) {
                // Find the fragment for the cover by looking up its tag
                Fragment coverFragment = FragmentNavigator.getInstance()
                        .findFragmentByTag(coverView.getTag().toString());
                if (coverFragment instanceof InterceptChildLayout) {
                    setInterceptScrollDownAtTopListener((InterceptChildLayout) coverFragment);
                }
            }
        }
    }

    /**
     * Only a tag that is explicitly Boolean false makes the cover edge-to-edge; a missing tag
     * counts as fitting system windows. The stored insets are re-dispatched so the new mode takes
     * effect at once.
     */
    private void applyInsetsMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (coverView != null &&
                    coverView.getTag(R.id.key_fit_system_window) != null &&
                    !((Boolean) coverView.getTag(R.id.key_fit_system_window))) {
                fitSystemWindows = false;
                if (zeroInsets != null) {
                    dispatchApplyWindowInsets(zeroInsets);
                }
            } else {
                fitSystemWindows = true;
                if (lastInsets != null) {
                    dispatchApplyWindowInsets(lastInsets);
                }
            }
        }
    }

    /**
     * As with insets, only an explicit false tag turns the light status bar off; all other cases
     * turn it on.
     */
    private void applySystemUiVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (coverView != null &&
                    coverView.getTag(R.id.key_show_light_status_bar) != null &&
                    !((Boolean) coverView.getTag(R.id.key_show_light_status_bar))) {
                setSystemUiVisibility(0);
            } else {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Being clickable is what lets onTouchEvent keep receiving the gesture after this layout
     * steals it. Resetting scrollIntercepted drops any drag from the previous cover.
     */
    private void setInterceptScrollDownAtTopListener(@Nullable InterceptChildLayout layout) {
        setClickable(layout != null);
        interceptChild = layout;
        scrollIntercepted = false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first insets are kept, so later keyboard changes never overwrite
            // lastInsets.
            if (lastInsets == null) {
                lastInsets = insets;
                zeroInsets = insets.replaceSystemWindowInsets(0, 0, 0, 0);
            }

            // Post an event notifying listeners that the keyboard state has changed
            Bundle keyboardBundle = new Bundle();
            keyboardBundle.putInt(KEY_BOTTOM_INSET, insets.getSystemWindowInsetBottom());
            // With a 100 dp threshold at density 2.0, a bottom inset of 600 px reports the
            // keyboard as shown and sends the cover's tag; 48 px from a navigation bar reports it
            // as hidden.
            if (insets.getSystemWindowInsetBottom() > BOTTOM_INSET_THRESHOLD_PX) {
                keyboardBundle.putString(KEY_SINGLETON_COVER, (coverView != null
                        && coverView.getTag() != null) ? coverView.getTag().toString() : null);
                EventBus.dispatchEvent("keyboard_visibility_changed",
                        String.valueOf(true), keyboardBundle);
            } else {
                EventBus.dispatchEvent("keyboard_visibility_changed",
                        String.valueOf(false), keyboardBundle);
            }

            // Drop the top inset unless the cover fits system windows
            if (fitSystemWindows) {
                return super.onApplyWindowInsets(insets);
            } else {
                // Keeps the left, right and bottom insets, so content still clears the keyboard,
                // but lets the cover draw under the status bar.
                return super.onApplyWindowInsets(insets
                        .replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                        0,
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom()));
            }
        } else {
            return super.onApplyWindowInsets(insets);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is considered only while the fragment says the drag should be taken, and
        // only once per gesture; after it returns true, the rest of the gesture goes to
        // onTouchEvent.
        if (interceptChild != null && interceptChild.shouldScrollBeIntercepted() &&
                !scrollIntercepted) {
            int action = event.getActionMasked();
            float currentTouchY = event.getY();
            // The signed downward distance from the start point in pixels, not a speed; upward
            // motion gives a negative value.
            float swipeVelocity = currentTouchY - touchStartY;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Never steals the down event, so the children still get taps and can start
                    // their own scrolling.
                    touchStartY = currentTouchY;
                    return false;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // At density 2.0 the slop is 60 px: going down from y=100 to y=170 gives 70,
                    // so the gesture is taken; moving up never is.
                    if (swipeVelocity > WUtil.dipToPixels(INTERCEPT_SLOP_DP)) {
                        scrollIntercepted = true;
                        return true;
                    } else {
                        return false;
                    }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Measured from the same start point as in onInterceptTouchEvent, so the cover follows the
        // finger from where the drag began.
        float swipeVelocity = event.getY() - touchStartY;

        if (coverView != null && interceptChild != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Clamped at 0 so the cover can't be dragged above its resting place.
                    if (swipeVelocity > 0) {
                        coverView.setTranslationY(swipeVelocity);
                    } else {
                        coverView.setTranslationY(0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    scrollIntercepted = false;
                    // At density 2.0 the threshold is 300 px. A release 320 px down calls the
                    // fragment and leaves the cover where it is; a release 200 px down animates it
                    // back.
                    if (swipeVelocity > WUtil.dipToPixels(DISMISS_THRESHOLD_DP)) {
                        // Swiped far enough: let the child handle the full scroll event
                        interceptChild.executeInterceptedScrollEvent();
                        return false;
                    } else {
                        // Not far enough => revert to resting position
                        animateCoverBack();
                    }
                    break;
            }
            // Returning true keeps the gesture coming here while a cover can be dragged.
            return true;
        }

        return false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any change to the children can change which view is on top, so the cover state is
        // rebuilt.
        refreshState();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        refreshState();
    }

    /**
     * Implemented by the cover's fragment: it says whether a downward drag should be taken right
     * now, and it acts when the drag passes the dismiss threshold.
     */
    public interface InterceptChildLayout {

        void executeInterceptedScrollEvent();

        Boolean shouldScrollBeIntercepted();
    }
}
