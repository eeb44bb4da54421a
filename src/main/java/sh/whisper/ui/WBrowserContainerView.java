/*
 * Shows one whisper in a vertical RecyclerView whose adapter places a paging image viewer, a meta
 * bar and a reply container first. Optional suggested-feed rows, a header and rows of related
 * whispers fetched from the server follow. Feed binds and pager swipes both funnel into
 * setWhisper, which swaps the parent whisper, cancels the earlier related request, clears the
 * adapter and starts a new fetch answered in onComplete. A scroll listener sums scrollOffset,
 * snaps between the top and the replies, fades shadows and the reply header, and pauses or resumes
 * the shared video player.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.WCore;
import sh.whisper.data.SortComparator;
import sh.whisper.data.TimestampComparator;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WhisperRemoteClient;

/**
 * Implements Subscriber for event-bus messages, WRequestListener for the related-whispers fetch
 * and PageChangedListener so the pager can report swipes. Callers must hand over the nav-bar
 * shadow view through setBrowserNavBarShadowView before any scroll or bind, because
 * updateShadowAlpha writes to it without a null check.
 */
public class WBrowserContainerView extends FrameLayout implements Subscriber, WRequestListener, WViewPager.PageChangedListener {

    private WViewPager viewPager;
    private BrowserReplyContainer replyContainer;
    private WBrowserRecyclerView recyclerView;
    private FeedAdapter adapter;
    private WBrowserMetaView metaView;
    private WLinearLayoutManager layoutManager;

    /**
     * The whisper on screen. Its wid decides whether events, swipes and binds apply, and its
     * hideRelated flag controls the related section.
     */
    private W parentWhisper;
    /**
     * The feed bound last. saveScrollState writes scroll positions into it, and its sort order
     * picks the comparator for related results.
     */
    private WFeed feed;
    /**
     * Built for each parent whisper and reset to null when the whisper changes, so onComplete
     * ignores a result that arrives while it is null.
     */
    private WFeed relatedFeed;

    // Original whisper banner
    private View bannerView;
    /**
     * Whether the original-whisper banner is visible. updateShadowAlpha uses it to choose which of
     * the two shadow views receives the alpha.
     */
    private boolean bannerShown;

    /**
     * Request tag for the related fetch, so RemoteApi.cancelRequests(lock) drops a pending fetch
     * when another whisper is bound.
     */
    private Object lock = new Object();
    /**
     * Set when a scroll to the replies is requested before the reply container has a size. The
     * container's onSizeChanged consumes it.
     */
    private boolean scrollToRepliesPending;
    /**
     * Set just before a programmatic jump to the top, so the scroll-state change that jump causes
     * is skipped by the listener and does not snap or switch headers.
     */
    private boolean skipNextScroll;

    private ViewOriginalWhisperListener viewOriginalListener;
    private WViewPager.PageChangedListener pageChangeListener;
    /**
     * With 16/23, an image 1150 px tall gets a width of 800 px before the device-width cap is
     * applied.
     */
    private final static float ASPECT_RATIO = 16f / 23f; // width / height

    /**
     * Created by the adapter for the related header row. relatedHeaderShown records which text is
     * wanted: true for the plain related header, false for the "more" variant.
     */
    private WTextView relatedHeaderView = null;
    private boolean relatedHeaderShown = false;
    /**
     * These resource lookups run as field initializers, after the FrameLayout constructor has
     * returned, so getResources is already usable here.
     */
    private String relatedTribeHeader = getResources().getString(R.string.related_tribe_card_header);
    private String relatedHeader = getResources().getString(R.string.related_header);
    private String relatedHeaderMore = getResources().getString(R.string.related_header_more);

    private View shadowView;
    private View navBarShadowView;
    private int screenLayout = 0;
    private boolean isLargeScreen = false;

    /**
     * Reply container height minus its header, set in onSizeChanged. It is the snap distance in
     * the scroll listener and the basis of the reply header fade.
     */
    private int viewportHeight;
    private int maxScrollHeight;
    /**
     * Running sum of the dy values seen by onScrolled. It is reset to 0 on binds and jumps to the
     * top, and is never read back from the layout manager.
     */
    public int scrollOffset = 0;
    public int lastVisiblePosition = 0;
    /**
     * Retry state for replaying a saved scroll offset in bindFeed. Polling stops once retryCount
     * exceeds maxRetries.
     */
    private int retryCount = 0;
    private int maxRetries = 20;

