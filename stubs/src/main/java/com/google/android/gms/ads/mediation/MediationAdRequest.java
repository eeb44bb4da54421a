// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads; no served version has this API):
// an ad network. Nothing is loaded: every ad request ends in onAdFailedToLoad with ERROR_CODE_NO_FILL (3).
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/** What the ad request tells a mediation adapter about the user. */
public interface MediationAdRequest {
    int GENDER_UNKNOWN = 0;
    int GENDER_MALE = 1;
    int GENDER_FEMALE = 2;

    Date getBirthday();

    int getGender();

    Set<String> getKeywords();

    Location getLocation();
}
