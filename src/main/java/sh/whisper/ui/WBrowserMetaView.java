/*
 * Action bar shown under a whisper in the browser, with heart, chat, share and reply buttons
 * separated by four dividers. setW sets the heart label and selection and chooses which buttons
 * show, based on whether the whisper is the user's own, a group post, or a group post with video.
 * The chat, share and reply clicks post EventBus messages that open other fragments, and add feed
 * details only when setWFeed has given a feed. While attached, the view also listens for a heart
 * event addressed to its whisper's wid. It then runs the same toggleHeart as the heart button,
 * which sends the browser heart animation event and keeps the button label in step.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import sh.whisper.R;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.LikeCounter;

public class WBrowserMetaView extends RelativeLayout implements Subscriber {

    private static final String TAG = WBrowserMetaView.class.getSimpleName();

    private W whisper;
    private WFeed feed;

    private WButton heartButton;
    private WButton chatButton;
    private WButton replyButton;
    private WButton shareButton;
    private FrameLayout divider1;
    private FrameLayout divider2;
    private FrameLayout divider3;
    private FrameLayout divider4;

    public WBrowserMetaView(Context context) {
        super(context);
        initView();
    }

    public WBrowserMetaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WBrowserMetaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * This constructor calls the four-argument RelativeLayout constructor, which exists only from
     * Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WBrowserMetaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Subscribing on attach and unsubscribing on detach limit the heart event listener to the time
     * the view is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.subscribe("heart_whisper_in_browser", this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unsubscribe("heart_whisper_in_browser", this);
    }

    /**
     * The inflated layout must contain all eight ids, because the click setup and setW use every
     * button and divider without null checks.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.browser_meta_view, this);

        heartButton = (WButton)findViewById(R.id.heart_meta);
        chatButton = (WButton)findViewById(R.id.chat_meta);
        shareButton = (WButton)findViewById(R.id.share_button);
        replyButton = (WButton)findViewById(R.id.reply_meta);
        divider1 = (FrameLayout)findViewById(R.id.div1);
        divider2 = (FrameLayout)findViewById(R.id.div2);
        divider3 = (FrameLayout)findViewById(R.id.div3);
        divider4 = (FrameLayout)findViewById(R.id.div4);
        setupClickListeners();
    }

    private void setupClickListeners() {
        heartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeart();
            }
        });

        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is offered only for other users' whispers. The source feed extras are added
                // only when a feed is known, and then the feed name is also passed to analytics.
                if (whisper != null && ! whisper.mine) {
                    Bundle args = new Bundle();
                    args.putParcelable("w", whisper);
                    args.putString("origin", "browser");
                    if (feed != null) {
                        args.putString("source_feed_name", feed.getName());
                        args.putString("source_feed_id", feed.getId());
                    }
                    EventBus.send("add_message_fragment", null, args);
                    String feedName = null;
                    if (feed != null) {
                        feedName = feed.getName();
                    }
                    Analytics.trackBrowserChatEvent(false, whisper, feedName);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whisper != null) {
                    Bundle params = new Bundle();
                    params.putString("share_whisper_flag", null);
                    params.putParcelable("w", whisper);
                    if(feed != null) {
                        params.putString("source_feed", feed.getName());
                        params.putString("source_type", feed.getType());
                        params.putString("source_feed_id", feed.getId());
                    }
                    params.putString("source", "browser");

                    EventBus.send("add_wshare_fragment", null, params);
                }
            }
        });

        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("source_type", "browser");
                b.putString("source_tab", "home");
                b.putParcelable("parent_wid", whisper);
                EventBus.send("add_whisper_create_fragment", null, b);
            }
        });
    }

    public void setWFeed(WFeed feed) {
        this.feed = feed;
    }

    /**
     * A null whisper is ignored and the previous one stays bound. For the label, a hearted whisper
     * with 0 hearts shows "1". Otherwise a negative count is clamped to 0 and 0 shows the heart
     * string, so -1 with no heart reads as the heart text and 7 reads "7".
     */
    public void setW(W whisper) {
        // bit of defensive coding
        if (whisper != null) {
            this.whisper = whisper;

            if (this.whisper.hearted && this.whisper.hearts == 0) {
                heartButton.setText(String.valueOf(this.whisper.hearts + 1));
            } else {
                int heartToShow = Math.max(this.whisper.hearts, 0);
                if (heartToShow > 0) {
                    heartButton.setText(String.valueOf(heartToShow));
                } else {
                    heartButton.setText(getResources().getString(R.string.heart));
                }
            }

            // if we've hearted this post, then show the heart filled
            if (this.whisper.hearted) {
                heartButton.setSelected(true);
            } else {
                heartButton.setSelected(false);
            }

            // show all dividers, then hide the buttons that don't apply to this post
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            // An own whisper shows share and reply, and a plain post shows chat and reply. A group
            // post hides chat and reply, and changes share and the dividers only when it has
            // video, so a non-video group post keeps share as it was.
            if (this.whisper.mine) {
                chatButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
                replyButton.setVisibility(View.VISIBLE);

            } else if(this.whisper.isGroupPost){
                chatButton.setVisibility(View.GONE);
                replyButton.setVisibility(View.GONE);

                // a group post with video also hides the share button and the trailing dividers
                if (this.whisper.video) {
                    shareButton.setVisibility(View.GONE);
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.GONE);
                    divider4.setVisibility(View.GONE);
                }
            } else {
                chatButton.setVisibility(View.VISIBLE);
                replyButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void event(String event, String params, Bundle args) {
        // Reacts only when params is non-empty and equals the bound whisper's wid, so other
        // whispers' events are ignored.
        if ("heart_whisper_in_browser".equals(event)) {
            if (!TextUtils.isEmpty(params) && whisper != null) {
                if (params.equals(whisper.wid)) {
                    toggleHeart();
                }
            }
        }
    }

    private void toggleHeart() {
        if (whisper != null) {
            String feedName = null;
            String feedId = null;
            // The analytics view type stays "grid" unless a feed is set and reports list view.
            String viewType = "grid";
            if (feed != null) {
                viewType = feed.isListView() ? "list" : viewType;
                feedName = feed.getName();
                feedId = feed.getId();
            }

            if (!whisper.hearted) {
                // The browser heart animation event is sent before any counts change.
                EventBus.send("start_browser_heart_animation");
                whisper.incrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2(whisper);
                LikeCounter.count++;
                WhisperPreferences.incrementHeartPrompts();

                if (WhisperPreferences.getHeartPrompts() == 10) {
                    Bundle ratingBundle = new Bundle();
                    ratingBundle.putString("trigger", "hearts");
                    EventBus.send("rate_the_app_triggered", null, ratingBundle);
                }

                heartButton.setSelected(true);
                Analytics.trackHeartEvent(true, "browser", viewType, whisper, feedName, feedId);
            } else {
                whisper.decrementHearts();
                WhisperRemoteClient.getInstance().markWhisperMe2Map(whisper);
                LikeCounter.count--;
                WhisperPreferences.decrementHeartPrompts();
                heartButton.setSelected(false);
                Analytics.trackHeartEvent(false, "browser", viewType, whisper, feedName, feedId);
            }
            // Uses the same label rule as setW: after hearting a whisper whose count still reads 0
            // the label shows "1", and 0 after unhearting falls back to the heart string.
            if (whisper.hearted && whisper.hearts == 0) {
                String heartString = String.valueOf(whisper.hearts + 1);
                heartButton.setText(heartString);
            } else {
                String heartString = String.valueOf(Math.max(whisper.hearts, 0));
                if (heartString.equals("0")) {
                    heartString = getResources().getString(R.string.heart);
                }
                heartButton.setText(heartString);
            }
        }
    }
}
