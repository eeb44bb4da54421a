/*
 * Collects network calls reported during UI tests and offers hooks that read AppLovin targeting
 * keywords and set the user email. The static reportNetworkCall adds to the list of the instance
 * returned by Dagger.getUITestComponent().
 */
package ai.brireno.medialabads2.di

import ai.brireno.medialabads2.BrireNoAds

import android.content.Context

import com.applovin.sdk.AppLovinSdk

import java.util.Collections

class UITestComponent {
    /**
     * The wrapper locks single calls; clear and any iteration synchronize on the list itself,
     * which is the same monitor.
     */
    val networkCalls = Collections.synchronizedList(mutableListOf<Map<String, String?>>())

    fun clearNetworkCalls() {
        synchronized(networkCalls) {
            networkCalls.clear()
        }
    }

    fun getApplovinKeywords(context: Context) : List<String>? {
        return AppLovinSdk.getInstance(context.applicationContext).targetingData?.keywords?.toList()
    }

    fun setUserEmail(email: String) {
        BrireNoAds.instance.setUserEmail(email)
    }

    companion object {
        fun reportNetworkCall(networkCall: Map<String, String?>) {
            Dagger.getUITestComponent().networkCalls.add(networkCall)
        }
    }
}
