package ai.brireno.medialabads2.data

import androidx.annotation.RestrictTo

/**
 * A feature config object capturing the values which dictate
 * the state of some feature (usually enabled vs disabled),
 * as well as possible cohort membership if set.
 *
 * Built from a [FeatureConfigResponse] by [toDomain].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class FeatureConfig internal constructor(
    internal val name: String,
    internal val enabled: Boolean,
    internal val cohort: Long?,
    internal val valueString: String?,
)
