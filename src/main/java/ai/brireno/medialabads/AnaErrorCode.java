package ai.brireno.medialabads;

/**
 * Failure reasons for the custom events, used in logs and analytics; the ad servers themselves
 * only get a generic internal error.
 */
public enum AnaErrorCode {
    /**
     * No mediation extras received.
     */
    NO_MEDIATION_EXTRAS,

    /**
     * Required bid data missing.
     */
    MISSING_BID_DATA,

    /**
     * When the bid associated with the received custom parameters could not be located.
     */
    BID_NOT_FOUND,

    /**
     * Exception caught while trying to satisfy the request.
     */
    EXCEPTION
}
