/*
 * Shows a sideways-paged carousel of recommended whispers so the user can pick one to start a
 * chat. onCreateView builds the adapter and wires the pager, top bar and empty view, then calls
 * fetchWhispers for the first page. loadMore appends further pages using the scroll cursor when
 * the user nears the end. reload, run on the "profile_changed" event, clears everything and
 * refetches. Every fetch callback hops to the UI thread and synchronizes on the shared whispers
 * list, and resetPending makes loadMore drop results that arrive while a reload is running. Card
 * size is computed once, after the pager's first layout pass.
 */
package sh.whisper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.BackNavBar;
import sh.whisper.ui.RoundedImageView;
import sh.whisper.ui.WEditText;
import sh.whisper.ui.WProgressBar;
import sh.whisper.ui.WTextView;
import sh.whisper.util.Logger2;

public class StartNewChatFragment extends BaseFragment {
    public static final String TAG13 = "StartNewChatFragment";

    /**
     * Pages kept alive on each side of the current one, so the neighbouring cards showing in the
     * pager's side padding are already built.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;

    /**
     * Floor for the scale of side cards in the page transformer; computeCardSize also uses it as
     * the share of pager height a card may take.
     */
    private static final float CARD_SCALE_SIDE = 0.85f;
    private static final float CARD_SCALE_MIN = 0.85f;
    /**
     * Alpha of a card at the floor scale; alpha rises linearly to 1 as the scale reaches 1.
     */
    private static final float MIN_SIDE_ALPHA = 0.4f;

    // Reference card proportions
    private static final float MAX_DESIGN_WIDTH  = 640;
    private static final float MAX_DESIGN_HEIGHT = 920;

    /**
     * Largest card width as a fraction of the screen width.
     */
    private static final float SCREEN_WIDTH_RATIO = 0.75f;

