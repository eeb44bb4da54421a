/*
 * One answer row of a poll. bind loads the option's id, text and count and marks whether it is the
 * stored choice; recordVote adds a local vote; updateResults turns the row into a result bar with
 * percentage and checkmark and makes it unclickable. The rounded background needs the row's size,
 * so it is applied at once if the row is already laid out, otherwise deferred to onLayout using
 * backgroundApplied.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import sh.whisper.R;

public class WPollOption extends RelativeLayout {
    private static final String TAG = "WPollOption";

    /**
     * One drawable per row, recoloured and resized on each bind and update.
     */
    private WRoundedPollOptionDrawable background;
    private ImageView checkmarkView;
    private WTextView percentageView;
    private WTextView textView;

    private String optionId;
    private String optionText;
    private int voteCount;

    /**
     * Size from the last layout; zero until the row is first laid out.
     */
    private int width;
    private int height;

    /**
     * True when this option is the user's choice, from bind or recordVote.
     */
    private boolean selected;
    private boolean backgroundApplied = false;

    /**
     * Positions 0 to 3 each get their own colour; any later position reuses purple.
     */
    private int getColorForIndex(int idx) {
        switch(idx) {
            case 0:
                return getResources().getColor(R.color.WPurple_v5);
            case 1:
                return getResources().getColor(R.color.MessageDivider);
            case 2:
                return getResources().getColor(R.color.WRed_v5);
            case 3:
                return getResources().getColor(R.color.WDarkGrey_v5);
            default:
                return getResources().getColor(R.color.WPurple_v5);
        }
    }

    /**
     * Sizes the drawable to the row and installs it as the background.
     */
    private void applyBackground() {
        backgroundApplied = true;

        background.setSize(width, height);

        setBackground(background);
    }

    public WPollOption(Context context) {
        super(context);
        initViews();
    }

    public WPollOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WPollOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public WPollOption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleAttr1) {
        super(context, attrs, defStyleAttr, defStyleAttr1);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poll_option, this);

        checkmarkView = (ImageView) findViewById(R.id.poll_option_checkmark);
        percentageView = (WTextView) findViewById(R.id.poll_option_percentage);
        textView = (WTextView) findViewById(R.id.poll_option_text);

        background = new WRoundedPollOptionDrawable();

        int vertical_margin = getResources().getDimensionPixelSize(R.dimen.poll_option_margin);

        // LinearLayout params because the row is added to a LinearLayout; the margin goes above
        // and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, vertical_margin, 0, vertical_margin);

        this.setLayoutParams(params);
    }

    public String getOptionId() {
        return this.optionId;
    }

    public String getOptionText() {
        return this.optionText;
    }

    public boolean isVoted() {
        return selected;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void bind(JSONObject json, String selectedId, int colorIndex) {
        optionId = json.optString("id");

        selected = optionId != null && optionId.equals(selectedId);

        int voteCount = json.optInt("current_vote_count");
        // The user's own choice counts at least one vote, so a stored count of 0 becomes 1 and
        // never reads 0%.
        this.voteCount = selected ? Math.max(1, voteCount) : voteCount;

        optionText = json.optString("option_text");

        textView.setText(this.optionText);

        background.setColor(getColorForIndex(colorIndex));

        // Applied now if the row has a size, otherwise left for onLayout.
        if (this.width > 0 && this.height > 0) {
            applyBackground();
        } else {
            backgroundApplied = false;
        }
    }

    /**
     * Example: 2 of 3 votes gives progress 0.667 and 67%; a total of 0 gives 0% rather than
     * dividing by zero.
     */
    public void updateResults(int total) {
        float progress = 0f;

        if (total > 0) {
            progress = (float) voteCount / total;
        }

        int percentage = Math.round(progress * 100);

        percentageView.setText(getResources().getString(R.string.poll_percentage, percentage));
        percentageView.setVisibility(VISIBLE);

        background.setSelected(selected);
        background.setPercentage(progress);

        if (this.width > 0 && this.height > 0) {
            applyBackground();
        } else {
            backgroundApplied = false;
        }

        // Removing the listener stops any further vote from this row.
        setOnClickListener(null);

        this.checkmarkView.setVisibility(selected ? VISIBLE : GONE);
    }

    /**
     * Changes counts only; the caller must call updateResults to show them.
     */
    public void recordVote() {
        selected = true;

        voteCount++;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        this.width = right - left;
        this.height = bottom - top;

        // Applies a background that bind or updateResults had to defer because the row had no size
        // yet.
        if (!backgroundApplied && this.width > 0 && this.height > 0) {
            applyBackground();
        }
    }
}
