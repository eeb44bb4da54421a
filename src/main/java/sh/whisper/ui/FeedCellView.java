/*
 * Builds the row in code: a square image, then a title that takes the remaining width. bindFeed
 * stores the group and source id that the click listener reads later, so a reused cell always
 * opens the group bound to it last. A tap publishes swap_qr_feed_fragment with the group and, when
 * present, the source id.
 */
package sh.whisper.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;

/**
 * A group as one row: its image and its title, which shows in at most titleLines lines. A tap opens
 * the group page.
 */
public class FeedCellView extends LinearLayout {

    private final ImageView imageView;
    private final WTextView titleView;
    private WFeed feed;
    private String sourceWid;

    public FeedCellView(Context context, int titleLines) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp in pixels, used as padding and margin; the image side is four times that, 40 dp.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        setPadding(pad, pad, pad, pad);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(pad * 4, pad * 4);
        imageParams.setMarginEnd(pad);
        addView(imageView, imageParams);
        titleView = new WTextView(context);
        titleView.setStyle(WTextView.FontStyle.MEDIUM);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setMaxLines(titleLines);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title take whatever the image and padding leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first bind there is nothing to open, so the tap is ignored.
                if (FeedCellView.this.feed != null) {
                    Bundle b = new Bundle();
                    b.putParcelable("wfeed_key", FeedCellView.this.feed);
                    // An empty or null source id is left out of the bundle.
                    if (!TextUtils.isEmpty(sourceWid)) {
                        b.putString("source_wid", sourceWid);
                    }
                    EventBus.dispatchEvent("swap_qr_feed_fragment", null, b);
                }
            }
        });
    }

    /**
     * position is where the cell sits in its list; highlighted cells get the selected state.
     */
    public void bindFeed(WFeed feed, String sourceWid, boolean highlighted, int position) {
        this.feed = feed;
        this.sourceWid = sourceWid;
        // The selected state shows the highlight through the view's state-based drawables.
        setSelected(highlighted);
        setTag(position);
        // feed must not be null; its title is read directly.
        titleView.setText(feed.getTitle());
        // Cleared first, so a reused cell does not keep the previous group's image while the new
        // one loads or when this group has none.
        imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(feed.getHeaderImageUrl())) {
            Whisper.picasso.load(feed.getHeaderImageUrl()).fit().centerCrop().into(imageView);
        }
    }
}
