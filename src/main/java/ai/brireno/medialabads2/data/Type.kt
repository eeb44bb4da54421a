/*
 * Lists ad break types, each carrying a seconds value that can be changed at runtime.
 */
package ai.brireno.medialabads2.data

enum class Type(var seconds: Int) {
    CUSTOM_MID_ROLL(-1),
    PRE_ROLL(0),
    GENERIC_MID_ROLL(-1),
    GENERIC_POST_ROLL(-2);

    companion object {
        /**
         * Sets seconds on the single CUSTOM_MID_ROLL instance and returns it; the value holds
         * until the next call.
         */
        fun createCustomMidRoll(seconds: Int) = CUSTOM_MID_ROLL.apply {
            this.seconds = seconds
        }
    }
}
