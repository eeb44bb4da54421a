package com.iab.gdpr.exception;

/**
 * A super class of specific exceptions which might be thrown in case of something goes wrong during the decoding or
 * VendorConsent encoding
 */
public class VendorConsentException extends RuntimeException {

    /**
     * Unchecked, so encode and decode callers need not declare it; catch this type to handle both
     * subclasses.
     */
    public VendorConsentException(String message) {
        super(message);
    }
}
