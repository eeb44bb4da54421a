/*
 * A feed overflow menu whose items depend on the bound feed: a school gets a leave option, a tribe
 * the user founded gets edit plus a red leave, a subscribed tribe gets leave and report, and any
 * other tribe gets report only. Items are built by populateMenu when a feed is set or refreshMenu
 * is called, and the base class's populateItems hook is left empty. Each item dismisses the popup
 * before calling the listener, if one is set.
 */
package sh.whisper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import sh.whisper.R;
import sh.whisper.data.WFeed;

public class WFeedPopupMenu extends WOverflowPopupMenu {
    public static final String TAG = "WFeedPopupMenu";
    private WFeed feed;
    /**
     * May be null; each click listener checks it before calling.
     */
    private FeedPopupListener listener;

	public interface FeedPopupListener {
		void editFeed();
        void unsubscribeFeed();
        void flagFeed();
    }

	/**
	 * Shared by the school's leave item and both tribe leave items.
	 */
	private View.OnClickListener unsubscribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			if (listener != null) listener.unsubscribeFeed();
		}
	};

    private View.OnClickListener flagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) listener.flagFeed();
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) listener.editFeed();
        }
    };

	// Constructors
	public WFeedPopupMenu(Context context) {
		super(context);
	}

	public WFeedPopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WFeedPopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WFeedPopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

    // Public Methods
	public void setListener(FeedPopupListener listener) {
		this.listener = listener;
	}

	/**
	 * Left empty so items are built only in populateMenu, once a feed is known.
	 */
	@Override
	protected void populateItems() {
		// don't populate here
	}

	/**
	 * Rebuilds from the current feed's type and flags, so a change in founder or subscribed state
	 * shows up without setting the feed again.
	 */
	public void refreshMenu() {
		populateMenu();
	}

    public void setWFeed(WFeed feed) {
        this.feed = feed;
        populateMenu();
    }

	// Private Methods
	private void populateMenu() {
		// With no feed the menu is left as it was.
		if (feed == null) {
			return;
		}

        // If we're populating, clear the menu of existing items
        if (container.getChildCount() != 0) {
            container.removeAllViews();
        }

        // if this is a school, provide "Leave School" option
        if ("school".equals(feed.getFeedType())) {
            addDefaultItem(getResources().getString(R.string.feed_leave_school), Integer.MIN_VALUE, unsubscribeClickListener);

        } else {

            // if we're try to populate a feed we own
            if (feed.isFounder()) {

                addDefaultItem(getResources().getString(R.string.feed_edit_tribe), Integer.MIN_VALUE, editClickListener);
                // The founder's leave item uses addItem with a red colour, while the other items
                // use the default style.
                addItem(getResources().getString(R.string.feed_leave_tribe), Integer.MIN_VALUE,
                        ContextCompat.getColor(getContext(), R.color.WRed_v5), unsubscribeClickListener);

            // if we're trying to populate a feed we subscribed to
            } else if (feed.isSubscribed()) {

                addDefaultItem(getResources().getString(R.string.feed_leave_tribe), Integer.MIN_VALUE, unsubscribeClickListener);
                addDefaultItem(getResources().getString(R.string.feed_report_tribe), Integer.MIN_VALUE, flagClickListener);

            // if we're trying to populate a feed we have not subscribed to
            } else {

                addDefaultItem(getResources().getString(R.string.feed_report_tribe), Integer.MIN_VALUE, flagClickListener);

            }
        }
	}
}
