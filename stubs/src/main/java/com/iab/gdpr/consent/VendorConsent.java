// Stand-in for the IAB GDPR consent string SDK (com.iab.gdpr, IAB consent-string-sdk-java; not served): a working
// decoder of the IAB TCF v1.1 consent string ("vendor consent string"), written from the public format spec.
package com.iab.gdpr.consent;

import java.time.Instant;

/** The decoded fields of a v1 consent string. */
public interface VendorConsent {
    int getVersion();

    Instant getConsentRecordCreated();

    Instant getConsentRecordLastUpdated();

    int getCmpId();

    int getCmpVersion();

    int getConsentScreen();

    int getVendorListVersion();

    int getMaxVendorId();

    /** Purpose ids run from 1 to 24. */
    boolean isPurposeAllowed(int purposeId);

    /** Vendor ids run from 1 to getMaxVendorId(). */
    boolean isVendorAllowed(int vendorId);
}
