/*
 * Cell for a group post. The top row shows the group thumbnail and name, with a badge when the
 * group's feed is promoted, and also serves as the sticky header. The bottom row shows the heart
 * count, the reply count and up to two reply previews parsed from the whisper's JSON reply list.
 * The heart count toggles the heart, the reply count opens the reply composer, and the preview
 * area opens the browser scrolled to replies.
 */
package sh.whisper.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.util.Logger2;

public class WGroupBBWCell extends WBaseBigBeautifulWhisperCell implements WStickyHeaderRecyclerViewAdapter.ViewWithStickyHeader {

    private ImageView groupThumbnail;
    private WTextView groupName;
    private WTextView replyCount;

    private WTextView viewAllReplies;
    private WTextView firstReply;
    private WTextView secondReply;

    private View replyContainer;

    protected View stickyHeader;

    public WGroupBBWCell(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.cell_group_whisper_big_beautiful, false);
    }

    /**
     * The showFooter argument is ignored and false is always passed, so this cell never adds a
     * footer.
     */
    public WGroupBBWCell(Context context, AttributeSet attrs, int layout, boolean showFooter) {
        super(context, attrs, layout, false);
    }

    @Override
    public View getStickyHeaderView() {
        return stickyHeader;
    }

    @Override
    protected void setupTopRowViews(View v) {
        stickyHeader = v.findViewById(R.id.cell_bbw_top_container);

        groupThumbnail = (ImageView) v.findViewById(R.id.group_thumbnail);
        groupName = (WTextView) v.findViewById(R.id.group_name);
    }

    @Override
    protected void setupBottomRowViews(View v) {
        heartCount = (WTextView) v.findViewById(R.id.cell_bbw_heart_count);
        heartCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeart();
            }
        });

        replyCount = (WTextView) v.findViewById(R.id.cell_bbw_reply_count);
        replyCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openReplyComposer();
            }
        });

        replyContainer = v.findViewById(R.id.cell_bbw_reply_container);
        firstReply = (WTextView) v.findViewById(R.id.first_reply);
        secondReply = (WTextView) v.findViewById(R.id.second_reply);
        viewAllReplies = (WTextView) v.findViewById(R.id.view_all_replies);
    }

    @Override
    protected void bindTopRow() {
        // Clearing the image and cancelling any pending request keeps a recycled cell from
        // receiving the previous group's thumbnail.
        groupThumbnail.setImageBitmap(null);
        Whisper.picasso.cancelRequest(groupThumbnail);

        // An empty image URL skips loading and shows the fallback icon directly. The same icon is
        // also shown when a load fails.
        if(!TextUtils.isEmpty(whisper.imageUrl)){
            Whisper.picasso
                    .load(whisper.imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.w_loading_small)
                    .error(R.drawable.tribe_feed_icon)
                    .into(groupThumbnail);
        } else {
            groupThumbnail.setImageResource(R.drawable.tribe_feed_icon);
        }

        WFeed feed = SubscriptionsFragment.getFeedById(whisper.toPlaceId);
        if (feed != null && feed.isPromoted()) {
            // The badge span replaces only the first of the two leading spaces, and the second
            // space separates the badge from the group name.
            SpannableString ss = new SpannableString("  " + whisper.groupName);
            ss.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            groupName.setText(ss);
        } else {
            groupName.setText(whisper.groupName);
        }
    }

    @Override
    protected void bindBottomRow() {
        updateHeartCount();

        String replyCountString = "";

        // A reply count of zero or less leaves the label empty.
        if (whisper.replies > 0) {
            replyCountString = String.valueOf(whisper.replies);
        }

        replyCount.setText(replyCountString);

        // Previews need a positive reply count and non-empty JSON. Each entry must have nickname
        // and text, and a missing key or bad JSON throws JSONException, which is logged and hides
        // the whole preview area.
        if (whisper.replies > 0 && !TextUtils.isEmpty(whisper.repliesList)) {
            try {
                JSONArray jsonArray = new JSONArray(whisper.repliesList);

                if (jsonArray.length() > 0) {
                    replyContainer.setVisibility(VISIBLE);
                    replyContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBrowser(true);
                        }
                    });

                    JSONObject firstReplyObj = jsonArray.getJSONObject(0);
                    String firstReplyNick = firstReplyObj.getString("nickname");
                    // Nickname and text are joined by two spaces, and only the nickname is dark
                    // grey: {"nickname":"a","text":"hi"} gives "a  hi" with characters 0 to 1
                    // coloured.
                    SpannableStringBuilder ssb1 = new SpannableStringBuilder(
                            firstReplyNick
                                    + "  " + firstReplyObj.getString("text"));
                    ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.WDarkGrey_v5)), 0,
                            firstReplyNick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    firstReply.setText(ssb1);

                    if (jsonArray.length() > 1) {
                        JSONObject secondReplyObj = jsonArray.getJSONObject(1);
                        String secondReplyNick = secondReplyObj.getString("nickname");
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder(
                                secondReplyNick
                                        + "  " + secondReplyObj.getString("text"));
                        ssb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.WDarkGrey_v5)), 0,
                                secondReplyNick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        secondReply.setText(ssb2);
                        secondReply.setVisibility(VISIBLE);
                    } else {
                        secondReply.setVisibility(GONE);
                    }

                    // The "view all" link depends on the total replies count, not on how many
                    // previews the JSON held.
                    if (whisper.replies > 2) {
                        viewAllReplies.setVisibility(VISIBLE);
                    } else {
                        viewAllReplies.setVisibility(GONE);
                    }
                } else {
                    replyContainer.setVisibility(GONE);
                }
            } catch (JSONException je) {
                Crashlytics.logException(je);
                Logger2.log("WJasonParser", "JE" + je);
                replyContainer.setVisibility(View.GONE);
            }
        } else {
            replyContainer.setVisibility(View.GONE);
        }
    }
}
