/*
 * Intent subclass that copies six of Intent's constructors unchanged and adds nothing except its
 * own type and the WHITELIST_KEY constant.
 */
package ai.brireno.medialabads2.maliciousadblockers

import android.content.Context
import android.content.Intent
import android.net.Uri

open class WhiteListedIntent: Intent {
    companion object {
        const val WHITELIST_KEY = "ai.brireno.whitelist"
    }
    constructor(): super()
    constructor(o: Intent?) : super(o)
    constructor(action: String?) : super(action)

    constructor(action: String?, uri: Uri?) : super(action, uri)

    constructor(packageContext: Context?, cls: Class<*>?) : super(packageContext, cls)
    constructor(action: String?, uri: Uri?, packageContext: Context?, cls: Class<*>?) : super(action, uri, packageContext, cls)
}
