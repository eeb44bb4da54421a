/*
 * Error kinds for ANA ad handling, with no numeric values assigned here.
 */
package ai.brireno.medialabads2.ana

enum class AnaErrorCode {
    NO_MEDIATION_EXTRAS,
    MISSING_BID_DATA,
    BID_NOT_FOUND,
    NO_FILL,
    EXCEPTION
}
