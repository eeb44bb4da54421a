package ai.brireno.medialabads2.interstitials.internal.adserver.applovin

/**
 * doubles the loader's retry delay and sends the AppLovin ad request again
 */
internal class InterstitialLoaderAppLovinSendAppLovinAdRequestInlinedPostDelayedDefaultClosure(val loader: InterstitialLoaderAppLovin) : Runnable {
    override fun run() {
        // The delay doubles before each resend, so a first wait of 500 ms grows to 1000, then
        // 2000, on later retries.
        loader.sdkInitDelayMillis *= 2
        loader.logger.v("InterstitialLoaderAppLov", "Sending delayed AppLovin request")
        loader.sendAppLovinAdRequest()
    }
}
