/*
 * Holds the settings for one ad unit. Some come from the caller: the id, size and user details.
 * Others are server values that loadAdUnitFromAna copies from Ana's ad-unit map. Builder validates
 * the id and size and tries that lookup at once. If Ana is not yet initialized, the lookup does
 * nothing and anaLoaded stays false, so it must run again later for the server values to arrive.
 * build fills in a persisted generated user id when none was given, then returns the builder's
 * configuration object itself.
 */
package ai.brireno.medialabads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.Map;
import java.util.UUID;

import ai.brireno.medialabads.BrireNoAdView.AdSize;
import ai.brireno.medialabads2.data.UserGender;
import ai.brireno.medialabads.BrireNoAdView.BannerAdListener;

public class BrireNoConfiguration {

    public enum AdServer {
        DFP, MOPUB;

        /**
         * Matches the constant name case-insensitively. Any other value, including null, logs an
         * error and falls back to DFP.
         */
        public static AdServer fromString(String name) {
            for (AdServer adServer : AdServer.values()) {
                if (adServer.toString().equalsIgnoreCase(name)) {
                    return adServer;
                }
            }
            Log.e(BrireNoConfiguration.class.getSimpleName(), "Unknown ad server");
            return AdServer.DFP;
        }
    }

    private String adUnitId;
    private String adUnitName;
    private AdSize adSize;
    private AdServer adServer;
    private int refreshIntervalSeconds;
    /**
     * Defaults before the builder or Ana supply anything: a black background, gender NONE, and a
     * timeout of -1 that stays until loadAdUnitFromAna finds the unit.
     */
    private int backgroundColor = Color.BLACK;
    private BannerAdListener bannerAdListener;
    private String userId;
    private int userAge;
    private UserGender userGender = UserGender.NONE;
    private Map<String, String> customTargeting;
    private long timeoutMs = -1;
    /**
     * Set only by loadAdUnitFromAna after a successful lookup. Nothing sets it back to false, so a
     * later failed lookup keeps the earlier values and the flag.
     */
    private boolean anaLoaded = false;

    /**
     * Private so that instances come only from Builder, which guarantees a non-empty id and a
     * non-null size.
     */
    private BrireNoConfiguration() {
    }

    String getAdUnitId() {
        return adUnitId;
    }

    void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    String getAdUnitName() {
        return adUnitName;
    }

    void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    AdSize getAdSize() {
        return adSize;
    }

    void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    AdServer getAdServer() {
        return adServer;
    }

    void setAdServer(AdServer adServer) {
        this.adServer = adServer;
    }

