/*
 * Autoplays video in a RecyclerView: each time scrolling settles, or moves vertically, it picks
 * the visible row whose vertical centre is nearest the centre of the window's visible frame and
 * hands that row's video cells to the WhisperVideoPlayer singleton. getCellTitleAt measures one
 * child row, and playCenteredVideo scans all children with it, keeps the nearest one, and then
 * gathers that row's URLs, ids, containers and ad flags. The scroll listener is built in every
 * constructor but is only registered while the view is attached to a window. The autoplay
 * preference and shouldPlayVideos gate every search, and videoPlayerLock is passed to the player
 * unchanged.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sh.whisper.data.WhisperPreferences;

public class ExoPlayerVideoRecyclerView extends WRecyclerView {

    public ExoPlayerVideoRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public ExoPlayerVideoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    /**
     * When false, playCenteredVideo returns before touching the player, so even a row that is off
     * centre is neither played nor paused.
     */
    private boolean shouldPlayVideos = true;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Returns the video path of the first cell, in left, centre, right order, that holds a video,
     * paired with the pixel distance from the row's centre to the visible frame's centre. A pair
     * of (null, -1) means the row is no candidate. The distance is measured on the whole itemView,
     * so whichever branch matches gives the same number.
     */
    private Pair<String, Integer> getCellTitleAt(int index) {
        View childView = getChildAt(index);
        if (childView == null) {
            return new Pair<>(null, -1);
        }
        // Assumes every child's holder is a CellViewHolder; any other holder type throws
        // ClassCastException here.
        CellViewHolder holder = (CellViewHolder) getChildViewHolder(childView);

        WCell cell = holder.leftCell;
        if (cell != null && cell.whisper != null && cell.whisper.video) {
            View view =  holder.itemView;
            String path = cell.whisper.videoUrl;
            if (path == null) {
                // Falls back to mockVideoUrl. If both URLs are null the path stays null, and if
                // this row wins, playCenteredVideo pauses the player instead of playing.
                path = cell.whisper.mockVideoUrl;
            }
            if (view == null) {
                return new Pair<>(null, -1);
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);

            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            // Centre of the visible frame in window coordinates. For example, a top of 50 and a
            // bottom of 1850 give 900 + 50 = 950.
            int halfScreenHeight = (rect.bottom - rect.top) / 2 + rect.top;
            // Row centre in window coordinates: a 400-pixel row at window y 600 gives 200 + 600 =
            // 800, so the distance is |950 - 800| = 150.
            int halfViewHeight = view.getHeight() / 2 + (location[1]);
            int distance = Math.abs(halfScreenHeight - halfViewHeight);
            // A row with zero height, such as one not yet laid out, is rejected even though its
            // distance was computed.
            if (view.getHeight() > 0) {
                return new Pair<>(path, distance);
            } else {
                return new Pair<>(null, -1);
            }
        } else if ((cell = holder.centerCell) != null && cell.whisper != null && cell.whisper.video) {
            View view =  holder.itemView;
            String path = cell.whisper.videoUrl;
            if (path == null) {
                path = cell.whisper.mockVideoUrl;
            }
            if (view == null) {
                return new Pair<>(null, -1);
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);

            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            int halfScreenHeight = (rect.bottom - rect.top) / 2 + rect.top;
            int halfViewHeight = view.getHeight() / 2 + (location[1]);
            int distance = Math.abs(halfScreenHeight - halfViewHeight);
            if (view.getHeight() > 0) {
                return new Pair<>(path, distance);
            } else {
                return new Pair<>(null, -1);
            }
        } else if ((cell = holder.rightCell) != null && cell.whisper != null && cell.whisper.video) {
            View view =  holder.itemView;
            String path = cell.whisper.videoUrl;
            if (path == null) {
                path = cell.whisper.mockVideoUrl;
            }
            if (view == null) {
                return new Pair<>(null, -1);
            }
            int[] location = new int[2];
            view.getLocationInWindow(location);

            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            int halfScreenHeight = (rect.bottom - rect.top) / 2 + rect.top;
            int halfViewHeight = view.getHeight() / 2 + (location[1]);
            int distance = Math.abs(halfScreenHeight - halfViewHeight);
            if (view.getHeight() > 0) {
                return new Pair<>(path, distance);
            } else {
                return new Pair<>(null, -1);
            }
        }

        return new Pair<>(null, -1);
    }

    /**
     * Both callbacks run the same search: one when scrolling settles to idle, the other on every
     * scroll step with vertical movement. Steps that move only horizontally (dy == 0) are ignored.
     */
    private void initScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (WhisperVideoPlayer.isActive()) {
                        // clear current key before searching
                        WhisperVideoPlayer.getInstance().currentKey = null;
                    }
                    playCenteredVideo();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    if (WhisperVideoPlayer.isActive()) {
                        // clear current key before searching
                        WhisperVideoPlayer.getInstance().currentKey = null;
                    }
                    playCenteredVideo();
                }
            }
        };
    }

    public void playCenteredVideo() {
        if (!WhisperPreferences.isAutoPlayVideo()) {
            return;
        }

        if (!shouldPlayVideos) {
            return;
        }

        // Assumes a LinearLayoutManager; any other manager type throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // MAX_VALUE and -1 act as "nothing found yet" markers, and the check below relies on them.
        int closest = Integer.MAX_VALUE;
        int closestChildIndex = -1;
        String closestTitle = null;

        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            Pair<String, Integer> pair = getCellTitleAt(i);

            // The strict less-than keeps the earlier index on ties, so distances of 150 at index 0
            // and 150 at index 1 pick index 0. Negative distances mark rows that were rejected.
            if (pair.second < closest && pair.second >= 0) {
                closest = pair.second;
                closestTitle = pair.first;
                closestChildIndex = i;
            }
        }

        // When no row qualified, or the nearest row has no path, any current playback is paused
        // rather than left running.
        if (closest < 0 || closest == Integer.MAX_VALUE || closestChildIndex < 0 || closestTitle == null) {
            WhisperVideoPlayer.getInstance().pause();
            return;
        }

        View open = getChildAt(closestChildIndex);
        if (open == null) {
            return;
        }
        CellViewHolder holder = (CellViewHolder) getChildViewHolder(open);

        // Only these three item view types go on to play; every other row type returns with the
        // empty branch above.
        if (holder != null && (holder.itemView instanceof WGridRowViewGroup ||
                holder.itemView instanceof WWhisperCellBBW ||
                holder.itemView instanceof WhisperInStoryCard)) {

        } else {
            return;
        }

        // The four lists run in parallel: one index refers to the same cell in each, filled in
        // left, centre, right order.
        ArrayList<String> videoUrls = new ArrayList<>();
        ArrayList<String> videoIds = new ArrayList<>();
        ArrayList<ViewGroup> containers = new ArrayList<>();
        ArrayList<Boolean> isAds = new ArrayList<>();

        /**
         * leftCell
         */
        WCell cell = holder.leftCell;
        if (cell != null && cell.whisper != null && cell.whisper.video) {
            String path = cell.whisper.videoUrl;
            if (path == null) {
                path = cell.whisper.mockVideoUrl;
            }
            videoUrls.add(path);
            videoIds.add(cell.whisper.wid);
            containers.add(cell.container);
            isAds.add(cell.whisper.ad);
        }

        /**
         * centerCell
         */
        if ((cell = holder.centerCell) != null && cell.whisper != null && cell.whisper.video) {
            String path = cell.whisper.videoUrl;
            if (path == null) {
                path = cell.whisper.mockVideoUrl;
            }
            videoUrls.add(path);
            videoIds.add(cell.whisper.wid);
            containers.add(cell.container);
            isAds.add(cell.whisper.ad);
        }

        /**
         * rightCell
         */
        if ((cell = holder.rightCell) != null && cell.whisper != null && cell.whisper.video) {
            String path = cell.whisper.videoUrl;
            if (path == null) {
                path = cell.whisper.mockVideoUrl;
            }
            videoUrls.add(path);
            videoIds.add(cell.whisper.wid);
            containers.add(cell.container);
            isAds.add(cell.whisper.ad);
        }

        if (videoUrls.isEmpty() || videoIds.isEmpty() || containers.isEmpty()) {
            return;
        }

        // Playback starts at index 0 and is sized from the first container's measured width and
        // height. videoPlayerLock is null unless setVideoPlayerLock was called.
        WhisperVideoPlayer.getInstance().play(videoUrls, containers, videoIds, 0,
                false, containers.get(0).getMeasuredWidth(), containers.get(0).getMeasuredHeight(), videoPlayerLock, getContext(), isAds, false);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Scales only the vertical fling velocity by 1.5, so 2000 px/s becomes 3000. The cast
        // truncates toward zero.
        return super.fling(velocityX, (int)(velocityY * 1.5));
    }

    public ExoPlayerVideoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initScrollListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adding the listener on attach and removing it on detach means a detached view gets no
        // scroll callbacks. Re-attaching adds the same listener instance again.
        if(scrollListener != null) {
            this.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(scrollListener != null) {
            this.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setShouldPlayVideos(boolean shouldPlayVideos) {
        this.shouldPlayVideos = shouldPlayVideos;
    }

    /**
     * An opaque value forwarded to WhisperVideoPlayer.play; this class never reads it.
     */
    private String videoPlayerLock;

    public void setVideoPlayerLock(String videoPlayerLock) {
        this.videoPlayerLock = videoPlayerLock;
    }

    /**
     * Holds up to three cells for one row. A null slot, or a cell without a video, is skipped by
     * both getCellTitleAt and playCenteredVideo.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        protected WCell leftCell = null;
        protected WCell centerCell = null;
        protected WCell rightCell = null;

        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
