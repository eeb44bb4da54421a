/*
 * Declares how feature configurations are written, either one at a time or as a list.
 */
package ai.brireno.medialabads2.data

interface RemoteConfigStore {
    fun setFeature(feature: FeatureConfig)
    fun setFeatures(features: List<FeatureConfig>)
}
