/*
 * Shows a scrollable list of places the user can tag, lets one row be checked, and reports the
 * choice to a parent fragment or the activity. onCreateView draws rows at once from JSON cached in
 * WhisperPreferences and, unless a saved state says places already arrived, asks the server for
 * places; onComplete redraws the rows from the response and then tells the listener that loading
 * finished. populatePlaces rebuilds the rows through insertFeedRow, which may post selectFeedView
 * for a row that should start checked. selectFeedView unchecks the previously checked row, checks
 * the new one, loads that place's header image and notifies the listener. The nearby and tribe
 * rows are remembered so callers can get their on-screen rectangles.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.FeedGroup;
import sh.whisper.data.SortComparator;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.RemoteApi;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.RoundedImageView;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

/**
 * Server results arrive through the WRequestListener callback onComplete; the Subscriber event
 * method does nothing here.
 */
public class FeedTaggerFragment extends BaseFragment implements Subscriber, WRequestListener {

    public static final String TAG20 = "FeedTaggerFragment";
    public static final String SOURCE_AUTOCOMPLETE = "autocomplete";
    public static final String SOURCE_SIGNIFICANT = "significant";
    private static final String CREATE_PLACES_RECEIVED_KEY = "create_places_received";
    private static final float HEADER_ASPECT_RATIO = 2.7835052F;
    private LayoutInflater inflater;
    private LinearLayout placesLayout;
    /**
     * Set only when the arguments' default place came with the autocomplete source; it decides the
     * selection source and may be added as a top row.
     */
    private WFeed autocompletePlace;
    private WFeed defaultPlace;
    private WFeed selectedFeed;
    private OnPlaceSelectedListener listener;
    /**
     * The row whose check icon is currently on; selectFeedView turns its icon off before checking
     * another row.
     */
    private View checkedView;
    /**
     * Either SOURCE_AUTOCOMPLETE or SOURCE_SIGNIFICANT once a row has been selected, null before
     * that.
     */
    private String selectionSource;
    private ImageView headerImage;
    private String sourceFeedId;

    /**
     * Counts rows added from the server sections in the last parse; the top row inserted for the
     * default or autocomplete place is not counted.
     */
    private int poiCount;
    private View nearbyView;
    private View tribeView;
    /**
     * The feed type of the first row whose type equals "tribe" ignoring case, passed to the
     * listener when loading finishes.
     */
    private String tribeType;
    private ScrollView scrollView;
    /**
     * True once a server response has been parsed; it is saved so a recreated fragment skips the
     * request.
     */
    private boolean placesLoaded;

    /**
     * All rows share this listener; each row's tag holds its WFeed, which selectFeedView reads
     * back.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            selectFeedView(view);
        }
    };


    public FeedTaggerFragment() {
    }

    /**
     * Appends the row before the layout's trailing child, which rows never move past.
     */
    private void addFeedRow(final WFeed feed, boolean hasDivider, boolean reselectChecked) {
        insertFeedRow(feed, hasDivider, reselectChecked, -1);
    }

    /**
     * An index of zero or more inserts at that position; any negative index appends before the
     * last child of placesLayout, which stays last because removeFeedRows also leaves it in place.
     */
    private void insertFeedRow(final WFeed feed, boolean hasDivider, boolean reselectChecked, int index) {
        View itemView = inflater.inflate(R.layout.places_tagger_list_view_item, placesLayout, false);
        itemView.setTag(feed);
        itemView.setOnClickListener(itemClickListener);
        RoundedImageView placeIcon = ((RoundedImageView)itemView.findViewById(R.id.image_view_place_icon));
        ImageView checked = ((ImageView)itemView.findViewById(R.id.image_view_checked));
        WTextView txtName = ((WTextView) itemView.findViewById(R.id.text_view_name));
        WTextView txtAddress = ((WTextView) itemView.findViewById(R.id.text_view_address));

        if (!TextUtils.isEmpty(feed.getListImageUrl())) {
            Whisper.picasso.load(feed.getListImageUrl())
                    .fit()
                    .error(R.drawable.tribe_feed_icon)
                    .into(placeIcon);
        }

        txtName.setText(feed.getTitle());
        // Always show the school text for Schools
        if ("school".equals(feed.getFeedType())) {
            txtAddress.setText(getString(R.string.school_tagger_text));
            txtAddress.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(feed.getAddress())) {
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setText(feed.getAddress());
            txtAddress.setVisibility(View.VISIBLE);
        }

        if (hasDivider) {
            itemView.findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.divider_line).setVisibility(View.GONE);
        }

        if (index >= 0) {
            placesLayout.addView(itemView, index);
        } else {
            placesLayout.addView(itemView, placesLayout.getChildCount() - 1);
        }

