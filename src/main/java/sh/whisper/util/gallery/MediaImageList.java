/*
 * Lists a MediaStore image collection newest first. Only the _ID column is queried, and each
 * image's Uri is built from the collection Uri and the row id. The cursor is opened in the
 * constructor and read by position until close().
 */
package sh.whisper.util.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * The device's images from a MediaStore collection, newest first, read through one cursor that
 * stays open until close().
 */
public class MediaImageList {

    /** One image of the list. */
    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private final Uri baseUri;
    private Cursor cursor;

    public MediaImageList(ContentResolver resolver, Uri baseUri) {
        this.baseUri = baseUri;
        // The resolver can return a null cursor. getCount and getImageAt then treat the list as
        // empty.
        cursor = resolver.query(baseUri, new String[]{BaseColumns._ID}, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
    }

    public int getCount() {
        // Once the list is closed, or if the query failed, the count is 0.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    public Image getImageAt(int position) {
        // A position outside 0..getCount()-1 makes moveToPosition fail, so this returns null
        // instead of throwing.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        // Column 0 is _ID, the only one queried. For example id 42 gives the collection Uri with
        // /42 appended.
        return new Image(ContentUris.withAppendedId(baseUri, cursor.getLong(0)));
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            // Setting the field to null makes a second close() do nothing.
            cursor = null;
        }
    }
}
