/*
 * Turns app actions into named analytics events and hands them to a shared event tracker. Most
 * public helpers take plain arguments such as a whisper, a feed or some flags, pick which
 * properties apply, build BasicNameValuePair lists and route them through trackEvent. That
 * converts the pairs into Pair arrays and passes them to EventTracker.getInstance(). Super
 * properties and people properties go to that tracker and also to Whisper.wMetrics. The nested
 * Event and Property classes hold the event names and property keys that callers and helpers
 * share.
 */
package sh.whisper.tracking;

import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sh.whisper.WMetrics;
import sh.whisper.Whisper;
import sh.whisper.data.W;
import sh.whisper.data.WFeed;
import sh.whisper.eventtracker.EventTracker;

/**
 * Stateless holder of static helpers. No instance fields are read, so callers can use any helper
 * from anywhere without setup, and every call builds its own property arrays.
 */
public class WMixPanelTracker {
    private static final String logTag = "WMixPanelTracker";

    /**
     * Sends one event through the shared tracker after turning the pairs into Pair objects. With
     * no properties the varargs array is empty, so an array of length 0 goes on. If a caller
     * passes an explicit null array, toPairArray returns null and that null is what the tracker
     * receives. Each element must be non-null, because the converter calls getName on it.
     */
    public static void trackEvent(String eventName, BasicNameValuePair... eventProperties) {
        EventTracker.getInstance().trackEvent(eventName, toPairArray(eventProperties));
    }

    /**
     * Same conversion as trackEvent, but routed to the tracker's weaver-only entry point. None of
     * the other helpers here call it, so callers must pick this path themselves.
     */
    public static void trackEventWeaverOnly(String eventName, BasicNameValuePair... eventProperties) {
        EventTracker.getInstance().trackEventWeaverOnly(eventName, toPairArray(eventProperties));
    }

    /**
     * Registers properties that should travel with later events, in two places: the event tracker
     * first, then the wMetrics instance held by Whisper.
     */
    public static void registerSuperProperties(BasicNameValuePair... superProperties) {
        EventTracker.getInstance().registerSuperProperties(toPairArray(superProperties));
        // toPairArray is called a second time here, so the tracker and wMetrics each get their own
        // array rather than one shared array.
        Whisper.wMetrics.registerSuperProperties(toPairArray(superProperties));
    }

    /**
     * Mirror of registerSuperProperties. The names go unchanged to both sinks, in the same order,
     * so a property registered through both is also removed from both.
     */
    public static void unregisterSuperProperties(String... propertyNames) {
        EventTracker.getInstance().unregisterSuperProperties(propertyNames);
        Whisper.wMetrics.unregisterSuperProperties(propertyNames);
    }

    /**
     * Sends user-level properties to the event tracker as pairs, and to wMetrics' people object as
     * one JSON object built from the same pairs.
     */
    public static void setPeopleProperties(BasicNameValuePair... peopleProperties){
        EventTracker.getInstance().setPeopleProperties(toPairArray(peopleProperties));

        // The JSON object copies the same names and values as the pair array above, so both sinks
        // end up with matching people data.
        JSONObject jsonObject = new JSONObject();
        try {
            // The try wraps the whole loop, so if one put throws, any pairs after it are left out.
            // Pairs already put stay in the object, which is still sent below.
            for (BasicNameValuePair pair : peopleProperties) {
                jsonObject.put(pair.getName(), pair.getValue());
            }
        } catch (JSONException ex) {
            // A failed put is only logged to Crashlytics and is not rethrown. setPeopleProperties
            // still goes on to identify and set, using whatever the object holds.
            Crashlytics.logException(ex);
        }

        // identify is called with the current uid before set receives the object, so the people
        // data is handed over after the user has been identified.
        Whisper.wMetrics.getPeople().identify(Whisper.getCurrentUid());
        Whisper.wMetrics.getPeople().set(jsonObject);
    }

