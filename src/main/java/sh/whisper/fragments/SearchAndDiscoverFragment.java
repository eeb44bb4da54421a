/*
 * Shows a discover screen (stories, featured feeds and categories inside a scroll view) and
 * switches to a search mode. Search mode swaps the nav bar for a search header, hides the scroll
 * view and shows a two-section list of place results and recent searches. Typed text of three or
 * more characters posts a delayed remote suggestion request. Its answer comes back through
 * onComplete, where only place feeds are kept and then shown through the inner adapter. Committing
 * a query or tapping a row dispatches "add_single_feed_view_fragment" with a WFeed and drops back
 * to discover mode. The places and recentSearches lists are shared by the fragment and the
 * adapter, and every change of mode goes through setSearchState.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.whisper.R;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.CategoriesContainer;
import sh.whisper.ui.FeaturedFeedsContainer;
import sh.whisper.ui.StoriesContainer;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

/**
 * Receives EventBus events through event() as a Subscriber, and remote request results through
 * onComplete as a WRequestListener.
 */
public class SearchAndDiscoverFragment extends BaseFragment implements Subscriber, WRequestListener {
    public static final String TAG22 = "SearchAndDiscoverFragment";

    // Delay in MS before a typed query is sent as a search request
    private static final long SEARCH_DELAY_MS = 300;
    /**
     * Cap on the stored recent list: committing a sixth distinct query drops the oldest entry,
     * which is the last one.
     */
    private static final int MAX_RECENT_SEARCHES = 5;

    private CategoriesContainer categoriesContainer;
    private HeaderListView headerListView;
    private SearchResultsAdapter adapter;
    private Drawable searchIconDrawable;
    /**
     * True when onCreate received saved state, so the next onUserVisible reloads content. It is
     * reset there, or in onResume when processRefreshRequests is set.
     */
    private boolean restored;
    private BackNavBar backNavBar;
    private RelativeLayout searchHeaderContainer;
    private WEditText searchEditText;
    private ScrollView scrollView;
    private StoriesContainer storiesContainer;
    private FeaturedFeedsContainer featuredFeedsContainer;

    private List<WFeed> places = new ArrayList<>();    // places search query result
    private List<String> recentSearches = new ArrayList<>();
    private boolean firstSearch = true;
    /**
     * Starts DISABLED, so the discover content shows first. setSearchState ignores a request for
     * the current state, so an early request for DISABLED does nothing.
     */
    private SearchState state = SearchState.DISABLED;

    private enum SearchState {
        DISABLED,
        ENABLED
    }

    /**
     * Only scrolls and toggles visibility; the places and recentSearches lists keep their
     * contents, so callers clear them separately when needed.
     */
    private void setResultsVisible(boolean visible) {
        // Scroll to the top, so the user sees the new list
        // starting from the top.
        headerListView.getListView().smoothScrollToPosition(0);

        if (visible) {
            headerListView.setVisibility(View.VISIBLE);
        }
        else {
            headerListView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the nav bar, search header and edit text and attaches their listeners. It runs from
     * onCreateView before scrollView and headerListView are found, which works because the
     * listeners touch those fields only when they fire.
     */
    private void initViews(View v) {
        backNavBar = (BackNavBar)v.findViewById(R.id.back_nav_bar_discover);
        backNavBar.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setSearchState(SearchState.ENABLED);
            }

        });

        searchHeaderContainer = (RelativeLayout) v.findViewById(R.id.search_nav_header_container);

        // Final so the anonymous TextWatcher below can show or hide it as the text changes.
        final ImageButton ib = (ImageButton) v.findViewById(R.id.search_nav_clear_results_button);

        searchEditText = (WEditText) v.findViewById(R.id.search_nav_edit_text);
        searchEditText.setHint(R.string.search_query_hint);

