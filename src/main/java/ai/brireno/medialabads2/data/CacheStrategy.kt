/*
 * Names the two modes that BidsResponse.cacheStrategy derives from its cache action string.
 */
package ai.brireno.medialabads2.data

enum class CacheStrategy {
    REPLACE,
    APPEND
}
