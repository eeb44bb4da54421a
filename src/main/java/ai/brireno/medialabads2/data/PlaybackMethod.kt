/*
 * Maps video playback triggers to integer codes, and carries any other code on UNKNOWN.
 */
package ai.brireno.medialabads2.data

enum class PlaybackMethod(var value: Int) {
    UNKNOWN(0),
    ON_PAGE_LOAD(1),
    ON_PAGE_LOAD_NO_SOUND(2),
    ON_CLICK(3),
    ON_HOVER(4),
    ON_VIEWPORT(5),
    ON_VIEWPORT_NO_SOUND(6);

    companion object{
        fun createCustom(value: Int): PlaybackMethod {
            // Changes the shared UNKNOWN constant and returns it, so two custom codes cannot be
            // held at once, and the latest call wins.
            UNKNOWN.value = value
            return UNKNOWN
        }
    }
}
