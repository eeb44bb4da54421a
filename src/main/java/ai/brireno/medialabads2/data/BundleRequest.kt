/*
 * Declares a marker interface with no members.
 */
package ai.brireno.medialabads2.data

interface BundleRequest {
}
