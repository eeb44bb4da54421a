/*
 * Fetches featured feeds from WhisperRemoteClient, acting as its own request listener, and
 * rebuilds its child views from the result. onComplete sorts the feeds, stores the goal count and
 * the number of rows to show, refreshes each feed's subscription, and posts buildViews to the
 * view's message queue. An empty or failed result hides the container instead. buildViews lays out
 * either a header followed by one card per feed, or a join card for the first feed, list cells for
 * the next ones up to viewCount, and a "view all" row when more feeds remain. While attached, the
 * container listens for "discover_opened" so it can fetch again.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.data.SortComparator;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.util.WUtil;

public class FeaturedFeedsContainer extends LinearLayout implements Subscriber, WRequestListener {

	private ArrayList<WFeed> feeds;
	private int margin = getResources().getDimensionPixelSize(R.dimen.featured_feeds_margin);
	/**
	 * Set by onComplete when a fetch fails and cleared when one succeeds; event uses it to decide
	 * whether to refetch.
	 */
	private boolean feedsLoaded;
	/**
	 * Stays -1 until a successful fetch. The header's info dialog shows the count only when it is
	 * above 0.
	 */
	private int featuredCount = -1;
	/**
	 * Capped at feeds.size() in onComplete, so feeds.get(i) in buildViews stays within range.
	 */
	private int viewCount;
	/**
	 * True selects the join-card layout; false selects the header-plus-cards layout.
	 */
	private boolean showFeaturedList = true;
	private View.OnTouchListener verifiedTouchListener;

	public FeaturedFeedsContainer(Context context) {
		super(context);
		feeds = new ArrayList<>();
	}

	public FeaturedFeedsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		feeds = new ArrayList<>();
	}

	public FeaturedFeedsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		feeds = new ArrayList<>();
	}

	@TargetApi(21)
	public FeaturedFeedsContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		feeds = new ArrayList<>();
	}

	/**
	 * Clears all children first, so repeated fetches replace the earlier views instead of stacking
	 * duplicates.
	 */
	private void buildViews() {
		removeAllViews();
		// Rebuilt on every call. It is attached only to the header view, which appears only in the
		// non-featured layout.
		verifiedTouchListener = new View.OnTouchListener() {
			// Index 2 of getCompoundDrawables() is the right-hand drawable, in left, top, right,
			// bottom order.
			final int drawableIndex = 2;
			final int iconPadding = WUtil.dipToPixels(10);

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawableRight = ((WTextView)v).getCompoundDrawables()[drawableIndex];

				if (drawableRight != null) {
					final float x = event.getX();

					Rect bounds = drawableRight.getBounds();

					// offset the compound drawable
					int compoundTextWidth = v.getWidth() - (bounds.width() + iconPadding);
					// For a view 300 px wide with a 24 px icon and 10 px of padding, touches at x
					// < 266 are passed on and the rest hit the icon.
					if (x < compoundTextWidth) {
						return false;
					}
					// Every touch in the icon zone is consumed, but the dialog opens only on
					// ACTION_UP.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						VerifiedFeedsInfoDialog dialog = new VerifiedFeedsInfoDialog(FeaturedFeedsContainer.this.getContext());
						if (featuredCount > 0) {
							dialog.showGoalCountInfo(featuredCount);
						} else {
							dialog.showGenericGoalInfo();
						}
					}
					return true;
				}
				return false;
			}
		};

		if (!showFeaturedList) {
			addView(getHeaderView());
			for (WFeed feed : feeds) {
				final WSuggestedFeedCard card = new WSuggestedFeedCard(getContext());
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins((margin * 2), margin, (margin * 2), margin);
				card.setLayoutParams(params);
				card.bind(feed, null, true, false);
				addView(card);
			}
		} else {
			// The first feed always goes into the join card, which shows its goal user count.
			if (feeds != null && feeds.size() >= 1) {
				JoinGroupCardView joinView = new JoinGroupCardView(getContext(), 0);
				joinView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				joinView.bindFeed(feeds.get(0), null, true, feeds.get(0).getGoalUserCount());
				addView(joinView);
				// Starts at 1 because feed 0 is already in the join card. With a viewCount of 1 or
				// less, no list cells are added.
				for (int i = 1; i < viewCount; i++) {
					WFeed feed = feeds.get(i);
					WFeedListCell cell = new WFeedListCell(getContext());
					cell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					WFeedAdapter.SubscriptionItem item = new WFeedAdapter.SubscriptionItem(2, WFeedAdapter.SubscriptionItem.FeedItemType.NORMAL_WITH_SUBSCRIBE_BUTTON, feed, "suggested");
					cell.bind(item, WFeedListCell.BackgroundType.MIDDLE_ITEM);
					addView(cell);
				}
				// With 8 feeds and a viewCount of 5, feeds 0 to 4 are shown and the "view all" row
				// is added.
				if (feeds.size() > viewCount) {
					WTextView view = new WTextView(getContext());
					view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					view.setStyle(WTextView.FontStyle.MEDIUM);
					view.setGravity(Gravity.CENTER);
					view.setText(getResources().getString(R.string.view_all));
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					view.setPadding(0, WUtil.dipToPixels(10), 0, WUtil.dipToPixels(10));
					int image = R.drawable.ic_back_chevron_padded_leftright;
					view.setCompoundDrawables(null, null,getResources().getDrawable(image), null);
					view.setCompoundDrawablePadding(WUtil.dipToPixels(10));
					view.setTextColor(getResources().getColor(R.color.MediumGrey_v5_status_bar));
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// Passes the whole sorted list, including the feeds already shown
							// above.
							bundle.putParcelableArrayList("featured_groups", feeds);
							EventBus.dispatchEvent("add_all_featured_groups_fragment", null, bundle);
						}
					});
					addView(view);

					View divider = new View(getContext());
					divider.setBackgroundColor(getResources().getColor(R.color.ListDivider));
					divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, WUtil.dipToPixels(1)));
					addView(divider);
				}
			}
		}
		// Reverses the GONE that onComplete sets after an empty or failed fetch.
		setVisibility(VISIBLE);
	}

	private View getHeaderView() {
		WTextView view = new WTextView(getContext());
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((margin * 2), (margin * 2), 0, margin);
		view.setLayoutParams(params);
		view.setText(R.string.featured_groups);
		view.setAllCaps(true);
		view.setTextColor(ContextCompat.getColor(getContext(), R.color.WMediumGrey_v5));
		view.setStyle(WTextView.FontStyle.MEDIUM);
		view.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.feed_meta_drawable_padding));
		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_info, 0);
		view.setOnTouchListener(verifiedTouchListener);
		return view;
	}

	public void refresh() {
		// The result arrives asynchronously in onComplete on this same object.
		WhisperRemoteClient.getInstance().fetchFeatured(this);
	}

	@Override
	public void event(String eventType, String id, Bundle extras) {
		// Requests the featured feeds again through refresh, but only after a failed
		// fetch has set feedsLoaded.
		if ("discover_opened".equals(eventType) && feedsLoaded) {
			refresh();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unsubscribe in onDetachedFromWindow, so events are only handled while
		// the view is attached.
		EventBus.subscribe("discover_opened", this);
	}

	@Override
	public void onComplete(int requestId, boolean success, Bundle data) {
		if (success && data != null) {
			feedsLoaded = false;
			// Replaces the previous list outright; it may be null when the bundle has no "wfeeds"
			// entry.
			feeds = data.getParcelableArrayList("wfeeds");
			SortComparator comparator = new SortComparator();
			if (feeds != null) {
				Collections.sort(feeds, comparator);
			}
			featuredCount = data.getInt("data");
			int newViewCount = data.getInt("view_count");
			// A view_count of 5 with 3 feeds gives 3; null feeds give 0.
			viewCount = Math.min(newViewCount, feeds != null ? feeds.size() : 0);
			if (feeds != null && feeds.size() > 0) {
				for (WFeed feed : feeds) {
					feed.refreshSubscription();
				}
				// Deferred through post, so the views are built on the UI thread after this
				// callback returns.
				post(new Runnable() {
					@Override
					public void run() {
						buildViews();
					}
				});
			} else {
				setVisibility(GONE);
			}
		} else {
			// Marks the failure so that the next "discover_opened" event triggers a refetch.
			feedsLoaded = true;
			setVisibility(GONE);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.unsubscribe("discover_opened", this);
	}
}
