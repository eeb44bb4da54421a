/*
 * A base view for overflow menus: it inflates a layout with a vertical item container, and
 * subclasses fill it by calling addItem or addDefaultItem from populateItems, which runs during
 * construction. Each item is a full-width button with press feedback and an optional left icon.
 * show and dismiss toggle visibility, and dismiss tells a close listener first; a click that
 * reaches the menu frame rather than an item also dismisses it.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import sh.whisper.R;

public abstract class WOverflowPopupMenu extends FrameLayout {
    /**
     * Sentinel for addItem's iconDrawableId meaning that no left drawable is set.
     */
    public static final int NO_ICON = Integer.MIN_VALUE;

    protected LinearLayout container;
    private final int innerPadding = 13;
    private final int outerPadding = 15;
    /**
     * Item padding, icon gap and border width are pixel sizes from dp, filled in by initViews
     * before populateItems runs.
     */
    private int itemPadding;
    private int drawablePadding;
    private int borderWidth;
    protected MenuCloseListener closeListener;

    public WOverflowPopupMenu(Context context) {
        super(context);
        initViews();
    }

    public WOverflowPopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WOverflowPopupMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WOverflowPopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every constructor calls this, so subclasses get their items added before their own
     * constructor body or field initializers run.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.w_overflow_menu, this);
            container = (LinearLayout) findViewById(R.id.overflow_container);
            LayoutParams params = (LayoutParams) container.getLayoutParams();
            // Makes the container wrap its content width, whatever width the layout file gives it.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Dismiss the menu when a click lands outside the items.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Converts dp to pixels for the screen density, for example 15dp at 2.0 density is
            // 30px.
            itemPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
            drawablePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
            borderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

            // Runs last because addItem reads the paddings set just above.
            populateItems();
        }
    }

    protected abstract void populateItems();

    /**
     * Appends a full-width button to the container, so items appear in call order; it returns the
     * button so the caller can adjust it further.
     */
    public WButton addItem(String title, final int iconDrawableId, int color, OnClickListener listener) {
        final WButton button = new WButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setBackgroundColor(getResources().getColor(R.color.White));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setStyle(WTextView.FontStyle.MEDIUM);
        button.setCompoundDrawablePadding(drawablePadding);
        button.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        // Removes the default press elevation animation, leaving the alpha change as the only
        // press feedback.
        button.setStateListAnimator(null);
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button to 75% on press and restores it on release or cancel; returning
                // false leaves click handling to the button.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setAlpha(.75f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        button.setAlpha(1.0f);
                        break;
                }

                return false;
            }
        });

        button.setText(title);
        button.setOnClickListener(listener);

        // An icon, when given, is placed only on the left.
        if (iconDrawableId != NO_ICON) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconDrawableId, 0, 0, 0);
        }

        container.addView(button);

        return button;
    }

    /**
     * Same as addItem, with the default grey text color.
     */
    public WButton addDefaultItem(String title, int iconDrawableId, OnClickListener listener) {
        return addItem(title, iconDrawableId, getResources().getColor(R.color.WMediumGrey_v5), listener);
    }

    public void dismiss() {
        // The listener is called on every dismiss, even when the menu is already hidden.
        if (closeListener != null) {
            // The listener runs before hiding, so isShowing() still returns true inside onMenuClosed.
            closeListener.onMenuClosed();
        }

        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Moves the menu to the top of its parent's child order so it is drawn above its siblings.
        bringToFront();
    }

    public void setMenuCloseListener(MenuCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Callback told each time dismiss runs.
     */
    public interface MenuCloseListener {
        public void onMenuClosed();
    }
}
