/*
 * Shows a feed's subscribers as a numbered, paged list under a header, with pull-to-refresh on the
 * list and on an empty view shown when nothing comes back. setWFeed stores the feed and calls
 * refresh, which requests the first page without a scroll id and replaces the adapter's rows.
 * Scrolling near the end calls loadMore, which passes the scroll id saved by the last parse and
 * appends the new rows. The loading flag allows only one request at a time, and hasMore stops
 * paging once a page comes back empty.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.data.SortComparator;
import sh.whisper.data.WFeed;
import sh.whisper.fragments.ProfileFragment;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;

public class WFeedSubscribersView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "WFeedSubscribersFragment";
    /**
     * Used only as the distance-from-end threshold in the scroll prefetch check.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout emptyRefreshLayout;
    private RecyclerView recyclerView;

    private WFeed feed;

    private SubscribersAdapter adapter;

    /**
     * loading blocks overlapping requests. hasMore is cleared by an empty page and set again by a
     * refresh that returns rows. scrollId is the paging cursor that parseSubscribers writes.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private String scrollId = null;

    private ForegroundColorSpan dividerSpan;

    public WFeedSubscribersView(Context context) {
        super(context);

        initViews();
    }

    public WFeedSubscribersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public WFeedSubscribersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WFeedSubscribersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    /**
     * Parses a response body into subscribers and, as a side effect, stores its scroll_id for the
     * next loadMore. An empty payload gives an empty list, as does a missing scroll_id or users
     * key, which is logged to Crashlytics. If a users entry is not an object, the rows parsed so
     * far come back unsorted. Sorting applies only within one page, so appended pages are not
     * merged into the earlier order.
     */
    private ArrayList<Subscriber2> parseSubscribers(String payload) {
        ArrayList<Subscriber2> list = new ArrayList<Subscriber2>();

        try {
            if (TextUtils.isEmpty(payload))
                return list;

            JSONObject data = new JSONObject(payload);

            scrollId = data.getString("scroll_id");

            JSONArray chats = data.getJSONArray("users");

            if (chats.length() > 0) {
                for (int i = 0; i < chats.length(); i++) {
                    list.add(new Subscriber2(chats.getJSONObject(i)));
                }

                Collections.sort(list, new SortComparator());
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Inflates the layout into this view and wires both refresh layouts to onRefresh. If no
     * inflater is available, every view field stays null.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.feed_subscribers_view, this);

            emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_empty_view);
            emptyRefreshLayout.setOnRefreshListener(this);
            emptyRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.WPurple_v5));

            setupPTR(emptyRefreshLayout);

            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.WPurple_v5));

            setupPTR(refreshLayout);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            // Recycler view padding
            int size = getResources().getDimensionPixelSize(R.dimen.subscribers_recycler_view_size_padding);
            recyclerView.setPadding(size, 0, size, 0);

            recyclerView.setLayoutManager(new WLinearLayoutManager(getContext()));

            adapter = new SubscribersAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = adapter.getItemCount();

                        // The item count includes the header. Prefetch starts once the last
                        // visible position is within PAGE_SIZE of the end, and only when there are
                        // more than PAGE_SIZE items. For example, 41 items trigger from position
                        // 21, while a first page of 19 or fewer subscribers never pages.
                        if (totalItemCount > PAGE_SIZE && lastVisibleItemPosition >= totalItemCount - PAGE_SIZE) {
                            loadMore();
                        }
                    }
                }
            });

            // One instance colours the separator bar in every row's subtitle.
            dividerSpan = new ForegroundColorSpan(getResources().getColor(R.color.WLightGrey_v5));
        }
    }

    /**
     * Starts the spinner one diameter above the top, out of sight, and lets it travel to 35 dp
     * converted with the display density; for example, 35 dp at density 3 is 105 px.
     */
    private void setupPTR(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setProgressViewOffset(
                false,
                swipeRefreshLayout.getProgressCircleDiameter() * -1,
                Math.round(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                35,
                                getResources().getDisplayMetrics())
                )
        );
    }

    @Override
    public void onRefresh() {
        // A pull during a running request only stops the spinners: refresh then sees loading set
        // and returns, leaving that request to finish.
        if (loading) {
            refreshLayout.setRefreshing(false);
            emptyRefreshLayout.setRefreshing(false);
        }

        refresh();
    }

    private void refresh() {
        if (!loading) {
            loading = true;

            // A pull has already shown the spinner on its own layout; this covers refreshes
            // started by setWFeed, on whichever layout is visible.
            if (refreshLayout.getVisibility() == VISIBLE) {
                refreshLayout.setRefreshing(true);
            }
            else if (emptyRefreshLayout.getVisibility() == VISIBLE){
                emptyRefreshLayout.setRefreshing(true);
            }

            // A null scroll id asks for the first page. The feed must have been set by setWFeed
            // before any refresh, since its key is read here.
            WhisperRemoteClient.getInstance().fetchSubscribers(feed.getFeedKey(), null, new WRequestListener() {
                @Override
                public void onComplete(int requestType, boolean success, Bundle response) {
                    // The success flag is not consulted: a null response or a body with no
                    // subscribers gives an empty list, which shows the empty view and stops
                    // paging.
                    String payload = response != null ? response.getString("response_body", "") : "";

                    final ArrayList<Subscriber2> list = parseSubscribers(payload);

                    if (list.size() > 0) {
                        hasMore = true;
                        adapter.replaceSubscribers(list);
                        showRefreshLayout();
                    }
                    else {
                        hasMore = false;
                        showEmptyView();
                    }

                    loading = false;
                    refreshLayout.setRefreshing(false);
                    emptyRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    private void loadMore() {
        if (!loading && hasMore) {
            loading = true;

            // Sends the scroll id left by the previous parse; parsing this response overwrites it
            // with the next cursor.
            WhisperRemoteClient.getInstance().fetchSubscribers(feed.getFeedKey(), scrollId, new WRequestListener() {
                @Override
                public void onComplete(int requestType, boolean success, Bundle response) {
                    String payload = response != null ? response.getString("response_body", "") : "";
                    final ArrayList<Subscriber2> list = parseSubscribers(payload);

                    if (list.size() > 0) {
                        adapter.appendSubscribers(list);
                    }
                    else {
                        // An empty or unparsable page ends paging until a refresh that returns
                        // rows sets hasMore again.
                        hasMore = false;
                    }

                    loading = false;
                }
            });
        }
    }

    private void showEmptyView() {
        emptyRefreshLayout.setVisibility(VISIBLE);
        refreshLayout.setVisibility(GONE);
    }

    private void showRefreshLayout() {
        emptyRefreshLayout.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * If a request is already running, this only swaps the stored feed, because refresh returns
     * without fetching.
     */
    public void setWFeed(WFeed feed) {
        this.feed = feed;

        refresh();
    }

    /**
     * One entry of the users array. The opt getters turn missing string keys into empty strings
     * and a missing sort into 0; getSort is the value SortComparator orders by.
     */
    private class Subscriber2 implements SortComparator.Sortable {
        public static final String FOUNDER_ROLE = "founder";

        private String nickname;
        private String age;
        private String gender;
        private String role;
        private String puid;
        private long sortValue;
        private String location;

        public Subscriber2(JSONObject data) {
            nickname = data.optString("nickname");
            age = data.optString("age");
            gender = data.optString("gender");
            location = data.optString("location");
            sortValue = data.optLong("sort");
            puid = data.optString("puid");
            role = data.optString("role");
        }

        @Override
        public long getSort() {
            return sortValue;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRole() {
            return role;
        }

        /**
         * Gives an empty label when age is empty or contains none; otherwise the value goes
         * through ProfileFragment.MyAge.
         */
        public String getAgeLabel() {
            return !TextUtils.isEmpty(age) && !age.contains("none") ? ProfileFragment.MyAge.fromAgeNumber(age).getAgeNumber() : "";
        }

        /**
         * 0 means no icon: setCompoundDrawablesWithIntrinsicBounds draws nothing for it, and bind
         * treats it as having no gender to show.
         */
        public int getGenderIconRes() {
            return  "female".equals(gender) ? R.drawable.female_user_icon :
                    "male".equals(gender) ? R.drawable.male_user_icon :
                    "other".equals(gender)? R.drawable.no_gender_user_icon :
                    0;
        }

        public String getLocation() {
            return location;
        }

        public String getPuid() {
            return puid;
        }
    }

    /**
     * Adapter position 0 is a header and subscriber i sits at position i + 1; every index
     * calculation here keeps that offset.
     */
    private class SubscribersAdapter extends RecyclerView.Adapter<SubscriberViewHolder> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private List<Subscriber2> subscribers = new ArrayList<Subscriber2>();
        private LayoutInflater inflater;

        public SubscribersAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void appendSubscribers(List<Subscriber2> subscribers) {
            if (subscribers != null && subscribers.size() > 0) {
                // Add 1 to original size in order to compensate for header
                int originalSize = this.subscribers.size() + 1;
                this.subscribers.addAll(subscribers);

                // For example, with 20 rows already held, a page of 20 is announced as inserted at
                // positions 21 to 40.
                notifyItemRangeInserted(originalSize, subscribers.size());
            }
        }

        public void replaceSubscribers(List<Subscriber2> subscribers) {
            // Adopts the given list itself, so later appends grow that same list.
            this.subscribers = subscribers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Add 1 for header at the top
            return subscribers.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public SubscriberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header is built in code, so its holder finds none of the cell views and its
            // fields stay null; onBindViewHolder therefore skips bind for it.
            return viewType == VIEW_TYPE_HEADER ?
                    new SubscriberViewHolder(createHeaderView(parent.getContext())) :
                    new SubscriberViewHolder(inflater.inflate(R.layout.feed_subscriber_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(SubscriberViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                holder.bind(subscribers.get(position - 1), position);
            }
        }

        private View createHeaderView(Context context) {
            LinearLayout view = new LinearLayout(context);

            view.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.setOrientation(LinearLayout.VERTICAL);
            view.setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.vertical_divider));
            view.setShowDividers(LinearLayout.SHOW_DIVIDER_END);

            WTextView textView = new WTextView(context);

            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The header text is chosen once, when the view is created, from the feed type at that
            // moment; a null feed gets the tribe text.
            textView.setText(
                    feed != null && "school".equals(feed.getFeedType()) ?
                            R.string.subscribers_header_school :
                            R.string.subscribers_header_tribe
            );
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.WDarkGrey_v5));
            textView.setGravity(Gravity.CENTER);
            textView.setStyle(WTextView.FontStyle.MEDIUM);

            int padding = getResources().getDimensionPixelOffset(R.dimen.subscribers_header_padding);
            textView.setPadding(0, padding, 0, padding);

            view.addView(textView);

            return view;
        }
    }

    private class SubscriberViewHolder extends RecyclerView.ViewHolder {
        private WTextView titleView;
        private WTextView subtitleView;
        private WTextView founderLabelView;

        public SubscriberViewHolder(View itemView) {
            super(itemView);

            titleView = (WTextView) itemView.findViewById(R.id.cell_title);
            subtitleView = (WTextView) itemView.findViewById(R.id.cell_subtitle);
            founderLabelView = (WTextView) itemView.findViewById(R.id.cell_founder_label);
        }

        /**
         * index is the adapter position, which the header offsets, so numbering starts at 1: the
         * subscriber at position 1 is shown as "1." followed by the nickname.
         */
        public void bind(Subscriber2 subscriber, int index) {
            // A GONE label lets the cell give the title its full width.
            founderLabelView.setVisibility(Subscriber2.FOUNDER_ROLE.equals(subscriber.getRole()) ? VISIBLE : GONE);

            titleView.setText(String.format("%1$d. %2$s", index, subscriber.getNickname()));
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(subscriber.getGenderIconRes(), 0, 0, 0);

            boolean hasAge = !TextUtils.isEmpty(subscriber.getAgeLabel());
            boolean hasLocation = !TextUtils.isEmpty(subscriber.getLocation());

            if (hasAge && hasLocation) {
                subtitleView.setText(buildSubtitle(subscriber.getAgeLabel(), subscriber.getLocation()));
            }
            else if (hasAge) {
                subtitleView.setText(subscriber.getAgeLabel());
            }
            else if (hasLocation) {
                subtitleView.setText(subscriber.getLocation());
            }
            else {
                subtitleView.setText("");
            }

            boolean show = hasAge || hasLocation || subscriber.getGenderIconRes() != 0;

            // INVISIBLE rather than GONE keeps the subtitle's space in the row, and a gender icon
            // alone is enough to show it.
            subtitleView.setVisibility(show ? VISIBLE : INVISIBLE);
        }

        private SpannableStringBuilder buildSubtitle(String age, String location) {
            // Non-breaking spaces around the bar keep a line from wrapping at them. The span falls
            // on the bar, two characters after the age, so an age of 25 puts it at index 4.
            String text = String.format("%1$s\u00a0\u00a0|\u00a0\u00a0%2$s", age, location);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int spanPosition = age.length() + 2;

            ssb.setSpan(dividerSpan, spanPosition, spanPosition + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            return ssb;
        }
    }
}
