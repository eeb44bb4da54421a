/*
 * Holds the settings key, the default index and the named indices for choosing between the two
 * backend environments listed below.
 */
package ai.brireno.medialabads2.data

const val ENVIRONMENT_KEY = "ai.brireno.settings.ENVIRONMENT_KEY"
const val DEFAULT_ENVIRONMENT_VALUE = 0;

const val PRODUCTION_ENVIRONMENT_INDEX = 0
const val STAGING_ENVIRONMENT_INDEX = 1

val ENVIRONMENTS  = listOf<MLEnvironment>(
    MLEnvironment(0,"Production","https://apps.adplatform.example"),
    MLEnvironment(1,"Staging","https://staging.apps.adplatform.example")
)
