/*
 * Shows one feed as a page: a collapsing header above three tabs that replace each other (a child
 * whispers fragment, a promote panel and a member list), plus a create button, an overflow menu,
 * and a dark overlay shared by the loading spinner and first-run tooltips. onCreate takes the feed
 * from the arguments. onCreateView builds each view group, restores which tab was showing, fills
 * the views from the feed, and waits for the header to have a size before choosing a tooltip.
 * Between onResume and onStop it listens on the EventBus for update and subscription events named
 * with this feed's identifier. Those events edit the held feed in place, refresh the views, or
 * close the page.
 */
package sh.whisper.fragments;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WCore;
import sh.whisper.data.WFeed;
import sh.whisper.data.WPrefs;
import sh.whisper.event.EventBus;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.tracking.Analytics;
import sh.whisper.ui.DarkOverlayWithInverseMask;
import sh.whisper.ui.WFeedHeaderView;
import sh.whisper.ui.WFeedPopupMenu;
import sh.whisper.ui.WFeedPromoteTab;
import sh.whisper.ui.WFeedSubscribersView;
import sh.whisper.ui.WTextView;
import sh.whisper.util.DialogUtils;
import sh.whisper.util.WUtil;

/**
 * Implements both listener interfaces because setupToolbar registers this fragment with the
 * overflow menu and the header view, which then call the tab, edit, flag and unsubscribe methods
 * below.
 */
