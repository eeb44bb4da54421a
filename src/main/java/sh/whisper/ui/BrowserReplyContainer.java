/*
 * Shows a horizontal strip of replies under a whisper in the browser: a fixed-height header with
 * the reply count, then a RecyclerView of reply cells, or an empty view when there are none.
 * showReplies and setParentWhisper clear the list and build a new replies feed. updateHeader then
 * either fetches the first page from the server or reloads stored replies in the background.
 * Scrolling near the end requests the next page, and onComplete parses each response, reloading
 * the whole list on a reset or appending the page otherwise. Each request carries a fresh token
 * object, so cancelling by that token drops the previous request when a new one starts or the view
 * detaches.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.WCore;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.remote.WRequestListener;
import sh.whisper.util.Logger2;

public class BrowserReplyContainer extends LinearLayout implements WRequestListener {

    /** The reply at the left edge of the row, which the browser keeps as its scroll position. */
    W topVisibleReply;
    @SuppressWarnings("unused")
    private static final String TAG = "BrowserReplyContainer";
    private static final int SENTINEL_COUNT = 7; //start loading more once this close to the end of the adapter

    WRecyclerView recyclerView;
    ReplyAdapter replyAdapter;
    View headerView;
    View emptyView;

    private View divider;
    private WTextView replyCount;
    private WTextView showRepliesText;

    private WLinearLayoutManager layoutManager;
    /**
     * The retry runnable from scrollWhenLoaded, kept so that detach can remove it from the queue.
     */
    private Runnable pendingScroll;
    /**
     * True while a fetch is in flight. It is cleared in onComplete or when the feed is reset, and
     * it blocks both first-page and next-page loads.
     */
    private boolean loading;
    /**
     * Set false when a page comes back empty or null, which stops further page loads until the
     * feed is reset. setParentWhisper starts it at false, so scroll loading begins only after a
     * non-empty response arrives.
     */
    private boolean hasMore;

    protected WFeed feed;

    private int screenSize = 0;
    private boolean isTablet = false;

    private int replyPage = 0;
    /**
     * Cancel key for the current request; a new object replaces it before each fetch, so
     * cancelling it reaches only the latest request.
     */
    private Object requestToken = new Object();

    /**
     * Field initializers run before the constructor body calls init, so this is already set when
     * inflateHeader uses it.
     */
    private int headerHeight = getResources().getDimensionPixelOffset(R.dimen.browser_reply_header_height); //in pixels
    /**
     * Sum of the horizontal scroll deltas since setParentWhisper last reset it; showReplies leaves
     * it unchanged.
     */
    protected int scrollOffset = 0;
    protected int lastVisiblePosition = 0;
    /**
     * Counts the 100 ms retries in scrollWhenLoaded; once it passes maxScrollAttempts the pending
     * scroll is dropped.
     */
    private int scrollAttempts = 0;
    private int maxScrollAttempts = 20;

    public BrowserReplyContainer(Context context) {
        super(context);
        init();
    }

    public BrowserReplyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrowserReplyContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrowserReplyContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the request under the current token and a queued scroll retry so neither
        // touches the view after detach.
        RemoteApi.cancelRequests(requestToken);
        if (pendingScroll != null) {
            getHandler().removeCallbacks(pendingScroll);
        }
    }

    private void init() {
        // Keeps only the screen size bits. Large and extra-large layouts count as tablets and get
        // a taller row and wider reply cells.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isTablet = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE));

        setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(Color.WHITE);

        inflateHeader();
        setUpRecyclerView();
    }

    private void inflateHeader() {
        // Inflated without a parent and then given explicit layout params, so the header keeps the
        // fixed pixel height from headerHeight.
        headerView = inflate(getContext(), R.layout.broswer_reply_header, null);
        divider = headerView.findViewById(R.id.reply_list_divider);
        replyCount = (WTextView)headerView.findViewById(R.id.reply_count);
        showRepliesText = (WTextView)headerView.findViewById(R.id.show_replies_textview);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(lp);
        addView(headerView);
    }

    /**
     * Crossfades the header: at alpha 0.25 the count and divider show at 0.75 and the swipe text
     * at 0.25. Values outside 0 to 1 are ignored, not clamped.
     */
    public void setShowReplyHeaderAlpha(float alpha) {
        if (alpha >= 0 && alpha <= 1.0) {
            replyCount.setAlpha(1 - alpha);
            divider.setAlpha(1 - alpha);
            showRepliesText.setAlpha(alpha);
        }
    }

    private void setUpRecyclerView() {
        recyclerView = new WRecyclerView(getContext());
        recyclerView.setId(R.id.browser_reply_recycler_view);
        if (feed != null) {
            replyAdapter = new ReplyAdapter(WCore.getWhispers(getContext(), feed, false));
        } else {
            replyAdapter = new ReplyAdapter(null);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(replyAdapter);
        layoutManager = new WLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(isTablet ? R.dimen.reply_container_height_tablet : R.dimen.reply_container_height));
        recyclerView.setLayoutParams(lp);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only horizontal movement is summed; the list scrolls sideways, so dy is not
                // used.
                scrollOffset += dx;
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = replyAdapter.getItemCount() ;
                // Position 0 is the leading filler cell, so reply n sits at position n + 1.
                int topIndex = Math.max(firstVisibleItem - 1, 0);
                topVisibleReply = topIndex < replyAdapter.items.size() ? replyAdapter.items.get(topIndex) : null;

                int visibleItemCount = layoutManager.getChildCount();

                // Loads the next page once the visible range comes within SENTINEL_COUNT of the
                // end. With 20 replies there are 22 positions, so a first visible position of 10
                // with 5 visible children gives 15, which meets 22 - 7 and triggers a load.
                if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount - SENTINEL_COUNT) {
                    loadMoreReplies();
                }
            }
        });

        addView(recyclerView);

        // Shares the recycler's layout params, so the empty view is as tall as the row it
        // replaces.
        emptyView = inflate(getContext(), R.layout.browser_reply_recycler_empty_view, null);
        emptyView.setLayoutParams(lp);

        addView(emptyView);
    }

    /**
     * Cancels the current request and empties the list, then points a new feed at the given parent
     * and source whisper. hasMore starts true here. The header update then reloads stored replies
     * instead of fetching, unless the whisper hides its replies or has none.
     */
    public synchronized void showReplies(W whisper, String parentWId) {
        RemoteApi.cancelRequests(requestToken);
        requestToken = new Object();
        if (replyAdapter != null) {
            replyAdapter.items = new ArrayList<>();
            replyAdapter.notifyDataSetChanged();
        }
        feed = new WFeed(W.WType.WReplies);
        feed.setParentWid(parentWId);
        feed.setSourceWid(whisper.wid);
        hasMore = true;
        replyPage = 0;
        loading = false;

        updateHeader(whisper, false);
    }

    /**
     * Same reset as showReplies, but with no parent id, the scroll offset back at 0 and hasMore
     * false. When the whisper has replies, the header update starts a server fetch of the first
     * page.
     */
    public synchronized void setParentWhisper(W whisper) {
        RemoteApi.cancelRequests(requestToken);
        requestToken = new Object();
        if (replyAdapter != null) {
            replyAdapter.items = new ArrayList<>();
            replyAdapter.notifyDataSetChanged();
        }
        feed = new WFeed(W.WType.WReplies);
        feed.setSourceWid(whisper.wid);
        hasMore = false;
        replyPage = 0;
        loading = false;
        scrollOffset = 0;

        updateHeader(whisper, true);
    }

    /**
     * When replies are hidden, all three views are hidden. With a positive count, the header shows
     * the count and the swipe text with a caret on each side, the list is shown, and loading
     * starts. With zero or fewer replies, the empty view replaces the list and nothing is loaded.
     * The flag selects a server fetch when true or a reload of stored replies when false.
     */
    private void updateHeader(W whisper, boolean showEmptyViewIfEmpty) {
        if (whisper.hideReplies) {
            headerView.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
        } else {
            if (whisper.replies > 0) {
                replyCount.setText(getResources().getString(R.string.replies_header, whisper.replies));
                showRepliesText.setText(getResources().getQuantityString(R.plurals.browser_replies_container_header_swipe_up_text, whisper.replies, whisper.replies));
                showRepliesText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.swipe_up_carot), null,
                        getResources().getDrawable(R.drawable.swipe_up_carot), null);
                headerView.setVisibility(VISIBLE);
                recyclerView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);

                if (showEmptyViewIfEmpty) {
                    loadReplies();
                } else {
                    refreshReplies();
                }
            } else {
                replyCount.setText(getResources().getString(R.string.replies_header, 0));
                showRepliesText.setText(getResources().getString(R.string.browser_replies_container_header_no_replies_text));
                showRepliesText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                headerView.setVisibility(VISIBLE);
                recyclerView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Skipped while another load is running. It passes true as the reset argument, where
     * loadMoreReplies passes false.
     */
    private synchronized void loadReplies() {
        if (!loading) {
            loading = true;
            RemoteApi.cancelRequests(requestToken);
            requestToken = new Object();
            WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), true, feed.getFeedKind(), this, requestToken);
        }
    }

    private void loadMoreReplies() {
        // Requires no load in flight, a non-empty last page, and more pages reported by the feed
        // itself.
        if (!loading && hasMore && feed.hasMorePages()) {
            RemoteApi.cancelRequests(requestToken);
            loading = true;
            requestToken = new Object();
            WhisperRemoteClient.fetchWithReset(feed.getPath(), feed.getQueryParams(), false, feed.getFeedKind(), this, requestToken);
        }
    }

    @Override
    public void onComplete(int requestType, boolean success, Bundle result) {
        // The request type is an index into WType; out-of-range values and types other than
        // WReplies are ignored.
        if (requestType < W.WType.values().length) {
            switch (W.WType.values()[requestType]) {
                case WReplies:
                    if (success) {
                        // Parsed before the reset check, so hasMore reflects this page even when
                        // the list is reloaded from storage.
                        ArrayList<W> replies = feed.parseResponse(result);
                        if (result.containsKey("reset") && result.getBoolean("reset")) {
                            refreshReplies();
                        } else {
                            replyAdapter.appendItems(replies);
                        }
                        hasMore = (replies != null) && !replies.isEmpty();
                    } else {
                        Analytics.trackEvent("failed to load replies", new BasicNameValuePair[0]);
                        Logger2.d(TAG, "onComplete - REPLIES failed");
                    }
                    // Cleared whether or not the request succeeded, so a failed page can be
                    // retried on the next scroll.
                    loading = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the feed's stored whispers off the main thread and replaces the adapter list on the
     * main thread in onPostExecute. The feed field is read when the task runs, so if a new feed
     * was swapped in meanwhile, that feed is the one loaded.
     */
    private void refreshReplies() {
        new AsyncTask<Void, Void, ArrayList<W>>() {
            @Override
            protected ArrayList<W> doInBackground(Void... params) {
                return WCore.getWhispers(Whisper.getAppContext(), feed, false);
            }

            @Override
            protected void onPostExecute(ArrayList<W> wPosts) {
                deliverResults(wPosts);
            }

            protected void deliverResults(ArrayList<W> wPosts) {
                super.onPostExecute(wPosts);
                replyAdapter.setItems(wPosts);
            }
        }.execute();
    }

    /**
     * Scrolls by dx at once if the adapter already has more than targetCount positions, and
     * otherwise retries every 100 ms. The counter is checked before it is raised, so the runnable
     * checks 22 times, about 2.2 seconds, before dropping the scroll. The position count includes
     * the two spacer cells.
     */
    public void scrollWhenLoaded(final int dx, final int targetCount) {
        if (recyclerView.getAdapter().getItemCount() > targetCount) {
            recyclerView.scrollBy(dx, 0);
        } else {
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getAdapter().getItemCount() > targetCount) {
                        scrollAttempts = 0;
                        recyclerView.scrollBy(dx, 0);
                    } else if (scrollAttempts > maxScrollAttempts) {
                        scrollAttempts = 0;
                    } else {
                        scrollAttempts++;
                        postDelayed(this, 100);
                    }
                }
            };
            postDelayed(pendingScroll, 100);
        }
    }

    public int getHeaderContainerHeight() {
        return headerHeight;
    }

    class ReplyAdapter extends RecyclerView.Adapter<ReplyHolder> {

        /**
         * Replies in display order; adapter position n shows items[n - 1] because of the leading
         * spacer.
         */
        ArrayList<W> items = new ArrayList<>();

        public ReplyAdapter(ArrayList<W> whispers) {
            super();

            if (whispers != null && !whispers.isEmpty()) {
                items.addAll(whispers);
            }
        }

        @Override
        public ReplyHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final ReplyHolder holder, final int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                //1st and last cell is just empty view
                return 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing at all, not even the spacers; 3 replies give 5
            // positions, with spacers at 0 and 4.
            return !items.isEmpty() ? items.size() + 2 : 0; //add 1st and last cell for padding
        }

        public ReplyHolder createItem(ViewGroup parent, int viewType) {
            ReplyHolder holder;
            if (viewType == 1) {
                View v = new View(BrowserReplyContainer.this.getContext());
                // Spacer cells are as wide as the side margin and fill the row height, keeping the
                // first and last replies off the edges.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(getResources().getDimensionPixelSize(R.dimen.browser_list_side_margin), ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(lp);
                holder = new ReplyHolder(v);
            } else {
                WReplyWhisperCell cell = new WReplyWhisperCell(parent.getContext(), null);
                cell.getLayoutParams().width = isTablet ? getResources().getDimensionPixelSize(R.dimen.whisper_reply_cell_image_width_tablet) :
                        getResources().getDimensionPixelSize(R.dimen.whisper_reply_cell_image_width);
                holder = new ReplyHolder(cell);
            }
            return holder;
        }

        public void bindItem(ReplyHolder holder, int position) {
            if (position == 0 || position == getItemCount() - 1) {
                //do nothing, 1st and last cell is simply empty
            } else {
                holder.bind(items.get(position - 1));
            }
        }

        /**
         * Takes the given list itself as the backing list, so later appendItems calls add into
         * that same list; null gives an empty list.
         */
        public void setItems(ArrayList<W> whispers) {
            if (whispers != null) {
                items = whispers;
            } else {
                items = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        public void appendItems(ArrayList<W> whispers) {
            if (items != null && whispers != null) {
                int start = items.size();
                // The first row adds 1 for the leading spacer, so with 5 replies new items start
                // at position 6. An empty list inserts from 0 and also announces the two new
                // spacers.
                int count = items.isEmpty() && !whispers.isEmpty() ? whispers.size() + 2 : whispers.size();
                if (start > 0){
                    //recycler view starts with an empty filler cell
                    start++;
                }
                items.addAll(whispers);
                // With 5 replies and 3 new ones, start becomes 6 and the insert covers positions 6
                // to 8, moving the trailing spacer to 9.
                notifyItemRangeInserted(start, count);
            }
        }
    }

    private class ReplyHolder extends RecyclerView.ViewHolder {
        public ReplyHolder(View v) {
            super(v);
        }

        public void bind(W w) {
            // Spacers are plain Views, so binding skips them; reply cells receive the current feed
            // and then the reply.
            if (itemView instanceof WCell) {
                ((WCell)itemView).setwFeed(feed);
                ((WCell)itemView).setW(w);
            }
        }
    }
}
