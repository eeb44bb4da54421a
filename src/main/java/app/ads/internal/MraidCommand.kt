/*
 * Each constant carries the exact, case-sensitive command name as its value, e.g. USE_CUSTOM_CLOSE
 * has value useCustomClose.
 */
package app.ads.internal

/**
 * MRAID commands a creative sends as mraid://<value>?<params> URLs.
 */
enum class MraidCommand(val value: String) {
    CLOSE("close"),
    EXPAND("expand"),
    RESIZE("resize"),
    OPEN("open"),
    USE_CUSTOM_CLOSE("useCustomClose"),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
    SET_RESIZE_PROPERTIES("setResizeProperties"),
    PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"),
    UNLOAD("unload"),
    LOG("log"),
    UNSPECIFIED("");
}
