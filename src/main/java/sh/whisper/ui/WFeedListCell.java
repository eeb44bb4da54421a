/*
 * A reusable list row that shows one subscription item in one of several modes: an add-school,
 * add-tribe, create-tribe or custom-create header, a radio-selection row, a join/leave row, a
 * pending-invite row, or a plain feed row. bind() is the entry point: it cancels any pending
 * thumbnail load, drops the previous feed's status-event registration, stores the new item, then
 * picks a setup method by item type. The cell may have last shown a different mode, so each setup
 * method sets the visibility of the views its own mode uses. Join and leave requests swap the
 * action button for the progress bar, and event() later restores the views on the UI thread. Radio
 * rows coordinate through a shared unselect broadcast that a selected row listens for.
 */
package sh.whisper.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import sh.whisper.R;
import sh.whisper.WFeedAdapter;
import sh.whisper.Whisper;
import sh.whisper.data.WFeed;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.InviteToGroupFragment;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.DialogUtils;

/**
 * Implements Subscriber so the EventBus can call event() for the per-feed status subject and the
 * radio unselect subject this cell subscribes to.
 */
public class WFeedListCell extends RelativeLayout implements Subscriber {

	// Background drawable types.
	public enum BackgroundType {
		/**
		 * Position of the cell within its group, turned into a border drawable by
		 * setBackgroundByType; MIDDLE_ITEM has no case of its own and takes the default branch.
		 */
		FIRST_ITEM, MIDDLE_ITEM, LAST_ITEM, ONLY_ITEM
	}

	/**
	 * Set by each setupAs* header method; bindFeed reads it to restore the normal title colour and
	 * member count, then clears it, so a recycled header row looks like a feed row again.
	 */
	private boolean headerCell = false;
	private WFeedAdapter.SubscriptionItem subscriptionItem;
	/**
	 * Set only by bindSubscribeFeed; bind() and onDetachedFromWindow read it to unsubscribe from
	 * the status subject built from the current item's feed cache key.
	 */
	private boolean registeredForEvents;
	/**
	 * May be null; each use below checks it first.
	 */
	private FeedListCellListener listener;

	// UI members
	private WTextView feedName;
	private WTextView userCountView;
	private ImageView thumbnailView;
	private ImageView unreadIndicator;
	private ImageButton rightImageButton;
	private WJoinButton joinOrCreateButton;
	private WProgressBar progressBar;
	private View inviteButtonsLayout;
	private WTextView inviteDeclineView;
	private WTextView inviteAcceptView;