public class WQrFeedFragment extends WBaseFragment
		implements WFeedPopupMenu.FeedPopupListener, WFeedHeaderView.FeedHeaderListener {

	public static final String TAG = "WQrFeedFragment";

	/**
	 * Keys for the saved-state bundle. The header key is read back in onCreate and the tab keys in
	 * restoreTabState.
	 */
	private static final String headerCollapsedKey = "header_collapsed";
	private static final String promoteTabVisibleKey = "promote_tab_visible";
	private static final String subscribersTabVisibleKey = "subscribers_tab_visible";
	private static final String promoteTabSavedStateKey = "promote_tab_saved_state";

	/**
	 * Read once when the class loads. The offset listener subtracts it from the app bar's scroll
	 * range to get the distance over which the toolbar title fades in.
	 */
	private static final int toolbarHeight = Whisper.getAppContext().getResources()
			.getDimensionPixelSize(R.dimen.top_bar_height);

	/**
	 * Event updates change this instance in place rather than replacing it, so refreshFeedViews
	 * passes the same object to every view.
	 */
	private WFeed feed;
	/**
	 * Set to true whenever the app bar offset is nonzero, even for a partial scroll. It is saved
	 * across recreation and stops showPendingTooltips from showing anything.
	 */
	private boolean isHeaderCollapsed = false;
	private String source;
	private String sourceWid;
	/**
	 * Membership at the time the fragment was created, read before any unsubscribe. A later
	 * unsubscribe closes the page only if the user was a member when it opened.
	 */
	private Boolean wasMember;
	/**
	 * Makes the feed-view analytics fire once: in onActivityCreated if the name is already known,
	 * otherwise on the first matching feed_updated event.
	 */
	private boolean analyticsTracked = false;
	/**
	 * One-shot listener, cleared through removeLayoutListener, so tooltips are considered at most
	 * once per created view.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Not cleared in onDestroyView; the child fragment manager keeps the fragment, and setupTabs
	 * looks it up again by tag.
	 */
	private WBaseFeedFragment whispersFragment;
	private View whispersTab;
	private WFeedPromoteTab promoteTab;
	private WFeedSubscribersView subscribersTab;
	private WFeedHeaderView headerView;
	private WTextView titleView;
	private WFeedPopupMenu overflowMenu;
	private ImageButton createButton;

	private ViewGroup promoteTooltip;
	private ViewGroup joinTooltip;
	private ViewGroup promoteReminderPopup;

	private ProgressBar progressBar;
	private DarkOverlayWithInverseMask darkOverlay;

	/**
	 * The bundle is expected to carry the feed under "wfeed_key" and, optionally, "source" and
	 * "source_wid" for analytics.
	 */
	public static WQrFeedFragment newInstance(Bundle b) {
		WQrFeedFragment fragment = new WQrFeedFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getArguments() != null) {
			// The arguments must contain the feed, because later lifecycle methods use it without
			// a null check.
			feed = getArguments().getParcelable("wfeed_key");
			feed.updateSubscriptionState();

			wasMember = feed.isSubscribed() || feed.isFounder();

			feed.setIsSingleFeedViewFragment(true);

			source = getArguments().getString("source");
			sourceWid = getArguments().getString("source_wid");
		}

		// Restored here so that setupToolbar can set the scrim state before the first layout.
		if(savedInstanceState != null)
			isHeaderCollapsed = savedInstanceState.getBoolean(headerCollapsedKey, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(
				R.layout.fragment_qr_feed, container, false);

		view.setTag(R.id.key_fit_system_window, false);
		view.setTag(R.id.key_show_light_status_bar, false);

		// Returning true consumes every touch that reaches the root, so touches do not pass
		// through to views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Order matters: setupToolbar assigns headerView, titleView and overflowMenu, and
		// setupTabs assigns the tabs. restoreTabState and refreshFeedViews dereference these, and
		// the layout listener below needs headerView.
		setupToolbar(view);
		setupTabs(view);
		setupCreateButton(view);
		setupProgressBar(view);
		setupDarkOverlay(view);
		setupJoinTooltip(view);
		setupPromoteTooltip(view);
		setupPromoteReminderPopup(view);
		restoreTabState(savedInstanceState);

		refreshFeedViews();

		// Display the tooltips once header view is laid out
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Before the first layout the header is 0×0, so the join button rectangle used by
				// the tooltip would be empty. Waiting for a real size avoids that.
				if(headerView != null && headerView.getWidth() != 0 &&
				   headerView.getHeight() != 0) {
					showPendingTooltips();
					removeLayoutListener();
				}
			}
		};
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// Runs on every view creation, so returning to the page from the back stack also records a
		// view.
		markFeedViewed();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// track the view now if the feed name is already known
		if(feed != null && !TextUtils.isEmpty(feed.getFeedName())) {
			Analytics.trackFeedViewed(feed, source, sourceWid);
			analyticsTracked = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The feed's event identifier is appended to each event name, so only this feed's events
		// arrive. These subscriptions pair with the unsubscribes in onStop.
		EventBus.subscribe("feed_updated" + feed.getEventIdentifier(), this);
		EventBus.subscribe("feed_subscription_status_changed" + feed.getEventIdentifier(),
		                   this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EventBus.unsubscribe("feed_updated" + feed.getEventIdentifier(), this);
		EventBus.unsubscribe("feed_subscription_status_changed" + feed.getEventIdentifier(),
		                     this);

		// If the fragment stops before the header is laid out, the listener is dropped and no
		// tooltip appears until the view is created again.
		removeLayoutListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Must run before headerView is set to null, because removeLayoutListener skips the
		// removal when headerView is null.
		removeLayoutListener();

		whispersTab = null;
		promoteTab = null;
		subscribersTab = null;
		headerView = null;
		titleView = null;
		overflowMenu = null;
		createButton = null;
		promoteTooltip = null;
		joinTooltip = null;
		promoteReminderPopup = null;
		progressBar = null;
		darkOverlay = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the promote and subscribers visibilities are saved. When neither flag is set, the
		// whispers tab stays as laid out.
		outState.putBoolean(headerCollapsedKey, isHeaderCollapsed);

		if(promoteTab != null) {
			outState.putBoolean(promoteTabVisibleKey, promoteTab.getVisibility() == View.VISIBLE);
			outState.putBundle(promoteTabSavedStateKey, promoteTab.getSaveStateBundle());
		}

		if(subscribersTab != null)
			outState.putBoolean(subscribersTabVisibleKey,
			                    subscribersTab.getVisibility() == View.VISIBLE);
	}

	@Override
	public void event(final String event, String eName, Bundle extras) {
		super.event(event, eName, extras);

		// Copies the changed fields into the held feed instead of swapping the object, then
		// recomputes subscription state from the updated values.
		if(("feed_updated" + feed.getEventIdentifier()).equals(event)) {
			if(extras != null && extras.containsKey("wfeed_key")) {
				WFeed updatedFeed = extras.getParcelable("wfeed_key");

				// Updates whose feed id differs are ignored, even though they arrived under this
				// feed's event name.
				if(updatedFeed.getFeedId().equals(feed.getFeedId())) {
					feed.setDisplayName(updatedFeed.getFeedName());
					feed.setDescription(updatedFeed.getDescription());
					feed.setBrowserImageUrl(updatedFeed.getBrowserImageUrl());
					feed.setHomeImageUrl(updatedFeed.getHomeImageUrl());
					feed.setListImageUrl(updatedFeed.getListImageUrl());
					feed.setUserCount(updatedFeed.getUserCount());
					feed.setGoalUserCount(updatedFeed.getGoalUserCount());
					feed.updateSubscriptionState();

					// If no view exists, the feed is still updated, and the new values appear on
					// the next onCreateView.
					if(getView() != null && isAdded())
						refreshFeedViews();

					if(!analyticsTracked) {
						Analytics.trackFeedViewed(feed, source, sourceWid);
						analyticsTracked = true;
					}
				}
			}
		} else if(("feed_subscription_status_changed" + feed.getEventIdentifier()).equals(event)) {
			// A successful subscribe only refreshes the menu. A successful unsubscribe leaves the
			// page if the user was a member at open, then records a block. The spinner is cleared
			// in every case, including failures.
			if(extras.getBoolean("call_success")) {
				if(extras.getBoolean("subscribed")) {
					if(overflowMenu != null)
						overflowMenu.refreshMenu();
				} else {
					if(isAdded() && wasMember)
						EventBus.publish("on_back_pressed");

					// collect the block analytics
					Analytics.trackEvent("POI Block Confirmation Dismissed",
							new BasicNameValuePair("feed_id", feed.getFeedId()),
							new BasicNameValuePair("feed_name", feed.getFeedName()),
							new BasicNameValuePair("selection", "block"));
				}
			}

			setLoading(false);
		}
	}

	@Override
	public void onBackPressed() {
		// Each back press closes the topmost overlay in this priority order: menu, reminder, join
		// tooltip, promote tooltip. Only when none is open does it leave the page and restore the
		// sliding tabs.
		if(overflowMenu != null && overflowMenu.isShowing())
			overflowMenu.dismiss();
		else if(promoteReminderPopup.getVisibility() == View.VISIBLE)
			hidePromoteReminder();
		else if(joinTooltip.getVisibility() == View.VISIBLE)
			hideJoinTooltip();
		else if(promoteTooltip.getVisibility() == View.VISIBLE)
			hidePromoteTooltip();
		else {
			super.onBackPressed();

			if(whispersFragment != null)
				whispersFragment.setWBFFIsVisible(false);

			EventBus.publish("show_sliding_tabs");
		}
	}

	@Override
	public boolean shouldHandleBackPressed() {
		// Always true, so the host sends every back press here first.
		return true;
	}

	@Override
	public void onPromoteButtonClicked() {
		if(getView() == null || !isAdded())
			return;

		// Stops running animations on all three tabs before starting new fades.
		cancelTabAnimations();

		// Alpha is checked as well as visibility so that a tab partway through a fade counts as
		// shown. The create button fades with the whispers tab because it belongs to that tab.
		if(whispersTab.getVisibility() == View.VISIBLE || whispersTab.getAlpha() > 0) {
			WUtil.fadeOut(createButton, 200);
			WUtil.fadeOut(whispersTab, 200);
		}

		if(subscribersTab.getVisibility() == View.VISIBLE || subscribersTab.getAlpha() > 0) {
			WUtil.fadeOut(subscribersTab, 200);
		}

		// Fades in only when the tab is not fully shown, so onShown and the analytics event fire
		// on a real switch. Example: visible at alpha 1 means nothing fires.
		if(promoteTab.getVisibility() != View.VISIBLE || promoteTab.getAlpha() < 1) {
			WUtil.fadeIn(promoteTab, 200);
			promoteTab.onShown();
			Analytics.trackEvent("Tribe Promote Viewed",
					new BasicNameValuePair("feed_id", feed.getFeedId()),
					new BasicNameValuePair("feed_name", feed.getFeedName()));
		}
	}

	@Override
	public void onSubscribersButtonClicked() {
		if(getView() == null || !isAdded())
			return;

		// Hands over the current feed each time the tab opens, so the list reflects the latest
		// updates.
		subscribersTab.setWFeed(feed);
		cancelTabAnimations();

		if(promoteTab.getVisibility() == View.VISIBLE || promoteTab.getAlpha() > 0) {
			WUtil.fadeOut(promoteTab, 200);
		}

		if(whispersTab.getVisibility() == View.VISIBLE || whispersTab.getAlpha() > 0) {
			WUtil.fadeOut(createButton, 200);
			WUtil.fadeOut(whispersTab, 200);
		}

		if(subscribersTab.getVisibility() != View.VISIBLE || subscribersTab.getAlpha() < 1) {
			WUtil.fadeIn(subscribersTab, 200);
			Analytics.trackEvent("Members List Viewed",
					new BasicNameValuePair("type", feed.getFeedType()),
					new BasicNameValuePair("feed_id", feed.getFeedId()),
					new BasicNameValuePair("feed_name", feed.getFeedName()));
		}
	}

	@Override
	public void onWhispersButtonClicked() {
		if(getView() == null || !isAdded())
			return;

		cancelTabAnimations();

		if(promoteTab.getVisibility() == View.VISIBLE || promoteTab.getAlpha() > 0) {
			WUtil.fadeOut(promoteTab, 200);
		}

		if(subscribersTab.getVisibility() == View.VISIBLE || subscribersTab.getAlpha() > 0) {
			WUtil.fadeOut(subscribersTab, 200);
		}

		if(whispersTab.getVisibility() != View.VISIBLE || whispersTab.getAlpha() < 1) {
			WUtil.fadeIn(whispersTab, 200);
			WUtil.fadeIn(createButton, 200);
		}
	}

	@Override
	public void editFeed() {
		Bundle b = new Bundle();
		// The host opens the feed editor from this event, with "menu" as the edit source.
		b.putParcelable("feed", feed);
		b.putString("edit_source", "menu");
		EventBus.publish("add_feed_create_fragment", null, b);
	}

	@Override
	public void flagFeed() {
		// Confirm flow: show the spinner, flag remotely, then leave the page on success if still
		// added, or show a toast on failure. The toast uses the app context so it works even if
		// the fragment has detached. setLoading does nothing once the view is gone.
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WRequestListener requestListener = new WRequestListener() {
					@Override
					public void onComplete(int requestCode, boolean success, Bundle b) {

						if(success) {
							if(isAdded()) {
								EventBus.publish("on_back_pressed");
							}
						} else {
							Toast.makeText(Whisper.getAppContext(),
							               R.string.oops_try_again, Toast.LENGTH_SHORT).show();
						}

						setLoading(false);
					}
				};
				setLoading(true);
				WRemote.remote().flagFeed(feed, requestListener);
			}
		};

		// Cancelling only dismisses the dialog.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		DialogUtils.createYesNoDialog(
				getContext(),
				getString(R.string.feed_flag_confirmation_title),
				getString(R.string.feed_flag_confirmation_text),
				confirmListener,
				cancelListener).show();
	}

	@Override
	public void unsubscribeFeed() {
		// No callback is attached here. The result comes back as the
		// feed_subscription_status_changed event, whose handler clears the spinner.
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setLoading(true);
				WRemote.remote().feedUnsubscribe(feed, "feed page", feed.getFeedType().toLowerCase());
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// collect cancel block analytics
				Analytics.trackEvent("POI Block Confirmation Dismissed",
						new BasicNameValuePair("feed_id", feed.getFeedId()),
						new BasicNameValuePair("feed_name", feed.getFeedName()),
						new BasicNameValuePair("selection", "cancel"));
			}
		};

		DialogUtils.createYesNoDialog(
				getContext(),
				getResources().getString(R.string.block_confirmation_title),
				"school".equals(feed.getFeedType()) ?
						getResources().getString(R.string.block_confirmation_text_school) :
						getResources().getString(R.string.block_confirmation_text_tribe),
				confirmListener,
				cancelListener).show();
	}

	/**
	 * Stamps the view time on the feed in memory and publishes feed_viewed on the calling thread.
	 * It persists the time through WCore on a separate thread.
	 */
	private void markFeedViewed() {
		final long feedTimestamp = System.currentTimeMillis();

		feed.setLastViewedTimestamp(feedTimestamp);
		EventBus.publish("feed_viewed");

		new Thread() {
			@Override
			public void run() {
				WCore.updateFeedViewedTime(feed);
			}
		}.start();
	}

	private void cancelTabAnimations() {
		whispersTab.clearAnimation();
		whispersTab.animate().cancel();

		promoteTab.clearAnimation();
		promoteTab.animate().cancel();

		subscribersTab.clearAnimation();
		subscribersTab.animate().cancel();
	}

	/**
	 * Both conditions are needed. A null layoutListener means it already ran or was removed; a
	 * null headerView means there is no observer to remove it from.
	 */
	private void removeLayoutListener() {
		if(layoutListener != null && headerView != null) {
			headerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			layoutListener = null;
		}
	}

	/**
	 * If both visibility flags were saved as true, promote wins. The promote tab's saved state is
	 * restored whatever its visibility was.
	 */
	private void restoreTabState(Bundle savedInstanceState) {
		if(savedInstanceState == null)
			return;

		if(savedInstanceState.getBoolean(promoteTabVisibleKey)) {
			promoteTab.setVisibility(View.VISIBLE);
			subscribersTab.setVisibility(View.GONE);
			whispersTab.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		} else if(savedInstanceState.getBoolean(subscribersTabVisibleKey)) {
			subscribersTab.setVisibility(View.VISIBLE);
			whispersTab.setVisibility(View.GONE);
			promoteTab.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		}

		if(savedInstanceState.containsKey(promoteTabSavedStateKey))
			promoteTab.setUrlsFromSavedState(
					savedInstanceState.getBundle(promoteTabSavedStateKey));
	}

	/**
	 * The spinner and overlay appear and disappear together. While the spinner is visible, the
	 * overlay's touch listener swallows every touch.
	 */
	private void setLoading(boolean isLoading) {
		if(progressBar == null || darkOverlay == null)
			return;

		if(isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			darkOverlay.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			darkOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the mask to an empty rectangle so the overlay no longer cuts a hole over the join
	 * button. The preference stops the join tooltip from showing again.
	 */
	private void hideJoinTooltip() {
		if(joinTooltip == null || darkOverlay == null)
			return;

		joinTooltip.setVisibility(View.GONE);
		darkOverlay.setVisibility(View.GONE);
		darkOverlay.setInverseMaskRectF(new RectF(0, 0, 0, 0));

		WPrefs.setHasShownFeedJoinTooltip(true);
	}

	/**
	 * Nothing is persisted here; showPendingTooltips already recorded the reminder through WCore
	 * when it showed it.
	 */
	private void hidePromoteReminder() {
		if(promoteReminderPopup == null || darkOverlay == null)
			return;

		promoteReminderPopup.setVisibility(View.GONE);
		darkOverlay.setVisibility(View.GONE);
	}

	private void hidePromoteTooltip() {
		if(promoteTooltip == null || darkOverlay == null)
			return;

		promoteTooltip.setVisibility(View.GONE);
		darkOverlay.setVisibility(View.GONE);

		WPrefs.setHasShownFeedPromoteTooltip(true);
	}

	/**
	 * Needs titleView, headerView, overflowMenu and promoteTab from the setup methods.
	 * onCreateView calls it after them, and event() calls it only when a view exists.
	 */
	private void refreshFeedViews() {
		if(feed == null)
			return;

		feed.updateSubscriptionState();
		titleView.setText(feed.getFeedName());
		headerView.setWFeed(feed);
		overflowMenu.setWFeed(feed);
		promoteTab.setup(getActivity(), feed);
	}

	private void setupProgressBar(View view) {
		progressBar = view.findViewById(R.id.feed_progress_bar);
		// On API 21 and later the indeterminate spinner is tinted white. Older versions get a
		// white drawable instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
			progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
		} else {
			progressBar.setIndeterminateDrawable(
					getResources().getDrawable(R.drawable.white_progress));
		}
	}

	private void setupDarkOverlay(View view) {
		darkOverlay = view.findViewById(R.id.dark_overlay);
		// Starts with an empty mask, so the overlay covers everything until the join tooltip sets
		// a rectangle.
		darkOverlay.setInverseMaskRectF(new RectF(0, 0, 0, 0));

		darkOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getView() == null || !isAdded())
					return true;

				// While loading, every touch is consumed and no popup is dismissed.
				if(progressBar.getVisibility() == View.VISIBLE)
					return true;

				if(promoteReminderPopup.getVisibility() == View.VISIBLE)
					hidePromoteReminder();
				else if(promoteTooltip.getVisibility() == View.VISIBLE)
					hidePromoteTooltip();
				else if(joinTooltip.getVisibility() == View.VISIBLE) {
					// Only an ACTION_DOWN inside the masked rectangle (the join button area)
					// triggers a join. Any touch also hides the tooltip, so later events of the
					// same gesture reach the reminder or promote branches or none.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						float eventX = event.getX();
						float eventY = event.getY();

						if(darkOverlay.getInverseMaskRectF().contains(eventX, eventY))
							headerView.requestJoin();
					}

					hideJoinTooltip();
				}

				return true;
			}
		});
	}

	private void showPendingTooltips() {
		// Decision order: when collapsed, show nothing. A non-member who has not seen it gets the
		// join tooltip. Otherwise only members of approved, unlocked, non-school feeds qualify:
		// first the promote tooltip once, then the reminder.
		if(isHeaderCollapsed)
			return;

		if(!WPrefs.hasShownFeedJoinTooltip() &&
		   !feed.isFounder() && !feed.isSubscribed()) {
			RectF joinButtonRect = headerView.getJoinButtonRect();
			darkOverlay.setInverseMaskRectF(joinButtonRect);

			float topY = joinButtonRect.bottom;
			// Shifts the tooltip down from its laid-out position by the button's bottom edge.
			// Example: laid-out y 40 and rect bottom 300 give y 340.
			joinTooltip.setY(joinTooltip.getY() + topY);

			joinTooltip.setVisibility(View.VISIBLE);
			darkOverlay.setVisibility(View.VISIBLE);
		} else {
			// A non-member who has already seen the join tooltip lands here and returns without a
			// tooltip.
			if(!(feed.isSubscribed() || feed.isFounder()) || !feed.isApproved() ||
			   feed.isLocked() || "school".equals(feed.getFeedType()))
				return;

			if(!WPrefs.hasShownFeedPromoteTooltip()) {
				promoteTooltip.setVisibility(View.VISIBLE);
				darkOverlay.setVisibility(View.VISIBLE);
			} else {
				int membersTogo = feed.getMembersTogoFeatured();

				// Shown only while some members are still needed and only once per feed. Example:
				// 3 members to go selects the plural subtitle with 3 filled in.
				if(membersTogo > 0 && !WCore.getHasShownPromoteReminder(feed)) {
					WTextView subtitle = promoteReminderPopup.findViewById(
							R.id.tooltip_members_togo);
					subtitle.setText(getResources().getQuantityString(
							R.plurals.promote_reminder_tooltip_subtitle,
							membersTogo, membersTogo));

					darkOverlay.setVisibility(View.VISIBLE);
					promoteReminderPopup.setVisibility(View.VISIBLE);

					// Records on a background thread, through WCore, that this feed's reminder was
					// viewed, so the check above skips it later.
					new Thread() {
						@Override
						public void run() {
							WCore.updateMembersTogoFeaturedAfterViewReminderTooltip(
									feed.getFeedId());
						}
					}.start();
				}
			}
		}
	}

	private void setupJoinTooltip(View view) {
		joinTooltip = view.findViewById(R.id.join_tooltip);
		View joinButton = joinTooltip.findViewById(R.id.button);

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideJoinTooltip();
			}
		});
	}

	private void setupPromoteTooltip(View view) {
		promoteTooltip = view.findViewById(R.id.promote_tooltip);
		View ctaButton = promoteTooltip.findViewById(R.id.button);

		ctaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePromoteTooltip();

				// Select the promote tab after a short delay
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(headerView != null)
							headerView.selectPromoteTab();
					}
				}, 500L);
			}
		});
	}

	private void setupPromoteReminderPopup(View view) {
		promoteReminderPopup = view.findViewById(R.id.promote_reminder_popup);
		// A tap anywhere on the popup hides it. The call-to-action button below also selects the
		// promote tab immediately.
		promoteReminderPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePromoteReminder();
			}
		});

		View ctaButton = promoteReminderPopup.findViewById(
				R.id.tooltip_share_with_social_button);
		ctaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePromoteReminder();

				if(headerView != null)
					headerView.selectPromoteTab();
			}
		});
	}

	private void setupTabs(View view) {
		whispersTab = view.findViewById(R.id.feed_whispers_tab);
		// After recreation the child fragment manager restores the tagged fragment, so it is
		// looked up first to avoid adding a second one.
		if(whispersFragment == null) {
			// Reuse the fragment already held by the fragment manager, if any
			whispersFragment = (WBaseFeedFragment) getChildFragmentManager()
					.findFragmentByTag("WBaseFeedFragment");

			if(whispersFragment == null) {
				Bundle args = new Bundle();
				args.putParcelable("wfeed_key", feed);
				whispersFragment = WBaseFeedFragment.newInstance(args);

				// commitAllowingStateLoss lets the add go through even after state has been saved,
				// accepting that the transaction may be lost on restore.
				getChildFragmentManager().beginTransaction()
						.add(whispersTab.getId(), whispersFragment, "WBaseFeedFragment")
						.commitAllowingStateLoss();
			}
		}

		subscribersTab = view.findViewById(R.id.feed_subscribers_tab);

		promoteTab = view.findViewById(R.id.feed_promote_tab);
		// The promote tab's link fetch drives the shared spinner and overlay through setLoading.
		promoteTab.setFetchBranchUrlListener(new WFeedPromoteTab.FetchBranchUrlListener() {
			@Override
			public void onStart() {
				setLoading(true);
			}

			@Override
			public void onComplete() {
				setLoading(false);
			}
		});
	}

	private void setupToolbar(CoordinatorLayout view) {
		titleView = view.findViewById(R.id.toolbar_title);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the visible tab back to the top. Nothing happens when
				// the promote tab is showing.
				if(whispersTab != null && whispersTab.getVisibility() == View.VISIBLE &&
						whispersFragment != null) {
					whispersFragment.scrollToTop();
				} else if(subscribersTab != null &&
						subscribersTab.getVisibility() == View.VISIBLE) {
					subscribersTab.scrollToTop();
				}
			}
		});

		Toolbar toolbar = view.findViewById(R.id.feed_header_toolbar);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
		// Moves the toolbar and overflow menu below the status bar by the inherited
		// sStatusBarHeight, because the root is not tagged to fit the system window.
		params.topMargin = sStatusBarHeight;

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.publish("on_back_pressed");
			}
		});

		overflowMenu = view.findViewById(R.id.feed_overflow_menu);
		ViewGroup.MarginLayoutParams layoutParams =
				(ViewGroup.MarginLayoutParams) overflowMenu.getLayoutParams();
		layoutParams.topMargin = sStatusBarHeight;
		overflowMenu.setListener(this);

		View overflowMenuButton = view.findViewById(R.id.toolbar_overflow);
		overflowMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(overflowMenu != null)
					overflowMenu.show();
			}
		});

		headerView = view.findViewById(R.id.feed_header_view);
		headerView.setFeedHeaderListener(this);

		CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(
				R.id.feed_collapsing_toolbar);
		// Shows or hides the scrims without animation, to match the restored collapsed state.
		collapsingToolbarLayout.setScrimsShown(isHeaderCollapsed, false);

		AppBarLayout appBarLayout = view.findViewById(R.id.feed_app_bar_layout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Updated before the view check so the saved state stays correct even while the
				// view is being torn down.
				isHeaderCollapsed = (verticalOffset != 0);

				if(getView() == null || !isAdded())
					return;

				// Example: scroll range 600, toolbarHeight 150, offset -225 give translation
				// 0.375, a required distance of 450, and title alpha 0.5. The header content then
				// gets alphas 0.5 and 0.625, and from offset -450 on the title is fully opaque.
				float totalYTranslation =
						Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
				float titleAlphaTransRequired =
						appBarLayout.getTotalScrollRange() - toolbarHeight;
				float titleAlpha = Math.min(1, Math.abs(verticalOffset) /
						titleAlphaTransRequired);
				titleView.setAlpha(titleAlpha);

				headerView.setContentAlpha(1 - titleAlpha, 1 - totalYTranslation);
			}
		});

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// A single state with an empty state set matches every state, so the app bar's
			// elevation animates to 0 whatever its state and no shadow appears when it collapses.
			StateListAnimator appBarStateListAnimator = new StateListAnimator();
			appBarStateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(
					appBarLayout, "elevation", 0));

			appBarLayout.setStateListAnimator(appBarStateListAnimator);
			appBarLayout.setElevation(0);
		}
	}

	private void setupCreateButton(View view) {
		createButton = view.findViewById(R.id.create_button);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("source_type", "default");
				args.putString("source_feed_name", feed.getFeedName());

				// The && binds tighter than ||, so tagging applies to every "tribe" feed, or to a
				// "school" feed only if subscribed and unlocked. Example: a subscribed but locked
				// school feed gets no tag.
				if(feed != null &&
				   ("school".equals(feed.getFeedType()) &&
				    feed.isSubscribed() && !feed.isLocked() ||
				    "tribe".equals(feed.getFeedType()))) {
					args.putString("source_feed_id", feed.getFeedId());
					args.putString("source_feed_name", feed.getFeedName());
					args.putBoolean("default_tagged_group", true);
				}

				EventBus.publish("add_whisper_create_fragment", null, args);
			}
		});
	}
}
