/*
 * Value type pairing an environment's index and display name with its base URL.
 */
package ai.brireno.medialabads2.data

data class MLEnvironment(
    val index:Int,
    val name:String,
    val baseUrl:String
)
