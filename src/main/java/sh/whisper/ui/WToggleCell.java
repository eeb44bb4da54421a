/*
 * A settings row made of a main text, an optional sub-text and a right-hand drawable that shows a
 * checked or unchecked state. The constructors that take attributes first read the texts, colours,
 * sizes, drawables and initial checked state. initView then inflates the row and applies those
 * values to the text views. A tap flips the state when toggling on click is enabled, and always
 * reports the current state to the OnToggleListener if one is set. setToggleState changes the
 * state and the drawable without calling the listener.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import sh.whisper.R;

public class WToggleCell extends RelativeLayout {

    /**
     * Marker for a resource id that was not supplied. Ids are compared against it before they are
     * used.
     */
    protected static final int UNSET_RESOURCE = Integer.MIN_VALUE;
    protected static final int DEFAULT_TEXT_SIZE = 20;
    protected static final int DEFAULT_COLOR = R.color.WPurple_v5;
    protected static final int WHITE_COLOR = 0xffffffff;

    private WTextView textView;

    private int textResId = UNSET_RESOURCE;
    private ColorStateList textColor = ColorStateList.valueOf(WHITE_COLOR);
    /**
     * Field initialisers run after the superclass constructor, so getResources already works here.
     * 20 sp converts to pixels for the current density, for example 40 px at density 2. This value
     * stays in effect only when the single-argument constructor skips readAttributes.
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());

    private WTextView subTextView;

    private int subTextResId = UNSET_RESOURCE;
    private ColorStateList subTextColor = ColorStateList.valueOf(WHITE_COLOR);
    private float subTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());

    /**
     * These default to 0, not UNSET_RESOURCE, when no attributes are read. updateDrawable then
     * passes 0, which leaves no right-hand drawable.
     */
    private int checkedDrawableRes;
    private int uncheckedDrawableRes;
    private ColorStateList toggleColor;

    private boolean toggled = false;

    /**
     * When false, a tap leaves the state unchanged but still reports it to the listener.
     */
    private boolean toggleOnClick = true;

    private OnToggleListener listener = null;


    public interface OnToggleListener {
        void onClick(View v, boolean checked);
    }

    public WToggleCell(final Context kContext) {
        super(kContext);
        initView();
    }

    public WToggleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public WToggleCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WToggleCell(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView();
    }

    /**
     * Missing colours fall back to white, and a missing toggle colour falls back to the default
     * purple. Missing sizes fall back to the raw value 20, which initText and initSubText later
     * apply as pixels.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WToggleCell,
                0, 0
        );
        try {
            this.checkedDrawableRes = a.getResourceId(R.styleable.WToggleCell_checkedDrawable, UNSET_RESOURCE);
            this.uncheckedDrawableRes = a.getResourceId(R.styleable.WToggleCell_uncheckedDrawable, UNSET_RESOURCE);
            this.textResId = a.getResourceId(R.styleable.WToggleCell_textString, UNSET_RESOURCE);
            this.textColor = a.getColorStateList(R.styleable.WToggleCell_textColor);
            if (this.textColor == null)
                this.textColor = ColorStateList.valueOf(WHITE_COLOR);
            this.textSize = a.getDimension(R.styleable.WToggleCell_textSize, DEFAULT_TEXT_SIZE);
            this.subTextResId = a.getResourceId(R.styleable.WToggleCell_subTextString, UNSET_RESOURCE);
            this.subTextColor = a.getColorStateList(R.styleable.WToggleCell_subTextColor);
            if (this.subTextColor == null)
                this.subTextColor = ColorStateList.valueOf(WHITE_COLOR);
            this.subTextSize = a.getDimension(R.styleable.WToggleCell_subTextSize, DEFAULT_TEXT_SIZE);
            this.toggleColor = a.getColorStateList(R.styleable.WToggleCell_toggleColor);
            if (this.toggleColor == null)
                this.toggleColor = ColorStateList.valueOf(getResources().getColor(DEFAULT_COLOR));
            this.toggled = a.getBoolean(R.styleable.WToggleCell_checked, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * Without sub-text, the main text spans the full width and is centred vertically. With
     * sub-text, the positions from the inflated layout are kept.
     */
    private void adjustTextLayout() {
        if (subTextResId == Integer.MIN_VALUE) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(layoutParams);
        }
    }

    private void updateDrawable() {
        if (toggled) {
            if (checkedDrawableRes != UNSET_RESOURCE)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, checkedDrawableRes, 0);
        } else {
            if (uncheckedDrawableRes != UNSET_RESOURCE)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, uncheckedDrawableRes, 0);
        }
    }

    private void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the listener receives the new state.
                if (toggleOnClick) {
                    toggled = !toggled;
                    updateDrawable();
                }

                if (listener != null)
                    listener.onClick(v, toggled);
            }
        });
    }

    private void initSubText() {
        subTextView = (WTextView) findViewById(R.id.sub_text);
        if (subTextView != null) {

            if (subTextResId != Integer.MIN_VALUE) {
                subTextView.setText(getResources().getString(subTextResId));
            }

            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.subTextSize);

            subTextView.setTextColor(this.subTextColor);
        }
    }

    private void initText() {
        textView = (WTextView) findViewById(R.id.text);
        if (textView != null) {

            textView.setStyle(WTextView.FontStyle.MEDIUM);

            if (textResId != UNSET_RESOURCE) {
                textView.setText(getResources().getString(textResId));
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

            textView.setTextColor(this.textColor);
        }
    }

    /**
     * Order matters: initText must find textView before updateDrawable and adjustTextLayout use
     * it. The attribute fields must already have been filled by readAttributes.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.w_toggle_cell, this);

        initText();
        initSubText();
        updateDrawable();
        adjustTextLayout();
        bindClickListener();
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call the listener.
     */
    public void setToggleState(boolean toggled) {
        this.toggled = toggled;
        updateDrawable();
    }

    public void setShouldToggleStateOnClick(boolean shouldTap) {this.toggleOnClick = shouldTap; }

}
