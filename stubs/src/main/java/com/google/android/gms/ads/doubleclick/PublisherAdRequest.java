// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** The older ad request: custom targeting key-values, per-adapter extras bundles and the location. */
public final class PublisherAdRequest {
    private final Bundle customTargeting;
    private final Map<String, Bundle> customEventExtras;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        customTargeting = new Bundle(builder.customTargeting);
        customEventExtras = new HashMap<>(builder.customEventExtras);
        location = builder.location;
    }

    public Bundle getCustomTargeting() { return customTargeting; }

    public Bundle getCustomEventExtrasBundle(Class<?> adapterClass) {
        return customEventExtras.get(adapterClass.getName());
    }

    public Location getLocation() { return location; }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();
        private final Map<String, Bundle> customEventExtras = new HashMap<>();
        private Location location;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle extras) {
            customEventExtras.put(adapterClass.getName(), extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
