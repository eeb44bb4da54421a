/*
 * Holds the whisper and feed a cell shows, plus the views its subclasses share: content frame,
 * press overlay, divider and optional footer. These views are created here but left for subclasses
 * to add. Static helpers pick a cell type from a whisper and its feed and build the matching
 * subclass. Actions on a cell, such as tap tracking, removal and opening the browser, reach the
 * rest of the app through analytics and EventBus using the bound whisper and feed.
 */
package sh.whisper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.event.EventBus;
import sh.whisper.fragments.BrowserFragment;
import sh.whisper.tracking.WhisperAnalytics;

/**
 * Base of the feed cells and cards. A cell shows one whisper of one feed; the adapters create it
 * by cell type (createCell), bind it with setwFeed and setW, and reset it before reuse. The cell
 * type of a whisper is stored in the database as the enum ordinal, so new types go at the end.
 */
public class WCell extends FrameLayout {

    public enum WCellType {
        TYPE_REGULAR,
        TYPE_NEARBY,
        TYPE_GROUP_GRID,
        TYPE_POLLCARD,
        TYPE_POLLCARD_AD,
        TYPE_STORYCARD,
        TYPE_CHATCARD,
        TYPE_GENDERCARD,
        TYPE_CREATECARD,
        TYPE_FEEDCREATECARD,
        TYPE_NEWFEEDCARD,
        TYPE_CONFIRMPLACECARD,
        TYPE_STORYFACEBOOK,
        TYPE_FEED_BANNER_AD_CARD
    }

    /**
     * Public so other code can read the bound whisper and feed directly; both are null until
     * bound.
     */
    public W whisper;
    public WFeed feed;
    /**
     * Cached feed kind; null when no feed is bound.
     */
    protected W.WType feedType;

    /** Frame the video player attaches to; null for cells without video. */
    public FrameLayout container;
    protected ImageView videoBadge;
    protected ImageView photoView;

    /** Content section; subclasses add it over their own views. */
    protected FrameLayout contentView;
    /** Press feedback drawn above the cell; subclasses add it last. */
    protected View rippleView;
    /** Thin line under a card. */
    protected View divider;
    /** Space below the big cells; only made when the cell shows a footer. */
    protected View footerView;

