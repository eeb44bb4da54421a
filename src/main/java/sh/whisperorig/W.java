/*
 * Holds one whisper's fields and converts them between a database cursor row, a server JSON
 * object, a Parcel, and ContentValues for writes. Rows read through w(Cursor) go through the
 * shared static LRU cache keyed by wid, so one object is reused per wid and its counters and flags
 * are refreshed from each new row. contentValues builds a full row for storage, while diff builds
 * a partial update whose values come from a newer copy of the same wid. Columns names the columns
 * and content URIs, and defines the query projection whose order fixes the *_INDEX constants that
 * the cursor readers use by position. internal_id is a locally generated key that lets a row be
 * found before it has a wid, which saveNewWid later fills in.
 */
package sh.whisperorig;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.R;
import sh.whisper.Whisper;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.util.Logger2;
import sh.whisper.util.WUtil;

/**
 * Data container for a whisper.
 */
public class W implements Parcelable, Comparable<W> {

    public static enum WType {WActivity, WPopular, WNearby, WLatest, WFeatured, WHearts, WMine, WTopic, WFollowing, WRelated, WGroup, WSchool};
    /**
     * Locally generated row key, where 0 means unset; contentValues and diff leave it out when 0.
     * The cursor and Parcel constructors copy it as stored, and the no-arg constructor assigns a
     * fresh one.
     */
    private int internal_id = 0;

    /** In-memory cache of whispers, keyed by wid. **/
    public static final LruCache<String, W> wcache = new LruCache<String, W>(256*1024) {
        // Every entry is charged a flat 512 units against the 256*1024 budget, so the cache holds
        // at most 512 whispers before evicting the least recently used, whatever their real size.
        @Override
        public int sizeOf(String key, W value) {
          return 512; //approximate, since the actual mem usage will depend on image/parent/name length tc
        }
    };
    
    
    /** CDN_URL: used to show thumbnails ***/
    public static final String CDN_URL = "https://cdn.whisper.sh/";

    /**
     * Server id, null until assigned: rows with a null wid bypass wcache, valid() tests it, and
     * saveNewWid only fills it while it is null.
     */
    public String wid;
    public String parent;
    public String user;
    public String puid;
    public String imageUrl;
    public String text;
    /**
     * The no-arg constructor sets this from System.currentTimeMillis(), compareTo orders on it,
     * and contentValues writes it only when positive.
     */
    public long ts;
    public int replies;
    public int hearts;
    public String locName;
    public String locType;
    public String locId;
    /**
     * Feed membership flags, each stored as 1 under a single-letter column; a cache merge in
     * w(Cursor) can turn them on but never off.
     */
    public boolean isPopular;
    public boolean isNearby;
    public boolean isLatest;
    public boolean isFeatured;
    public boolean isMine;
    public boolean isHeart;
    /**
     * Held as a string and stored in column t; cursor reads and cache merges overwrite it as-is,
     * including with null.
     */
    public String isTopic;
    public boolean isFollowing;

    /**
     * The JSON constructor fills this from the same "sort" key as sort, read as a double;
     * NEARBY_SORT_ORDER sorts ascending on it.
     */
    public double score;
    public long sort;
    public double distance;
    public double lat;
    public String feeds;
    public double lon;
    public double popularity;

    /**
     * Unlike the other flags, a cache merge copies this straight from the row, so it can go back
     * to false.
     */
    public boolean needRetry;
    /** bracketed list of "id:name" pairs of the displayed places */
    public String places;

    public String relwid;

	/**
	 * Card descriptors; contentValues stores a null cardType as an empty string.
	 */
	public String cardType;
	public String cardButton;
	public String cardTitle;

	/**
	 * Treats both null and the empty string as regular, so it accepts the "" that contentValues
	 * stores for a missing card type.
	 */
	public static boolean isRegular(final String type) {
		return type == null || (type.equals(""));
	}

    /**
     * Each card test compares against a fixed literal and returns false for null.
     */
    public static boolean isTurboshare(final String type) {
		return type != null && type.equals("turboshare");
	}

    public static boolean isCreateCard(final String type) {
        return type != null && type.equals("create");
    }

	public static boolean isFeedCard(final String type) {
		return type != null && type.equals("turboshare");
	}

	public static boolean isJoinCard(final String type) {
		return type != null && type.equals("join_group");
	}

