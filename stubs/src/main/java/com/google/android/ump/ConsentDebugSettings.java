// Stand-in for Google User Messaging Platform (com.google.android.ump:user-messaging-platform, not served): the
// consent form service. It answers as in a region where no consent is required: a consent info update succeeds with
// status NOT_REQUIRED and ads may be requested; no consent form is needed and no privacy options form exists.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;

        private DebugGeography() {
        }
    }

    private final int debugGeography;
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(Builder builder) {
        debugGeography = builder.debugGeography;
        testDeviceHashedIds = new ArrayList<>(builder.testDeviceHashedIds);
    }

    public static class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The geography is stored but never read, so EEA brings no consent form here, while UMP
         * answers a listed test device as if it were in the EEA.
         */
        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