    /**
     * dp values are converted to pixels once. Rounding turns, for example, 12 dp at density 2.625
     * (31.5 px) into 32 px.
     */
    private final int sidePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics()));
    private final int bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics()));
    private final int metaHeight = getResources().getDimensionPixelSize(R.dimen.browser_meta_height);
    /**
     * Truncated rather than rounded, so 2 dp at density 2.625 (5.25 px) gives 5 px.
     */
    private final int shadowSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());

    public WBrowserContainerView(final Context context) {
        super(context);
        init();
    }

    public WBrowserContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WBrowserContainerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WBrowserContainerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Subscriptions last only while the view is attached. onDetachedFromWindow removes the same
     * three names, so a detached view receives no events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.subscribe("refresh_browser_whisper_data", this);
        EventBus.subscribe("reply_created", this);
        EventBus.subscribe("browser_container_return_to_top", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unsubscribe("refresh_browser_whisper_data", this);
        EventBus.unsubscribe("reply_created", this);
        EventBus.unsubscribe("browser_container_return_to_top", this);
    }

    /**
     * Builds the view tree once. The reply container must exist before computeImageSize, which
     * reads its header height. The pager, meta view and reply container are single long-lived
     * views that the adapter hands out as its first three rows.
     */
    private void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.browser_container_view, this);

        // Masking keeps only the size bits. Large and xlarge screens show three related whispers
        // per row instead of two.
        screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isLargeScreen = screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE;

        bannerView = findViewById(R.id.layout_view_orig_whisper);
        shadowView = findViewById(R.id.view_orig_whisper_shadow);

        initMetaView();

        // Subclassed inline so each resize updates viewportHeight and runs any scroll to replies
        // that was requested before the container had been laid out.
        replyContainer = new BrowserReplyContainer(getContext()) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                viewportHeight = h - getHeaderContainerHeight();

                if (scrollToRepliesPending) {
                    scrollToRepliesPending = false;
                    scrollToReplies();
                }
            }
        };
        replyContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
        final Point p = computeImageSize(actionBarHeight);

        viewPager = new WViewPager(getContext());
        viewPager.setImageDimensions(p);
        // The pager height is fixed to the computed image height, so the first row is exactly one
        // image tall.
        viewPager.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, p.y));
        viewPager.setPageChangeListener(this);

        adapter = new FeedAdapter();
        recyclerView = (WBrowserRecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new WLinearLayoutManager(getContext());

        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Direction of the last onScrolled call. It stays true until a scroll with negative dy
            // arrives.
            boolean scrollingDown = true;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // One-shot flag: it consumes the value set by setWhisper and skips all handling
                // for this single state change.
                if (skipNextScroll) {
                    skipNextScroll = false;
                    return;
                }

                // While a downward drag or fling is active near the top, the list and header text
                // are adjusted. If the last visible row is at position 3 or less and only partly
                // visible, the list is carried to position 3 and the header switches to its "more"
                // text. Once the last visible row is past 3, the plain related header text
                // returns. In both cases a hidden related section keeps the header GONE.
                if (scrollingDown && (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)) {
                    if (layoutManager.findLastVisibleItemPosition() <= 3 && parentWhisper != null) {
                        if (layoutManager.findLastVisibleItemPosition() != layoutManager.findLastCompletelyVisibleItemPosition()) {
                            recyclerView.smoothScrollToPosition(3);
                            // switch the related header to the "more" text
                            if (relatedHeaderShown) {
                                if (relatedHeaderView != null) {
                                    if (!parentWhisper.hideRelated) {
                                        relatedHeaderView.setVisibility(VISIBLE);
                                        relatedHeaderView.setText(relatedHeaderMore);
                                    } else {
                                        relatedHeaderView.setVisibility(GONE);
                                    }
                                }
                                relatedHeaderShown = false;
                            }
                        }
                    } else {
                        if (!relatedHeaderShown) {
                            if (relatedHeaderView != null) {
                                if (parentWhisper != null && !parentWhisper.hideRelated) {
                                    relatedHeaderView.setVisibility(VISIBLE);
                                    relatedHeaderView.setText(relatedHeader);
                                } else {
                                    relatedHeaderView.setVisibility(GONE);
                                }
                            }
                            relatedHeaderShown = true;
                        }
                    }
                }

                // State 0 is SCROLL_STATE_IDLE. Resting strictly between the top and one viewport
                // down snaps in the last direction. With viewportHeight 1000 and scrollOffset 300,
                // a downward scroll continues by 700 and an upward one returns by 300.
                if (newState == 0) {
                    if (scrollOffset > 0 && scrollOffset < viewportHeight) {
                        if (scrollingDown) {
                            recyclerView.smoothScrollBy(0, viewportHeight - scrollOffset);
                        } else {
                            recyclerView.smoothScrollBy(0, -scrollOffset);
                        }
                    }

                    // Acts on the player only while the browser holds its lock. It pauses once
                    // fully past the first viewport and resumes only at exactly offset 0.
                    if (scrollOffset > 0 && scrollOffset >= viewportHeight) {
                        if (WVideoPlayer.playerInstanceExists() && WVideoPlayer.getInstance().isPlaying() && "browser".equals(WVideoPlayer.getInstance().playerLockMaster)) {
                            WVideoPlayer.getInstance().pause();
                        }
                    } else if (scrollOffset == 0) {
                        if (WVideoPlayer.playerInstanceExists() && !WVideoPlayer.getInstance().isPlaying() && "browser".equals(WVideoPlayer.getInstance().playerLockMaster)) {
                            WVideoPlayer.resumePlay();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step so saveScrollState can store it with the offset.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                scrollOffset += dy;

                scrollingDown = dy >= 0;

                // animate the actionBarShadow which starts before cell lifts...
                if (recyclerView.getChildCount() > 0) {
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        updateShadowAlpha(1);
                    } else if (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.getChildAt(0).getTop() < 0) {
                        // Use the top value of the first visible child
                        float alpha = Math.max(0, -(float)layoutManager.getChildAt(0).getTop() / (maxScrollHeight / 10));
                        updateShadowAlpha(alpha);
                    } else {
                        updateShadowAlpha(0);
                    }
                }

                // For video whispers, playback pauses once the summed offset exceeds the current
                // page's known height and resumes otherwise. Unlike the idle check, this runs on
                // every scroll step and does not look at the player lock.
                if (parentWhisper != null && parentWhisper.video && viewPager.getCurrentView() != null && WVideoPlayer.playerInstanceExists()) {
                    // pause or resume the pager's video depending on how far it has been scrolled away
                    if (scrollOffset > viewPager.getCurrentView().getHeight() && viewPager.getCurrentView().getHeight() > 0) {
                        WVideoPlayer.getInstance().pause();
                    } else {
                        WVideoPlayer.resumePlay();
                    }
                }

                setReplyContainerOpt((float)scrollOffset);
            }
        });
    }

    /**
     * Exactly one shadow carries the alpha and the other is forced to 0. The banner's shadow is
     * used when the banner is shown, the nav-bar shadow otherwise.
     */
    private void updateShadowAlpha(float alpha) {
        if (bannerShown) {
            shadowView.setAlpha(alpha);
            navBarShadowView.setAlpha(0);
        } else {
            shadowView.setAlpha(0);
            navBarShadowView.setAlpha(alpha);
        }
    }

    @Override
    public void event(final String name, final String id, final Bundle data) {
        if ("refresh_browser_whisper_data".equals(name)) {
            if (parentWhisper != null && parentWhisper.wid.equals(id)) {
                final Activity context = (Activity)getContext();

                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (id != null) {
                                // Reloads the whisper from WCore and keeps the origin value of the
                                // whisper it replaces before swapping it in.
                                W refreshedParent = WCore.getWhisper(getContext(), id);
                                if (refreshedParent != null) {
                                    refreshedParent.origin = parentWhisper == null ? null : parentWhisper.origin;
                                    parentWhisper = refreshedParent;
                                    replyContainer.setParentWhisper(parentWhisper);
                                    metaView.setW(parentWhisper);
                                }
                            }
                        }
                    });
                }
            }
        } else if ("reply_created".equals(name)) {
            // If this whisper is presently shown on the browser screen and a reply is created,
            // the browser screen should update the reply count and scroll the new reply into view
            if (data != null) {
                // Only the replies field is copied from the parcelable; the rest of the shown
                // whisper stays as it was.
                if (parentWhisper != null && parentWhisper.wid.equals(id)) {
                    final W parentWhisperFromDetailsScreen = data.getParcelable("parent");
                    final Activity context = (Activity)getContext();
                    if (parentWhisperFromDetailsScreen != null && context != null) {
                        parentWhisper.replies = parentWhisperFromDetailsScreen.replies;
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                replyContainer.setParentWhisper(parentWhisper);
                                // A zero height means the container has not been laid out yet, so
                                // the scroll is deferred to its onSizeChanged through
                                // scrollToRepliesPending.
                                if (replyContainer.getHeight() > 0) {
                                    scrollToReplies();
                                } else {
                                    scrollToRepliesPending = true;
                                }
                            }
                        });
                    }
                }
            }
        } else if ("browser_container_return_to_top".equals(name)) {
            recyclerView.scrollToPosition(0);
            updateShadowAlpha(0);
        }
    }

    @Override
    public void onPageChanged(final W w) {
        setWOnBrowserSwipe(w);

        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(w);
        }
    }

    /**
     * The banner is wanted only when the whisper has a parent and the bound feed allows linking to
     * it. Visibility, padding and the shadow split change only when that answer changes. The click
     * listener is set again on every call while the banner is shown.
     */
    private void updateBannerVisibility() {
        boolean shouldShowBanner =
                parentWhisper != null
                        && parentWhisper.hasParent()
                        && feed != null
                        && feed.allowsOriginalWhisperLink();

        if (shouldShowBanner != bannerShown) {
            bannerShown = shouldShowBanner;

            if (bannerShown) {

                // Called after bannerShown flips, so the alpha the nav-bar shadow held moves onto
                // the banner shadow and the shading does not jump. The else branch moves it the
                // other way.
                updateShadowAlpha(navBarShadowView.getAlpha());

                bannerView.setVisibility(View.VISIBLE);
                // The pager is pushed down by two thirds of the banner dimension; a 96 px
                // dimension gives 64 px of padding.
                final int bannerHeight = Math.round(getResources().getDimensionPixelSize(R.dimen.view_orig_whisper_banner_height) / 1.5f);
                viewPager.setPadding(0, bannerHeight, 0, 0);
            } else {
                updateShadowAlpha(shadowView.getAlpha());
                bannerView.setVisibility(View.GONE);
                viewPager.setPadding(0, 0, 0, 0);
                bannerView.setOnClickListener(null);
            }
        }

        if (bannerShown) {
            // Reads parentWhisper at tap time, not when the listener is set. A tap hides the
            // banner, clears the padding, listener and shadows, and hands the listener a WWid feed
            // for the parent wid.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parentWhisper != null) {
                        Analytics.trackEvent("Browser View Original Whisper Banner Tapped",
                                new BasicNameValuePair[]{new BasicNameValuePair("parent_wid", parentWhisper.parentWid)});
                    }
                    bannerView.setVisibility(View.GONE);
                    viewPager.setPadding(0, 0, 0, 0);
                    bannerView.setOnClickListener(null);
                    bannerShown = false;

                    updateShadowAlpha(0);

                    if (parentWhisper != null) {
                        final WFeed f = new WFeed(W.WType.WWid);
                        f.setWid(parentWhisper.parentWid);
                        f.setTitleText("Original Whisper");
                        if (viewOriginalListener != null) {
                            viewOriginalListener.onViewOriginalWhisperClicked(f);
                        }
                    }
                }
            });
        }
    }

    public void setBrowserNavBarShadowView(final View browserNavBarShadowView) {
        navBarShadowView = browserNavBarShadowView;
    }

    /**
     * Needs at least two laid-out children; otherwise the request is silently dropped.
     */
    private void scrollToReplies() {
        if (recyclerView != null && recyclerView.getChildCount() >= 2) {
            // Position 2 holds the reply container, after the viewpager and the meta view
            recyclerView.smoothScrollToPosition(2);
        }
    }

    /**
     * Height is the display height minus the meta bar, action bar, shadow spacing, reply header
     * and status bar. Width follows the 16:23 ratio, capped at the display width. For a 1080 x
     * 1920 display with 620 px subtracted, height is 1300 and width (int)(1300 * 16/23) is 904.
     */
    public Point computeImageSize(int actionBarHeight) {
        final Point p = new Point();
        final WindowManager wm = (WindowManager) Whisper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(p);

        final int deviceWidth = p.x;
        final int imageHeight = p.y - (metaHeight + actionBarHeight + shadowSpacing + replyContainer.getHeaderContainerHeight() + getStatusBarHeight());
        final int calculatedWidth = (int)(imageHeight * ASPECT_RATIO);
        final int imageWidth =  calculatedWidth <= deviceWidth ? calculatedWidth : deviceWidth;
        return new Point(imageWidth, imageHeight);
    }

    public void setPageChangeListener(final WViewPager.PageChangedListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setViewOriginalWhisperListener(final ViewOriginalWhisperListener listener) {
        this.viewOriginalListener = listener;
    }

    public void setWFeed(final WFeed feed) {
        // The replies are scrolled to the top by default
        bindFeed(feed, true);
    }

    /**
     * Order matters here. The outgoing feed's scroll state is saved first, then offsets are
     * zeroed, so the old position is not carried into the new whisper. The cached whisper for the
     * feed's wid is then bound without jumping to the top, and the new feed's saved offsets are
     * replayed.
     */
    public void bindFeed(final WFeed feed, final boolean scrollReplyToTop) {
        if (feed != null) {
            // save the scroll position from current item before we reload
            saveScrollState();
            // reset the scrollOffset before we pass in the current feed
            scrollOffset = 0;
            lastVisiblePosition = 0;
            // reset the replyContent scroll
            replyContainer.scrollOffset = 0;
            replyContainer.lastVisiblePosition = 0;

            this.feed = feed;

            final String parentId = feed.getWid();

            if (parentId != null) {
                final W parentFromCache = WCore.getWhisper(Whisper.getAppContext(), parentId);
                // If WCore has no whisper for the wid, nothing is bound to the list here, though
                // the pager and meta view still receive the feed.
                if (parentFromCache != null) {
                    parentFromCache.setFeedType(feed);
                    bindWhisper(parentFromCache, scrollReplyToTop, feed.getScrollWid());
                }
            }
            viewPager.setWFeed(feed);
            metaView.setWFeed(feed);

            // The saved pixel offset is applied with scrollBy at once when the adapter's item
            // count exceeds it. Otherwise a runnable polls every 100 ms, comparing the item count
            // with the saved last visible position. It gives up once retryCount passes maxRetries,
            // about 22 checks or 2.2 seconds.
            int defaultReplyOffset = this.feed.getScrollOffset();

            if (recyclerView.getAdapter().getItemCount() > defaultReplyOffset) {
                recyclerView.scrollBy(0, defaultReplyOffset);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the feed field when it runs, so a bindFeed that happens in between
                        // changes which offset is replayed.
                        if (recyclerView.getAdapter().getItemCount() > WBrowserContainerView.this.feed.getLastVisiblePosition()) {
                            retryCount = 0;
                            recyclerView.scrollBy(0, WBrowserContainerView.this.feed.getScrollOffset());
                        } else {
                            if (retryCount > maxRetries) {
                                retryCount = 0;
                            } else {
                                retryCount++;
                                postDelayed(this, 100);
                            }
                        }
                    }
                }, 100);
            }

            // update the replyContainer
            if (replyContainer != null) {
                // The reply container gets its own saved offset and position, and the header fade
                // is set from the restored list offset.
                replyContainer.scrollWhenLoaded(this.feed.getReplyScrollOffset(), this.feed.getReplyLastVisiblePosition());
                setReplyContainerOpt(defaultReplyOffset);
            }
        }
    }

    /**
     * Writes into the currently bound feed, which is why bindFeed calls this before swapping
     * feeds. With no top visible reply, an empty scroll wid is stored.
     */
    public void saveScrollState() {
        if (feed != null) {
            feed.setScrollOffset(scrollOffset);
            feed.setLastVisiblePosition(lastVisiblePosition);

            // set the replyContainer values
            if (replyContainer != null) {
                feed.setReplyScrollOffset(replyContainer.scrollOffset);
                feed.setReplyLastVisiblePosition(replyContainer.lastVisiblePosition);
                feed.setScrollWid(replyContainer.topVisibleReply == null ? "" : replyContainer.topVisibleReply.wid);
            }
        }
    }

    /**
     * Both entry points go through setWhisper. Swipes jump the list to the top and reset the
     * replies; feed binds keep the position and may show replies around scrollWId.
     */
    private void setWOnBrowserSwipe(final W w) {
        setWhisper(w, true, true, null);
    }

    private void bindWhisper(final W w, final boolean scrollReplyToTop, final String scrollWId) {
        setWhisper(w, false, scrollReplyToTop, scrollWId);
    }

    /**
     * Acts only on a non-null whisper whose wid differs from the shown one; a null wid on either
     * side counts as different. The pending related request is cancelled and the adapter emptied
     * before a new fetch starts, so a late result for the previous whisper is dropped.
     */
    private void setWhisper(final W w, final boolean scrollToTop, final boolean scrollReplyToTop, final String scrollWId) {
        if (w != null && (parentWhisper == null || parentWhisper.wid == null || w.wid == null || !parentWhisper.wid.equals(w.wid))) {
            parentWhisper = w;

            RemoteApi.cancelRequests(lock);

            relatedFeed = null;

            // clearItems runs before refreshSuggested so its removal notice uses the header count
            // that matched the old rows.
            adapter.clearItems();
            adapter.refreshSuggested();

            updateBannerVisibility();

            metaView.setW(parentWhisper);

            if (scrollReplyToTop) {
                replyContainer.setParentWhisper(parentWhisper);
            } else {
                replyContainer.showReplies(parentWhisper, scrollWId);
            }

            if (!parentWhisper.hideRelated) {
                if (relatedHeaderView != null) {
                    relatedHeaderView.setVisibility(VISIBLE);
                }

                relatedFeed = new WFeed(W.WType.WRelated);
                relatedFeed.setWid(parentWhisper.wid);
                // The container is the listener and lock the tag, so onComplete receives the
                // result and cancelRequests(lock) can drop it.
                WhisperRemoteClient.fetchWithReset(relatedFeed.getPath(), relatedFeed.getQueryParams(), true, relatedFeed.getFeedKind(), WBrowserContainerView.this, lock);
            } else {
                if (relatedHeaderView != null) {
                    relatedHeaderView.setVisibility(GONE);
                }
            }

            // skipNextScroll is set before scrollToPosition so the resulting state change does not
            // snap. scrollOffset is zeroed by hand because onScrolled only sums deltas.
            if (scrollToTop) {
                skipNextScroll = true;
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
                updateShadowAlpha(0);
                setReplyContainerOpt((float)0);
            }
        }
    }

    /**
     * Lets callers request a jump to the replies that runs on the reply container's next size
     * change.
     */
    public void setShouldScrollToReplies(final boolean shouldScrollToReplies) {
        scrollToRepliesPending = shouldScrollToReplies;
    }

    /**
     * Returns -1 when there is no pager.
     */
    public int getCurrentPositionInViewPager() {
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    @Override
    public void onComplete(final int requestId, final boolean success, final Bundle data) {
        if (success && relatedFeed != null) {
            final ArrayList<W> loadedPosts = relatedFeed.parseResponse(data);
            if (loadedPosts != null && loadedPosts.size() > 0) {
                // sort the related feed to match the main feeds settings
                if ("ts desc".equals(feed.getSortOrder())) {
                    Collections.sort(loadedPosts, new TimestampComparator());
                } else {
                    Collections.sort(loadedPosts, new SortComparator());
                }
            }
            adapter.setItems(loadedPosts);
        }
    }

    /**
     * Cells get fixed ids so RelatedViewHolder can find them. Small screens get two cells, so the
     * third lookup there returns null.
     */
    private View createRelatedRow(final Context context) {
        final WGridRowViewGroup row = new WGridRowViewGroup(context);

        final int sideMargin = getResources().getDimensionPixelSize(R.dimen.browser_list_side_margin);
        row.setPadding(sideMargin, 0, sideMargin, 0);

        WCell c = new WRelatedWhisperCell(context, null);
        c.setId(R.id.shared_first_whisper_cell);
        row.addView(c);

        c = new WRelatedWhisperCell(context, null);
        c.setId(R.id.shared_second_whisper_cell);
        row.addView(c);

        if (isLargeScreen) {
            c = new WRelatedWhisperCell(context, null);
            c.setId(R.id.shared_third_whisper_cell);
            row.addView(c);
        }

        return row;
    }

    /**
     * Builds a vertical LinearLayout holding the given text view, styled as 15 sp medium grey,
     * above a 1 dp divider inset by sidePadding on both sides.
     */
    private View buildHeaderView(WTextView headerText, String headerTag) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final int paddingTop = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()));
        params.setMargins(sidePadding, sidePadding, sidePadding, paddingTop);

        headerText.setLayoutParams(params);
        headerText.setStyle(WTextView.FontStyle.MEDIUM);
        headerText.setText(headerTag);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        headerText.setTextColor(getResources().getColor(R.color.WLightGrey_v5));

        FrameLayout line = new FrameLayout(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.ListDivider));
        int lineHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        params.setMargins(sidePadding, 0, sidePadding, bottomMargin);
        line.setLayoutParams(params);

        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(headerText);
        container.addView(line);
        container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return container;
    }

    /**
     * Fixed height metaHeight plus a bottom margin of shadowSpacing, the same two values
     * subtracted in computeImageSize.
     */
    private void initMetaView() {
        metaView = new WBrowserMetaView(getContext());
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, metaHeight);
        lp.setMargins(0, 0, 0, shadowSpacing);
        metaView.setLayoutParams(lp);
    }

    private View createSuggestedCard() {
        WSuggestedFeedCard card = new WSuggestedFeedCard(getContext());

        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        lp.setMargins(sidePadding, 0, sidePadding, bottomMargin);
        card.setLayoutParams(lp);

        return card;
    }

    /**
     * Header alpha falls linearly from 1 at offset 0 to 0 at one fifth of viewportHeight and stays
     * 0 beyond that. With a 1000 px viewport, offset 50 gives 0.75 and offset 200 or more gives 0.
     */
    private void setReplyContainerOpt(float _scrollOffset) {
        // fade the reply header out over the first fifth of the viewport
        float defaultY = viewportHeight / 5.0f;
        float alpha = (defaultY - _scrollOffset) / defaultY;

        if (alpha < 0) { alpha = 0; }

        replyContainer.setShowReplyHeaderAlpha(alpha);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if the resource is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Plain holder for rows whose view is built outside the holder.
     */
    private class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the cells of one related row; thirdCell is null on small screens.
     */
    private class RelatedViewHolder extends RecyclerView.ViewHolder {

        WCell firstCell = null;
        WCell secondCell = null;
        WCell thirdCell = null;

        public RelatedViewHolder(View itemView) {
            super(itemView);

            firstCell = ((WCell)itemView.findViewById(R.id.shared_first_whisper_cell));
            secondCell = ((WCell)itemView.findViewById(R.id.shared_second_whisper_cell));
            thirdCell = ((WCell)itemView.findViewById(R.id.shared_third_whisper_cell));
        }

        /**
         * Every present cell gets relatedFeed. The second and third cells are passed their whisper
         * even when it is null, as on a last row that the items do not fill. The first cell is
         * updated only with a non-null whisper.
         */
        public void bindCells(W firstW, W secondW, W thirdW) {
            if (firstCell != null) {
                firstCell.setwFeed(relatedFeed);
                if (firstW != null) {
                    firstW.setFeedType(relatedFeed);
                    firstCell.setW(firstW);
                }
            }
            if (secondCell != null) {
                secondCell.setwFeed(relatedFeed);
                if (secondW != null) {
                    secondW.setFeedType(relatedFeed);
                }
                secondCell.setW(secondW);
            }
            if (thirdCell != null) {
                thirdCell.setwFeed(relatedFeed);
                if (thirdW != null) {
                    thirdW.setFeedType(relatedFeed);
                }
                thirdCell.setW(thirdW);
            }
        }
    }

    /**
     * Row layout: 0 pager, 1 meta, 2 replies. When suggested is showing, 3 is the tribe header and
     * 4 the suggested card. Then come the related header and the rows of related whispers.
     */
    private class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The type constants double as positions: with suggested shown, each header row's type
         * equals its position.
         */
        private final int TYPE_PAGER = 0;
        private final int TYPE_META = 1;
        private final int TYPE_REPLY = 2;
        private final int TYPE_RELATED_HEADER = 3;
        private final int TYPE_SUGGESTED = 4;
        private final int TYPE_MORE_HEADER = 5;
        private final int TYPE_CELLS = 6;

        private ArrayList<W> items = new ArrayList<>();
        private boolean showSuggested = false;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;

            if (viewType == TYPE_PAGER) {
                // These three types wrap the container's own single views rather than new ones.
                holder = new SimpleViewHolder(viewPager);
            } else if (viewType == TYPE_META) {
                holder = new SimpleViewHolder(metaView);
            } else if (viewType == TYPE_REPLY) {
                holder = new SimpleViewHolder(replyContainer);
            } else if (viewType == TYPE_RELATED_HEADER) {
                final WTextView t = new WTextView(getContext());
                holder = new SimpleViewHolder(buildHeaderView(t, relatedTribeHeader));
            } else if (viewType == TYPE_SUGGESTED) {
                final View holderView = createSuggestedCard();
                holder = new SimpleViewHolder(holderView);
            } else if (viewType == TYPE_MORE_HEADER){
                // The newest header view replaces relatedHeaderView, which the scroll listener and
                // setWhisper update later. Its starting text follows relatedHeaderShown.
                relatedHeaderView = new WTextView(getContext());
                // hidden when related whispers are turned off for this whisper
                if (parentWhisper != null && parentWhisper.hideRelated) {
                    relatedHeaderView.setVisibility(GONE);
                } else {
                    relatedHeaderView.setVisibility(VISIBLE);
                }
                holder = new SimpleViewHolder(buildHeaderView(relatedHeaderView, (relatedHeaderShown ? relatedHeader : relatedHeaderMore)));
            } else {
                holder = new RelatedViewHolder(createRelatedRow(parent.getContext()));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof RelatedViewHolder) {
                // offset is the related row index. On a small screen with 5 items, rows 0, 1 and 2
                // take items 0-1, 2-3, and 4 plus a null.
                final int offset = position - headerCount();
                final W firstW;
                final W secondW;
                final W thirdW;

                if (isLargeScreen) {
                    firstW = offset * 3 < items.size() ? items.get(offset * 3) : null;
                    secondW = offset * 3 + 1 < items.size() ? items.get(offset * 3 + 1) : null;
                    thirdW = offset * 3 + 2 < items.size() ? items.get(offset * 3 + 2) : null;
                } else {
                    firstW = offset * 2 < items.size() ? items.get(offset * 2) : null;
                    secondW = offset * 2 + 1 < items.size() ? items.get(offset * 2 + 1) : null;
                    thirdW = null;
                }

                ((RelatedViewHolder)holder).bindCells(firstW, secondW, thirdW);
            } else if (getItemViewType(position) == TYPE_SUGGESTED && holder.itemView instanceof WSuggestedFeedCard){
                // The suggested card is bound to a WPoi feed built from the shown whisper's place
                // fields. Without a shown whisper, nothing is bound.
                if (parentWhisper != null) {
                    final WFeed feed = new WFeed(W.WType.WPoi,
                            parentWhisper.toPlaceId,
                            parentWhisper.toPlaceType,
                            parentWhisper.toPlaceDisplayName,
                            parentWhisper.poiSubtitle);
                    feed.setPoiImageUrl(parentWhisper.toPlaceImageUrlBrowser);
                    feed.setPoiColor(parentWhisper.poiColor);
                    feed.setPoiDescription(parentWhisper.poiDescription);
                    ((WSuggestedFeedCard) holder.itemView).bind(feed, parentWhisper.wid, false, true);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Total rows are the header count plus one row per group of whispers. Five related
            // items on a small screen without suggested give 4 + 3 = 7 rows.
            final int childItems = items == null ? 0 : pageCount(items.size());
            return headerCount() + childItems;
        }

        @Override
        public int getItemViewType(int position) {
            // Without suggested rows, positions from 3 up shift by 2 to skip the two suggested
            // types: 3 becomes 5, the related header, and 4 becomes 6. Any result of 6 or more is
            // a cell row.
            if (!showSuggested && position >= TYPE_RELATED_HEADER) {
                position += 2;
            }
            return position >= TYPE_CELLS ? TYPE_CELLS : position;
        }

        public int headerCount() {
            return showSuggested ? 6 : 4;
        }

        /**
         * Removal is announced starting at the current header count, for as many rows as the old
         * items filled.
         */
        public void clearItems() {
            if (items == null) {
                items = new ArrayList<>();
            }
            final int oldCount = items.size();
            items.clear();
            notifyItemRangeRemoved(headerCount(), pageCount(oldCount));
        }

        /**
         * Replaces the items without a removal notice, relying on clearItems having emptied the
         * list, as setWhisper does before each fetch.
         */
        public void setItems(final ArrayList<W> posts) {
            if (posts != null) {
                items = posts;
                notifyItemRangeInserted(headerCount(), pageCount(posts.size()));
            }
        }

        /**
         * Suggested rows show for a tribe place the user is not subscribed to, unless related
         * whispers are hidden. The two rows at positions 3 and 4 are inserted or removed when that
         * answer changes; if they stay shown, position 4 is refreshed.
         */
        public void refreshSuggested() {
            final boolean wasShowing = showSuggested;
            showSuggested = parentWhisper != null
                    && !parentWhisper.hideRelated
                    && "tribe".equals(parentWhisper.toPlaceType)
                    && !SubscriptionsFragment.containsFeed(parentWhisper.toPlaceId);

            if (wasShowing) {
                if (showSuggested) {
                    notifyItemChanged(TYPE_SUGGESTED);
                } else {
                    notifyItemRangeRemoved(TYPE_RELATED_HEADER, TYPE_MORE_HEADER - TYPE_RELATED_HEADER);
                }
            } else if (showSuggested && !wasShowing) {
                notifyItemRangeInserted(TYPE_RELATED_HEADER, TYPE_MORE_HEADER - TYPE_RELATED_HEADER);
            }
        }

        /**
         * Rounds up: 7 items on a large screen make 3 rows, and 0 items make 0 rows.
         */
        private int pageCount(int childCount) {
            return (int) Math.ceil(((float) childCount) / (isLargeScreen ? 3 : 2));
        }
    }

    /**
     * Implemented by the host to open the original whisper when the banner is tapped.
     */
    public interface ViewOriginalWhisperListener {
        public void onViewOriginalWhisperClicked(WFeed feed);
    }
}