	public static boolean isPlaceCard(final String type) {
		return type != null && type.equals("turboshare");
	}

    /**
     * Builds a CDN thumbnail address from the wid alone, e.g. wid abc gives CDN_URL followed by
     * abc-retina-thumbnail-large.jpg; thumburl falls back to this when there is no image URL.
     */
    public static String makeThumbUrl(final String wid) {
        return CDN_URL + wid + "-retina-thumbnail-large.jpg";
    }
    
    private void checkAndSetInternalId() {
    	if (getInternalId() == 0)
    		setInternalId();
    }
    /**
     * Overwrites any existing id with the value from WUtil.randomAboveMinimum(1);
     * checkAndSetInternalId calls it only when the id is still 0.
     */
    private void setInternalId() {
    	internal_id = WUtil.randomAboveMinimum(1);
    }
    
    /**
     * Reads every field by position, so the cursor must come from a query with W_QUERY_COLUMNS or
     * a projection that begins with the same columns in the same order. locType and locId have no
     * column and stay null.
     */
    public W(Cursor w) {
    	this.wid = w.getString(Columns.ID_INDEX);
        this.puid = w.getString(Columns.PUID_INDEX);
        this.user = w.getString(Columns.USER_INDEX);
        this.ts = w.getLong(Columns.TIMESTAMP_INDEX);
        this.imageUrl = w.getString(Columns.IMAGE_INDEX);
        this.locName = w.getString(Columns.LOCATION_INDEX);
        this.parent = w.getString(Columns.PARENT_INDEX);
        this.hearts = w.getInt(Columns.HEARTS_INDEX);
        this.replies = w.getInt(Columns.REPLIES_INDEX);
        this.text = w.getString(Columns.TEXT_INDEX);
        this.lat = w.getDouble(Columns.LATITUDE_INDEX);
        this.lon = w.getDouble(Columns.LONGITUDE_INDEX);
        // An integer flag is true only for exactly 1; any other value gives false.
        this.isPopular = w.getInt(Columns.IS_POPULAR_INDEX) == 1 ? true : false;
        this.isNearby = w.getInt(Columns.IS_NEARBY_INDEX) == 1 ? true : false;
        this.isLatest = w.getInt(Columns.IS_LATEST_INDEX) == 1 ? true : false;
        this.isFeatured = w.getInt(Columns.IS_FEATURED_INDEX) == 1 ? true : false;
        this.isMine = w.getInt(Columns.IS_MINE_INDEX) == 1 ? true : false;
        this.isHeart = w.getInt(Columns.IS_HEART_INDEX) == 1 ? true : false;
        this.popularity = w.getDouble(Columns.POPULARITY_INDEX);
        this.distance = w.getDouble(Columns.DISTANCE_INDEX);
        this.score = w.getDouble(Columns.SCORE_INDEX);
        this.needRetry = w.getInt(Columns.NEED_RETRY_INDEX) == 1;
        this.feeds = w.getString(Columns.GROUPS_INDEX);
        this.isTopic = w.getString(Columns.IS_TOPIC_INDEX);
        this.isFollowing = w.getInt(Columns.IS_FOLLOWING_INDEX) == 1;
        this.places = w.getString(Columns.PLACES_INDEX);
        this.relwid = w.getString(Columns.RELWID_INDEX);
        this.sort = w.getLong(Columns.SORT_INDEX);

		this.cardType = w.getString(Columns.CARD_TYPE_INDEX);
		this.cardButton = w.getString(Columns.CARD_BUTTON_INDEX);
		this.cardTitle = w.getString(Columns.CARD_TITLE_INDEX);
		// A stored 0 is kept, so a row written without an internal id yields an object without
		// one.
		this.internal_id = w.getInt(Columns.INTERNAL_ID_INDEX);
    }

