/*
 * Shows one feed as a story: a collapsing header with the image, title, view and share counts and
 * a share view, above a child FeedFragment that shows the feed content. The feed comes from the
 * "wfeed_key" argument and is handed to the child under the same key. onCreateView runs
 * setupHeader, then attachFeedFragment, then bindFeed, because bindFeed uses headerImage, which
 * setupHeader looks up. The app bar offset fades the header and tracks whether it is collapsed,
 * and that flag is saved so the scrim state comes back after recreation. A story-viewed analytics
 * event fires in onActivityCreated with the source and index arguments.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.WStoryShareView;
import sh.whisper.ui.WTextView;
import sh.whisper.util.WUtil;

public class StoryFragment extends BaseFragment {

    public static final String TAG = "WStoryFragment";

    public static final String SOURCE_KEY = "mp_source";
    public static final String INDEX_KEY = "mp_index";

    private WFeed feed;

    private ImageView headerImage;
    private View titleContainer;
    private FeedFragment feedFragment;
    private static final String HEADER_COLLAPSED_KEY = "header_collapsed";
    /**
     * This is true whenever the app bar offset is non-zero, including a partial collapse. It sets
     * the scrims when the view is built.
     */
    private boolean headerCollapsed = false;

    public static StoryFragment newInstance(Bundle args) {
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * An existing child under the tag, such as one restored by the child fragment manager, is
     * reused so no second copy is added. A new one is created only when none is found.
     * commitAllowingStateLoss lets the add go ahead even after state has been saved, though in
     * that case it may not be kept.
     */
    private void attachFeedFragment(View rootView) {
        if (feedFragment == null) {
            feedFragment = (FeedFragment) getChildFragmentManager().findFragmentByTag("WBaseFeedFragment");
            if (feedFragment == null) {
                Bundle feedArgs = new Bundle();
                feedArgs.putParcelable("wfeed_key", feed);

                feedFragment = FeedFragment.newInstance(feedArgs);

                FrameLayout feedFragmentContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(feedFragmentContainer.getId(), feedFragment, "WBaseFeedFragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    private void setupHeader(View rootView) {
        headerImage = (ImageView) rootView.findViewById(R.id.story_header_image);
        titleContainer = rootView.findViewById(R.id.title_and_meta_container);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.story_toolbar);
        // The layout must give the toolbar a navigation icon. mutate() keeps this filter off other
        // users of the same drawable, and the offset listener replaces the filter as the header
        // moves.
        toolbar.getNavigationIcon().mutate().setColorFilter(new LightingColorFilter(Color.WHITE, 0xff));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.publishEvent("on_back_pressed");
            }
        });

        CollapsingToolbarLayout coll = (CollapsingToolbarLayout) rootView.findViewById(R.id.story_collapsing_toolbar);
        coll.setScrimsShown(headerCollapsed, false);
        AppBarLayout appBar = (AppBarLayout) rootView.findViewById(R.id.story_app_bar_layout);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The flag is stored before the view check so that it stays current even when the
                // view is gone.
                StoryFragment.this.headerCollapsed = verticalOffset != 0;
                if (getView() == null || !isAdded()) {
                    return;
                }
                int maxScroll = appBarLayout.getTotalScrollRange();
                // For example, a scroll range of 300 and an offset of -150 give 0.5. The header
                // and title then get alpha 0.5, and the icon's added color is
                // argb(127,127,127,127), since 255 * 0.5 = 127.5 truncates. At full collapse, with
                // offset -300, all of these reach 0.
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                StoryFragment.this.headerImage.setAlpha(1.0f - percentage);
                titleContainer.setAlpha(1.0f - percentage);
                if (toolbar.getNavigationIcon() != null) {
                    int iconColor = (int) Math.min(255f, (255 * (1.0f - percentage)));
                    toolbar.getNavigationIcon().mutate().setColorFilter(new LightingColorFilter(Color.WHITE, Color.argb(iconColor, iconColor, iconColor, iconColor)));
                }
            }
        });

        // A single animator for the empty state set holds elevation at 0 in every state, replacing
        // the app bar's default elevation change. setElevation sets the current value as well.
        StateListAnimator stateListAnimator = new StateListAnimator();
        stateListAnimator.addState(new int[] {}, ObjectAnimator.ofFloat(appBar, "elevation", 0f));
        appBar.setStateListAnimator(stateListAnimator);
        appBar.setElevation(0f);
    }

    /**
     * headerImage must already be set by setupHeader. The solid background drawable serves as
     * placeholder, as error image, and as the image when there is no URL.
     */
    private void bindFeed(View rootView) {
        //Header
        if (!TextUtils.isEmpty(feed.getHeaderImageUrl())) {

            Whisper.picasso.load(feed.getHeaderImageUrl())
                    .placeholder(R.drawable.feed_header_solid_bg)
                    .error(R.drawable.feed_header_solid_bg)
                    .fit()
                    .into(headerImage);
        } else {
            headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.feed_header_solid_bg));
        }

        WTextView title = (WTextView) rootView.findViewById(R.id.text_view_title);
        title.setText(feed.getTitle());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child is scrolled only when it exists and is added.
                if (getFeedFragment() != null && getFeedFragment().isAdded()) {
                    getFeedFragment().scrollToTop();
                }
            }
        });
        // Counts are formatted with WUtil.formatCountDefault and then inserted into the view_count
        // and share_count string resources.
        String viewCount = WUtil.formatCountDefault(Whisper.getAppContext(), feed.getViewCount());
        ((WTextView) rootView.findViewById(R.id.text_view_view_count)).setText(getResources().getString(R.string.view_count, viewCount));

        String shareCount = WUtil.formatCountDefault(Whisper.getAppContext(), feed.getShareCount());
        ((WTextView) rootView.findViewById(R.id.text_view_share_count)).setText(getResources().getString(R.string.share_count, shareCount));

        WStoryShareView shareView = (WStoryShareView) rootView.findViewById(R.id.story_share_view);
        shareView.setShareData(getActivity(), feed);

    }

    /**
     * Returns false when either feed is null, and otherwise leaves the comparison to
     * WFeed.isSameFeed. args must not be null.
     */
    public boolean isSameFeed(Bundle args) {
        WFeed argFeed = args.getParcelable("wfeed_key");
        if (null != feed && null != argFeed) {
            return feed.isSameFeed(argFeed);
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String source = null;
        String index = null;
        if (getArguments() != null) {
            source = getArguments().getString(SOURCE_KEY);
            index = getArguments().getString(INDEX_KEY);
        }
        // With no arguments, the feed, source and index are all null here.
        WhisperAnalytics.trackStoryViewed(feed, source, index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If arguments exist they must hold the feed under "wfeed_key", since setLoading is
            // called on it without a null check.
            feed = getArguments().getParcelable("wfeed_key");
            feed.setLoading(true);
        }
        if (savedInstanceState != null) {
            headerCollapsed = savedInstanceState.getBoolean(HEADER_COLLAPSED_KEY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout root = (CoordinatorLayout) inflater.inflate(R.layout.fragment_wstory, container, false);
        // Returning true consumes every touch that reaches the root, so touches not handled by
        // child views stop here.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setupHeader(root);
        attachFeedFragment(root);
        bindFeed(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view. feedFragment is kept, since the child
        // fragment outlives the view. The offset listener checks getView() before it touches these
        // fields.
        headerImage = null;
        titleContainer = null;
    }

    private FeedFragment getFeedFragment() {
        return feedFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that setupHeader can set the scrims to match the restored collapse state.
        outState.putBoolean(HEADER_COLLAPSED_KEY, headerCollapsed);
    }

}
