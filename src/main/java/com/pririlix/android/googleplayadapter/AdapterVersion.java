/*
 * Holds one version constant; the private constructor keeps the class from being instantiated.
 */
package com.pririlix.android.googleplayadapter;

/**
 * Version of this AdMarvel adapter for Google Play (AdMob) mediation, logged when the adapter
 * initialises the AdMarvel SDK.
 */
public final class AdapterVersion {
    public static final String VERSION = "1.0.0";

    private AdapterVersion() {
    }
}