    /**
     * Check wcache for wid.
     * If not, add new entry. If so, populate live
     * fields from given @param w
     * 
     * @param w
     * @return Whisper
     * 
     */
    public static W w(Cursor w) {
        
        if (w.getString(Columns.ID_INDEX) == null) //rows without an id are not cached
        {
            return new W(w);
        }
        
        // A cached copy wins so every holder of this wid shares one object; only a miss builds and
        // caches a new one.
        W t = wcache.get(w.getString(Columns.ID_INDEX));
        if (t == null) {
            t = new W(w);
            wcache.put(t.wid, t);
        }
        else {
            // Refreshes the counters and ranking values from the row; text, image, location and
            // author fields keep their cached values.
            t.hearts = w.getInt(Columns.HEARTS_INDEX);
            t.replies = w.getInt(Columns.REPLIES_INDEX);
            t.popularity = w.getDouble(Columns.POPULARITY_INDEX);
            t.distance = w.getDouble(Columns.DISTANCE_INDEX);
            t.score = w.getDouble(Columns.SCORE_INDEX);

            // Flags are OR-ed in: a row with 1 turns a flag on, but a row from another feed with 0
            // leaves an earlier true, so one cached object keeps membership in several feeds.
            t.isPopular = (w.getInt(Columns.IS_POPULAR_INDEX) == 1 ? true
                    : t.isPopular);
            t.isNearby = (w.getInt(Columns.IS_NEARBY_INDEX) == 1 ? true
                    : t.isNearby);
            t.isLatest = (w.getInt(Columns.IS_LATEST_INDEX) == 1 ? true
                    : t.isLatest);
            t.isFeatured = (w.getInt(Columns.IS_FEATURED_INDEX) == 1 ? true
                    : t.isFeatured);
            t.isMine = (w.getInt(Columns.IS_MINE_INDEX) == 1 ? true : t.isMine);
            t.isHeart = (w.getInt(Columns.IS_HEART_INDEX) == 1 ? true : t.isHeart);
            // These string and sort fields are replaced outright, including with null.
            t.isTopic = w.getString(Columns.IS_TOPIC_INDEX);
            t.isFollowing = (w.getInt(Columns.IS_FOLLOWING_INDEX) == 1 ? true : t.isFollowing);
            t.needRetry = (w.getInt(Columns.NEED_RETRY_INDEX) == 1 ? true : false);
            t.feeds = w.getString(Columns.GROUPS_INDEX);
            t.places = w.getString(Columns.PLACES_INDEX);
            t.relwid = w.getString(Columns.RELWID_INDEX);
            t.sort = w.getLong(Columns.SORT_INDEX);
            // Overwrites the cached internal id, even with 0 when the row has none.
            t.internal_id = w.getInt(Columns.INTERNAL_ID_INDEX);
        }

        return t;
    }
   
    /**
     * Useful for applying updates to DB from a given whisper.
     * 
     * @return the column values to store for this whisper
     */
    public ContentValues contentValues() {
        // Keys are literal column names matching Columns, and "_id" carries the wid.
        ContentValues v = new ContentValues();
        v.put("_id", this.wid);
        v.put("puid", this.puid);
        v.put("user", this.user);
        v.put("url", this.imageUrl);
        
        // A non-positive ts is left out so an update keeps the stored time.
        if (this.ts > 0) {
            v.put("ts", Long.valueOf(this.ts));
        }
        
        v.put("location", this.locName);
        v.put("parent", this.parent);
        v.put("text", this.text);
        // Distance and score are written only for nearby items and only when nonzero, so a 0 never
        // overwrites a stored value.
        if (this.isNearby) {
            v.put("n", Integer.valueOf(1));
            if (this.distance != 0.0) v.put("distance", this.distance);
            if (this.score != 0.0) v.put("score", this.score);
        }
        
        v.put("hearts", Integer.valueOf(this.hearts));
        v.put("replies", Integer.valueOf(this.replies));;
        v.put("lat", Double.valueOf(this.lat));
        v.put("lon", Double.valueOf(this.lon));

        // Popularity is written for popular or featured items; the featured branch puts the same
        // key again with the same value.
        if (this.isPopular) {
            v.put("p", Integer.valueOf(1));
            v.put("popularity", this.popularity);
        }

        if (this.isLatest) v.put("l", Integer.valueOf(1));

        if (this.isFeatured) {
            v.put("f", Integer.valueOf(1));
            v.put("popularity", this.popularity); 
        }

        // Also marks the row as mine when puid matches the stored id from WhisperPreferences;
        // equals is called on puid, so puid must not be null when isMine is false.
        if (this.isMine || this.puid.equals(WhisperPreferences.getPuid())) v.put("m", Integer.valueOf(1));
        if (this.isHeart) v.put("h", Integer.valueOf(1));

        // retry is always written, so storing a whisper with needRetry false clears an earlier
        // retry mark.
        if (this.needRetry) v.put("retry", Integer.valueOf(1));
        else v.put("retry", Integer.valueOf(0));
        
        if (this.feeds != null) v.put("groups", this.feeds);
        
        if (this.isTopic != null) v.put("t", this.isTopic);
        
        // isFollowing writes 1 under "f", the same column name as IS_FEATURED.
        if (this.isFollowing) v.put("f", Integer.valueOf(1));
        
        if (this.places != null) v.put("places", this.places);
        if (this.relwid != null) v.put("relwid", this.relwid);
        
        v.put("sort", this.sort);

        v.put(Columns.CARD_TYPE, cardType == null?"":cardType);
        if (this.cardButton != null) v.put(Columns.CARD_BUTTON, cardButton);
        if (this.cardTitle != null) v.put(Columns.CARD_TITLE, cardTitle);

		// An unset id of 0 is left out so the stored internal id is not cleared.
		if (internal_id != 0)
			v.put(Columns.INTERNAL_ID, internal_id);
        return v;
    }
    
