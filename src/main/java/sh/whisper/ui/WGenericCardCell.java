/*
 * Abstract base for card cells. It builds a frame holding a top-right exit icon and a centred
 * vertical column of title, subtitle and subclass-provided buttons. The constructor creates the
 * frame, exit icon, content column and text views, then calls the subclass's setupButtons, and
 * finally adds the frame and rippleView. Binding a whisper through setW maps its cardColor to a
 * WCellColor and applies the theme: text colours, exit icon, and a background chosen by colour and
 * by the subclass's background icon. It then lets the subclass colour its controls, fills the
 * texts, runs the subclass setup hooks and logs a view event. reset clears the colour and
 * drawables so that a recycled cell is repainted on its next bind. Tapping the exit icon removes
 * the card locally, tells the server and logs the dismissal.
 */
package sh.whisper.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;

/**
 * Generic card layout with a title and subtitle text node
 */
public abstract class WGenericCardCell extends WCell {

    /**
     * Text sizes are in dp, applied with COMPLEX_UNIT_DIP.
     */
    protected static final float BUTTON_TEXT_SIZE = 20;
    protected static final float TITLE_TEXT_SIZE = 22;
    protected static final float SMALL_TEXT_SIZE = 18;
    /**
     * Padding values are in dp and are converted with dpToPx wherever they are used.
     */
    protected static final int LARGE_PADDING = 30;
    protected static final int SMALL_PADDING = 10;

    /**
     * Null until setW runs and again after reset. applyCardTheme and the subclass colour logic
     * switch on it, so they need a bind first.
     */
    protected WCellColor cellColor;

    protected WTextView titleView, subtitleView;
    protected FrameLayout frame;
    protected LinearLayout contentLayout;
    protected ImageView exitIcon;


    /**
     * setupButtons is called from inside this constructor, before the subclass's constructor body
     * and field initializers run. Implementations can therefore rely only on state built here,
     * such as contentLayout.
     */
    public WGenericCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The exit icon is added to the frame before contentLayout, so the content column is drawn
        // above it.
        setupExitIconView(context);

        int smallPadding = dpToPx(SMALL_PADDING);
        // The content column is padded 10dp at the sides, 50dp at the top and 40dp at the bottom.
        int largePadding = dpToPx(50);    // Larger top padding than the sides

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        contentLayout.setPadding(smallPadding, largePadding, smallPadding, dpToPx(40));

        setupTextViews(context);
        setupButtons(context);    // Concrete implementation in child

        frame.addView(contentLayout);

