// Stand-in for the IAB GDPR consent string SDK (com.iab.gdpr, IAB consent-string-sdk-java; not served): a working
// decoder of the IAB TCF v1.1 consent string ("vendor consent string"), written from the public format spec.
package com.iab.gdpr;

/** The standard purposes of the v1 global vendor list, by id; UNDEFINED stands for any other id. */
public enum Purpose {
    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1);

    private final int id;

    Purpose(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
