/*
 * A Gson model of one bid: Ana reads it from the bids array, and serialize and parse convert it to
 * and from JSON under the same Gson rules. getTargeting never returns null, while the other
 * getters return whatever the JSON held, null included.
 */
package ai.brireno.medialabads;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

/**
 * A bid from the ANA server, as received from ana/bids/request/. serialize and parse carry every
 * field, so a bid survives being handed to PixelService in an Intent.
 */
class AnaBid {

    /**
     * Fields left out of the bid JSON that BrireNoAdLoader attaches to analytics events.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Excluded {
    }

    /**
     * Fields left out of the bid JSON that BrireNoAdController attaches to analytics events.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface SkipSerialization {
    }

    private static final Gson gson = new Gson();

    @SerializedName("bid_id")
    private String bidId;
    @SerializedName("placement_id")
    private String placementId;
    @SerializedName("domain")
    private String domain;
    @SerializedName("targeting")
    private JsonObject targeting;
    @Excluded @SkipSerialization
    @SerializedName("creative")
    private String creative;
    @Excluded @SkipSerialization
    @SerializedName("impression_pixels")
    private List<String> impressionPixels;
    @Excluded @SkipSerialization
    @SerializedName("click_pixels")
    private List<String> clickPixels;

    /**
     * Returns null for null input and throws JsonSyntaxException for malformed JSON.
     */
    static AnaBid parse(String json) {
        return gson.fromJson(json, AnaBid.class);
    }

    String serialize() {
        return gson.toJson(this);
    }

    String getBidId() {
        return bidId;
    }

    /**
     * The same bid id as getBidId.
     */
    String getId() {
        return bidId;
    }

    String getPlacementId() {
        return placementId;
    }

    String getDomain() {
        return domain;
    }

    /**
     * Key-values for the ad server; an absent targeting reads as empty.
     */
    JsonObject getTargeting() {
        // Returns a fresh empty object on each call when targeting is absent, so changes made to
        // that object are lost.
        return targeting != null ? targeting : new JsonObject();
    }

    String getCreative() {
        return creative;
    }

    List<String> getImpressionPixels() {
        return impressionPixels;
    }

    List<String> getClickPixels() {
        return clickPixels;
    }
}
