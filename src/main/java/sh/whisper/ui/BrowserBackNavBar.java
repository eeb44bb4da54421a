/*
 * Navigation bar for the whisper browser that adds a right overflow button and a block of centre
 * labels showing who posted the current whisper, where, and how long ago. setW fills the labels,
 * taking one path for the viewer's own whisper and another for anyone else's. setWFeed only stores
 * the feed, which the own-whisper path reads to decide whether the founder label shows, so it must
 * be called before setW to take effect.
 */
package sh.whisper.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import sh.whisper.R;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.util.WUtil;

public class BrowserBackNavBar extends BackNavBar {
    @SuppressWarnings("unused")
    private static final String TAG = "BrowserBackNavBar";

    WTextView topText;
    WTextView bottomText;
    WTextView timestampText;
    WTextView founderLabel;

    private WFeed wFeed;
    private W whisper;

    public BrowserBackNavBar(Context context) {
        super(context);
    }

    public BrowserBackNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserBackNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrowserBackNavBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs the base setup first, then sets the button margins and the overflow drawable, and
     * finally inflates the centre labels, which setW needs to be present.
     */
    @Override
    protected void init() {
        super.init();

        setLeftButtonMargins(10, 10, 0, 10);
        setRightButtonMargins(0, 10, 10, 10);

        setRightButtonDrawable(R.drawable.browser_overflow);

        inflateCenterViews();
    }

    private void inflateCenterViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated straight into the title container, so the four labels are looked up inside it.
        inflater.inflate(R.layout.browser_nav_bar_center_views, titleContainer);
        topText = (WTextView)titleContainer.findViewById(R.id.browser_nav_bar_top_text);
        bottomText = (WTextView)titleContainer.findViewById(R.id.browser_nav_bar_bottom_text);
        timestampText = (WTextView)titleContainer.findViewById(R.id.browser_nav_bar_timestamp_text);
        founderLabel = (WTextView)titleContainer.findViewById(R.id.browser_nav_bar_founder_label);
    }

    public void setWFeed(WFeed wFeed) {
        this.wFeed = wFeed;
    }

    public void setW(W whisper) {
        // Null is ignored, and a whisper equal to the one already shown is skipped, so calling
        // again with the same whisper after setWFeed does not refresh the founder label.
        if (whisper == null || whisper.equals(this.whisper)) {
            return;
        }
        this.whisper = whisper;

        timestampText.setText(WUtil.getTimeAgoAbbrev(getContext(), this.whisper.timestamp));

        if (whisper.mine) {
            setOwnWhisperLabels();
        } else {
            setOtherWhisperLabels();
        }
    }

    /**
     * For the viewer's own whisper the top line is a fixed string and the bottom line is the place
     * name. The bottom line is hidden entirely when the whisper hides its location.
     */
    private void setOwnWhisperLabels() {
        //format text
        topText.setText(getResources().getString(R.string.browser_nav_bar_own_whisper_text));
        founderLabel.setVisibility(wFeed != null && wFeed.isFounder() ? View.VISIBLE : View.GONE);
        if (!whisper.isLocationHidden()) {
            // If either the place name or the type is empty, both are overwritten on the whisper
            // object itself with the nearby text and the type "nearby", so any other holder of
            // that object sees the change.
            if (TextUtils.isEmpty(whisper.placeName) || TextUtils.isEmpty(whisper.placeType)) {
                whisper.placeName = getResources().getString(R.string.browser_nav_bar_nearby_text);
                whisper.placeType = "nearby";
            }
            bottomText.setText(whisper.placeName);
            bottomText.setVisibility(View.VISIBLE);
        } else {
            bottomText.setVisibility(View.GONE);
        }
    }

    /**
     * For another user's whisper the top line is its title, and the founder label is always
     * hidden.
     */
    private void setOtherWhisperLabels() {
        //format text
        topText.setText(whisper.title);
        founderLabel.setVisibility(View.GONE);

        //set subtitle to display correct text
        String subtitle;
        if (!whisper.isLocationHidden()) {
            if (!TextUtils.isEmpty(whisper.location)) {
                // A location of "Nearby" in any letter case is shown as the somewhere text, and so
                // is an empty location; any other value is shown as given.
                subtitle = "Nearby".equalsIgnoreCase(whisper.location) ? getResources().getString(R.string.browser_nav_bar_somewhere_text) : whisper.location;
            } else if (!TextUtils.isEmpty(whisper.location)) {
                subtitle = whisper.location;
            } else {
                subtitle = getResources().getString(R.string.browser_nav_bar_somewhere_text);
            }
            bottomText.setText(subtitle);
            bottomText.setVisibility(View.VISIBLE);
        } else {
            bottomText.setVisibility(View.GONE);
        }
    }

    private SpannableStringBuilder createStyledText(int foregroundColor, String boldBeginning, String coloredEnding) {
        StyleSpan styles = new StyleSpan(android.graphics.Typeface.BOLD);
        ForegroundColorSpan fcs = new ForegroundColorSpan(foregroundColor);
        String completeText = boldBeginning + coloredEnding;
        SpannableStringBuilder styledText = new SpannableStringBuilder(completeText);
        int start = boldBeginning.length();
        int end = completeText.length();
        styledText.setSpan(styles, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(fcs, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

}
