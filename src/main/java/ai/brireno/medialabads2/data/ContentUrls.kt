/*
 * Carries a nullable list of URL strings.
 */
package ai.brireno.medialabads2.data

data class ContentUrls (
    var urls: List<String>?
)
