/*
 * Package-wide tuning values: a kit version tag, how many models to store, timing for empty
 * responses, GPS updates and delayed event pushes, a partner code, and default frequency cap
 * settings.
 */
package com.drarino.appkit;

class EmConstants {
    static final String VERSION = "kit-2.3.19";
    static final int NUM_MODELS_TO_STORE = 10;
    static final long EMPTY_RESPONSE_TTP = 1200;
    static final float MIN_GPS_UPDATE_DISTANCE = 0;
    static final int MIN_GPS_UPDATE_TIME_SECONDS = 60;
    static final long PUSH_DELAYED_EVENTS_WAIT_TIME = 300;
    static final String MOAT_PARTNER_CODE = "YOUR_MOAT_PARTNER_CODE";
    static final int DEFAULT_FREQUENCY_CAP = 15;
    static final float DEFAULT_FREQUENCY_WEIGHT = 0.7f;
}
