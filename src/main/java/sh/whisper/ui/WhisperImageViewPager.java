/*
 * Pages through the whispers of a WFeed one per screen, tinting its background with each page's
 * color profile. setWFeed must be called first: setupPager builds a fresh inner adapter whose
 * reloadWhispers reads stored whispers on a background task and jumps to the feed's saved wid. If
 * none are stored and the feed has not ended, it asks WhisperRemoteClient for them, and onComplete
 * then re-reads the feed through fetchWhispers. Each page selection runs through
 * setCurrentWhisperPage, which tracks the view, saves the current wid, fetches more near the end,
 * notifies the page listener and plays or pauses video. The pager and its adapter share feed,
 * currentWhisper and loadingMore.
 */
package sh.whisper.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WhisperDataAccess;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.TrackingManager;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

// image view pager, displays the whispers of a feed in a pager
public class WhisperImageViewPager extends ViewPager {

    private static final String TAG = "WViewPager";
    private static final int OFFSCREEN_PAGE_LIMIT = 2; // pages kept loaded on each side of the current one
    // true until the first view is tracked, which is tracked as entry from the browser
    private boolean fromBrowser = true;
    /**
     * Key compared with WhisperVideoPlayer's currentKey to tell whether the shared player holds
     * this pager's video, and passed to play() as that key; playOrPauseVideo calls equals on it,
     * so it must be set first.
     */
    private String videoPlayerLock;
    private W currentWhisper;
    /**
     * MIN_VALUE matches no page, so the first onPageScrolled always looks the overlays up.
     */
    private int lastPosition = Integer.MIN_VALUE;
    /**
     * Reused by onPageScrolled on every scroll frame.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Views of the page being left and of the page to its right, cached until the scroll position
     * changes.
     */
    private SquareWhisperWithMetaOverlay currentOverlay, nextOverlay;

    public WhisperImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhisperImageViewPager(Context context) {
        super(context);
    }

    /**
     * True while a remote fetch is pending; set by maybeLoadMore and reloadWhispers, cleared by
     * setupPager and by fetchWhispers once results arrive, so maybeLoadMore starts no second
     * request meanwhile.
     */
    private boolean loadingMore;
    /**
     * Called once, on the first color profile reported for the current page, then cleared.
     */
    private FirstImageLoadListener firstImageLoadListener;