    public WCell(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public WCell(Context context, AttributeSet attrs, boolean showFooter) {
        super(context, attrs);

        contentView = new FrameLayout(context);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rippleView = new View(context);
        rippleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TypedValue outValue = new TypedValue();
        // If the theme does not define the attribute, the overlay gets no background and shows no
        // press feedback.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            rippleView.setBackgroundResource(outValue.resourceId);
        }
        // Keeps the overlay from consuming touches itself.
        rippleView.setClickable(false);

        divider = new View(context);
        // 1 dp tall at the bottom edge. dpToPx rounds, so at a density of 1.5 the divider is 2 px.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1), Gravity.BOTTOM));
        divider.setBackgroundColor(Color.LTGRAY);

        // footerView stays null when no footer is wanted.
        if (showFooter) {
            footerView = new View(context);
            footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(12), Gravity.BOTTOM));
        }
    }

    /**
     * Cards keep the type the feed gave them; plain whispers get the grid cell of their feed.
     */
    public static WCellType getCellType(W w, WFeed feed) {
        // A card type set on the whisper wins; TYPE_REGULAR or null falls through to the feed
        // checks. For example, a whisper marked TYPE_POLLCARD stays a poll card in any feed, while
        // a plain whisper in the nearby feed becomes TYPE_NEARBY.
        if (w != null && w.cellType != null && w.cellType != WCellType.TYPE_REGULAR) {
            return w.cellType;
        }
        if (feed != null && feed.getFeedKind() == W.WType.WNearby) {
            return WCellType.TYPE_NEARBY;
        }
        if (feed != null && feed.getFeedKind() == W.WType.WMyFeed) {
            return WCellType.TYPE_GROUP_GRID;
        }
        return WCellType.TYPE_REGULAR;
    }

    public static WCell createCell(Context context, WCellType type) {
        // type must not be null, because switching on a null enum throws NullPointerException.
        // Every cell is created with null attributes.
        switch (type) {
            case TYPE_NEARBY:
                return new WNearbyWhisperCell(context, null);
            case TYPE_GROUP_GRID:
                return new WGroupWhisperGridCell(context, null);
            case TYPE_POLLCARD:
                return new WPollCard(context, null);
            case TYPE_POLLCARD_AD:
                return new WPollAdCard(context, null);
            case TYPE_STORYCARD:
                return new WStoryCard(context, null);
            case TYPE_GENDERCARD:
                return new WGenderCardCell(context, null);
            case TYPE_FEEDCREATECARD:
            case TYPE_NEWFEEDCARD:
                return new GenericPlaceCard(context, null);
            case TYPE_STORYFACEBOOK:
                return new WStoryFacebookShareCard(context, null);
            case TYPE_FEED_BANNER_AD_CARD:
                return new BannerAdCard(context, null);
            case TYPE_REGULAR:
            default:
                // No card class exists for the chat, create and confirm-place cards: they get the
                // plain whisper cell.
                return new WWhisperCell(context, null);
        }
    }

    public void setwFeed(WFeed feed) {
        this.feed = feed;
        this.feedType = feed != null ? feed.getFeedKind() : null;
    }

    /**
     * A null whisper hides the cell; the grid cells skip their layout while hidden.
     */
    public void setW(W whisper) {
        this.whisper = whisper;
        setVisibility(whisper == null ? View.GONE : View.VISIBLE);
        if (whisper != null) {
            // The hook runs only for a real whisper and only after the field is set, so subclasses
            // can read the whisper inside it.
            onWhisperChanged();
        }
    }

    protected void onWhisperChanged() {
    }

    public void reset() {
        clearImages();
        // Shows the cell again, since setW(null) or collapse may have hidden it before reuse.
        setVisibility(View.VISIBLE);
    }

    public void recycle() {
        // Does the same as reset here; subclasses may override either one.
        reset();
    }

    public void clearImages() {
    }

    public View getStickyHeaderView() {
        return null;
    }

    protected String getOrigin() {
        // The feed's type string, sent as the analytics source; null when no feed is bound.
        return feed != null ? feed.getFeedType() : null;
    }

    protected String getCardType() {
        return whisper != null ? whisper.type : null;
    }

    protected void onCardTapped() {
        trackCardTap(null);
    }

    protected void trackCardTap(String extra) {
        // extra may be null, as it is when called from onCardTapped.
        WhisperAnalytics.trackEvent2("Card Tapped",
                new Pair<String, Object>("source", getOrigin()),
                new Pair<String, Object>("type", getCardType()),
                new Pair<String, Object>("extra", extra));
    }

    /**
     * Hides the cell and asks the feed on screen to drop the whisper from its list.
     */
    protected void removeWhisper() {
        // The cell hides even when no whisper or feed is bound; in that case no event is sent.
        collapse();
        if (whisper != null && feed != null) {
            Bundle b = new Bundle();
            b.putParcelable("w", whisper);
            // The cache key is appended so that only the list listening under that key drops the
            // whisper.
            EventBus.dispatchEvent("feed_whisper_removed" + feed.getCacheKey(), null, b);
        }
    }

    protected void collapse() {
        setVisibility(View.GONE);
    }

    /**
     * Opens the post browser at this whisper. The image shown in the cell goes along so the
     * browser can show it while the full image loads.
     */
    protected void openBrowserFragment(String source, ImageView image) {
        if (whisper == null || feed == null) {
            return;
        }
        // Marks this whisper on the feed object, which then travels in the arguments so the
        // browser opens at it.
        feed.setWid(whisper.wid);
        Bundle args = new Bundle();
        args.putParcelable("wfeed_key", feed);
        args.putParcelable(BrowserFragment.FROM_FEED_KEY, whisper);
        args.putString("source", source);
        if (image != null) {
            // The image view's height in pixels is passed whenever an image view is given, even if
            // it holds no bitmap.
            args.putInt(BrowserFragment.IMAGE_DIMEN_KEY, image.getHeight());
            Drawable d = image.getDrawable();
            // Only a BitmapDrawable yields a bitmap; any other drawable, or none, sends no preload
            // image.
            if (d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                args.putParcelable(BrowserFragment.PRELOAD_IMAGE_KEY, bitmap);
            }
        }
        EventBus.dispatchEvent("swap_browser_fragment", null, args);
    }

    protected int dpToPx(int dp) {
        // Converts using the screen density and rounds the result. For example, 12 dp at a density
        // of 2 gives 24 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
