/*
 * Describes one feed of posts and holds what is needed to fetch, parse, store and show it, with
 * almost every behavior chosen by a switch on the final feedKind. A caller builds a feed from a
 * kind, from server JSON, from a database Cursor or from a Parcel. It asks getPath and
 * getQueryParams for the request and passes the response Bundle to parseResponse, which reads the
 * scroll token, turns posts and cards into W objects tagged by applyFeedFlags and inserts them
 * through WhisperDataAccess. Stored posts are read back with getSqlSelection and getSortOrder,
 * whose flag columns use the same short codes as getFeedTypeCode. scrollId carries paging state
 * between these calls: null asks for the first page, a server token for the next, and end_of_feed
 * stops paging. Feed metadata is mirrored into the feeds table through FeedColumns and
 * toContentValues, and each applyJson call announces the updated feed on the EventBus.
 */
package sh.whisper.data;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.event.EventBus;
import sh.whisper.event.Subscriber;
import sh.whisper.fragments.SubscriptionsFragment;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.ui.EmptyFeedView;
import sh.whisper.ui.EmptyTribeView;
import sh.whisper.ui.FeedUnderReviewView;
import sh.whisper.ui.LockedPreorderedPoiView;
import sh.whisper.ui.MyFeedEmptyView;
import sh.whisper.ui.SearchResultsView;
import sh.whisper.ui.WCell;
import sh.whisper.ui.WSlider;
import sh.whisper.util.Logger2;

public class WFeed implements SortComparator.Sortable, Parcelable {
    private static final String TAG = "WFeed";

    /**
     * Bundle key under which applyJson parcels this feed for its feed_updated event.
     */
    public static final String KEY_FEED = "wfeed_key";
    public static final String KEY_FEEDS = "wfeeds";
    public static final String KEY_FEED_TYPE = "feed_type";
    public static final String KEY_WCREATED_WHISPER = "wcreated_whisper";
    public static final String KEY_SUBSCRIBED = "subscribed";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_NAME = "name";
    public static final String KEY_PLACE = "place";
    public static final String KEY_SCHOOL = "school";
    public static final String KEY_GROUP = "group";
    public static final String KEY_SPECIAL = "special";
    public static final String KEY_STORY = "story";
    public static final String KEY_EMPTY = "empty";
    public static final String KEY_FAKE_SCHOOL = "fake_school";
    /**
     * feedType value for which createView picks the tribe or under-review view of a POI feed.
     */
    public static final String KEY_TRIBE = "tribe";
    public static final String KEY_CATEGORY = "category";
    /**
     * Compared with nuxToShow in createView to pick the locked view for a POI feed.
     */
    public static final String KEY_PREORDERED = "preordered";
    public static final String KEY_CONFIRM_CARD = "confirm_card";
    public static final String KEY_ORIGINAL_LOCKED = "original_locked";
    /**
     * Default for nuxToShow when the server JSON has no nux_to_show key.
     */
    public static final String VALUE_NONE = "none";

    /**
     * Starting value of skippedCount, restored again by reset().
     */
    private static final int DEFAULT_VALUE = 0;
    /**
     * Selects nearly all behavior of the feed; final, so a feed never changes kind, and it is the
     * first value written to a Parcel.
     */
    private final W.WType feedKind;

    /**
     * Starts true, and applyJson also treats a missing approved key as true; createView shows the
     * under-review view for a POI tribe only when this is false.
     */
    private boolean approved = true;
    /**
     * Must stay non-null: writeToParcel reads its four edges, so setBounds must not be given null.
     */
    private Rect bounds = new Rect();

    /**
     * Paging cursor: null requests the first page, a server token the next one, and end_of_feed,
     * set by parseResponse on an empty body, makes hasMorePages false. getPath also moves text
     * search to the scroll endpoint once this is non-empty.
     */
    private String scrollId = null;
    /**
     * Set through setLoading and parcelled, so it survives a Parcel round trip.
     */
    private boolean loading = false;
    /**
     * Paging counters; reset() zeroes them, and the Parcel methods carry them across.
     */
    private int pageOffset = 0;
    private int pageSize = 0;
    private int loadedCount = 0;
    private int skippedCount = DEFAULT_VALUE;
    /**
     * Post the feed reopens at; setWid and setParentWid write it and getSavedWid returns it.
     */
    private String currentWid = null;
    /**
     * Starts true and is not parcelled, so a feed rebuilt from a Parcel is ready again.
     */
    private boolean ready = true;

    /**
     * Sets only the query; getQueryParams later Base64-encodes it and getSqlSelection matches it
     * with LIKE, so it must be non-null before either runs.
     */
    public static WFeed createTextSearch(String query) {
        WFeed wfeed = new WFeed(W.WType.WTextSearch);
        wfeed.searchQuery = query;
        return wfeed;
    }

    /**
     * Builds a log label: single-post, related and reply feeds show their wid, search shows its
     * query, and named feeds show their displayName. applyJson stores an empty string for a
     * missing displayname, so such a feed prints an empty name rather than with unset name.
     */
    public String describe() {
        if (feedKind == W.WType.WWidPush || feedKind == W.WType.WWid || feedKind == W.WType.WRelated || feedKind == W.WType.WReplies) {
            return feedKind.toString() + ": " + wid;
        } else if (feedKind == W.WType.WTextSearch) {
            return "WTextSearch: " + searchQuery;
        } else if (feedKind == W.WType.WTopic
                || feedKind == W.WType.WStory
                || feedKind == W.WType.WPoi) {
            if (displayName != null) {
                return feedKind.toString() + ": " + displayName;
            } else {
                return feedKind.toString() + ": with unset name";
            }
        } else {
            return feedKind.toString();
        }
    }

    /**
     * Returns the short flag code that parseResponse and resetFeedFlag pass to WhisperDataAccess
     * when a feed's stored posts are cleared; the same codes appear as columns in getSqlSelection.
     * WFeatured and WFollowing both map to f, WMine and WMyReplies both to m, and kinds without a
     * case give null.
     */
    private String getFeedTypeCode() {
        switch (feedKind) {
            case WPopular:
                return "p";
            case WMyFeed:
                return "my_feed";
            case WNearby:
                return "n";
            case WLatest:
                return "l";
            case WFeatured:
                return "f";
            case WMine:
            case WMyReplies:
                return "m";
            case WHearts:
                return "h";
            case WTopic:
                return "t";
            case WStory:
                return "story";
            case WPoi:
                return "poi";
            case WRelated:
                return "relwid";
            case WReplies:
                return "parent";
            case WFollowing:
                return "f";
            default:
                return null;
        }
    }