	// Listener Objects
	private View.OnClickListener addSchoolCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Runs only from the dialog button it is attached to; it asks the owner to remove the
			// header row and records the dismissal in preferences even when no listener is set.
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (listener != null) {
						listener.removeAddMySchool();
					}
					WhisperPreferences.setDismissedAddMySchool(true);
				}
			};

			DialogUtils.createDialog(getContext(),
					getResources().getString(R.string.hide_add_my_school_dialog_title),
					getResources().getString(R.string.hide_add_my_school_dialog_message),
					getResources().getString(R.string.hide_add_my_school_yes_button),
					getResources().getString(R.string.hide_add_my_school_no_button), onClickListener, null).show();
		}
	};

	private View.OnClickListener addSchoolClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// track event
			WhisperAnalytics.trackEvent2("Find My School Button Tapped");
			// ask for the school search screen
			EventBus.publishEvent("add_school_search_fragment");
			// Storing the flag keeps the dot hidden on later binds, because setupAsAddSchoolCell
			// reads hasOpenedAddSchoolCell.
			unreadIndicator.setVisibility(INVISIBLE);
			WhisperPreferences.setHasOpenedAddSchoolCell(true);
		}
	};

	private View.OnClickListener addTribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no listener the tap does nothing at all, so neither the dot nor the stored flag
			// changes.
			if (listener != null) {
				listener.startGroupSearch();
				unreadIndicator.setVisibility(INVISIBLE);
				WhisperPreferences.setHasOpenedAddTribeCell(true);
			}
		}
	};

	private View.OnClickListener createTribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// create and post event
			Bundle b = new Bundle();
			// The create screen gets the source "tribes" here; the custom create header sends
			// "search" together with the feed instead.
			b.putString("create_source", "tribes");
			EventBus.dispatchEvent("add_feed_create_fragment", null, b);
			// hide indicator
			unreadIndicator.setVisibility(INVISIBLE);
			WhisperPreferences.setHasOpenedCreateTribeCell(true);
		}
	};

    private View.OnClickListener unsubscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inviteButtonsLayout.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            // Declining an invitation is sent as an unsubscribe of the invited feed, tagged with
            // the item's label and the source "tribes".
            WhisperRemoteClient.getInstance().unsubscribeFeed(subscriptionItem.getFeed(),
                    subscriptionItem.getLabel(), "tribes");
            WhisperAnalytics.trackEvent2("Pending Invitation Tapped",
                    new Pair<>("selection", "declined"),
                    new Pair<>("extra", "declined"),
                    new Pair<>("feed_name", subscriptionItem.getFeed().getTitle()),
                    new Pair<>("feed_id", subscriptionItem.getFeed().getFeedKey()));
        }
    };

    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // subscribe and track
            inviteButtonsLayout.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            // Accepting is a subscribe with an empty second argument, where the search row's join
            // button passes "none".
            WhisperRemoteClient.getInstance().subscribeFeed(subscriptionItem.getFeed(), "",
                    subscriptionItem.getLabel(), "tribes");
            WhisperAnalytics.trackEvent2("Pending Invitation Tapped",
                    new Pair<>("selection", "accepted"),
                    new Pair<>("extra", "accepted"),
                    new Pair<>("feed_name", subscriptionItem.getFeed().getTitle()),
                    new Pair<>("feed_id", subscriptionItem.getFeed().getFeedKey()));
        }
    };

    /**
     * Callbacks to the list's owner for changes the cell can't make itself: dropping a deleted
     * feed's row, dropping the add-school header, and opening group search.
     */
    public interface FeedListCellListener {
        void removeDeletedFeed(WFeed wFeed);
        void removeAddMySchool();
        void startGroupSearch();
    }

	// Constructors
	public WFeedListCell(Context context) {
		super(context);
		// Each constructor inflates the layout right after super, so the view fields are set
		// before bind() can run.
		initViews();
	}

	public WFeedListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WFeedListCell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * The four-argument RelativeLayout constructor exists only from API 21, hence the annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WFeedListCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	// Public Methods
	public void bind(WFeedAdapter.SubscriptionItem subscriptionItem, BackgroundType backgroundType) {
		// The cell is reused, so a load started for the previous feed is cancelled before its
		// image could land in this thumbnail.
		Whisper.picasso.cancelRequest(thumbnailView);

		// Unsubscribe from event if we're currently subscribed
		if (registeredForEvents && this.subscriptionItem != null && this.subscriptionItem.getFeed() != null) {
			EventBus.unsubscribe("feed_subscription_status_changed"
					+ this.subscriptionItem.getFeed().getCacheKey(), this);
			registeredForEvents = false;
		}

		this.subscriptionItem = subscriptionItem;

		// Fill in the cell according to behavior
		switch (subscriptionItem.getFeedItemType()) {
		case ADD_MY_SCHOOL_HEADER:
			setupAsAddSchoolCell(backgroundType);
			break;
		case ADD_MY_TRIBE_HEADER:
			setupAsAddTribeCell(backgroundType);
			break;
		case SELECTION_WITH_RADIO_BUTTON:
			bindSelectionFeed(subscriptionItem.getFeed(), backgroundType);
			break;
		case CREATE_TRIBE_HEADER:
			setupAsCreateTribeCell(backgroundType);
			break;
        case CUSTOM_CREATE_TRIBE_HEADER:
            setupAsCustomCreateTribeCell(backgroundType);
            break;
        case NORMAL_WITH_SUBSCRIBE_BUTTON:
            // Rows labelled "suggested" never show the unread dot; any other label, null included,
            // lets the feed's unread flag decide.
            boolean shouldDisplayUnread = (!"suggested".equals(subscriptionItem.getLabel()));
			bindSubscribeFeed(subscriptionItem.getFeed(), backgroundType, shouldDisplayUnread);
            break;
        case NORMAL_WITH_PENDING_INVITATION_BUTTON:
            bindPendingInvite(subscriptionItem.getFeed(), backgroundType);
            break;
		default:
			bindPlainFeed(subscriptionItem.getFeed(), backgroundType);
			break;
		}
	}

	public void setListener(FeedListCellListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Only bindSubscribeFeed sets the flag, and it does so after an item was stored, so
		// subscriptionItem is non-null whenever the flag is true.
		if (registeredForEvents && subscriptionItem.getFeed() != null) {
			EventBus.unsubscribe("feed_subscription_status_changed"
					+ subscriptionItem.getFeed().getCacheKey(), this);
		}
		registeredForEvents = false;
	}
	

	/**
	 * =================================================== Private Methods ===================================================
	 */

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			// Inflating with this cell as root puts the layout's views inside the cell, so the
			// lookups below find its children; if no inflater is returned the fields stay null.
			View view = inflater.inflate(R.layout.cell_feed_list, this);
			feedName = (WTextView) view.findViewById(R.id.feed_name);
			userCountView = (WTextView) view.findViewById(R.id.feed_user_count);
			thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
			unreadIndicator = (ImageView) view.findViewById(R.id.unread_indicator);
			rightImageButton = (ImageButton) view.findViewById(R.id.right_image_button);
			joinOrCreateButton = (WJoinButton) view.findViewById(R.id.join_or_create_button);
			progressBar = (WProgressBar) view.findViewById(R.id.progress_bar);
			inviteButtonsLayout = view.findViewById(R.id.invite_buttons_layout);
			inviteDeclineView = (WTextView) view.findViewById(R.id.invite_decline);
			inviteAcceptView = (WTextView) view.findViewById(R.id.invite_accept);
		}
	}

	private void setBackgroundByType(BackgroundType type) {
		// For example FIRST_ITEM gets a border rounded only at the top, LAST_ITEM a rounded border
		// with an open side, and MIDDLE_ITEM the default open-side border.
		switch (type) {
		case ONLY_ITEM:
			setBackgroundResource(R.drawable.grey_rounded_border);
			break;
		case FIRST_ITEM:
			setBackgroundResource(R.drawable.grey_top_rounded_border);
			break;
		case LAST_ITEM:
			setBackgroundResource(R.drawable.grey_rounded_border_with_open_side);
			break;
		default:
			setBackgroundResource(R.drawable.grey_border_with_open_side);
			break;
		}
	}

	/**
	 * Shared base for the feed rows: sets title, member count, thumbnail, background and a row
	 * click that opens the feed; the callers then show or hide the action views for their mode.
	 */
	private void bindFeed(final WFeed feed, BackgroundType backgroundType) {
		// undo header styling if this cell was last used as a header
		if (headerCell) {
			feedName.setTextColor(ContextCompat.getColor(getContext(), R.color.WDarkGrey_v5));
			userCountView.setVisibility(VISIBLE);
			headerCell = false;
		}

		if (feed.isVerified()){
			// The badge span covers only index 0, so the first space becomes the badge and the
			// second separates it from the title: "Foo" becomes "  Foo" with the badge in front.
			SpannableString ss = new SpannableString("  " + feed.getTitle());
			VerticallyCenteredImageSpan badgeSpan = new VerticallyCenteredImageSpan(getContext(), R.drawable.promoted_badge_small);
			ss.setSpan(badgeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			feedName.setText(ss);
		} else {
			feedName.setText(feed.getTitle());
		}


		int userCount = feed.getMemberCount();
		// The count is both the plural selector and the format argument, so 1 picks the singular
		// form and prints "1".
		userCountView.setText(getResources().getQuantityString(R.plurals.group_members, userCount, userCount));
		// A null or empty URL shows the tribe icon right away; otherwise Picasso shows the loading
		// image first and falls back to the tribe icon on error.
		if (!TextUtils.isEmpty(feed.getListImageUrl())){
			Whisper.picasso.load(feed.getListImageUrl()).placeholder(R.drawable.w_loading_small).error(R.drawable.tribe_feed_icon).fit().centerCrop().into(thumbnailView);
		} else {
			thumbnailView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tribe_feed_icon));
		}
		// Cleared for every feed row; bindSubscribeFeed and bindPlainFeed set it again from the
		// feed's unread flag.
		unreadIndicator.setVisibility(INVISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// deleted feeds are removed from the list instead of opened
				if (feed.isDeleted()) {
					if (listener != null) {
						listener.removeDeletedFeed(feed);
					}
					return;
				}

				// The feed is marked loading before it is put in the bundle under "wfeed_key"; the
				// source label is added only when an item is bound.
				feed.setLoading(true);
				Bundle b = new Bundle();
				b.putParcelable("wfeed_key", feed);
				if (subscriptionItem != null) {
					b.putString("source", subscriptionItem.getLabel());
				}
				EventBus.dispatchEvent("add_qr_feed_fragment", null, b);
			}
		});
		setBackgroundByType(backgroundType);
	}

    /**
     * Radio-selection row: the row click set by bindFeed is replaced below, so a tap selects the
     * feed instead of opening it.
     */
    private void bindSelectionFeed(final WFeed feed, BackgroundType backgroundType){
        bindFeed(feed, backgroundType);
        // hide join button
        joinOrCreateButton.setVisibility(GONE);
        // hide user count
        userCountView.setVisibility(GONE);
        // hide progress bar
        progressBar.setVisibility(GONE);
        // show right image button
        rightImageButton.setVisibility(VISIBLE);
        // set resource
        rightImageButton.setImageResource(R.drawable.radio_button);
        // The radio image is not clickable itself, so a tap on it reaches the row's click
        // listener.
        rightImageButton.setClickable(false);
        // set the selected property
        final boolean selected = feed.getFeedKey().equals(InviteToGroupFragment.getSelectedFeedId());
        if (selected) {
            EventBus.subscribe("feed_radio_button_unselect", WFeedListCell.this);
        }
        setSelected(selected);

        rightImageButton.setSelected(selected);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an already selected row does nothing. Otherwise the row selects itself
                // and broadcasts the unselect event with the new feed before subscribing to the
                // same subject, and event() unsubscribes when it clears the row, so a selected row
                // listens for one later selection.
                if (!view.isSelected()){
                    // set the rootview as selected
                    setSelected(true);
                    // set the radio button as selected
                    rightImageButton.setSelected(true);
                    // tell the other cells to unselect
                    Bundle b = new Bundle();
                    b.putParcelable("newly_selected_feed", feed);
                    EventBus.dispatchEvent("feed_radio_button_unselect", null, b);
                    // subscribe to INCOMING feed radio button click events
                    EventBus.subscribe("feed_radio_button_unselect", WFeedListCell.this);
                }
            }
        });
    }

	private void bindSubscribeFeed(final WFeed feed, BackgroundType backgroundType, boolean shouldDisplayUnread) {
		bindFeed(feed, backgroundType);
		// The dot needs both the label check from bind() and the feed's unread flag.
		unreadIndicator.setVisibility(shouldDisplayUnread && feed.isUnread() ? VISIBLE : INVISIBLE);
        inviteButtonsLayout.setVisibility(GONE);
        // hide progress bar
		progressBar.setVisibility(GONE);
        // hide right image button
        rightImageButton.setVisibility(GONE);
		rightImageButton.setImageDrawable(null);
		rightImageButton.setOnClickListener(null);
		// The handler below treats a selected button as subscribed, and event() sets the selection
		// from the "subscribed" value after a successful call.
		joinOrCreateButton.setStyle(feed.isSubscribed(), R.drawable.join_group_button_stroke);
		joinOrCreateButton.setVisibility(VISIBLE);
		joinOrCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A selected button means leave, but a founder's tap does nothing. A non-founder
				// leaves; an unselected button joins with "none". Both swap the button for the
				// progress bar until a successful status event shows it again.
				if (view.isSelected()) {
					if (!feed.isFounder()) {
						joinOrCreateButton.setVisibility(INVISIBLE);
						progressBar.setVisibility(VISIBLE);
						WhisperRemoteClient.getInstance().unsubscribeFeed(feed,
								subscriptionItem.getLabel(), "search");
					}
				} else {
					joinOrCreateButton.setVisibility(INVISIBLE);
					progressBar.setVisibility(VISIBLE);
					WhisperRemoteClient.getInstance().subscribeFeed(feed, "none",
							subscriptionItem.getLabel(), "search");
				}
			}
		});
		// register for events to get subscription status changes
		registeredForEvents = true;
		// The subject is the fixed prefix plus the cache key, so a key of "abc" gives
		// "feed_subscription_status_changedabc".
		EventBus.subscribe("feed_subscription_status_changed" + feed.getCacheKey(), this);
	}

    /**
     * bindFeed's row click is kept, so tapping the row body still opens the feed while the two
     * text views decline or accept.
     */
    private void bindPendingInvite(WFeed feed, BackgroundType backgroundType){
        bindFeed(feed, backgroundType);
        // hide join button
        joinOrCreateButton.setVisibility(GONE);
        // hide progress bar
        progressBar.setVisibility(GONE);
        // clear right image button
        rightImageButton.setImageDrawable(null);
        rightImageButton.setOnClickListener(null);
        // show the invite buttons layout
        inviteButtonsLayout.setVisibility(VISIBLE);
        inviteDeclineView.setOnClickListener(unsubscribeClickListener);
        inviteAcceptView.setOnClickListener(joinClickListener);
    }

	/**
	 * A feed row with no action controls; only the unread dot depends on the feed.
	 */
	private void bindPlainFeed(WFeed feed, BackgroundType backgroundType) {
		bindFeed(feed, backgroundType);
		unreadIndicator.setVisibility(feed.isUnread() ? VISIBLE : INVISIBLE);
		joinOrCreateButton.setVisibility(GONE);
        inviteButtonsLayout.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		rightImageButton.setImageDrawable(null);
		rightImageButton.setOnClickListener(null);
	}

	/**
	 * Header setups do not call bindFeed, so the title colour, thumbnail, row click and background
	 * are set here, and headerCell tells a later bindFeed to undo the styling.
	 */
	private void setupAsAddSchoolCell(BackgroundType backgroundType) {
		headerCell = true;
		setBackgroundByType(backgroundType);
		feedName.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
		feedName.setText(getResources().getString(R.string.add_my_school));
		userCountView.setVisibility(GONE);
		// The dot shows until the user has opened this header once, as recorded by
		// addSchoolClickListener.
		unreadIndicator.setVisibility(WhisperPreferences.hasOpenedAddSchoolCell() ? INVISIBLE
				: VISIBLE);
		thumbnailView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.school_feed_icon));
		joinOrCreateButton.setVisibility(GONE);
        inviteButtonsLayout.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		// Only this header shows the close button, which asks for confirmation before hiding the
		// header.
		rightImageButton.setImageResource(R.drawable.close);
		rightImageButton.setOnClickListener(addSchoolCloseListener);
		setOnClickListener(addSchoolClickListener);
	}

	private void setupAsAddTribeCell(BackgroundType backgroundType) {
		headerCell = true;
		setBackgroundByType(backgroundType);
		feedName.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
		feedName.setText(getResources().getString(R.string.add_my_tribe));
		userCountView.setVisibility(GONE);
		unreadIndicator.setVisibility(WhisperPreferences.hasOpenedAddTribeCell() ? INVISIBLE
				: VISIBLE);
		thumbnailView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tribe_feed_icon));
		joinOrCreateButton.setVisibility(GONE);
        inviteButtonsLayout.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		rightImageButton.setImageDrawable(null);
		rightImageButton.setOnClickListener(null);
		setOnClickListener(addTribeClickListener);
	}

	private void setupAsCreateTribeCell(BackgroundType backgroundType) {
		headerCell = true;
		setBackgroundByType(backgroundType);
		feedName.setTextColor(ContextCompat.getColor(getContext(), R.color.WPurple_v5));
		feedName.setText(getResources().getString(R.string.create_a_tribe));
		userCountView.setVisibility(GONE);
		unreadIndicator.setVisibility(WhisperPreferences.hasOpenedCreateTribeCell() ? INVISIBLE
				: VISIBLE);
		thumbnailView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.plusiconcreatetribe));
		joinOrCreateButton.setVisibility(GONE);
        inviteButtonsLayout.setVisibility(GONE);
		progressBar.setVisibility(GONE);
		rightImageButton.setImageDrawable(null);
		rightImageButton.setOnClickListener(null);
		setOnClickListener(createTribeClickListener);
	}

    /**
     * Custom create header: the item's feed title in black with a "new tribe" subtitle, and a
     * create button as the only tap target, since the row click is cleared at the end.
     */
    private void setupAsCustomCreateTribeCell(BackgroundType backgroundType) {
        headerCell = true;
        setBackgroundByType(backgroundType);
        feedName.setTextColor(Color.BLACK);
        feedName.setText(subscriptionItem.getFeed().getTitle());
        // The member-count view is reused as a subtitle, so any compound drawables it carries are
        // cleared before the text is set.
        userCountView.setCompoundDrawables(null, null, null, null);
        userCountView.setText(getResources().getString(R.string.new_tribe));
        userCountView.setVisibility(VISIBLE);
        unreadIndicator.setVisibility(INVISIBLE);
        thumbnailView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tribe_feed_icon));
        inviteButtonsLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        rightImageButton.setImageDrawable(null);
        rightImageButton.setOnClickListener(null);
        joinOrCreateButton.showCreateButton();
        joinOrCreateButton.setVisibility(VISIBLE);
        joinOrCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The feed is sent along, so the create screen receives this item's feed with the
                // source "search".
                b.putParcelable("feed", subscriptionItem.getFeed());
                b.putString("create_source", "search");
                EventBus.dispatchEvent("add_feed_create_fragment", null, b);
            }
        });
        setOnClickListener(null);

    }

	@Override
	public void event(String subject, String verb, final Bundle bundle) {
		// Compared with the subject built from the current item, so a status change for any other
		// feed leaves the cell alone.
		if (("feed_subscription_status_changed" + subscriptionItem.getFeed().getCacheKey()).equals(subject)) {
			// Bundle.getBoolean returns false when the key is missing, so a result without
			// "call_success" is handled as a failure.
			final Boolean callSuccess = bundle.getBoolean("call_success");
			// The view changes are posted through the hosting Activity so they run on the UI
			// thread.
			Activity parent = (Activity) getContext();
			if (parent != null) {
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // For pending invites the spinner always hides and the buttons come back
                        // only on failure. For other rows a failure changes nothing; on success
                        // the button reappears and its selection and the feed's subscribed flag
                        // follow the "subscribed" value.
                        switch (subscriptionItem.getFeedItemType()) {
                            case NORMAL_WITH_PENDING_INVITATION_BUTTON:
                                progressBar.setVisibility(GONE);

                                // call failed, return buttons to visible state
                                if (!callSuccess) {
                                    inviteButtonsLayout.setVisibility(VISIBLE);
                                }
                                break;
                            default:
                                if (callSuccess) {
                                    progressBar.setVisibility(GONE);
                                    joinOrCreateButton.setVisibility(VISIBLE);
                                    Boolean subscribed = bundle.getBoolean("subscribed");
                                    joinOrCreateButton.setSelected(subscribed);
                                    subscriptionItem.getFeed().setSubscribed(subscribed);
                                }
                                break;
                        }
					}
				});
			}

		} else if ("feed_radio_button_unselect".equals(subject)) {
            // Another row was chosen: this row clears its selection and stops listening until it
            // is selected again.
            setSelected(false);
            rightImageButton.setSelected(false);
            EventBus.unsubscribe("feed_radio_button_unselect", this);
		}
	}
}
