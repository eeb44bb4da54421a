/*
 * Represents one whisper and converts it between four forms: server JSON (the JSON constructor and
 * toJSONObject), content-provider rows (the Cursor constructor, fromCursor, toContentValues and
 * getChangedValues), Android parcels (the Parcel constructor and writeToParcel), and plain public
 * fields that other classes read and set directly. Rows are read by position through
 * WhisperColumns, so any cursor passed in must project COLUMN_NAMES in that order. fromCursor
 * shares instances through the static CACHE keyed by wid, so one W object can be held by several
 * readers and is refreshed in place from newer rows. A W made with the no-argument constructor
 * gets a random internalId. That id lets saveToDb write its row while wid is still null, and
 * assignWid later finds the row by it.
 */
package sh.whisper.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.Whisper;
import sh.whisper.ui.WCell;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Comparable orders by timestamp, newest first. The two Sortable interfaces are served by
 * getTimestamp and getSort, so a list of W can be ordered either by time or by the sort value
 * taken from the server's sort key.
 */
public class W implements Parcelable, Comparable<W>, SortComparator.Sortable, TimestampComparator.Sortable
{
	/**
	 * The first three values are the same text the JSON constructor compares rec_type against in
	 * meta. That comparison decides which display field receives display_value.
	 */
	public static final String TYPE_CROSSED_PATHS = "crossed_paths";
	public static final String TYPE_LOCAL_GROUPS  = "local_groups";
	public static final String TYPE_NEARBY        = "nearby";
	public static final String TYPE_CREATE        = "create";
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_SETTINGS = "settings";
	public static final String TYPE_GENDER = "gender";
	public static final String TYPE_NEW_FEED = "new_feed";
    public static final String TYPE_FEED_CREATE = "feed_create";
    public static final String TYPE_STORY = "story";
    public static final String TYPE_POLL = "poll";
	public static final String TYPE_POLL_AD = "poll_ad";
    public static final String TYPE_BANNER_AD = "banner_ad";
    /**
     * Same text as the default the JSON constructor gives displayFormat when the server sends no
     * format key.
     */
    public static final String TYPE_PORTRAIT = "portrait";
	public static final String TYPE_BBW = "bbw";
	public static final String TYPE_BBW_CARD = "bbw_card";

	/**
	 * Doubles as the _ID column and as the CACHE key. hasWid tests it for null, and assignWid only
	 * stores a new wid while it is still null.
	 */
	public String wid;
	public String posterUid;
	public String nickname;
	/**
	 * W() sets this to System.currentTimeMillis(), and the JSON constructor sets it to whatever ts
	 * holds, or 0 when ts is absent. toContentValues and getChangedValues only write it when
	 * positive, so a zero never reaches the ts column.
	 */
	public long timestamp;
	/**
	 * Stays -1 on paths that do not read it from a row or parcel, including the JSON constructor.
	 * getChangedValues copies it unconditionally, unlike the other counters.
	 */
	public int retryCount = -1;
	/**
	 * Base for getLargeThumbnailUrl and getWatermarkUrl. From JSON it comes from the url key, and
	 * is "" when that key is absent.
	 */
	public String imageUrl;
	public String wideThumbnail;
	public String location;
	/**
	 * locationPlaceType and locationPlaceId are sent by toJSONObject as placetype and place_id and
	 * are carried in parcels. No row column holds either of them.
	 */
	public String locationPlaceType;
	public String locationPlaceId;
	/**
	 * hasParent treats null, "" and "undefined" as no parent. The JSON constructor yields "" when
	 * in_reply_to is absent, because optString never returns null.
	 */
	public String parentWid;
	public String text;
	/**
	 * The fields from here to createFont are the inputs used when a whisper is composed.
	 * toJSONObject sends them, and rows keep them in the create_ columns plus is_client_rendered.
	 */
	public boolean clientRendered;
	public int textOffsetY;
	public String createImageUrl;
	public String searchTerm;
	public int selectedImage;
	public String imageSource;
	public String createFont;
	/**
	 * Read from the me2 key of server JSON. It is changed locally only by incrementHearts and
	 * decrementHearts, which also persist the new count.
	 */
	public int hearts;
	public int replies;
    public int viewCount;
	/**
	 * NaN when JSON lacks geo_lat or geo_lon, because optDouble defaults to NaN. toJSONObject
	 * sends both coordinates unless location is the text None.
	 */
	public double geoLat;
	public double geoLon;
	/**
	 * In rows, each flag from here to related is a 0/1 column: flagged, p, my_feed, best_of, n, l,
	 * f, m, h and related. toContentValues never writes related. Where toContentValues and
	 * getChangedValues write the other flags, they only write 1. A cached instance from fromCursor
	 * keeps any flag that is already true.
	 */
	public boolean flagged;
	public boolean popular;
	public boolean myFeed;
	public boolean bestOf;
	public boolean nearby;
	public boolean latest;
	public boolean featured;
	public boolean mine;
	public boolean hearted;
	public boolean related;
	/**
	 * toContentValues pairs a non-null story with storySort. The same pairing holds for topic with
	 * topicSort and for poi with poiSort. A null key leaves its sort out as well.
	 */
	public String story;
	/**
	 * toContentValues writes popularity when either popular or featured is set. getChangedValues
	 * writes it whenever it is non-zero.
	 */
	public double popularity;
	public double distance;
	/**
	 * Taken from the JSON sort key as a double, the same key sort reads as a long. toContentValues
	 * only writes it for a nearby whisper with a non-zero value.
	 */
	public double score;
	public String groups;
	public String topic;
	public String poi;
	/**
	 * Stored under column f, the same name COL_F_FEATURED uses, so this flag and featured land in
	 * one column.
	 */
	public boolean featuredFlag;
	/**
	 * The JSON constructor builds this as a bracketed list of id:name pairs, such as [1:A,2:B].
	 * Only entries marked display are included.
	 */
	public String places;
	/**
	 * Written by toContentValues on every call. ORDER_SORT_DESC orders rows by this column,
	 * highest first.
	 */
	public long sort;
	/**
	 * One ordering value per feed kind, each in its own column and matched by an
	 * ORDER_..._SORT_DESC constant. toContentValues writes each one only together with its flag or
	 * key. getChangedValues writes any that differ from this instance.
	 */
	public long popularSort;
	public long myFeedSort;
	public long bestOfSort;
	public long nearbySort;
	public long featuredSort;
	public long latestSort;
	public long topicSort;
	public long repliesSort;
	public long poiSort;
	public long storySort;
	public String videoUrl;
	/**
	 * A fallback address. toJSONObject sends it as video_url only when video is true and videoUrl
	 * is null.
	 */
	public String mockVideoUrl;
	/**
	 * The JSON constructor sets this only when media_type is video and assets holds a non-empty
	 * video_url. toContentValues writes it only when true.
	 */
	public boolean video;
	public boolean ad;
	public String emojiUrl;
	public boolean originalPoster;
	public String title;
	public String cardColor;
	public String cardSettingsField;

    /**
     * Stored in rows and parcels as its ordinal and restored with values()[ordinal]. Reordering or
     * removing WCellType constants therefore changes what existing rows and parcels decode to, and
     * an ordinal past the end makes the lookup throw.
     */
    public WCell.WCellType cellType = WCell.WCellType.TYPE_REGULAR;

	/**
	 * Written whole into its column by both toContentValues and getChangedValues, null included.
	 */
	public String cardJsonString;

	/**
	 * The JSON constructor loops over the attachments and keeps the resource_image_url of the last
	 * one, since each pass overwrites this field.
	 */
	public String remoteAttachmentUrl;
	/**
	 * toJSONObject uses this path in two places. It decides whether an attachments entry is sent,
	 * and background_upload is true only when the path is null or empty.
	 */
	public String localAttachmentPath;
	/**
	 * Set only by setFeedType. It is neither stored in rows nor written to parcels.
	 */
	public String feedType;

	public String recommenderName;
	public String groupName;
	public String displayValue;
	public String buttonText;
	/**
	 * Controls whether toContentValues writes repliesSort and emojiUrl. Nothing in this class
	 * reads it from JSON, rows or parcels.
	 */
	public boolean hasEmojiReplies;

	/**
	 * geohash, geoTitle and crossedPathsTs come from the meta object of server JSON and go back
	 * into meta in toJSONObject.
	 */
	public String geohash;
	public String geoTitle;
	public long crossedPathsTs;

	/**
	 * Defaults to true when the JSON key is absent. Rows store it as 0 or 1 on every write.
	 */
	public boolean allowInCrossedPaths;

	/**
	 * Filled only from the extra relwid column of a joined cursor or from a parcel.
	 * getChangedValues writes it under COL_RELWID.
	 */
	public String relatedWid;
    public String recType;
    /**
     * toContentValues stores null as "". getChangedValues only writes it when non-null.
     */
    public String type;
    /**
     * The JSON constructor copies displayValue, and for nearby also displayUnit, into one of these
     * fields. The choice depends on rec_type.
     */
    public String nearbyDistanceValue;
    public String crossedPathsValue;
    public String nearbyDistanceUnit;
    public String displayUnit;
	
	/**
	 * Set by parseReplies from the first two entries of repliesList. No row column keeps them, but
	 * parcels carry them.
	 */
	public String replyOneNickname;
	public String replyOneText;
	public String replyTwoNickname;
	public String replyTwoText;

	/**
	 * Raw JSON array text. It is kept unparsed in rows and parcels and decoded again by
	 * parseReplies.
	 */
	public String repliesList;
	public String recommender;
	/** Where the user met this whisper; sent with hearts, replies and flags. */
	public String origin;
	/**
	 * From the JSON format key, with portrait as the default. It is written to rows and parcels as
	 * text.
	 */
	public String displayFormat;

	public boolean newCrossedPaths;

	/**
	 * toJSONObject sends these as a one-entry feeds array only when placeId and placeSource are
	 * both non-empty.
	 */
	public String placeId;
	public String placeName;
	public String placeSource;
	public String placeType;

	/**
	 * Filled from feeds.to in server JSON and restored from rows. toPoiFeed turns them into a
	 * WFeed.
	 */
	public String toPlaceId;
	public String toPlaceDisplayName;
	public String toPlaceType;
	public String toPlaceSubtype;
	public String toPlaceImageUrlBrowser;
	public String toPlaceImageUrlList;
	public String toPlaceImageUrlHome;

	/**
	 * Filled from feeds.from in server JSON. Both are read with getString, so they are set only
	 * when id and displayname are both present.
	 */
	public String fromPlaceId;
	public String fromPlaceDisplayName;

    /**
     * toContentValues and getChangedValues only write this when it is non-empty, so an empty value
     * never replaces a stored one.
     */
    public String extraString;

    /**
     * The JSON array text of feeds.stories. getInStories decodes it on each call.
     */
    public String inStories;

	// Per-whisper switches the server sends: no related whispers, no replies, no place line.
	public boolean hideRelated;
	public boolean hideReplies;
	public boolean hideLocation;
	/** The whisper was posted to a group (its "to" feed is a tribe). */
	public boolean isGroupPost;
	// The "to" feed's card text and colour, shown on the suggested-group card in the browser.
	public String poiSubtitle;
	/**
	 * poiSubtitle, poiColor and poiDescription come only from the JSON "to" feed and from parcels.
	 * Rows do not keep them, so a W rebuilt from a cursor has them null.
	 */
	public String poiColor;
	public String poiDescription;
	// Set while an own video whisper is still being uploaded.
	public String uploadedFile;
	public String uploadKey;

    /**
     * Feed kinds read through WFeed.getFeedKind in setFeedType, where five kinds get their own
     * label and the rest get "other". toPoiFeed passes WPoi.
     */
    public enum WType {
		WActivity,
		WPopular,
		WNearby,
		WLatest,
		WFeatured,
		WHearts,
		WMine,
		WTopic,
		WFollowing,
		WRelated,
		WGroup,
		WSchool,
		WMyFeed,
		WWid,
		WWidPush,
		WTextSearch,
		WReplies,
		WMyReplies,
		WPoi,
		WStory;
	}
	
