/*
 * On each call, maps the controller's ad unit server string to an AdServer through
 * AdServer.fromString.
 */
package app.ads.internal

import ai.brireno.medialabads2.AdServer
import ai.brireno.medialabads2.base.AdBaseController

class AdServerResolver(private val controller: AdBaseController) : () -> AdServer {
    override fun invoke(): AdServer = AdServer.fromString(controller.adUnit.adServer)
}
