/*
 * Maps ad screen positions to integer codes, and code 2 has no constant.
 */
package ai.brireno.medialabads2.data

enum class Position(var value:Int){
    UNKNOWN (0),
    ABOVE_FOLD(1),
    BELOW_FOLD(3),
    HEADER(4),
    FOOTER(5),
    SIDEBAR(6),
    FULL_SCREEN(7);

    companion object {
        fun createCustom(value: Int):Position {
            // Sets the value of the one UNKNOWN instance, so after createCustom(2) UNKNOWN.value
            // reads 2.
            UNKNOWN.value = value
            return UNKNOWN
        }
    }
}
