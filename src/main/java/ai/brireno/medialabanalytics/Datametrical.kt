package ai.brireno.medialabanalytics

const val KEY_WIFI = "\$wifi"
const val KEY_SCREEN_ORIENTATION = "screen_orientation"

const val QUEUE_FLUSH_DELAY_MS = 1000L * 10 // 10sec
const val EVENT_COUNT_FLUSH_THRESHOLD = 5
const val MAX_QUEUE_SIZE = 200
const val EVENT_SCREEN_ORIENTATION_CHANGED = "Screen Orientation Changed"
