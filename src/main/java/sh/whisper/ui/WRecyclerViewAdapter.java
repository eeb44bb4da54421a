/*
 * Turns a flat list of whispers into rows for a RecyclerView. Portrait whispers with no type share
 * grid rows of two cells on phones or three on tablets, and every other whisper gets a row of its
 * own. setWhispers rebuilds the rows and addWhispers extends them, holding solo whispers in
 * pendingWhispers while a grid row is still open so that no grid row is split. Adapter positions
 * may have one header slot before the rows and one footer slot after them; toDataPosition and
 * toAdapterPosition convert between the two numberings. getItemViewType maps each slot to a WCell
 * type ordinal or a negative special type, onCreateViewHolder builds the matching view, and
 * CellViewHolder binds up to three whispers into it.
 */
package sh.whisper.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

public class WRecyclerViewAdapter extends RecyclerView.Adapter<WRecyclerViewAdapter.CellViewHolder>{

	/**
	 * When true, getItemCount reserves one trailing slot after the rows, which becomes the story
	 * share card for story feeds and the create-button spacer for other feeds.
	 */
	public boolean showStoryShare;
	protected List<Row> rows;
	protected WFeed feed;
	/**
	 * Set by setWhispers; when true, adapter position 0 is the header slot and every row sits one
	 * position later.
	 */
	protected boolean hasHeader;
	private boolean isTablet;
	private LayoutInflater inflater;
	/**
	 * Solo whispers that arrived while the last grid row was still open; they are added as SOLO
	 * rows, in arrival order, once that row fills.
	 */
	private List<W> pendingWhispers;
	private W sourceWhisper;
	private int screenLayout;

	/**
	 * The special view types are negative so they never collide with WCell.WCellType ordinals,
	 * which getItemViewType returns for ordinary rows and onCreateViewHolder uses as array
	 * indices.
	 */
	private static final int TYPE_STORY_FACEBOOK_SHARE = -2;
	private static final int TYPE_CREATE_BUTTON_SPACER = -3;
	private static final int TYPE_FEED_ADD_TO_GROUP = -4;
	private static final int TYPE_FEED_CREATE_TRIBE = -5;
	private static final int TYPE_GROUP_SEARCH_RESULTS = -6;
	private static final int TYPE_GROUPS_TAB = -7;
	private static final String TAG = "WRecyclerViewAdapter";
	private static final String FEED_ADD_TYPE = "feed_add";
	private static final String FEED_CREATE_TYPE = "feed_create";

	/**
	 * Set from the "type" key by loadFromJson; when it equals FEED_CREATE_TYPE or FEED_ADD_TYPE,
	 * data position 0 shows the matching related-feed card instead of its row's cell type.
	 */
	private String feedType;
	private WFeed poiFeed;
	/**
	 * Every BannerAdCard built by onCreateViewHolder, kept so the pause, resume and destroy
	 * methods reach all of them.
	 */
	private ArrayList<BannerAdCard> bannerAdCards = new ArrayList<>();

    public WRecyclerViewAdapter(ArrayList<W> whispers, WFeed wf, W sourceWhisper) {
		rows = new ArrayList<>();
		pendingWhispers = new ArrayList<>();
		feed = wf;
		this.sourceWhisper = sourceWhisper;
		// Masking keeps only the screen size class, so large and extra-large screens count as
		// tablets and get three cells per grid row.
		screenLayout = Whisper.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isTablet = screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		inflater = (LayoutInflater) Whisper.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer slot is shown unless the feed hides its footer, but story feeds always get
		// it.
		showStoryShare = !feed.isFooterHidden() || feed.getFeedKind() == W.WType.WStory;
		// Builds the initial rows; the focus position it returns is not used here.
		setWhispers(whispers, null);
	}

	@Override public int getItemCount() {
		// Example: 5 rows with a header and a footer give 7 items, with the header at position 0
		// and the footer at position 6.
		int size = rows.size();

		if(showStoryShare)
			++size;

		if (hasHeader)
			++size;

		return size;
	}

