/*
 * Represents a subscribed feed as its feed id plus a flag for whether a promote reminder has been
 * shown, read from a cursor row or a Parcel and written back to a Parcel. FeedColumns names the
 * two columns and derives their cursor indices from the projection order. toContentValues builds
 * the row stored for a new subscription.
 */
package sh.whisper.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.Arrays;
import java.util.List;

public class WSubscribedFeed implements Parcelable {
    /**
     * Lets the Parcelable framework rebuild instances through the Parcel constructor.
     */
    public static final Creator<WSubscribedFeed> CREATOR = new Creator<WSubscribedFeed>() {
        @Override
        public WSubscribedFeed createFromParcel(Parcel in) {
            return new WSubscribedFeed(in);
        }

        @Override
        public WSubscribedFeed[] newArray(int size) {
            return new WSubscribedFeed[size];
        }
    };
    private String feedId;
    private boolean hasShownPromoteReminder;

    public static class FeedColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://sh.whisper/subscribed_feeds");
        public static final int FEED_ID_INDEX;
        public static final String FEED_ID_COLUMN = "feed_id";
        public static final String PROMOTE_REMINDER_COLUMN = "has_shown_promote_reminder";
        public static final String[] PROJECTION = {FEED_ID_COLUMN, PROMOTE_REMINDER_COLUMN};
        private static final List<String> PROJECTION_LIST = Arrays.asList(PROJECTION);
        public static final int PROMOTE_REMINDER_INDEX;

        static {
            // Indices come from each column's position in PROJECTION, 0 for feed_id and 1 for
            // has_shown_promote_reminder, so a cursor passed to the constructor must be queried
            // with PROJECTION.
            FEED_ID_INDEX = PROJECTION_LIST.indexOf(FEED_ID_COLUMN);
            PROMOTE_REMINDER_INDEX = PROJECTION_LIST.indexOf(PROMOTE_REMINDER_COLUMN);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ContentValues toContentValues(WFeed feed) {
        ContentValues values = new ContentValues();
        values.put("feed_id", feed.getFeedKey());
        // A new subscription row always starts with the reminder flag at 0, that is, not shown.
        values.put("has_shown_promote_reminder", Integer.valueOf(0));
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and then the flag as 1 or 0; the Parcel constructor reads them back in
        // this same order.
        dest.writeString(this.feedId);
        dest.writeInt(this.hasShownPromoteReminder ? 1 : 0);
    }

    public WSubscribedFeed(Cursor c) {
        this.feedId = c.getString(FeedColumns.FEED_ID_INDEX);
        // Only a stored value of exactly 1 counts as shown; 0 or any other number reads as false.
        this.hasShownPromoteReminder = c.getInt(FeedColumns.PROMOTE_REMINDER_INDEX) == 1;
    }

    public WSubscribedFeed(Parcel in) {
        this.feedId = in.readString();
        this.hasShownPromoteReminder = in.readInt() == 1;
    }
}
