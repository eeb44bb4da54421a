/*
 * Shows a tooltip that presents an existing group feed: its name, with a badge when verified, its
 * member count and its thumbnail. It offers to join the group or to change the name being chosen.
 * setupTooltip must supply the feed before any click, because every handler uses it. Join shows a
 * progress bar, subscribes to a bus key built from "feed_subscription_status_changed" plus the
 * feed's cache key, and asks the server to subscribe. event() handles the first matching reply,
 * unsubscribes and hides the progress bar, and on success hides the tooltip and notifies the
 * listener. Detaching from the window drops the subscription.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;

public class WGroupAlreadyExistsTooltip extends LinearLayout implements Subscriber {

    private View existingGroupLayout;
    private WTextView feedNameView, feedUserCountView;
    private ImageView thumbnailView;
    private WButton joinButton, changeNameButton;
    private ProgressBar progressBar;
    private WFeed feed;

    /**
     * Optional. Both callbacks are null-checked before use.
     */
    private DialogListener listener;

    public WGroupAlreadyExistsTooltip(Context context) {
        super(context);
        initViews();
    }

    public WGroupAlreadyExistsTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WGroupAlreadyExistsTooltip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WGroupAlreadyExistsTooltip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Called by all four constructors. If no inflater is available, every view field stays null.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) return;
        // Inflated with this view as the root, so the layout's views become children of this
        // LinearLayout.
        View view = inflater.inflate(R.layout.group_already_exists_tooltip, this);

        existingGroupLayout = view.findViewById(R.id.existing_group_layout);
        feedNameView = (WTextView) view.findViewById(R.id.feed_name);
        feedUserCountView = (WTextView) view.findViewById(R.id.feed_user_count);
        thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        joinButton = (WButton) view.findViewById(R.id.join_group_button);
        changeNameButton = (WButton) view.findViewById(R.id.change_group_name_button);
        progressBar = (WProgressBar) view.findViewById(R.id.progress_bar);

        existingGroupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                // The feed is marked as loading and sent as a parcelable under "wfeed_key" with
                // the "add_qr_feed_fragment" event. This relies on setupTooltip having set feed.
                feed.setLoading(true);
                bundle.putParcelable("wfeed_key", feed);
                EventBus.dispatchEvent("add_qr_feed_fragment", null, bundle);
            }
        });

        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed != null) {
                    progressBar.setVisibility(VISIBLE);
                    // The subscription is made before the request is sent, so the reply cannot
                    // arrive before this view is listening. The key includes the cache key, so
                    // only this feed's reply matches.
                    EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(), WGroupAlreadyExistsTooltip.this);
                    WhisperRemoteClient.getInstance().subscribeFeed(feed, "none", "", "search");
                }
            }
        });

        changeNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip hides itself before the listener is told, whether or not a listener
                // is set.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onChangeNameSelected();
                }
            }
        });
    }

    @Override
    public void event(String e, String s, Bundle bundle) {
        // Matches only this feed's key. Any other event that reaches this subscriber is ignored.
        if (("feed_subscription_status_changed" + feed.getCacheKey()).equals(e)) {
            // Unsubscribes on the first matching reply, whether it succeeded or failed. On failure
            // the progress bar hides but the tooltip stays shown, so join can be tapped again.
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
            progressBar.setVisibility(GONE);
            if (bundle.getBoolean("call_success")) {
                if (getVisibility() != GONE) {
                    setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onSubscribed();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (feed != null) {
            EventBus.unsubscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
        }
    }

    public void setupTooltip(WFeed feed) {
        this.feed = feed;
        if (feed.isVerified()) {
            // Two leading spaces are used: the span over index 0 to 1 swaps the first space for
            // the badge image, and the second space separates it from the title.
            SpannableString ss = new SpannableString("  " + feed.getTitle());
            ss.setSpan(new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small), 0,1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            feedNameView.setText(ss);
        } else {
            feedNameView.setText(feed.getTitle());
        }
        // The plural form is picked by the member count, and the same count fills the format
        // argument.
        feedUserCountView.setText(getResources().getQuantityString(R.plurals.group_members, feed.getMemberCount(), feed.getMemberCount()));
        if (!TextUtils.isEmpty(feed.getListImageUrl())) {
            // Picasso shows the loading drawable while fetching and the feed icon on error. fit
            // and centerCrop scale the image to fill the thumbnail's bounds.
            Whisper.picasso.load(feed.getListImageUrl()).placeholder(R.drawable.w_loading_small).error(R.drawable.tribe_feed_icon).fit().centerCrop().into(thumbnailView);
        } else {
            thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.tribe_feed_icon));
        }
    }

    public interface DialogListener {
        void onChangeNameSelected();
        void onSubscribed();
    }
}