	/**
	 * To add a column, put its name in COLUMN_NAMES and give it an INDEX_ constant. Then read it
	 * in both the Cursor constructor and fromCursor, and write it in toContentValues and
	 * getChangedValues, or it will silently stay unset in one of those paths.
	 */
	public static class WhisperColumns implements BaseColumns
	{
		public static final String COL_PUID = "puid";
		public static final String COL_USER = "user";
		public static final String COL_TS = "ts";
		public static final String COL_URL = "url";
		public static final String COL_WIDE_THUMBNAIL = "wide_thumbnail";
		public static final String COL_LOCATION = "location";
		public static final String COL_PARENT = "parent";
		public static final String COL_TEXT = "text";
		public static final String COL_IS_CLIENT_RENDERED = "is_client_rendered";
		public static final String COL_CREATE_TEXT_Y_OFFSET = "create_text_y_offset";
		public static final String COL_CREATE_IMAGE_URL = "create_image_url";
		public static final String COL_CREATE_SEARCH_TERM = "create_search_term";
		public static final String COL_CREATE_IMAGE_NUMBER = "create_image_number";
		public static final String COL_CREATE_IMAGE_SOURCE = "create_image_source";
		public static final String COL_CREATE_FONT = "create_font";
		public static final String COL_HEARTS = "hearts";
		public static final String COL_REPLIES = "replies";
		public static final String COL_VIEW_COUNT = "view_count";
		public static final String COL_LAT = "lat";
		public static final String COL_LON = "lon";
		public static final String COL_FLAGGED = "flagged";
		public static final String COL_P = "p";
		public static final String COL_MY_FEED = "my_feed";
		public static final String COL_BEST_OF = "best_of";
		public static final String COL_VIDEO = "video";
		public static final String COL_AD = "ad";
		public static final String COL_VIDEO_URL = "video_url";
		public static final String COL_MOCK_VIDEO_URL = "mock_video_url";
		public static final String COL_N = "n";
		public static final String COL_L = "l";
		public static final String COL_F_FEATURED = "f";
		public static final String COL_M = "m";
		public static final String COL_H = "h";
		public static final String COL_RELATED = "related";
		public static final String COL_STORY = "story";
		public static final String COL_POI = "poi";
		public static final String COL_POPULARITY = "popularity";
		public static final String COL_DISTANCE = "distance";
		public static final String COL_SCORE = "score";
		public static final String COL_RETRY_COUNT = "retry_count";
		public static final String COL_GROUPS = "groups";
		public static final String COL_T = "t";
		/**
		 * Same text as COL_F_FEATURED, so featured and featuredFlag share one column. COLUMN_NAMES
		 * lists f twice, and indexOf gives both INDEX_F_FEATURED and INDEX_F_FLAG the position of
		 * the first f.
		 */
		public static final String COL_F_FLAG = "f";
		public static final String COL_PLACES = "places";
		public static final String ORDER_TS_DESC = COL_TS + " desc";
		/**
		 * Not in COLUMN_NAMES and has no INDEX_ constant. The Cursor constructor finds it only as
		 * an extra last column, and getChangedValues writes it by name.
		 */
		public static final String COL_RELWID = "relwid";
		public static final String COL_TYPE = "type";
		public static final String COL_BUTTON_TEXT = "button_text";
		public static final String COL_TITLE = "title";
		public static final String COL_CARD_COLOR = "card_color";
		public static final String COL_CARD_SETTINGS_FIELD = "card_settings_field";
		public static final String COL_EMOJI_URL = "emoji_url";
		public static final String COL_ORIGINAL_POSTER = "original_poster";
		public static final String COL_REMOTE_ATTACHMENT_URL = "remote_attachment_url";
		public static final String COL_LOCAL_ATTACHMENT_PATH = "local_attachment_path";
		public static final String COL_REC_TYPE = "rec_type";
		public static final String COL_RECOMMENDER_NAME = "recommender_name";
		public static final String COL_GROUP_NAME = "group_name";
		public static final String COL_CROSSED_PATHS_VALUE = "crossed_paths_value";
		public static final String COL_NEARBY_DISTANCE_VALUE = "nearby_distance_value";
		public static final String COL_NEARBY_DISTANCE_UNIT = "nearby_distance_unit";
		public static final String COL_DISPLAY_VALUE = "display_value";
		public static final String COL_DISPLAY_UNIT = "display_unit";
		public static final String COL_GEOHASH = "geohash";
		public static final String COL_GEO_TITLE = "geo_title";
		public static final String COL_CROSSED_PATHS_TS = "crossed_paths_ts";
		public static final String COL_IS_NEW_CROSSED_PATHS = "is_new_crossed_paths";
		public static final String COL_ALLOW_IN_CROSSED_PATHS = "allow_in_crossed_paths";
		public static final String COL_PLACE_ID = "place_id";
		public static final String COL_PLACE_NAME = "place_name";
		public static final String COL_PLACE_SOURCE = "place_source";
		public static final String COL_PLACE_TYPE = "place_type";
		public static final String COL_TO_PLACE_ID = "to_place_id";
		public static final String COL_TO_PLACE_DISPLAY_NAME = "to_place_display_name";
		public static final String COL_TO_PLACE_TYPE = "to_place_type";
		public static final String COL_TO_PLACE_SUBTYPE = "to_place_subtype";
		public static final String COL_TO_PLACE_IMAGE_URL_BROWSER = "to_place_image_url_browser";
		public static final String COL_TO_PLACE_IMAGE_URL_LIST = "to_place_image_url_list";
		public static final String COL_TO_PLACE_IMAGE_URL_HOME = "to_place_image_url_home";
		public static final String COL_FROM_PLACE_ID = "from_place_id";
		public static final String COL_FROM_PLACE_DISPLAY_NAME = "from_place_display_name";
		public static final String COL_CELL_TYPE = "cell_type";
		public static final String COL_CARD_JSON_STRING = "card_json_string";
		public static final String COL_EXTRA_STRING = "extra_string";
		public static final String COL_INTERNAL_ID = "internal_id";
		public static final String COL_SORT = "sort";
		/**
		 * Each ORDER_ string sorts descending on its column, so the row with the highest value
		 * comes first.
		 */
		public static final String ORDER_SORT_DESC = COL_SORT + " desc";
		public static final String COL_POPULAR_SORT = "popular_sort";
		public static final String COL_MY_FEED_SORT = "my_feed_sort";
		public static final String COL_BEST_OF_SORT = "best_of_sort";
		public static final String COL_NEARBY_SORT = "nearby_sort";
		public static final String COL_FEATURED_SORT = "featured_sort";
		public static final String COL_LATEST_SORT = "latest_sort";
		public static final String COL_TOPIC_SORT = "topic_sort";
		public static final String COL_REPLIES_SORT = "replies_sort";
		public static final String COL_POI_SORT = "poi_sort";
		public static final String COL_STORY_SORT = "story_sort";
		public static final String COL_REPLIES_LIST = "replies_list";
		public static final String COL_RECOMMENDER = "recommender";
		public static final String COL_IN_STORIES = "in_stories";
		public static final String COL_DISPLAY_FORMAT = "display_format";

		public static final String ORDER_POPULAR_SORT_DESC =
				  COL_POPULAR_SORT + " desc";
		public static final String ORDER_MY_FEED_SORT_DESC =
				  COL_MY_FEED_SORT + " desc";
		public static final String ORDER_BEST_OF_SORT_DESC =
				  COL_BEST_OF_SORT + " desc";
		public static final String ORDER_NEARBY_SORT_DESC =
				  COL_NEARBY_SORT + " desc";
		public static final String ORDER_FEATURED_SORT_DESC =
				  COL_FEATURED_SORT + " desc";
		public static final String ORDER_LATEST_SORT_DESC =
				  COL_LATEST_SORT + " desc";
		public static final String ORDER_TOPIC_SORT_DESC =
				  COL_TOPIC_SORT + " desc";
		public static final String ORDER_REPLIES_SORT_DESC =
				COL_REPLIES_SORT + " desc";
		public static final String ORDER_POI_SORT_DESC =
				COL_POI_SORT + " desc";
		public static final String ORDER_STORY_SORT_DESC =
				COL_STORY_SORT + " desc";

		/**
		 * URI_WID_IID is the one used here: assignWid appends the internal id to it as a path
		 * segment. The dn_ URIs repeat the five paths above, each with a dn_ prefix.
		 */
		public static final Uri URI_WID = Uri.parse("content://sh.whisper/w");
		public static final Uri URI_WID_WILDCARD = Uri.parse("content://sh.whisper/w*");
		public static final Uri URI_WID_FEED = Uri.parse("content://sh.whisper/wf");
		public static final Uri URI_FEED = Uri.parse("content://sh.whisper/f");
		public static final Uri URI_WID_IID = Uri.parse("content://sh.whisper/w_iid");
		
		public static final Uri URI_DN_WID = Uri.parse("content://sh.whisper/dn_w");
		public static final Uri URI_DN_WID_WILDCARD = Uri.parse("content://sh.whisper/dn_w*");
		public static final Uri URI_DN_WID_FEED = Uri.parse("content://sh.whisper/dn_wf");
		public static final Uri URI_DN_FEED = Uri.parse("content://sh.whisper/dn_f");
		public static final Uri URI_DN_WID_IID = Uri.parse("content://sh.whisper/dn_w_iid");
		
		/**
		 * _ID comes first, so INDEX_ID is 0. A joined cursor is recognised by having exactly one
		 * more column than this array.
		 */
		public static final String[] COLUMN_NAMES = new String[] { _ID,
				COL_PUID, COL_USER, COL_TS, COL_URL, COL_WIDE_THUMBNAIL, COL_LOCATION, COL_PARENT, COL_TEXT,
				COL_IS_CLIENT_RENDERED, COL_CREATE_TEXT_Y_OFFSET, COL_CREATE_IMAGE_URL, COL_CREATE_SEARCH_TERM,
				COL_CREATE_IMAGE_NUMBER, COL_CREATE_IMAGE_SOURCE, COL_CREATE_FONT, COL_HEARTS, COL_REPLIES,
				COL_VIEW_COUNT, COL_LAT, COL_LON, COL_FLAGGED, COL_P, COL_MY_FEED, COL_BEST_OF, COL_N, COL_L, COL_F_FEATURED, COL_M,
				COL_H, COL_RELATED, COL_STORY, COL_POPULARITY, COL_DISTANCE, COL_SCORE, COL_RETRY_COUNT,
				  COL_T, COL_F_FLAG, COL_PLACES, COL_TYPE, COL_BUTTON_TEXT,
				  COL_TITLE, COL_CARD_COLOR, COL_CARD_SETTINGS_FIELD, COL_EMOJI_URL, COL_ORIGINAL_POSTER,
				  COL_REMOTE_ATTACHMENT_URL, COL_LOCAL_ATTACHMENT_PATH, COL_GROUPS,
				  COL_REC_TYPE, COL_RECOMMENDER_NAME, COL_GROUP_NAME,
				  COL_CROSSED_PATHS_VALUE, COL_NEARBY_DISTANCE_VALUE, COL_NEARBY_DISTANCE_UNIT,
				  COL_DISPLAY_VALUE, COL_DISPLAY_UNIT, COL_GEOHASH, COL_GEO_TITLE, COL_CROSSED_PATHS_TS,
				  COL_ALLOW_IN_CROSSED_PATHS,
				COL_PLACE_ID, COL_PLACE_NAME, COL_PLACE_SOURCE, COL_PLACE_TYPE,
				COL_TO_PLACE_ID, COL_TO_PLACE_DISPLAY_NAME, COL_TO_PLACE_TYPE, COL_TO_PLACE_SUBTYPE,
				COL_TO_PLACE_IMAGE_URL_BROWSER, COL_TO_PLACE_IMAGE_URL_LIST, COL_TO_PLACE_IMAGE_URL_HOME,
				COL_FROM_PLACE_ID, COL_FROM_PLACE_DISPLAY_NAME,
				COL_INTERNAL_ID,
				COL_SORT, COL_POPULAR_SORT, COL_MY_FEED_SORT, COL_BEST_OF_SORT, COL_NEARBY_SORT, COL_FEATURED_SORT, COL_LATEST_SORT, COL_TOPIC_SORT, COL_REPLIES_SORT, COL_POI_SORT, COL_STORY_SORT, COL_IS_NEW_CROSSED_PATHS,
					COL_CELL_TYPE, COL_CARD_JSON_STRING, COL_EXTRA_STRING,
				  COL_VIDEO, COL_VIDEO_URL, COL_AD, COL_MOCK_VIDEO_URL, COL_POI, COL_REPLIES_LIST, COL_RECOMMENDER, COL_IN_STORIES, COL_DISPLAY_FORMAT };
		
