/*
 * Panel that fetches the list of category feeds and shows it as a vertical column of image cards
 * under a header, with a centred spinner until an image loads. startLoading requests the list.
 * onComplete stores it and posts addCategoryViews to the UI thread. addCategoryViews builds
 * nothing until the view has been measured, and onMeasure calls it again, so whichever of the two
 * comes last does the building. The stored list is then cleared, which stops later measures from
 * rebuilding. While attached, EventBus events trigger reloads, and tapping a card opens its feed.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class CategoriesContainer extends RelativeLayout implements Subscriber, WRequestListener {

    private static final String tag = "CategoriesContainer";

    private LinearLayout categoryContainer;
    private WProgressBar loadingIndicator;
    /**
     * List waiting to be turned into views; addCategoryViews sets it to null once they are built.
     */
    private ArrayList<WFeed> categories;
    private WTextView headerText;
    private int margin;
    /**
     * Set by onComplete; retryLoadIfNeeded and the discover_opened event read it to decide whether
     * to fetch again.
     */
    private boolean loadFailed;
    /**
     * Set on the first onMeasure; until then addCategoryViews returns early and keeps the pending
     * list.
     */
    private boolean measured;
    /**
     * Picks whether a tapped card swaps the current fragment or adds a new single-feed fragment.
     */
    private boolean shouldSwapCategoryFragment;

    public CategoriesContainer(Context context) {
        super(context);
        initViews();
    }

    public CategoriesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CategoriesContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoriesContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews();
    }
    
    public void setShouldSwapCategoryFragment(boolean shouldSwap) {
        shouldSwapCategoryFragment = shouldSwap;
    }

    /**
     * Synchronized on the same monitor as onMeasure, so a posted build and a measure-triggered
     * build cannot run at the same time.
     */
    private synchronized void addCategoryViews() {

        // Returning early keeps categories set, so the first onMeasure builds the cards.
        if (!measured) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One params instance is shared by every category view, each with a 6dp margin above and
        // below.
        layoutParams.setMargins(0, margin, 0, margin);


        if (categories != null) {

            // removeAllViews also drops the header, so it is added back first to stay above the
            // cards.
            categoryContainer.removeAllViews();
            categoryContainer.addView(headerText);

            for (WFeed category : categories) {

                final View categoryView = inflater.inflate(R.layout.category_container, categoryContainer, false);

                final String categoryName = category.getTitle();
                // The tag holds the feed, so the shared click listener and the error callback can
                // find which category a view belongs to.
                categoryView.setTag(category);
                categoryView.setOnClickListener(categoryClickListener);
                categoryView.setLayoutParams(layoutParams);

                ImageView imageView = (AspectRatioImageView) categoryView.findViewById(R.id.image_view);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // add categories
                categoryContainer.addView(categoryView);

                Callback callback = new Callback() {
                    @Override
                    public void onSuccess() {
                        // The first image that loads hides the spinner; a card's title is filled
                        // in only after its image loads.
                        loadingIndicator.setVisibility(View.GONE);
                        ((TextView) categoryView.findViewById(R.id.text_view)).setText(categoryName);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger2.error(tag, "Picasso Error for category: " + ((WFeed) categoryView.getTag()).getTitle());
                        // A card whose image fails is hidden entirely, so no blank card stays in
                        // the list.
                        categoryView.setVisibility(View.GONE);
                    }
                };

                // The image loads asynchronously; the callback runs after this loop has already
                // finished.
                Whisper.picasso.load(category.getThumbnailUrl()).into(imageView, callback);
            }
            /* add an empty item with the same layout after the last category */
            if (categories.size() != 0) {
                View categoryContainerView = inflater.inflate(R.layout.category_container, categoryContainer, false);
                LinearLayout.LayoutParams addFeedParams = new LinearLayout.LayoutParams(-1, getResources()
                        .getDimensionPixelSize(R.dimen.create_button_size));
                categoryContainer.addView(categoryContainerView, addFeedParams);
            }
            // Clearing the list makes later onMeasure calls return without rebuilding until a new
            // fetch delivers data.
            categories = null;
        }

    }

    private final OnClickListener categoryClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            final WFeed category = (WFeed) view.getTag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("wfeed_key", category);
            // Sent with no params, before the event that actually opens the feed.
            EventBus.dispatchEvent("category_feed_opened", null, null);
            if (shouldSwapCategoryFragment) {
                EventBus.dispatchEvent("swap_single_feed_fragment", null, bundle);
            } else {
                EventBus.dispatchEvent("add_single_feed_view_fragment", null, bundle);
            }

            // The null check guards only the analytics call; the open event is dispatched even
            // with a null category in the bundle.
            if (category != null)
                WhisperAnalytics.trackEvent2("Category Page",
                        new Pair<>("Name", category.getTitle()));
        }
    };


    private void initViews() {

        categoryContainer = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        categoryContainer.setLayoutParams(layoutParams);
        categoryContainer.setOrientation(LinearLayout.VERTICAL);

        setBackgroundColor(Color.WHITE);

        // set inter category margin
        margin = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));

        headerText = new WTextView(getContext());
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, margin, 0, margin);
        headerText.setLayoutParams(headerParams);
        headerText.setText(getResources().getString(R.string.categories_header));
        headerText.setTextColor(ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5));
        headerText.setStyle(WTextView.FontStyle.MEDIUM);

        loadingIndicator = new WProgressBar(getContext());
        LayoutParams loadingIndicatorParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingIndicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(loadingIndicatorParams);
        loadingIndicator.setIndeterminate(true);
        // The spinner starts visible; only a successful category image hides it.
        loadingIndicator.setVisibility(View.VISIBLE);

        addView(categoryContainer);
        addView(loadingIndicator);

    }

    public void startLoading() {

        // The result comes back asynchronously in onComplete; the view is shown straight away,
        // with the spinner still up.
        WhisperRemoteClient.getInstance().fetchCategories(this);
        setVisibility(View.VISIBLE);

    }

    public void retryLoadIfNeeded() {
        // Fetches again if the last load failed or the view is currently GONE.
        if (loadFailed || getVisibility() == View.GONE) {
            startLoading();
        }
    }

    @Override
    public void event(String eventId, String valueChanged, Bundle passedParams) {
        // Opening discover reloads only after a failed load, while a language change always
        // reloads, since category titles may differ.
        if ("discover_opened".equals(eventId)) {
            if (loadFailed) {
                startLoading();
            }
        } else if ("language_changed".equals(eventId)) {
            startLoading();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unsubscribes in onDetachedFromWindow, so events are received only while
        // the view is attached.
        EventBus.subscribe("discover_opened", this);
        EventBus.subscribe("language_changed", this);
    }

    @Override
    public void onComplete(int requestCode, boolean success, Bundle result) {
        // Only request code 46 is handled; every other completion is ignored.
        if (requestCode == 46) {
            // On failure the existing cards stay as they are, and only the flag records that a
            // retry is needed.
            if (!success || result == null) {
                loadFailed = true;
            } else {
                loadFailed = false;
                categories = result.getParcelableArrayList("categories");
                // post defers the build to the UI thread, since view changes cannot run on the
                // callback's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        addCategoryViews();
                    }
                });

            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unsubscribe("discover_opened", this);
        EventBus.unsubscribe("language_changed", this);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Marks the view as measured before building, so a list that arrived earlier is built now.
        measured = true;
        addCategoryViews();
    }


}