        View backButton = v.findViewById(R.id.search_nav_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSearchState(SearchState.DISABLED);
            }

        });

        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which reloads recent
                // searches and hides this button.
                searchEditText.setText("");
            }

        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text means no query, so recent searches are read again from preferences to
                // fill the list in place of place results.
                if (s.length() == 0) {
                    // Clear results, because there is no query string.
                    places.clear();
                    recentSearches = WhisperPreferences.getRecentSearchList();
                    adapter.notifyDataSetChanged();
                    headerListView.getListView().smoothScrollToPosition(0);
                    ib.setVisibility(View.GONE);

                } else {
                    ib.setVisibility(View.VISIBLE);
                }

                // Runs for every change, including the empty one; scheduleSearch decides whether
                // to post a request or hide the list.
                scheduleSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of Enter or Search commits. Returning false below leaves the event
                // unconsumed, so the edit text also sees the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER ||
                         keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    String committedText = searchEditText.getText().toString();
                    if (committedText.length() > 0) { // only dispatch non-empty queries.
                        final Bundle args = new Bundle();
                        final WFeed feed = WFeed.createTextSearch(committedText);
                        args.putParcelable("wfeed_key", feed);

                        EventBus.dispatchEvent("add_single_feed_view_fragment", (String) null, args);
                        // Switching to DISABLED clears the edit text, which is why committedText
                        // was read first.
                        setSearchState(SearchState.DISABLED);

                        // save in recent searches
                        ArrayList<String> rs = WhisperPreferences.getRecentSearchList();
                        // Moves a repeated query to the front. With stored [a,b,c,d,e], committing
                        // "c" gives [c,a,b,d,e]; committing "f" gives [f,a,b,c,d,e], and the loop
                        // trims it to [f,a,b,c,d].
                        rs.remove(committedText);
                        rs.add(0, committedText);

                        while (rs.size() > MAX_RECENT_SEARCHES) {
                            rs.remove(rs.size() - 1);
                        }

                        // Only preferences are written here. The recentSearches field picks up the
                        // change the next time search is enabled or the text becomes empty.
                        WhisperPreferences.setRecentSearchesList(rs);
                    }
                }

                return false;
            }

        });
    }

    /**
     * Focus is requested first so the soft keyboard attaches to the search field. getActivity()
     * must be non-null, so this only works while the fragment is attached.
     */
    private void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, 0);
    }

    /**
     * Empties both the in-memory list and the stored one. The list view is hidden only when there
     * are no place results left to show.
     */
    private void clearRecentSearches() {
        recentSearches.clear();
        WhisperPreferences.setRecentSearchesList(recentSearches);
        adapter.notifyDataSetChanged();

        if (places.size() == 0) {
            setResultsVisible(false);
        }

        WhisperAnalytics.trackEvent2("Clear Recent Searches",
                                    new Pair<>("source", "search"));
    }

    /**
     * Drops focus, then hides the keyboard using the search field's window token.
     */
    private void hideKeyboard() {
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Standard factory that stores args as the fragment arguments.
     */
    public static SearchAndDiscoverFragment newInstance(Bundle args) {
        SearchAndDiscoverFragment myFragment = new SearchAndDiscoverFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * A query of three or more characters posts performSearch after SEARCH_DELAY_MS on the edit
     * text's message queue. Each such change posts its own runnable, so typing "abcd" posts
     * searches for "abc" and "abcd". One or two characters do nothing. Empty text hides the list
     * only when there are no recent searches to show.
     */
    private void scheduleSearch(final String query) {
        if (query.length() >= 3) {
            searchEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    performSearch(query);
                }

            }, SEARCH_DELAY_MS);

        } else if (query.length() == 0 && recentSearches.size() == 0) {
            setResultsVisible(false);
        }
    }

    /**
     * Synchronized, and it acts only on a real change of state. ENABLED asks the host over
     * EventBus to hide the bottom bar, and DISABLED asks it to show the bar again.
     */
    private synchronized void  setSearchState(final SearchState newState) {
        if (state != newState) {
            state = newState;

            switch (newState) {
                case ENABLED:
                        backNavBar.setVisibility(View.GONE);
                        searchHeaderContainer.setVisibility(View.VISIBLE);
                        EventBus.publishEvent("hide_bottom_bar");
                        showKeyboard();

                        scrollView.setVisibility(View.GONE);

                        // Clear old results, and show recent searches
                        places.clear();
                        recentSearches = WhisperPreferences.getRecentSearchList();

                        // With no recent searches, the list keeps whatever visibility it already
                        // had, which after a DISABLED transition is hidden.
                        if (recentSearches.size() > 0) {
                            setResultsVisible(true);
                            adapter.notifyDataSetChanged();

                            // Scroll to the top, so the user sees the new list
                            // starting from the top.
                            headerListView.getListView().smoothScrollToPosition(0);
                        }

                        break;

                case DISABLED:
                        backNavBar.setVisibility(View.VISIBLE);
                        searchHeaderContainer.setVisibility(View.GONE);
                        hideKeyboard();
                        // Setting empty text runs onTextChanged, which clears places and reloads
                        // recent searches before the list is hidden on the next line.
                        searchEditText.setText("");
                        setResultsVisible(false);
                        EventBus.publishEvent("show_bottom_bar");
                        scrollView.setVisibility(View.VISIBLE);
                        break;
            }
        }
    }

    /**
     * Loads discover content on the first visible pass or after a restore. Both flags are cleared
     * so later visibility changes do not reload. The null checks cover a call that arrives before
     * onCreateView.
     */
    @Override
    public void onUserVisible() {
        if (firstTimeLoadingFeed || restored) {
            firstTimeLoadingFeed = false;
            restored = false;

            if (storiesContainer != null) {
                storiesContainer.refresh();
            }

            if (featuredFeedsContainer != null) {
                featuredFeedsContainer.refresh();
            }

            if (categoriesContainer != null) {
                categoriesContainer.startLoading();
            }
        }
    }

    /**
     * Back first closes search mode. Only when search is already off does it fall through to
     * handleBackPress.
     */
    @Override
    public synchronized void dispatchBackPressed() {
        if (state == SearchState.ENABLED) {
            setSearchState(SearchState.DISABLED);

        } else {
            handleBackPress();
        }
    }

    /**
     * Acts on just two event names. Other subscribed events reach here and are ignored.
     */
    @Override
    public void event(String event, String target, Bundle data) {
        if ("category_feed_opened".equals(event)) {
            // be sure to cancel search panel
            setSearchState(SearchState.DISABLED);

        } else if ("open_search".equals(event)) {
            // request to open search panel
            setSearchState(SearchState.ENABLED);
        }
    }

    /**
     * Always claims back presses; dispatchBackPressed decides what they do.
     */
    @Override
    public boolean isBackHandled() {
        return true;
    }

    /**
     * Subscribes to the same five event names that onDetach unsubscribes, so the pair must be kept
     * in step.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.subscribe("discover_search_typing", this);
        EventBus.subscribe("discover_search_committed", this);
        EventBus.subscribe("category_feed_opened", this);
        EventBus.subscribe("discover_search_closed", this);
        EventBus.subscribe("open_search", this);
    }

    /**
     * Only completions with what equal to 39 are handled. The state check runs on the calling
     * thread, and the list update is posted to the search field's queue.
     */
    @Override
    public synchronized void onComplete(int what, boolean succeeded, final Bundle data) {
        switch (what) {
            case 39:
                // Results are processed on the main thread, and only while search is enabled.
                if (succeeded && state == SearchState.ENABLED) {
                    searchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can be detached before the posted runnable runs, and
                            // getResources or getActivity would then fail.
                            if (!isAdded()) {
                                return;
                            }

                            List<Parcelable> feeds = Arrays.asList(data.getParcelableArray("ts"));
                            // An empty result array leaves the previous list untouched, so stale
                            // rows stay on screen.
                            if (feeds.size() > 0) {
                                Logger2.d(TAG22, "TOPICS results count = " + feeds.size());
                                // Recent searches are cleared so only the places section appears.
                                // If no result has type "place", both sections end up empty, but
                                // the list is still made visible.
                                recentSearches.clear();
                                places.clear();

                                for (Parcelable pc : feeds) {
                                    WFeed wfd = (WFeed)pc;
                                    if ("place".equals(wfd.getFeedType())) {
                                        places.add(wfd);
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                headerListView.getListView().smoothScrollToPosition(0);
                                setResultsVisible(true);
                            }
                        }
                    });
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any saved state marks the fragment as restored, which forces onUserVisible to reload its
        // containers.
        restored = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_and_discover, container, false);
        // Adds the inherited statusBarHeight to the top padding so content starts below the status
        // bar.
        v.setPadding(v.getPaddingLeft(),
                     v.getPaddingTop() + statusBarHeight,
                     v.getPaddingRight(),
                     v.getPaddingBottom());

        initViews(v);

        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);

        headerListView = (HeaderListView) v.findViewById(R.id.search_list);
        headerListView.setListViewDividerDrawable(null, 0); // remove divider lines between rows

        // The adapter reads the fragment's places and recentSearches fields directly, so it holds
        // no data of its own.
        adapter = new SearchResultsAdapter();
        headerListView.setAdapter(adapter);

        // Loaded once and reused as the left icon of every result row.
        searchIconDrawable = getResources().getDrawable(R.drawable.search_icon_gray);

        storiesContainer = (StoriesContainer) v.findViewById(R.id.stories_container);

        featuredFeedsContainer = (FeaturedFeedsContainer) v.findViewById(R.id.featured_feeds_container);

        categoriesContainer = (CategoriesContainer) v.findViewById(R.id.categories_container);

        return v;
    }

    @Override
    public void onDetach() {
        // Removes the subscriptions made in onAttach so the bus does not call back into a detached
        // fragment.
        super.onDetach();
        EventBus.unsubscribe("discover_search_typing", this);
        EventBus.unsubscribe("discover_search_committed", this);
        EventBus.unsubscribe("category_feed_opened", this);
        EventBus.unsubscribe("discover_search_closed", this);
        EventBus.unsubscribe("open_search", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes only when processRefreshRequests is set. Categories use retryLoadIfNeeded() here but
        // startLoading() in onUserVisible.
        if (processRefreshRequests && storiesContainer != null) {
            storiesContainer.refresh();
        }

        if (processRefreshRequests && featuredFeedsContainer != null) {
            featuredFeedsContainer.refresh();
        }

        if (processRefreshRequests && categoriesContainer != null) {
            categoriesContainer.retryLoadIfNeeded();
        }

        // If processRefreshRequests is not set, restored stays true and onUserVisible still
        // reloads the containers later.
        if (restored && processRefreshRequests) {
            restored = false;
        }
    }

    /**
     * Records the query in analytics, then asks for suggestions of type "place" with this fragment
     * as the listener, so the results arrive in onComplete.
     */
    protected void performSearch(final String query) {
        if (firstSearch) {
            firstSearch = false;
        }

        WhisperAnalytics.trackEvent2("Feed Search",
                                     new Pair<>("search_term", query));

        WhisperRemoteClient.getInstance().suggestFeeds(query, null, this, "place");
    }

    /**
     * Two fixed sections: 0 is places (WFeed) and 1 is recent searches (String). A section's
     * header is shown only when that section has rows.
     */
    public class SearchResultsAdapter extends SectionAdapter {
        private static final String RESULT_TAG = "RT_RESULT";
        private static final String SECTION_TAG = "SECTION";
        private static final String ROW_TAG = "ROW";

        @Override
        public int numberOfSections() {
            return 2;
        }

        @Override
        public int numberOfRows(int section) {
            switch (section) {
                case 0:     // places
                            return places.size();

                case 1:     // recent searches
                            return recentSearches.size();

                default:    return 0;
            }
        }

        /**
         * The row type depends on the section, and getRowView relies on this to pick the WFeed
         * title or the plain string.
         */
        @Override
        public Object getRowItem(int section, int row) {
            switch (section) {
            case 0: return places.get(row);
            case 1: return recentSearches.get(row);
            default: return null;
        }
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            switch (section) {
            case 0: return places.size() > 0;
            case 1: return recentSearches.size() > 0;
            default: return false;
        }
        }

        /**
         * A recycled view is reused only if it is tagged ROW under TAG_VIEW, because the list also
         * recycles header views built from another layout.
         */
        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            View resultRow = convertView;

            if (convertView == null || !ROW_TAG.equals(convertView.getTag(R.id.TAG_VIEW))) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                resultRow = inflater.inflate(getResources().getLayout(R.layout.search_row), null);
                resultRow.setTag(R.id.TAG_VIEW, ROW_TAG);
            }

            String text = WFeed.class.isInstance((getRowItem(section, row)))
                          ? ((WFeed) getRowItem(section, row)).getTitle()
                          : (String) getRowItem(section, row);
            WTextView rowTextView = (WTextView)resultRow.findViewById(R.id.row_text);
            rowTextView.setStyle(WTextView.FontStyle.MEDIUM);

            rowTextView.setText(text);
            rowTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // This tag is what onRowItemClick checks before acting, so every row built here is
            // clickable.
            resultRow.setTag(R.id.TAG_SHOW_MORE, RESULT_TAG);

            rowTextView.setCompoundDrawablesWithIntrinsicBounds(searchIconDrawable, null, null, null);
            rowTextView.setHeight(getResources().getDimensionPixelSize(R.dimen.search_result_row_height));

            return resultRow;
        }

        /**
         * A place row opens that place feed. A recent row builds a text search feed, as the Enter
         * key does, but does not reorder the stored list. The recent text is read before
         * setSearchState, because DISABLED clears the edit text, and that reloads recentSearches
         * from preferences.
         */
        @Override
        public void onRowItemClick(AdapterView<?> parent,
                                   View view,
                                   int section,
                                   int row,
                                   long id) {
            super.onRowItemClick(parent, view, section, row, id);

            if (RESULT_TAG.equals(view.getTag(R.id.TAG_SHOW_MORE))) {
                Bundle args = new Bundle();

                switch (section) {
                    case 0:         // open wfeed detail of selected place
                                    WFeed placeFeed = places.get(row);
                                    args.putParcelable("wfeed_key", placeFeed);
                                    setSearchState(SearchState.DISABLED);
                                    EventBus.dispatchEvent("add_single_feed_view_fragment", null, args);
                                    break;
                    case 1:         // search again with the selected recent query
                                    String recentSearchText = recentSearches.get(row);
                                    setSearchState(SearchState.DISABLED);
                                    args.putParcelable("wfeed_key", WFeed.createTextSearch(recentSearchText));
                                    EventBus.dispatchEvent("add_single_feed_view_fragment", null, args);
                                    WhisperAnalytics.trackEvent2("Feed Search Recent",
                                        new Pair<>("search_term", recentSearchText));
                                    break;
                }
            }
        }

        /**
         * Reuses only views tagged SECTION under TAG_VIEW. Every header gets the clear-all
         * listener, but the link is visible only for the recent searches section.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View sectionHeader = convertView;

            if (convertView == null || !SECTION_TAG.equals(convertView.getTag(R.id.TAG_VIEW))) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                sectionHeader = inflater.inflate(getResources().getLayout(R.layout.search_header), null);
                sectionHeader.setTag(R.id.TAG_VIEW, SECTION_TAG);
            }

            WTextView sectionHeaderName = (WTextView)sectionHeader.findViewById(R.id.header_name);
            sectionHeaderName.setStyle(WTextView.FontStyle.MEDIUM);

            WTextView sectionHeaderResults = (WTextView)sectionHeader.findViewById(R.id.header_results);
            sectionHeaderResults.setStyle(WTextView.FontStyle.MEDIUM);

            WTextView sectionHeaderClearAll = (WTextView)sectionHeader.findViewById(R.id.header_clear_all);
            sectionHeaderClearAll.setStyle(WTextView.FontStyle.MEDIUM);
            sectionHeaderClearAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearRecentSearches();
                }

            });

            switch (section) {
                case 0:                 // places
                                        sectionHeaderName.setText(R.string.search_places_title);
                                        // places.size() both selects the plural form and fills its
                                        // number, so three places select the form for three and
                                        // are formatted with 3.
                                        sectionHeaderResults.setText(getResources().getQuantityString(R.plurals.search_results,
                                                                                                      places.size(),
                                                                                                      places.size()));
                                        sectionHeaderResults.setVisibility(View.VISIBLE);
                                        sectionHeaderClearAll.setVisibility(View.GONE);
                                        break;

                case 1:                 // recent searches
                                        sectionHeaderName.setText(R.string.search_recent_searches_title);
                                        sectionHeaderResults.setVisibility(View.GONE);
                                        sectionHeaderClearAll.setVisibility(View.VISIBLE);
                                        break;
            }

            sectionHeaderName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            sectionHeaderResults.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            sectionHeaderClearAll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            sectionHeaderName.setHeight(getResources().getDimensionPixelSize(R.dimen.search_header_row_height));
            sectionHeaderResults.setHeight(getResources().getDimensionPixelSize(R.dimen.search_header_row_height));
            sectionHeaderClearAll.setHeight(getResources().getDimensionPixelSize(R.dimen.search_header_row_height));

            // Clears any click listener left on a recycled header, so taps on the header area
            // itself do nothing.
            sectionHeader.setOnClickListener(null);

            return sectionHeader;
        }

        /**
         * Reports every position as enabled, headers included.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }

}
