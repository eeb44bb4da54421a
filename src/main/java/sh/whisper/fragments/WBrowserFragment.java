/*
 * Shows a stack of whisper feeds in a browser container: the last entry of feedStack is the feed
 * on screen, and currentFeed always points to it. Event bus messages push a new feed or show a
 * join-group tooltip, but only when their sender id equals currentWid, the whisper currently paged
 * to. Back presses and "view original" taps pop the stack. The stack is written to the saved state
 * bundle as an array and read back in both onCreate and onActivityCreated. Taps on the tooltip
 * subscribe to the group through the remote client or open it, and each tap is reported to
 * analytics.
 */
package sh.whisper.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.LinkedList;

import com.squareup.picasso.MemoryPolicy;
import org.apache.http.message.BasicNameValuePair;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.tracking.Analytics;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.remote.WRequestListener;
import sh.whisper.ui.BrowserBackNavBar;
import sh.whisper.ui.RoundedImageView;
import sh.whisper.ui.WBrowserContainerView;
import sh.whisper.ui.WBrowserOptionsPopupMenu;
import sh.whisper.ui.WTextView;
import sh.whisper.ui.WVideoPlayer;
import sh.whisper.ui.WViewPager;

public class WBrowserFragment extends WBaseFragment
		implements Subscriber, WBrowserContainerView.ViewOriginalWhisperListener, WViewPager.PageChangedListener, View.OnClickListener
{
	public static final String TAG = "WBrowserFragment";

	private static final String FEED_STACK_KEY = "feed_stack";
	private static final float IMAGE_ASPECT_RATIO = 0.35925925f;
	/**
	 * Computed once when the class is loaded, from the display width at that moment; for a 1080 px
	 * wide screen, 1080 × 0.35925925 rounds to 388 px of image height.
	 */
	private static final int tooltipImageSize = Math.round(Whisper.getAppContext().getResources().getDisplayMetrics().widthPixels * IMAGE_ASPECT_RATIO);

	private WBrowserContainerView browserContainer;
	private BrowserBackNavBar backNavBar;
	private WBrowserOptionsPopupMenu optionsMenu;
	private View tooltipContainer;
	private View replyTooltip;
	private RoundedImageView groupImage;
	private View groupImageOverlay;
	private View checkmarkView;
	private WTextView hintText;
	private WTextView groupNameText;
	private WTextView joinButton;
	private View maybeLaterButton;


	/**
	 * Set by the show_reply_to_join_group_tooltip event and read by onClick, which also sends
	 * tooltipArguments when it opens the group.
	 */
	private WFeed tooltipFeed = null;
	private Bundle tooltipArguments = null;

	private WFeed currentFeed = null;
	/**
	 * Compared with the sender id of incoming events. It stays empty until onActivityCreated binds
	 * a feed, and after that it follows each page change.
	 */
	private String currentWid = "";

	// Feed stack is necessary, as that is how we'll handle recursion into feeds
	private LinkedList<WFeed> feedStack;

	/**
	 * The arguments are read in onActivityCreated: "wfeed_key" gives the first feed and
	 * "scroll_to_replies" a flag passed to the container.
	 */
	public static WBrowserFragment newInstance(Bundle args)
	{
		WBrowserFragment fragment = new WBrowserFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Parcelable[] loadedFeeds;

		//-------------------------------------------------------------------------------
		// Handle savedInstanceState case
		//-------------------------------------------------------------------------------
		feedStack = new LinkedList<>();

		// Rebuilds the stack in saved order, bottom first, so that the last feed read becomes both
		// currentFeed and the top of the stack.
		if (savedInstanceState != null) {

			loadedFeeds = savedInstanceState.getParcelableArray(FEED_STACK_KEY);

			//-----------------------------------------------------------------------
			// Get the feeds from savedInstanceState
			//-----------------------------------------------------------------------
			for (Parcelable loadedFeed : loadedFeeds) {
				currentFeed = (WFeed)loadedFeed;
				feedStack.add(currentFeed);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_wbrowser, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View browserNavShadow = getView().findViewById(R.id.back_nav_bar_browsers_shadow);
		backNavBar = (BrowserBackNavBar) getView().findViewById(R.id.back_nav_bar_browser);
		backNavBar.setLeftButtonEvent("on_back_pressed");
		optionsMenu = (WBrowserOptionsPopupMenu) getView().findViewById(R.id.browser_options_popup_menu);
		backNavBar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				optionsMenu.show();
			}
		});
		tooltipContainer = getView().findViewById(R.id.browser_tooltip_container);
		tooltipContainer.setOnClickListener(this);
		replyTooltip = getView().findViewById(R.id.reply_to_join_group_tooltip);
		groupImage = (RoundedImageView)getView().findViewById(R.id.tooltip_group_image);
		// The image and its overlay get the same full width and tooltipImageSize height, so the
		// overlay exactly covers the image.
		groupImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tooltipImageSize));
		groupImage.setOnClickListener(this);
		groupImageOverlay = getView().findViewById(R.id.tooltip_group_image_overlay);
		groupImageOverlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tooltipImageSize));
		checkmarkView = getView().findViewById(R.id.tooltip_checkmark);
		hintText = (WTextView)getView().findViewById(R.id.tooltip_hint);
		groupNameText = (WTextView)getView().findViewById(R.id.tooltip_group_name);
		groupNameText.setOnClickListener(this);
		joinButton = (WTextView)getView().findViewById(R.id.tooltip_join_button);
		joinButton.setOnClickListener(this);
		maybeLaterButton = getView().findViewById(R.id.tooltip_maybe_later_button);
		maybeLaterButton.setOnClickListener(this);

		browserContainer = (WBrowserContainerView) getView().findViewById(R.id.browser_container);
		browserContainer.setBrowserNavBarShadowView(browserNavShadow);
		browserContainer.setPageChangeListener(this);
		browserContainer.setViewOriginalWhisperListener(this);

		Bundle args = getArguments();

		Parcelable[] loadedFeeds;

		// --------------------------------------------------------
		// Case 1: We've got a savedInstanceState
		// --------------------------------------------------------
		if(savedInstanceState != null) {

			// feedStack was already filled from this same bundle in onCreate, so it is cleared
			// first; otherwise every feed would appear twice.
			loadedFeeds = savedInstanceState.getParcelableArray(FEED_STACK_KEY);

			//-----------------------------------------------------------------------
			// Clear away any leftover junk in case we've lost memory
			//-----------------------------------------------------------------------
			feedStack.clear();

			//-----------------------------------------------------------------------
			// Get the feeds from savedInstanceState
			//-----------------------------------------------------------------------
			for (Parcelable loadedFeed : loadedFeeds) {
				currentFeed = (WFeed)loadedFeed;
				feedStack.add(currentFeed);
			}

			backNavBar.setWFeed(currentFeed);
			browserContainer.setWFeed(currentFeed);
			browserContainer.setShouldScrollToReplies(args.getBoolean("scroll_to_replies"));
			optionsMenu.setWFeed(currentFeed);

		} else if(feedStack.size() == 0 && args != null && args.containsKey("wfeed_key")) {

			currentFeed = args.getParcelable("wfeed_key");
			if (currentFeed != null) currentFeed.reset();

			feedStack.add(currentFeed);
			backNavBar.setWFeed(currentFeed);
			browserContainer.setWFeed(currentFeed);
			browserContainer.setShouldScrollToReplies(args.getBoolean("scroll_to_replies"));
			optionsMenu.setWFeed(currentFeed);
		} else if (feedStack.size() > 0) {

			currentFeed = feedStack.getLast();
			backNavBar.setWFeed(currentFeed);
			browserContainer.bindFeed(currentFeed, false);
			optionsMenu.setWFeed(currentFeed);
		}
		// Lets events sent from this feed's whisper pass the sender check in event().
		if (currentFeed!=null)
			currentWid = currentFeed.getWid();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Both events are handled only from here until onStop unsubscribes them.
		EventBus.subscribe("recurse_browser_fragment", this);
		EventBus.subscribe("show_reply_to_join_group_tooltip", this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops the shared video player, if one exists, when the fragment leaves the foreground.
		if (WVideoPlayer.playerInstanceExists()) {
			WVideoPlayer.getInstance().pause();
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		//-------------------------------------------------------------------------------
		// Store current feed stack as an array in our Bundle
		//-------------------------------------------------------------------------------
		WFeed[] loadedFeeds = new WFeed[feedStack.size()];
		// The array is sized to the stack, so toArray fills it in place in bottom-to-top order,
		// the order both restore paths expect.
		feedStack.toArray(loadedFeeds);

		//-------------------------------------------------------------------------------
		// Put the feeds in the savedInstanceState
		//-------------------------------------------------------------------------------
		outState.putParcelableArray(FEED_STACK_KEY, loadedFeeds);

	}

	@Override
	public void onStop()
	{
		super.onStop();
		EventBus.unsubscribe("recurse_browser_fragment", this);
		EventBus.unsubscribe("show_reply_to_join_group_tooltip", this);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Scroll state is saved before the view references are dropped. onPageChanged checks
		// backNavBar and optionsMenu for null because of this.
		browserContainer.saveScrollState();
		browserContainer = null;
		backNavBar = null;
		optionsMenu = null;
		tooltipContainer = null;
		replyTooltip = null;
		groupImage = null;
		groupImageOverlay = null;
		checkmarkView = null;
		hintText = null;
		groupNameText = null;
		joinButton = null;
		maybeLaterButton = null;
	}

	/**
	 * Back is handled in priority order: an open options menu is closed, then a deeper feed is
	 * popped. Only on the root feed does the fragment pause video and show the sliding tabs. If
	 * refresh is allowed, it also asks the source feed to refresh with the current wid and scroll
	 * id before default handling.
	 */
	@Override
	public void onBackPressed()
	{
		if (optionsMenu != null && optionsMenu.isShowing()) {
			optionsMenu.dismiss();
		} else if(hasBackStack()) {
			popFeed();
		} else {
			if (WVideoPlayer.playerInstanceExists()) {
				WVideoPlayer.getInstance().pause();
			}
			EventBus.post("show_sliding_tabs");

			// default, return to top
			if (currentFeed != null && !currentFeed.isRefreshDisabled()) {
				currentFeed.reset();
				Bundle b = new Bundle();
				b.putString("wid", currentFeed.getWid());
				b.putString("scroll_id", currentFeed.getScrollId());
				EventBus.post("refresh_feed" + currentFeed.getFeedKey(), null, b);
			}
			super.onBackPressed();
		}

	}

	@Override
	public boolean shouldHandleBackPressed()
	{
		return true;
	}

	@Override
	public void onClick(View view) {
		// Stays null for views with no case, so nothing is tracked for them.
		String trigger = null;
		switch (view.getId()) {
			case R.id.tooltip_group_image:
			case R.id.tooltip_group_name:
				trigger = "view_group";
				tooltipContainer.setVisibility(View.GONE);
				EventBus.post("swap_qr_feed_fragment", null, tooltipArguments);
				break;
			case R.id.tooltip_join_button:
				// A null tag means the user has not joined yet. After a successful subscribe the
				// tag becomes "joined", and later taps open the group instead of subscribing
				// again.
				if (joinButton.getTag() == null) {
					WhisperRemoteClient.getInstance().subscribeFeed(tooltipFeed, "none", "reply_to_group_popup", tooltipFeed.getFeedType().toLowerCase(), new WRequestListener() {
						@Override public void onComplete(int responseCode, boolean success, Bundle bundle) {
							if (success) {
								if (isAdded() && getView() != null) {
									checkmarkView.setVisibility(View.VISIBLE);
									hintText.setText(getResources().getString(R.string.tooltip_you_have_joined));
									joinButton.setTag("joined");
									joinButton.setText(getResources().getString(R.string.view_the_group_button));
									joinButton.setStyle(WTextView.FontStyle.MEDIUM);
									joinButton.setTextColor(getResources().getColor(R.color.WPurple_v5));
									// The height is measured before the background is swapped and
									// then written back, so the new drawable's padding does not
									// resize the button.
									int pixelHeight = joinButton.getMeasuredHeight();
									// setBackground exists only from API 16; older devices use
									// setBackgroundDrawable.
									if (Build.VERSION.SDK_INT < 16) {
										joinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white_with_purple_borders_with_padding));
									} else {
										joinButton.setBackground(getResources().getDrawable(R.drawable.rounded_white_with_purple_borders_with_padding));
									}
									joinButton.getLayoutParams().height = pixelHeight;
								}
								// Posted even when the view is gone, so listeners for this feed
								// key still learn that the subscription changed.
								Bundle b = new Bundle();
								b.putBoolean("subscribed", true);
								EventBus.post("feed_subscription_status_changed"+tooltipFeed.getFeedKey(), null, b);
							} else {
								// A toast needs an attached fragment for its context and
								// resources.
								if (isAdded()) {
									Toast.makeText(getContext(), getResources().getString(R.string.oops_try_again), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					trigger = "join_group";
				} else {
					tooltipContainer.setVisibility(View.GONE);
					EventBus.post("swap_qr_feed_fragment", null, tooltipArguments);
				}

				break;
			case R.id.tooltip_maybe_later_button:
				trigger = "dismiss";
				tooltipContainer.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		// The event records both the source feed on screen and the target group feed from the
		// tooltip.
		if (trigger != null) {
			Analytics.trackEvent("Reply to Group Popup Tapped", new BasicNameValuePair("trigger", trigger),
				new BasicNameValuePair("source_feed_name", currentFeed.getName()), new BasicNameValuePair("source_feed_id", currentFeed.getFeedId()),
				new BasicNameValuePair("target_feed_name", tooltipFeed.getName()), new BasicNameValuePair("target_feed_id", tooltipFeed.getFeedId()));
		}
	}

	@Override
	public void event(String eventId, String senderId, Bundle eventData)
	{
		super.event(eventId, senderId, eventData);
		// Only the whisper currently shown may push a nested feed. Messages from other pages are
		// ignored.
		if ("recurse_browser_fragment".equals(eventId)) {
			if (currentWid.equals(senderId) && eventData != null && eventData.containsKey("wfeed_key")) {
				pushFeed((WFeed) eventData.get("wfeed_key"));
			}
		}
		else if ("show_reply_to_join_group_tooltip".equals(eventId)) {
			// The tooltip edits views, so it is skipped when the fragment has no view.
			if (currentWid.equals(senderId) && eventData != null && eventData.containsKey("wfeed_key") && getView() != null){
				tooltipFeed = eventData.getParcelable("wfeed_key");

				// The feed is marked as a pending join and wrapped in the arguments that
				// swap_qr_feed_fragment receives when the group is opened.
				tooltipFeed.setPendingJoin(true);
				tooltipArguments = new Bundle();
				tooltipArguments.putParcelable("wfeed_key", tooltipFeed);
				tooltipArguments.putString("source", "reply_to_group_popup");
				tooltipArguments.putString("source_wid", currentWid);
				groupNameText.setText(tooltipFeed.getName());
				if (!TextUtils.isEmpty(tooltipFeed.getHeaderImageUrl())) {
					Rect cropRect = tooltipFeed.getCropRect();
					// A crop rect counts as usable when left and top are non-negative and right or
					// bottom is non-zero. For example, Rect(0,0,0,0) falls through to the
					// placeholder-and-fit load instead.
					if (cropRect.left >= 0 &&
							cropRect.top >= 0 &&
							(cropRect.right != 0 || cropRect.bottom != 0)) {
						Point displaySize = new Point();
						((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
						Whisper.picasso.load(tooltipFeed.getHeaderImageUrl()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(groupImage);

					} else {
						Whisper.picasso.load(tooltipFeed.getHeaderImageUrl()).placeholder(R.drawable.feed_header_solid_bg).error(R.drawable.feed_header_solid_bg).fit().into(groupImage);
					}
				} else {
					groupImage.setImageDrawable(getResources().getDrawable(R.drawable.feed_header_solid_bg));
				}
				// The Handler posts to the current thread's looper. After 500 ms it checks again
				// that the fragment is still attached before the tooltip slides up.
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						if (isAdded() && getView() != null) {
							tooltipContainer.setVisibility(View.VISIBLE);
							Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
							replyTooltip.startAnimation(slideUp);
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * Keeps the nav bar, the options menu and the sender filter aligned with the whisper now
	 * shown. A page change after onDestroyView only updates currentWid.
	 */
	@Override
	public void onPageChanged(W w)
	{
		if (backNavBar != null) {
			backNavBar.setW(w);
		}

		if (optionsMenu != null) {
			optionsMenu.setW(w);
		}

		// Change the currentWid
		currentWid = w.wid;
	}

	@Override
	public void onViewOriginalWhisperClicked(WFeed wFeed)
	{
		if (wFeed != null) {
			handleViewOriginal(wFeed);
		}
	}

	/**
	 * Going back to the whisper just below the top pops instead of pushing, so switching back and
	 * forth does not grow the stack. For a stack [A, B], viewing A's original gives [A], while
	 * viewing C gives [A, B, C].
	 */
	private void handleViewOriginal(WFeed feed) {
		WFeed prevFeed = getPreviousFeed();
		if (prevFeed != null) {
			String previousFeedId = prevFeed.getWid();
			String feedId = feed.getWid();
			if (!TextUtils.isEmpty(previousFeedId) && previousFeedId.equals(feedId)) {
				popFeed();
			} else {
				pushFeed(feed);
			}
		} else {
			pushFeed(feed);
		}
	}

	/**
	 * Returns the entry just below the top, or null when the stack holds fewer than two feeds.
	 */
	private WFeed getPreviousFeed() {
		WFeed prevFeed = null;
		int stackSize = feedStack.size();
		if (stackSize > 1) {
			prevFeed = feedStack.get(stackSize - 2);
		}

		return prevFeed;
	}

	/**
	 * currentFeed and the stack are updated before the container is bound, so both always agree on
	 * the top feed.
	 */
	public void pushFeed(WFeed wFeed)
	{

		currentFeed = wFeed;
		feedStack.add(wFeed);
		EventBus.post("browser_container_return_to_top");
		browserContainer.setWFeed(feedStack.getLast());


	}

	/**
	 * Requires at least two entries: both callers check this first (hasBackStack, or a non-null
	 * previous feed), since getLast on an empty list throws.
	 */
	public void popFeed()
	{

		feedStack.removeLast();
		currentFeed = feedStack.getLast();
		EventBus.post("browser_container_return_to_top");
		browserContainer.bindFeed(currentFeed, false);

	}

	private boolean hasBackStack()
	{
		return feedStack.size() > 1;
	}

	/**
	 * Returns true only when the bundle's feed has a non-empty source wid equal to the current
	 * feed's wid. A null bundle, a null feed or an empty wid gives false.
	 */
	public boolean matchesCurrentFeed(Bundle data)
	{
		if(currentFeed != null && data != null) {
			WFeed feed = data.getParcelable("wfeed_key");
			if(feed != null) {
				String wid = feed.getSourceWid();
				if(!TextUtils.isEmpty(wid)) {
					return wid.equals(currentFeed.getWid());
				}
			}
		}
		return false;
	}
}
