/*
 * Carries out device actions that an ad asks for, all through one Context: opening the calendar's
 * insert screen, opening a URL or video in another app, and handling a picture request. Each
 * public action first calls isSupported, which maps the feature to a permission check, so without
 * that permission the action does nothing. Calendar data goes from a JSON string through
 * convertJsonToCalendarParams and parseDate into intent extras. Parse errors and failures to start
 * an activity are caught and dropped, so callers never receive an error.
 */
package ai.brireno.medialabads2.ana.mraid;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AnaMraidNativeFeatureManager {
    enum NativeFeatures {
        SMS, TEL, CALENDAR, STORE_PICTURE, INLINE_VIDEO, VPAID, LOCATION
    }

    /**
     * MIME type for a single calendar event, set on the ACTION_INSERT intent so the calendar's
     * event editor handles it.
     */
    private static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

    /**
     * Two patterns tried in order, one without seconds and one with seconds, each ending in a
     * numeric zone offset; parseDate relies on this order.
     */
    private static final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mmZZZZZ";
    private static final String DATE_FORMAT_2 = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    AnaMraidNativeFeatureManager(Context context) {
        mContext = context;
    }

    private Context mContext;

    /**
     * Returns an empty map if the JSON is malformed or lacks any of description, start or end. A
     * start or end that neither pattern parses leaves a null Date, and the getTime call then
     * throws a NullPointerException, which this method does not catch; createCalendarEvent's
     * catch-all handles it.
     */
    private Map<String, Object> convertJsonToCalendarParams(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject params = new JSONObject(jsonString);
            if (params.has("description") && params.has("start") && params.has("end")) {
                map.put(CalendarContract.Events.TITLE, params.optString("description"));
                String startDateString = params.optString("start");
                Date startDate = parseDate(startDateString);
                // Times are stored as boxed Long milliseconds, which createCalendarEvent's
                // instanceof check relies on to add them as long extras.
                map.put(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                String endDateString = params.optString("end");
                Date endDate = parseDate(endDateString);
                map.put(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                String location = params.optString("location");
                // optString returns an empty string for a missing key, so the location is added
                // only when it is present and non-empty.
                if (!TextUtils.isEmpty(location)) {
                    map.put(CalendarContract.Events.EVENT_LOCATION, location);
                }
            }
        } catch (JSONException e) {
        }
        return map;
    }

    private void downloadImage(final String mediaUrl) {
        // An empty URL, a string that URI.create rejects, or a URI without a path all return early
        // and do nothing.
        if (TextUtils.isEmpty(mediaUrl)) {
            return;
        }
        URI uri;
        try {
            uri = URI.create(mediaUrl);
        } catch (IllegalArgumentException e) {
            return;
        }
        String uriPath = uri.getPath();
        if (uriPath == null) {
            return;
        }
        File file = new File(uriPath);
        // Keeps only the last path segment, so "/img/cat.png" gives "cat.png".
        String filename = file.getName();
        File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destinationFile = new File(storagePath, filename);
    }

    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * A string with seconds fails the first pattern at the point where the offset is expected, and
     * is then read by the second pattern. Returns null if neither pattern matches.
     */
    private Date parseDate(String dateString) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(DATE_FORMAT_1, Locale.US);
        Date date = null;
        try {
            date = sdf1.parse(dateString);
        } catch (ParseException e) {

        }
        if (date == null) {
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_2, Locale.US);
            try {
                date = sdf2.parse(dateString);
            } catch (ParseException e) {

            }
        }
        return date;
    }

    /**
     * Does nothing unless WRITE_CALENDAR is granted. The Integer branch is never reached with the
     * current map contents, because every value is either a Long or a String.
     */
    void createCalendarEvent(String eventJSON) {
        if (isSupported(NativeFeatures.CALENDAR)) {
            Intent intent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);
            try {
                Map<String, Object> params = convertJsonToCalendarParams(eventJSON);
                for (String key : params.keySet()) {
                    Object val = params.get(key);
                    if (val instanceof Long) {
                        intent.putExtra(key, ((Long) val).longValue());
                    } else {
                        if (val instanceof Integer) {
                            intent.putExtra(key, ((Integer) val).intValue());
                        } else {
                            intent.putExtra(key, (String) val);
                        }
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                // ignoring calendar exceptions to prevent crashes
            }
        }
    }

    /**
     * Each feature except INLINE_VIDEO depends on one runtime permission. VPAID and any other
     * unlisted feature fall through to the default and return false.
     */
    boolean isSupported(NativeFeatures feature) {
        switch(feature) {
            case SMS:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                return false;
            case TEL:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                return false;
            case CALENDAR:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                return false;
            case STORE_PICTURE:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // can write items to external storage publicly
                    return true;
                }
                return false;
            case INLINE_VIDEO:
                // assume that all Android devices can play video inline
                return true;
            case LOCATION:
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // can read location in a reasonable fashion
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    void playVideo(String mediaUrl) {
        if (isSupported(NativeFeatures.INLINE_VIDEO)) {
            runCommandInNewActivity(mediaUrl, "video/*");
        }
    }

    void runCommandInNewActivity(String url) {
        runCommandInNewActivity(url, null);
    }

    /**
     * The toast is shown before the URL is checked, so it appears even when downloadImage returns
     * early.
     */
    void storePicture(String imageUrl) {
        if (isSupported(NativeFeatures.STORE_PICTURE)) {
            Toast.makeText(mContext, "Downloading image to gallery...", Toast.LENGTH_SHORT).show();
            downloadImage(imageUrl);
        }
    }

    /**
     * A null or empty URL returns at once. With no content type, only the data URI is set and the
     * system resolves the type itself; otherwise the data and type are set together.
     */
    void runCommandInNewActivity(String url, String contentType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (TextUtils.isEmpty(contentType)) {
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), contentType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adds a boolean marker extra that a receiving activity can check.
        intent.putExtra("ana_url", true);

        // Any failure, such as no app being able to handle the URI, is swallowed.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