	@Override
	public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Negative types get their special views in this chain; any other type falls through to
		// the WCell-based views below.
		if(viewType == TYPE_STORY_FACEBOOK_SHARE)
			return new CellViewHolder(new WStoryFacebookShareCard(parent.getContext(), null));
		else if(viewType == TYPE_CREATE_BUTTON_SPACER) {
			View v = new View(parent.getContext());
			// A blank full-width view whose height is the create_button_size_with_margin
			// dimension.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.create_button_size_with_margin));
			v.setLayoutParams(params);
			return new CellViewHolder(v);
		}
		else if(viewType == TYPE_FEED_ADD_TO_GROUP){
			RelatedFeedAddToGroupCard relatedFeedAddToGroupCard = new RelatedFeedAddToGroupCard(parent.getContext());
			// The card is bound once, at creation, with sourceWhisper and the poiFeed read by
			// loadFromJson.
			relatedFeedAddToGroupCard.bind(sourceWhisper, poiFeed);
			return new CellViewHolder(relatedFeedAddToGroupCard);
		}
		else if(viewType == TYPE_FEED_CREATE_TRIBE){
			RelatedFeedCreateTribeCard relatedFeedCreateTribeCard = new RelatedFeedCreateTribeCard(parent.getContext());
			// The feed id of poiFeed is cleared before binding; poiFeed is the same object that
			// the add-to-group card receives.
			if (poiFeed != null)
				poiFeed.clearFeedId();
			relatedFeedCreateTribeCard.bind(sourceWhisper, poiFeed);
			return new CellViewHolder(relatedFeedCreateTribeCard);
		}
		else if(viewType == TYPE_GROUP_SEARCH_RESULTS) {
			GroupSearchResultsContainer container = new GroupSearchResultsContainer(parent.getContext());
			// The second argument tells the container whether any rows exist.
			container.showSearchResults(feed, rows != null && rows.size() > 0);
			return new CellViewHolder(container);
		}
		else if (viewType == TYPE_GROUPS_TAB) {
			View view = inflater.inflate(R.layout.button_groups_tab_subscriptions, parent, false);
			int hmargin = WUtil.dipToPixels(4f);
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.setMargins(hmargin, WUtil.dipToPixels(10), hmargin, WUtil.dipToPixels(12));
			// The tag lets the CellViewHolder constructor find the pending invitation count text
			// in this view.
			view.setTag("groups_tab_btn");
			view.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					WhisperAnalytics.trackToggledMyFeed("Groups list");
					EventBus.publishEvent("show_groups_tab_subscriptions");
				}
			});
			return new CellViewHolder(view);
		}

		// Regular, nearby and group-grid types become a horizontal row of cells; the fixed ids let
		// CellViewHolder find each cell.
		if(WRowMetaLayout.SHARED == layoutForType(viewType)) {
			WGridRowViewGroup row = new WGridRowViewGroup(parent.getContext());
			row.setTag("shared");
			row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

			// Here viewType is a WCellType ordinal, as produced by getItemViewType for ordinary
			// rows.
			WCell firstCell = WCell.createCell(parent.getContext(), WCell.WCellType.values()[viewType]);
			firstCell.setId(R.id.shared_first_whisper_cell);
			row.addView(firstCell);

			WCell secondCell = WCell.createCell(parent.getContext(), WCell.WCellType.values()[viewType]);
			secondCell.setId(R.id.shared_second_whisper_cell);
			row.addView(secondCell);

			// The third cell exists only on tablets, which matches Row.isFull waiting for a third
			// whisper only there.
			if (isTablet) {
				WCell thirdCell = WCell.createCell(parent.getContext(), WCell.WCellType.values()[viewType]);
				thirdCell.setId(R.id.shared_third_whisper_cell);
				row.addView(thirdCell);
			}
			return new CellViewHolder(row);
		}
		else {
			WCell cell;
			// Banner ad cards get the feed key and are recorded in bannerAdCards; creating a
			// second or later one is logged and tracked with the current list size.
			if (WCell.WCellType.values()[viewType] == WCell.WCellType.TYPE_FEED_BANNER_AD_CARD) {
				cell = new BannerAdCard(parent.getContext(), null);
				((BannerAdCard) cell).setFeedId(feed.getFeedKey());
				bannerAdCards.add((BannerAdCard) cell);
				if (bannerAdCards.size() > 1) {
					Logger2.log(TAG, "Creating new banner ad card. list size = " + bannerAdCards.size());
					WhisperAnalytics.trackEvent2("Feed Banner Ad List Size", new android.util.Pair<>("extra", String.valueOf
							(bannerAdCards.size())));
				}
			} else
				cell = WCell.createCell(parent.getContext(), WCell.WCellType.values()[viewType]);

			return new CellViewHolder(cell);
		}
	}

	/**
	 * Only whispers with an empty type and a portrait display format go into grid rows; every
	 * other whisper becomes a SOLO row, either at once when the last row is closed or later from
	 * pendingWhispers. Example on a phone with P1, A, P2, P3 where only A is not portrait: P1
	 * opens [P1], A waits, P2 fills [P1, P2] and A is flushed as its own row, then P3 opens [P3].
	 * Returns the adapter position of the row holding the portrait whisper whose wid is focusFID,
	 * or -1.
	 */
	private int appendWhispers(ArrayList<W> whispers, String focusFID) {

		boolean searchingFocus = !TextUtils.isEmpty(focusFID);
		int focusPosition = -1;

		// An empty list leaves rows and pendingWhispers untouched.
		if(rows != null && whispers.size() > 0) {
	        //iterate whispers one at a time
	        for (int i = 0; i < whispers.size(); i++) {

				W whisper = whispers.get(i);
				if (TextUtils.isEmpty(whisper.type) && "portrait".equals(whisper.displayFormat)) {
					addWhisperRow(whisper);
					// Only portrait whispers are searched and only the first match counts;
					// rows.size() - 1 is the row the whisper has just joined.
					if(searchingFocus && focusFID.equals(whisper.wid)) {
						focusPosition = toAdapterPosition(rows.size() - 1);
						searchingFocus = false;
					}
					// Pending whispers are flushed only after the grid row they waited behind is
					// full, so they follow it in order.
					if(pendingWhispers.size() > 0 && isLastRowClosed()) {
						for (W pendingWhisper : pendingWhispers) {
							rows.add(new Row(WRowMetaLayout.SOLO, pendingWhisper));
						}
						pendingWhispers.clear();
					}
				} else {
					// A closed last row can take a SOLO row at once; otherwise the whisper waits
					// so the open grid row can still be filled.
					if(isLastRowClosed()) {
						rows.add(new Row(WRowMetaLayout.SOLO, whisper));
					} else {
						pendingWhispers.add(whisper);
					}
				}
	        }
	    }
		return focusPosition;
	}

	/**
	 * Puts a portrait whisper into the open grid row, filling the second slot before the third, or
	 * opens a new SHARED row when there are no rows or the last row is full; a SOLO last row
	 * always counts as full.
	 */
	private void addWhisperRow(W whisper) {
		if(!"portrait".equals(whisper.displayFormat))
			rows.add(new Row(WRowMetaLayout.SOLO, whisper));
		else if(rows.size() > 0) {
			Row lastRow = rows.get(rows.size() - 1);
			if (lastRow.isFull()) {
				rows.add(new Row(WRowMetaLayout.SHARED, whisper));
			} else if(lastRow.secondWhisper == null) {
				lastRow.setSecond(whisper);
			} else {
                lastRow.setThird(whisper);
			}
		} else {
			rows.add(new Row(WRowMetaLayout.SHARED, whisper));
		}

	}

	/**
	 * True when there are no rows or the last row is full; unlike isLastRowFull, an empty list
	 * counts as closed.
	 */
	private boolean isLastRowClosed() {
		int lastRowIndex = Math.max(rows.size() - 1, 0);
		return rows.size() == 0 || rows.get(lastRowIndex).isFull();
	}

	@Override
	public int getItemViewType(int position) {

		// With a header, adapter position 0 maps to data position -1, which the header checks
		// below rely on.
		int internalPosition = toDataPosition(position);

		// At data position 0, a feedType from loadFromJson takes the place of the first row's cell
		// type.
		if(internalPosition == 0 && feedType != null) {
			if (FEED_CREATE_TYPE.equals(feedType)) {
				return TYPE_FEED_CREATE_TRIBE;
			} else if (FEED_ADD_TYPE.equals(feedType)) {
				return TYPE_FEED_ADD_TO_GROUP;
			}
		}
		// Data position -1 is the header: group search results for a text search that has group
		// results, or the groups tab for my feed, the same cases in which setWhispers sets
		// hasHeader.
		if(internalPosition < 0 && feed.getFeedKind() == W.WType.WTextSearch && feed.getGroupResultCount() > 0)
			return TYPE_GROUP_SEARCH_RESULTS;
		else if(internalPosition < 0 && feed.getFeedKind() == W.WType.WMyFeed)
			return TYPE_GROUPS_TAB;
		else if(internalPosition >= 0 && internalPosition < rows.size())
			return WCell.getCellType(rows.get(internalPosition).firstWhisper, feed).ordinal();

		// Positions past the rows are the footer slot.
		if(showStoryShare && internalPosition >= rows.size() && feed.getFeedKind() == W.WType.WStory)
			return TYPE_STORY_FACEBOOK_SHARE;

		return TYPE_CREATE_BUTTON_SPACER;
	}

	@Override public void onBindViewHolder(CellViewHolder cellViewHolder, int position) {

		int internalPosition = toDataPosition(position);

		if(internalPosition >= 0 && internalPosition < rows.size()) {
			Row row = rows.get(internalPosition);
			if (cellViewHolder != null && row != null) {
				cellViewHolder.bind(row.firstWhisper, row.secondWhisper, row.thirdWhisper);
			}
		}
		else if(internalPosition >= rows.size()) {
			// Only story feeds bind the footer, using a synthetic whisper of cell type
			// TYPE_STORYFACEBOOK; the spacer is left unbound.
			if (feed.getFeedKind() == W.WType.WStory && cellViewHolder != null) {
				W w = new W();
                w.wid = "story_facebook_share";
				w.type = "story_facebook_share";
				w.cellType = WCell.WCellType.TYPE_STORYFACEBOOK;
				cellViewHolder.bind(w, null, null);
			}
		}
		else if(getItemViewType(internalPosition) == TYPE_GROUPS_TAB && cellViewHolder.countText != null){
			int invitationCount = SubscriptionsFragment.getPendingInvitationCount();
			if(invitationCount > 0){
				cellViewHolder.countText.setText(invitationCount > 9 ? "9+" : String.valueOf(invitationCount));
				cellViewHolder.countText.setVisibility(View.VISIBLE);
			} else
				cellViewHolder.countText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewRecycled(CellViewHolder holder) {
		super.onViewRecycled(holder);
		// Each cell the holder has is reset when its view is recycled, before it can be bound to
		// other whispers.
		if(holder.leftCell != null)
			holder.leftCell.reset();
		if(holder.centerCell != null)
			holder.centerCell.reset();
		if(holder.rightCell != null)
			holder.rightCell.reset();
	}

	/**
	 * Only these three cell types share a row; every other type, the banner ad card included, gets
	 * one full-width cell.
	 */
	private WRowMetaLayout layoutForType(int viewType) {
		if (viewType == WCell.WCellType.TYPE_REGULAR.ordinal() ||
				viewType == WCell.WCellType.TYPE_NEARBY.ordinal() ||
				viewType == WCell.WCellType.TYPE_GROUP_GRID.ordinal())
			return WRowMetaLayout.SHARED;
		return WRowMetaLayout.SOLO;
	}

	/**
	 * Example with a header: row 0 sits at adapter position 1.
	 */
	private int toAdapterPosition(int dataPosition) {
		return hasHeader ? dataPosition + 1 : dataPosition;
	}

	private int toDataPosition(int adapterPosition) {
		return hasHeader ? adapterPosition - 1 : adapterPosition;
	}

	/**
	 * Holds up to three WCells taken from the item view, or the invitation count text for the
	 * groups tab button; views that are neither a WCell nor tagged "shared" or "groups_tab_btn"
	 * end with no cells, so bind sets nothing on them.
	 */
	public class CellViewHolder extends ExoPlayerVideoRecyclerView.CellViewHolder {

		WTextView countText = null;

		public void bind(W leftW, W centerW, W rightW){

			// Every cell present gets the feed. The left cell is updated only for a non-null
			// whisper, while the center and right cells are passed null as well when the row has
			// no whisper for that slot.
			if(leftCell != null) {
				leftCell.setwFeed(feed);
				if (leftW != null) {
					leftW.setFeedType(feed);
					leftCell.setW(leftW);
				}
			}

			if(centerCell != null) {
				centerCell.setwFeed(feed);
				if (centerW != null) {
					centerW.setFeedType(feed);
				}
				centerCell.setW(centerW);
			}

			if(rightCell != null) {
				rightCell.setwFeed(feed);
				if (rightW != null) {
					rightW.setFeedType(feed);
				}
				rightCell.setW(rightW);
			}
		}

		private CellViewHolder(View itemView) {
			super(itemView);
			// A single WCell fills the left slot. In a shared row on a phone, findViewById returns
			// null for the third cell because it was never added.
			if (itemView instanceof WCell) {
				leftCell = (WCell) itemView;
			} else if ("shared".equals(itemView.getTag())) {
				leftCell = (WCell) itemView.findViewById(R.id.shared_first_whisper_cell);
				centerCell = (WCell) itemView.findViewById(R.id.shared_second_whisper_cell);
				rightCell = (WCell) itemView.findViewById(R.id.shared_third_whisper_cell);
			} else if("groups_tab_btn".equals(itemView.getTag())) {
				countText = (WTextView) itemView.findViewById(R.id.pending_invitations_count_text);
			}
		}
	}

	/**
	 * One row of the list: a SOLO row uses only firstWhisper, and a SHARED row fills first, second
	 * and, on tablets, third, in that order.
	 */
	public class Row {
		public WRowMetaLayout layout;
		public W firstWhisper;
		public W secondWhisper = null;
		public W thirdWhisper = null;

		public Row(WRowMetaLayout layout, W firstW) {
			this.layout = layout;
			firstWhisper = firstW;
		}

		public void setSecond(W second) {
			secondWhisper = second;
		}

		public void setThird(W third) {
			thirdWhisper = third;
		}

		/**
		 * A SHARED row on a phone is full with two whispers and on a tablet needs three; as an
		 * inner class it reads the adapter's isTablet.
		 */
		public boolean isFull() {
			if(layout == WRowMetaLayout.SOLO)
				return firstWhisper != null;
			else
				return firstWhisper != null && secondWhisper != null && (thirdWhisper != null || !isTablet);
		}

	}

	public enum WRowMetaLayout {
		SOLO,
		SHARED
	}

	// Cell Ads Methods

	public void destroyBannerAds() {
		for(BannerAdCard card : bannerAdCards) {
			card.destroyAd();
		}
		bannerAdCards.clear();
	}

	public void pauseBannerAds() {
		for(BannerAdCard card : bannerAdCards) {
			card.pauseAd();
		}
	}

	public void resumeBannerAds() {
		for(BannerAdCard card : bannerAdCards) {
			card.resumeAd();
		}
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	/**
	 * Compares wids in all three slots of each row and returns the adapter position of the first
	 * matching row, or -1 for a null whisper, no rows or no match. The wid of w is dereferenced,
	 * so it must be non-null.
	 */
	public int indexOfWhisper(W w) {
		int adapterIndex = -1;

		if(w != null && rows != null && rows.size() > 0) {
			for(int i = 0; i < rows.size(); i++) {
				Row row = rows.get(i);
				if((row.firstWhisper != null && w.wid.equals(row.firstWhisper.wid))
						|| (row.secondWhisper != null && w.wid.equals(row.secondWhisper.wid))
						|| (row.thirdWhisper != null && w.wid.equals(row.thirdWhisper.wid))) {
					adapterIndex = toAdapterPosition(i);
					break;
				}
			}
		}

		return adapterIndex;
	}

	/**
	 * Takes an adapter position, so header, footer and out-of-range positions, as well as a null
	 * id, give false.
	 */
	public boolean isWhisperAt(int adapterPosition, String whisperId) {
		int dataPosition = toDataPosition(adapterPosition);
		boolean result = false;
		if(whisperId != null && dataPosition >= 0 && dataPosition < rows.size()) {
			Row row = rows.get(dataPosition);
			if ((row.firstWhisper != null && whisperId.equals(row.firstWhisper.wid))
					|| (row.secondWhisper != null && whisperId.equals(row.secondWhisper.wid))
					|| (row.thirdWhisper != null && whisperId.equals(row.thirdWhisper.wid)))
				result = true;
		}
		return result;
	}

	/**
	 * False for an empty list, unlike isLastRowClosed.
	 */
	public boolean isLastRowFull() {
		int size = rows.size();
		return size > 0 && rows.get(size - 1).isFull();
	}

	/**
	 * Appends to the existing rows without clearing pendingWhispers, so solo whispers held from an
	 * earlier call are placed once the open grid row fills; no notify call is made here.
	 */
	public void addWhispers(ArrayList<W> whispers) {
		if(rows != null && whispers != null) {
			appendWhispers(whispers, null);
		}
	}

	// Removes the whole row that contains the whisper
	public boolean removeWhisper(int position, String whisperId) {
		// Nothing is removed unless isWhisperAt confirms the id at that adapter position; no
		// notify call is made.
		if(isWhisperAt(position, whisperId)) {
			int internalPosition = toDataPosition(position);
			rows.remove(internalPosition);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes an adapter position; header, footer and out-of-range positions give null.
	 */
	public Row getRow(int position) {
		if(rows != null) {
			int internalPosition = toDataPosition(position);
			if (internalPosition >= 0 && internalPosition < rows.size())
				return rows.get(internalPosition);
		}
		return null;
	}

	/**
	 * Rebuilds all rows from scratch and returns the adapter position of the focused whisper, or
	 * -1. hasHeader must be set before appendWhispers runs, because the returned position is
	 * shifted by toAdapterPosition.
	 */
	public int setWhispers(ArrayList<W> whispers, String focusedWhisperId) {
		rows.clear();
		pendingWhispers.clear();

        /**
         * This card is being injected into the list of whispers
         * at the top.
         */
		if("confirm_card".equals(feed.getCardType())) {
			W w = new W();
			w.wid = "poi_unlock";
			w.type = "poi_unlock";
			w.cellType = WCell.WCellType.TYPE_CONFIRMPLACECARD;
			// The card is inserted into the caller's own list at index 0; since its type is set
			// and no rows exist yet, it becomes the first SOLO row.
			whispers.add(0, w);
		}

		if(feed.getFeedKind() == W.WType.WTextSearch && feed.getGroupResultCount() > 0) {
			hasHeader = true;
		} else if(feed.getFeedKind() == W.WType.WMyFeed){
			hasHeader = true;
		} else
			hasHeader = false;

		return appendWhispers(whispers, focusedWhisperId);
	}

	/**
	 * Reads the related feed and card type used at data position 0. A null object changes nothing,
	 * and a JSONException while parsing resets both fields to null, so no related card is shown.
	 */
	public void loadFromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			if (json.has("feed")) {
				poiFeed = new WFeed(W.WType.WPoi, json.getJSONObject("feed"));
			}
			if (json.has("type")) {
				feedType = json.optString("type");
			}
		} catch (JSONException e) {
			poiFeed = null;
			feedType = null;
		}
	}
}
