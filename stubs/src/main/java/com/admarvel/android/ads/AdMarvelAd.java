// Stand-in for the AdMarvel ads SDK (com.admarvel.android.ads, not served): an ad network. Nothing is loaded: every
// request is reported as failed with error 204 (no ad found).
package com.admarvel.android.ads;

/** A received ad; the stand-in never receives one. */
public class AdMarvelAd {
}
