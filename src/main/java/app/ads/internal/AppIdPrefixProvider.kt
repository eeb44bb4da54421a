/*
 * Cuts the blocker's app id down to its first two dot-separated parts. For example, a.b.c.d
 * becomes a.b, and an id with no dot is returned unchanged.
 */
package app.ads.internal

import ai.brireno.medialabads2.maliciousadblockers.RedirectBlocker

internal class AppIdPrefixProvider(
    private val blocker: RedirectBlocker
) : Function0<String> {
    override fun invoke(): String {
        return blocker.appId.split(".").let { parts ->
            if (parts.size < 2) {
                blocker.appId
            } else {
                "${parts[0]}.${parts[1]}"
            }
        }
    }
}
