/*
 * Checks data rules the newer ads core relies on: feature flags from a verify answer, ad unit JSON
 * turned into partners and a size, partner setup from a verify answer with no ad units, phone
 * numbers reduced to US numbers, and ExpiredBidPurger used as a keep-or-drop predicate. Most tests
 * build their objects directly; the partner and purge tests need the shared SDK from started().
 */
package ai.brireno.medialabads2

import ai.brireno.medialabads2.AdsTestSupport.started
import ai.brireno.medialabads2.data.AdSize
import ai.brireno.medialabads2.data.AdUnit
import ai.brireno.medialabads2.data.AnaBid
import ai.brireno.medialabads2.data.AppsVerifyResponse
import ai.brireno.medialabads2.data.FeatureConfigResponse
import ai.brireno.medialabads2.data.RemoteConfigServiceImpl
import ai.brireno.medialabads2.data.SdkPartner
import ai.brireno.medialabads2.data.toDomain
import ai.brireno.medialabads2.util.NonUsPhoneNumber
import ai.brireno.medialabads2.util.PhoneSanitizer
import ai.brireno.medialabads2.util.PhoneValidationException
import app.ads.internal.ExpiredBidPurger
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the ads core's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AdsCoreRulesTest {

    @Test
    fun featureFlagsFromVerifyReplaceTheWholeSet() {
        val service = RemoteConfigServiceImpl()
        val first = listOf(
            FeatureConfigResponse("redirect_blocker_package_list", true, null, "com.applovin"),
            FeatureConfigResponse("  ", true, null, null),
            FeatureConfigResponse("old_flag", null, 3L, null),
        )
        service.setFeatures(first.mapNotNull { it.toDomain() })
        // a blank name is dropped, a missing enabled means off
        assertEquals(listOf("redirect_blocker_package_list", "old_flag"), service.features.map { it.name })
        assertTrue(service.isFeatureEnabled("redirect_blocker_package_list"))
        assertFalse(service.isFeatureEnabled("old_flag"))
        // the next verify answer replaces the set
        service.setFeatures(listOfNotNull(FeatureConfigResponse("new_flag", true, null, null).toDomain()))
        assertFalse(service.isFeatureEnabled("redirect_blocker_package_list"))
        assertTrue(service.isFeatureEnabled("new_flag"))
    }

    @Test
    fun adUnitConfigKeepsKnownPartnersAndPicksTheSize() {
        val unit = Gson().fromJson(
            """{"id":"u1","ad_server":"NONE","ad_server_id":"","sizes":["320x50","300x250"],
               "minimum_refresh_interval_ms":30000,
               "sdk_partner_configs":{"amazon":{"id":"slot-1"},"someone":{"id":"x"}}}""",
            AdUnit::class.java
        )
        // The unknown partner "someone" is not kept; only AMAZON is, with its JSON config.
        assertEquals(setOf(SdkPartner.AMAZON), unit.sdkPartnerConfigs.keys)
        assertEquals("slot-1", unit.sdkPartnerConfigs[SdkPartner.AMAZON]!!["id"].asString)
        // With 320x50 and 300x250 listed, the size resolves to BANNER.
        assertEquals(AdSize.BANNER, unit.adSize)
        // no MoPub loader is built: a unit served under "MOPUB" is one with no ad server
        assertEquals(AdServer.NONE, AdServer.fromString("MOPUB"))
        // no known size: an interstitial
        assertEquals(AdSize.INTERSTITIAL, AdSize.fromStringSizes(listOf("1x2")))
    }

    @Test
    fun verifyWithAmazonAndNoAdUnitsSetsAmazonUpWithNoAdServer() {
        // No asserts: the test passes when this call returns without throwing.
        started().initializeAdsSdkPartners(Gson().fromJson(
            """{"ad_units":{},"sdk_partner_configs":{"amazon":{"id":"aps-app-key"}}}""", AppsVerifyResponse::class.java))
    }

    @Test
    fun phoneNumbersAreSanitizedToUsNumbers() {
        // The +1 prefix and punctuation are stripped to ten digits.
        assertEquals("2125550187", PhoneSanitizer.sanitize("+1 (212) 555-0187"))
        try {
            // A non-US number throws the NonUsPhoneNumber subtype.
            PhoneSanitizer.sanitize("+44 20 7946 0958")
            fail("accepted a UK number")
        } catch (expected: NonUsPhoneNumber) {
        }
        // Null, empty, too short and wordy inputs throw the general exception, never the non-US
        // subtype.
        for (bad in listOf(null, "", "555-01", "call me")) {
            try {
                PhoneSanitizer.sanitize(bad)
                fail("accepted $bad")
            } catch (expected: PhoneValidationException) {
                assertFalse(expected is NonUsPhoneNumber)
            }
        }
    }

    @Test
    fun expiredBidsArePurgedAndBidsWithoutExpiryKept() {
        val bidManager = started().bidManagerMap.getBidManagerByName("feed")
        val now = 1_000_000L
        // The bid id is "b" plus the expiry; every other field is fixed.
        fun bid(expires: Long?) = AnaBid(
            "b$expires", "feed-unit", "uid", 100, null, "html", "<html/>", expires, 0, 300, 250,
            "ANA", "feed", null, null, null, null, null, null, null, null, null, null, null
        )
        // The purger is called on a bid and returns true to keep it.
        val keep = ExpiredBidPurger(now, bidManager)
        assertTrue(keep(bid(now + 1)))
        // Expiring exactly at now counts as expired, as does anything earlier; a bid with no
        // expiry is kept.
        assertFalse(keep(bid(now)))
        assertFalse(keep(bid(now - 5000)))
        assertTrue(keep(bid(null)))
    }
}
