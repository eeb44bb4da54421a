package com.iab.gdpr.exception;

/**
 * An exception which is thrown in case of an issue during the creation of a VendorConsent object.
 */
public class VendorConsentCreateException extends VendorConsentException {

    /**
     * Carries only a message; there is no constructor taking a cause, so wrap details into the
     * text.
     */
    public VendorConsentCreateException(String message) {
        super(message);
    }
}