		/**
		 * A fixed-size list view over COLUMN_NAMES, used only for indexOf. A name missing from the
		 * array gives -1.
		 */
		private final static List<String> COLUMN_LIST = Arrays.asList( COLUMN_NAMES );
		/**
		 * Each INDEX_ constant is computed once, when the class loads, from its name's position in
		 * COLUMN_NAMES.
		 */
		public static final int INDEX_ID = COLUMN_LIST.indexOf( _ID );
		public static final int INDEX_PUID = COLUMN_LIST.indexOf( COL_PUID );
		public static final int INDEX_USER = COLUMN_LIST.indexOf( COL_USER );
		public static final int INDEX_TS = COLUMN_LIST.indexOf( COL_TS );
		public static final int INDEX_URL = COLUMN_LIST.indexOf( COL_URL );
		public static final int INDEX_WIDE_THUMBNAIL = COLUMN_LIST.indexOf( COL_WIDE_THUMBNAIL );
		public static final int INDEX_LOCATION = COLUMN_LIST.indexOf( COL_LOCATION );
		public static final int INDEX_PARENT = COLUMN_LIST.indexOf( COL_PARENT );
		public static final int INDEX_TEXT = COLUMN_LIST.indexOf( COL_TEXT );
		public static final int INDEX_IS_CLIENT_RENDERED = COLUMN_LIST.indexOf( COL_IS_CLIENT_RENDERED );
		public static final int INDEX_CREATE_TEXT_Y_OFFSET = COLUMN_LIST.indexOf( COL_CREATE_TEXT_Y_OFFSET );
		public static final int INDEX_CREATE_IMAGE_URL = COLUMN_LIST.indexOf( COL_CREATE_IMAGE_URL );
		public static final int INDEX_CREATE_SEARCH_TERM = COLUMN_LIST.indexOf( COL_CREATE_SEARCH_TERM );
		public static final int INDEX_CREATE_IMAGE_NUMBER = COLUMN_LIST.indexOf( COL_CREATE_IMAGE_NUMBER );
		public static final int INDEX_CREATE_IMAGE_SOURCE = COLUMN_LIST.indexOf( COL_CREATE_IMAGE_SOURCE );
		public static final int INDEX_CREATE_FONT = COLUMN_LIST.indexOf( COL_CREATE_FONT );
		public static final int INDEX_HEARTS = COLUMN_LIST.indexOf( COL_HEARTS );
		public static final int INDEX_REPLIES = COLUMN_LIST.indexOf( COL_REPLIES );
		public static final int INDEX_VIEW_COUNT = COLUMN_LIST.indexOf( COL_VIEW_COUNT );
		public static final int INDEX_LAT = COLUMN_LIST.indexOf( COL_LAT );
		public static final int INDEX_LON = COLUMN_LIST.indexOf( COL_LON );
		public static final int INDEX_FLAGGED = COLUMN_LIST.indexOf( COL_FLAGGED );
		public static final int INDEX_P = COLUMN_LIST.indexOf( COL_P );
		public static final int INDEX_MY_FEED = COLUMN_LIST.indexOf( COL_MY_FEED );
		public static final int INDEX_N = COLUMN_LIST.indexOf( COL_N );
		public static final int INDEX_L = COLUMN_LIST.indexOf( COL_L );
		public static final int INDEX_F_FEATURED = COLUMN_LIST.indexOf( COL_F_FEATURED );
		public static final int INDEX_M = COLUMN_LIST.indexOf( COL_M );
		public static final int INDEX_H = COLUMN_LIST.indexOf( COL_H );
		public static final int INDEX_RELATED = COLUMN_LIST.indexOf( COL_RELATED );
		public static final int INDEX_STORY = COLUMN_LIST.indexOf( COL_STORY );
		public static final int INDEX_POI = COLUMN_LIST.indexOf( COL_POI );
		public static final int INDEX_POPULARITY = COLUMN_LIST.indexOf( COL_POPULARITY );
		public static final int INDEX_DISTANCE = COLUMN_LIST.indexOf( COL_DISTANCE );
		public static final int INDEX_SCORE = COLUMN_LIST.indexOf( COL_SCORE );
		public static final int INDEX_RETRY_COUNT = COLUMN_LIST.indexOf( COL_RETRY_COUNT );
		public static final int INDEX_T = COLUMN_LIST.indexOf( COL_T );
		public static final int INDEX_F_FLAG = COLUMN_LIST.indexOf( COL_F_FLAG );
		public static final int INDEX_PLACES = COLUMN_LIST.indexOf( COL_PLACES );
		public static final int INDEX_TYPE = COLUMN_LIST.indexOf( COL_TYPE );
		public static final int INDEX_BUTTON_TEXT = COLUMN_LIST.indexOf( COL_BUTTON_TEXT );
		public static final int INDEX_TITLE = COLUMN_LIST.indexOf( COL_TITLE );
		public static final int INDEX_CARD_COLOR = COLUMN_LIST.indexOf( COL_CARD_COLOR );
		public static final int INDEX_CARD_SETTINGS_FIELD = COLUMN_LIST.indexOf( COL_CARD_SETTINGS_FIELD );
		public static final int INDEX_GROUPS = COLUMN_LIST.indexOf( COL_GROUPS );
		public static final int INDEX_EMOJI_URL = COLUMN_LIST.indexOf( COL_EMOJI_URL );
		public static final int INDEX_ORIGINAL_POSTER = COLUMN_LIST.indexOf( COL_ORIGINAL_POSTER );
		public static final int INDEX_REMOTE_ATTACHMENT_URL = COLUMN_LIST.indexOf( COL_REMOTE_ATTACHMENT_URL );
		public static final int INDEX_LOCAL_ATTACHMENT_PATH = COLUMN_LIST.indexOf( COL_LOCAL_ATTACHMENT_PATH );
		public static final int INDEX_INTERNAL_ID = COLUMN_LIST.indexOf( COL_INTERNAL_ID );
		public static final int INDEX_SORT = COLUMN_LIST.indexOf( COL_SORT );
		public static final int INDEX_POPULAR_SORT = COLUMN_LIST.indexOf( COL_POPULAR_SORT );
		public static final int INDEX_MY_FEED_SORT = COLUMN_LIST.indexOf( COL_MY_FEED_SORT );
		public static final int INDEX_BEST_OF_SORT = COLUMN_LIST.indexOf( COL_BEST_OF_SORT );
		public static final int INDEX_NEARBY_SORT = COLUMN_LIST.indexOf( COL_NEARBY_SORT );
		public static final int INDEX_FEATURED_SORT = COLUMN_LIST.indexOf( COL_FEATURED_SORT );
		public static final int INDEX_LATEST_SORT = COLUMN_LIST.indexOf( COL_LATEST_SORT );
		public static final int INDEX_TOPIC_SORT = COLUMN_LIST.indexOf( COL_TOPIC_SORT );
		public static final int INDEX_REPLIES_SORT = COLUMN_LIST.indexOf( COL_REPLIES_SORT );
		public static final int INDEX_POI_SORT = COLUMN_LIST.indexOf( COL_POI_SORT );
		public static final int INDEX_STORY_SORT = COLUMN_LIST.indexOf( COL_STORY_SORT );
		public static final int INDEX_REC_TYPE = COLUMN_LIST.indexOf( COL_REC_TYPE );
		public static final int INDEX_RECOMMENDER_NAME = COLUMN_LIST.indexOf( COL_RECOMMENDER_NAME );
		public static final int INDEX_GROUP_NAME = COLUMN_LIST.indexOf( COL_GROUP_NAME );
		public static final int INDEX_CROSSED_PATHS_VALUE = COLUMN_LIST.indexOf( COL_CROSSED_PATHS_VALUE );
		public static final int INDEX_NEARBY_DISTANCE_VALUE = COLUMN_LIST.indexOf( COL_NEARBY_DISTANCE_VALUE );
		public static final int INDEX_NEARBY_DISTANCE_UNIT = COLUMN_LIST.indexOf( COL_NEARBY_DISTANCE_UNIT );
		public static final int INDEX_DISPLAY_VALUE = COLUMN_LIST.indexOf( COL_DISPLAY_VALUE );
		public static final int INDEX_DISPLAY_UNIT = COLUMN_LIST.indexOf( COL_DISPLAY_UNIT );
		public static final int INDEX_GEOHASH = COLUMN_LIST.indexOf( COL_GEOHASH );
		public static final int INDEX_GEO_TITLE = COLUMN_LIST.indexOf( COL_GEO_TITLE );
		public static final int INDEX_CROSSED_PATHS_TS = COLUMN_LIST.indexOf( COL_CROSSED_PATHS_TS );
		public static final int INDEX_IS_NEW_CROSSED_PATHS = COLUMN_LIST.indexOf( COL_IS_NEW_CROSSED_PATHS );
		public static final int INDEX_ALLOW_IN_CROSSED_PATHS = COLUMN_LIST.indexOf( COL_ALLOW_IN_CROSSED_PATHS );
		public static final int INDEX_BEST_OF = COLUMN_LIST.indexOf( COL_BEST_OF );
		public static final int INDEX_PLACE_ID = COLUMN_LIST.indexOf( COL_PLACE_ID );
		public static final int INDEX_PLACE_NAME = COLUMN_LIST.indexOf( COL_PLACE_NAME );
		public static final int INDEX_PLACE_SOURCE = COLUMN_LIST.indexOf( COL_PLACE_SOURCE );
		public static final int INDEX_PLACE_TYPE = COLUMN_LIST.indexOf( COL_PLACE_TYPE );
		public static final int INDEX_TO_PLACE_ID = COLUMN_LIST.indexOf( COL_TO_PLACE_ID );
		public static final int INDEX_TO_PLACE_DISPLAY_NAME = COLUMN_LIST.indexOf( COL_TO_PLACE_DISPLAY_NAME );
		public static final int INDEX_TO_PLACE_TYPE = COLUMN_LIST.indexOf( COL_TO_PLACE_TYPE );
		public static final int INDEX_TO_PLACE_SUBTYPE = COLUMN_LIST.indexOf( COL_TO_PLACE_SUBTYPE );
		public static final int INDEX_TO_PLACE_IMAGE_URL_BROWSER = COLUMN_LIST.indexOf( COL_TO_PLACE_IMAGE_URL_BROWSER );
		public static final int INDEX_TO_PLACE_IMAGE_URL_LIST = COLUMN_LIST.indexOf( COL_TO_PLACE_IMAGE_URL_LIST );
		public static final int INDEX_TO_PLACE_IMAGE_URL_HOME = COLUMN_LIST.indexOf( COL_TO_PLACE_IMAGE_URL_HOME );
		public static final int INDEX_FROM_PLACE_ID = COLUMN_LIST.indexOf( COL_FROM_PLACE_ID );
		public static final int INDEX_FROM_PLACE_DISPLAY_NAME = COLUMN_LIST.indexOf( COL_FROM_PLACE_DISPLAY_NAME );
		public static final int INDEX_CELL_TYPE = COLUMN_LIST.indexOf( COL_CELL_TYPE );
		public static final int INDEX_CARD_JSON_STRING = COLUMN_LIST.indexOf( COL_CARD_JSON_STRING );
		public static final int INDEX_EXTRA_STRING =  COLUMN_LIST.indexOf( COL_EXTRA_STRING );

		public static final int INDEX_VIDEO = COLUMN_LIST.indexOf( COL_VIDEO );
    	public static final int INDEX_AD = COLUMN_LIST.indexOf( COL_AD );
		public static final int INDEX_VIDEO_URL = COLUMN_LIST.indexOf( COL_VIDEO_URL );
    	public static final int INDEX_MOCK_VIDEO_URL = COLUMN_LIST.indexOf( COL_MOCK_VIDEO_URL );

		public static final int INDEX_REPLIES_LIST = COLUMN_LIST.indexOf( COL_REPLIES_LIST );
		public static final int INDEX_RECOMMENDER = COLUMN_LIST.indexOf( COL_RECOMMENDER );
		public static final int INDEX_IN_STORIES = COLUMN_LIST.indexOf( COL_IN_STORIES );
		public static final int INDEX_DISPLAY_FORMAT = COLUMN_LIST.indexOf( COL_DISPLAY_FORMAT );
	}


	/**
	 * 0 means no id. W() sets it through allocateInternalId, rows and parcels restore it, and the
	 * JSON constructor leaves it 0 until ensureInternalId runs in saveToDb.
	 */
	private int internalId = 0;
	/**
	 * Only an id of 0 is replaced, so an id restored from a row or parcel is kept.
	 */
	private void ensureInternalId() {
		if ( getInternalId() == 0 ) {
			allocateInternalId();
		}
	}
	/**
	 * Appends the wid and a fixed suffix to the base image URL. For wid abc the result is the base
	 * followed by abc-v5-retina-thumbnail.jpg.
	 */
	public static String retinaThumbnailUrl( String wid ) {
		return WhisperPreferences.getBaseImageUrl() + wid + "-v5-retina-thumbnail.jpg";
	}
	/**
	 * Same construction as retinaThumbnailUrl with the large suffix. getLargeThumbnailUrl uses it
	 * when imageUrl is empty.
	 */
	public static String largeRetinaThumbnailUrl( String wid ) {
		return WhisperPreferences.getBaseImageUrl() + wid + "-v5-retina-thumbnail-large.jpg";
	}

    // Extracts the first two replies' nickname and text from the stored replies list
    private static void parseReplies( W w ) {
	    // Needs both a positive replies count and a non-empty list. Otherwise the reply fields
	    // keep what they already held, which matters when fromCursor refreshes a cached instance
	    // whose replies dropped to 0.
	    if ( (w.replies > 0) && (!TextUtils.isEmpty(w.repliesList)) ) {
		    try {
			    // getString throws when a key is missing. For example, if the first entry has a
			    // nickname but no text, replyOneNickname is set, replyOneText is not, and the
			    // second entry is never read.
			    JSONArray r = new JSONArray( w.repliesList );
			    if (r.length() > 0) {
			    	JSONObject response = r.getJSONObject( 0 );
			    	w.replyOneNickname = response.getString( "nickname" );
				    w.replyOneText = response.getString( "text" );
			    }
			    if (r.length() > 1) {
                    JSONObject response = r.getJSONObject(1);
				    w.replyTwoNickname = response.getString( "nickname" );
				    w.replyTwoText = response.getString( "text" );
			    }
		    } catch (JSONException e) {
                // The failure is reported to Crashlytics and logged. The W stays usable with
                // whatever reply fields were set before the exception.
                FirebaseCrashlytics.getInstance().recordException(e);
			    Logger2.debug("WJasonParser","JE" + e);
		    }
	    }
    }

	private void allocateInternalId() {
		// Draws the new id through WUtil.randomAboveMinimum with 1 as the minimum.
		internalId = WUtil.randomAboveMinimum( 1 );
	}

    /**
     * A null feed leaves feedType as it was. For example, kind WWidPush gives "push" and WTopic
     * falls to "other".
     */
    public void setFeedType(WFeed feed){

	    if (feed == null){
	        return;
        }
        switch (feed.getFeedKind()){
            case WMyFeed:
                feedType =  "my_feed";
                break;
            case WNearby:
                feedType = "nearby";
                break;
            case WPopular:
                feedType = "popular";
                break;
            case WWidPush:
                feedType = "push";
                break;
            case WLatest:
                feedType = "latest";
                break;
	        default:
	            feedType = "other";
	            break;
        }
    }

    /**
     * Prefers imageUrl with every ".jpg" replaced, so .../abc.jpg becomes
     * .../abc-retina-thumbnail-large.jpg. An imageUrl without .jpg comes back unchanged. Without
     * imageUrl the URL is built from wid, and with neither the result is null.
     */
    public String getLargeThumbnailUrl() {
		if ( !TextUtils.isEmpty( imageUrl ) ) {
			return imageUrl.replace( ".jpg", "-retina-thumbnail-large.jpg" );
		}
		if ( !TextUtils.isEmpty( wid ) ) {
			return largeRetinaThumbnailUrl( wid );
		}
		return null;
	}

	/**
	 * Optional keys are left out when their field is null. Every put sits inside one try, so a
	 * JSONException, such as put rejecting a NaN or infinite double, stops the filling and returns
	 * the keys added so far.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put( "text", text );
			json.put( "is_client_rendered", clientRendered );
			json.put( "text_offset_y", textOffsetY );
			json.put( "selected_image", selectedImage );
			if ( searchTerm != null )
				json.put( "search_term", searchTerm );
			if ( createImageUrl != null )
				json.put( "image_url", createImageUrl );
			if ( hasParent() )
				json.put( "parent_wid", parentWid );
			if ( imageSource != null )
				json.put( "source", imageSource );
			if ( !TextUtils.isEmpty( createFont ) )
				json.put( "font", createFont );
			if ( recommender != null )
				json.put( "recommender", recommender );
			// Coordinates are sent unless location is exactly "None". A null location still sends
			// them, but without geo_title.
			if ( location == null || !location.equals( "None" ) ) {
				json.put( "geo_lat", geoLat );
				json.put( "geo_lon", geoLon );
			}
			if ( location != null )
				json.put( "geo_title", location );
			if ( locationPlaceType != null )
				json.put( "placetype", locationPlaceType );
			if ( locationPlaceId != null )
				json.put( "place_id", locationPlaceId );
			// parent_wid requires hasParent, which filters out "" and "undefined". in_reply_to
			// only requires parentWid to be non-null.
			if ( parentWid != null )
				json.put( "in_reply_to", parentWid );
			if ( emojiUrl != null )
				json.put( "emoji_image_url", emojiUrl );
			json.put( "original_poster", originalPoster );
			// media_type follows the video flag alone. The address comes from videoUrl, or from
			// mockVideoUrl when videoUrl is null.
			json.put( "media_type", video ? "video" : "image" );
			if ( video ) {
				if ( videoUrl != null )
					json.put( "video_url", videoUrl );
				else if ( mockVideoUrl != null )
					json.put( "video_url", mockVideoUrl );
			}

			// ts and new_crossed_paths always go into meta. display_value is put too, but a null
			// value removes the key under org.json's put.
			JSONObject meta = new JSONObject();
			if ( recType != null )
				meta.put( "rec_type", recType );
			if ( recommenderName != null )
				meta.put( "recommender_name", recommenderName );
			if ( displayUnit != null )
				meta.put( "display_unit", displayUnit );
			if ( geohash != null )
				meta.put( "geohash", geohash );
			if ( geoTitle != null )
				meta.put( "geo_title", geoTitle );
			meta.put( "display_value", displayValue );
			meta.put( "ts", crossedPathsTs );
			meta.put( "new_crossed_paths", newCrossedPaths );
			json.put( "meta", meta );

			// Only a non-video reply with a local file gets an attachments array. Its one entry
			// carries just type image, with no path or URL.
			if ( !video && !TextUtils.isEmpty( localAttachmentPath ) && !TextUtils.isEmpty( parentWid ) ) {
				JSONArray attachments = new JSONArray();
				try {
					JSONObject attachment = new JSONObject();
					attachment.put( "type", "image" );
					attachments.put( attachment );
				} catch ( JSONException e ) {
					FirebaseCrashlytics.getInstance().recordException(e);
					Logger2.info( "W", "Attachments JSON ex: " + e );
				}
				json.put( "attachments", attachments );
			}
			// True exactly when localAttachmentPath is null or empty.
			json.put( "background_upload", TextUtils.isEmpty( localAttachmentPath ) );

			// Both placeId and placeSource must be non-empty. placeType and placeName are put as
			// they are, and a null one drops its key.
			if ( !TextUtils.isEmpty( placeId ) && !TextUtils.isEmpty( placeSource ) ) {
				JSONObject feed = new JSONObject();
				feed.put( "feed_type", placeType );
				feed.put( "id", placeId );
				feed.put( "name", placeName );
				feed.put( "source", placeSource );
				JSONArray feeds = new JSONArray();
				feeds.put( feed );
				json.put( "feeds", feeds );
			}
		} catch ( JSONException e ) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return json;
	}

	public boolean hasWid() {
		return wid != null;
	}

	/**
	 * Long.compare on the reversed pair. With timestamps 200 and 100, compare(100, 200) is
	 * negative, so the 200 whisper sorts first.
	 */
	@Override
	public int compareTo( W other ) {
		// newest first
		return Long.compare( other.timestamp, timestamp );
	}

