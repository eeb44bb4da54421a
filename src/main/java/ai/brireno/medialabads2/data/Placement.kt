/*
 * Maps ad placement kinds to integer codes, and carries any other code on UNKNOWN.
 */
package ai.brireno.medialabads2.data

enum class Placement (var value: Int) {
    UNKNOWN( 0),
    IN_STREAM( 1),
    IN_BANNER( 2),
    IN_ARTICLE( 3),
    IN_FEED( 4),
    INTERSTITIAL_FLOATING_SLIDER( 5);

    companion object{
        fun createCustom(value: Int): Placement {
            // Overwrites the value of the single shared UNKNOWN instance, so after createCustom(9)
            // every read of UNKNOWN.value gives 9.
            UNKNOWN.value = value
            return UNKNOWN
        }
    }

}