    int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    void setRefreshIntervalSeconds(int refreshIntervalSeconds) {
        this.refreshIntervalSeconds = refreshIntervalSeconds;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    int getUserAge() {
        return userAge;
    }

    void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    UserGender getUserGender() {
        return userGender;
    }

    void setUserGender(UserGender userGender) {
        this.userGender = userGender;
    }

    Map<String, String> getCustomTargeting() {
        return customTargeting;
    }

    void setCustomTargeting(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    long getTimeoutMs() {
        return timeoutMs;
    }

    void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    boolean isAnaLoaded() {
        return anaLoaded;
    }

    /**
     * Copies server settings for this unit id from Ana. It stops without change to anaLoaded in
     * three cases: Ana is not initialized (no log), the map is missing, or the map has no entry
     * for the id. The last two are logged and tracked.
     */
    void loadAdUnitFromAna() {
        if (Ana.getInstance().isInitialized()) {
            Map<String, AdUnitInfo> adUnitMap = Ana.getInstance().getAdUnits();
            if (adUnitMap != null) {
                AdUnitInfo info = adUnitMap.get(getAdUnitId());
                if (info != null) {
                    setAdUnitName(info.getAdUnitName());
                    // Milliseconds become whole seconds by integer division: 30000 becomes 30, and
                    // 1500 becomes 1.
                    setRefreshIntervalSeconds((int) info.getRefreshIntervalMs() / 1000);
                    setTimeoutMs(info.getTimeoutMs());
                    setAdServer(AdServer.fromString(info.getAdServer()));

                    // Only the first advertised size is used, and it overrides the size passed to
                    // the Builder. AdSize.fromString accepts the enum name or the WxH form. So
                    // "300x250" arriving for a BANNER builder switches adSize to MEDIUM_RECTANGLE,
                    // and an unknown string maps to BANNER.
                    if (info.getAdSizes() != null && info.getAdSizes().length > 0) {
                        AdSize recvdAdSize = AdSize.fromString(info.getAdSizes()[0]);
                        if (adSize != recvdAdSize) {
                            Log.e(BrireNoConfiguration.class.getSimpleName(), "Conflicting ad sizes found. Please verify you have " +
                                    "passed the correct AdSize in the BrireNoConfiguration Builder. Contact Northwind Ads for support. Ad unit: " + adUnitId);
                            adSize = recvdAdSize;
                        }
                    }

                    anaLoaded = true;
                } else {
                    Logger.error(BrireNoConfiguration.class.getSimpleName(), "Ad Unit Not Found");
                    Analytics.getInstance().track("Ad Unit Not Found",
                            new Pair<>("extra", adUnitId));
                }
            } else {
                Logger.error(BrireNoConfiguration.class.getSimpleName(), "Ad Unit Map Not Found");
                Analytics.getInstance().track("Ad Unit Map Not Found",
                        new Pair<>("extra", adUnitId));
            }
        }
    }

    public static class Builder {

        private BrireNoConfiguration config;

        /**
         * Throws IllegalArgumentException for an empty or null id or a null size. The id is the
         * key later looked up in Ana's map.
         */
        public Builder(String adUnitId, AdSize adSize) {
            if (TextUtils.isEmpty(adUnitId)) {
                throw new IllegalArgumentException("Valid ad unit name required");
            }
            if (adSize == null) {
                throw new IllegalArgumentException("Valid ad size required");
            }

            config = new BrireNoConfiguration();
            config.setAdUnitId(adUnitId);
            config.setAdSize(adSize);
            // Tries the Ana lookup right away. When Ana is not yet initialized this is a no-op,
            // and the server values stay unset until a later call.
            config.loadAdUnitFromAna();
        }

        /**
         * Each setter writes straight into the single configuration object that build returns, and
         * returns this Builder for chaining.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            config.setBackgroundColor(backgroundColor);
            return this;
        }

        public Builder setBannerAdListener(BannerAdListener listener) {
            config.setBannerAdListener(listener);
            return this;
        }

        public Builder setUserId(String userId) {
            config.setUserId(userId);
            return this;
        }

        public Builder setUserAge(int userAge) {
            config.setUserAge(userAge);
            return this;
        }

        public Builder setUserGender(UserGender gender) {
            config.setUserGender(gender);
            return this;
        }

        public Builder setCustomTargeting(Map<String, String> customTargeting) {
            config.setCustomTargeting(customTargeting);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy. Calling build twice yields the
         * same object, and later Builder setters still change it.
         */
        public BrireNoConfiguration build(Context context) {
            if (TextUtils.isEmpty(config.getUserId())) {
                Log.e(BrireNoConfiguration.class.getSimpleName(), "No user ID set. Using auto-generated ID.");
                config.setUserId(generateUserId(context));
            }

            return config;
        }

        /**
         * Reads the id stored under a fixed preference key and creates a random UUID only on first
         * use. The app therefore keeps one id across launches while its preferences persist.
         */
        private String generateUserId(Context context) {

            final String PREF_KEY = "ai.brireno.userid";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String uid = prefs.getString(PREF_KEY, null);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                Log.v(BrireNoConfiguration.class.getSimpleName(), "Generated uid: " + uid);
                // apply() writes to disk asynchronously, but the in-memory preferences already
                // return the new value to later reads in this process.
                prefs.edit().putString(PREF_KEY, uid).apply();
            } else {
                Log.v(BrireNoConfiguration.class.getSimpleName(), "Recovered uid: " + uid);
            }
            return uid;
        }
    }
}
