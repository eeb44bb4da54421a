package ai.brireno.medialabads2.ana.mraid

import app.ads.internal.MraidCommand

/**
 * Converts a [String] value to a [MraidCommand], falling back to [MraidCommand.UNSPECIFIED].
 */
internal object MraidCommandCompanion {

    fun fromString(value: String?): MraidCommand {
        for (command in MraidCommand.values()) {
            if (command.value == value) {
                return command
            }
        }
        // Null or unrecognized strings never throw; they map to UNSPECIFIED.
        return MraidCommand.UNSPECIFIED
    }
}
