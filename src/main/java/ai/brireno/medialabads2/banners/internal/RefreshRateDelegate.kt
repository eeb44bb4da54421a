/*
 * Combines a base refresh interval with two optional overrides into one effective interval in
 * milliseconds, where -1 means no refresh.
 */
package ai.brireno.medialabads2.banners.internal

internal class RefreshRateDelegate {

    var refreshOverrideMs: Long? = null
        set(value) {
            // Assigning null stores -1, so a cleared override reads back as -1, not null.
            field = value ?: -1
        }

    var refreshBidOverrideMs: Long? = null
        set(value) {
            field = value ?: -1
        }

    var refreshBaseMs : Long = 0

    val refreshControlMs: Long
        get() = if (refreshBaseMs > 0){
            // the base rate applies only while neither override is set
            if (refreshBidOverrideMs ?: -1L != -1L || refreshOverrideMs ?: -1L != -1L){
                // With base 30000: override 20000, bid 45000 gives 45000; override 20000, unset
                // bid gives 20000; unset override, bid 45000 gives -1.
                if (refreshOverrideMs ?: -1 > 0){
                    if (refreshBidOverrideMs?: -1 <= 0){
                        refreshOverrideMs ?: -1
                    }
                    else{
                        maxOf(refreshOverrideMs ?: -1, refreshBidOverrideMs ?: -1)
                    }
                }
                else{
                    -1
                }
            }
            else{
                refreshBaseMs
            }
        }else{
            -1
        }

}
