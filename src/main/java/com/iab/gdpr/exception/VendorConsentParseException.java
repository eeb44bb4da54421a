package com.iab.gdpr.exception;

/**
 * An exception which is thrown in case of an issue during the parsing of a raw VendorConsent value.
 */
public class VendorConsentParseException extends VendorConsentException {

    /**
     * Raised for malformed raw input; like its siblings it accepts only a message.
     */
    public VendorConsentParseException(String message) {
        super(message);
    }
}