    /**
     * Turns a response into W posts in server order, followed by any recognized cards. Single-post
     * kinds read a bare array or one object; all other kinds read the array under getResponseKey
     * and an optional cards array beside it. A JSONException stops parsing, is recorded, and the
     * posts collected so far are returned.
     */
    private ArrayList<W> parseCards(String response) {
        ArrayList<W> whispers = new ArrayList<>();
        try {
            JSONObject body = null;
            JSONArray cards = null;
            // A single-post response may be an array of posts or one post object; the array form
            // is tried first.
            if (feedKind == W.WType.WWid
                    || feedKind == W.WType.WWidPush) {
                try {
                    JSONArray whisperArray = new JSONArray(response);
                    for (int i = 0; i < whisperArray.length(); i++) {
                        JSONObject whisperObj = whisperArray.getJSONObject(i);
                        W post = new W(whisperObj);
                        applyFeedFlags(post);
                        whispers.add(post);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not an array. If it is not an object either, this
                    // throws to the outer catch. Posts added before a failure inside the array
                    // stay in the list. applyFeedFlags is not called here, which changes nothing,
                    // since it sets no flag for these kinds.
                    JSONObject whisperObj = new JSONObject(response);
                    whispers.add(new W(whisperObj));
                }
            } else {
                body = new JSONObject(response);
                String responseKey = getResponseKey();
                // Kinds without a response key yield an empty list, and their cards are not read.
                if (responseKey == null) {
                    return new ArrayList<>();
                }

                // getJSONArray throws when the key is missing, which ends in the outer catch with
                // an empty result.
                JSONArray whisperArray = body.getJSONArray(responseKey);
                if (body.has("cards")) {
                    cards = body.getJSONArray("cards");
                }
                for (int i = 0; i < whisperArray.length(); i++) {
                    JSONObject whisperObj = whisperArray.getJSONObject(i);
                    W post = new W(whisperObj);
                    applyFeedFlags(post);
                    whispers.add(post);
                }
            }

            // cards is only set in the branch for non-single-post kinds, so single-post feeds
            // never get cards.
            if (cards != null) {
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject cardObj = cards.getJSONObject(i);
                    W post = new W(cardObj);
                    // Keeps the raw card JSON on the post alongside the parsed fields.
                    post.cardJsonString = cardObj.toString();
                    applyFeedFlags(post);
                    // Each known card type gets its own cell type; for example a card of type poll
                    // becomes TYPE_POLLCARD, and a settings card counts only when its settings
                    // field is gender.
                    if ("create".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_CREATECARD;
                    } else if ("chat".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_CHATCARD;
                    } else if ("settings".equals(post.type) && "gender".equals(post.cardSettingsField)) {
                        post.cellType = WCell.WCellType.TYPE_GENDERCARD;
                    } else if ("new_feed".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_NEWFEEDCARD;
                    } else if ("feed_create".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_FEEDCREATECARD;
                    } else if ("story".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_STORYCARD;
                    } else if ("poll".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_POLLCARD;
                    } else if ("poll_ad".equals(post.type)) {
                        post.cellType = WCell.WCellType.TYPE_POLLCARD_AD;
                    } else if ("banner_ad".equals(post.type)) {
                        // Banner ads are dropped, without tracking, while ads are disabled.
                        if (!WhisperPreferences.isAdsEnabled())
                            continue;
                        post.cellType = WCell.WCellType.TYPE_FEED_BANNER_AD_CARD;
                    } else {
                        Logger2.log(TAG, "Skipping unknown card type: " + post.type);
                        // Unknown types are logged and skipped, so they are neither tracked nor
                        // added.
                        continue;
                    }

                    // Track the card.
                    WhisperAnalytics.trackEvent2("Card In Page",
                            new Pair<>("extra", post.type),
                            new Pair<>("feed_type", getTrackingName()));

                    whispers.add(post);
                }
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return whispers;
    }

    /**
     * Returns null when the key is missing or the body is not an object; parseResponse stores that
     * null, so the next request goes without a scroll_id and hasMorePages stays true.
     */
    private String parseScrollId(String jsonBody) {
        String nextScrollId = null;
        try {
            JSONObject json = new JSONObject(jsonBody);
            if (json.has("scroll_id"))
                nextScrollId = json.getString("scroll_id");
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return nextScrollId;
    }

    /**
     * Reads feed-level data from a response before its posts are parsed. Text search builds
     * subFeeds as WPoi feeds from tribe.items, sorted by SortComparator, and keeps the tribe's
     * count and scroll id. Named feeds refresh their own metadata from feed through applyJson.
     * Other kinds ignore the body, and a failing parse is recorded, leaving whatever was already
     * set.
     */
    private void parseBody(String body) {
        try {
            JSONObject data = new JSONObject(body);
            switch (feedKind) {
                case WTextSearch: {
                    // A missing tribe object leaves the earlier subFeeds, count and scroll id
                    // unchanged.
                    JSONObject whisper = data.optJSONObject("tribe");
                    if (whisper != null) {
                        final JSONArray items = whisper.getJSONArray("items");
                        subFeeds = new ArrayList<>(items.length());
                        for (int i = 0; i < items.length(); ++i) {
                            subFeeds.add(new WFeed(W.WType.WPoi, items.optJSONObject(i)));
                        }
                        // SortComparator works through the Sortable contract; each WFeed reports
                        // its sort field through getSort.
                        Collections.sort(subFeeds, new SortComparator());
                        // A missing view_count gives 0, which makes getTotalCount return 0 as
                        // well.
                        subFeedCount = whisper.optInt("view_count");
                        // optString gives an empty string, not null, when scroll_id is missing.
                        nextScrollId = whisper.optString("scroll_id");
                    }
                    break;
                }
                case WTopic:
                case WStory:
                case WPoi: {
                    JSONObject whisper = data.optJSONObject("feed");
                    if (whisper != null) {
                        // applyJson also fires the feed_updated event for this feed.
                        applyJson(whisper);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Names the array of posts in the response object for each kind. Single-post kinds are parsed
     * without it, and a null result produces no posts. For text search the key is looked up inside
     * the whisper object that parseResponse unwraps first.
     */
    private String getResponseKey() {
        switch (feedKind) {
            case WPopular:
                return "popular";
            case WMyFeed:
                return "whispers";
            case WNearby:
                return "whispers";
            case WLatest:
                return "latest";
            case WFeatured:
                return "popular";
            case WMine:
            case WMyReplies:
                return "me";
            case WHearts:
                return "whispers";
            case WTextSearch:
                return "items";
            case WPoi:
            case WTopic:
            case WStory:
            case WRelated:
                return "whispers";
            case WReplies:
                return "replies";
            default:
                return null;
        }
    }

    /**
     * Relative endpoint for the feed; the related path embeds the wid, and null means the kind has
     * no endpoint.
     */
    public String getPath() {
        switch (feedKind) {
            case WPopular:
                return "/whispers/popular";
            case WMyFeed:
                return "/user/my_feed";
            case WNearby:
                return "/whispers/nearby";
            case WLatest:
                return "/whispers/latest";
            case WFeatured:
                return "/whispers/popular/all_time";
            case WMine:
            case WMyReplies:
                return "/whispers/me";
            case WHearts:
                return "/whispers/me/me2";
            case WWidPush:
            case WWid:
                return "/whisper";
            case WTextSearch:
                // The first search page goes to /search; later pages, which carry a scrollId, go
                // to /search_scroll.
                if (TextUtils.isEmpty(scrollId)) {
                    return "/search";
                } else {
                    return "/search_scroll";
                }
            case WPoi:
            case WTopic:
            case WStory:
                return "/feeds/whispers";
            case WRelated:
                return "/whisper/" + wid + "/related";
            case WReplies:
                return "/whispers/replies";
            default:
                return null;
        }
    }

    /**
     * Builds the request parameters: scroll_id when paging, the nsfw setting and uid for every
     * kind, then kind-specific ones picked by W.WType ordinal. Because the cases are ordinals,
     * reordering the enum constants moves parameters to other kinds. The ordinal 2 case returns
     * null when no location is ready, so callers must handle a null list.
     */
    public ArrayList<Pair<String, String>> getQueryParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        // Left out while scrollId is null, which is the first page.
        if (scrollId != null) {
            params.add(new Pair<>("scroll_id", scrollId));
        }
        params.add(new Pair<>("sme", String.valueOf(WhisperPreferences.isShowNsfw())));
        params.add(new Pair<>("uid", Whisper.getCurrentUid()));
        // Cases are W.WType ordinals.
        switch (feedKind.ordinal()) {
            case 2:
                if (WhisperPreferences.isLocationReady()) {
                    params.add(new Pair<>("lat", Double.toString(WhisperPreferences.getLatitude())));
                    params.add(new Pair<>("lon", Double.toString(WhisperPreferences.getLongitude())));
                    params.add(new Pair<>("band", String.valueOf(WSlider.getSelectedBand())));
                } else {
                    // Without a location this kind gets no parameters at all, rather than a
                    // request without lat and lon.
                    return null;
                }
                break;
            case 6:
                params.add(new Pair<>("include_me2", "false"));
                params.add(new Pair<>("type", "top_level"));
                break;
            case 17:
                params.add(new Pair<>("include_me2", "false"));
                params.add(new Pair<>("type", "replies"));
                break;
            case 14:
            case 13:
                params.add(new Pair<>("wid", wid));
                break;
            case 15:
                params.add(new Pair<>("limit", "40"));
                params.add(new Pair<>("query_type", "tribe,whisper"));
                // The query travels Base64-encoded; searchQuery must be non-null here, or getBytes
                // throws.
                params.add(new Pair<>("query", Base64.encodeToString(searchQuery.getBytes(), Base64.DEFAULT)));
                break;
            case 7:
            case 19:
                params.add(new Pair<>("feed_id", feedId));
                params.add(new Pair<>("type", feedType));
                break;
            case 18:
                // Here location is optional: lat and lon are added when ready, and the other
                // parameters are sent either way.
                if (WhisperPreferences.isLocationReady()) {
                    params.add(new Pair<>("lat", Double.toString(WhisperPreferences.getLatitude())));
                    params.add(new Pair<>("lon", Double.toString(WhisperPreferences.getLongitude())));
                }
                params.add(new Pair<>("feed_id", feedId));
                params.add(new Pair<>("type", feedType));
                // sub_type is sent only when set; applyJson stores an empty string when the key is
                // missing, which also skips it.
                if (!TextUtils.isEmpty(feedSubType)) {
                    params.add(new Pair<>("sub_type", feedSubType));
                }
                break;
            case 9:
                String sizeStr = "20";
                Configuration config = Whisper.getAppContext().getResources().getConfiguration();
                // Masks screenLayout to its size bits; for example a layout of size LARGE or
                // XLARGE asks for 21 posts instead of 20.
                boolean large = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
                boolean xlarge = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

                if (large || xlarge) {
                    sizeStr = "21";
                }
                params.add(new Pair<>("limit", sizeStr));
                break;
            case 16:
                params.add(new Pair<>("wid", wid));
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * Maps the stored metadata onto the feeds table columns, writing booleans as 1 or 0 so the
     * Cursor constructor can read them back with == 1. Paging state, search data and view state
     * are not stored.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(FeedColumns.COLUMN_FEED_ID, feedId);
        values.put(FeedColumns.COLUMN_NAME, name);
        values.put(FeedColumns.COLUMN_DISPLAY_NAME, displayName);
        values.put(FeedColumns.COLUMN_FEED_TYPE, feedType);
        values.put(FeedColumns.COLUMN_FEED_SUB_TYPE, feedSubType);
        values.put(FeedColumns.COLUMN_ADDRESS, address);
        values.put(FeedColumns.COLUMN_DESCRIPTION, description);
        values.put(FeedColumns.COLUMN_NUX_TO_SHOW, nuxToShow);
        values.put(FeedColumns.COLUMN_SHARE_URL, shareUrl);
        // A null or empty header or list URL is left out, so an update keeps the URL already in
        // the row instead of blanking it.
        if (headerImageUrl != null && !headerImageUrl.isEmpty())
            values.put(FeedColumns.COLUMN_HEADER_IMAGE_URL, headerImageUrl);
        values.put(FeedColumns.COLUMN_THUMBNAIL_URL, thumbnailUrl);
        values.put(FeedColumns.COLUMN_HOME_IMAGE_URL, homeImageUrl);
        values.put(FeedColumns.COLUMN_TAGGER_HEADER_IMAGE_URL, taggerHeaderImageUrl);
        values.put(FeedColumns.COLUMN_BROWSER_IMAGE_URL, browserImageUrl);
        if (listImageUrl != null && !listImageUrl.isEmpty())
            values.put(FeedColumns.COLUMN_LIST_IMAGE_URL, listImageUrl);
        values.put(FeedColumns.COLUMN_VIEW_COUNT, viewCount);
        values.put(FeedColumns.COLUMN_SHARE_COUNT, shareCount);
        values.put(FeedColumns.COLUMN_HEART_COUNT, heartCount);
        values.put(FeedColumns.COLUMN_WHISPER_COUNT, whisperCount);
        values.put(FeedColumns.COLUMN_USER_COUNT, userCount);
        values.put(FeedColumns.COLUMN_PRESELECTED, preselected ? 1 : 0);
        values.put(FeedColumns.COLUMN_SUBSCRIBED, subscribed ? 1 : 0);
        values.put(FeedColumns.COLUMN_LOCKED, locked ? 1 : 0);
        values.put(FeedColumns.COLUMN_LAST_WHISPER_TIMESTAMP, lastWhisperTimestamp);
        values.put(FeedColumns.COLUMN_LAST_VIEWED_TIMESTAMP, lastViewedTimestamp);
        values.put(FeedColumns.COLUMN_REQUESTED_NOTIFICATION, requestNotification ? 1 : 0);
        values.put(FeedColumns.COLUMN_IS_FOUNDER, founder ? 1 : 0);
        values.put(FeedColumns.COLUMN_IS_VERIFIED, verified ? 1 : 0);
        values.put(FeedColumns.COLUMN_IS_APPROVED, approved ? 1 : 0);
        values.put(FeedColumns.COLUMN_IS_DELETED, deleted ? 1 : 0);
        values.put(FeedColumns.COLUMN_GOAL_USER_COUNT, goalUserCount);
        values.put(FeedColumns.COLUMN_SORT, sort);
        return values;
    }

    /**
     * Counts members still missing only once the feed is close to its goal: userCount must be
     * below goalUserCount but at least the preference fraction of it. For example with a goal of
     * 500 and a fraction of 0.8, 420 users give 80, while 300 or 500 users give 0.
     */
    public int getPendingCount() {
        if (userCount < goalUserCount && userCount >= goalUserCount * WhisperPreferences.getGoalUserCountPercentage()) {
            return (goalUserCount - userCount);
        } else {
            return 0;
        }

    }

    /**
     * Appends type='' to the selection; kinds without a selection stay null.
     */
    public String getSelectionWithType() {
        String selection = getSqlSelection();
        if (selection != null) {
            selection += " AND type=''";
        }
        return selection;
    }

    /**
     * Where clause for the locally stored posts of this feed; every case excludes flagged posts.
     * Values are quoted with DatabaseUtils.sqlEscapeString, and null means the kind has no local
     * query.
     */
    public String getSqlSelection() {
        switch (feedKind) {
            case WPopular:
                return "p=1 AND flagged=0";
            case WMyFeed:
                return "my_feed=1 AND flagged=0";
            case WNearby:
                return "n=1 AND flagged=0";
            case WLatest:
                return "l=1 AND flagged=0";
            case WFeatured:
                return "f=1 AND flagged=0";
            case WMine:
                // Own whispers and own replies share the m flag and are told apart by parent: a
                // top-level post has a null, empty or undefined parent, with undefined compared
                // case-insensitively.
                return "m=1 AND flagged=0 AND (parent IS NULL OR parent='' OR LOWER(parent)='undefined')";
            case WMyReplies:
                return "m=1 AND flagged=0 AND parent IS NOT NULL AND parent<>'' AND LOWER(parent)<>'undefined'";
            case WHearts:
                return "h=1 AND flagged=0";
            case WWidPush:
            case WWid:
                // String.valueOf turns a null wid into the text null before it is quoted.
                return "_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(wid)) + " AND flagged=0";
            case WTextSearch:
                // Matches the query anywhere in the text, with newlines read as spaces and case
                // ignored; for example the query late night matches a post whose text breaks a
                // line between late and night.
                return "replace(text, '\n', ' ') LIKE " + DatabaseUtils.sqlEscapeString("%" + searchQuery + "%") + " COLLATE NOCASE AND flagged=0";
            case WTopic:
                return "t=" + DatabaseUtils.sqlEscapeString(feedId) + " AND flagged=0";
            case WStory:
                return "story=" + DatabaseUtils.sqlEscapeString(feedId) + " AND flagged=0";
            case WPoi:
                return "poi=" + DatabaseUtils.sqlEscapeString(feedId) + " AND flagged=0";
            case WReplies:
                return "parent=" + DatabaseUtils.sqlEscapeString(String.valueOf(wid)) + " AND flagged=0";
            default:
                return null;
        }
    }

    /**
     * Two feeds match when they share a kind and, for named feeds, the feed id, or for single-post
     * feeds, the wid. Any other kind matches on kind alone, so two searches with different queries
     * count as the same feed. A null feedId or wid on this side never matches.
     */
    public boolean isSameFeed(WFeed other) {
        if (this.feedKind != other.feedKind) {
            return false;
        }

        if (feedKind == W.WType.WTopic || feedKind == W.WType.WStory || feedKind == W.WType.WPoi) {
            // For these kinds other.getFeedKey() is other's feedId, or an empty string if it is
            // unset.
            return feedId != null && feedId.equals(other.getFeedKey());
        } else if (feedKind == W.WType.WWid || feedKind == W.WType.WWidPush) {
            return wid != null && wid.equals(other.wid);
        } else {
            return true;
        }
    }

    /**
     * The user's own lists and search results are not cached; every other kind is.
     */
    public boolean isCacheable() {
        switch (feedKind) {
            case WMine:
            case WMyReplies:
            case WHearts:
            case WTextSearch:
                return false;
            default:
                return true;
        }
    }

    public boolean isWidRepliesOrHearts() {
        return feedKind == W.WType.WWidPush || feedKind == W.WType.WWid
                || feedKind == W.WType.WMyReplies || feedKind == W.WType.WHearts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that WFeed(Parcel) reads back one for one; a field added on
     * one side must go at the same place on the other. Booleans travel as ints. Server flags such
     * as pinned or cardType, the scroll view state, subFeeds and ready are not written, so they
     * come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinal of the kind; the reader indexes W.WType.values() with it.
        dest.writeInt(feedKind.ordinal());
        dest.writeString(scrollId);
        dest.writeString(currentWid);
        dest.writeString(wid);
        dest.writeString(searchQuery);
        dest.writeString(titleText);
        dest.writeInt(loading ? 1 : 0);
        dest.writeInt(pageOffset);
        dest.writeInt(pageSize);
        dest.writeInt(loadedCount);
        dest.writeInt(skippedCount);
        dest.writeString(pageToken);
        dest.writeString(feedId);
        dest.writeString(feedType);
        dest.writeString(feedSubType);
        dest.writeString(displayName);
        dest.writeString(thumbnailUrl);
        dest.writeInt(viewCount);
        dest.writeInt(shareCount);
        dest.writeString(headerImageUrl);
        dest.writeString(shareUrl);
        dest.writeLong(sort);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(nuxToShow);
        dest.writeInt(heartCount);
        dest.writeInt(whisperCount);
        dest.writeInt(userCount);
        dest.writeString(homeImageUrl);
        dest.writeString(listImageUrl);
        dest.writeString(taggerHeaderImageUrl);
        dest.writeString(browserImageUrl);
        dest.writeInt(subscribed ? 1 : 0);
        dest.writeInt(preselected ? 1 : 0);
        dest.writeInt(requestNotification ? 1 : 0);
        dest.writeString(description);
        dest.writeInt(founder ? 1 : 0);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(approved ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(goalUserCount);
        dest.writeInt(locked ? 1 : 0);
        dest.writeLong(lastWhisperTimestamp);
        dest.writeLong(lastViewedTimestamp);
        // bounds travels as four ints and is rebuilt as a new Rect.
        dest.writeInt(bounds.left);
        dest.writeInt(bounds.top);
        dest.writeInt(bounds.right);
        dest.writeInt(bounds.bottom);
        dest.writeInt(singleFeedViewFragment ? 1 : 0);

    }

    /**
     * Reads exactly the sequence writeToParcel wrote. Field initializers still run first, so ready
     * starts true and bounds is replaced below.
     */
    public WFeed(Parcel in) {
        // The feed kind travels as its enum ordinal. Reordering or inserting W.WType
        // constants changes which kind is restored.
        feedKind = W.WType.values()[in.readInt()];
        scrollId = in.readString();
        currentWid = in.readString();
        wid = in.readString();
        searchQuery = in.readString();
        titleText = in.readString();
        loading = in.readInt() == 1;
        pageOffset = in.readInt();
        pageSize = in.readInt();
        loadedCount = in.readInt();
        skippedCount = in.readInt();
        pageToken = in.readString();
        feedId = in.readString();
        feedType = in.readString();
        feedSubType = in.readString();
        displayName = in.readString();
        thumbnailUrl = in.readString();
        viewCount = in.readInt();
        shareCount = in.readInt();
        headerImageUrl = in.readString();
        shareUrl = in.readString();
        sort = in.readLong();
        name = in.readString();
        address = in.readString();
        nuxToShow = in.readString();
        heartCount = in.readInt();
        whisperCount = in.readInt();
        userCount = in.readInt();
        homeImageUrl = in.readString();
        listImageUrl = in.readString();
        taggerHeaderImageUrl = in.readString();
        browserImageUrl = in.readString();
        subscribed = in.readInt() == 1;
        preselected = in.readInt() == 1;
        requestNotification = in.readInt() == 1;
        description = in.readString();
        founder = in.readInt() == 1;
        verified = in.readInt() == 1;
        approved = in.readInt() == 1;
        deleted = in.readInt() == 1;
        goalUserCount = in.readInt();
        locked = in.readInt() == 1;
        lastWhisperTimestamp = in.readLong();
        lastViewedTimestamp = in.readLong();
        bounds = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        singleFeedViewFragment = in.readInt() == 1;
    }

    /**
     * Sets only the kind; other fields keep their defaults, with approved and ready true and
     * bounds an empty Rect.
     */
    public WFeed(W.WType feedKind) {
        this.feedKind = feedKind;
    }

    /**
     * Tags a parsed post with the feed it came from, and for most kinds copies the server sort
     * into that kind's own sort field, so a post in several feeds keeps a separate order in each.
     * Kinds without a case leave the post untouched.
     */
    private void applyFeedFlags(W post) {
        switch (feedKind) {
            case WPopular:
                post.popular = true;
                post.popularSort = post.sort;
                break;
            case WMyFeed:
                post.myFeed = true;
                post.myFeedSort = post.sort;
                break;
            case WNearby:
                post.nearby = true;
                post.nearbySort = post.sort;
                break;
            case WLatest:
                post.latest = true;
                post.latestSort = post.sort;
                break;
            case WFeatured:
                post.featured = true;
                post.featuredSort = post.sort;
                break;
            case WMine:
            case WMyReplies:
                post.mine = true;
                break;
            case WHearts:
                post.hearted = true;
                break;
            case WTopic:
                // A group topic sets only topicSort, not topic; getFeedIdParam likewise gives null
                // for group topics.
                if (!"group".equals(feedType)) {
                    post.topic = feedId;
                }
                post.topicSort = post.sort;
                break;
            case WStory:
                post.story = feedId;
                post.storySort = post.sort;
                break;
            case WPoi:
                // A POI post gets both poi and placeId set to the feed id, and its place name
                // comes from getTitle, that is displayName or else name.
                post.poi = post.placeId = feedId;
                post.placeName = getTitle();
                post.placeType = feedType;
                post.poiSort = post.sort;
                break;
            case WRelated:
                post.relatedWid = wid;
                break;
            case WReplies:
                // Reply posts are marked through hasEmojiReplies, not through a parent set here.
                post.hasEmojiReplies = true;
                post.repliesSort = post.sort;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a named feed without server data; the title goes to displayName only, so name stays
     * null.
     */
    public WFeed(W.WType feedKind, String feedId, String feedType, String title) {
        this(feedKind);
        this.feedId = feedId;
        this.feedType = feedType;
        this.displayName = title;
    }

    /**
     * Also sets a sub type, which getQueryParams sends as sub_type when it is non-empty.
     */
    public WFeed(W.WType feedKind, String feedId, String feedType, String feedSubType, String title) {
        this(feedKind, feedId, feedType, title);
        this.feedSubType = feedSubType;
    }

    /**
     * Applies the JSON during construction, so the feed_updated event fires before the constructor
     * returns.
     */
    public WFeed(W.WType feedKind, JSONObject json) {
        this(feedKind);
        applyJson(json);
    }

    /**
     * Copies server fields onto this feed, then announces it on the EventBus under feed_updated
     * plus getCacheKey, with a parcelled copy in the Bundle. Most fields are overwritten even when
     * their key is missing, optString giving an empty string and optBoolean or optInt false or 0.
     * id, type, sort, subscribed and the images keep their earlier values when absent. A null
     * argument returns at once, without the event.
     */
    private void applyJson(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            // id wins over feed_id, and feed_type over type, when both are present.
            if (json.has("id")) {
                feedId = json.getString("id");
            } else if (json.has("feed_id")) {
                feedId = json.getString("feed_id");
            }
            if (json.has(FeedColumns.COLUMN_FEED_TYPE)) {
                feedType = json.getString(FeedColumns.COLUMN_FEED_TYPE);
            } else if (json.has("type")) {
                feedType = json.getString("type");
            }
            feedSubType = json.optString(FeedColumns.COLUMN_FEED_SUB_TYPE);
            name = json.optString(FeedColumns.COLUMN_NAME);
            displayName = json.optString("displayname");
            address = json.optString(FeedColumns.COLUMN_ADDRESS);
            createHint = json.optString("create_hint");
            pinned = json.optBoolean("pinned");
            promoted = json.optBoolean("promoted");
            mandatory = json.optBoolean("mandatory");
            cardType = json.optString("card_type");
            footerHidden = json.optBoolean("hide_footer");
            // A missing nux_to_show becomes none.
            nuxToShow = json.optString("nux_to_show", VALUE_NONE);
            shareUrl = json.optString(FeedColumns.COLUMN_SHARE_URL);
            if (json.has(FeedColumns.COLUMN_SORT)) {
                sort = json.optLong(FeedColumns.COLUMN_SORT);
            }
            preselected = json.optBoolean(FeedColumns.COLUMN_PRESELECTED);
            locked = json.optBoolean(FeedColumns.COLUMN_LOCKED);
            lastWhisperTimestamp = json.optLong("last_whisper_ts");
            if (json.has(FeedColumns.COLUMN_SUBSCRIBED)) {
                subscribed = json.optBoolean(FeedColumns.COLUMN_SUBSCRIBED);
            }
            requestNotification = json.optBoolean("request_notification");
            viewCount = json.optInt(FeedColumns.COLUMN_VIEW_COUNT);
            shareCount = json.optInt(FeedColumns.COLUMN_SHARE_COUNT);
            userCount = json.optInt(FeedColumns.COLUMN_USER_COUNT);
            heartCount = json.optInt(FeedColumns.COLUMN_HEART_COUNT);
            whisperCount = json.optInt(FeedColumns.COLUMN_WHISPER_COUNT);
            description = json.optString(FeedColumns.COLUMN_DESCRIPTION);
            // founder is true only when puid is present and equals the puid stored for this user.
            founder = !TextUtils.isEmpty(json.optString("puid")) && json.optString("puid").equals(WhisperPreferences.getPuid());
            verified = json.optBoolean("verified");
            // approved defaults to true and goalUserCount to 500 when their keys are missing.
            approved = json.optBoolean("approved", true);
            deleted = json.optBoolean("deleted");
            goalUserCount = json.optInt(FeedColumns.COLUMN_GOAL_USER_COUNT, 500);
            thumbnailUrl = json.optString("thumbnail");
            headerImageUrl = json.optString(FeedColumns.COLUMN_HEADER_IMAGE_URL);
            JSONObject phoneImages = json.optJSONObject("images");
            if (phoneImages != null) {
                homeImageUrl = phoneImages.optString("home");
                listImageUrl = phoneImages.optString("list");
                taggerHeaderImageUrl = phoneImages.optString("tagger_header");
                browserImageUrl = phoneImages.optString("browser");
            }
        } catch (JSONException e) {
            // Only getString can throw here; fields set before it keep their new values, and the
            // event below still fires.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Listeners subscribe to feed_updated followed by the cache key, the kind's text plus the
        // feed id, so each feed's updates go out under their own event name.
        Bundle wfeedBundle = new Bundle();
        wfeedBundle.putParcelable(KEY_FEED, this);
        EventBus.dispatchEvent("feed_updated" + getCacheKey(), null, wfeedBundle);
    }

    /**
     * Reads a feeds row by position, so the cursor must have been queried with
     * FeedColumns.COLUMN_PROJECTION in that order. Fields outside the table, such as wid, scrollId
     * or the server flags, keep their defaults, and no event is fired.
     */
    public WFeed(W.WType feedKind, Cursor cursor) {
        this.feedKind = feedKind;
        feedId = cursor.getString(FeedColumns.INDEX_FEED_ID);
        name = cursor.getString(FeedColumns.INDEX_NAME);
        displayName = cursor.getString(FeedColumns.INDEX_DISPLAY_NAME);
        feedType = cursor.getString(FeedColumns.INDEX_FEED_TYPE);
        feedSubType = cursor.getString(FeedColumns.INDEX_FEED_SUB_TYPE);
        address = cursor.getString(FeedColumns.INDEX_ADDRESS);
        description = cursor.getString(FeedColumns.INDEX_DESCRIPTION);
        nuxToShow = cursor.getString(FeedColumns.INDEX_NUX_TO_SHOW);
        shareUrl = cursor.getString(FeedColumns.INDEX_SHARE_URL);
        headerImageUrl = cursor.getString(FeedColumns.INDEX_HEADER_IMAGE_URL);
        thumbnailUrl = cursor.getString(FeedColumns.INDEX_THUMBNAIL_URL);
        homeImageUrl = cursor.getString(FeedColumns.INDEX_HOME_IMAGE_URL);
        listImageUrl = cursor.getString(FeedColumns.INDEX_LIST_IMAGE_URL);
        taggerHeaderImageUrl = cursor.getString(FeedColumns.INDEX_TAGGER_HEADER_IMAGE_URL);
        browserImageUrl = cursor.getString(FeedColumns.INDEX_BROWSER_IMAGE_URL);
        viewCount = cursor.getInt(FeedColumns.INDEX_VIEW_COUNT);
        shareCount = cursor.getInt(FeedColumns.INDEX_SHARE_COUNT);
        heartCount = cursor.getInt(FeedColumns.INDEX_HEART_COUNT);
        whisperCount = cursor.getInt(FeedColumns.INDEX_WHISPER_COUNT);
        userCount = cursor.getInt(FeedColumns.INDEX_USER_COUNT);
        preselected = cursor.getInt(FeedColumns.INDEX_PRESELECTED) == 1;
        subscribed = cursor.getInt(FeedColumns.INDEX_SUBSCRIBED) == 1;
        locked = cursor.getInt(FeedColumns.INDEX_LOCKED) == 1;
        lastWhisperTimestamp = cursor.getLong(FeedColumns.INDEX_LAST_WHISPER_TIMESTAMP);
        lastViewedTimestamp = cursor.getLong(FeedColumns.INDEX_LAST_VIEWED_TIMESTAMP);
        requestNotification = cursor.getInt(FeedColumns.INDEX_REQUESTED_NOTIFICATION) == 1;
        founder = cursor.getInt(FeedColumns.INDEX_IS_FOUNDER) == 1;
        verified = cursor.getInt(FeedColumns.INDEX_IS_VERIFIED) == 1;
        approved = cursor.getInt(FeedColumns.INDEX_IS_APPROVED) == 1;
        deleted = cursor.getInt(FeedColumns.INDEX_IS_DELETED) == 1;
        goalUserCount = cursor.getInt(FeedColumns.INDEX_GOAL_USER_COUNT);
        sort = cursor.getLong(FeedColumns.INDEX_SORT);
    }

    /**
     * Parses and stores the response, then reports whether any posts came back; the side effects
     * of parseResponse happen either way.
     */
    public boolean parseResponseHasItems(Bundle bundle) {
        ArrayList<W> posts = parseResponse(bundle);
        return posts != null && !posts.isEmpty();
    }

    /**
     * Handles one fetched page held under response_body in the Bundle. It refreshes feed metadata
     * through parseBody, unwraps the whisper object for text search, reads the next scroll id and
     * the posts, clears this feed's stored posts when reset is set, stores the new scroll id and
     * inserts the posts through WhisperDataAccess. It returns the posts, or null for a null
     * bundle, an empty body or a page without posts.
     */
    public ArrayList<W> parseResponse(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String responseString = bundle.getString("response_body");
        // An empty body marks the end, so hasMorePages is false from here on.
        if (TextUtils.isEmpty(responseString)) {
            scrollId = "end_of_feed";
            return null;
        }
        parseBody(responseString);
        // Search results nest the posts and their scroll id in a whisper object; if it is missing,
        // the error is recorded and the top-level body is parsed instead.
        if (feedKind == W.WType.WTextSearch) {
            try {
                JSONObject jsonObj = new JSONObject(responseString).getJSONObject("whisper");
                responseString = jsonObj.toString();
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        boolean reset = bundle.getBoolean("reset");
        String newScrollId = parseScrollId(responseString);
        ArrayList<W> posts = parseCards(responseString);
        // With reset the old contents are cleared before the new page is inserted: related posts
        // of the wid are deleted, replies use the update that excludes the user's own, and other
        // kinds update their flag by code and feed id. This runs even when the new page has no
        // posts.
        if (reset) {
            if (feedKind == W.WType.WRelated) {
                WhisperDataAccess.deleteRelatedWhispers(Whisper.getAppContext(), wid);
            } else if (feedKind == W.WType.WReplies) {
                WhisperDataAccess.updateFeedFlagExcludingMine(getFeedTypeCode(), getFeedIdParam());
            } else {
                WhisperDataAccess.updateFeedFlag(getFeedTypeCode(), getFeedIdParam());
            }
        }
        // Stored after parsing, even when null, so a page without scroll_id leaves the next
        // request without one.
        scrollId = newScrollId;
        if (posts.size() > 0) {
            WhisperDataAccess.insertWhispers(Whisper.getAppContext(), posts, feedKind);
            return posts;
        }
        else
            return null;
    }

    /**
     * Runs the same flag update, by code and feed id, as a reset of a non-reply feed in
     * parseResponse.
     */
    public void resetFeedFlag() {
        WhisperDataAccess.updateFeedFlag(getFeedTypeCode(), getFeedIdParam());
    }

    /**
     * Feed id sent with the flag code when a feed is cleared: named feeds use feedId, related and
     * reply feeds use wid, and group topics and all other kinds give null.
     */
    public String getFeedIdParam() {
        switch (feedKind) {
            case WTopic:
                if (!"group".equals(feedType)) {
                    return feedId;
                }
                return null;
            case WStory:
            case WPoi:
                return feedId;
            case WRelated:
                return wid;
            case WReplies:
                return wid;
            default:
                return null;
        }
    }

    public boolean supportsPaging() {
        switch (feedKind) {
            case WReplies:
                return false;
            default:
                return false;
        }
    }

    /**
     * Subscribes the given subscriber to this kind's refresh event; checkRefreshEvent later
     * decides which event names count as a refresh.
     */
    public void notifyRefresh(Subscriber fragment) {
        switch (feedKind) {
            case WMyFeed:
                EventBus.subscribe("pending_invitations_count_updated", fragment);
                break;
            case WNearby:
                EventBus.subscribe("refresh_nearby", fragment);
                break;
            case WMine:
            case WMyReplies:
                EventBus.subscribe("refresh_mystuff", fragment);
                break;
            case WHearts:
                EventBus.subscribe("refresh_mystuff", fragment);
                break;
            default:
                break;
        }
    }

    /**
     * Copies subscription and founder state from the list held by SubscriptionsFragment, looked up
     * by getFeedKey; a feed not found there is marked neither subscribed nor founder.
     */
    public void updateSubscriptionState() {
        WFeed subscribedFeed = SubscriptionsFragment.getFeedById(getFeedKey());
        if (subscribedFeed != null) {
            setSubscribed(true);
            setFounder(subscribedFeed.isFounder());
        } else {
            setSubscribed(false);
            setFounder(false);
        }
    }

    /**
     * Rebuilds parcelled feeds through the Parcel constructor.
     */
    public static final Parcelable.Creator<WFeed> CREATOR = new Parcelable.Creator<WFeed>() {
        @Override
        public WFeed createFromParcel(Parcel in) {
            return new WFeed(in);
        }

        @Override
        public WFeed[] newArray(int size) {
            return new WFeed[size];
        }
    };

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Restarts page counting; scrollId is not touched here.
     */
    public void reset() {
        pageOffset = 0;
        pageSize = 0;
        pageToken = "";
        loadedCount = 0;
        skippedCount = DEFAULT_VALUE;
    }

    /**
     * Checks by the event name if the given event should result in a refresh.
     *
     * @param eventName
     * @param uid
     * @return either null if it is unrecognized, or a boolean that indicates whether or not it should refresh.
     */
    public Boolean checkRefreshEvent(String eventName, String uid) {
        // Only Boolean.TRUE or null come back, and eventName must be non-null.
        switch (feedKind) {
            case WNearby:
                if (eventName.equals("refresh_nearby")) {
                    return Boolean.TRUE;
                }
            case WMine:
            case WMyReplies:
                if (eventName.equals("refresh_mystuff")) {
                    return Boolean.TRUE;
                }
                break;
            case WHearts:
                if (eventName.equals("refresh_mystuff")) {
                    return Boolean.TRUE;
                }
                break;
            default:
                if (eventName.equals("should_refresh")) {
                    return Boolean.TRUE;
                }
                break;
        }
        return null;
    }

    /**
     * Picks the view shown for this feed, built on the application context. A POI feed with the
     * preordered nux gets the locked view, and a POI tribe gets the tribe view when approved or
     * the under-review view otherwise. Any other POI falls through to the default empty view,
     * which, like the locked view, is handed this feed.
     */
    public View createView() {
        switch (feedKind) {
            case WMyFeed:
                return new MyFeedEmptyView(Whisper.getAppContext());
            case WTextSearch:
                return new SearchResultsView(Whisper.getAppContext());
            case WPoi:
                if (KEY_PREORDERED.equals(nuxToShow)) {
                    LockedPreorderedPoiView view = new LockedPreorderedPoiView(Whisper.getAppContext());
                    view.setWFeed(this);
                    return view;
                } else if (WFeed.KEY_TRIBE.equals(feedType)) {
                    if (approved == true)
                        return new EmptyTribeView(Whisper.getAppContext());
                    else
                        return new FeedUnderReviewView(Whisper.getAppContext());
                }
            default:
                EmptyFeedView view = new EmptyFeedView(Whisper.getAppContext());
                view.setWFeed(this);
                return view;
        }
    }

    public String getScrollId() {
        return scrollId;
    }

    /**
     * null makes the next request start from the first page, and end_of_feed stops paging.
     */
    public void setScrollId(String scrollId) {
        this.scrollId = scrollId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Null until parseBody fills it from a search response; the field's own list is returned.
     */
    public ArrayList<WFeed> getSubFeeds() {
        return subFeeds;
    }

    /**
     * Tribe results of a text search, filled by parseBody; null until a response with a tribe
     * object arrives.
     */
    private ArrayList<WFeed> subFeeds;
    /**
     * Count and scroll id taken from the same tribe object.
     */
    private int subFeedCount;
    private String nextScrollId;

    /**
     * Caps the count at the items held; for example a view_count of 120 with 40 items gives 40,
     * and no subFeeds gives 0.
     */
    public int getTotalCount() {
        return Math.min(subFeedCount, subFeeds == null ? 0 : subFeeds.size());
    }

    public String getNextScrollId() {
        return nextScrollId;
    }

    /**
     * Hint read from create_hint in the server JSON.
     */
    private String createHint;

    // Flags the server sends with a feed; read in applyJson.
    private boolean pinned;
    private boolean promoted;
    private boolean mandatory;
    private String cardType;
    private boolean footerHidden;

    // View state of the older browser and feed screens; kept on the feed while it is shown.
    private boolean singleFeedViewFragment;
    private boolean opened;
    private boolean pendingJoin;
    private String scrollWid;
    private int scrollOffset;
    private int lastVisiblePosition;
    private int replyScrollOffset;
    private int replyLastVisiblePosition;
    private String poiColor;

    public String getCreateHint() {
        return createHint;
    }

    public boolean isApproved() {
        return approved;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Columns of the feeds table at CONTENT_URI; toContentValues writes them and the Cursor
     * constructor reads them by the indexes below.
     */
    public static class FeedColumns implements BaseColumns {
        public static final String COLUMN_FEED_ID = "feed_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DISPLAY_NAME = "display_name";
        public static final String COLUMN_FEED_TYPE = "feed_type";
        public static final String COLUMN_FEED_SUB_TYPE = "feed_sub_type";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_NUX_TO_SHOW = "nux_to_show";
        public static final String COLUMN_SHARE_URL = "share_url";
        public static final String COLUMN_HEADER_IMAGE_URL = "header_image_url";
        public static final String COLUMN_THUMBNAIL_URL = "thumbnail_url";
        public static final String COLUMN_HOME_IMAGE_URL = "home_image_url";
        public static final String COLUMN_LIST_IMAGE_URL = "list_image_url";
        public static final String COLUMN_TAGGER_HEADER_IMAGE_URL = "tagger_header_image_url";
        public static final String COLUMN_BROWSER_IMAGE_URL = "browser_image_url";
        public static final String COLUMN_VIEW_COUNT = "view_count";
        public static final String COLUMN_SHARE_COUNT = "share_count";
        public static final String COLUMN_HEART_COUNT = "heart_count";
        public static final String COLUMN_WHISPER_COUNT = "whisper_count";
        public static final String COLUMN_USER_COUNT = "user_count";
        public static final String COLUMN_PRESELECTED = "preselected";
        public static final String COLUMN_SUBSCRIBED = "subscribed";
        public static final String COLUMN_LOCKED = "locked";
        public static final String COLUMN_LAST_WHISPER_TIMESTAMP = "last_whisper_timestamp";
        public static final String COLUMN_LAST_VIEWED_TIMESTAMP = "last_viewed_timestamp";
        public static final String COLUMN_REQUESTED_NOTIFICATION = "requested_notification";
        public static final String COLUMN_IS_FOUNDER = "is_founder";
        public static final String COLUMN_IS_VERIFIED = "is_verified";
        public static final String COLUMN_IS_APPROVED = "is_approved";
        public static final String COLUMN_IS_DELETED = "is_deleted";
        public static final String COLUMN_GOAL_USER_COUNT = "goal_user_count";
        public static final String COLUMN_SORT = "sort";
        public static final String SORT_DESC = "sort desc";

        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper/feeds");
        /**
         * Order matters: the INDEX constants are positions in this array, and a column left out of
         * it gets index -1.
         */
        public static final String[] COLUMN_PROJECTION = {
                COLUMN_FEED_ID, COLUMN_NAME, COLUMN_DISPLAY_NAME, COLUMN_FEED_TYPE, COLUMN_FEED_SUB_TYPE,
                COLUMN_ADDRESS, COLUMN_DESCRIPTION, COLUMN_NUX_TO_SHOW, COLUMN_SHARE_URL,
                COLUMN_HEADER_IMAGE_URL, COLUMN_THUMBNAIL_URL, COLUMN_HOME_IMAGE_URL, COLUMN_LIST_IMAGE_URL,
                COLUMN_TAGGER_HEADER_IMAGE_URL, COLUMN_BROWSER_IMAGE_URL, COLUMN_VIEW_COUNT, COLUMN_SHARE_COUNT,
                COLUMN_HEART_COUNT, COLUMN_WHISPER_COUNT, COLUMN_USER_COUNT, COLUMN_PRESELECTED,
                COLUMN_SUBSCRIBED, COLUMN_LOCKED, COLUMN_LAST_WHISPER_TIMESTAMP, COLUMN_LAST_VIEWED_TIMESTAMP,
                COLUMN_REQUESTED_NOTIFICATION, COLUMN_IS_FOUNDER, COLUMN_IS_VERIFIED, COLUMN_IS_APPROVED, COLUMN_IS_DELETED,
                COLUMN_GOAL_USER_COUNT, COLUMN_SORT
        };

        /**
         * Computed once at class load from COLUMN_PROJECTION, so reordering the array moves every
         * index with it.
         */
        private static final List<String> PROJECTION_LIST = Arrays.asList(COLUMN_PROJECTION);
        public static final int INDEX_FEED_ID = PROJECTION_LIST.indexOf(COLUMN_FEED_ID);
        public static final int INDEX_NAME = PROJECTION_LIST.indexOf(COLUMN_NAME);
        public static final int INDEX_DISPLAY_NAME = PROJECTION_LIST.indexOf(COLUMN_DISPLAY_NAME);
        public static final int INDEX_FEED_TYPE = PROJECTION_LIST.indexOf(COLUMN_FEED_TYPE);
        public static final int INDEX_FEED_SUB_TYPE = PROJECTION_LIST.indexOf(COLUMN_FEED_SUB_TYPE);
        public static final int INDEX_ADDRESS = PROJECTION_LIST.indexOf(COLUMN_ADDRESS);
        public static final int INDEX_DESCRIPTION = PROJECTION_LIST.indexOf(COLUMN_DESCRIPTION);
        public static final int INDEX_NUX_TO_SHOW = PROJECTION_LIST.indexOf(COLUMN_NUX_TO_SHOW);
        public static final int INDEX_SHARE_URL = PROJECTION_LIST.indexOf(COLUMN_SHARE_URL);
        public static final int INDEX_HEADER_IMAGE_URL = PROJECTION_LIST.indexOf(COLUMN_HEADER_IMAGE_URL);
        public static final int INDEX_THUMBNAIL_URL = PROJECTION_LIST.indexOf(COLUMN_THUMBNAIL_URL);
        public static final int INDEX_HOME_IMAGE_URL = PROJECTION_LIST.indexOf(COLUMN_HOME_IMAGE_URL);
        public static final int INDEX_LIST_IMAGE_URL = PROJECTION_LIST.indexOf(COLUMN_LIST_IMAGE_URL);
        public static final int INDEX_TAGGER_HEADER_IMAGE_URL = PROJECTION_LIST.indexOf(COLUMN_TAGGER_HEADER_IMAGE_URL);
        public static final int INDEX_BROWSER_IMAGE_URL = PROJECTION_LIST.indexOf(COLUMN_BROWSER_IMAGE_URL);
        public static final int INDEX_VIEW_COUNT = PROJECTION_LIST.indexOf(COLUMN_VIEW_COUNT);
        public static final int INDEX_SHARE_COUNT = PROJECTION_LIST.indexOf(COLUMN_SHARE_COUNT);
        public static final int INDEX_HEART_COUNT = PROJECTION_LIST.indexOf(COLUMN_HEART_COUNT);
        public static final int INDEX_WHISPER_COUNT = PROJECTION_LIST.indexOf(COLUMN_WHISPER_COUNT);
        public static final int INDEX_USER_COUNT = PROJECTION_LIST.indexOf(COLUMN_USER_COUNT);
        public static final int INDEX_PRESELECTED = PROJECTION_LIST.indexOf(COLUMN_PRESELECTED);
        public static final int INDEX_SUBSCRIBED = PROJECTION_LIST.indexOf(COLUMN_SUBSCRIBED);
        public static final int INDEX_LOCKED = PROJECTION_LIST.indexOf(COLUMN_LOCKED);
        public static final int INDEX_LAST_WHISPER_TIMESTAMP = PROJECTION_LIST.indexOf(COLUMN_LAST_WHISPER_TIMESTAMP);
        public static final int INDEX_LAST_VIEWED_TIMESTAMP = PROJECTION_LIST.indexOf(COLUMN_LAST_VIEWED_TIMESTAMP);
        public static final int INDEX_REQUESTED_NOTIFICATION = PROJECTION_LIST.indexOf(COLUMN_REQUESTED_NOTIFICATION);
        public static final int INDEX_IS_FOUNDER = PROJECTION_LIST.indexOf(COLUMN_IS_FOUNDER);
        public static final int INDEX_IS_VERIFIED = PROJECTION_LIST.indexOf(COLUMN_IS_VERIFIED);
        public static final int INDEX_IS_APPROVED = PROJECTION_LIST.indexOf(COLUMN_IS_APPROVED);
        public static final int INDEX_IS_DELETED = PROJECTION_LIST.indexOf(COLUMN_IS_DELETED);
        public static final int INDEX_GOAL_USER_COUNT = PROJECTION_LIST.indexOf(COLUMN_GOAL_USER_COUNT);
        public static final int INDEX_SORT = PROJECTION_LIST.indexOf(COLUMN_SORT);
    }

    private String feedId;
    private String name;
    private String displayName;
    private String feedType;
    private String feedSubType;
    private String address;
    // Title used by WWid and WWidPush feeds.
    private String titleText;
    private boolean preselected;
    private boolean requestNotification;
    private String description;
    private String thumbnailUrl;
    private int viewCount;
    private int shareCount;
    private int heartCount;
    private int whisperCount;
    private int userCount;
    private String homeImageUrl;
    private String listImageUrl;
    private String taggerHeaderImageUrl;
    private String browserImageUrl;
    private boolean subscribed;
    private boolean locked;
    private long lastWhisperTimestamp;
    private long lastViewedTimestamp;
    private long sort;
    private boolean founder; // if the currently logged in user created this feed.
    private boolean verified; // if the feed is verified.
    private boolean deleted; // if the feed is deleted.
    private int goalUserCount;
    private String searchQuery;
    /**
     * Post id of single-post, related and reply feeds; setWid also moves currentWid, setSourceWid
     * does not.
     */
    private String wid;
    private String nuxToShow;
    private String shareUrl;
    private String headerImageUrl;
    /**
     * Set to an empty string by reset() and parcelled.
     */
    private String pageToken;

    public String getHomeImageUrl() {
        return homeImageUrl;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTaggerHeaderImageUrl() {
        return taggerHeaderImageUrl;
    }

    public String getBrowserImageUrl() {
        return browserImageUrl;
    }

    public boolean isPreselected() {
        return preselected;
    }

    public boolean isRequestNotification() {
        return requestNotification;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getLastWhisperTimestamp() {
        return lastWhisperTimestamp;
    }

    public long getLastViewedTimestamp() {
        return lastViewedTimestamp;
    }

    public void setLastViewedTimestamp(long lastViewedTimestamp) {
        this.lastViewedTimestamp = lastViewedTimestamp;
    }

    /**
     * For example viewed at 100 with the last post at 150 gives true, and equal timestamps give
     * false.
     */
    public boolean isUnread() {
        // do not consider the view count.
        return lastViewedTimestamp < lastWhisperTimestamp;
    }

    @Override
    public long getSort() {
        return sort;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    /**
     * ORDER BY for local posts, chosen by W.WType ordinal, so reordering the enum changes which
     * kind gets which column. One case uses the feed's sort column, and unlisted kinds order by ts
     * descending.
     */
    public String getSortOrder() {
        // Cases are W.WType ordinals.
        switch (feedKind.ordinal()) {
            case 1:
                return "popular_sort desc";
            case 12:
                return "my_feed_sort desc";
            case 2:
                return "nearby_sort desc";
            case 3:
                return "latest_sort desc";
            case 4:
                return "featured_sort desc";
            case 5:
                return FeedColumns.SORT_DESC;
            case 16:
                return "replies_sort desc";
            case 7:
                return "topic_sort desc";
            case 19:
                return "story_sort desc";
            case 18:
                return "poi_sort desc";
            default:
                return "ts desc";
        }
    }

    public String getWid() {
        return wid;
    }

    public String getAddress() {
        return address;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * True for both single-post kinds; hasMorePages and isRefreshDisabled rely on it.
     */
    public boolean isWid() {
        return (feedKind == W.WType.WWid
                || feedKind == W.WType.WWidPush);
    }

    /**
     * Single-post feeds never page; others page until scrollId becomes end_of_feed.
     */
    public boolean hasMorePages() {
        if (isWid()) {
            return false;
        }
        return !"end_of_feed".equals(scrollId);
    }

    /**
     * Returns the fixed key of a named feed, or the feed id (empty if unset) for other feeds.
     */
    public String getFeedKey() {
        String feedKey = "";
        switch (feedKind) {
            case WPopular:
                feedKey = "popular";
                break;
            case WMyFeed:
                feedKey = "my_feed";
                break;
            case WNearby:
                feedKey = "nearby";
                break;
            case WLatest:
                feedKey = "latest";
                break;
            case WFeatured:
                feedKey = "featured";
                break;
            default:
                feedKey = feedId;
                if (feedKey == null) {
                    feedKey = "";
                }
        }
        return feedKey;
    }

    /**
     * Description can be empty.
     */
    public String getDescription() {
        return description;
    }

    public String getFeedType() {
        return feedType;
    }

    /**
     * An empty feedId reads as null here, while getFeedKey returns it as an empty string.
     */
    public String getFeedId() {
        if (!TextUtils.isEmpty(feedId)) {
            return feedId;
        }
        return null;
    }

    public void clearFeedId() {
        feedId = null;
    }

    public String getNuxToShowValue() {
        return nuxToShow;
    }

    public int getGoalUserCount() {
        return goalUserCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public boolean isFounder() {
        return founder;
    }

    public void setFounder(boolean founder) {
        this.founder = founder;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Name reported to analytics, for example with each card in parseCards; kinds without a case
     * report other.
     */
    public String getTrackingName() {
        String name = "other";
        switch (feedKind) {
            case WPopular:
                name = "popular";
                break;
            case WMyFeed:
                name = "my_feed";
                break;
            case WNearby:
                name = "nearby";
                break;
            case WLatest:
                name = "latest";
                break;
            case WMine:
                name = "my_whispers";
                break;
            case WHearts:
                name = "hearts";
                break;
            case WReplies:
                name = "replies";
                break;
            case WActivity:
                name = "activity";
                break;
            default:
                break;
        }
        return name;
    }

    // Other names under which many callers read the same values.
    public String getFeedName() {
        return getTitle();
    }

    /**
     * Like getFeedName, this returns getTitle, not the name field.
     */
    public String getName() {
        return getTitle();
    }

    public String getEventIdentifier() {
        return getFeedKey();
    }

    public String getKey() {
        return getFeedKey();
    }

    public W.WType getWType() {
        return getFeedKind();
    }

    public String getType() {
        return getFeedType();
    }

    public String getId() {
        return getFeedId();
    }

    public int getMemberCount() {
        return getUserCount();
    }

    public void refreshSubscription() {
        updateSubscriptionState();
    }

    /**
     * Fixed kinds read a string resource. Named feeds prefer displayName and fall back to name
     * when it is null or empty, single-post feeds use titleText and search uses its query. Kinds
     * without a case give an empty string.
     */
    public String getTitle() {
        String title = "";
        switch (feedKind) {
            case WPopular:
                title = Whisper.getAppContext().getResources().getString(R.string.main_popular_tab);
                break;
            case WMyFeed:
                title = Whisper.getAppContext().getResources().getString(R.string.my_feed_nav_title);
                break;
            case WNearby:
                title = Whisper.getAppContext().getResources().getString(R.string.main_nearby_tab);
                break;
            case WLatest:
                title = Whisper.getAppContext().getResources().getString(R.string.main_latest_tab);
                break;
            case WFeatured:
                title = Whisper.getAppContext().getResources().getString(R.string.main_featured_tab);
                break;
            case WMine:
                title = Whisper.getAppContext().getResources().getString(R.string.my_whispers_nav_title);
                break;
            case WMyReplies:
                title = Whisper.getAppContext().getResources().getString(R.string.my_replies_nav_title);
                break;
            case WHearts:
                title = Whisper.getAppContext().getResources().getString(R.string.my_hearts_nav_title);
                break;
            case WPoi:
            case WTopic:
            case WStory:
                title = !TextUtils.isEmpty(displayName) ? displayName : name;
                break;
            case WWid:
            case WWidPush:
                title = titleText;
                break;
            case WTextSearch:
                title = searchQuery;
                break;
            case WRelated:
                title = Whisper.getAppContext().getResources().getString(R.string.related);
                break;
            case WReplies:
                title = Whisper.getAppContext().getResources().getString(R.string.replies_nav_title);
                break;
            default:
                break;
        }

        return title;
    }

    public void setTitleText(String title) {
        titleText = title;
    }

    public void setCurrentWid(String currentWid) {
        this.currentWid = currentWid;
    }

    public String getSavedWid() {
        return currentWid;
    }

    /**
     * Sets both the feed's post and the post to reopen at.
     */
    public void setWid(String wid) {
        this.wid = wid;
        this.currentWid = wid;
    }

    /**
     * Keeps name and displayName equal.
     */
    public void setDisplayName(String name) {
        this.displayName = name;
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public W.WType getFeedKind() {
        return feedKind;
    }

    public void setRequestNotification(boolean requestNotification) {
        this.requestNotification = requestNotification;
    }

    public void setNuxToShow(String nuxToShow) {
        this.nuxToShow = nuxToShow;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setGoalUserCount(int goalUserCount) {
        this.goalUserCount = goalUserCount;
    }

    public void setTaggerHeaderImageUrl(String taggerHeaderImageUrl) {
        this.taggerHeaderImageUrl = taggerHeaderImageUrl;
    }

    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public void setHomeImageUrl(String homeImageUrl) {
        this.homeImageUrl = homeImageUrl;
    }

    public void setBrowserImageUrl(String browserImageUrl) {
        this.browserImageUrl = browserImageUrl;
    }

    public int getWhisperCount() {
        return whisperCount;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Feeds of one kind are told apart by feedId when it is set; an empty feedId yields the same
     * key as a null one, the kind's text alone.
     */
    public String getCacheKey() {
        if (feedId != null) {
            return feedKind.toString() + feedId;
        } else {
            return feedKind.toString();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isNearby() {
        switch (feedKind) {
            case WNearby:
                return true;
            default:
                return false;
        }
    }

    // Other names under which the older screens (WBaseFeedFragment, WBrowserFragment, the W* cells)
    // read the same values.
    public String getCurrentFeedItemWid() {
        return getSavedWid();
    }

    public void setCurrentFeedItemWid(String wid) {
        setCurrentWid(wid);
    }

    public View getEmptyFeedView() {
        return createView();
    }

    public Boolean handleEvent(String eventName, String uid) {
        return checkRefreshEvent(eventName, uid);
    }

    public void subscribeForEvents(Subscriber subscriber) {
        notifyRefresh(subscriber);
    }

    public void removeWhispersFromFeed() {
        resetFeedFlag();
    }

    public int getGroupSearchResultsPreviewCount() {
        return getTotalCount();
    }

    public int getGroupResultCount() {
        return getTotalCount();
    }

    public int getMembersTogoFeatured() {
        return getPendingCount();
    }

    public Rect getCropRect() {
        return getBounds();
    }

    public Rect getMapCropRect() {
        return getBounds();
    }

    public void setMapCropRect(Rect rect) {
        setBounds(rect);
    }

    public void setWhisperId(String wid) {
        setWid(wid);
    }

    public String getSource() {
        return getFeedType();
    }

    public String getReplySource() {
        return getFeedType();
    }

    public String getSourceFeed() {
        return getTitle();
    }

    public String getSourceFeedId() {
        return getFeedId();
    }

    public String getSourceType() {
        return getFeedType();
    }

    /**
     * A reply feed is keyed by the whisper whose replies it holds; getQueryParams and
     * getSqlSelection read that wid.
     */
    public void setSourceWid(String wid) {
        this.wid = wid;
    }

    public String getSourceWid() {
        return wid;
    }

    /**
     * The reply the reply list reopens at.
     */
    public void setParentWid(String wid) {
        this.currentWid = wid;
    }

    /**
     * Stored as the header image, so getHeaderImageUrl returns it and toContentValues saves it
     * when non-empty.
     */
    public void setPoiImageUrl(String url) {
        this.headerImageUrl = url;
    }

    public void setPoiDescription(String description) {
        setDescription(description);
    }

    /**
     * Kept only on this object; poiColor is neither parcelled nor stored.
     */
    public void setPoiColor(String color) {
        this.poiColor = color;
    }

    /**
     * The user's own lists (own whispers, own replies, hearts); a reply opened from one of them
     * links back to its original whisper.
     */
    public boolean isUserStream() {
        return feedKind == W.WType.WMine || feedKind == W.WType.WMyReplies || feedKind == W.WType.WHearts;
    }

    public boolean allowsOriginalWhisperLink() {
        return isUserStream();
    }

    /**
     * A single-whisper feed has nothing to refresh.
     */
    public boolean isRefreshDisabled() {
        return isWid();
    }

    /**
     * The view time is reported as "School Viewed", so only school feeds are timed.
     */
    public boolean shouldTrackTime() {
        return KEY_SCHOOL.equals(feedType);
    }

    public boolean isFooterHidden() {
        return footerHidden;
    }

    /**
     * Posts of this feed are laid out as list cells (one post a row) rather than grid cells.
     */
    public boolean isListView() {
        return feedKind == W.WType.WPoi || feedKind == W.WType.WTopic || feedKind == W.WType.WStory;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean isSingleFeedViewFragment() {
        return singleFeedViewFragment;
    }

    public void setIsSingleFeedViewFragment(boolean singleFeedViewFragment) {
        this.singleFeedViewFragment = singleFeedViewFragment;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setPendingJoin(boolean pendingJoin) {
        this.pendingJoin = pendingJoin;
    }

    /**
     * The scroll position fields are not parcelled, so they return to their defaults when the feed
     * is rebuilt from a Parcel.
     */
    public String getScrollWid() {
        return scrollWid;
    }

    public void setScrollWid(String scrollWid) {
        this.scrollWid = scrollWid;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

    public void setLastVisiblePosition(int lastVisiblePosition) {
        this.lastVisiblePosition = lastVisiblePosition;
    }

    public int getReplyScrollOffset() {
        return replyScrollOffset;
    }

    public void setReplyScrollOffset(int replyScrollOffset) {
        this.replyScrollOffset = replyScrollOffset;
    }

    public int getReplyLastVisiblePosition() {
        return replyLastVisiblePosition;
    }

    public void setReplyLastVisiblePosition(int replyLastVisiblePosition) {
        this.replyLastVisiblePosition = replyLastVisiblePosition;
    }
}
