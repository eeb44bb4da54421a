/*
 * Builds a horizontal top bar in code: an optional left image button, then either a weighted title
 * or an empty weighted container, then either one right image button or a container for several.
 * Every constructor ends in init, which creates the children from the fields. The attribute-taking
 * constructors run readAttributes first, so XML values shape what init builds. Buttons publish
 * named events on the event bus or take click listeners. A centred title gets a margin offsetting
 * unequal button widths, dimmed mode recolours the bar and swallows touches, and the height is a
 * fixed dimension.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;

/**
 * A generic top navigation bar class to act as a title bar and back navigation button.
 */
public class BackNavBar extends LinearLayout {

    /**
     * Marks a resource id that was not supplied; the drawable setters treat it as a request to
     * clear the image.
     */
    public static final int UNSET = Integer.MIN_VALUE;

    /**
     * readAttributes picks a value by ordinal from an integer attribute, so the order 0 LEFT, 1
     * CENTER, 2 RIGHT must match that attribute.
     */
    public enum TitlePosition {

        LEFT, CENTER, RIGHT

    }

    /**
     * In dp; used as the title's left margin only when there is no left button.
     */
    protected static final int DEFAULT_TITLE_MARGIN = 20;
    protected static final int DEFAULT_ICON_MARGIN_DP = 5;
    protected static final int DEFAULT_TEXT_SIZE_SP = 20;
    protected static final int COLOR_WHITE = 0xFFFFFFFF;
    protected static final int DEFAULT_TEXT_COLOR_RES = R.color.WMediumGrey_v5;
    /**
     * Resolved once when the class loads, through the application context, so that context must
     * exist by then.
     */
    protected static final int DEFAULT_BACKGROUND_COLOR = Whisper.getAppContext().getResources().getColor(R.color.WLightGrey_v5);

