/*
 * Holds the fixed settings of one ad slot, built from explicit values or from a JSON object. The
 * JSON constructor passes everything to the field constructor, which turns the platform and ad
 * type strings into enum values through their fromString methods, so a string that matches no
 * constant becomes UNKNOWN. The key position_logic sets at most one of two flags: "sticky_bottom"
 * sets sticky, "singleton" sets singleton, and any other value sets neither.
 */
package sh.whisper.ads;

import org.json.JSONObject;

public class AdUnit {
    public final String adUnitId;
    public final int queueSize;
    public final AdMediationPlatform platform;
    public final AdType adType;
    public final int position;
    public final String location;
    public final boolean sticky;
    public final boolean singleton;
    public final int refreshIntervalSeconds;
    public final int debounce;
    public final double probability;
    public final int auctionTimeoutMillis;

    public AdUnit(String adUnitId, int queueSize, String platform, String adType, int position,
                  String location, boolean sticky, boolean singleton, int refreshIntervalSeconds,
                  int debounce, double probability, int auctionTimeoutMillis) {
        this.adUnitId = adUnitId;
        this.queueSize = queueSize;
        this.platform = AdMediationPlatform.fromString(platform);
        this.adType = AdType.fromString(adType);
        this.position = position;
        this.location = location;
        this.sticky = sticky;
        this.singleton = singleton;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.debounce = debounce;
        this.probability = probability;
        this.auctionTimeoutMillis = auctionTimeoutMillis;
    }

    public AdUnit(JSONObject wJsonObject) {
        // Missing keys fall back as follows: id, platform, ad_type and location become empty
        // strings, queue_size and position become 0, refresh_interval_seconds becomes -1, debounce
        // 5, probability 0 and auction_timeout_millis 2000. With -1, DfpBannerAdLoader never
        // schedules a refresh, because it needs an interval above zero.
        this(wJsonObject.optString("id"), wJsonObject.optInt("queue_size"),
                wJsonObject.optString("platform"), wJsonObject.optString("ad_type"),
                wJsonObject.optInt("position"),
                wJsonObject.optString("location"), wJsonObject.optString("position_logic").equals
                ("sticky_bottom"),
                wJsonObject.optString("position_logic").equals("singleton"),
                wJsonObject.optInt("refresh_interval_seconds", -1),
                wJsonObject.optInt("debounce", 5),
                wJsonObject.optDouble("probability", 0),
                wJsonObject.optInt("auction_timeout_millis", 2000));
    }

    public enum AdMediationPlatform {
        DFP, UNKNOWN;

        @Override
        public String toString() {
            // Lowercases the constant name, so DFP prints as "dfp"; fromString compares input
            // against this form ignoring case.
            return super.toString().toLowerCase();
        }

        public static AdMediationPlatform fromString(String stringVal) {
            AdMediationPlatform platform;
            // Null or any string other than "dfp" in some letter case gives UNKNOWN, since
            // equalsIgnoreCase returns false for null.
            if (DFP.toString().equalsIgnoreCase(stringVal)) {
                platform = DFP;
            } else {
                platform = UNKNOWN;
            }
            return platform;
        }

    }

    public enum AdType {
        NATIVE, NATIVE_BROWSER, BANNER, INTERSTITIAL, UNKNOWN;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        public static AdType fromString(String stringVal) {
            // Starts at UNKNOWN and keeps it when no branch matches. For example, "Native_Browser"
            // gives NATIVE_BROWSER, but "native browser" stays UNKNOWN because the underscore is
            // required.
            AdType adType = UNKNOWN;
            if (NATIVE.toString().equalsIgnoreCase(stringVal)) {
                adType = NATIVE;
            } else if (NATIVE_BROWSER.toString().equalsIgnoreCase(stringVal)) {
                adType = NATIVE_BROWSER;
            } else if (BANNER.toString().equalsIgnoreCase(stringVal)) {
                adType = BANNER;
            } else if (INTERSTITIAL.toString().equalsIgnoreCase(stringVal)) {
                adType = INTERSTITIAL;
            }
            return adType;
        }
    }
}