	/**
	 * Builds the full row that saveToDb passes to WhisperDataAccess.updateWhisper. _ID is the wid
	 * and is null for a W created by W() until assignWid runs.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put( WhisperColumns._ID, wid );
		cv.put( WhisperColumns.COL_PUID, posterUid );
		cv.put( WhisperColumns.COL_USER, nickname );
		cv.put( WhisperColumns.COL_URL, imageUrl );
		cv.put( WhisperColumns.COL_WIDE_THUMBNAIL, wideThumbnail );
		// A non-positive timestamp adds no ts key, so a stored time is not replaced by zero.
		if ( timestamp > 0L )
			cv.put( WhisperColumns.COL_TS, timestamp );
		cv.put( WhisperColumns.COL_LOCATION, location );
		cv.put( WhisperColumns.COL_PARENT, parentWid );
		cv.put( WhisperColumns.COL_TEXT, text );
		cv.put( WhisperColumns.COL_IS_CLIENT_RENDERED, clientRendered ? 1 : 0 );
		cv.put( WhisperColumns.COL_CREATE_TEXT_Y_OFFSET, textOffsetY );
		cv.put( WhisperColumns.COL_CREATE_IMAGE_URL, createImageUrl );
		cv.put( WhisperColumns.COL_CREATE_SEARCH_TERM, searchTerm );
		cv.put( WhisperColumns.COL_CREATE_IMAGE_NUMBER, selectedImage );
		cv.put( WhisperColumns.COL_CREATE_IMAGE_SOURCE, imageSource );
		cv.put( WhisperColumns.COL_CREATE_FONT, createFont );
		cv.put( WhisperColumns.COL_HEARTS, hearts );
		cv.put( WhisperColumns.COL_REPLIES, replies );
		cv.put( WhisperColumns.COL_VIEW_COUNT, viewCount );
		cv.put( WhisperColumns.COL_RETRY_COUNT, retryCount );
		cv.put( WhisperColumns.COL_LAT, geoLat );
		cv.put( WhisperColumns.COL_LON, geoLon );
		// The flags from flagged to featuredFlag are put only when true. A false flag adds no key
		// at all, never a 0.
		if ( flagged )
			cv.put( WhisperColumns.COL_FLAGGED, 1 );
		// The popularity and sort values ride with their flag. For example, popularSort is only
		// written when popular is true.
		if ( popular ) {
			cv.put( WhisperColumns.COL_P, 1 );
			cv.put( WhisperColumns.COL_POPULARITY, popularity );
			cv.put( WhisperColumns.COL_POPULAR_SORT, popularSort );
		}
		if ( myFeed ) {
			cv.put( WhisperColumns.COL_MY_FEED, 1 );
			cv.put( WhisperColumns.COL_MY_FEED_SORT, myFeedSort );
		}
		if ( bestOf ) {
			cv.put( WhisperColumns.COL_BEST_OF, 1 );
			cv.put( WhisperColumns.COL_BEST_OF_SORT, bestOfSort );
		}
		if ( video )
			cv.put( WhisperColumns.COL_VIDEO, 1 );
		if ( ad )
			cv.put( WhisperColumns.COL_AD, 1 );
		if ( videoUrl != null )
			cv.put( WhisperColumns.COL_VIDEO_URL, videoUrl );
		if ( mockVideoUrl != null )
			cv.put( WhisperColumns.COL_MOCK_VIDEO_URL, mockVideoUrl );
		if ( nearby ) {
			cv.put( WhisperColumns.COL_N, 1 );
			cv.put( WhisperColumns.COL_NEARBY_SORT, nearbySort );
			// distance and score are written only for a nearby whisper, and only when non-zero.
			if ( distance != 0.0 )
				cv.put( WhisperColumns.COL_DISTANCE, distance );
			if ( score != 0.0 )
				cv.put( WhisperColumns.COL_SCORE, score );
		}
		if ( latest ) {
			cv.put( WhisperColumns.COL_L, 1 );
			cv.put( WhisperColumns.COL_LATEST_SORT, latestSort );
		}
		// featured also writes popularity, so a whisper that is both featured and popular puts the
		// same value twice.
		if ( featured ) {
			cv.put( WhisperColumns.COL_F_FEATURED, 1 );
			cv.put( WhisperColumns.COL_POPULARITY, popularity );
			cv.put( WhisperColumns.COL_FEATURED_SORT, featuredSort );
		}
		// COL_M becomes 1 when mine is true, or when posterUid equals the stored puid from
		// WhisperPreferences. So mine false with a matching posterUid still writes 1.
		if ( !mine ) {
			if ( posterUid != null && posterUid.equals( WhisperPreferences.getPuid() ) )
				cv.put( WhisperColumns.COL_M, 1 );
		} else {
			cv.put( WhisperColumns.COL_M, 1 );
		}
		if ( hearted )
			cv.put( WhisperColumns.COL_H, 1 );
		if ( story != null ) {
			cv.put( WhisperColumns.COL_STORY, story );
			cv.put( WhisperColumns.COL_STORY_SORT, storySort );
		}
		if ( groups != null )
			cv.put( WhisperColumns.COL_GROUPS, groups );
		if ( topic != null ) {
			cv.put( WhisperColumns.COL_T, topic );
			cv.put( WhisperColumns.COL_TOPIC_SORT, topicSort );
		}
		// repliesSort and emojiUrl go in only when hasEmojiReplies is true. With it false, neither
		// is written, even if emojiUrl is set.
		if ( hasEmojiReplies ) {
			cv.put( WhisperColumns.COL_REPLIES_SORT, repliesSort );
			if ( emojiUrl != null )
				cv.put( WhisperColumns.COL_EMOJI_URL, emojiUrl );
		}
		if ( poi != null ) {
			cv.put( WhisperColumns.COL_POI, poi );
			cv.put( WhisperColumns.COL_POI_SORT, poiSort );
		}
		if ( featuredFlag )
			cv.put( WhisperColumns.COL_F_FLAG, 1 );
		if ( places != null )
			cv.put( WhisperColumns.COL_PLACES, places );
		// sort is written on every call, 0 included, unlike the per-feed sort values.
		cv.put( WhisperColumns.COL_SORT, sort );
		// A null type is stored as "" rather than null.
		cv.put( WhisperColumns.COL_TYPE, type == null ? "" : type );
		if ( buttonText != null )
			cv.put( WhisperColumns.COL_BUTTON_TEXT, buttonText );
		if ( title != null )
			cv.put( WhisperColumns.COL_TITLE, title );
		if ( cardColor != null )
			cv.put( WhisperColumns.COL_CARD_COLOR, cardColor );
		if ( cardSettingsField != null )
			cv.put( WhisperColumns.COL_CARD_SETTINGS_FIELD, cardSettingsField );
		// These values and the place fields below are put even when null or false. The values
		// therefore carry an explicit null or 0 for them.
		cv.put( WhisperColumns.COL_ORIGINAL_POSTER, originalPoster ? 1 : 0 );
		cv.put( WhisperColumns.COL_REMOTE_ATTACHMENT_URL, remoteAttachmentUrl );
		cv.put( WhisperColumns.COL_LOCAL_ATTACHMENT_PATH, localAttachmentPath );
		if ( recType != null )
			cv.put( WhisperColumns.COL_REC_TYPE, recType );
		if ( recommenderName != null )
			cv.put( WhisperColumns.COL_RECOMMENDER_NAME, recommenderName );
		if ( groupName != null )
			cv.put( WhisperColumns.COL_GROUP_NAME, groupName );
		if ( crossedPathsValue != null )
			cv.put( WhisperColumns.COL_CROSSED_PATHS_VALUE, crossedPathsValue );
		if ( nearbyDistanceValue != null )
			cv.put( WhisperColumns.COL_NEARBY_DISTANCE_VALUE, nearbyDistanceValue );
		if ( nearbyDistanceUnit != null )
			cv.put( WhisperColumns.COL_NEARBY_DISTANCE_UNIT, nearbyDistanceUnit );
		if ( displayUnit != null )
			cv.put( WhisperColumns.COL_DISPLAY_UNIT, displayUnit );
		if ( geohash != null )
			cv.put( WhisperColumns.COL_GEOHASH, geohash );
		if ( geoTitle != null )
			cv.put( WhisperColumns.COL_GEO_TITLE, geoTitle );
		if ( crossedPathsTs > 0L )
			cv.put( WhisperColumns.COL_CROSSED_PATHS_TS, crossedPathsTs );
		if ( repliesList != null )
			cv.put( WhisperColumns.COL_REPLIES_LIST, repliesList );
		if ( recommender != null )
			cv.put( WhisperColumns.COL_RECOMMENDER, recommender );
		// The crossed-paths booleans are always written as 0 or 1.
		cv.put( WhisperColumns.COL_ALLOW_IN_CROSSED_PATHS, allowInCrossedPaths ? 1 : 0 );
		cv.put( WhisperColumns.COL_DISPLAY_VALUE, displayValue );
		cv.put( WhisperColumns.COL_IS_NEW_CROSSED_PATHS, newCrossedPaths ? 1 : 0 );
		cv.put( WhisperColumns.COL_PLACE_ID, placeId );
		cv.put( WhisperColumns.COL_PLACE_NAME, placeName );
		cv.put( WhisperColumns.COL_PLACE_SOURCE, placeSource );
		cv.put( WhisperColumns.COL_PLACE_TYPE, placeType );
		cv.put( WhisperColumns.COL_TO_PLACE_ID, toPlaceId );
		cv.put( WhisperColumns.COL_TO_PLACE_DISPLAY_NAME, toPlaceDisplayName );
		cv.put( WhisperColumns.COL_TO_PLACE_TYPE, toPlaceType );
		cv.put( WhisperColumns.COL_TO_PLACE_SUBTYPE, toPlaceSubtype );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_BROWSER, toPlaceImageUrlBrowser );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_LIST, toPlaceImageUrlList );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_HOME, toPlaceImageUrlHome );
		cv.put( WhisperColumns.COL_FROM_PLACE_ID, fromPlaceId );
		cv.put( WhisperColumns.COL_FROM_PLACE_DISPLAY_NAME, fromPlaceDisplayName );
		// cellType must be non-null here, since ordinal() is called on it. The field starts as
		// TYPE_REGULAR.
		cv.put( WhisperColumns.COL_CELL_TYPE, cellType.ordinal() );
		cv.put( WhisperColumns.COL_CARD_JSON_STRING, cardJsonString );
		if ( !TextUtils.isEmpty( extraString ) )
			cv.put( WhisperColumns.COL_EXTRA_STRING, extraString );
		// internalId is left out while it is 0, so a row never receives 0 from this path.
		if ( internalId != 0 )
			cv.put( WhisperColumns.COL_INTERNAL_ID, internalId );
		cv.put( WhisperColumns.COL_IN_STORIES, inStories );
		cv.put( WhisperColumns.COL_DISPLAY_FORMAT, displayFormat );
		return cv;
	}

	// Values of the given whisper (same wid) that should be written over this one
	public ContentValues getChangedValues( W other ) {
		// Logs and returns null when either wid is null or when the two differ, so the caller
		// receives no values rather than an empty set.
		if ( other.wid == null || wid == null ) {
			Logger2.error( "W", "Comparing null wids!" );
			return null;
		}
		if ( !other.wid.equals( wid ) ) {
			Logger2.error( "W", "Comparing different W's! " + other.wid + " " + wid );
			return null;
		}
		// The rules vary by field. Counters and sort values go in only when they differ. Flags go
		// in only when other has them true. Most strings go in only when non-null. retryCount, the
		// attachment and place fields, displayValue, cellType, cardJsonString, inStories and
		// displayFormat are always copied from other, null included.
		ContentValues cv = new ContentValues();
		// ts is written whenever other has a positive timestamp, even when it equals this one.
		if ( other.timestamp > 0L )
			cv.put( WhisperColumns.COL_TS, other.timestamp );
		if ( other.hearts != hearts )
			cv.put( WhisperColumns.COL_HEARTS, other.hearts );
		if ( other.replies != replies )
			cv.put( WhisperColumns.COL_REPLIES, other.replies );
		if ( other.viewCount != viewCount )
			cv.put( WhisperColumns.COL_VIEW_COUNT, other.viewCount );
		cv.put( WhisperColumns.COL_RETRY_COUNT, other.retryCount );
		if ( other.flagged )
			cv.put( WhisperColumns.COL_FLAGGED, 1 );
		if ( other.popular )
			cv.put( WhisperColumns.COL_P, 1 );
		if ( other.myFeed )
			cv.put( WhisperColumns.COL_MY_FEED, 1 );
		if ( other.bestOf )
			cv.put( WhisperColumns.COL_BEST_OF, 1 );
		if ( other.video )
			cv.put( WhisperColumns.COL_VIDEO, 1 );
		if ( other.ad )
			cv.put( WhisperColumns.COL_AD, 1 );
		if ( other.nearby )
			cv.put( WhisperColumns.COL_N, 1 );
		if ( other.latest )
			cv.put( WhisperColumns.COL_L, 1 );
		if ( other.featured )
			cv.put( WhisperColumns.COL_F_FEATURED, 1 );
		if ( other.mine )
			cv.put( WhisperColumns.COL_M, 1 );
		if ( other.hearted )
			cv.put( WhisperColumns.COL_H, 1 );
		if ( other.related )
			cv.put( WhisperColumns.COL_RELATED, 1 );
		if ( other.story != null )
			cv.put( WhisperColumns.COL_STORY, other.story );
		// popularity and score are written when non-zero, while distance needs to be strictly
		// positive.
		if ( other.popularity != 0.0 )
			cv.put( WhisperColumns.COL_POPULARITY, other.popularity );
		if ( other.score != 0.0 )
			cv.put( WhisperColumns.COL_SCORE, other.score );
		if ( other.distance > 0.0 )
			cv.put( WhisperColumns.COL_DISTANCE, other.distance );
		if ( other.groups != null )
			cv.put( WhisperColumns.COL_GROUPS, other.groups );
		if ( other.topic != null )
			cv.put( WhisperColumns.COL_T, other.topic );
		if ( other.poi != null )
			cv.put( WhisperColumns.COL_POI, other.poi );
		if ( other.featuredFlag )
			cv.put( WhisperColumns.COL_F_FLAG, 1 );
		if ( other.places != null )
			cv.put( WhisperColumns.COL_PLACES, other.places );
		// relwid is written only when other came from a joined cursor or a parcel carrying
		// relatedWid.
		if ( other.relatedWid != null )
			cv.put( WhisperColumns.COL_RELWID, other.relatedWid );
		if ( other.sort != sort )
			cv.put( WhisperColumns.COL_SORT, other.sort );
		if ( other.popularSort != popularSort )
			cv.put( WhisperColumns.COL_POPULAR_SORT, other.popularSort );
		if ( other.myFeedSort != myFeedSort )
			cv.put( WhisperColumns.COL_MY_FEED_SORT, other.myFeedSort );
		if ( other.bestOfSort != bestOfSort )
			cv.put( WhisperColumns.COL_BEST_OF_SORT, other.bestOfSort );
		if ( other.nearbySort != nearbySort )
			cv.put( WhisperColumns.COL_NEARBY_SORT, other.nearbySort );
		if ( other.featuredSort != featuredSort )
			cv.put( WhisperColumns.COL_FEATURED_SORT, other.featuredSort );
		if ( other.latestSort != latestSort )
			cv.put( WhisperColumns.COL_LATEST_SORT, other.latestSort );
		if ( other.topicSort != topicSort )
			cv.put( WhisperColumns.COL_TOPIC_SORT, other.topicSort );
		if ( other.repliesSort != repliesSort )
			cv.put( WhisperColumns.COL_REPLIES_SORT, other.repliesSort );
		if ( other.poiSort != poiSort )
			cv.put( WhisperColumns.COL_POI_SORT, other.poiSort );
		if ( other.storySort != storySort )
			cv.put( WhisperColumns.COL_STORY_SORT, other.storySort );
		if ( other.type != null )
			cv.put( WhisperColumns.COL_TYPE, other.type );
		if ( other.buttonText != null )
			cv.put( WhisperColumns.COL_BUTTON_TEXT, other.buttonText );
		if ( other.title != null )
			cv.put( WhisperColumns.COL_TITLE, other.title );
		if ( other.cardColor != null )
			cv.put( WhisperColumns.COL_CARD_COLOR, other.cardColor );
		if ( other.cardSettingsField != null )
			cv.put( WhisperColumns.COL_CARD_SETTINGS_FIELD, other.cardSettingsField );
		if ( other.emojiUrl != null )
			cv.put( WhisperColumns.COL_EMOJI_URL, other.emojiUrl );
		cv.put( WhisperColumns.COL_ORIGINAL_POSTER, other.originalPoster ? 1 : 0 );
		cv.put( WhisperColumns.COL_REMOTE_ATTACHMENT_URL, other.remoteAttachmentUrl );
		cv.put( WhisperColumns.COL_LOCAL_ATTACHMENT_PATH, other.localAttachmentPath );
		if ( other.recType != null )
			cv.put( WhisperColumns.COL_REC_TYPE, other.recType );
		if ( other.recommenderName != null )
			cv.put( WhisperColumns.COL_RECOMMENDER_NAME, other.recommenderName );
		if ( other.groupName != null )
			cv.put( WhisperColumns.COL_GROUP_NAME, other.groupName );
		if ( other.crossedPathsValue != null )
			cv.put( WhisperColumns.COL_CROSSED_PATHS_VALUE, other.crossedPathsValue );
		if ( other.nearbyDistanceValue != null )
			cv.put( WhisperColumns.COL_NEARBY_DISTANCE_VALUE, other.nearbyDistanceValue );
		if ( other.nearbyDistanceUnit != null )
			cv.put( WhisperColumns.COL_NEARBY_DISTANCE_UNIT, other.nearbyDistanceUnit );
		if ( other.displayUnit != null )
			cv.put( WhisperColumns.COL_DISPLAY_UNIT, other.displayUnit );
		if ( other.geohash != null )
			cv.put( WhisperColumns.COL_GEOHASH, other.geohash );
		if ( other.geoTitle != null )
			cv.put( WhisperColumns.COL_GEO_TITLE, other.geoTitle );
		if ( other.repliesList != null )
			cv.put( WhisperColumns.COL_REPLIES_LIST, other.repliesList );
		if ( recommender != null )
			cv.put( WhisperColumns.COL_RECOMMENDER, recommender );
		if ( other.crossedPathsTs > 0L )
			cv.put( WhisperColumns.COL_CROSSED_PATHS_TS, other.crossedPathsTs );
		cv.put( WhisperColumns.COL_ALLOW_IN_CROSSED_PATHS, other.allowInCrossedPaths ? 1 : 0 );
		cv.put( WhisperColumns.COL_DISPLAY_VALUE, other.displayValue );
		cv.put( WhisperColumns.COL_IS_NEW_CROSSED_PATHS, other.newCrossedPaths ? 1 : 0 );
		cv.put( WhisperColumns.COL_PLACE_ID, other.placeId );
		cv.put( WhisperColumns.COL_PLACE_NAME, other.placeName );
		cv.put( WhisperColumns.COL_PLACE_SOURCE, other.placeSource );
		cv.put( WhisperColumns.COL_PLACE_TYPE, other.placeType );
		cv.put( WhisperColumns.COL_TO_PLACE_ID, other.toPlaceId );
		cv.put( WhisperColumns.COL_TO_PLACE_DISPLAY_NAME, other.toPlaceDisplayName );
		cv.put( WhisperColumns.COL_TO_PLACE_TYPE, other.toPlaceType );
		cv.put( WhisperColumns.COL_TO_PLACE_SUBTYPE, other.toPlaceSubtype );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_BROWSER, other.toPlaceImageUrlBrowser );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_LIST, other.toPlaceImageUrlList );
		cv.put( WhisperColumns.COL_TO_PLACE_IMAGE_URL_HOME, other.toPlaceImageUrlHome );
		cv.put( WhisperColumns.COL_FROM_PLACE_ID, other.fromPlaceId );
		cv.put( WhisperColumns.COL_FROM_PLACE_DISPLAY_NAME, other.fromPlaceDisplayName );
		cv.put( WhisperColumns.COL_CELL_TYPE, other.cellType.ordinal() );
		cv.put( WhisperColumns.COL_CARD_JSON_STRING, other.cardJsonString );
		if ( other.videoUrl != null )
			cv.put( WhisperColumns.COL_VIDEO_URL, other.videoUrl );
		if ( other.mockVideoUrl != null )
			cv.put( WhisperColumns.COL_MOCK_VIDEO_URL, other.mockVideoUrl );
		if ( !TextUtils.isEmpty( other.extraString ) )
			cv.put( WhisperColumns.COL_EXTRA_STRING, other.extraString );
		// internalId is written only when other has one, so a whisper from JSON, whose id is 0,
		// never replaces a stored id.
		if ( other.internalId != 0 )
			cv.put( WhisperColumns.COL_INTERNAL_ID, other.internalId );
		cv.put( WhisperColumns.COL_IN_STORIES, other.inStories );
		cv.put( WhisperColumns.COL_DISPLAY_FORMAT, other.displayFormat );
		return cv;
	}

	/**
	 * Returns a new list on each call, empty when inStories is null or empty. If parsing fails
	 * partway, the stories parsed before the bad element are kept.
	 */
	public List<InStories> getInStories() {
		List<InStories> stories = new ArrayList<>();
		if ( !TextUtils.isEmpty( inStories ) ) {
			try {
				JSONArray ja = new JSONArray( inStories );
				for ( int i = 0; i < ja.length(); i++ ) {
					stories.add( new InStories( ja.getJSONObject( i ) ) );
				}
				return stories;
			} catch ( JSONException e ) {
				FirebaseCrashlytics.getInstance().recordException(e);
				Logger2.debug( "getInStories", "JE" + e );
				return stories;
			}
		}
		return stories;
	}

