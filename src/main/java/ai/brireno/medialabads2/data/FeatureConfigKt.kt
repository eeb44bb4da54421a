/*
 * Turns a parsed feature config response into a FeatureConfig, or null when the name is missing or
 * blank.
 */
@file:JvmName("FeatureConfigKt")

package ai.brireno.medialabads2.data

fun FeatureConfigResponse.toDomain(): FeatureConfig? {
    return if (name.isNullOrBlank()) {
        null
    } else {
        FeatureConfig(
            name,
            enabled == true,
            cohort,
            valueString
        )
    }
}