    /**
     * Height of the location text strip above each card, 25dp converted to pixels once at class
     * load through the application context.
     */
    private static final int cardGapPx =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Whisper.getAppContext().getResources().getDisplayMetrics()));

    /**
     * 10dp inset taken off the image's width and height so it sits inside the shadow frame.
     */
    private static final int metaHeightPx =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, Whisper.getAppContext().getResources().getDisplayMetrics()));

    private ViewPager pager;
    private SuggestionAdapter adapter;

    private boolean loading;
    private boolean resetPending;

    /**
     * The list that every fetch callback appends to and locks on; once a fetch succeeds,
     * adapter.items refers to this same list object.
     */
    private ArrayList<W> whispers = new ArrayList<W>();
    /**
     * Scroll id from the last successful response, passed to the next fetch; null asks for the
     * first page.
     */
    private String cursor = null;
    private int cardWidth, cardHeight;
    /**
     * Last position handled by onPageScrolled, so paging and view tracking run once per page
     * change rather than on every scroll frame.
     */
    private int currentPage = 0;

    private WProgressBar progressBar;

    /**
     * Set only when the user taps the empty view, so a failed retry shows one toast while a failed
     * automatic load stays silent.
     */
    private boolean errorToastPending = false;

    private LinearLayout emptyView;

    /**
     * Installs a transformer that shrinks and fades cards by their distance from the centre; it is
     * called only after card sizes are known.
     */
    private void applyPageTransform() {
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                // Shifts position by the right padding measured in page widths, so the offset the
                // transformer sees accounts for the padding that centres the card.
                int paddingEnd = ((ViewPager) view.getParent()).getPaddingRight();
                if (pageWidth > 0) {
                    position -= (float) paddingEnd / (float) pageWidth;
                }

                // Worked: position 0 gives scale 1, position 1 gives 1 - 0.1 = 0.9, and from
                // position 1.5 on the scale is held at 0.85.
                float scale = Math.max(CARD_SCALE_SIDE, 1 - Math.abs(position / 10));

                // The translation pulls shrunken side cards toward the centre. Example: scale 0.9
                // on a 400x600 page gives heightDiff 30 and widthDiff 20, so a card on the left
                // moves 20 - 15 = +5px.
                float heightDiff = (1 - scale) * pageHeight / 2;
                float widthDiff = (1 - scale) * pageWidth / 2;
                if (position < 0) {
                    view.setTranslationX(widthDiff - heightDiff / 2);
                } else {
                    view.setTranslationX(-widthDiff + heightDiff / 2);
                }

                view.setScaleX(scale);
                view.setScaleY(scale);

                // Maps scale 0.85..1 onto alpha 0.4..1; for example scale 0.9 gives 0.4 + (0.05 /
                // 0.15) * 0.6 = 0.6.
                view.setAlpha((MIN_SIDE_ALPHA) + ((scale - CARD_SCALE_SIDE) / (1f - CARD_SCALE_SIDE)) * (1f - MIN_SIDE_ALPHA));

            }

        });
    }

    /**
     * Picks a height-bound or a width-bound size by comparing the screen width and pager height
     * with the 640:920 design ratio (about 0.696). Example: a 1080px screen, a 1200px pager and a
     * 75px gap give a ratio of 0.9, which is wider than the design. So y = 1020 and x = (1020 -
     * 75) * 0.696 ≈ 657, which is under the 810px cap.
     */
    public static Point computeCardSize(int pagerHeight) {
        WindowManager wm = (WindowManager) Whisper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point sizeP = new Point();
        disp.getSize(sizeP);

        Point p = new Point();

        float maxRatio = MAX_DESIGN_WIDTH / MAX_DESIGN_HEIGHT;
        // Compares the whole screen width, not the pager width, with the pager height.
        float availableRatio = sizeP.x / (float) pagerHeight;
        if (availableRatio > maxRatio) {
            float scaledHeight = pagerHeight * CARD_SCALE_SIDE;
            p.y = Math.round(scaledHeight);
            p.x = Math.round((scaledHeight - cardGapPx) * maxRatio); // Reserve space for the meta text above the card

            float boundedWidth = sizeP.x * SCREEN_WIDTH_RATIO;
            // Width-capped case: the height is recomputed from the capped width so the card keeps
            // the design ratio plus the meta strip.
            if (p.x > Math.round(boundedWidth)) {
                // Cap the width at 75% of the screen width
                p.x = Math.round(boundedWidth);
                p.y = Math.round(boundedWidth / maxRatio + cardGapPx);
            }

        } else {
            // Tall layout: the width is 75% of the screen and the height follows from the ratio.
            // Example: 1080px wide gives x = 810 and y ≈ 1164 + 75 = 1239.
            float boundedWidth = sizeP.x * SCREEN_WIDTH_RATIO;

            p.x = Math.round(boundedWidth);
            p.y = Math.round(boundedWidth / maxRatio + cardGapPx); // Reserve space for the meta text above the card
        }

        return p;
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static StartNewChatFragment newInstance() {
        StartNewChatFragment f = new StartNewChatFragment();
        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    /**
     * Finds the centred card by its view tag, which equals its position. That tag and the image's
     * W tag are set only when the image loads, so a card whose image has not loaded cannot be
     * opened. The post, its index and its origin are then dispatched as "add_message_fragment".
     */
    private void openCurrentWhisper() {
        View view = pager.findViewWithTag(pager.getCurrentItem());
        if (view != null) {
            ImageView imgView = (ImageView) view.findViewById(R.id.chat_suggest_image);
            if (imgView != null) {

                if(imgView.getTag() != null) {
                    // Open fragment to type message
                    Bundle args = new Bundle();
                    W post = (W) imgView.getTag();
                    // Sets feedType on the W object held in the list itself, not on a copy made
                    // here.
                    post.feedType = "recommended";
                    args.putParcelable("w", post);
                    args.putInt("index", pager.getCurrentItem());
                    args.putString("origin", "chat_browser");

                    EventBus.dispatchEvent("add_message_fragment", null, args);
                }
            }
        }
    }

    /**
     * The loading flag keeps page fetches from overlapping. It is cleared on the callback's thread
     * before the UI hop, even when the activity is gone. A failed fetch leaves the list and cursor
     * untouched.
     */
    private void loadMore() {

        if(!loading) {
            loading = true;
            WhisperRemoteClient.getInstance().fetchRecommendedWhispers(new WRequestListener() {
                @Override
                public void onComplete(int statusCode, final boolean success, final Bundle data) {

                    loading = false;

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (whispers) {

                                    if (!resetPending) {
                                        // Only if we reset in the meantime should we ignore the results

                                        if(success && data != null) {
                                            ArrayList<W> newW = (ArrayList<W>) data.getSerializable("ws");
                                            whispers.addAll(newW);
                                            // Moves the cursor to this response's scroll id so the
                                            // next call continues after these items.
                                            cursor = data.getString("scroll_id");

                                            // After this assignment the adapter and fragment share
                                            // one list, so changes made through either are seen by
                                            // both.
                                            adapter.items = whispers;
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        });
                    }

                }
            }, WhisperPreferences.getLatitude(), WhisperPreferences.getLongitude(), cursor);
        }
    }

    /**
     * Clears the list and cursor, shows the progress bar and marks resetPending so loadMore
     * results arriving meanwhile are dropped. It then fetches the first page. resetPending is
     * cleared only in this callback, on failure too, and stays set if the activity is gone.
     */
    private void reload() {
        Logger2.d(TAG13, "resetWhisperSuggestions");

        synchronized (whispers) {
            progressBar.setVisibility(View.VISIBLE);

            whispers.clear();
            adapter.items = whispers;
            adapter.notifyDataSetChanged();

            // Must be null before the call below so the request starts from the first page.
            cursor = null;
            resetPending = true;

            WhisperRemoteClient.getInstance().fetchRecommendedWhispers(new WRequestListener() {
                @Override
                public void onComplete(int statusCode, final boolean success, final Bundle data) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (whispers) {
                                    progressBar.setVisibility(View.GONE);

                                    resetPending = false;

                                    if (success && data != null) {
                                        ArrayList<W> newW = (ArrayList<W>) data.getSerializable("ws");

                                        whispers.addAll(newW);
                                        cursor = data.getString("scroll_id");

                                        adapter.items = whispers;
                                        adapter.notifyDataSetChanged();

                                        // Returns to the first card, since positions from the old
                                        // list no longer apply.
                                        pager.setCurrentItem(0);
                                    }
                                }
                            }
                        });
                    }
                }
            }, WhisperPreferences.getLatitude(), WhisperPreferences.getLongitude(), cursor);
        }
    }

    /**
     * A tap on the overlay over the top bar's message field opens the centred whisper through
     * openCurrentWhisper.
     */
    private void bindTopBar(View v) {
        WEditText editText = (WEditText) v.findViewById(R.id.edit_text_message);

        editText.setHighlightColor(getResources().getColor(R.color.WPurple_v5));

        v.findViewById(R.id.top_bar_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentWhisper();
            }
        });
    }

    /**
     * Tapping the empty view retries fetchWhispers with the current cursor, and marks that a
     * failure should now show a toast.
     */
    private void bindEmptyView(View v) {
        emptyView = (LinearLayout) v.findViewById(R.id.new_chat_empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorToastPending = true;
                fetchWhispers();
            }
        });
    }

    private void setupPager(View v) {
        pager = (ViewPager) v.findViewById(R.id.pager);

        pager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

        // Size the cards once the pager has been laid out
        ViewTreeObserver vto = pager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The pager's height is only known after layout, which is why sizing waits for
                // this listener.
                Point p = computeCardSize(pager.getHeight());

                cardWidth = p.x;
                cardHeight = p.y;

                WindowManager wm = null;
                Point sizeP = new Point();

                // With no activity, sizeP stays at (0, 0) and the padding below is computed from
                // that.
                if (getActivity() != null) {
                    wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display d = wm.getDefaultDisplay();
                    d.getSize(sizeP);
                }

                // Side padding is a bit under half the leftover width, since it divides by 2.1, so
                // neighbouring cards peek in. Example: (1080 - 657) / 2.1 ≈ 201px on each side.
                int paddingForWhisper = Math.round((sizeP.x - cardWidth) / 2.1f);
                pager.setPadding(paddingForWhisper, 0, paddingForWhisper, 0);

                Logger2.d(TAG13, "WIDTH = " + cardWidth + " HEIGHT = " + cardHeight +
                        " padding = " + paddingForWhisper);

                applyPageTransform();

                // Because getItemPosition returns POSITION_NONE, this rebuilds pages already made
                // with zero size so they use the new card size.
                adapter.notifyDataSetChanged();

                ViewTreeObserver obs = pager.getViewTreeObserver();
                // Removing the listener makes sizing one-shot, so later layout passes keep the
                // first computed size.
                obs.removeOnGlobalLayoutListener(this);
            }
        });

        pager.setAdapter(adapter);

        // Track viewed whispers and load more near the end
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // More whispers are requested once the user is within this many pages of the end.
            public static final int NEAR_END_OFFSET = 8;

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires on every scroll frame with the leftmost visible position;
                // comparing with currentPage makes the body run once per new position.
                if(position >= 0 && position != currentPage) {
                    currentPage = position;

                    // Example: with 20 items, loading starts at position 12. The count check stops
                    // a load before the first fetch fills the list, and the loading flag stops
                    // repeat requests.
                    if(position >= adapter.getCount() - NEAR_END_OFFSET && adapter.getCount() != 0) {
                        // We are near the end. Load more
                        loadMore();
                    }

                    trackViewed(position);
                }
            }

            private void trackViewed(int position) {
                // Bounds check, because the list can shrink when failed images remove their
                // whispers.
                if(position < whispers.size()) {
                    W post = whispers.get(position);

                    if(post != null) {
                        WhisperAnalytics.trackEvent2("Chat Whisper Viewed", new Pair<>("source", "chat browser"),
                                new Pair<>("wid", post.wid));
                    }
                }
            }
        });

    }

    /**
     * The left button sends "on_back_pressed" through the event bus.
     */
    private void setupBackNavBar(View v) {
        BackNavBar navBar = (BackNavBar) v.findViewById(R.id.chat_browser_top_bar);
        navBar.setLeftButtonEvent("on_back_pressed");
    }

    /**
     * Shows either the empty view or the pager, never both.
     */
    private void setEmptyViewVisible(boolean visible) {
        if(visible) {
            emptyView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for the first load and for retries. Unlike reload, it neither clears the list nor sets
     * resetPending: it appends from the current cursor. isAdded keeps it from touching views after
     * the fragment is removed.
     */
    public void fetchWhispers() {
        WhisperRemoteClient.getInstance().fetchRecommendedWhispers(new WRequestListener() {
            @Override
            public void onComplete(int statusCode, final boolean success, final Bundle data) {
                Activity a = getActivity();
                if(a != null) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            synchronized (whispers) {

                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);

                                    // A failed request and a successful empty response both lead
                                    // to the empty-view branch.
                                    final List<W> newW = (success && data != null) ? (ArrayList<W>) data.getSerializable("ws") : null;

                                    if (newW != null && newW.size() > 0) {

                                        whispers.addAll(newW);
                                        cursor = data.getString("scroll_id");
                                        adapter.items = whispers;
                                        adapter.notifyDataSetChanged();
                                        pager.setCurrentItem(0);
                                        setEmptyViewVisible(false);
                                    } else {
                                        if (errorToastPending) {
                                            errorToastPending = false;
                                            Toast.makeText(Whisper.getAppContext(), R.string.oops_try_again, Toast.LENGTH_SHORT).show();
                                        }
                                        setEmptyViewVisible(true);
                                    }
                                }

                            }
                        }
                    });
                }
            }
        }, WhisperPreferences.getLatitude(), WhisperPreferences.getLongitude(), cursor);
    }

    public StartNewChatFragment() {
        // Required empty constructor
    }

    /**
     * The event may arrive off the UI thread, and reload touches views, so it is posted to the UI
     * thread.
     */
    @Override
    public void event(String event, String uri, Bundle data) {
        super.event(event, uri, data);

        if ("profile_changed".equals(event)) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Subscribing in onAttach pairs with unsubscribing in onDetach, so profile changes are
        // handled only while attached.
        EventBus.subscribe("profile_changed", this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_new_chat, container, false);

        progressBar = (WProgressBar) view.findViewById(R.id.progressIndicator);

        // Keep the soft keyboard hidden
        if(getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        progressBar.setVisibility(View.VISIBLE);
        // The adapter must exist before setupPager, which sets it on the pager and notifies it
        // from the layout listener. The constructor copies whatever whispers the fragment already
        // holds.
        adapter = new SuggestionAdapter(whispers);
        setupBackNavBar(view);
        setupPager(view);
        bindTopBar(view);
        bindEmptyView(view);

        // Fetches with the current cursor, which is null on first creation, so the first page is
        // requested.
        fetchWhispers();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.unsubscribe("profile_changed", this);

    }

    //----------------------------------------------------------------------------------------------
    // Chat suggestion adapter
    class SuggestionAdapter extends PagerAdapter {

        /**
         * Starts as a copy of the list it was built from, and is later replaced by the fragment's
         * whispers list on each successful fetch.
         */
        private List<W> items = new ArrayList<W>();
        private LayoutInflater inflater;

        SuggestionAdapter(List<W> items) {
            this.items.addAll(items);
            inflater = getLayoutInflater(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final W mWhisper = items.get(position);

            View view = inflater.inflate(R.layout.cell_chatsuggest, container, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));

            LinearLayout mMetaContainer = (LinearLayout) view.findViewById(R.id.meta_and_whisper_container);
            final WTextView mMeta = (WTextView) view.findViewById(R.id.chat_suggest_meta);
            RelativeLayout mWhisperContainer = (RelativeLayout) view.findViewById(R.id.whisper_container);
            final RoundedImageView mImage = (RoundedImageView) view.findViewById(R.id.chat_suggest_image);
            FrameLayout shadow = (FrameLayout) view.findViewById(R.id.shadow);
            final WProgressBar loadingIndicator = (WProgressBar) view.findViewById(R.id.chat_suggest_loading);
            final View itemView = view;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMetaContainer.setLayoutParams(layoutParams);

            int whisperContainerHeight = cardHeight - cardGapPx;
            mMeta.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardGapPx));
            // Shows the raw location at once; the success callback later swaps in a filtered value
            // or the default text.
            mMeta.setText(mWhisper.location);

            mWhisperContainer.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, whisperContainerHeight));

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(cardWidth - metaHeightPx, whisperContainerHeight - metaHeightPx);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImage.setLayoutParams(layoutParams2);

            // Shadow
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(cardWidth, whisperContainerHeight);
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            shadow.setLayoutParams(layoutParams3);

            // On success, tags the image with its W and the card with its position, which enables
            // opening and tapping. Location values in the listed set are replaced with a default
            // string.
            final Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    Whisper.picasso.cancelRequest(mImage);

                    loadingIndicator.setVisibility(View.GONE);

                    mImage.setTag(mWhisper);
                    itemView.setTag(position);

                    String location = mWhisper.location;
                    if(!TextUtils.isEmpty(location) && !location.equals("undefined") && !location.equals("None") &&
                            !location.equals("not_provided") &&  !location.equals("(don't show my location)")) {
                        mMeta.setText(location);
                    } else {
                        mMeta.setText(R.string.start_new_chat_default_metadata);
                    }

                }

                // On failure, removes the whisper from items by wid. Once items is the fragment's
                // list, the whisper leaves that list too.
                @Override
                public void onError(Exception e) {
                    Whisper.picasso.cancelRequest(mImage);

                    if(mWhisper != null) {
                        // Remove the whisper whose image failed to load
                        synchronized (items) {
                            // Searches backwards from the card's position, clamped to the last
                            // index, because earlier removals can shift the entry down. Example:
                            // position 5 in a 4-item list starts at index 3.
                            for( int i = Math.min(position, items.size() - 1); i >= 0 ; i--) {
                                W p = items.get(i);
                                if(mWhisper.wid.equals(p.wid)) {
                                    items.remove(i);
                                    SuggestionAdapter.this.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                }
            };

            Whisper.picasso.load(mWhisper.imageUrl)
                    .fit()
                    .centerInside()
                    .into(mImage, callback);

            mImage.setClickable(true);
            mImage.setOnClickListener(cardClickListener);

            // Inserted at index 0, so newer pages sit behind existing children in drawing order.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on each notifyDataSetChanged, which is needed because the list
            // is changed in place and card sizes change after layout.
            return POSITION_NONE;
        }

        /**
         * The clicked image's tag is its W, set only after it loads. Tapping the centred card
         * opens it, tapping an adjacent card scrolls to it, and other taps do nothing. The tag is
         * compared with list entries using equals.
         */
        private View.OnClickListener cardClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if(tag != null) {
                    if(items != null) {
                        final int size = items.size();
                        final int index = pager.getCurrentItem();
                        if(index < size && tag.equals(items.get(index))) {
                            openCurrentWhisper();
                        } else {
                            if(index + 1 < size && tag.equals(items.get(index + 1))) {
                                pager.setCurrentItem(index + 1);
                            } else if(index - 1 >= 0 && index - 1 < size && tag.equals(items.get(index - 1))) {
                                pager.setCurrentItem(index - 1);
                            }
                        }
                    }
                }
            }
        };
    }
}
