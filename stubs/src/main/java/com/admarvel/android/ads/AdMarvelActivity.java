// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

import android.app.Activity;

/** The activity an interstitial is shown in. */
public class AdMarvelActivity extends Activity {
}
