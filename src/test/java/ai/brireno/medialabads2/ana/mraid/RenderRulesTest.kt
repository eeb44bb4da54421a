/*
 * Pins two rules that rendering relies on: MRAID command names map to MraidCommand values only on
 * an exact match, and RefreshRateDelegate picks the banner refresh interval from a base, a server
 * override and a bid override, with -1 meaning refresh is off.
 */
package ai.brireno.medialabads2.ana.mraid

import ai.brireno.medialabads2.banners.internal.RefreshRateDelegate
import app.ads.internal.MraidCommand
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules the rendering rests on: MRAID command names and the banner refresh interval. */
class RenderRulesTest {

    @Test
    fun mraidCommandsParseByNameAndAnythingElseIsUnspecified() {
        assertEquals(MraidCommand.EXPAND, MraidCommandCompanion.fromString("expand"))
        assertEquals(MraidCommand.USE_CUSTOM_CLOSE, MraidCommandCompanion.fromString("useCustomClose"))
        // "Expand" with a capital letter gives UNSPECIFIED, so matching is case-sensitive. A null
        // name also gives UNSPECIFIED instead of throwing.
        assertEquals(MraidCommand.UNSPECIFIED, MraidCommandCompanion.fromString("Expand"))
        assertEquals(MraidCommand.UNSPECIFIED, MraidCommandCompanion.fromString(null))
    }

    @Test
    fun refreshIntervalIsTheBaseUnlessAServerOrBidOverrideIsSet() {
        val rate = RefreshRateDelegate()
        rate.refreshBaseMs = 30_000
        assertEquals(30_000L, rate.refreshControlMs)
        rate.refreshOverrideMs = 20_000
        assertEquals(20_000L, rate.refreshControlMs)
        // When both overrides are set, the bid override wins: 45_000 over the server's 20_000.
        rate.refreshBidOverrideMs = 45_000
        assertEquals(45_000L, rate.refreshControlMs)
        // a bid override alone, or no base, turns refresh off
        rate.refreshOverrideMs = null
        // A bid override with no server override gives -1. A base of 0 also gives -1, even with a
        // server override of 20_000.
        assertEquals(-1L, rate.refreshControlMs)
        rate.refreshBaseMs = 0
        rate.refreshOverrideMs = 20_000
        assertEquals(-1L, rate.refreshControlMs)
    }
}