        this.addView(frame);
        // rippleView is added after the frame, so it is drawn over the whole card.
        this.addView(rippleView);
    }

    /**
     * Any value other than "purple", "black" or "white", including null, falls back to RED. For
     * example, "black" gives DARK_GRAY.
     */
    private WCellColor getCellColor() {
        if ("purple".equals(whisper.cardColor)) {
            return WCellColor.PURPLE;
        } else if ("black".equals(whisper.cardColor)) {
            return WCellColor.DARK_GRAY;
        } else if ("white".equals(whisper.cardColor)) {
            return WCellColor.WHITE;
        } else {
            return WCellColor.RED;
        }
    }

    /**
     * Static so that the anonymous listener can call the private dismissCard on an explicit cell.
     */
    static void onExitIconClicked(WGenericCardCell cell) {
        cell.dismissCard();
    }

    /**
     * The card is removed from the list first. The server call and the analytics event then use
     * the whisper's wid, type and origin.
     */
    private void dismissCard() {
        removeWhisper();

        WhisperRemoteClient.getInstance().dismissCard(whisper.wid, getOrigin());
        WhisperAnalytics.trackEvent2("Card Dismissed",
                new Pair<>("type", whisper.type),
                new Pair<>("card", whisper.wid));
    }

    /**
     * Title and subtitle share the same 22dp size and are added in that order, above any buttons
     * the subclass adds later.
     */
    private void setupTextViews(Context context) {
        titleView = new WTextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);

        subtitleView = new WTextView(context);
        subtitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_TEXT_SIZE);

        contentLayout.addView(titleView);
        contentLayout.addView(subtitleView);
    }

    /**
     * Clears old styles so a recycled view does not show them.
     */
    @Override
    public void reset() {
        super.reset();

        // With cellColor cleared, the next setW recomputes it before any theme code switches on
        // it.
        cellColor = null;
        frame.setBackground(null);
        if (exitIcon != null)
            exitIcon.setImageDrawable(null);
    }

    protected WButton createButton(Context context, boolean hasWeight)
    {
        // Zero width combined with a weight makes the button's width a share of the row. With
        // weights 1, 1.1 and 1, the shares are 1/3.1, 1.1/3.1 and 1/3.1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (hasWeight)
            params.weight = 1.1f;
        else
            params.weight = 1;

        WButton button = new WButton(context);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);
        button.setAllCaps(true);
        return button;
    }

    /**
     * Unlike createButton, this button wraps its content and is padded 30dp horizontally and 10dp
     * vertically, so its size follows its text.
     */
    protected WButton createActionButton(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        WButton button = new WButton(context);
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);
        button.setStyle(WTextView.FontStyle.MEDIUM);

        int buttonPadding = dpToPx(LARGE_PADDING);
        int buttonPaddingVertical = dpToPx(SMALL_PADDING);
        button.setPadding(buttonPadding, buttonPaddingVertical, buttonPadding, buttonPaddingVertical);
        button.setAllCaps(true);

        return button;
    }

    protected abstract void setupButtons(Context context);      // Implement based on card type and requirements
    protected abstract void setupExtras(); // Implement based on card type and requirements
    protected abstract void setupClickListeners();  // Sets up the click listeners of the card's buttons
    protected abstract void applyColors(); // Override to style buttons and other items based on card colors. Use styleButtons() for convenience
    protected abstract WCellBackgroundIcon getCellBackgroundIcon();  // Override to provide some theme-able background images

    /**
     * Applies one text colour and one flat background colour to each given button.
     */
    protected void styleButtons(int textColor, int buttonColor, WButton... buttons) {
        for (WButton button : buttons) {
            button.setTextColor(textColor);
            button.setBackgroundColor(buttonColor);
        }
    }

    /**
     * Apply variations for the card theme. These images and styles must be defined.
     */
    protected void applyCardTheme() {
        // Twelve drawables are selected by colour and icon. Any icon other than HEARTS or
        // LOCATION, such as DEFAULT, uses the basic background.
        WCellBackgroundIcon backgroundImage = getCellBackgroundIcon();

        switch (cellColor) {
            // White cards take dark grey text and a grey close icon. The other three colours use
            // white text and a white close icon.
            case WHITE:
                titleView.setTextColor(getResources().getColor(R.color.WDarkGrey_v5));
                subtitleView.setTextColor(getResources().getColor(R.color.WDarkGrey_v5));
                exitIcon.setImageResource(R.drawable.gray_x);

                if (backgroundImage == WCellBackgroundIcon.HEARTS)
                    frame.setBackgroundResource(R.drawable.card_background_white_with_hearts);
                else if (backgroundImage == WCellBackgroundIcon.LOCATION)
                    frame.setBackgroundResource(R.drawable.card_background_white_with_location);
                else
                    frame.setBackgroundResource(R.drawable.card_background_white_basic);
                break;

            case PURPLE:
                titleView.setTextColor(getResources().getColor(R.color.White));
                subtitleView.setTextColor(getResources().getColor(R.color.White));
                exitIcon.setImageResource(R.drawable.white_x);

                if (backgroundImage == WCellBackgroundIcon.HEARTS)
                    frame.setBackgroundResource(R.drawable.card_background_purple_with_hearts);
                else if (backgroundImage == WCellBackgroundIcon.LOCATION)
                    frame.setBackgroundResource(R.drawable.card_background_purple_with_location);
                else
                    frame.setBackgroundResource(R.drawable.card_background_purple_basic);
                break;

            case DARK_GRAY:
                titleView.setTextColor(getResources().getColor(R.color.White));
                subtitleView.setTextColor(getResources().getColor(R.color.White));
                exitIcon.setImageResource(R.drawable.white_x);

                if (backgroundImage == WCellBackgroundIcon.HEARTS)
                    frame.setBackgroundResource(R.drawable.card_background_gray_with_hearts);
                else if (backgroundImage == WCellBackgroundIcon.LOCATION)
                    frame.setBackgroundResource(R.drawable.card_background_gray_with_location);
                else
                    frame.setBackgroundResource(R.drawable.card_backround_gray_basic);
                break;

            case RED:
                titleView.setTextColor(getResources().getColor(R.color.White));
                subtitleView.setTextColor(getResources().getColor(R.color.White));
                exitIcon.setImageResource(R.drawable.white_x);

                if (backgroundImage == WCellBackgroundIcon.HEARTS)
                    frame.setBackgroundResource(R.drawable.card_background_red_with_hearts);
                else if (backgroundImage == WCellBackgroundIcon.LOCATION)
                    frame.setBackgroundResource(R.drawable.card_background_red_with_location);
                else
                    frame.setBackgroundResource(R.drawable.card_background_red_basic);
                break;
        }
    }

    @Override
    public void setW(W whisper) {
        super.setW(whisper);

        cellColor = getCellColor();
        applyCardTheme();
        applyColors();

        bindTexts();
        setupExtras();
        setupClickListeners();

        // Logged on every bind, so a recycled cell logs again each time it is bound to a card.
        WhisperAnalytics.trackEvent2("Card Viewed",
                new Pair<>("source", getOrigin()),
                new Pair<>("type", getCardType()));
    }


    protected void setupExitIconView(Context context) {
        // 12dp of padding on the top and right keeps the icon off the card's corner.
        int padding = dpToPx(12);

        exitIcon = new ImageView(context);
        exitIcon.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        exitIcon.setPadding(0, padding, padding, 0);
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitIconClicked(WGenericCardCell.this);
            }
        });

        frame.addView(exitIcon);
    }

    // Shows the title and text of the whisper, hiding whichever is empty
    protected void bindTexts() {
        // TextUtils.isEmpty treats both null and "" as empty.
        boolean hasTitle = !TextUtils.isEmpty(whisper.title);
        boolean hasSubtitle = !TextUtils.isEmpty(whisper.text);
        // Both views are made visible first, because an earlier bind of a recycled cell may have
        // set one of them to GONE.
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);

        // With both texts, the title gets 10dp below it and the subtitle 30dp. When both are
        // empty, no branch runs and both views keep their current text and padding.
        if (hasTitle && hasSubtitle) {
            titleView.setText(whisper.title);
            titleView.setPadding(0, 0, 0, dpToPx(SMALL_PADDING));

            subtitleView.setText(whisper.text);
            subtitleView.setPadding(0, 0, 0, dpToPx(LARGE_PADDING));
            subtitleView.setStyle(WTextView.FontStyle.MEDIUM);

        } else if (hasTitle) {
            titleView.setText(whisper.title);
            titleView.setPadding(0, 0, 0, dpToPx(LARGE_PADDING));
            titleView.setStyle(WTextView.FontStyle.MEDIUM);
            subtitleView.setVisibility(View.GONE);

        } else if (hasSubtitle) {
            subtitleView.setText(whisper.text);
            subtitleView.setPadding(0, 0, 0, dpToPx(LARGE_PADDING));
            subtitleView.setStyle(WTextView.FontStyle.MEDIUM);
            titleView.setVisibility(View.GONE);
        }
    }


    /**
     * Derived from whisper.cardColor by getCellColor.
     */
    public enum WCellColor {
        PURPLE,
        RED,
        DARK_GRAY,
        WHITE;
    }

    /**
     * Supplied by each subclass through getCellBackgroundIcon to pick the background variant.
     */
    public enum WCellBackgroundIcon {
        HEARTS,
        LOCATION,
        DEFAULT;
    }

}
