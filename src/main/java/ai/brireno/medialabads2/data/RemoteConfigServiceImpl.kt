package ai.brireno.medialabads2.data

import javax.inject.Singleton

@Singleton
internal class RemoteConfigServiceImpl : RemoteConfigService {
    private val features = mutableMapOf<String, FeatureConfig>()

    /**
     * Each call returns a copy, so callers cannot change the stored entry by editing the result.
     */
    override fun getFeature(name: String): FeatureConfig? = synchronized(features) {
        features[name]?.copy()
    }

    /**
     * A snapshot list taken under the lock; later map changes do not alter it.
     */
    override fun getFeatures(): List<FeatureConfig> = synchronized(features) {
        features.values.toList()
    }

    override fun isFeatureEnabled(name: String): Boolean = synchronized(features) {
        features[name]?.enabled == true
    }

    /**
     * Replaces any entry with the same name.
     */
    override fun setFeature(feature: FeatureConfig) = synchronized(features) {
        features[feature.name] = feature
    }

    /**
     * Replaces the whole set, so features missing from the list are dropped. If two entries share
     * a name, the later one wins.
     */
    override fun setFeatures(features: List<FeatureConfig>) = synchronized(this.features) {
        this.features.clear()
        this.features.putAll(features.associateBy { it.name })
    }
}