    protected int leftButtonResId = UNSET;
    private int rightButtonResId = UNSET;
    /**
     * Field initialisers run after the superclass constructor and before readAttributes, so
     * iconMargin and textSize already hold pixel values when readAttributes uses them as
     * fallbacks.
     */
    protected int iconMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            DEFAULT_ICON_MARGIN_DP, getResources().getDisplayMetrics()));
    private int titleResId = UNSET;
    private ColorStateList textColorStateList = ColorStateList.valueOf(getResources().getColor(
            DEFAULT_TEXT_COLOR_RES));
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    private TitlePosition titlePosition = TitlePosition.CENTER;
    private int titleBackgroundResId = UNSET;
    private ColorStateList backgroundColorStateList = ColorStateList.valueOf(COLOR_WHITE);

    protected boolean dimmed;
    /**
     * Fixed height spec built at the end of init; onMeasure uses it in place of the parent's.
     */
    protected int heightMeasureSpec = 0;
    protected ImageButton leftButton;
    protected ImageButton rightButton;
    protected WTextView titleView;
    private boolean useTitleContainer;
    private boolean useRightContainer;
    protected RelativeLayout titleContainer;
    protected LinearLayout rightContainer;
    /**
     * Red, green and blue of the title's default colour, captured in init after the title is
     * built.
     */
    protected int textRed;
    protected int textGreen;
    protected int textBlue;

    private String leftButtonEvent;
    private String rightButtonEvent;
    /**
     * Holds only the array from the latest addRightButtons call; updateTitleMargin measures these.
     */
    private ImageButton[] rightButtons;

    public BackNavBar(Context context) {
        super(context);
        init();
    }

    /**
     * Gives the weighted title an extra margin on the side of the narrower button area, equal to
     * the width difference, so its text centres on the bar. Example: a 48 px left drawable with 10
     * px margins on each side gives leftOffset 68; with no right drawable rightOffset is 0, so the
     * title gets a 68 px right margin. Callers must make sure titleView exists.
     */
    private void updateTitleMargin() {
        int leftOffset = 0;
        if (leftButton != null) {
            Drawable d = leftButton.getDrawable();
            if (d != null) {
                LayoutParams lp = (LayoutParams)leftButton.getLayoutParams();
                leftOffset = d.getIntrinsicWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        int rightOffset = 0;
        // With a container, each added button's drawable width and margins count, plus the
        // container's own margins.
        if (useRightContainer) {

            if (rightButtons != null) {
                for (ImageButton button : rightButtons) {
                    Drawable d = button.getDrawable();
                    if (d != null) {
                        LayoutParams lp = (LayoutParams) button.getLayoutParams();
                        rightOffset += d.getIntrinsicWidth() + lp.leftMargin + lp.rightMargin;
                    }
                }
            }
            if (rightContainer != null) {
                LayoutParams lp = (LayoutParams) rightContainer.getLayoutParams();
                rightOffset += lp.leftMargin + lp.rightMargin;
            }

        } else {
            if (rightButton != null) {
                Drawable d = rightButton.getDrawable();
                if (d != null) {
                    LayoutParams lp = (LayoutParams) rightButton.getLayoutParams();
                    rightOffset = d.getIntrinsicWidth() + lp.leftMargin + lp.rightMargin;
                }
            }
        }
        // setMargins replaces all four margins, so the left margin set in initTitle is
        // overwritten; when both offsets are 0 the title ends up with no margins at all.
        if (leftOffset > rightOffset) {
            ((LayoutParams)titleView.getLayoutParams()).setMargins(0, 0, leftOffset - rightOffset, 0);
        } else {
            ((LayoutParams)titleView.getLayoutParams()).setMargins(rightOffset - leftOffset, 0, 0, 0);
        }
    }

    /**
     * The listener reads leftButtonEvent at click time, so a later event name takes effect;
     * installing it replaces any listener set through setLeftButtonOnClickListener.
     */
    private void setupLeftButtonClick() {
        if (leftButton != null && leftButtonEvent != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftButtonEvent != null) {
                        EventBus.publishEvent(leftButtonEvent);
                    }
                }
            });
        }
    }

    /**
     * Runs from initRightButton; while rightButtonEvent is null it installs nothing.
     */
    private void setupRightButtonClick() {
        if (rightButton != null && rightButtonEvent != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightButtonEvent != null) {
                        EventBus.publishEvent(rightButtonEvent);
                    }
                }
            });
        }
    }

    /**
     * Needs the right container, which exists only when the right-container attribute was true;
     * otherwise the call is ignored. Views are appended on every call, but only the newest array
     * is kept for the margin math, and a centred title is rebalanced afterwards.
     */
    public void addRightButtons(ImageButton... buttons) {
        if (!useRightContainer || rightContainer == null) {
            return;
        }

        rightButtons = buttons;
        for (ImageButton button : rightButtons) {
            rightContainer.addView(button);
        }

        if (titleView != null && titlePosition == TitlePosition.CENTER) {
            updateTitleMargin();
        }
    }

    /**
     * Must run before init, which builds children from these fields. Indices are positions in the
     * BackNavBar styleable: 0 background colour, 1 icon margin, 2 left button, 3 right button, 4
     * title text, 5 title background, 6 text colour, 7 title position, 8 text size, 9 right
     * container, 10 title container.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.BackNavBar, 0, 0);

        try {
            this.leftButtonResId = typedArray
                    .getResourceId(2, Integer.MIN_VALUE);
            this.rightButtonResId = typedArray
                    .getResourceId(3, Integer.MIN_VALUE);
            // getDimension returns pixels, so the fallback is the field default already converted
            // from dp. The same applies to the text size fallback, converted from sp.
            this.iconMargin = Math.round(typedArray.getDimension(1,
                    iconMargin));
            this.titleResId = typedArray
                    .getResourceId(4, UNSET);
            // getColorStateList gives null when the attribute is absent, hence the fallback to the
            // default text colour resource.
            this.textColorStateList = typedArray.getColorStateList(6);
            if (textColorStateList == null) {
                textColorStateList = ColorStateList
                        .valueOf(getResources().getColor(DEFAULT_TEXT_COLOR_RES));
            }
            this.textSize = typedArray.getDimension(8,
                    textSize);
            // An integer outside 0 to 2 throws ArrayIndexOutOfBoundsException here; the finally
            // block still recycles the array.
            this.titlePosition = TitlePosition
                    .values()[typedArray.getInteger(7,
                    TitlePosition.CENTER.ordinal())];
            this.useRightContainer = typedArray
                    .getBoolean(9, false);
            this.useTitleContainer = typedArray
                    .getBoolean(10, false);
            this.titleBackgroundResId = typedArray.getResourceId(5,
                    UNSET);
            this.backgroundColorStateList = typedArray.getColorStateList(
                    0);
            // Same null fallback: an unset background stays white.
            if (backgroundColorStateList == null) {
                this.backgroundColorStateList = ColorStateList.valueOf(COLOR_WHITE);
            }
        } finally {
            // release the TypedArray, so that it can be reused later.
            typedArray.recycle();
        }
    }

    /**
     * Arguments are dp; each is converted and rounded, so 5 dp at density 1.5 becomes 7.5 and then
     * 8 px. The title's balancing margin is not recomputed.
     */
    public void setLeftButtonMargins(int left, int top, int right, int bottom) {
        if (leftButton == null) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left,
                metrics));
        int topMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top,
                metrics));
        int rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right,
                metrics));
        int bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom,
                metrics));

        MarginLayoutParams lp = (LayoutParams) leftButton.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        leftButton.setLayoutParams(lp);
    }

    public void setRightButtonMargins(int left, int top, int right, int bottom) {
        if (rightButton == null) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left,
                metrics));
        int topMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top,
                metrics));
        int rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right,
                metrics));
        int bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom,
                metrics));

        MarginLayoutParams lp = (LayoutParams) rightButton.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        rightButton.setLayoutParams(lp);
    }

    /**
     * Null when the bar was built with a title container instead of a title.
     */
    public String getText() {
        return titleView != null ? titleView.getText().toString() : null;
    }

    /**
     * No left button is created when the attribute is absent, and later calls that need it return
     * early. The event listener is attached here only if an event name is already set.
     */
    protected void initLeftButton() {
        if (leftButtonResId != UNSET) {
            leftButton = new ImageButton(getContext());
            final int leftButtonPadding = getResources()
                    .getDimensionPixelSize(R.dimen.nav_bar_button_padding);
            leftButton.setPadding(leftButtonPadding, leftButtonPadding, leftButtonPadding,
                    leftButtonPadding);
            leftButton.setId(R.id.back_nav_bar_left_button);
            leftButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            LayoutParams leftButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            leftButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            leftButtonParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            leftButton.setLayoutParams(leftButtonParams);
            leftButton.setImageDrawable(getResources().getDrawable(leftButtonResId));
            setupLeftButtonClick();
            addView(leftButton);
        }
    }

    /**
     * Takes the same weighted slot a title would, with no children of its own; titleView stays
     * null in this mode.
     */
    protected void initTitleContainer() {
        titleContainer = new RelativeLayout(getContext());
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.weight = 1;
        titleContainer.setLayoutParams(titleParams);
        titleContainer.setPadding(0, 0, 0, 0);
        addView(titleContainer);
    }

    /**
     * Unlike the left side, a right view is always created: a container when useRightContainer is
     * set, otherwise an image button that gets an image only if a resource was given.
     */
    protected void initRightButton() {
        LayoutParams rightButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightButtonParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        if (useRightContainer) {
            rightContainer = new LinearLayout(getContext());
            rightContainer.setLayoutParams(rightButtonParams);
            addView(rightContainer);
        } else {
            rightButton = new ImageButton(getContext());
            final int rightButtonPadding = getResources()
                    .getDimensionPixelSize(R.dimen.nav_bar_button_padding);
            rightButton.setPadding(rightButtonPadding, rightButtonPadding, rightButtonPadding,
                    rightButtonPadding);
            rightButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            rightButton.setLayoutParams(rightButtonParams);
            if (rightButtonResId != Integer.MIN_VALUE) {
                rightButton.setImageDrawable(getResources().getDrawable(rightButtonResId));
            }
            setupRightButtonClick();
            addView(rightButton);
        }
    }

    /**
     * Zero width with weight 1 lets the title fill the space left between the buttons.
     */
    protected void initTitle() {
        titleView = new WTextView(getContext());
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        titleView.setStyle(WTextView.FontStyle.MEDIUM);
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleParams.weight = 1;
        if (leftButton == null) {
            final int leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_TITLE_MARGIN, getResources().getDisplayMetrics()));
            titleParams.setMargins(leftMargin, 0, 0, 0);
        }
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(0, 0, 0, 0);
        if (titleResId != UNSET) {
            titleView.setText(getResources().getString(titleResId));
        }
        if (titleBackgroundResId != UNSET) {
            titleView.setBackgroundResource(titleBackgroundResId);
        }
        titleView.setTextColor(textColorStateList);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Called after titleView is assigned, because setTextPosition dereferences it.
        setTextPosition(titlePosition);
        addView(titleView);
    }

    /**
     * Children are added as left button, title or container, then right side, which is also their
     * order across the bar.
     */
    protected void init() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(backgroundColorStateList.getDefaultColor());
        initLeftButton();
        if (!useTitleContainer) {
            initTitle();
        } else {
            initTitleContainer();
        }
        initRightButton();
        if (titleView != null) {
            int defaultColor = titleView.getTextColors().getDefaultColor();
            textRed = Color.red(defaultColor);
            textGreen = Color.green(defaultColor);
            textBlue = Color.blue(defaultColor);
            // With a right container the balance waits for addRightButtons, since the container is
            // still empty here.
            if (titlePosition == TitlePosition.CENTER && !useRightContainer) {
                updateTitleMargin();
            }
        }
        // EXACTLY makes every measure use this height, whatever the parent asks.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                getResources().getDimensionPixelSize(R.dimen.top_bar_height),
                MeasureSpec.EXACTLY);
    }

    /**
     * Calls super.setBackgroundColor directly, so the overriding setter does not replace the
     * stored colour that undimming restores.
     */
    public void setDimmed(boolean dimmed) {
        if (dimmed) {
            this.dimmed = true;
            if (rightButton != null && rightButton.getDrawable() != null) {
                // Multiply white keeps every channel and add white saturates it, so the right icon
                // turns white with its alpha kept; mutate keeps the filter off other users of the
                // same drawable resource.
                rightButton.getDrawable().mutate()
                        .setColorFilter(new LightingColorFilter(COLOR_WHITE, 0xFFFFFFFF));
            }
            if (leftButton != null && leftButton.getDrawable() != null) {
                // Multiply 0 then add 0x2F per channel paints every visible pixel of the left icon
                // the single colour 0x2F2F2F.
                leftButton.getDrawable().mutate()
                        .setColorFilter(new LightingColorFilter(0, 0xFF2F2F2F));
            }
            if (titleView != null) {
                titleView.setTextColor(0xFF3D3D3D);
            }
            super.setBackgroundColor(getResources().getColor(R.color.TranslucentBlack));
        } else {
            this.dimmed = false;
            if (rightButton != null && rightButton.getDrawable() != null) {
                rightButton.getDrawable().mutate().setColorFilter(null);
            }
            if (leftButton != null && leftButton.getDrawable() != null) {
                leftButton.getDrawable().mutate().setColorFilter(null);
            }
            if (titleView != null) {
                titleView.setTextColor(textColorStateList);
            }
            super.setBackgroundColor(backgroundColorStateList.getDefaultColor());
            // Undimming also drops any touch listener set on the bar.
            setOnTouchListener(null);
        }
    }

    /**
     * While dimmed, every touch goes to the bar itself and none reach the buttons or title.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dimmed) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The incoming height spec is discarded for the fixed one from init, so layout height
     * attributes have no effect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = this.heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Records the colour so setDimmed(false) can restore it; init also goes through here.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        backgroundColorStateList = ColorStateList.valueOf(backgroundColor);
        super.setBackgroundColor(backgroundColorStateList.getDefaultColor());
    }

    /**
     * Set the margin around left and right icons
     *
     * @param iconMarginDp margin in dp
     */
    public void setIconMargin(int iconMarginDp) {
        // Updates only the two image buttons; the right container and the title's balancing margin
        // stay as they were.
        this.iconMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                iconMarginDp, getResources().getDisplayMetrics()));
        if (leftButton != null) {
            LayoutParams params = (LayoutParams) leftButton.getLayoutParams();
            params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            leftButton.setLayoutParams(params);
        }
        if (rightButton != null) {
            LayoutParams params = (LayoutParams) rightButton.getLayoutParams();
            params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            rightButton.setLayoutParams(params);
        }
    }

    /**
     * The id is stored even without a button, but buttons are only created during construction, so
     * this cannot add one later. UNSET clears the image.
     */
    public void setLeftButtonDrawable(int resId) {
        leftButtonResId = resId;
        if (leftButton == null) {
            return;
        }

        if (resId == Integer.MIN_VALUE) {
            leftButton.setImageDrawable(null);
        } else {
            leftButton.setImageDrawable(getResources().getDrawable(resId));
        }
    }

    public void setLeftButtonEvent(String leftButtonEvent) {
        // A null name is ignored, so an event, once set, cannot be removed this way.
        if (leftButtonEvent != null) {
            this.leftButtonEvent = leftButtonEvent;
            setupLeftButtonClick();
        }
    }

    public void setLeftButtonOnClickListener(OnClickListener onClickListener) {
        if (leftButton == null) {
            return;
        }
        leftButton.setOnClickListener(onClickListener);
    }

    public void setRightButtonDrawable(int resId) {
        rightButtonResId = resId;
        if (rightButton == null) {
            return;
        }

        if (resId == Integer.MIN_VALUE) {
            rightButton.setImageDrawable(null);
        } else {
            rightButton.setImageDrawable(getResources().getDrawable(resId));
        }
    }

    public void setRightButtonOnClickListener(OnClickListener onClickListener) {
        if (rightButton == null) {
            return;
        }
        rightButton.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTextBackgroundResource(int textBgResId) {
        if (titleView == null) {
            return;
        }

        titleView.setBackgroundResource(textBgResId);
    }

    /**
     * Stored so undimming restores it. Unlike setText, this assumes a title view, so it cannot be
     * used on a bar built with a title container.
     */
    public void setTextColor(int textColor) {
        textColorStateList = ColorStateList.valueOf(textColor);
        titleView.setTextColor(textColorStateList);
    }

    public void setTextOnClickListener(OnClickListener onClickListener) {
        titleView.setOnClickListener(onClickListener);
    }

    /**
     * Switching to CENTER later does not recompute the balancing margin.
     */
    public void setTextPosition(TitlePosition titlePosition) {
        this.titlePosition = titlePosition;
        switch (titlePosition) {
            case LEFT:
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case CENTER:
                titleView.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
        }
    }

    /**
     * The stored value is rounded pixels, so 16 sp at a scale of 2 gives 32, while the title
     * receives the sp value, which TextView.setTextSize(float) reads as sp.
     */
    public void setTextSize(float sizeSP) {
        textSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSP,
                getResources().getDisplayMetrics()));
        titleView.setTextSize(sizeSP);
    }

    /**
     * XML attributes are read into fields before init builds the children.
     */
    public BackNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init();
    }

    public BackNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        init();
    }

    /**
     * The four-argument superclass constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackNavBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
        init();
    }

}