    /**
     * Compare two whisper entities. Useful to represent the minimal
     * DB update required to update whatever they represent. 
     * 
     * @param o, instance we're comparing with
     * @return contentValues object only containing the differences b/w this & o
     */
    public ContentValues diff(W o) {
        
        // Returns null instead of a map when either wid is null or they differ, so callers must
        // check for null before applying it.
        if (o.wid == null || this.wid == null) {
            Logger2.e("W", "Comparing null wids!");
            return null;
        }
        if (!o.wid.equals(this.wid)) {
            Logger2.e("W", "Comparing different W's! " + o.wid + " " + this.wid);
            return null;
        }
        
        ContentValues v = new ContentValues(); 
        
        // Values come from o, the newer copy; ts is written whenever positive, even if unchanged.
        if (o.ts > 0) v.put("ts", Long.valueOf(o.ts));
        
        // Only hearts, replies and sort are compared with this; every other field is included
        // whenever o has it set.
        if (o.hearts != this.hearts) {
            v.put("hearts", Integer.valueOf(o.hearts));
        }
        
        if (o.replies != this.replies) {
            v.put("replies", Integer.valueOf(o.replies));
        }
        
        // Flags are only ever written as 1, so a diff can add feed membership but never remove it.
        if (o.isPopular) {
            v.put("p", Integer.valueOf(1));
        }
        
        if (o.isNearby) {
            v.put("n", Integer.valueOf(1));
        }
        
        if (o.isLatest) {
            v.put("l", Integer.valueOf(1));
        }
        
        if (o.isFeatured) {
            v.put("f", Integer.valueOf(1));
        }
        
        if (o.isMine) {
            v.put("m", Integer.valueOf(1));
        }
        
        if (o.isHeart) {
            v.put("h", Integer.valueOf(1));
        }
        
        // Zero popularity and score are skipped, and distance is written only when strictly
        // positive.
        if (o.popularity != 0) {
            v.put("popularity", o.popularity);
        }

        if (o.score != 0) {
            v.put("score", o.score);
        }
        
        if (o.distance > 0) {
            v.put("distance", o.distance);
        }
        
        // retry is stored as a Boolean here, while contentValues stores it as an Integer 0 or 1.
        v.put("retry", Boolean.valueOf(o.needRetry));
        
        // groups and places are written whenever o holds a non-null value, changed or not.
        if (o.feeds == null) {
            if (this.feeds != null && o.feeds != null && !o.feeds.equals(this.feeds)) {
                v.put("groups", o.feeds);
            }
        }
        else {
            v.put("groups", o.feeds);
        }
        
        if (o.isTopic != null) v.put("t", o.isTopic);

        if (o.isFollowing) v.put("f", Integer.valueOf(1));
        
        if (o.places == null) {
            if (this.places != null && o.places != null && !o.places.equals(this.places)) {
                v.put("places", o.places);
            }
        }
        else {
            v.put("places", o.places);
        }
        
        if (o.relwid != null) 
            v.put("relwid", o.relwid);
        
        // sort is sent only when it differs from this copy.
        if (o.sort != this.sort) {
            v.put("sort", Long.valueOf(o.sort));
        }

        // Card fields are sent only when non-null on o, so a null never clears a stored value.
        if (o.cardType != null)
        	v.put(Columns.CARD_TYPE, o.cardType);
        if (o.cardButton != null)
        	v.put(Columns.CARD_BUTTON, o.cardButton);
        if (o.cardTitle != null)
        	v.put(Columns.CARD_TITLE, o.cardTitle);

        // o's internal_id is written only when it is set.
        if (o.internal_id != 0)
            v.put(Columns.INTERNAL_ID, o.internal_id);

        return v;
    }

