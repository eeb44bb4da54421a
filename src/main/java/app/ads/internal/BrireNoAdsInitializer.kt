/*
 * Creates and starts the SDK manager at most once per ads object. If no manager exists, it warns
 * when auto consent is off and no consent listener is set. It then builds and injects a manager,
 * copies the pending user properties into it, initializes it with the ads object's settings and
 * listeners, and marks the ads object initialized. A later call only logs.
 */
package app.ads.internal

import ai.brireno.medialabads2.BrireNoAds
import ai.brireno.medialabads2.BrireNoAdsSdkManager
import ai.brireno.medialabads2.data.UserProperties
import ai.brireno.medialabads2.di.Dagger
import android.util.Log

internal class BrireNoAdsInitializer(private val ads: BrireNoAds) {
    fun initialize(): Any {
        return if (ads.brireNoAdsSdkManager == null) {
            Log.v("BrireNoAds", "Initializing BrireNoAds2 - v17.1.0")
            // Only logs here, and initialization still goes ahead without a listener.
            if (!ads.autoShowPrivacyConsent && ads.consentStatusListener == null) {
                Log.e(
                    "BrireNoAds", "If autoShowPrivacyConsent = false, " +
                            "you must pass a ConsentStatusListener implementation " +
                            "then call showConsentFormIfRequired() if the listener reports " +
                            "ConsentStatus.REQUIRED"
                )
            }

            ads.brireNoAdsSdkManager = BrireNoAdsSdkManager().also { sdkManager ->
                Dagger.sdkComponent.inject(sdkManager)
                // The pending properties go to the new manager, and the field is then replaced
                // with a fresh empty UserProperties.
                UserProperties
                    .setProps(ads.userProperties, sdkManager)
                ads.userProperties = UserProperties()

                sdkManager.initialize(
                    autoShowPrivacyConsent = ads.autoShowPrivacyConsent,
                    cohort = ads.cohort,
                    initListeners = ads.initListeners,
                    uidRetrievedListener = ads.uidListener,
                    consentStatusListener = ads.consentStatusListener,
                    consentFormCompleteListener = ads.consentCompletionListener
                )
            }
            // Set only after the manager is initialized. The null check on brireNoAdsSdkManager,
            // not this flag, is what decides whether a call does the work.
            ads.initialized = true
            Unit
        } else {
            // Log.d's Int result becomes the return value of this branch, so callers get Unit on
            // the first run and an Int afterwards.
            Log.d("BrireNoAds", "initialized already called")
        }
    }
}
