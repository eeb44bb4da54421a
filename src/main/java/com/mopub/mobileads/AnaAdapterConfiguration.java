/*
 * Describes the ana network to the MoPub SDK. It returns fixed name and version strings and no
 * bidding token, and reports initialization as finished at once. Every method writes a verbose log
 * line tagged AnaAdapterConfiguration before it returns.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.Map;

public class AnaAdapterConfiguration extends BaseAdapterConfiguration {

    /**
     * The adapter version is the network SDK version with one extra trailing component, for
     * example 5.18.0 becoming 5.18.0.0.
     */
    private static final String ADAPTER_NAME          = "ana";
    private static final String ADAPTER_VERSION       = "5.18.0.0";
    private static final String NETWORK_SDK_VERSION   = "5.18.0";

    @NonNull
    @Override
    public String getMoPubNetworkName() {
        Log.v("AnaAdapterConfiguration", "getMoPubNetworkName");
        return ADAPTER_NAME;
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        Log.v("AnaAdapterConfiguration", "getNetworkSdkVersion");
        return NETWORK_SDK_VERSION;
    }

    @NonNull
    @Override
    public String getAdapterVersion() {
        Log.v("AnaAdapterConfiguration", "getAdapterVersion");
        return ADAPTER_VERSION;
    }

    /**
     * Always returns null, whatever context is passed in, so this adapter never supplies a bidding
     * token.
     */
    @Nullable
    @Override
    public String getBiddingToken(@NonNull final Context context) {
        Log.v("AnaAdapterConfiguration", "getBiddingToken");
        return null;
    }

    /**
     * Ignores the context and networkConfiguration and does no setup. It calls the listener with
     * ADAPTER_INITIALIZATION_SUCCESS before returning, so initialization is reported as successful
     * on every call.
     */
    @Override
    public void initializeNetwork(
            @NonNull Context context,
            @Nullable Map<String, String> networkConfiguration,
            @NonNull OnNetworkInitializationFinishedListener networkInitializationFinishedListener) {
        Log.v("AnaAdapterConfiguration", "initializeNetwork");

        networkInitializationFinishedListener.onNetworkInitializationFinished(
                AnaAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }
}