    /**
     *  animationMode 1 shares a whisper, 2 a poll, anything else the app
     */
    public static void trackShareEvent(String event, String service, int animationMode, W whisper, String shareFromDestination, String shareType, String sourceFeedName, String sourceFeedId) {
        // The list keeps insertion order, so the properties reach the tracker in the order added:
        // the five source and service entries first, then type details, then any strategy entries.
        ArrayList<BasicNameValuePair> keyValues = new ArrayList<>();
        keyValues.add(new BasicNameValuePair(Property.SOURCE, shareFromDestination));
        keyValues.add(new BasicNameValuePair(Property.SOURCE_TYPE, shareType));
        keyValues.add(new BasicNameValuePair(Property.SERVICE, service));
        keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
        keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
        // Both branches below add type "whisper" and the wid. The recommender name is added only
        // when it is non-empty. A mode of 1 or 2 with a null whisper falls through to "app".
        if(animationMode == 1 && whisper != null) {
            if(TextUtils.isEmpty(whisper.recommenderName)) {
                keyValues.add(new BasicNameValuePair(Property.TYPE, "whisper"));
                keyValues.add(new BasicNameValuePair(Property.WID, whisper.wid));
            } else {
                keyValues.add(new BasicNameValuePair(Property.TYPE, "whisper"));
                keyValues.add(new BasicNameValuePair(Property.WID, whisper.wid));
                keyValues.add(new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName));
            }
        } else if(animationMode == 2 && whisper != null) {
            // For a poll the whisper's wid is reported under the poll_id key, not under wid.
            keyValues.add(new BasicNameValuePair(Property.TYPE, "poll"));
            keyValues.add(new BasicNameValuePair(Property.POLL_ID, whisper.wid));
        } else {
            // Reached for any other mode, and for modes 1 and 2 when whisper is null. Only the
            // type "app" is added here.
            keyValues.add(new BasicNameValuePair(Property.TYPE, "app"));
        }
        // Only the Share Selection event gets the recommendation-strategy properties, and only
        // when a whisper exists. The same recommender value fills both the strategy key and
        // object_id. Example: Share Selection, mode 2 and a non-null whisper give 5 + 2 + 3 = 10
        // properties.
        if (Event.SHARE_SELECTION.equals(event) && null != whisper) {
            keyValues.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, whisper.recommender));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_ID, whisper.recommender));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
        }
        // toArray is given an array of exactly the list's size, so it fills and returns that array
        // with the entries in list order.
        trackEvent(event, keyValues.toArray(new BasicNameValuePair[keyValues.size()]));
    }

    /**
     * Story shares have fixed values: "story" for both type and source. Only the feed name, feed
     * id and service come from the caller.
     */
    public static void trackStoryShareEvent(String event, String service, String sourceFeedName, String sourceFeedId) {
        trackEvent(event,
                   new BasicNameValuePair(Property.TYPE, "story"),
                   new BasicNameValuePair(Property.SOURCE, "story"),
                   new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName),
                   new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId),
                   new BasicNameValuePair(Property.SERVICE, service));

    }

    /**
     * Feed shares take their type from the caller and always use the source "promote". Otherwise
     * this helper has the same shape as trackStoryShareEvent.
     */
    public static void trackFeedShareEvent(String event, String service, String type, String feedName, String feedId) {
        trackEvent(event,
                   new BasicNameValuePair(Property.TYPE, type),
                   new BasicNameValuePair(Property.SOURCE, "promote"),
                   new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
                   new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
                   new BasicNameValuePair(Property.SERVICE, service));
    }

    /**
     * Works out a feed id, a feed name and a favorite flag from the feed's type, then sends
     * Browser Opened. With a null feed, or a type not listed in the switch, both the id and the
     * name stay null and favorite is sent as "false".
     */
    public static void trackBrowserOpenedEvent(String wid, WFeed feed, String whisperLayout, String origin, String recommenderName) {
        String feedName = null;
        String feedId = null;
        // Only the WPoi case changes this, using the feed's subscription state, so every other
        // feed type reports "false".
        boolean favorite = false;
        if(null != feed) {
            switch (feed.getWType()) {
                // A story feed also replaces the caller's origin with "story", so for stories the
                // origin argument is ignored.
                case WStory:
                    feedId = feed.getFeedId();
                    feedName = feed.getFeedName();
                    origin = "story";
                    break;
                case WPoi:
                    feedId = feed.getFeedId();
                    feedName = feed.getFeedName();
                    favorite = feed.isSubscribed();
                    break;
                // These fixed feed types get literal ids and names in place of the feed's own
                // getters. For example, WMyFeed gives the id "my_feed" and the name "My Feed".
                case WPopular:
                    feedId = "popular";
                    feedName = "popular";
                    break;
                case WLatest:
                    feedId = "latest";
                    feedName = "latest";
                    break;
                case WNearby:
                    feedId = "nearby";
                    feedName = "nearby";
                    break;
                case WMyFeed:
                    feedId = "my_feed";
                    feedName = "My Feed";
                    break;
            }
        }

        // The two calls differ only by the recommender_name entry, which is sent only when it is
        // non-empty. In both calls the same feed id fills feed_id and source_feed_id, and the same
        // feed name fills feed_name and source_feed_name.
        if(!TextUtils.isEmpty(recommenderName)) {
            trackEvent(Event.BROWSER_OPENED,
                    new BasicNameValuePair(Property.WID, wid),
                    new BasicNameValuePair(Property.RECOMMENDER_NAME, recommenderName),
                    new BasicNameValuePair(Property.ORIGIN, origin),
                    new BasicNameValuePair(Property.FEED_ID, feedId),
                    new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
                    new BasicNameValuePair(Property.FEED_NAME, feedName),
                    new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
                    new BasicNameValuePair(Property.FAVORITE, String.valueOf(favorite)),
                    new BasicNameValuePair(Property.WHISPER_LAYOUT, whisperLayout));
        } else {
            // Same properties as the branch above, minus the recommender name, in the same order.
            trackEvent(Event.BROWSER_OPENED,
                    new BasicNameValuePair(Property.WID, wid),
                    new BasicNameValuePair(Property.ORIGIN, origin),
                    new BasicNameValuePair(Property.FEED_ID, feedId),
                    new BasicNameValuePair(Property.SOURCE_FEED_ID, feedId),
                    new BasicNameValuePair(Property.FEED_NAME, feedName),
                    new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
                    new BasicNameValuePair(Property.FAVORITE, String.valueOf(favorite)),
                    new BasicNameValuePair(Property.WHISPER_LAYOUT, whisperLayout));
        }
    }

    /**
     * Sends Delete Conversation with three properties. The source goes under source; feedId and
     * feedName go under the number and favorite keys as written.
     */
    public static void trackConversationDeleteEvent(String source, String feedId, String feedName) {
        trackEvent(Event.DELETE_CONVERSATION,
                new BasicNameValuePair(Property.SOURCE, source),
                new BasicNameValuePair(Property.NUMBER, feedId),
                new BasicNameValuePair(Property.FAVORITE, feedName));
    }

    /**
     * Maps a tab index to a label. 3 gives "Me", 2 "Chat", 1 "Discover". Any other value,
     * including 0, negatives and numbers above 3, keeps the default "Home".
     */
    public static void trackTabChangeEvent(int position){
        String name = "Home";
        if(position == 3){
            name = "Me";
        } else if (position == 2){
            name = "Chat";
        } else if (position == 1){
            name = "Discover";
        }
        trackEvent(Event.BOTTOM_BAR, new BasicNameValuePair(Property.NAME, name));
    }

    public static void trackBrowserMenuSelectionEvent(W whisper, String selection) {
        // A null whisper counts as having no parent, so the type becomes "Original" instead of the
        // call failing.
        boolean hasParent = null != whisper ? whisper.hasParent() : false;
        trackEvent(Event.BROWSER_MENU_SELECTION, new BasicNameValuePair(Property.TYPE, hasParent ? "Reply" : "Original"), new BasicNameValuePair(Property.SELECTION, selection));
    }

    public static void trackReplyBarImageSelection(String selection) {
        trackEvent(Event.REPLY_BAR_IMAGE_SELECTION, new BasicNameValuePair(Property.SELECTION, selection));
    }

    public static void trackPinResetEvent(String result) {
        trackEvent(Event.PIN_RESET, new BasicNameValuePair(Property.RESULT, result));
    }

    /**
     * The network type int is sent as its decimal string. For example, 1 becomes "1".
     */
    public static void trackSlowConnectivityPostEvent(int networkType, String status) {
        trackEvent(Event.SLOW_CONNECTIVITY_POST,
                new BasicNameValuePair(Property.NETWORK_TYPE, String.valueOf(networkType)),
                new BasicNameValuePair(Property.STATUS, status));
    }

    public static void trackInboxFilteredEvent(String selection) {
        trackEvent(Event.INBOX_FILTERED, new BasicNameValuePair(Property.SELECTION, selection));
    }

    public static void trackReplyBarImageTappedEvent(String state) {
        trackEvent(Event.REPLY_BAR_IMAGE_TAPPED, new BasicNameValuePair(Property.STATE, state));
    }

    public static void trackNearbyDistanceChangedEvent(String distance) {
        trackEvent(Event.NEARBY_DISTANCE_CHANGED, new BasicNameValuePair(Property.DISTANCE, distance));
    }

    /**
     * The uid is read from Whisper at call time rather than passed in. The type is "Image" when
     * isImage is true and "Message" otherwise.
     */
    public static void trackMessageFailedEvent(int responseCode, boolean isImage) {
        trackEvent(Event.MESSAGE_FAILED,
                new BasicNameValuePair(Property.UID, Whisper.getCurrentUid()),
                new BasicNameValuePair(Property.RESPONSE_CODE, String.valueOf(responseCode)),
                new BasicNameValuePair(Property.TYPE, isImage ? "Image" : "Message"));
    }

    /**
     *
     * @param heart true when heart, false when unheart
     */
    public static void trackHeartEvent(boolean heart, String origin, String whisperLayout, W whisper, String sourceFeedName, String sourceFeedId) {
        // With no whisper, nothing at all is sent, neither the heart nor the unheart event.
        if(null == whisper) return;
        // The same property building serves both events. Only the event name changes, plus the
        // strategy block below, which is added only for a heart.
        String eventName = heart ? Event.HEART : Event.UNHEART;
        ArrayList<BasicNameValuePair> keyValues = new ArrayList<>();
        keyValues.add(new BasicNameValuePair(Property.TYPE, whisper.hasParent() ? "Reply" : "Original"));
        keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName));
        keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId));
        keyValues.add(new BasicNameValuePair(Property.ORIGIN, origin));
        keyValues.add(new BasicNameValuePair(Property.WHISPER_LAYOUT, whisperLayout));
        // recommender_name is added only when the whisper has a non-empty recommender name, so the
        // property count varies by whisper.
        if(!TextUtils.isEmpty(whisper.recommenderName)) {
            keyValues.add(new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName));
        }
        // Only a heart gets the strategy triple; an unheart does not. Example: a heart on a
        // whisper with a recommender name gives 5 + 1 + 3 = 9 properties.
        if (heart) {
            keyValues.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, whisper.recommender));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_ID, whisper.recommender));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
        }
        trackEvent(eventName, keyValues.toArray(new BasicNameValuePair[keyValues.size()]));
    }

    /**
     * Builds three answers from the three flags. yes takes priority over rate, so rate only
     * matters when yes is false.
     */
    public static void trackAppRate(boolean love, boolean rate, boolean yes){
        String answer = love ? "Yes!" : "Not really";
        // The nested ternary picks a suffix. yes gives "_Yes"; otherwise rate gives "_Not now";
        // otherwise "_Never". Example: love = true, rate = false, yes = false gives the extra
        // value "Yes!_Never" and selected "No".
        String rateString = yes ? "_Yes" : rate ? "_Not now" : "_Never" ;
        // The love answer is computed again inline here with the same expression, so do_you_love
        // matches the first half of extra.
        trackEvent(Event.RATE_APP_PROMPT_DISMISSED,
                new BasicNameValuePair(Property.DO_YOU_LOVE_WHISPER, love ? "Yes!" : "Not really"),
                new BasicNameValuePair(Property.SELECTED, yes ? "Yes" : rate  ? "Not now" : "No"),
                new BasicNameValuePair(Property.EXTRA, answer + rateString));
    }

    /**
     * Sends nothing when the whisper is null. isReply comes from the caller and is not read from
     * the whisper.
     */
    public static void trackBrowserChatEvent(boolean isReply, W whisper, String feedName) {
        if(null == whisper) {
            return;
        }
        // The two calls differ only by whether recommender_name is included, which happens when
        // the whisper's recommender name is non-empty.
        if(!TextUtils.isEmpty(whisper.recommenderName)) {
            trackEvent(Event.BROWSER_CHAT,
                    new BasicNameValuePair(Property.WID, whisper.wid),
                    new BasicNameValuePair(Property.TYPE, isReply ? "Reply" : "Original"),
                    new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName),
                    new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName));
        } else {
            trackEvent(Event.BROWSER_CHAT,
                    new BasicNameValuePair(Property.WID, whisper.wid),
                    new BasicNameValuePair(Property.TYPE, isReply ? "Reply" : "Original"),
                    new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName));
        }
    }

    /**
     * The feed name is reported under the origin key. A null whisper sends nothing, even though
     * only its recommender name is read.
     */
    public static void trackFeedChatEvent(W whisper, String feedName) {
        if(null == whisper) {
            return;
        }
        // recommender_name is added only when it is non-empty, as in trackBrowserChatEvent.
        if(!TextUtils.isEmpty(whisper.recommenderName)) {
            trackEvent(Event.FEED_CHAT,
                    new BasicNameValuePair(Property.ORIGIN, feedName),
                    new BasicNameValuePair(Property.RECOMMENDER_NAME, whisper.recommenderName));
        } else {
            trackEvent(Event.FEED_CHAT,
                    new BasicNameValuePair(Property.ORIGIN, feedName));
        }
    }

    /**
     * Picks one of four property sets, checked in order. A card source type comes first, then a
     * non-empty feed name, then a non-empty source, then a basic fallback. Only the first match is
     * sent.
     */
    public static void trackCreateStartedEvent(String type, String source, String sourceType, String sourceTab, String cardId, String feedName) {
        // Calling equals on the constant is null-safe, so a null sourceType just skips this
        // branch. Only this branch includes the card id.
        if (Property.CARD.equals(sourceType)) {
            trackEvent(Event.CREATE_STARTED,
                       new BasicNameValuePair(Property.TYPE, type),
                       new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
                       new BasicNameValuePair(Property.SOURCE_TAB, sourceTab),
                       new BasicNameValuePair(Property.SOURCE_CARD_ID, cardId),
                       new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName));
        } else if (!TextUtils.isEmpty(feedName)) {
            // Reached when the source type is not a card but a feed name exists. It has the same
            // set as the card branch, minus the card id.
            trackEvent(Event.CREATE_STARTED,
                       new BasicNameValuePair(Property.TYPE, type),
                       new BasicNameValuePair(Property.SOURCE_TYPE, sourceType),
                       new BasicNameValuePair(Property.SOURCE_TAB, sourceTab),
                       new BasicNameValuePair(Property.SOURCE_FEED_NAME, feedName));
        } else if (!TextUtils.isEmpty(source)) {
            // When only a source is known, it goes out as the single origin property, and type,
            // sourceType and sourceTab are dropped.
            trackEvent(Event.CREATE_STARTED, new BasicNameValuePair(Property.ORIGIN, source));
        } else {
            // Fallback when none of card, feed name or source applies. It sends type, source type
            // and tab, any of which may be null.
            trackEvent(Event.CREATE_STARTED, new BasicNameValuePair(Property.TYPE, type), new BasicNameValuePair(Property.SOURCE_TYPE, sourceType), new BasicNameValuePair(Property.SOURCE_TAB, sourceTab));
        }
    }

    /**
     * Same priority order as trackCreateStartedEvent, without the feed-name step. Note that the
     * card branch here uses the card_id key, not source_card_id.
     */
    public static void trackCreateAbortedEvent(String type, String source, String sourceType, String cardId) {
        if (Property.CARD.equals(sourceType)) {
            trackEvent(Event.CREATE_ABORTED, new BasicNameValuePair(Property.TYPE, type), new BasicNameValuePair(Property.SOURCE_TYPE, sourceType), new BasicNameValuePair(Property.CARD_ID, cardId));
        } else if (!TextUtils.isEmpty(source)) {
            // As in trackCreateStartedEvent, a non-empty source replaces all other properties with
            // a single origin entry.
            trackEvent(Event.CREATE_ABORTED, new BasicNameValuePair(Property.ORIGIN, source));
        } else {
            trackEvent(Event.CREATE_ABORTED, new BasicNameValuePair(Property.TYPE, type), new BasicNameValuePair(Property.SOURCE_TYPE, sourceType));
        }
    }

    /**
     * Builds the Whisper Created event from a fixed set of properties plus one branch chosen by
     * source, type, source feed name or origin, checked in that order.
     */
    public static void trackWhisperCreatedEvent(String source, String origin, String type, boolean hasImageAttachment, String cardId, String sourceFromId, String sourceFromName, String parentWid, String feedId, String feedName, String poiId, boolean hideGeo, boolean poiSearch, String imageAttachmentId, String recommendationStrategy) {
        // Eight properties are added for every call, before any branch. The boolean flags are sent
        // as the strings "true" or "false".
        ArrayList<BasicNameValuePair> keyValues = new ArrayList<>();
        keyValues.add(new BasicNameValuePair(Property.SOURCE, source));
        keyValues.add(new BasicNameValuePair(Property.TYPE_UPPERCASE, type));
        keyValues.add(new BasicNameValuePair(Property.FEED_ID, feedId));
        keyValues.add(new BasicNameValuePair(Property.FEED_NAME, feedName));
        keyValues.add(new BasicNameValuePair(Property.POI, poiId));
        keyValues.add(new BasicNameValuePair(Property.HIDE_GEO, String.valueOf(hideGeo)));
        keyValues.add(new BasicNameValuePair(Property.BACKGROUND, imageAttachmentId));
        keyValues.add(new BasicNameValuePair(Property.POI_SEARCH, String.valueOf(poiSearch)));
        // This compares source, not sourceType as in the create helpers. A card source adds the
        // card id and source feed details and then skips the reply branch, even for a reply.
        if (Property.CARD.equals(source)) {
            keyValues.add(new BasicNameValuePair(Property.SOURCE_CARD_ID, cardId));
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFromId));
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFromName));
        } else if ("Reply".equals(type)) {
            // Only reached for type "Reply" when the source is not a card. Replies add the image
            // flag, the parent wid, the source feed and the strategy triple: 8 + 7 = 15 properties
            // in all.
            keyValues.add(new BasicNameValuePair(Property.IMAGE_ATTACHMENT, String.valueOf(hasImageAttachment)));
            keyValues.add(new BasicNameValuePair(Property.PARENT_WID, parentWid));
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFromId));
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFromName));

            // The strategy triple follows the same pattern as in the heart and share helpers: the
            // strategy value twice, then the fixed object type.
            keyValues.add(new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, recommendationStrategy));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_ID, recommendationStrategy));
            keyValues.add(new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy"));
        } else if (!TextUtils.isEmpty(sourceFromName)) {
            // For a non-reply post with a known source feed name, the source feed id is sent
            // together with it, even when that id is null.
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFromId));
            keyValues.add(new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFromName));
        } else if (!TextUtils.isEmpty(origin)) {
            // origin is only considered when no earlier branch matched, so a card, a reply or a
            // known source feed hides it.
            keyValues.add(new BasicNameValuePair(Property.ORIGIN, origin));
        }
        // Every path ends here, so Whisper Created is sent exactly once per call.
        trackEvent(Event.WHISPER_CREATED, keyValues.toArray(new BasicNameValuePair[keyValues.size()]));
    }

    public static void trackImageAttachmentOpenedEvent(String source) {
        trackEvent(Event.IMAGE_ATTACHMENT_OPENED, new BasicNameValuePair(Property.SOURCE, source));
    }

    public static void trackWhisperDeletedEvent(String source, String type) {
        trackEvent(Event.WHISPER_DELETED, new BasicNameValuePair(Property.SOURCE, source), new BasicNameValuePair(Property.TYPE, type));
    }

    public static void trackNetworkRequestFailureEvent(String endpoint, int statusCode) {
        trackEvent(Event.NETWORK_REQUEST_FAILURE, new BasicNameValuePair(Property.ENDPOINT, endpoint), new BasicNameValuePair(Property.STATUS_CODE, String.valueOf(statusCode)));
    }

    /**
     * The feed is read right away with no null check, unlike trackStoryViewed, so callers must
     * pass a feed. The lock state is sent as "locked" or "unlocked", and the type comes from
     * getFeedType.
     */
    public static void trackFeedViewed(WFeed feed, String source, String sourceWid) {
        trackEvent(Event.FEED_VIEWED,
                new BasicNameValuePair(Property.FEED_ID, feed.getFeedId()),
                new BasicNameValuePair(Property.TYPE, feed.getFeedType()),
                new BasicNameValuePair(Property.FEED_NAME, feed.getFeedName()),
                new BasicNameValuePair(Property.SOURCE, source),
                new BasicNameValuePair(Property.LOCK_STATE, feed.isLocked() ? "locked" : "unlocked"),
                new BasicNameValuePair(Property.SOURCE_WID, sourceWid));
    }

    /**
     * A null feed sends nothing. The counts are turned into decimal strings, and index is passed
     * through as given.
     */
    public static void trackStoryViewed(WFeed feed, String source, String index) {
        if(null == feed) {
            return;
        }
        trackEvent(Event.STORY_VIEWED,
                new BasicNameValuePair(Property.SOURCE, source),
                new BasicNameValuePair(Property.INDEX, index),
                new BasicNameValuePair(Property.FEED_ID, feed.getFeedId()),
                new BasicNameValuePair(Property.FEED_NAME, feed.getFeedName()),
                new BasicNameValuePair(Property.VIEW_COUNT, String.valueOf(feed.getViewCount())),
                new BasicNameValuePair(Property.SHARE_COUNT, String.valueOf(feed.getShareCount())));
    }

    /**
     * Gif takes priority over image, so isGif = true with isImage = true reports "Gif". The id
     * argument is sent under the wid key.
     */
    public static void trackMessageSent(boolean isImage, boolean isGif, String tigerTextId) {
        // Ad performance is recorded through WMetrics before the event is handed to the tracker.
        // Both happen on every call.
        WMetrics.trackAdsPerformance(Event.MESSAGE_SENT);
        trackEvent(Event.MESSAGE_SENT,
                new BasicNameValuePair(Property.TYPE_UPPERCASE, isGif ?
                                       "Gif" :
                                       isImage ?
                                       "Image" :
                                       "Message"),
                new BasicNameValuePair(Property.WID, tigerTextId));
    }

    /**
     * Sends Conversation Created with the origin, source feed, index, whisper type and the
     * strategy triple. The whisper type is lowercase "reply" or "original", unlike the capitalized
     * values in the other helpers.
     */
    public static void trackConversationCreatedEvent(String origin, String sourceFeedName, String sourceFeedId,
                                                     String index, boolean isReply, String recommendationStrategy) {
        // As in trackMessageSent, ad performance is recorded first, under this event's name.
        WMetrics.trackAdsPerformance(Event.CONVERSATION_CREATED);
        trackEvent(Event.CONVERSATION_CREATED,
                new BasicNameValuePair(Property.ORIGIN, origin),
                new BasicNameValuePair(Property.SOURCE_FEED_NAME, sourceFeedName),
                new BasicNameValuePair(Property.SOURCE_FEED_ID, sourceFeedId),
                new BasicNameValuePair(Property.INDEX, index),
                new BasicNameValuePair(Property.WHISPER_TYPE, isReply ? "reply" : "original"),

                new BasicNameValuePair(Property.SOURCE_RECOMMENDATION_STRATEGY, recommendationStrategy),
                new BasicNameValuePair(Property.OBJECT_ID, recommendationStrategy),
                new BasicNameValuePair(Property.OBJECT_TYPE, "recommendation strategy")
                                  );
    }

    /**
     * The tapped button label is sent under the capitalized "Tapped" key.
     */
    public static void trackToggledMyFeedEvent(String tappedButton) {
        trackEvent(Event.TOGGLED_MY_FEED, new BasicNameValuePair(Property.TAPPED, tappedButton));
    }

    @SafeVarargs
    public static String makeExtraJsonToString(Pair<String, Object>... objs) {
        // With no pairs, the object stays empty and the result is the string "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            for (Pair<String, Object> pair : objs) {
                jsonObject.put(pair.first, pair.second);
            }
        } catch (JSONException ex) {
            // As in setPeopleProperties, a failed put is only logged. Entries put before the
            // failure remain, and the partial object is still turned into a string.
            Crashlytics.logException(ex);
        }
        return jsonObject.toString();
    }

    // Converts name/value pairs to the Pair form the event tracker expects; null stays null.
    @SuppressWarnings("unchecked")
    private static Pair<String, String>[] toPairArray(BasicNameValuePair... pairs) {
        // The unchecked warning is suppressed because Java cannot create a generic array directly,
        // so a raw Pair array is made and assigned to the typed variable.
        Pair<String, String>[] result;
        if (pairs != null) {
            result = new Pair[pairs.length];
            for (int i = 0; i < pairs.length; i++) {
                // The names and values are copied into new Pair objects in the same order, so
                // index i of the result matches index i of the input.
                result[i] = new Pair<>(pairs[i].getName(), pairs[i].getValue());
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Event names passed as the first argument to trackEvent. The strings are sent as written, so
     * changing a value changes the name the trackers receive, while the Java constant name only
     * matters to code.
     */
    public class Event {
        public static final String ANONYMOUS_INVITE = "Anonymous Invite";
        public static final String APP_OPENED = "App Opened";
        public static final String CARD_DISMISSED = "Card Dismissed";
        public static final String CHAT_WHISPER_VIEWED = "Chat Whisper Viewed";
        public static final String CONVERSATION_CREATED = "Conversation Created";
        public static final String DELETE_CONVERSATION = "Delete Conversation";
        public static final String EDIT_CONVERSATIONS = "Edit Conversations";
        public static final String EDIT_CONVERSATIONS_CANCELED = "Edit Conversations Canceled";
        public static final String INBOX_CHAT_SEARCH = "Inbox Chat Search";
        public static final String INBOX_FILTERED = "Inbox Filtered";
        public static final String INBOX_MARKED_AS_READ = "Inbox Marked as Read";
        public static final String MESSAGE_FAILED = "Message Failed";
        public static final String NEARBY_DISTANCE_CHANGED = "Nearby Distance Changed";
        public static final String NEW_ACTIVITY_STARTED = "New Activity Started";
        public static final String NEW_WHITELIST_ACTIVITY_STARTED = "New Whitelist Activity Started";
        public static final String NETWORK_REQUEST_FAILURE = "Network Request Failure";
        public static final String NETWORK_STARTUP_COMPLETED = "Network Startup Completed";
        public static final String SLOW_CONNECTIVITY_POST = "Slow Connectivity Post";
        public static final String UI_STARTUP_COMPLETE = "UI Startup Completed";
        public static final String VALIDATION_FAILED = "Validation Failed";
        public static final String VALIDATION_SUCCEEDED = "Validation Succeeded";
        public static final String HEARTBEAT_SESSION = "Heartbeat Session";
        public static final String START_NEW_CHAT_OPENED = "Start New Chat Opened";
        public static final String TIGER_TEXT_V1_PUSH_FAILED = "Tiger Text V1 Push Failed";
        public static final String AD_MRAID_BLOCKED = "Ad MRAID Blocked";
        public static final String AD_MRAID_DISPLAYED = "Ad MRAID Displayed";
        public static final String BROWSER_MENU_SELECTION = "Browser Menu Selection";
        public static final String CONVERSATION_CREATE_ERROR = "Conversation Create Error";
        public static final String BOTTOM_BAR = "Bottom Bar";
        /**
         * trackShareEvent compares its event argument with this name to decide whether to add the
         * recommendation-strategy properties.
         */
        public static final String SHARE_SELECTION = "Share Selection";
        public static final String BROWSER_OPENED = "Browser Opened";
        public static final String BROWSER_SWIPED = "Browser Swiped";
        public static final String MY_WHISPERS = "My Whispers";
        public static final String MY_HEARTS = "My Hearts";
        public static final String MY_REPLIES = "My Replies";
        public static final String PIN_SETTING = "PIN Setting";
        public static final String RESET_PIN_TO_TEMPORARY_SYSTEM_VALUE = "resetPinToTemporarySystemValue";
        public static final String BLOCK_CONVERSATION_FAILED = "Block Conversation Failed";
        public static final String BLOCK_CONVERSATION = "Block Conversation";
        public static final String FAVORITE_CONVERSATION = "Favorite Conversation";
        public static final String OPEN_CONVERSATION = "Open Conversation";
        public static final String CREATE_TEXT_TOO_LONG = "Create Text Too Long";
        public static final String PIN_CANCEL = "PIN Cancel";
        public static final String PIN_FAIL = "PIN Fail";
        public static final String PIN_NEEDS_CREATING = "Pin needs creating";
        public static final String PIN_RESET = "PIN Reset";
        public static final String REINSTALL = "Reinstall";
        /**
         * trackHeartEvent picks between this and UNHEART from its boolean flag.
         */
        public static final String HEART = "Heart";
        public static final String UNHEART = "Unheart";
        public static final String RESTORED_FROM_BACKUP = "Restored From Backup";
        public static final String RETRYING_QUEUED_WHISPER = "Retrying queued up whisper";
        public static final String REPLY = "Reply";
        public static final String SAVED_TO_BACKUP = "Saved To Backup";
        public static final String SAVING_TO_BACKUP = "Saving To Backup";
        public static final String SAVED_TO_BACKUP_FIRST_TIME = "Saved To Backup First Time";
        public static final String STORY_VIEWED = "Story Viewed";
        public static final String BROWSER_CHAT = "Browser Chat";
        public static final String FEED_CHAT = "Feed Chat";
        public static final String CREATE_STARTED = "Create Started";
        public static final String CREATE_ABORTED = "Create Aborted";
        public static final String WHISPER_CREATED = "Whisper Created";
        public static final String IMAGE_ATTACHMENT_OPENED = "Image Attachment Opened";
        public static final String WHISPER_UPLOAD_FAILED = "Whisper Upload Failed";
        public static final String WHISPER_CREATED_AFTER_RETRY = "Whisper Created After Retry";
        public static final String WHISPER_ADD_FAIL = "Whisper Add Fail";
        public static final String WHISPER_ADD_PERMANENTLY_FAIL = "Whisper Add Permanently Fail";
        public static final String WHISPER_DELETED = "Whisper Deleted";
        public static final String RATE_APP_PROMPT_DISMISSED = "Rate App Prompt Dismissed";
        public static final String AD_ATTEMPT_MADE = "Ad Attempt Made";
        public static final String AD_SHOWN = "Ad Shown";
        public static final String AD_ATTEMPT_SUCCEEDED = "Ad Attempt Succeeded";
        public static final String AD_ATTEMPT_FAILED = "Ad Attempt Failed";
        public static final String AD_CLICKED = "Ad Clicked";
        public static final String AD_ATTEMPT_TIMED_OUT = "Ad Attempt Timed Out";
        public static final String FAILED_TO_OBTAIN_SESSION_AUTH_TOKEN = "Failed to obtain session authentication token";
        public static final String AD_ATTEMPT_PENDING = "Ad Attempt Pending";
        public static final String AD_COLLAPSED = "Ad Collapsed";
        public static final String AD_REDIRECT_BLOCKED = "Ad Redirect Blocked";
        public static final String AD_PLAY_STORE_REDIRECT_BLOCKED = "Ad App Store Redirect Blocked";
        public static final String AD_TIMEOUT_AND_THROWN_AWAY = "Ad Timeout And Thrown Away";
        public static final String PERMISSION_REQUESTED = "Permission Requested";
        public static final String PERMISSION_GRANTED_FROM_SETTINGS = "Permission Granted From Settings";
        public static final String PERMISSION_GRANTED = "Permission Granted";
        public static final String PERMISSION_DENIED = "Permission Denied";
        public static final String PERMISSION_DENIED_PERMANENTLY = "Permission Denied Permanently";
        public static final String PERMISSION_SETTINGS_PROMPTED = "Permission Settings Prompted";
        public static final String PERMISSION_SETTINGS_OPENED = "Permission Settings Opened";
        public static final String RELATED_WHISPER_TAPPED = "Related Whisper Tapped";
        public static final String REPLIES_PUSH_SETTING = "Replies Push Setting";
        public static final String HEARTS_PUSH_SETTING = "Hearts Push Setting";
        public static final String FEED_SUBSCRIBED = "Feed Subscribed";
        public static final String FEED_UNSUBSCRIBED = "Feed Unsubscribed";
        public static final String NEARBY_PUSH_SETTING = "Nearby Push Setting";
        public static final String GROUPS_PUSH_SETTING = "Groups Push Setting";
        public static final String FCM_TOKEN_REFRESHED = "FCM Token Refreshed";
        public static final String POI_BLOCK_CONFIRMATION_DISMISSED = "POI Block Confirmation Dismissed";
        public static final String FEED_UNLOCK_FAILED = "Feed Unlock Failed";
        public static final String RATE_CHAT_PROMPT_DISMISSED = "Rate Chat Prompt Dismissed";
        public static final String SHARE_START = "Share Start";
        public static final String SHARE_SUCCESS = "Share Success";
        public static final String SHARE_FAIL = "Share Fail";
        public static final String SHARE_CANCEL = "Share Cancel";
        public static final String PUSH_RECEIVED = "Push Received";
        public static final String PUSH_OPENED = "Push Opened";
        public static final String PUSH_DISPLAYED = "Push Displayed";
        public static final String SUPPORT_EMAIL_SENT = "Support Email Sent";
        public static final String OPENED_NOTIFICATIONS_ACTIVITY = "Opened Notifications Activity";
        public static final String PUSH_NULL = "WEventType_Push_Null_Or_Empty";
        public static final String PUSH_CREDENTIALS = "WEventType_PushCredentials";
        public static final String PUSH_CREDENTIALS_NULL = "WEventType_PushCredentials_Null_Or_Empty";
        public static final String IMAGE_SEARCH = "Image Search";
        public static final String EMULATOR_DETECTED = "Mulador Detected";
        public static final String COULD_NOT_GET_VERSIONS_FROM_SERVER = "Could not get versions from server";
        public static final String OUT_OF_DATE_VERSION = "Out of date version";
        public static final String BANNED_VERSION = "Banned version";
        public static final String NO_CONNECTIVITY_POST_FAILED = "No Connectivity Post Failed";
        public static final String UNEXPECTED_CALL_TO_CREATE_USER = "Unexpected call to CREATE_USER";
        public static final String CHECK_PLAY_SERVICES_FAILED = "checkPlayServices failed";
        public static final String GCM_REGISTRATION_FAILED = "GCM registration failed";
        public static final String FAILED_TO_CREATE_UID_PIN = "Failed to create UID/PIN";
        public static final String FAILED_TO_MIGRATE_USER_TO_V2_AUTH = "Failed to migrate user to V2 authentication";
        public static final String ERROR_LOADING_WHISPER_CHOICES = "error loading whisper choices";
        public static final String MESSAGE_PUSH_WITHOUT_GROUP_TOKEN = "TT message push received without a group token";
        public static final String UNABLE_TO_SHOW_RESET_PIN_DIALOG = "Unable to Show Reset Pin Dialog";
        public static final String RESTORE_FROM_BACKUP_FAILED = "Restore From Backup Failed";
        public static final String SCHOOL_VIEWED = "School Viewed";
        public static final String TRIBE_VERIFIED_TOOLTIP_SHOWN = "Tribe Verified Tooltip Shown";
        public static final String TRIBE_REPORTED = "Tribe Reported";
        public static final String START_TO_SHOW_PIN_RESET_DIALOG = "Start to Show Reset PIN Dialog";
        public static final String CLEAR_RECENT_SEARCHES = "Clear Recent Searches";
        public static final String FEED_SEARCH = "Feed Search";
        public static final String FEED_SEARCH_RECENT = "Feed Search Recent";
        public static final String REPLY_BAR_IMAGE_TAPPED = "Reply Bar Image Tapped";
        public static final String FAILED_TO_GET_USER_ACTIVITY = "Failed to get User Activity";
        public static final String REPLY_TO_NO_REPLIES = "Reply to No Replies";
        public static final String SCHOOL_ADDED_FROM_EMPTY_SCHOOL_TAB = "School Added From Empty School Tab";
        public static final String REPLY_BAR_IMAGE_SELECTION = "Reply Bar Image Selection";
        public static final String TRIBE_NAME_NOT_UNIQUE = "Tribe Name Not Unique";
        public static final String POI_UNLOCK_NOTIFICATION_ACTIVIATED = "POI Unlock Notification Activated";
        public static final String TOGGLED_MY_FEED = "Toggled My Feed";
        public static final String OUT_OF_MEMORY_ERROR = "TextImageView - OutOfMemoryError";
        public static final String VIDEO_AUTOPLAY_TOGGLE = "Video Autoplay Toggle";
        public static final String CHAT_SETTINGS_OPENED = "Chat Settings Opened";
        public static final String INTERRUPTED_WAITING_FOR_UID = "interrupted while waiting for UID";
        public static final String ACCOUNT_DELETION = "Account Deletion";
        public static final String ADD_MY_TRIBE_VIEWED = "Add My Tribe Viewed";
        public static final String CHATS_PUSH_SETTING = "Chats Push Setting";
        public static final String FEED_BANNER_AD_LIST_SIZE = "Feed Banner Ad List Size";
        public static final String NOTIFICATION_VIBRATE_TOGGLE = "Notification Vibrate Toggle";
        public static final String PROFILE_AGE = "Profile Age";
        public static final String PROFILE_GENDER = "Profile Gender";
        public static final String REPLY_TO_GROUP_POPUP_TAPPED = "Reply to Group Popup Tapped";
        public static final String RESTORE_ACCOUNT_CONFIRMED = "Restore Account Confirmed";
        public static final String UNKNOWN_AD_TYPE_RECEIVED = "Unknown Ad Type Received";
        public static final String LOCATION_NOT_SENT_BECAUSE_LATITUDE_LONGITUDE_INVALID = "/user/location Not Sent Because Lat/Lon Are Invalid";
        public static final String SETTINGS_VIEW_OPENED = "Settings View Opened";
        public static final String NOTIFICATION_VIEWED = "Notification Viewed";
        public static final String NEARBY_REQUEST_BUT_LOCATION_NOT_ENABLED = "nearby request but location not enabled";
        public static final String WAITING_ON_LOADING_WHISPER_CHOICES = "Waiting on loading whisper choices";
        public static final String WAITING_FOR_LOCATION_VIEW_DISPLAYED = "Waiting For Location View Displayed";
        public static final String NEW_USER = "New User";
        public static final String GROUP_SEARCH_BY_LOCATION = "Group Search by Location";
        public static final String CATEGORY_PAGE = "Category Page";
        public static final String GROUP_SEARCH_BY_POPULAR = "Group Search by popular";
        public static final String FIND_MY_SCHOOL_BUTTON_TAPPED = "Find My School Button Tapped";
        public static final String TOGGLED_CLEAN_LANGUAGE = "Toggled Clean Language";
        public static final String TURN_ON_LOCATION_BUTTON_TAPPED = "Turn On Location Button Tapped";
        public static final String ZOOM_BUTTON_TAPPED = "Zoom Button Tapped";
        public static final String LANGUAGE_SETTINGS_VIEWED = "Language Setting Viewed";
        public static final String LANGUAGE_SETTINGS_CHANGED = "Language Setting Changed";
        public static final String RESTORE_ACCOUNT_CLICKED = "Restore Account Clicked";
        public static final String RESTORE_ACCOUNT_CANCELED = "Restore Account Canceled";
        public static final String GIF_DRAWER_OPENED = "Gif Drawer Opened";
        public static final String GIF_SEARCH = "Gif Search";
        public static final String APPS_FLYER_ID_UPDATED = "AppsFlyer ID Updated";
        public static final String APPS_FLYER_ID_EXCEPTION = "AppsFlyer ID Exception";
        public static final String APPS_FLYER_ID_EMPTY = "AppsFlyer ID Empty";
        public static final String CREATE_MORE_IMAGES_TAPPED = "Create More Images Tapped";
        public static final String TRIBE_CREATE_STARTED = "Tribe Create Started";
        public static final String TRIBE_CREATE_ABORTED = "Tribe Create Aborted";
        public static final String TRIBE_SEARCHED = "Tribe Searched";
        public static final String MEMBERS_LIST_VIEWED = "Members List Viewed";
        public static final String CREATE_IMAGE_CHANGED = "Create Image Changed";
        public static final String FAILED_TO_FETCH_UID_FOR_NEW_USER = "failed to fetch UID for new user";
        public static final String TRIBE_IMAGE_CHANGED = "Tribe Image Changed";
        public static final String TRIBE_EDITED = "Tribe Edited";
        public static final String TRIBE_CREATED = "Tribe Created";
        public static final String CREATE_UPLOAD_PICTURE_TAPPED = "Create Upload Picture Tapped";
        public static final String CREATE_TAKE_PICTURE_TAPPED = "Create Take Picture Tapped";
        public static final String RECIPIENT_SELECTED = "Recipient Selected";
        public static final String INVITE_TO_TRIBE = "Invite to Tribe";
        public static final String FAILED_TO_LOAD_REPLIES = "failed to load replies";
        public static final String CARD_TAPPED = "Card Tapped";
        public static final String CARD_VIEWED = "Card Viewed";
        public static final String CREATE_POI_TAGGED = "Create POI Tagged";
        public static final String PLACE_PICKER_DISPLAYED = "Place Picker Displayed";
        public static final String USER_HAS_NOT_POSTED_A_WHISPER_ON_RESET_DIALOG = "User has not posted a whisper on reset dialog";
        public static final String FEED_VIEWED = "Feed Viewed";
        public static final String CHAT_FAVORITES_TOOLTIP_DISMISSED = "Chat Favorites Tooltip Dismissed";
        public static final String CHAT_OPTIONS_OPENED = "Chat Options Opened";
        public static final String CHAT_COMMUNITY_RULES_DISMISSED = "Chat Community Rules Dismissed";
        public static final String CHAT_BLOCK_RECEIVED_PROMPT_DISMISSED = "Chat Block Received Prompt Dismissed";
        public static final String MESSAGE_SENT = "Message Sent";
        public static final String BROWSER_VIEW_ORIGINAL_WHISPER_BANNER_TAPPED = "Browser View Original Whisper Banner Tapped";
        public static final String CARD_IN_PAGE = "Card In Page";
        public static final String DELETE_CONVERSATION_FAILED = "Delete Conversation Failed";
        public static final String EDIT_USERNAME = "Edit Username";
        public static final String MESSAGING_ERROR = "Messaging Error";
        public static final String PENDING_INVITATION_CREATED = "Pending Invitation Created";
        public static final String PENDING_INVITATION_TAPPED = "Pending Invitation Tapped";
        public static final String REPLY_BAR_ACTIVATED = "Reply Bar Activated";
        public static final String START_LOADING_WHISPER_CHOICES = "Start Loading Whisper Choices";
        public static final String TRIBE_PROMOTE_VIEWED = "Tribe Promote Viewed";
        public static final String VIEW_ALL_REPLIES = "View All Replies";
    }

    /**
     * Property keys paired with values in the helpers above. Some keys differ only by case or by a
     * leading dot, so each must be used exactly as written or the trackers will see a different
     * key.
     */
    public class Property {
        public static final String WID = "wid";
        public static final String BACKGROUND = "background";
        public static final String CARD_ID = "card_id";
        /**
         * In the shown helpers this is compared with source and sourceType values, not used as a
         * key, to pick the card branches.
         */
        public static final String CARD = "card";
        public static final String SOURCE = "source";
        public static final String SERVICE = "service";
        public static final String FEED_ID = "feed_id";
        public static final String FEED_NAME = "feed_name";
        /**
         * trackBrowserOpenedEvent uses this key for the subscription flag, and
         * trackConversationDeleteEvent uses it for the feed name argument.
         */
        public static final String FAVORITE = "favorite";
        public static final String ENDPOINT = "Endpoint";
        public static final String STATUS_CODE = "Status Code";
        public static final String WHISPER_LAYOUT = "whisper_layout";
        /**
         * "Type" and "type" are separate keys. Whisper Created and Message Sent use this
         * capitalized one, and the other helpers use TYPE.
         */
        public static final String TYPE_UPPERCASE = "Type";
        public static final String TYPE = "type";
        public static final String HIDE_GEO = "hide_geo";
        public static final String IMAGE_ATTACHMENT = "image_attachment";
        public static final String INDEX = "index";
        public static final String ORIGIN = "origin";
        public static final String PARENT_WID = "parent_wid";
        public static final String POI = "poi";
        public static final String POI_SEARCH = "poi_search";
        public static final String SOURCE_FEED_ID = "source_feed_id";
        public static final String SOURCE_FEED_NAME = "source_feed_name";
        public static final String SOURCE_WID = "source_wid";
        public static final String SOURCE_CARD_ID = "source_card_id";
        public static final String VIEW_COUNT = "view_count";
        public static final String SHARE_COUNT = "share_count";
        public static final String FEED_TYPE = "feed_type";
        public static final String LOCK_STATE = "lock_state";
        public static final String SOURCE_TYPE = "source_type";
        public static final String SOURCE_TAB = "source_tab";
        public static final String SIZE = "Size";
        public static final String STATE = "state";
        public static final String TARGET_FEED_ID = "target_feed_id";
        public static final String REQUEST_URL = "request_url";
        public static final String REDIRECT_URL = "redirect_url";
        public static final String IMAGE_SEARCH_TERM = "image_search_term";
        public static final String NUM_RESULTS = "num_results";
        public static final String CREATIVE = "creative";
        public static final String USER_SCHOOL_ID = "user_school_id";
        public static final String USER_SCHOOL_STATE = "user_school_state";
        public static final String USER_SCHOOL_NAME = "user_school_name";
        public static final String UID = "uid";
        public static final String SME_SETTING = "sme_setting";
        public static final String RATE_CHAT_TRIGGER = "Rate Chat Trigger";
        public static final String RATE_CHAT_RATING = "Rating";
        public static final String POLL_ID = "poll_id";
        public static final String PLACEMENT_ID = "placement_id";
        public static final String COHORT = "cohort";
        public static final String IMAGE_CHANGE_SOURCE = "image_change_source";
        public static final String TARGET_FEED_NAME = "target_feed_name";
        public static final String OS_LOCALE = "os_locale";
        public static final String DO_YOU_LOVE_WHISPER = "Do you love Whisper";
        public static final String SELECTED = "selected";
        public static final String EXTRA = "extra";
        public static final String POI_COUNT = "poi_count";
        public static final String CURRENT_VERSION = "current version";
        public static final String NEW_LANGUAGE = "new language";
        public static final String USER_SCHOOL_COUNT = "user_school_count";
        public static final String IMAGE_SOURCE = "image_source";
        public static final String ANA_REDIRECT_CREATIVE = "ana_redirect_creative";
        public static final String CROSSED_PATHS_COUNT = "crossed_paths_count";
        public static final String GROUP_SUBSCRIBED = "Group subscribed";
        public static final String DONT_PROMPT_CHECKED = "Dont Prompt Checked";
        public static final String TOTAL_GROUPS_SUBSCRIBED = "Total Groups subscribed";
        public static final String NAME = "Name";
        public static final String DURATION = "duration";
        public static final String REASON = "reason";
        public static final String TOGGLE = "toggle";
        public static final String DISTANCE = "Distance";
        public static final String NUMBER = "number";
        public static final String SWITCH = "Switch";
        public static final String TRIGGER = "trigger";
        public static final String SELECTION = "selection";
        public static final String RELATOR_WID = "relator_wid";
        public static final String RESULT_CODE = "resultCode";
        public static final String RESULT = "Result";
        public static final String MUTABLE = "Mutable";
        public static final String LON = "lon";
        public static final String LAT = "lat";
        public static final String DAYS_SINCE_INSTALL = "Days since install";
        public static final String TEXT = "text";
        /**
         * The value starts with a dot. In the shown helpers it is always added together with
         * OBJECT_ID and OBJECT_TYPE, all three with the same strategy value.
         */
        public static final String SOURCE_RECOMMENDATION_STRATEGY = ".Source Recommendation Strategy";
        public static final String OBJECT_ID = "object_id";
        public static final String OBJECT_TYPE = "object_type";
        public static final String DOMAIN = "domain";
        public static final String COUNT = "count";
        /**
         * Added only when the whisper's recommender name is non-empty, in the share, browser,
         * heart and chat helpers.
         */
        public static final String RECOMMENDER_NAME = "recommender_name";
        public static final String VIDEO_WHISPER_ENDED_VIEWING = "Video Whisper Ended Viewing";
        public static final String EXTRA_JSON = "extra_json";
        public static final String FEED_DESCRIPTION = "feed_description";
        public static final String DISPLAY_COUNT = "display_count";
        public static final String FUNCTION = "function";
        public static final String RETRY = "retry";
        public static final String RATING = "rating";
        public static final String DOT_ERROR_CODE = ".Error Code";
        public static final String NETWORK_TYPE = "network_type";
        public static final String DOT_STEP = ".Step";
        public static final String RESPONSE_CODE = "response_code";
        public static final String CHAT_SELECTION = "Selection";
        public static final String POI_ID = "poi_id";
        public static final String SEARCH_TERM = "search_term";
        public static final String STATUS = "status";
        public static final String TAPPED = "Tapped";
        public static final String WHISPER_TYPE = "whisper_type";

    }
}
