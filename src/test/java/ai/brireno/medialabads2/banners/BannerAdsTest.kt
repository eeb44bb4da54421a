package ai.brireno.medialabads2.banners

import ai.brireno.medialabads2.AdsTestSupport
import ai.brireno.medialabads2.AdsTestSupport.idleUntil
import ai.brireno.medialabads2.AdsTestSupport.server
import ai.brireno.medialabads2.ana.AnaAdView
import ai.brireno.medialabads2.ana.AnaWebView
import ai.brireno.medialabads2.data.AdSize
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The banner as the app's feed shows it: ad unit `feed`, medium rectangle, from the ads stand-in. */
@RunWith(RobolectricTestRunner::class)
class BannerAdsTest {

    private val results = mutableListOf<Boolean>()

    private fun feedBanner(): BrireNoAdView {
        AdsTestSupport.started()
        val activity = AdsTestSupport.activity
        val banner = BrireNoAdView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(banner) })
        banner.addCustomTargetingValue("screen_name", "feed")
        banner.initialize("feed", AdSize.MEDIUM_RECTANGLE, listener = object : BannerLoadListener {
            override fun onLoadFinished(success: Boolean, code: Int) { results += success }
        })
        banner.loadAd()
        idleUntil { results.isNotEmpty() }
        return banner
    }

    private fun <T : View> View.find(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    @Test
    fun feedBannerLoadsAnAnaBidAndRendersItInItsWebView() {
        val banner = feedBanner()
        assertEquals(listOf(true), results)
        assertTrue(server.requests().any { it.startsWith("/ana/bids/request") })
        val webView = banner.find(AnaWebView::class.java)
        assertNotNull(webView)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<div id=\"ad\">Ad</div>"))
        // the creative's page finishing completes the render; the ANA view is shown in the banner
        shadowOf(webView).webViewClient.onPageFinished(webView, "about:blank")
        assertNotNull(banner.find(AnaAdView::class.java))

        banner.pause()
        banner.resume()
        banner.destroy()
        idleUntil { banner.find(AnaWebView::class.java) == null }
    }
}