	public int getInternalId() {
		return internalId;
	}

    /**
     * sizeOf counts every entry as 512, so a budget of 256 * 1024 = 262144 holds 512 whispers
     * before the least recently used one is evicted. The cache is shared static state, so a W from
     * fromCursor may be the same object another caller holds.
     */
    public static final LruCache<String, W> CACHE = new LruCache<String, W>( 256 * 1024 ){
		@Override
		public int sizeOf( String key, W value ){
			return 512;
		}
	};
	/**
	 * Returns the cached W for the row's wid, refreshed from the row, or builds and caches a new
	 * one. A row whose _ID is null is built fresh and never cached.
	 */
	public static W fromCursor( Cursor pCursor ){
		W wp = null;
		String s = pCursor.getString( WhisperColumns.INDEX_ID );
		if ( s == null ){
			wp = new W( pCursor );
		}
		else{
			// Looked up by the same _ID value read above.
			wp = CACHE.get( pCursor.getString( WhisperColumns.INDEX_ID ) );
			if ( wp == null ){
				wp = new W( pCursor );
				CACHE.put( wp.wid, wp );
			}
			else{
				// refresh the cached instance; feed flags that are already set stay set
				wp.hearts = pCursor.getInt( WhisperColumns.INDEX_HEARTS );
				wp.replies = pCursor.getInt( WhisperColumns.INDEX_REPLIES );
				wp.viewCount = pCursor.getInt( WhisperColumns.INDEX_VIEW_COUNT );
				wp.retryCount = pCursor.getInt( WhisperColumns.INDEX_RETRY_COUNT );
				
				wp.popularity = pCursor.getDouble( WhisperColumns.INDEX_POPULARITY );
                wp.distance = pCursor.getDouble( WhisperColumns.INDEX_DISTANCE );
                wp.score = pCursor.getDouble( WhisperColumns.INDEX_SCORE );

                // A row holding 0 does not clear a cached true flag. decrementHearts removes the
                // whisper from CACHE for this reason, so its cleared hearted state is read fresh.
                if (!wp.flagged) {
                    wp.flagged = pCursor.getInt( WhisperColumns.INDEX_FLAGGED ) == 1;
                }
				if (!wp.popular) {
                    wp.popular = pCursor.getInt( WhisperColumns.INDEX_P ) == 1;
                }
				if (!wp.myFeed) {
					wp.myFeed = pCursor.getInt( WhisperColumns.INDEX_MY_FEED ) == 1;
				}
				if (!wp.bestOf) {
					wp.bestOf = pCursor.getInt( WhisperColumns.INDEX_BEST_OF ) == 1;
				}
				if (!wp.video) {
					wp.video = pCursor.getInt( WhisperColumns.INDEX_VIDEO ) == 1;
				}
				if (!wp.ad) {
					wp.ad = pCursor.getInt( WhisperColumns.INDEX_AD ) == 1;
				}
				if (!wp.nearby) {
                    wp.nearby = pCursor.getInt( WhisperColumns.INDEX_N ) == 1;
                }
				if (!wp.latest) {
                    wp.latest = pCursor.getInt( WhisperColumns.INDEX_L ) == 1;
                }
				if (!wp.featured) {
                    wp.featured = pCursor.getInt( WhisperColumns.INDEX_F_FEATURED ) == 1;
                }
				if (!wp.mine) {
                    wp.mine = pCursor.getInt( WhisperColumns.INDEX_M ) == 1;
                }
				if (!wp.hearted) {
                    wp.hearted = pCursor.getInt( WhisperColumns.INDEX_H ) == 1;
                }
                if (!wp.related) {
                    wp.related = pCursor.getInt( WhisperColumns.INDEX_RELATED ) == 1;
                }
				wp.topic = pCursor.getString( WhisperColumns.INDEX_T );
				wp.poi = pCursor.getString( WhisperColumns.INDEX_POI );
				if (!wp.featuredFlag) {
                    wp.featuredFlag = pCursor.getInt( WhisperColumns.INDEX_F_FLAG ) == 1;
                }
				
				wp.story = pCursor.getString( WhisperColumns.INDEX_STORY );
				wp.groups = pCursor.getString( WhisperColumns.INDEX_GROUPS );
				wp.places = pCursor.getString( WhisperColumns.INDEX_PLACES );
				wp.emojiUrl = pCursor.getString( WhisperColumns.INDEX_EMOJI_URL );
				// originalPoster is read unconditionally, unlike the sticky flags above, so a 0 in
				// the row does clear it.
				wp.originalPoster = pCursor.getInt( WhisperColumns.INDEX_ORIGINAL_POSTER ) == 1;
				wp.remoteAttachmentUrl = pCursor.getString( WhisperColumns.INDEX_REMOTE_ATTACHMENT_URL );
				wp.localAttachmentPath = pCursor.getString( WhisperColumns.INDEX_LOCAL_ATTACHMENT_PATH );
				wp.sort = pCursor.getLong( WhisperColumns.INDEX_SORT );
				wp.popularSort = pCursor.getLong( WhisperColumns.INDEX_POPULAR_SORT );
				wp.myFeedSort = pCursor.getLong( WhisperColumns.INDEX_MY_FEED_SORT );
				wp.bestOfSort = pCursor.getLong( WhisperColumns.INDEX_BEST_OF_SORT );
				wp.nearbySort = pCursor.getLong( WhisperColumns.INDEX_NEARBY_SORT );
				wp.featuredSort = pCursor.getLong( WhisperColumns.INDEX_FEATURED_SORT );
				wp.latestSort = pCursor.getLong( WhisperColumns.INDEX_LATEST_SORT );
				wp.topicSort = pCursor.getLong( WhisperColumns.INDEX_TOPIC_SORT );
				wp.repliesSort = pCursor.getLong( WhisperColumns.INDEX_REPLIES_SORT );
				wp.poiSort = pCursor.getLong( WhisperColumns.INDEX_POI_SORT );
				wp.storySort = pCursor.getLong( WhisperColumns.INDEX_STORY_SORT );
				wp.internalId = pCursor.getInt( WhisperColumns.INDEX_INTERNAL_ID );
                wp.recType = pCursor.getString( WhisperColumns.INDEX_REC_TYPE );
				wp.recommenderName = pCursor.getString( WhisperColumns.INDEX_RECOMMENDER_NAME );
				wp.groupName = pCursor.getString( WhisperColumns.INDEX_GROUP_NAME );
				wp.crossedPathsValue = pCursor.getString( WhisperColumns.INDEX_CROSSED_PATHS_VALUE );
				wp.nearbyDistanceValue = pCursor.getString( WhisperColumns.INDEX_NEARBY_DISTANCE_VALUE );
				wp.nearbyDistanceUnit = pCursor.getString( WhisperColumns.INDEX_NEARBY_DISTANCE_UNIT );
				wp.displayValue = pCursor.getString( WhisperColumns.INDEX_DISPLAY_VALUE );
				wp.displayUnit = pCursor.getString( WhisperColumns.INDEX_DISPLAY_UNIT );
				wp.geohash = pCursor.getString( WhisperColumns.INDEX_GEOHASH );
				wp.geoTitle = pCursor.getString( WhisperColumns.INDEX_GEO_TITLE );
				wp.crossedPathsTs = pCursor.getLong( WhisperColumns.INDEX_CROSSED_PATHS_TS );
				wp.newCrossedPaths = pCursor.getInt( WhisperColumns.INDEX_IS_NEW_CROSSED_PATHS ) == 1;
				wp.allowInCrossedPaths = pCursor.getInt( WhisperColumns.INDEX_ALLOW_IN_CROSSED_PATHS ) == 1;
				wp.placeId = pCursor.getString( WhisperColumns.INDEX_PLACE_ID );
				wp.placeName = pCursor.getString( WhisperColumns.INDEX_PLACE_NAME );
				wp.placeSource = pCursor.getString( WhisperColumns.INDEX_PLACE_SOURCE );
				wp.placeType = pCursor.getString( WhisperColumns.INDEX_PLACE_TYPE );
				wp.toPlaceId = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_ID );
				wp.toPlaceDisplayName = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_DISPLAY_NAME );
				wp.toPlaceType = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_TYPE );
				// isGroupPost is derived here and not stored, so it follows the refreshed
				// toPlaceType.
				wp.isGroupPost = WFeed.KEY_TRIBE.equals( wp.toPlaceType );
				wp.toPlaceSubtype = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_SUBTYPE );
				wp.toPlaceImageUrlBrowser = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_BROWSER );
				wp.toPlaceImageUrlList = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_LIST );
				wp.toPlaceImageUrlHome = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_HOME );
				wp.fromPlaceId = pCursor.getString( WhisperColumns.INDEX_FROM_PLACE_ID );
				wp.fromPlaceDisplayName = pCursor.getString( WhisperColumns.INDEX_FROM_PLACE_DISPLAY_NAME );
				// The stored ordinal must still index WCellType.values(), or this line throws.
				wp.cellType = WCell.WCellType.values()[pCursor.getInt( WhisperColumns.INDEX_CELL_TYPE )];
				wp.cardJsonString = pCursor.getString( WhisperColumns.INDEX_CARD_JSON_STRING );
                wp.extraString = pCursor.getString( WhisperColumns.INDEX_EXTRA_STRING );
                wp.videoUrl = pCursor.getString( WhisperColumns.INDEX_VIDEO_URL );
				wp.mockVideoUrl = pCursor.getString( WhisperColumns.INDEX_MOCK_VIDEO_URL );
				wp.repliesList = pCursor.getString( WhisperColumns.INDEX_REPLIES_LIST );
				wp.recommender = pCursor.getString( WhisperColumns.INDEX_RECOMMENDER );
				wp.inStories = pCursor.getString( WhisperColumns.INDEX_IN_STORIES );
				wp.displayFormat = pCursor.getString( WhisperColumns.INDEX_DISPLAY_FORMAT );
				// Runs again so the reply summary follows the refreshed list, but only when
				// replies is positive and the list is non-empty.
				parseReplies( wp );
			}
		}
		return wp;
	}
	/**
	 * Starting point for a whisper made on the device. It uses the current time as timestamp and a
	 * fresh internalId, so saveToDb can write the row before any wid exists.
	 */
	public W(){
		timestamp = System.currentTimeMillis();
		allocateInternalId();
		retryCount = -1;
	}
	/**
	 * Reads every column by its INDEX_ position, so the cursor must project COLUMN_NAMES in order,
	 * optionally with relwid appended at the end.
	 */
	public W( Cursor pCursor ){
		wid = pCursor.getString( WhisperColumns.INDEX_ID );
		posterUid = pCursor.getString( WhisperColumns.INDEX_PUID );
		nickname = pCursor.getString( WhisperColumns.INDEX_USER );
		timestamp = pCursor.getLong( WhisperColumns.INDEX_TS );
		imageUrl = pCursor.getString( WhisperColumns.INDEX_URL );
		wideThumbnail = pCursor.getString( WhisperColumns.INDEX_WIDE_THUMBNAIL );
		location = pCursor.getString( WhisperColumns.INDEX_LOCATION );
		parentWid = pCursor.getString( WhisperColumns.INDEX_PARENT );
		hearts = pCursor.getInt( WhisperColumns.INDEX_HEARTS );
		replies = pCursor.getInt( WhisperColumns.INDEX_REPLIES );
		viewCount = pCursor.getInt( WhisperColumns.INDEX_VIEW_COUNT );
		retryCount = pCursor.getInt( WhisperColumns.INDEX_RETRY_COUNT );
		text = pCursor.getString( WhisperColumns.INDEX_TEXT );
		clientRendered = pCursor.getInt( WhisperColumns.INDEX_IS_CLIENT_RENDERED ) == 1;
		textOffsetY = pCursor.getInt( WhisperColumns.INDEX_CREATE_TEXT_Y_OFFSET );
		createImageUrl = pCursor.getString( WhisperColumns.INDEX_CREATE_IMAGE_URL );
		searchTerm = pCursor.getString( WhisperColumns.INDEX_CREATE_SEARCH_TERM );
		selectedImage = pCursor.getInt( WhisperColumns.INDEX_CREATE_IMAGE_NUMBER );
		imageSource = pCursor.getString( WhisperColumns.INDEX_CREATE_IMAGE_SOURCE );
		createFont = pCursor.getString( WhisperColumns.INDEX_CREATE_FONT );
		geoLat = pCursor.getDouble( WhisperColumns.INDEX_LAT );
		geoLon = pCursor.getDouble( WhisperColumns.INDEX_LON );
		flagged = pCursor.getInt( WhisperColumns.INDEX_FLAGGED ) == 1;
		popular = pCursor.getInt( WhisperColumns.INDEX_P ) == 1;
		myFeed = pCursor.getInt( WhisperColumns.INDEX_MY_FEED ) == 1;
		bestOf = pCursor.getInt( WhisperColumns.INDEX_BEST_OF ) == 1;
		video = pCursor.getInt( WhisperColumns.INDEX_VIDEO ) == 1;
		ad = pCursor.getInt( WhisperColumns.INDEX_AD ) == 1;
		videoUrl = pCursor.getString( WhisperColumns.INDEX_VIDEO_URL );
		mockVideoUrl = pCursor.getString( WhisperColumns.INDEX_MOCK_VIDEO_URL );
		nearby = pCursor.getInt( WhisperColumns.INDEX_N ) == 1;
		latest = pCursor.getInt( WhisperColumns.INDEX_L ) == 1;
		featured = pCursor.getInt( WhisperColumns.INDEX_F_FEATURED ) == 1;
		mine = pCursor.getInt( WhisperColumns.INDEX_M ) == 1;
		hearted = pCursor.getInt( WhisperColumns.INDEX_H ) == 1;
		related = pCursor.getInt( WhisperColumns.INDEX_RELATED ) == 1;
		story = pCursor.getString( WhisperColumns.INDEX_STORY );
		popularity = pCursor.getDouble( WhisperColumns.INDEX_POPULARITY );
		distance = pCursor.getDouble( WhisperColumns.INDEX_DISTANCE );
		score = pCursor.getDouble( WhisperColumns.INDEX_SCORE );
		groups = pCursor.getString( WhisperColumns.INDEX_GROUPS );
		topic = pCursor.getString( WhisperColumns.INDEX_T );
		poi = pCursor.getString( WhisperColumns.INDEX_POI );
		featuredFlag = pCursor.getInt( WhisperColumns.INDEX_F_FLAG ) == 1;
		places = pCursor.getString( WhisperColumns.INDEX_PLACES );
		sort = pCursor.getLong( WhisperColumns.INDEX_SORT );
		popularSort = pCursor.getLong( WhisperColumns.INDEX_POPULAR_SORT );
		myFeedSort = pCursor.getLong( WhisperColumns.INDEX_MY_FEED_SORT );
		bestOfSort = pCursor.getLong( WhisperColumns.INDEX_BEST_OF_SORT );
		nearbySort = pCursor.getLong( WhisperColumns.INDEX_NEARBY_SORT );
		featuredSort = pCursor.getLong( WhisperColumns.INDEX_FEATURED_SORT );
		latestSort = pCursor.getLong( WhisperColumns.INDEX_LATEST_SORT );
		topicSort = pCursor.getLong( WhisperColumns.INDEX_TOPIC_SORT );
		repliesSort = pCursor.getLong( WhisperColumns.INDEX_REPLIES_SORT );
		poiSort = pCursor.getLong( WhisperColumns.INDEX_POI_SORT );
		storySort = pCursor.getLong( WhisperColumns.INDEX_STORY_SORT );
		type = pCursor.getString( WhisperColumns.INDEX_TYPE );
		buttonText = pCursor.getString( WhisperColumns.INDEX_BUTTON_TEXT );
		title = pCursor.getString( WhisperColumns.INDEX_TITLE );
		cardColor = pCursor.getString( WhisperColumns.INDEX_CARD_COLOR );
		cardSettingsField = pCursor.getString( WhisperColumns.INDEX_CARD_SETTINGS_FIELD );
		emojiUrl = pCursor.getString( WhisperColumns.INDEX_EMOJI_URL );
		originalPoster = pCursor.getInt( WhisperColumns.INDEX_ORIGINAL_POSTER ) == 1;
		remoteAttachmentUrl = pCursor.getString( WhisperColumns.INDEX_REMOTE_ATTACHMENT_URL );
		localAttachmentPath = pCursor.getString( WhisperColumns.INDEX_LOCAL_ATTACHMENT_PATH );
		internalId = pCursor.getInt( WhisperColumns.INDEX_INTERNAL_ID );
		recType = pCursor.getString( WhisperColumns.INDEX_REC_TYPE );
		recommenderName = pCursor.getString( WhisperColumns.INDEX_RECOMMENDER_NAME );
		groupName = pCursor.getString( WhisperColumns.INDEX_GROUP_NAME );
		crossedPathsValue = pCursor.getString( WhisperColumns.INDEX_CROSSED_PATHS_VALUE );
		nearbyDistanceValue = pCursor.getString( WhisperColumns.INDEX_NEARBY_DISTANCE_VALUE );
		nearbyDistanceUnit = pCursor.getString( WhisperColumns.INDEX_NEARBY_DISTANCE_UNIT );
		displayValue = pCursor.getString( WhisperColumns.INDEX_DISPLAY_VALUE );
		displayUnit = pCursor.getString( WhisperColumns.INDEX_DISPLAY_UNIT );
		geohash = pCursor.getString( WhisperColumns.INDEX_GEOHASH );
		geoTitle = pCursor.getString( WhisperColumns.INDEX_GEO_TITLE );
		crossedPathsTs = pCursor.getLong( WhisperColumns.INDEX_CROSSED_PATHS_TS );
		newCrossedPaths = pCursor.getInt( WhisperColumns.INDEX_IS_NEW_CROSSED_PATHS ) == 1;
		allowInCrossedPaths = pCursor.getInt( WhisperColumns.INDEX_ALLOW_IN_CROSSED_PATHS ) == 1;
		placeId = pCursor.getString( WhisperColumns.INDEX_PLACE_ID );
		placeName = pCursor.getString( WhisperColumns.INDEX_PLACE_NAME );
		placeSource = pCursor.getString( WhisperColumns.INDEX_PLACE_SOURCE );
		placeType = pCursor.getString( WhisperColumns.INDEX_PLACE_TYPE );
		toPlaceId = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_ID );
		toPlaceDisplayName = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_DISPLAY_NAME );
		toPlaceType = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_TYPE );
		// isGroupPost is derived from toPlaceType rather than read from a column.
		isGroupPost = WFeed.KEY_TRIBE.equals( toPlaceType );
		toPlaceSubtype = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_SUBTYPE );
		toPlaceImageUrlBrowser = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_BROWSER );
		toPlaceImageUrlList = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_LIST );
		toPlaceImageUrlHome = pCursor.getString( WhisperColumns.INDEX_TO_PLACE_IMAGE_URL_HOME );
		fromPlaceId = pCursor.getString( WhisperColumns.INDEX_FROM_PLACE_ID );
		fromPlaceDisplayName = pCursor.getString( WhisperColumns.INDEX_FROM_PLACE_DISPLAY_NAME );
		cellType = WCell.WCellType.values()[pCursor.getInt( WhisperColumns.INDEX_CELL_TYPE )];
		cardJsonString = pCursor.getString( WhisperColumns.INDEX_CARD_JSON_STRING );
        extraString = pCursor.getString( WhisperColumns.INDEX_EXTRA_STRING );
		repliesList = pCursor.getString( WhisperColumns.INDEX_REPLIES_LIST );
		recommender = pCursor.getString( WhisperColumns.INDEX_RECOMMENDER );
		inStories = pCursor.getString( WhisperColumns.INDEX_IN_STORIES );
		displayFormat = pCursor.getString( WhisperColumns.INDEX_DISPLAY_FORMAT );


        // a joined query appends the related wid as an extra last column
        if (pCursor.getColumnCount() == WhisperColumns.COLUMN_NAMES.length + 1
				  && pCursor.getColumnName( pCursor.getColumnCount() - 1 ).equals( "relwid" )
				)
			relatedWid = pCursor.getString( pCursor.getColumnCount() - 1 );
		// Fills the reply summary fields from repliesList under the same conditions as in
		// fromCursor.
		parseReplies( this );
	}
	/**
	 * optString returns "" for absent keys, so string fields read this way are empty rather than
	 * null. toContentValues then stores "", and getChangedValues treats "" as a value to write.
	 * internalId stays 0 and retryCount stays -1.
	 */
	public W(
			final JSONObject pJsonObject
	)
	{
		// Falls back to the id key when wid is absent or empty. For example, {"id":"abc"} gives
		// wid abc.
		wid = pJsonObject.optString( "wid" );
		if ((wid == null) || (wid.equals("")) || pJsonObject.optString("id").equals(wid))
			wid = pJsonObject.optString( "id" );

		posterUid = pJsonObject.optString( "puid" );
		nickname = pJsonObject.optString( "nickname" );
		// optLong gives 0 for a missing ts, and toContentValues then skips the ts column.
		timestamp = pJsonObject.optLong( "ts" );
		imageUrl = pJsonObject.optString( "url" );
		location = pJsonObject.optString( "geo_title" );
		parentWid = pJsonObject.optString( "in_reply_to" );
		text = pJsonObject.optString( "text" );
		textOffsetY = pJsonObject.optInt( "text_offset_y" );
		// The hearts count comes from the me2 key.
		hearts = pJsonObject.optInt( "me2" );
		replies = pJsonObject.optInt( "replies" );
        viewCount  = pJsonObject.optInt( "view_count" );
		mine = pJsonObject.optBoolean( "isMine" );
		// A missing coordinate becomes NaN, not 0.
		geoLat = pJsonObject.optDouble( "geo_lat" );
		geoLon = pJsonObject.optDouble( "geo_lon" );
		// score and sort both read the sort key. A value of 1234.9 gives score 1234.9 and sort
		// 1234, since optLong truncates the double.
		score = pJsonObject.optDouble( "sort" );
		distance = pJsonObject.optDouble( "distance" );
		popularity = pJsonObject.optDouble( "popularity" );
		// posterUid is never null here, because optString returns "" for a missing key, so this
		// equals call cannot throw.
		mine = posterUid.equals(Whisper.getCurrentUid());
		sort = pJsonObject.optLong( "sort" );
		type = pJsonObject.optString( "type" );

		buttonText = pJsonObject.optString( "button_text" );
		title = pJsonObject.optString( "title" );
		cardColor = pJsonObject.optString( "color" );
		cardSettingsField = pJsonObject.optString( "settings_field_name" );
		emojiUrl = pJsonObject.optString( "emoji_image_url" );
        originalPoster = pJsonObject.optBoolean("original_poster", false);
		hideRelated = pJsonObject.optBoolean("hide_related");
		hideReplies = pJsonObject.optBoolean("hide_replies");
		hideLocation = pJsonObject.optBoolean("hide_location");

        String medType = pJsonObject.optString("media_type");
        // Missing is_ad and original_poster both default to false.
        ad = pJsonObject.optBoolean("is_ad", false);
		recommender = pJsonObject.optString( "recommender" );
		displayFormat = pJsonObject.optString( "format", "portrait" );

		try{
		    // wideThumbnail comes from assets. video is turned on only when media_type is exactly
		    // video and assets has a non-empty video_url; otherwise video stays false and videoUrl
		    // null.
		    if (pJsonObject.has("assets")) {
				JSONObject assetsObj = (JSONObject) pJsonObject.get("assets");
		        wideThumbnail = assetsObj.optString("wide_thumbnail");
				if (!medType.isEmpty()) {
					String vidUrl = assetsObj.optString("video_url");
					if (medType.equals("video") && !vidUrl.isEmpty()) {
						video = true;
						videoUrl = vidUrl;
					}
				}
			}
		} catch ( JSONException je ){
			je.printStackTrace();
		}

		try {
			JSONArray attachments = pJsonObject.optJSONArray("attachments");
			if (attachments != null) {
				// Each pass overwrites remoteAttachmentUrl, so only the last attachment's
				// resource_image_url survives.
				for (int i = 0; i < attachments.length(); i++) {
					remoteAttachmentUrl = attachments.getJSONObject(i).optString("resource_image_url");
				}
			}
		} catch ( JSONException e )
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.info( "W", "Attachments JSON ex: " + e );
		}


        try{
		    // In this input, feeds is an object with optional stories, to and from members.
		    if ( pJsonObject.has("feeds") ) {
                JSONObject feedsJsonObject = pJsonObject.getJSONObject("feeds");

                if( feedsJsonObject.has("stories") ){
                    JSONArray jsonArray = feedsJsonObject.optJSONArray("stories");
                    inStories = jsonArray.toString();
                }

                if( feedsJsonObject.has("to") ){
                    // id, displayname, feed_type and feed_sub_type are required by getString. If
                    // one is missing the catch runs, fields already set stay set, and from is
                    // never read.
                    JSONObject feedJsonObject = feedsJsonObject.getJSONObject("to");
                    toPlaceId = feedJsonObject.getString("id");
                    toPlaceDisplayName = feedJsonObject.getString("displayname");
                    toPlaceType = feedJsonObject.getString("feed_type");
                    toPlaceSubtype = feedJsonObject.getString("feed_sub_type");
                    isGroupPost = WFeed.KEY_TRIBE.equals(toPlaceType);
                    poiSubtitle = feedJsonObject.optString("subtitle");
                    poiColor = feedJsonObject.optString("color");
                    poiDescription = feedJsonObject.optString("description");

                    // The images object is optional. Without it, the three image URLs stay null.
                    JSONObject imagesJsonObject = feedJsonObject.optJSONObject("images");
                    if( imagesJsonObject != null ){
                        toPlaceImageUrlBrowser = imagesJsonObject.optString("browser");
                        toPlaceImageUrlList = imagesJsonObject.optString("list");
                        toPlaceImageUrlHome = imagesJsonObject.optString("home");
                    }
                }

                if( feedsJsonObject.has("from") ){
                    JSONObject feedJsonObject = feedsJsonObject.getJSONObject("from");
                    fromPlaceId = feedJsonObject.getString("id");
                    fromPlaceDisplayName = feedJsonObject.getString("displayname");
                }
            }
		} catch ( JSONException e )
		{
            FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.info( "W", "Feeds JSON ex: " + e );
		}


        // Kept as JSON text so it can be stored and parceled. It is null when the key is absent or
        // not an array.
        JSONArray repliesJson = pJsonObject.optJSONArray("replies_list");
		repliesList = repliesJson == null ? null : repliesJson.toString();

		try{
			if ( pJsonObject.has( "places" ) ){
                // Each entry with display true appends id:name and a comma, and substring then
                // drops the last character. Entries 1:A (shown) and 2:B (hidden) give [1:A]. With
                // nothing shown, only the opening bracket is dropped and places stays "".
                JSONArray ja = pJsonObject.getJSONArray( "places" );
                int count = ja.length();
                if ( count > 0 ){
                    places = "[";
					for ( int i = 0; i < count; i++ ){
                        JSONObject jo = ja.getJSONObject( i );
						if ( jo.optBoolean( "display" ) ) {
							places = places + jo.optString( "id" ) + ":" + jo.optString( "name" ) + ",";
						}
					}
                    places = places.substring( 0, (places.length() - 1) );
                    if ( !places.equals("") )
						places = places + "]";

                }
			}

			if ( pJsonObject.has( "meta" ) ){
				// meta is read only when it is a JSON object; an array or any other value is
				// skipped.
				Object obj = pJsonObject.get( "meta" );
				if (!(obj instanceof JSONArray) && obj instanceof JSONObject) {
					JSONObject meta = (JSONObject) obj;
					if (meta.has("rec_type"))
						recType = meta.getString("rec_type");
					if (meta.has("recommender_name"))
						recommenderName = meta.getString("recommender_name");
					if (meta.has("display_value"))
						displayValue = meta.getString("display_value");
					if (meta.has("display_unit"))
						displayUnit = meta.getString("display_unit");
					if (meta.has("geohash"))
						geohash = meta.getString("geohash");
					if (meta.has("geo_title"))
						geoTitle = meta.getString("geo_title");
					if (meta.has("ts"))
						crossedPathsTs = meta.getLong("ts");
					// rec_type picks the target of display_value. For example, rec_type nearby
					// with display_value 3 and display_unit mi gives nearbyDistanceValue 3 and
					// nearbyDistanceUnit mi. Any other rec_type copies nothing.
					if ("crossed_paths".equals(recType))
						crossedPathsValue = displayValue;
					else if ("local_groups".equals(recType))
						groupName = displayValue;
					else if ("nearby".equals(recType)) {
						nearbyDistanceValue = displayValue;
						nearbyDistanceUnit = displayUnit;
					}
					if (meta.has("new_crossed_paths"))
						newCrossedPaths = meta.getBoolean("new_crossed_paths");
				}
			}

			// Defaults to true when the key is absent. It and the parseReplies call come after
			// places and meta in the same try, so a JSONException there leaves allowInCrossedPaths
			// false and the reply fields unset.
			allowInCrossedPaths = pJsonObject.optBoolean("allow_in_crossed_paths", true);

			parseReplies( this );
		} catch ( JSONException e )
		{
            FirebaseCrashlytics.getInstance().recordException(e);
			Logger2.debug("WJasonParser","JE" + e);
		}

    }

	/**
	 * Reads in exactly the order writeToParcel writes. A new field must be written and read at the
	 * same position in both, or every later field shifts. Fields outside the parcel, such as
	 * feedType, origin, hasEmojiReplies, uploadedFile and uploadKey, come back at their defaults.
	 */
	public W( final Parcel pInParcel ) {
		wid = pInParcel.readString();
		posterUid = pInParcel.readString();
		nickname = pInParcel.readString();
		timestamp = pInParcel.readLong();
		imageUrl = pInParcel.readString();
		wideThumbnail = pInParcel.readString();
		location = pInParcel.readString();
		locationPlaceType = pInParcel.readString();
		locationPlaceId = pInParcel.readString();
		parentWid = pInParcel.readString();
		text = pInParcel.readString();
		clientRendered = pInParcel.readInt() == 1;
		textOffsetY = pInParcel.readInt();
		createImageUrl = pInParcel.readString();
		searchTerm = pInParcel.readString();
		selectedImage = pInParcel.readInt();
		imageSource = pInParcel.readString();
		createFont = pInParcel.readString();
		hearts = pInParcel.readInt();
		replies = pInParcel.readInt();
		viewCount = pInParcel.readInt();
		retryCount = pInParcel.readInt();
		geoLat = pInParcel.readDouble();
		geoLon = pInParcel.readDouble();
		flagged = pInParcel.readInt() == 1;
		popular = pInParcel.readInt() == 1;
		myFeed = pInParcel.readInt() == 1;
		bestOf = pInParcel.readInt() == 1;
		nearby = pInParcel.readInt() == 1;
		latest = pInParcel.readInt() == 1;
		featured = pInParcel.readInt() == 1;
		mine = pInParcel.readInt() == 1;
		hearted = pInParcel.readInt() == 1;
		related = pInParcel.readInt() == 1;
		story = pInParcel.readString();
		popularity = pInParcel.readDouble();
		distance = pInParcel.readDouble();
		score = pInParcel.readDouble();
		groups = pInParcel.readString();
		topic = pInParcel.readString();
		featuredFlag = pInParcel.readInt() == 1;
		places = pInParcel.readString();
		relatedWid = pInParcel.readString();
		sort = pInParcel.readLong();
		popularSort = pInParcel.readLong();
		myFeedSort = pInParcel.readLong();
		bestOfSort = pInParcel.readLong();
		nearbySort = pInParcel.readLong();
		featuredSort = pInParcel.readLong();
		latestSort = pInParcel.readLong();
		topicSort = pInParcel.readLong();
		repliesSort = pInParcel.readLong();
		poiSort = pInParcel.readLong();
		storySort = pInParcel.readLong();
		type = pInParcel.readString();
		buttonText = pInParcel.readString();
		title = pInParcel.readString();
		cardColor = pInParcel.readString();
		cardSettingsField = pInParcel.readString();
		emojiUrl = pInParcel.readString();
		originalPoster = pInParcel.readInt() == 1;
		remoteAttachmentUrl = pInParcel.readString();
		localAttachmentPath = pInParcel.readString();
		recType = pInParcel.readString();
		recommenderName = pInParcel.readString();
		groupName = pInParcel.readString();
		crossedPathsValue = pInParcel.readString();
		nearbyDistanceValue = pInParcel.readString();
		nearbyDistanceUnit = pInParcel.readString();
		displayValue = pInParcel.readString();
		displayUnit = pInParcel.readString();
		geohash = pInParcel.readString();
		geoTitle = pInParcel.readString();
		crossedPathsTs = pInParcel.readLong();
		newCrossedPaths = pInParcel.readInt() == 1;
		allowInCrossedPaths = pInParcel.readInt() == 1;
		placeId = pInParcel.readString();
		placeName = pInParcel.readString();
		placeSource = pInParcel.readString();
		placeType = pInParcel.readString();
		toPlaceId = pInParcel.readString();
		toPlaceDisplayName = pInParcel.readString();
		toPlaceType = pInParcel.readString();
		toPlaceSubtype = pInParcel.readString();
		toPlaceImageUrlBrowser = pInParcel.readString();
		toPlaceImageUrlList = pInParcel.readString();
		toPlaceImageUrlHome = pInParcel.readString();
		fromPlaceId = pInParcel.readString();
		fromPlaceDisplayName = pInParcel.readString();
		// The ordinal written by writeToParcel must still index WCellType.values().
		cellType = WCell.WCellType.values()[pInParcel.readInt()];
		cardJsonString = pInParcel.readString();
        extraString = pInParcel.readString();
        // The internalId is taken from the parcel, so the rebuilt W still matches its row.
        internalId = pInParcel.readInt();
		video = pInParcel.readInt() == 1;
        videoUrl = pInParcel.readString();
		mockVideoUrl = pInParcel.readString();
		ad = pInParcel.readInt() == 1;

        poi = pInParcel.readString();
		repliesList = pInParcel.readString();
		recommender = pInParcel.readString();
		replyOneNickname = pInParcel.readString();
		replyTwoNickname = pInParcel.readString();
		replyOneText = pInParcel.readString();
		replyTwoText = pInParcel.readString();
        inStories = pInParcel.readString();
		displayFormat = pInParcel.readString();
		hideRelated = pInParcel.readInt() == 1;
		hideReplies = pInParcel.readInt() == 1;
		hideLocation = pInParcel.readInt() == 1;
		// isGroupPost is recomputed from toPlaceType instead of being read, so it takes no slot in
		// the parcel.
		isGroupPost = WFeed.KEY_TRIBE.equals( toPlaceType );
		poiSubtitle = pInParcel.readString();
		poiColor = pInParcel.readString();
		poiDescription = pInParcel.readString();
    }

	/**
	 * The write order is the contract with the Parcel constructor. It includes the reply summary
	 * and the poi card fields, which rows do not keep.
	 */
	@Override
	public void writeToParcel(
			final Parcel pOutParcel
			, final int pFlags
	)
	{
		pOutParcel.writeString( wid );
		pOutParcel.writeString( posterUid );
		pOutParcel.writeString( nickname );
		pOutParcel.writeLong( timestamp );
		pOutParcel.writeString( imageUrl );
		pOutParcel.writeString( wideThumbnail );
		pOutParcel.writeString( location );
		pOutParcel.writeString( locationPlaceType );
		pOutParcel.writeString( locationPlaceId );
		pOutParcel.writeString( parentWid );
		pOutParcel.writeString( text );
		pOutParcel.writeInt( clientRendered ? 1 : 0 );
		pOutParcel.writeInt( textOffsetY );
		pOutParcel.writeString( createImageUrl );
		pOutParcel.writeString( searchTerm );
		pOutParcel.writeInt( selectedImage );
		pOutParcel.writeString( imageSource );
		pOutParcel.writeString( createFont );
		pOutParcel.writeInt( hearts );
		pOutParcel.writeInt( replies );
		pOutParcel.writeInt( viewCount );
		pOutParcel.writeInt( retryCount );
		pOutParcel.writeDouble( geoLat );
		pOutParcel.writeDouble( geoLon );
		pOutParcel.writeInt( flagged ? 1 : 0 );
		pOutParcel.writeInt( popular ? 1 : 0 );
		pOutParcel.writeInt( myFeed ? 1 : 0 );
		pOutParcel.writeInt( bestOf ? 1 : 0 );
		pOutParcel.writeInt( nearby ? 1 : 0 );
		pOutParcel.writeInt( latest ? 1 : 0 );
		pOutParcel.writeInt( featured ? 1 : 0 );
		pOutParcel.writeInt( mine ? 1 : 0 );
		pOutParcel.writeInt( hearted ? 1 : 0 );
		pOutParcel.writeInt( related ? 1 : 0 );
		pOutParcel.writeString( story );
		pOutParcel.writeDouble( popularity );
		pOutParcel.writeDouble( distance );
		pOutParcel.writeDouble( score );
		pOutParcel.writeString( groups );
		pOutParcel.writeString( topic );
		pOutParcel.writeInt( featuredFlag ? 1 : 0 );
		pOutParcel.writeString( places );
		pOutParcel.writeString( relatedWid );
		pOutParcel.writeLong( sort );
		pOutParcel.writeLong( popularSort );
		pOutParcel.writeLong( myFeedSort );
		pOutParcel.writeLong( bestOfSort );
		pOutParcel.writeLong( nearbySort );
		pOutParcel.writeLong( featuredSort );
		pOutParcel.writeLong( latestSort );
		pOutParcel.writeLong( topicSort );
		pOutParcel.writeLong( repliesSort );
		pOutParcel.writeLong( poiSort );
		pOutParcel.writeLong( storySort );
		pOutParcel.writeString( type );
		pOutParcel.writeString( buttonText );
		pOutParcel.writeString( title );
		pOutParcel.writeString( cardColor );
		pOutParcel.writeString( cardSettingsField );
		pOutParcel.writeString( emojiUrl );
		pOutParcel.writeInt( originalPoster ? 1 : 0 );
		pOutParcel.writeString( remoteAttachmentUrl );
		pOutParcel.writeString( localAttachmentPath );
		pOutParcel.writeString( recType );
		pOutParcel.writeString( recommenderName );
		pOutParcel.writeString( groupName );
		pOutParcel.writeString( crossedPathsValue );
		pOutParcel.writeString( nearbyDistanceValue );
		pOutParcel.writeString( nearbyDistanceUnit );
		pOutParcel.writeString( displayValue );
		pOutParcel.writeString( displayUnit );
		pOutParcel.writeString( geohash );
		pOutParcel.writeString( geoTitle );
		pOutParcel.writeLong( crossedPathsTs );
		pOutParcel.writeInt( newCrossedPaths ? 1 : 0 );
		pOutParcel.writeInt( allowInCrossedPaths ? 1 : 0 );
		pOutParcel.writeString( placeId );
		pOutParcel.writeString( placeName );
		pOutParcel.writeString( placeSource );
		pOutParcel.writeString( placeType );
		pOutParcel.writeString( toPlaceId );
		pOutParcel.writeString( toPlaceDisplayName );
		pOutParcel.writeString( toPlaceType );
		pOutParcel.writeString( toPlaceSubtype );
		pOutParcel.writeString( toPlaceImageUrlBrowser );
		pOutParcel.writeString( toPlaceImageUrlList );
		pOutParcel.writeString( toPlaceImageUrlHome );
		pOutParcel.writeString( fromPlaceId );
		pOutParcel.writeString( fromPlaceDisplayName );
		pOutParcel.writeInt( cellType.ordinal() );
		pOutParcel.writeString( cardJsonString );
		pOutParcel.writeString( extraString );
		pOutParcel.writeInt( internalId );
		pOutParcel.writeInt( video ? 1 : 0 );
		pOutParcel.writeString( videoUrl );
		pOutParcel.writeString( mockVideoUrl );
		pOutParcel.writeInt( ad ? 1 : 0 );
        pOutParcel.writeString( poi );

        pOutParcel.writeString( repliesList );
        pOutParcel.writeString( recommender );
        pOutParcel.writeString( replyOneNickname );
        pOutParcel.writeString( replyTwoNickname );
        pOutParcel.writeString( replyOneText );
        pOutParcel.writeString( replyTwoText );
        pOutParcel.writeString( inStories );
		pOutParcel.writeString( displayFormat );
		pOutParcel.writeInt( hideRelated ? 1 : 0 );
		pOutParcel.writeInt( hideReplies ? 1 : 0 );
		pOutParcel.writeInt( hideLocation ? 1 : 0 );
		pOutParcel.writeString( poiSubtitle );
		pOutParcel.writeString( poiColor );
		pOutParcel.writeString( poiDescription );
	}
	@Override
	public int describeContents(){
		// No file descriptors are written into the parcel, so 0 is returned.
		return( 0 );
	}
	/**
	 * Required by the Parcelable contract. createFromParcel hands the parcel to the Parcel
	 * constructor, and newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<W> CREATOR = new Parcelable.Creator<W>()
	{
		@Override
		public W createFromParcel( Parcel inParcel )
		{
			return( new W( inParcel ) );
		}
		
		@Override
		public W[] newArray( int size )
		{
			return( new W[size] );
		}
	};

	public void saveToDb() {
		ensureInternalId(); // first ensure the internal id is set so toContentValues has it

		// Writes the full row on the calling thread, unlike the heart and reply methods, which use
		// UpdateTask.
		WhisperDataAccess.updateWhisper( Whisper.getAppContext(), this, toContentValues() );

	}

	// Stores the server-assigned wid on the row found by internal id
	public int assignWid( String newWid ) throws IOException {
		int updated;
		if ( wid == null ) {
			wid = newWid;
			updated = Whisper.getAppContext().getContentResolver()
					.update( Uri.withAppendedPath( WhisperColumns.URI_WID_IID, String.valueOf( getInternalId() ) ), toContentValues(), null, null );
		}
		else {
			updated = 0;
		}
		// A W that already had a wid, or an update that matched no row, ends in IOException. In
		// the second case the field keeps the new wid.
		if ( updated == 0 ) {
			throw new IOException( "Failed to find a whisper in the DB to add this WID to" );
		}
		return updated;
	}
	/**
	 * Serves TimestampComparator.Sortable with the same value compareTo uses.
	 */
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * Serves SortComparator.Sortable with the sort field.
	 */
	@Override
	public long getSort() {
		return sort;
	}
	/**
	 * Returns the picture file, first copying it from the private cache when it does not exist
	 * yet. For own whispers a local image is preferred when WUtil.hasLocalImage reports one. A
	 * missing source throws IOException, and an existing picture file is returned without any
	 * copy.
	 */
	public File getCachedFile( ) throws IOException {
		File pictureFile = WUtil.getWhisperPictureFile( this );
		if ( pictureFile.exists() == false ) {
			File localFile;
			if ( mine ) {
				if ( WUtil.hasLocalImage( this ) ) {
					localFile = WUtil.getWhisperImageFile( this );
				}
				else {
					localFile = WUtil.getWhisperFile( this );
				}
			}
			else {
				localFile = WUtil.getWhisperFile( this );
			}
			if ( localFile.exists() == false ) {
				throw new IOException( "Did not find file in private cache" );
			}
			WUtil.copyFile( localFile, pictureFile );
		}
		return( pictureFile );
	}

	public WFeed toPoiFeed() {
		// Builds a WPoi feed from the "to" place fields and their three image URLs. The feed is
		// marked loading and asked to refresh its subscription before it is returned.
		WFeed wf = new WFeed( WType.WPoi, toPlaceId, toPlaceType, toPlaceDisplayName );
		wf.setHomeImageUrl( toPlaceImageUrlHome );
		wf.setListImageUrl( toPlaceImageUrlList );
		wf.setBrowserImageUrl( toPlaceImageUrlBrowser );
		wf.setLoading( true );
		wf.refreshSubscription();
		return wf;
	}

	/**
	 * @return the image url with "-wm" inserted before its extension, or null if there is no such url
	 */
	public String getWatermarkUrl() {
		// Splits at the last dot. a/b.c.jpg becomes a/b.c-wm.jpg. A URL with no dot, or an empty
		// or null one, yields null.
		if ( (this.imageUrl == null) || (this.imageUrl.isEmpty()) || (!this.imageUrl.contains(".")) )
			return null;
		return (this.imageUrl.substring( 0, this.imageUrl.lastIndexOf('.') ) + "-wm" +
				this.imageUrl.substring( this.imageUrl.lastIndexOf('.') )
				);
	}
	public boolean isLocationHidden() {
		// Reflects the hide_location flag from JSON or a parcel; rows do not keep it.
		return hideLocation;
	}

	public boolean hasParent() {
		// null, "" and the literal "undefined" all count as no parent.
		return this.parentWid != null && !this.parentWid.equals("") && !this.parentWid.equals("undefined");
	}

	@Override
	public String toString() {
		// Returns the same JSON toJSONObject builds, so logging a W shows its outgoing form.
		return toJSONObject().toString();
	}

	/**
	 * The wid key holds relatedWid, relwid holds this whisper's wid, and relsort takes sort. A
	 * null id leaves its key out.
	 */
	public ContentValues getRelatedContentValues() {
		ContentValues cv = new ContentValues();
		if ( relatedWid != null )
			cv.put( "wid", relatedWid );
		if ( wid != null )
			cv.put( WhisperColumns.COL_RELWID, wid );
		cv.put( "relsort", sort );
		return cv;
	}
	
	/**
	 * Updates the count and hearted in memory at once, then writes hearts and h=1 on a background
	 * thread. The object stays in CACHE, so cached readers see the change before the write
	 * completes.
	 */
	public void incrementHearts() {
		hearts++;
		this.hearted = true;
		ContentValues cv = new ContentValues();
		cv.put( WhisperColumns.COL_HEARTS, hearts );
		cv.put( WhisperColumns.COL_H, 1 );
		new UpdateTask().execute( this, cv );
	}
	
	/**
	 * Removes the wid from CACHE because fromCursor never clears a cached hearted flag. The next
	 * fromCursor read builds a new W from the row that has h set to 0.
	 */
	public void decrementHearts() {
		hearts--;
		this.hearted = false;
		ContentValues cv = new ContentValues();
		cv.put( WhisperColumns.COL_HEARTS, hearts );
		cv.put( WhisperColumns.COL_H, 0 );
		CACHE.remove(wid);
		new UpdateTask().execute( this, cv );
	}
	
	/**
	 * Only the count changes. repliesList and the reply summary fields are left as they are.
	 */
	public void incrementReplies() {
		replies++;
		ContentValues cv = new ContentValues();
		cv.put( WhisperColumns.COL_REPLIES, replies );
		new UpdateTask().execute( this, cv );
	}

	/**
	 * A non-static inner task. Its parameters are positional: index 0 is the W and index 1 is the
	 * ContentValues. execute() runs on AsyncTask's default serial executor, while runOnThreadPool
	 * uses the shared thread pool.
	 */
	private class UpdateTask extends AsyncTask<Object, Void, Void>{
		@Override
		protected Void doInBackground( Object... pParams ){
			WhisperDataAccess.updateWhisper( Whisper.getAppContext(), (W)pParams[0], (ContentValues)pParams[1] );
			return( null );
		}
		@SuppressLint("NewApi")
		public void runOnThreadPool( Object... pParams ){
			executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, pParams );
		}
	}

}
