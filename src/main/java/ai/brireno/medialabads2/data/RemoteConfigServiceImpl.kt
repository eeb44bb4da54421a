/*
 * Keeps feature configurations in memory, keyed by name. Every read and write locks on the map, so
 * callers on different threads never see it half-updated. setFeatures replaces the whole set,
 * while setFeature adds one entry or overwrites it.
 */
package ai.brireno.medialabads2.data

import javax.inject.Singleton

@Singleton
internal class RemoteConfigServiceImpl : RemoteConfigService {
    private val featureMap = mutableMapOf<String, FeatureConfig>()

    override fun getFeature(name: String): FeatureConfig? = synchronized(featureMap) {
        featureMap[name]?.copy()
    }

    override val features: List<FeatureConfig>
        get() = synchronized(featureMap) {
            featureMap.values.toList()
        }

    override fun isFeatureEnabled(name: String): Boolean = synchronized(featureMap) {
        // Names with no stored entry count as disabled.
        featureMap[name]?.enabled == true
    }

    override fun setFeature(feature: FeatureConfig) = synchronized(featureMap) {
        featureMap[feature.name] = feature
    }

    override fun setFeatures(features: List<FeatureConfig>) = synchronized(featureMap) {
        featureMap.clear()
        // If two features share a name, the later one wins, because associateBy overwrites earlier
        // keys.
        featureMap.putAll(features.associateBy { it.name })
    }
}
