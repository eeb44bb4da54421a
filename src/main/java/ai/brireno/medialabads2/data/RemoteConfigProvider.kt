/*
 * The read side of remote configuration, which lists feature configs and looks them up by name.
 */
package ai.brireno.medialabads2.data

interface RemoteConfigProvider {
  val features: List<FeatureConfig>

  fun getFeature(name: String): FeatureConfig?

  fun isFeatureEnabled(name: String): Boolean
}
