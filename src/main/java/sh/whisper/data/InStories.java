/*
 * Copies an in-stories JSON object into final string fields using optString, so a missing key
 * gives an empty string instead of an exception.
 */
package sh.whisper.data;

import org.json.JSONObject;

public class InStories {
    public final String inStoriesId;
    public final String inStoriesDisplayName;
    public final String inStoriesShareUrl;
    public final String inStoriesIconUrl;
    public final String inStoriesFeedType;
    public final String inStoriesSource;

    /**
     * The argument must be non-null. Each field is read on its own, so the JSON may carry extra
     * keys without effect.
     */
    public InStories(JSONObject inStoriesJson) {
        inStoriesIconUrl = inStoriesJson.optString("icon_url");
        inStoriesShareUrl = inStoriesJson.optString("url");
        inStoriesDisplayName = inStoriesJson.optString("displayname");
        inStoriesFeedType = inStoriesJson.optString("feed_type");
        inStoriesSource = inStoriesJson.optString("source");
        inStoriesId = inStoriesJson.optString("id");
    }
}
