/*
 * Shows one story feed: a collapsing app-bar header with image, title, view and share counts and a
 * share control, above an embedded child feed fragment that lists the feed's content. onCreate
 * reads the feed from the arguments under "wfeed_key". onCreateView then sets up the toolbar,
 * attaches the child fragment and binds the header, in that order, because the header binding uses
 * headerImage, which toolbar setup assigns. Scrolling the app bar fades the header and back icon
 * and records whether it is off its resting position; that flag survives state saving and restores
 * the scrim.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.WStoryShareView;
import sh.whisper.ui.WTextView;
import sh.whisper.util.WUtil;

public class WStoryFragment extends WBaseFragment {
	public static final String TAG = "WStoryFragment";

	/**
	 * Key for the collapsed flag, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String HEADER_COLLAPSED_KEY = "header_collapsed";

    /**
     * Argument keys that onActivityCreated reads only to pass to the story-viewed analytics event.
     */
    public static final String SOURCE_KEY = "mp_source";
    public static final String INDEX_KEY = "mp_index";

    /**
     * Set from the arguments in onCreate and stays null when the fragment has no arguments.
     */
    private WFeed feed;

	private View titleContainer;
	private ImageView headerImage;
    /**
     * Lives beyond a single view, so after a restore it is found again by tag instead of being
     * re-created.
     */
    private WBaseFeedFragment feedFragment;

	/**
	 * True whenever the app bar offset is non-zero, so a partial scroll also counts as collapsed.
	 */
	private boolean headerCollapsed = false;

	/**
	 * Looks up an existing child under the "WBaseFeedFragment" tag first, because the child
	 * fragment manager may already hold a restored instance; a new child is created and added only
	 * when none is found, so the list is never attached twice. commitAllowingStateLoss lets the
	 * add go through even after state has been saved.
	 */
	private void addFeedFragment(View root) {
		if (feedFragment == null) {
			feedFragment = (WBaseFeedFragment) getChildFragmentManager().findFragmentByTag("WBaseFeedFragment");
			if (feedFragment == null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("wfeed_key", feed);
				feedFragment = WBaseFeedFragment.newInstance(bundle);

				FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.fragment_container);
				getChildFragmentManager()
						.beginTransaction()
						.add(frameLayout.getId(), feedFragment, "WBaseFeedFragment")
						.commitAllowingStateLoss();
			}
		}
	}

	private void setupToolbarAndAppBar(View root) {
		headerImage = (ImageView) root.findViewById(R.id.story_header_image);
		titleContainer = root.findViewById(R.id.title_and_meta_container);
		final Toolbar toolbar = (Toolbar) root.findViewById(R.id.story_toolbar);
		// mutate() gives this icon its own drawable state, so the color filter does not spread to
		// other views that share the same drawable.
		toolbar.getNavigationIcon().mutate().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 255));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.publish("on_back_pressed");
			}
		});
		final CollapsingToolbarLayout collapsingToolbarLayout =
				(CollapsingToolbarLayout) root.findViewById(R.id.story_collapsing_toolbar);
		// Restores the scrim to the saved collapsed state without animating it.
		collapsingToolbarLayout.setScrimsShown(headerCollapsed, false);
		final AppBarLayout appBarLayout = (AppBarLayout) root.findViewById(R.id.story_app_bar_layout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Updated before the view check, so the saved flag stays current even when the
				// view is already gone.
				headerCollapsed = verticalOffset != 0;

				if (getView() == null || !isAdded()) {
					return;
				}

				// progress runs from 0 when expanded to 1 when fully collapsed; for example, an
				// offset of -150 with a scroll range of 300 gives 0.5, and the header and title
				// are drawn at half alpha.
				float progress = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
				headerImage.setAlpha(1 - progress);
				titleContainer.setAlpha(1 - progress);

				if (toolbar.getNavigationIcon() != null) {
					int color = 0xFF;
					// newAlpha scales 255 by the remaining visibility; for example, progress 0.5
					// gives 127. The same value goes into every channel of the filter's added
					// color, so the icon's added brightness shrinks toward 0 as the bar collapses.
					int newAlpha = (int)Math.min(0xFF, color * (1 - progress));
					toolbar.getNavigationIcon().mutate().setColorFilter(
							new LightingColorFilter(0xFFFFFFFF, Color.argb(newAlpha, newAlpha, newAlpha, newAlpha)));
				}
			}
		});

		// Replaces the default animator with one that holds elevation at 0 in every state, so the
		// app bar keeps no shadow while content scrolls; StateListAnimator exists only from
		// Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StateListAnimator stateListAnimator = new StateListAnimator();
			stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0));
			appBarLayout.setStateListAnimator(stateListAnimator);
			appBarLayout.setElevation(0);
		}
	}

	private void bindFeedHeader(View root) {
		// A null or empty URL skips the network load and shows the solid header background
		// directly; a failed load falls back to the same drawable.
		if (!TextUtils.isEmpty(feed.getHeaderImageUrl())) {
			Whisper.picasso
					.load(feed.getHeaderImageUrl())
					.placeholder(R.drawable.feed_header_solid_bg)
					.error(R.drawable.feed_header_solid_bg)
					.fit()
					.into(headerImage);
		} else {
			headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.feed_header_solid_bg));
		}

		WTextView feedTitle = (WTextView) root.findViewById(R.id.text_view_title);
		feedTitle.setText(feed.getFeedName());
		feedTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap does nothing unless the child list is attached.
				if(feedFragment != null && feedFragment.isAdded()) {
					feedFragment.scrollToTop();
				}
			}
		});

		// Counts are formatted first and then inserted into the view_count and share_count string
		// resources.
		String viewString = WUtil.formatCountDefault(Whisper.getAppContext(), feed.getViewCount());
		TextView viewCount = (WTextView)root.findViewById(R.id.text_view_view_count);
		viewCount.setText(getResources().getString(R.string.view_count, viewString));

		String shareString = WUtil.formatCountDefault(Whisper.getAppContext(), feed.getShareCount());
		TextView shareCount = (WTextView)root.findViewById(R.id.text_view_share_count);
		shareCount.setText(getResources().getString(R.string.share_count, shareString));

		WStoryShareView shareQuoteControl = (WStoryShareView) root.findViewById(R.id.story_share_view);
		shareQuoteControl.setShareData(getActivity(), feed);
	}

	/**
	 * Callers put the feed in the bundle under "wfeed_key", the key that onCreate reads.
	 */
	public static WStoryFragment newInstance(Bundle bundle) {
		WStoryFragment storyFragment = new WStoryFragment();
		storyFragment.setArguments(bundle);
		return storyFragment;
	}

	/**
	 * Returns true only when both this feed and the bundle's feed exist and isSameFeed matches
	 * them; any missing feed gives false.
	 */
	public boolean isFragmentBundleEquivalent(Bundle otherBundle) {

		WFeed otherFeed = otherBundle.getParcelable("wfeed_key");
		if(feed != null && otherFeed != null) {
			return feed.isSameFeed(otherFeed);
		}
		return false;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String source = null;
        String index = null;

        Bundle bundle = getArguments();
        if(bundle!= null) {
            source = getArguments().getString(SOURCE_KEY);
            index = getArguments().getString(INDEX_KEY);
        }
        // source and index stay null when there are no arguments, and the event is still tracked.
        Analytics.trackStoryViewed(feed, source, index);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			feed = getArguments().getParcelable("wfeed_key");
			// Marks the feed as shown in a single-feed view before any child fragment receives it.
			feed.setIsSingleFeedViewFragment(true);
		}
		if (savedInstanceState != null) {
			headerCollapsed = savedInstanceState.getBoolean(HEADER_COLLAPSED_KEY, false);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = (CoordinatorLayout) inflater.inflate(R.layout.fragment_wstory, container, false);
		// Consume all touches so they don't reach views underneath.
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setupToolbarAndAppBar(root);
		addFeedFragment(root);
		bindFeedHeader(root);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so they are not held after the view is destroyed; the offset
		// listener checks getView() before it touches them.
		headerImage = null;
		titleContainer = null;
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putBoolean(HEADER_COLLAPSED_KEY, headerCollapsed);
	}
}