    private PageChangedListener pageChangedListener;
    /**
     * When false, playCurrentVideo finds no URL and plays nothing.
     */
    private boolean shouldPlayVideo;
    private WFeed feed;
    private WhisperPagerAdapter adapter;
    /**
     * Each page overlay reports its color here; only the page now shown changes the pager
     * background, fading from an existing ColorDrawable color over 300 ms, or set directly
     * otherwise.
     */
    private ColorProfileListener colorProfileListener = new ColorProfileListener() {
        @Override
        public void onColorProfileLoaded(final View parent, final int color) {
            if (parent.equals(getCurrentView())) {
                final Drawable background = getBackground();
                if (background != null && background instanceof ColorDrawable) {
                    int startColor = ((ColorDrawable) background).getColor();
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, color);
                    colorAnimation.setDuration(300); // milliseconds
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            setBackgroundColor((Integer) animator.getAnimatedValue());
                        }

                    });
                    colorAnimation.start();
                } else {
                    setBackgroundColor(color);
                }
                if (firstImageLoadListener != null) {
                    firstImageLoadListener.onFirstImageLoaded();
                    firstImageLoadListener = null;
                }
            }
        }
    };

    // helpers
    private void animateVisibility(final View view, int visibility) {
        // Stops a running fade so two animations do not fight over alpha.
        view.animate().cancel();

        if (visibility == View.GONE) {
            // The view is hidden only after the 400 ms fade to transparent ends.
            view.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            }).start();
        } else {
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            // The listener is cleared because a view's ViewPropertyAnimator keeps it between runs;
            // otherwise an earlier fade-out listener would hide the view at the end of this
            // fade-in.
            view.animate().alpha(1).setDuration(400).setListener(null).start();
        }
    }

    // load more of the currently set feed
    private void maybeLoadMore(int position) {
        // Fetches when the selected position is within the last three pages: with 20 whispers,
        // positions 17 to 19 trigger and 16 does not. hasMorePages and loadingMore stop fetching
        // past the end or twice.
        if (!loadingMore && feed.hasMorePages() && position > adapter.getCount() - 4) {
            loadingMore = true;
            // The adapter is the request listener, so its onComplete re-reads the feed when the
            // fetch ends.
            WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), false, feed.getFeedKind(), adapter, null);
        }
    }

    // we keep the current whisper and two on each side of it loaded
    private void setupPager() {
        // A new feed starts with no fetch pending.
        loadingMore = false;
        setClipToPadding(false);
        setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        // The old adapter is unsubscribed before being replaced so it no longer receives flag
        // events.
        if (adapter != null) EventBus.unsubscribe("browser_whisper_flagged", adapter);
        // The adapter starts empty; reloadWhispers fills it asynchronously, so pages appear only
        // after its background read returns.
        adapter = new WhisperPagerAdapter(new ArrayList<W>());
        adapter.reloadWhispers();
        EventBus.subscribe("browser_whisper_flagged", adapter);
        setAdapter(adapter);

        // Every page selection is routed to setCurrentWhisperPage, which keeps currentWhisper in
        // step with the shown page.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentWhisperPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void trackCurrentWhisper() {
        // Nothing is tracked for a missing whisper or one without a wid, and fromBrowser stays
        // true until a view is actually tracked.
        if (currentWhisper != null && currentWhisper.wid != null) {
            // the first tracked view counts as coming from the browser, every later one as a swipe
            String entry = "browser";
            if (!fromBrowser) {
                entry = "swipe";
            }
            TrackingManager.getInstance().trackView(new TrackingManager.ViewEntry(this.currentWhisper.wid, entry));

            // only the first view is tracked as browser entry
            if (fromBrowser) fromBrowser = false;
        }
    }

    /**
     * Called for each selected page, and directly after a reload that keeps the same index or
     * after a flagged whisper is removed.
     */
    private void setCurrentWhisperPage(int position) {
        WUtil.logCrashlyticsMessage(TAG, "setCurrentWhisperPage");
        W whisper = adapter.getWhispers().get(position);
        // Tracking, the saved wid, load-more and the listener run only when the whisper at this
        // position differs from the current one, so reselecting the same whisper is not counted
        // twice.
        if (whisper != null && !whisper.equals(currentWhisper)) {
            currentWhisper = whisper;
            trackCurrentWhisper();

            if (adapter != null) feed.setCurrentWid(currentWhisper.wid);
            maybeLoadMore(position);

            // The whisper is tagged with its feed before the listener receives it.
            currentWhisper.setFeedType(feed);
            if (pageChangedListener != null) pageChangedListener.onPageChanged(currentWhisper);
        }

        // play the selected page's video, otherwise pause whatever is playing
        if (adapter.getWhispers().size() > getCurrentItem() && adapter.getWhispers().get(getCurrentItem()).video) {
            playCurrentVideo(false);
        } else if (WhisperVideoPlayer.isActive()) {
            WhisperVideoPlayer.getInstance().pause();
        }
    }

    /**
     * Page views are tagged with their position in instantiateItem, so the current page is found
     * by its index.
     */
    public View getCurrentView() {
        return findViewWithTag(getCurrentItem());
    }

    public void playOrPauseVideo() {
        Logger2.d(TAG, "playOrPauseVideo");
        // pause this pager's video if it is playing, resume it if autoplay is on, else start the current one
        if (currentWhisper != null && currentWhisper.video) {
            // Matching videoPlayerLock against the player's currentKey tells whether the active
            // player belongs to this pager.
            if (WhisperVideoPlayer.isActive()
                    && videoPlayerLock.equals(WhisperVideoPlayer.getInstance().currentKey)
                    && WhisperVideoPlayer.getInstance().isPlaying()) {
                WhisperVideoPlayer.getInstance().pause();
            } else if (WhisperVideoPlayer.isActive()
                    && videoPlayerLock.equals(WhisperVideoPlayer.getInstance().currentKey)
                    && WhisperPreferences.isAutoPlayVideo()) {
                // resume playback
                WhisperVideoPlayer.resumePlayback();
            } else if (adapter.getWhispers().size() > getCurrentItem() && adapter.getWhispers().get(getCurrentItem()).video) {
                // Otherwise the current page's video starts as a user action, which bypasses the
                // autoplay preference.
                playCurrentVideo(true);
            }
        } else {
            if (WhisperVideoPlayer.isActive()) WhisperVideoPlayer.getInstance().pause();
        }
    }

    /**
     * Plays only if autoplay is on or byUser is true, and only once the page view exists and its
     * video frame has a measured size, which is why instantiateItem posts its call.
     */
    public void playCurrentVideo(boolean byUser) {
        if (WhisperPreferences.isAutoPlayVideo() || byUser) {
            int position = getCurrentItem();
            final View view = findViewWithTag(position);

            if (view != null) {
                String videoUrl = null;

                if (shouldPlayVideo) {
                    // Falls back to mockVideoUrl when the whisper has no videoUrl; an empty URL is
                    // still rejected below.
                    videoUrl = adapter.getWhispers().get(position).videoUrl != null ? adapter.getWhispers().get(position).videoUrl : adapter.getWhispers().get(position).mockVideoUrl;
                }
                FrameLayout videoFrame = (FrameLayout) view.findViewById(R.id.browser_whisper_video_frame);
                if (currentWhisper != null && videoUrl != null && videoFrame != null && videoFrame.getMeasuredWidth() > 0 && videoFrame.getMeasuredHeight() > 0 && !videoUrl.isEmpty()) {
                    // The player takes parallel lists; here each holds one entry, played from
                    // index 0 at the frame's measured size with videoPlayerLock as the owner key.
                    final ArrayList<String> videos = new ArrayList<>();
                    final ArrayList<String> wids = new ArrayList<>();
                    final ArrayList<ViewGroup> views = new ArrayList<>();
                    final ArrayList<Boolean> ads = new ArrayList<>();

                    videos.add(videoUrl);
                    wids.add(currentWhisper.wid);
                    views.add(videoFrame);
                    ads.add(currentWhisper.ad);

                    WhisperVideoPlayer.getInstance().play(videos, views, wids, 0, true, videoFrame.getMeasuredWidth(), videoFrame.getMeasuredHeight(), videoPlayerLock, getContext(), ads, false);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-subscribing on attach pairs with the unsubscribe in onDetachedFromWindow, so a
        // detached pager gets no flag events.
        super.onAttachedToWindow();
        if (adapter != null) {
            EventBus.subscribe("browser_whisper_flagged", adapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) EventBus.unsubscribe("browser_whisper_flagged", adapter);
    }

    // blend the background between the colors of the current and the next page
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Overlays are looked up only when the left-hand position changes, not on every scroll
        // frame.
        if (lastPosition != position) {
            lastPosition = position;
            currentOverlay = (SquareWhisperWithMetaOverlay)findViewWithTag(position);
            nextOverlay = (SquareWhisperWithMetaOverlay)findViewWithTag(position + 1);
        }

        if (currentOverlay != null && nextOverlay != null) {
            // offset runs from 0 to 1 across the swipe, so at 0.5 the background is halfway
            // between the two pages' colors.
            setBackgroundColor((int)argbEvaluator.evaluate(offset, currentOverlay.getColorProfile(), nextOverlay.getColorProfile()));
        }
        else {
            // With no page to the right, as on the last page, the current color holds, or 0
            // (transparent) if no view exists.
            setBackgroundColor(currentOverlay != null ? currentOverlay.getColorProfile() : 0);
        }
    }

    /**
     * A null feed is ignored and keeps the previous adapter; any other feed rebuilds the pager
     * from scratch.
     */
    public void setWFeed(WFeed feed) {
        if (feed != null) {
            this.feed = feed;
            setupPager();
        }
    }

    public void setFirstImageLoadListener(FirstImageLoadListener firstImageLoadListener) {
        this.firstImageLoadListener = firstImageLoadListener;
    }

    public void setPageChangeListener(PageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    public void setShouldPlayVideo(boolean shouldPlayVideo) {
        this.shouldPlayVideo = shouldPlayVideo;
    }

    public void setVideoPlayerLock(String videoPlayerLock) {
        this.videoPlayerLock = videoPlayerLock;
    }

    public interface FirstImageLoadListener {
        void onFirstImageLoaded();
    }

    public interface ColorProfileListener {
        void onColorProfileLoaded(View parent, int color);
    }

    public interface PageChangedListener {
        void onPageChanged(W whisperPost);
    }

    // inner class since it uses the pager's feed, listeners and current whisper
    private class WhisperPagerAdapter extends PagerAdapter implements WRequestListener, Subscriber {

        /**
         * The adapter owns this list; setWhispers replaces its contents in place, so getWhispers
         * always returns this same list.
         */
        private List<W> whispers = new ArrayList<>();

        public List<W> getWhispers(){
            return whispers;
        }

        WhisperPagerAdapter(List<W> whispers) {
            // The passed list is copied in, not kept.
            this.whispers.addAll(whispers);
        }

        /**
         * Linear search by wid; returns 0 when wid is null or not found, so the pager falls back
         * to the first page.
         */
        private int indexOfWhisper(String wid) {
            if (whispers != null && wid != null) {
                for (int i = 0; i < whispers.size(); i++) {
                    if (wid.equals(whispers.get(i).wid)) return i;
                }
            }
            return 0;
        }

        /**
         * Runs after a remote fetch completes: re-reads the feed off the main thread, then on the
         * main thread restores the saved wid's page and clears loadingMore.
         */
        private void fetchWhispers() {
            new AsyncTask<Void, Void, ArrayList<W>>() {
                @Override
                protected ArrayList<W> doInBackground(Void... params) {
                    return WhisperDataAccess.getFeedWhispers(Whisper.getAppContext(), feed, false);
                }

                @Override
                protected void onPostExecute(ArrayList<W> whispers) {
                    super.onPostExecute(whispers);
                    setWhispers(whispers);
                    if (!WhisperPagerAdapter.this.whispers.isEmpty()) {
                        int i = indexOfWhisper(WhisperPagerAdapter.this.getOuterPager().feed.getSavedWid());
                        WhisperImageViewPager.this.setCurrentItem(i, false);

                        // Assigned directly as well, so currentWhisper holds the saved whisper
                        // even when setCurrentItem kept the same page and fired no selection.
                        WhisperPagerAdapter.this.getOuterPager().currentWhisper = WhisperPagerAdapter.this.whispers.get(i);
                        if (currentWhisper != null) {
                            currentWhisper.setFeedType(feed);
                            // notify the listener that the first item is loaded
                            if (pageChangedListener != null) pageChangedListener.onPageChanged(currentWhisper);
                        }
                    }

                    WhisperImageViewPager.this.loadingMore = false;
                }
            }.execute();
        }

        /**
         * Initial local read started by setupPager; unlike fetchWhispers, it falls back to a
         * remote fetch when nothing is stored.
         */
        private void reloadWhispers() {
            new AsyncTask<Void, Void, ArrayList<W>>() {
                @Override
                protected ArrayList<W> doInBackground(Void... params) {
                    return WhisperDataAccess.getFeedWhispers(Whisper.getAppContext(), feed, false);
                }

                @Override
                protected void onPostExecute(ArrayList<W> whispers) {
                    super.onPostExecute(whispers);

                    setWhispers(whispers);
                    if (!whispers.isEmpty()) {
                        int i = indexOfWhisper(WhisperPagerAdapter.this.getOuterPager().feed.getSavedWid());
                        // setCurrentItem fires onPageSelected only when the item changes, so for
                        // an unchanged index setCurrentWhisperPage is called directly.
                        if (i != WhisperImageViewPager.this.getCurrentItem()) {
                            WhisperImageViewPager.this.setCurrentItem(i, false);
                        } else {
                            setCurrentWhisperPage(i);
                        }
                    } else {
                        // The remote request resets the feed, and its onComplete then re-reads it
                        // through fetchWhispers.
                        if (adapter.getCount() == 0 && !"end_of_feed".equals(feed.getScrollId())) {
                            loadingMore = true;
                            WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), true, feed.getFeedKind(), adapter, null);
                        }
                    }
                }
            }.execute();
        }

        /**
         * Clears and refills the same list, then notifies the pager, which rebuilds every page
         * because getItemPosition returns POSITION_NONE.
         */
        private void setWhispers(ArrayList<W> newWhispers) {
            whispers.clear();
            whispers.addAll(newWhispers);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = ((View) object);
            container.removeView(view);

            // Cancelling the Picasso request stops a pending image load from landing in the
            // removed page.
            ImageView imageView = (ImageView) view.findViewById(R.id.browser_whisper_image);
            Whisper.picasso.cancelRequest(imageView);

        }

        @Override
        public void event(String event, String aid, Bundle args) {
            if ("browser_whisper_flagged".equals(event)) {
                if (args != null) {
                    W w = args.getParcelable("w");
                    // The list is locked while the flagged whisper is removed.
                    synchronized (whispers) {
                        // there's only one element, and we've just flagged it. remove it and go back
                        if (whispers.size() <= 1) EventBus.publishEvent("on_back_pressed");
                        else {
                            // Removal matches by W.equals; the pager is then refreshed, and the
                            // whisper now at the current index is made current.
                            whispers.remove(w);
                            notifyDataSetChanged();
                            setCurrentWhisperPage(getCurrentItem());
                        }
                    }
                }
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            W whisperPost = whispers.get(position);
            SquareWhisperWithMetaOverlay v = new SquareWhisperWithMetaOverlay(getContext());
            v.setWFeed(feed);
            v.setShouldShowHeartsAndReplies(false);
            v.setWAndUpdateViews(whisperPost);
            v.setColorProfileListener(colorProfileListener);

            container.addView(v, 0);
            // The position tag is what getCurrentView, onPageScrolled and playCurrentVideo look up
            // with findViewWithTag.
            v.setTag(position);
            // if it's a video entry, play it
            if (position == getCurrentItem() && whisperPost.video) {
                // Posted so it runs after layout, when the video frame has the measured size
                // playCurrentVideo needs.
                WhisperImageViewPager.this.post(new Runnable() {
                    @Override
                    public void run() {
                        playCurrentVideo(false);
                    }
                });
            }
            return v;
        }

        @Override
        public int getCount() {
            return whispers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }


        @Override
        public void onComplete(int requestCode, boolean success, Bundle args) {
            // set the hasNewItems flag for the chamber
            feed.parseResponseHasItems(args);

            // The feed is re-read whether or not the request succeeded, which also clears
            // loadingMore.
            fetchWhispers();
            // Toasts are shown only for a feed of kind WWid: a 404 reports a deleted message, and
            // any other failure shows a retry prompt.
            if (feed.getFeedKind() == W.WType.WWid) {
                if (args != null && args.getInt("rc") == 404) {
                    Toast.makeText(getContext(), getResources().getString(R.string.message_deleted_text), Toast.LENGTH_SHORT).show();
                } else if (!success) {
                    Toast.makeText(getContext(), getResources().getString(R.string.oops_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // always recreate the views on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            // This also keeps page tags equal to positions after a whisper is removed.
            return POSITION_NONE;
        }

        /**
         * Gives the nested AsyncTasks an explicit reference to the pager whose feed they read.
         */
        final WhisperImageViewPager getOuterPager() {
            return WhisperImageViewPager.this;
        }
    }
}