        // When reselectChecked is true (rows drawn from cached JSON), only a key match with
        // defaultPlace checks the row. Otherwise a row the server marks preselected is checked
        // when there is no default place or the default has an empty key, and failing that a key
        // match with defaultPlace checks it.
        View toSelect = null;
        if (reselectChecked) {
            if ((defaultPlace == null || !feed.getFeedKey().equals(defaultPlace.getFeedKey()))) {
                checked.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
            } else {
                checked.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                toSelect = itemView;
            }
        } else {
            if (feed.isPreselected() && (defaultPlace == null || TextUtils.isEmpty(defaultPlace.getFeedKey()))) {
                checked.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                toSelect = itemView;
            }
            else if (defaultPlace == null || !feed.getFeedKey().equals(defaultPlace.getFeedKey())) {
                checked.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
            } else {
                checked.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                toSelect = itemView;
            }
        }

        // Selection is posted rather than done at once, so it runs after the current rebuild
        // finishes; if several rows qualify, each posted call unchecks the one before, leaving the
        // last one checked.
        if (toSelect != null) {
            final View selectedRow = toSelect;
            placesLayout.post(new Runnable() {
                @Override
                public void run() {
                    selectFeedView(selectedRow);
                }
            });
        }

        // The nearby row is matched by feed key and the tribe row by feed type; only the first
        // tribe row is kept until populatePlaces clears both references.
        if ("nearby".equalsIgnoreCase(feed.getFeedKey())) {
            nearbyView = itemView;
        } else if (tribeView == null && "tribe".equalsIgnoreCase(feed.getFeedType())) {
            tribeView = itemView;
            tribeType = feed.getFeedType();
        }
    }


    private void addSectionHeader(String title) {
        View itemView = inflater.inflate(R.layout.places_tagger_list_view_header, placesLayout, false);
        TextView txtLabel = ((TextView) itemView.findViewById(R.id.text_view_name));

        txtLabel.setText(title);
        placesLayout.addView(itemView, placesLayout.getChildCount() - 1);
    }

    /**
     * Converts the view's bounds from parent coordinates to fragment-root coordinates by adding
     * the x and y of each ancestor up to and including the root. A rectangle ending below the root
     * is shifted up with its height kept: a bottom of 1200 with a root bottom of 1000 moves top up
     * by 200 and sets bottom to 1000.
     */
    private RectF getViewRect(View view) {
        View root = getView();
        RectF r = null;
        if (view != null) {
            r = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            View parentView;
            if (View.class.isInstance(view.getParent())) {
                parentView = (View)view.getParent();
            } else {
                parentView = null;
            }
            while (parentView != null) {
                float offsetX = parentView.getX();
                float offsetY = parentView.getY();

                r.left += offsetX;
                r.top += offsetY;
                r.right += offsetX;
                r.bottom += offsetY;

                if (parentView.equals(root)) {
                    break;
                }

                if (View.class.isInstance(parentView.getParent())) {
                    parentView = (View)parentView.getParent();
                } else {
                    parentView = null;
                }
            }
        }

        if (r.bottom > root.getBottom()) {
            r.top -= (r.bottom - root.getBottom());
            r.bottom = root.getBottom();
        }

        return r;
    }

    /**
     * Removes every child except the last, counting down so the remaining indexes stay valid; with
     * 5 children it removes indexes 3 down to 0.
     */
    private void removeFeedRows() {
        for (int i = placesLayout.getChildCount() - 2; i >= 0; i--) {
            placesLayout.removeViewAt(i);
        }
    }

    public static FeedTaggerFragment newInstance(Bundle args) {
        FeedTaggerFragment fragment = new FeedTaggerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls only downward, and only when the row's bottom lies below the visible area: a bottom
     * of 1500 in an 800 px scroll view gives 700, so from scrollY 200 it scrolls to 700, while
     * from scrollY 900 nothing moves.
     */
    private void scrollToView(View view) {
        int scrollY = scrollView.getScrollY();
        int selectedOffset = view.getBottom() - scrollView.getHeight();
        if (selectedOffset > scrollY) {
            scrollView.smoothScrollTo(0, selectedOffset);
        }
    }

    /**
     * Does nothing once the fragment is not added. The source is autocomplete when the chosen key
     * equals autocompletePlace's key, significant otherwise; the listener hears of it before the
     * header image starts loading, and the header keeps its previous image when the place has no
     * header URL.
     */
    private synchronized void selectFeedView(View view) {
        if (!isAdded()) {
            return;
        }
        if (checkedView != null) {
            ((ImageView) checkedView.findViewById(R.id.image_view_checked)).setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
        }

        checkedView = view;
        ((ImageView) checkedView.findViewById(R.id.image_view_checked)).setImageDrawable(getResources().getDrawable(R.drawable.checked));
        // Auto-scrolling waits until the preference says the create tagger tutorial has been
        // shown.
        if (WhisperPreferences.hasShownCreateTaggerTutorial()) {
            scrollToView(view);
        }

        selectedFeed = (WFeed)view.getTag();

        if (autocompletePlace != null && autocompletePlace.getFeedKey().equals(selectedFeed.getFeedKey())) {
            selectionSource = SOURCE_AUTOCOMPLETE;
        } else {
            selectionSource = SOURCE_SIGNIFICANT;
        }
        listener.onFeedSelected(selectedFeed, selectionSource);
        if (!TextUtils.isEmpty(selectedFeed.getTaggerHeaderImageUrl())) {
            Whisper.picasso
                    .load(selectedFeed.getTaggerHeaderImageUrl())
                    .fit()
                    .centerCrop()
                    .into(headerImage);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment implementing OnPlaceSelectedListener wins; otherwise the activity must
        // implement it, and a failed cast is rethrown with a message naming the activity.
        try {
            Fragment parentFragment = getParentFragment();

            if (parentFragment != null && OnPlaceSelectedListener.class.isInstance(parentFragment)) {
                listener = (OnPlaceSelectedListener) parentFragment;
            }
            else {
                listener = (OnPlaceSelectedListener) activity;
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onComplete(int requestId, final boolean success, Bundle data) {
        // 69 is the create-places request
        if (requestId == 69) {
            // The response is ignored once the fragment is no longer added. A failed or empty
            // response still reports loading finished and sends the analytics event, with poiCount
            // left from the previous parse.
            if (isAdded()) {
                if (success && data != null && data.containsKey("wfeeds")) {
                    populatePlaces(data.getString("wfeeds"), false);
                }

                // Posted after populatePlaces has posted its row selections on the same view, so
                // the listener hears about loading after the selected row has been chosen.
                // hasNearbyOption is true only when both a nearby row and a tribe row exist.
                placesLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTaggerPlacesLoadingFinished(nearbyView != null
                                    && tribeView != null, tribeType);
                        }
                    }
                });
                WhisperAnalytics.trackEvent2("Place Picker Displayed",
                        new Pair<>("poi_count", String.valueOf(poiCount)));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the row helpers, which inflate rows into placesLayout later.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_places_tagger, container, false);
        headerImage = ((ImageView)view.findViewById(R.id.image_view));
        int screenWidth = Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // The header spans the screen width and its height is width divided by the ratio: 1080 px
        // wide gives round(1080 / 2.7835052) = 388 px.
        int headerHeight = Math.round((float)screenWidth / HEADER_ASPECT_RATIO);
        headerImage.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, headerHeight));
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        placesLayout = (LinearLayout) view.findViewById(R.id.linear_layout_places);

        // Arguments give the starting default place and the source feed id sent with the request;
        // a default tagged with the autocomplete source also becomes autocompletePlace.
        Bundle args = getArguments();
        if (args != null) {
            defaultPlace = args.getParcelable("default_tagged_place");
            if (defaultPlace != null &&
                    SOURCE_AUTOCOMPLETE.equals(args.getString("default_tagged_place_source"))) {
                autocompletePlace = defaultPlace;
            }
            sourceFeedId = args.getString("source_feed_id");
        }

        // A saved state that had already received places replaces the default with the row
        // selected before recreation and skips the request; otherwise a createPlaces request is
        // sent with the stored latitude and longitude.
        if (savedInstanceState != null && savedInstanceState.getBoolean(CREATE_PLACES_RECEIVED_KEY, false)) {
            defaultPlace = savedInstanceState.getParcelable("default_tagged_place");
            placesLoaded = true;
        } else {
            WhisperRemoteClient.getInstance().createPlaces(WhisperPreferences.getLatitude(),
                    WhisperPreferences.getLongitude(), sourceFeedId, this, this);
        }

        // Runs in both cases, drawing rows from the cached JSON so the list is filled before any
        // response arrives; a response then redraws it.
        populatePlaces(WhisperPreferences.getCreatePlacesJson(), true);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending requests tied to this fragment so onComplete does not run after detach.
        RemoteApi.cancelRequests(this);
        listener = null;
    }

    @Override
    public void event(String eventName, String source, Bundle extras) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected feed is stored under the key onCreateView reads back as the default place.
        outState.putParcelable("default_tagged_place", selectedFeed);
        outState.putString("default_tagged_place_source", selectionSource);
        outState.putBoolean(CREATE_PLACES_RECEIVED_KEY, placesLoaded);
    }

    /**
     * Scrolls the tribe row toward view before measuring it.
     */
    public RectF getTribeRect() {
        scrollToView(tribeView);
        return getViewRect(tribeView);
    }

    public RectF getNearbyRect() {
        return getViewRect(nearbyView);
    }

    /**
     * An empty string, or a fragment that is not added, changes nothing and keeps the existing
     * rows. The JSON is cached before parsing and, for a server response (not fromSavedState),
     * placesLoaded is set, even if parsing later fails.
     */
    private synchronized void populatePlaces(String placesStr, boolean fromSavedState) {
        if (TextUtils.isEmpty(placesStr) || !isAdded()) {
            return;
        }

        boolean foundDefault = false;
        boolean foundAutocomplete = false;
        // Both references point at rows about to be removed, so they are cleared and set again as
        // rows are re-added.
        tribeView = null;
        nearbyView = null;
        if (!fromSavedState) {
            placesLoaded = true;
        }

        WhisperPreferences.setCreatePlacesJson(placesStr);

        removeFeedRows();

        ArrayList<FeedGroup> feedGroups;

        SortComparator comparator = new SortComparator();

        feedGroups = new ArrayList<FeedGroup>();
        if (!TextUtils.isEmpty(placesStr)) {
            JSONObject placesObj;
            JSONArray sections;
            poiCount = 0;
            try {
                placesObj = new JSONObject(placesStr);
                // optBoolean gives false when the key is missing, so section headers stay hidden
                // by default.
                boolean displayHeader = placesObj.optBoolean("display_header");

                sections = placesObj.getJSONArray("sections");
                for (int x = 0; x < sections.length(); x++) {
                    JSONObject jsonObject = sections.getJSONObject(x);
                    JSONArray feedsJsonArray = jsonObject.getJSONArray("items");
                    ArrayList<WFeed> feeds = new ArrayList<WFeed>();
                    if (feedsJsonArray != null) {
                        for (int i = 0; i < feedsJsonArray.length(); i++) {
                            JSONObject feedObject = feedsJsonArray.getJSONObject(i);
                            feeds.add(new WFeed(W.WType.WPoi, feedObject));
                        }
                    }

                    // Rows are sorted within each section, then whole sections are sorted, both
                    // with SortComparator; optLong gives sections without a sort value 0.
                    Collections.sort(feeds, comparator);
                    String label = jsonObject.getString("section_name");
                    final long sort = jsonObject.optLong("sort");
                    feedGroups.add(new FeedGroup(label, feedsJsonArray.length(), feeds, false, sort));
                }

                Collections.sort(feedGroups, comparator);
                int feedGroupCount = feedGroups.size();

                for (int groupPos = 0; groupPos < feedGroupCount; groupPos++) {
                    FeedGroup group = feedGroups.get(groupPos);
                    if (displayHeader) {
                        addSectionHeader(group.label);
                    }
                    int feedCount = group.feeds.size();

                    for (int feedPos = 0; feedPos < feedCount; feedPos++) {
                        WFeed feed = group.feeds.get(feedPos);

                        // A match in any section counts, so a top row is added only when the
                        // default or autocomplete place appears in none of them.
                        if (!foundDefault && defaultPlace != null && defaultPlace.getFeedKey().equals(feed.getFeedKey())) {
                            foundDefault = true;
                        }
                        if (autocompletePlace != null && autocompletePlace.getFeedKey().equals(feed.getFeedKey())) {
                            foundAutocomplete = true;
                        }

                        // A row gets a divider when headers are hidden, when it is not its group's
                        // last row, or when its group is the last one. With headers on and two
                        // groups of three, the third row of the first group has no divider because
                        // a header follows it; every other row has one.
                        addFeedRow(feed, !displayHeader ||
                                feedPos < feedCount - 1 ||
                                groupPos == feedGroupCount - 1, fromSavedState);
                        poiCount++;
                    }
                }

                // Put the default place, or else the autocomplete place, at the top
                if (defaultPlace != null && !foundDefault) {
                    // The default, or the autocomplete place, is added at the top only when it has
                    // no row in the sections, so it never appears twice.
                    insertFeedRow(defaultPlace, true, fromSavedState, 0);
                } else if (autocompletePlace != null && !foundAutocomplete) {
                    insertFeedRow(autocompletePlace, true, fromSavedState, 0);
                }

            } catch (JSONException e) {
                // Rows were already removed before parsing, so an error partway through leaves
                // only the rows added before it, and no top row is inserted.
                Logger2.log(TAG20, "JSONException: " + e);
            }
        }
    }

    /**
     * Implemented by the parent fragment or activity; source is SOURCE_AUTOCOMPLETE or
     * SOURCE_SIGNIFICANT, and hasNearbyOption needs both a nearby and a tribe row.
     */
    public interface OnPlaceSelectedListener {
        public void onFeedSelected(WFeed feed, String source);
        public void onTaggerPlacesLoadingFinished(boolean hasNearbyOption, String tribeType);
    }

}
