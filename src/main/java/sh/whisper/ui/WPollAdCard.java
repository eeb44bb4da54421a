/*
 * Renders a poll from the bound whisper's card JSON as a feed cell, lets the user vote, and can
 * share a snapshot of the card. setW parses the JSON into an optional background image and title
 * colour, the question, and one WPollOption per entry in content.options, summing their counts
 * into totalVotes. Tapping an option runs castVote, which updates the counts locally, writes them
 * and the chosen option id back into the whisper's JSON and the local feed store, and switches
 * every option to results mode; the click handler then sends the vote to the server. setW only
 * adds to options, totalVotes and the container, so it relies on reset having cleared them.
 */
package sh.whisper.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.event.EventBus;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class WPollAdCard extends WCell {
    private static final String TAG = "WPollCard";

    /**
     * Option views built by setW in JSON order; refreshResults walks this list and reset empties
     * it.
     */
    private List<WPollOption> options = new ArrayList<>();

    private LinearLayout pollContainer;
    private ImageView pollImage;
    private WTextView titleView;
    private ColorStateList defaultTitleColors;
    private WTextView voteCountView;
    private WButton shareButton;

    /**
     * Denominator for every option's percentage: the JSON counts summed in setW plus one per local
     * vote in castVote.
     */
    private int totalVotes = 0;

    /**
     * Snapshot of the whole card, rendered on the first share tap and reused by later taps until
     * setW or reset clears it.
     */
    Bitmap shareBitmap;

    public WPollAdCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Any value other than the four known names, including the empty string optString gives for a
     * missing key, falls back to the same purple as "purple".
     */
    private int parseColor(String value) {
        if ("purple".equals(value)) {
            return getResources().getColor(R.color.WPurple_v5);
        }
        else if ("black".equals(value)) {
            return getResources().getColor(R.color.WDarkGrey_v5);
        }
        else if ("white".equals(value)) {
            return getResources().getColor(R.color.White);
        }
        else if ("red".equals(value)) {
            return getResources().getColor(R.color.WRed_v5);
        }
        else {
            return getResources().getColor(R.color.WPurple_v5);
        }
    }

    /**
     * Inflates card_poll_ad into this cell, finds its child views, wires the share button and adds
     * the background image view.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.card_poll_ad, this);

        pollContainer = (LinearLayout) findViewById(R.id.poll_card);
        titleView = (WTextView) findViewById(R.id.poll_title);
        // Saved before setW can recolour the title, so reset can restore the layout's own colours.
        defaultTitleColors = titleView.getTextColors();
        voteCountView = (WTextView) findViewById(R.id.poll_vote_count);

        shareButton = (WButton) findViewById(R.id.poll_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The bitmap matches the card's current width and height and is drawn only
                    // once per binding.
                    if (shareBitmap == null) {
                        shareBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

                        // The share label and icon are swapped for the app name while drawing, so
                        // the snapshot carries the app name instead of the share prompt; the two
                        // lines after draw put them back.
                        shareButton.setText(getResources().getString(R.string.app_name));
                        shareButton.setCompoundDrawables(null, null, null, null);

                        Canvas canvas = new Canvas(shareBitmap);
                        // draw renders this view and all its children into the bitmap
                        // synchronously, before the button is restored.
                        draw(canvas);

                        shareButton.setText(getResources().getString(R.string.share_poll));
                        shareButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.shareicon), null, null, null);
                    }

                    // Bundle for the share screen: the snapshot, the feed context and the whisper
                    // itself.
                    Bundle args = new Bundle();
                    args.putParcelable("share_poll", shareBitmap);
                    // This flag is set only for POI feeds; other feeds leave it out.
                    if (feed.getWType() == W.WType.WPoi) {
                        args.putBoolean("share_from_poi_feed", true);
                    }
                    args.putString("source_feed", feed.getSourceFeed());
                    args.putString("source_feed_id", feed.getSourceFeedId());
                    args.putString("source", "feed");
                    args.putString("source_type", feed.getSourceType());

                    args.putParcelable("w", whisper);
                    // Hands the bundle to any subscriber of the "add_wshare_fragment" event.
                    EventBus.dispatchEvent("add_wshare_fragment", null, args);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getContext(), R.string.share_poll_oom, Toast.LENGTH_SHORT).show();
                    Logger2.error(TAG, "Ex: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Built in code and added at index 0 so it fills the cell behind the inflated layout.
        pollImage = new ImageView(getContext());
        pollImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Lets the image view resize its bounds to keep the drawable's aspect ratio.
        pollImage.setAdjustViewBounds(true);

        addView(pollImage, 0);
        // Added last, so rippleView is the topmost child.
        addView(rippleView);
    }

    /**
     * Shared by every option. The cell updates itself first, then sends the vote with the feed
     * key, whisper id and option id, then logs the tap with the option's text.
     */
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WPollOption opt = (WPollOption) v;

            castVote(opt);
            WhisperRemoteClient.getInstance().voteOnPoll(feed.getFeedKey(), whisper.wid, opt.getOptionId(), null);
            trackCardTap(opt.getOptionText());
        }
    };

    /**
     * Switches to results mode: each option shows its share of totalVotes and drops its click
     * listener inside updateResults, so no further vote can be cast, and the share button replaces
     * the vote count.
     */
    private void refreshResults() {
        for (WPollOption opt : options) {
            opt.updateResults(totalVotes);
        }

        shareButton.setVisibility(VISIBLE);
        voteCountView.setVisibility(GONE);
    }

    /**
     * Example: two options with 3 and 1 votes give a total of 4; tapping the second makes it 2 and
     * the total 5, so results read 60% and 40%.
     */
    private void castVote(WPollOption opt) {
        opt.recordVote();

        totalVotes++;

        // Reparses the cached JSON and sets current_vote_count on the first option whose "id"
        // matches, so a later setW from this JSON shows the vote.
        try {
            String cardJsonString = whisper.cardJsonString;
            JSONObject cardJson = new JSONObject(cardJsonString);
            JSONObject content = cardJson.optJSONObject("content");

            if(content != null) {
                JSONArray options = content.optJSONArray("options");

                if (options != null) {
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject optionObject = (JSONObject) options.get(i);
                        if (optionObject != null && opt.getOptionId() != null && opt.getOptionId().equals(optionObject.optString("id"))) {
                            optionObject.put("current_vote_count",opt.getVoteCount());
                            break;
                        }
                    }
                }

            }
            whisper.cardJsonString = cardJson.toString();
            // Stores the chosen id; setW passes extraString to bind, which marks that option as
            // voted on rebind.
            whisper.extraString = opt.getOptionId();

            ContentValues cv = new ContentValues();
            cv.put("card_json_string", whisper.cardJsonString);
            cv.put("extra_string", whisper.extraString);

            // Persists both fields to the local feed row keyed by the whisper id.
            WhisperDataAccess.updateFeedWhisper(Whisper.getAppContext(), whisper.wid, cv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshResults();
    }

    /**
     * Returns the cell to a blank state so it can be bound to another whisper.
     */
    @Override
    public void reset() {
        super.reset();

        shareBitmap = null;

        totalVotes = 0;
        options.clear();
        setBackground(null);
        // Cancels any pending image load so a late image from the previous poll cannot land on
        // this cell.
        Whisper.picasso.cancelRequest(pollImage);
        pollImage.setImageDrawable(null);
        titleView.setTextColor(defaultTitleColors);

        if (pollContainer != null) {
            // Walks backwards so each removal does not shift children that are still to be
            // visited; only WPollOption children go, so the title and other layout views stay.
            for (int i = pollContainer.getChildCount() - 1; i >= 0; i--) {
                View child = pollContainer.getChildAt(i);
                if (child instanceof WPollOption) {
                    pollContainer.removeViewAt(i);
                }
            }
        }
    }

    /**
     * With an image_url the image is centre-cropped into pollImage and an optional
     * colors.text_color tints the title; without one a white background is used and the title
     * keeps its default colours.
     */
    @Override
    public void setW(W w) {
        super.setW(w);

        // A new binding makes any earlier snapshot stale.
        shareBitmap = null;

        try {
            JSONObject json = new JSONObject(w.cardJsonString);

            String imageURL = json.optString("image_url");
            if (!TextUtils.isEmpty(imageURL)) {
                Whisper.picasso.load(imageURL).centerCrop().fit().into(pollImage);

                JSONObject colors = json.optJSONObject("colors");
                if (colors != null) {
                    String textColor = colors.optString("text_color");
                    titleView.setTextColor(parseColor(textColor));
                }
            } else {
                setBackground(getResources().getDrawable(R.drawable.card_background_white_basic));
            }

            JSONObject content = json.optJSONObject("content");
            if (content != null) {
                String question = content.optString("question");
                titleView.setText(question);

                JSONArray optionsArray = content.optJSONArray("options");

                boolean submitted = false;
                if (optionsArray != null) {
                    for (int i = 0; i < optionsArray.length(); i++) {
                        JSONObject optionJSON = (JSONObject) optionsArray.get(i);

                        WPollOption opt = new WPollOption(getContext());
                        opt.bind(optionJSON, w.extraString, i);
                        opt.setOnClickListener(optionClickListener);

                        // bind may raise the user's chosen option to at least one vote, and that
                        // raised count is what is summed here.
                        totalVotes += opt.getVoteCount();

                        if (opt.isVoted())
                            submitted = true;

                        options.add(opt);
                        // Index i + 1 places the options, in JSON order, after the container's
                        // first child.
                        pollContainer.addView(opt, i + 1);
                    }
                }

                ForegroundColorSpan redColor = new ForegroundColorSpan(getResources().getColor(R.color.WRed_v5));
                // The plural form is chosen by totalVotes; the span then colours as many leading
                // characters as the number has digits, e.g. 125 colours the first three.
                SpannableStringBuilder voteCountText = new SpannableStringBuilder(getResources().getQuantityString(R.plurals.poll_vote_count, totalVotes, totalVotes));
                voteCountText.setSpan(redColor, 0, String.valueOf(totalVotes).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                this.voteCountView.setText(voteCountText);

                // If any option is the stored choice, the card opens straight in results mode;
                // otherwise it shows the vote count and hides sharing.
                if (submitted)
                    refreshResults();
                else {
                    voteCountView.setVisibility(VISIBLE);
                    shareButton.setVisibility(GONE);
                }
            }
        } catch (JSONException e) {
            Logger2.error(TAG, "JSONException: " + e);

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Logged on every bind, even after a parse failure.
        WhisperAnalytics.trackEvent2("Card Viewed", new Pair<>("source", getOrigin()), new Pair<>("type", getCardType()));
    }
}