    //Translates distance into a bucketed, localized description
    public String distanceText() {
        // Picks the smallest ceiling the distance fits: 7.3 gives 10 and exactly 5.0 gives 5,
        // since the first two bounds are inclusive and the rest exclusive, while 50 or more leaves
        // d at -1.
        int d = -1;
        if (this.distance <= 1.0)
            d = 1;
        else if (this.distance <= 5.0)
            d = 5;
        else if (this.distance < 10.0)
            d = 10;
        else if (this.distance < 15.0)
            d = 15;
        else if (this.distance < 20.0)
            d = 20;
        else if (this.distance < 25.0)
            d = 25;
        else if (this.distance < 30.0)
            d = 30;
        else if (this.distance < 40.0)
            d = 40;
        else if (this.distance < 50.0)
            d = 50;
        // d selects both the plural form and the number shown, e.g. 10 formats the plural string
        // with 10; otherwise the fixed far-away string from the application resources is returned.
        if (d > 0)
            return Whisper.getAppContext().getResources().getQuantityString(R.plurals.whisper_distance, d, d);
        else
            return  Whisper.getAppContext().getResources().getString(R.string.whisper_distance_far_away);
    }
    
    /**
     * Returns null when there is no image URL or it contains no dot.
     */
    public String getWatermarkedUrl() {
        if (this.imageUrl == null || this.imageUrl.isEmpty()
                || !this.imageUrl.contains("."))
            return null;

        // Inserts -wm before the last dot, e.g. .../abc.jpg becomes .../abc-wm.jpg.
        return this.imageUrl.substring(0, imageUrl.lastIndexOf('.'))
                + "-wm"
                + this.imageUrl.substring(this.imageUrl.lastIndexOf('.'));
    }
    
    /**
     * The literal "undefined" counts as no parent, alongside null and the empty string.
     */
    public boolean hasParent() {
        return (this.parent != null && !this.parent.equals("") && !this.parent.equals("undefined"));
    }

    /**
     * Assigns a server wid to a row stored before it had one, locating the row by internal id
     * under CONTENT_URI_INTERNAL_ID and rewriting all of its columns.
     */
    public int saveNewWid(String wid) throws IOException {
        int update;
        // If a wid is already set, no update is attempted, and the zero count below turns that
        // into an IOException.
        if (this.wid == null) {
            this.wid = wid;
            update = Whisper.getAppContext().getContentResolver()
                    .update(Uri.withAppendedPath(Columns.CONTENT_URI_INTERNAL_ID, String.valueOf(getInternalId())),
                    contentValues(), null, null);
        } else {
            update = 0;
        }
        // Zero rows affected, whether because wid was already set or no row has this internal id,
        // is reported as an IOException; in the second case this.wid stays assigned.
        if (update == 0) {
            throw new IOException("Failed to find a whisper in the DB to add this WID to");
        }
        return update;
    }

    /**
     * Prefers the image URL with every .jpg replaced, e.g. x/abc.jpg gives
     * x/abc-retina-thumbnail-large.jpg; otherwise it uses a CDN URL built from the wid, and
     * returns null when both are empty.
     */
    public String thumburl() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl.replace(".jpg", "-retina-thumbnail-large.jpg");
        }
        if (!TextUtils.isEmpty(wid)) {
            return makeThumbUrl(wid);
        }
        return null;
    }

    /**
     * Unlike the static isRegular, a null cardType returns false here; only an empty string
     * counts.
     */
    public boolean isRegular() {
        return cardType != null && cardType.equals("");
    }

    /**
     * Built from a server JSON object; the opt getters give "" for missing strings, 0 or false for
     * missing ints, longs and booleans, and NaN from optDouble, so absent fields never throw.
     */
    public W(JSONObject j) {

        this.wid = j.optString("wid");
        // Falls back to "id" when "wid" is missing or empty; a non-empty "wid" that differs from
        // "id" is kept.
        if (this.wid == null || wid.equals("") || j.optString("id").equals(this.wid)) this.wid = j.optString("id");
        this.puid = j.optString("puid");
        this.user = j.optString("nickname");
        this.ts = j.optLong("ts");
        this.imageUrl = j.optString("url");
        this.locName = j.optString("geo_title");
        this.parent = j.optString("in_reply_to");
        this.text = j.optString("text");
        this.hearts = j.optInt("me2");
        this.replies = j.optInt("replies");
        this.isMine = j.optBoolean("isMine");
        this.lat = j.optDouble("geo_lat");
        this.lon = j.optDouble("geo_lon");
        // score and sort both come from the "sort" key, read as a double and as a long.
        this.score = j.optDouble("sort");
        this.distance = j.optDouble("distance");
        this.popularity = j.optDouble("popularity");
        // Replaces the isMine value read from JSON with a comparison of puid against the stored
        // user id; optString never returns null, so equals is safe to call here.
        this.isMine = this.puid.equals(WhisperPreferences.getPuid());
        this.sort = j.optLong("sort");

		// Missing card keys give "", which the static isRegular treats as regular.
		cardType = j.optString("type");
		cardButton = j.optString("button_text");
		cardTitle = j.optString("title");

        try {
            // A missing or non-array "places" throws JSONException, caught below, and places stays
            // null.
            JSONArray topPlaces = j.getJSONArray("places");
            final int len = topPlaces.length();

            if (len > 0) {
                this.places = "[";
                for (int x = 0; x < len; x++) {
                    JSONObject e = topPlaces.getJSONObject(x);
                    // Only entries marked display are kept, as id:name pairs each followed by a
                    // comma.
                    if (e.optBoolean("display")) {
                        this.places += (e.optString("id") + ":"
                                + e.optString("name") + ",");
                    }
                }
                // Drops the last character, the trailing comma, then closes the bracket: displayed
                // entries 1/A and 2/B give [1:A,2:B]. With none displayed, cutting the last
                // character of "[" leaves "", which gets no bracket.
                this.places = this.places.substring(0, this.places.length() - 1);
                if (!this.places.equals(""))
                    this.places += "]";
            }
        } catch (JSONException e) {
            Logger2.d("WJasonParser", "JE" + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a new whisper stamped with the current time.
     */
    public W() {
        this.ts = System.currentTimeMillis();
		// A fresh internal id lets the new row be found later by saveNewWid before it has a wid.
		setInternalId();

        this.needRetry = false;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same position in
     * both.
     */
    public W(Parcel source) {
        this.wid = source.readString();
        this.puid = source.readString();
        this.user = source.readString();
        this.ts = source.readLong();
        this.imageUrl = source.readString();
        this.locName = source.readString();
        this.locType = source.readString();
        this.locId = source.readString();
        this.parent = source.readString();
        this.text = source.readString();
        this.hearts = source.readInt();
        this.replies = source.readInt();
        this.lat = source.readDouble();
        this.lon = source.readDouble();
        this.isPopular = (source.readInt() == 1);
        this.isNearby = (source.readInt() == 1);
        this.isLatest = (source.readInt() == 1);
        this.isFeatured = (source.readInt() == 1);
        this.isMine = (source.readInt() == 1);
        this.isHeart = (source.readInt() == 1);
        this.popularity = source.readDouble();
        this.distance = source.readDouble();
        this.score = source.readDouble();
        this.needRetry = (source.readInt() == 1);
        this.feeds = source.readString();
        this.isTopic = source.readString();
        this.isFollowing = (source.readInt() == 1);
        this.places = source.readString();
        this.relwid = source.readString();
        this.sort = source.readLong();

		this.cardType = source.readString();
		this.cardButton = source.readString();
		this.cardTitle = source.readString();
		this.internal_id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written, including locType and locId, which the cursor and JSON
        // constructors never set.
        dest.writeString(this.wid);
        dest.writeString(this.puid);
        dest.writeString(this.user);
        dest.writeLong(this.ts);
        dest.writeString(this.imageUrl);
        dest.writeString(this.locName);
        dest.writeString(this.locType);
        dest.writeString(this.locId);
        dest.writeString(this.parent);
        dest.writeString(this.text);
        dest.writeInt(this.hearts);
        dest.writeInt(this.replies);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeInt((this.isPopular ? 1 : 0));
        dest.writeInt((this.isNearby ? 1 : 0));
        dest.writeInt((this.isLatest ? 1 : 0));
        dest.writeInt((this.isFeatured ? 1 : 0));
        dest.writeInt((this.isMine ? 1 : 0));
        dest.writeInt((this.isHeart ? 1 : 0));
        dest.writeDouble(this.popularity);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.score);
        dest.writeInt(this.needRetry ? 1 : 0);
        dest.writeString(this.feeds);
        dest.writeString(this.isTopic);
        dest.writeInt(this.isFollowing ? 1 : 0);
        dest.writeString(this.places);
        dest.writeString(this.relwid);
        dest.writeLong(this.sort);

		dest.writeString(this.cardType);
		dest.writeString(this.cardButton);
		dest.writeString(this.cardTitle);
		dest.writeInt(this.internal_id);
    }

    /**
     * Required by Parcelable to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<W> CREATOR = 
	    new Parcelable.Creator<W>() {
        public W createFromParcel(Parcel in) {
            return new W(in);
        }

        public W[] newArray(int size) {
            return new W[size];
        }
    };
    
    @Override
    public int compareTo(W w) {
        // The arguments are swapped so sorting puts newer whispers first: this.ts 100 against w.ts
        // 200 gives a positive result, placing this after w.
        return Long.compare(w.ts, this.ts);
    }
    
    public int getInternalId() {
    	return internal_id;
    }
    
    /**
     * A whisper counts as valid once it has a wid, whatever its other fields hold.
     */
    public boolean valid() {
        return wid != null;
    }

    /*
     * Convenience class for accessing columns, so we need only
     * change one location in code when this changes.
     */
    public static class Columns implements BaseColumns {
        /**
         * The values are literal column names; contentValues and diff use the same literals
         * directly, so renaming one here means changing it there as well.
         */
        public static final String PUID = "puid";
        public static final String IMAGEURL = "url";
        public static final String USER = "user";
        public static final String TIMESTAMP = "ts";
        public static final String LOCATION = "location";
        public static final String PARENT = "parent";
        public static final String TEXT = "text";
        public static final String HEARTS = "hearts";
        public static final String REPLIES = "replies";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lon";
        public static final String IS_POPULAR = "p";
        public static final String IS_NEARBY = "n";
        public static final String IS_LATEST = "l";
        public static final String IS_FEATURED = "f";
        public static final String IS_MINE = "m";
        public static final String IS_HEART = "h";
        public static final String POPULARITY = "popularity";
        public static final String DISTANCE = "distance";
        public static final String SCORE = "score";
        public static final String NEED_RETRY = "retry";
        public static final String GROUPS = "groups";
        public static final String IS_TOPIC = "t";
        public static final String IS_FOLLOWING="f";
        public static final String PLACES = "places";
        public static final String RELWID = "relwid";
        public static final String SORT = "sort";


        /**
         * Card columns share their names with the JSON keys read by the JSON constructor.
         */
        public static final String CARD_TYPE = "type";
        public static final String CARD_BUTTON = "button_text";
        public static final String CARD_TITLE = "title";

		public static final String INTERNAL_ID = "internal_id";
        
        /**
         * Ready-made ORDER BY clauses, e.g. DEFAULT_SORT_ORDER is "ts desc"; nearby results sort
         * ascending by score.
         */
        public static final String DEFAULT_SORT_ORDER = TIMESTAMP + " " + "desc";
        public static final String POPULAR_SORT_ORDER = POPULARITY + " " + "desc";
        public static final String NEARBY_SORT_ORDER = SCORE + " " + "asc";
        public static final String SORT_SORT_ORDER = SORT + " " + "desc"; 


        /**
         * Each dn_ URI below mirrors one of these under a dn_ prefix, except w_prefs, which has no
         * dn_ counterpart.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper/w");
        public static final Uri CONTENT_URI_WIDS = Uri.parse("content://sh.whisper/w*");
        public static final Uri CONTENT_URI_NOT_FLAGGED = Uri.parse("content://sh.whisper/wf");
        public static final Uri CONTENT_URI_FLAG = Uri.parse("content://sh.whisper/f");
		/**
		 * saveNewWid appends the internal id to this URI to address a single row.
		 */
		public static final Uri CONTENT_URI_INTERNAL_ID = Uri.parse("content://sh.whisper/w_iid");
        public static final Uri CONTENT_URI_W_PREFS = Uri.parse("content://sh.whisper/w_prefs");

        public static final Uri CONTENT_URI_DN = Uri.parse("content://sh.whisper/dn_w");
        public static final Uri CONTENT_URI_WIDS_DN = Uri.parse("content://sh.whisper/dn_w*");
        public static final Uri CONTENT_URI_NOT_FLAGGED_DN = Uri.parse("content://sh.whisper/dn_wf");
        public static final Uri CONTENT_URI_FLAG_DN = Uri.parse("content://sh.whisper/dn_f");
		public static final Uri CONTENT_URI_INTERNAL_ID_DN = Uri.parse("content://sh.whisper/dn_w_iid");
        
        /**
         * Query projection; the *_INDEX constants below follow its order.
         */
        public static final String[] W_QUERY_COLUMNS = new String[] {
            _ID, PUID, USER, TIMESTAMP, IMAGEURL, LOCATION, PARENT, TEXT,
                HEARTS, REPLIES, LATITUDE, LONGITUDE,
                IS_POPULAR, IS_NEARBY, IS_LATEST, IS_FEATURED, IS_MINE, IS_HEART,
                POPULARITY, DISTANCE, SCORE, NEED_RETRY, IS_TOPIC, IS_FOLLOWING,
                PLACES, RELWID,
				CARD_TYPE, CARD_BUTTON, CARD_TITLE,
                GROUPS, INTERNAL_ID, SORT
        };
        /**
         * Same columns with fwid appended last, so every *_INDEX computed from W_QUERY_COLUMNS
         * still applies to cursors using this projection.
         */
        public static final String[] W_QUERY_COLUMNS_WITH_FWID = new String[] {
            _ID, PUID, USER, TIMESTAMP, IMAGEURL, LOCATION, PARENT, TEXT,
                HEARTS, REPLIES, LATITUDE, LONGITUDE,
                IS_POPULAR, IS_NEARBY, IS_LATEST, IS_FEATURED, IS_MINE, IS_HEART,
                POPULARITY, DISTANCE, SCORE, NEED_RETRY, IS_TOPIC, IS_FOLLOWING,
                PLACES,RELWID,
				CARD_TYPE, CARD_BUTTON, CARD_TITLE, 
		GROUPS, INTERNAL_ID, SORT, "fwid"
        };
        
        /**
         * Used only to look up positions; each *_INDEX is that column's position in
         * W_QUERY_COLUMNS, e.g. ID_INDEX is 0 and SORT_INDEX is 31.
         */
        private static final List<String> W_QUERY_COLUMNS_INDEXER = Arrays.asList(W_QUERY_COLUMNS);

        /**
         * Computed at class load from the array, so reordering W_QUERY_COLUMNS moves the indexes
         * with it, while a name absent from it gives -1.
         */
        public static final int ID_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(_ID);
        public static final int PUID_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(PUID);
        public static final int USER_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(USER);
        public static final int TIMESTAMP_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(TIMESTAMP);
        public static final int IMAGE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IMAGEURL);
        public static final int LOCATION_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(LOCATION);
        public static final int PARENT_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(PARENT);
        public static final int TEXT_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(TEXT);
        public static final int HEARTS_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(HEARTS);
        public static final int REPLIES_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(REPLIES);
        public static final int LATITUDE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(LATITUDE);
        public static final int LONGITUDE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(LONGITUDE);
        public static final int IS_POPULAR_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_POPULAR);
        public static final int IS_NEARBY_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_NEARBY);
        public static final int IS_LATEST_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_LATEST);
        public static final int IS_FEATURED_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_FEATURED);
        public static final int IS_MINE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_MINE);
        public static final int IS_HEART_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_HEART);
        public static final int POPULARITY_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(POPULARITY);
        public static final int DISTANCE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(DISTANCE);
        public static final int SCORE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(SCORE);
        public static final int NEED_RETRY_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(NEED_RETRY);
        public static final int IS_TOPIC_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_TOPIC);
        public static final int IS_FOLLOWING_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(IS_FOLLOWING);
        public static final int PLACES_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(PLACES);
        public static final int RELWID_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(RELWID);

        public static final int CARD_TYPE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(CARD_TYPE);
        public static final int CARD_BUTTON_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(CARD_BUTTON);
        public static final int CARD_TITLE_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(CARD_TITLE);

        public static final int GROUPS_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(GROUPS);
        public static final int INTERNAL_ID_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(INTERNAL_ID);
        public static final int SORT_INDEX = W_QUERY_COLUMNS_INDEXER.indexOf(SORT);
    }
}
