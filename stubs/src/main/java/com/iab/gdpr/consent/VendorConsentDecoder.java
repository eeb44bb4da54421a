// Stand-in for the IAB GDPR consent string SDK (com.iab.gdpr, IAB consent-string-sdk-java; not served): a working
// decoder of the IAB TCF v1.1 consent string ("vendor consent string"), written from the public format spec.
//
// Layout (bits, most significant first): Version 6, Created 36, LastUpdated 36 (both in deciseconds since the
// epoch), CmpId 12, CmpVersion 12, ConsentScreen 6, ConsentLanguage 12, VendorListVersion 12, PurposesAllowed 24,
// MaxVendorId 16, EncodingType 1; then either a bit field of MaxVendorId bits (type 0), or (type 1) DefaultConsent 1,
// NumEntries 12 and entries of SingleOrRange 1 + VendorId 16 or StartVendorId 16 + EndVendorId 16, the vendors named
// in the entries having the opposite of DefaultConsent.
package com.iab.gdpr.consent;

import java.time.Instant;
import java.util.BitSet;
import java.util.Base64;

public final class VendorConsentDecoder {
    private static final int PURPOSES = 24;

    private VendorConsentDecoder() {
    }

    /** Decodes a web-safe Base64 consent string; throws IllegalArgumentException when it is not a v1 string. */
    public static VendorConsent fromBase64String(String consentString) {
        if (consentString == null || consentString.isEmpty()) {
            throw new IllegalArgumentException("Empty consent string");
        }
        byte[] bytes = Base64.getUrlDecoder().decode(consentString.trim().replace('+', '-').replace('/', '_'));
        Bits in = new Bits(bytes);
        int version = in.read(6);
        if (version != 1) {
            throw new IllegalArgumentException("Not a version 1 consent string: version " + version);
        }
        Instant created = Instant.ofEpochMilli(in.readLong(36) * 100);
        Instant lastUpdated = Instant.ofEpochMilli(in.readLong(36) * 100);
        int cmpId = in.read(12);
        int cmpVersion = in.read(12);
        int consentScreen = in.read(6);
        // Consent language is read only to skip its bits; unlike the library's VendorConsent,
        // which has getConsentLanguage, this stub exposes no getter for it.
        in.read(12); // consent language
        int vendorListVersion = in.read(12);
        BitSet purposes = new BitSet();
        for (int id = 1; id <= PURPOSES; id++) {
            purposes.set(id, in.bit());
        }
        int maxVendorId = in.read(16);
        BitSet vendors = new BitSet();
        if (!in.bit()) {
            for (int id = 1; id <= maxVendorId; id++) {
                vendors.set(id, in.bit());
            }
        } else {
            boolean defaultConsent = in.bit();
            int entries = in.read(12);
            BitSet named = new BitSet();
            for (int i = 0; i < entries; i++) {
                boolean range = in.bit();
                int start = in.read(16);
                int end = range ? in.read(16) : start;
                if (start < 1 || end < start || end > maxVendorId) {
                    throw new IllegalArgumentException("Bad vendor range " + start + "-" + end);
                }
                named.set(start, end + 1);
            }
            vendors.set(1, maxVendorId + 1, defaultConsent);
            for (int id = named.nextSetBit(0); id >= 0; id = named.nextSetBit(id + 1)) {
                vendors.set(id, !defaultConsent);
            }
        }
        return new Decoded(version, created, lastUpdated, cmpId, cmpVersion, consentScreen, vendorListVersion,
                maxVendorId, purposes, vendors);
    }

    private static final class Decoded implements VendorConsent {
        private final int version;
        private final Instant created;
        private final Instant lastUpdated;
        private final int cmpId;
        private final int cmpVersion;
        private final int consentScreen;
        private final int vendorListVersion;
        private final int maxVendorId;
        private final BitSet purposes;
        private final BitSet vendors;

        Decoded(int version, Instant created, Instant lastUpdated, int cmpId, int cmpVersion, int consentScreen,
                int vendorListVersion, int maxVendorId, BitSet purposes, BitSet vendors) {
            this.version = version;
            this.created = created;
            this.lastUpdated = lastUpdated;
            this.cmpId = cmpId;
            this.cmpVersion = cmpVersion;
            this.consentScreen = consentScreen;
            this.vendorListVersion = vendorListVersion;
            this.maxVendorId = maxVendorId;
            this.purposes = purposes;
            this.vendors = vendors;
        }

        @Override public int getVersion() { return version; }
        @Override public Instant getConsentRecordCreated() { return created; }
        @Override public Instant getConsentRecordLastUpdated() { return lastUpdated; }
        @Override public int getCmpId() { return cmpId; }
        @Override public int getCmpVersion() { return cmpVersion; }
        @Override public int getConsentScreen() { return consentScreen; }
        @Override public int getVendorListVersion() { return vendorListVersion; }
        @Override public int getMaxVendorId() { return maxVendorId; }

        @Override
        public boolean isPurposeAllowed(int purposeId) {
            return purposeId >= 1 && purposeId <= PURPOSES && purposes.get(purposeId);
        }

        @Override
        public boolean isVendorAllowed(int vendorId) {
            return vendorId >= 1 && vendorId <= maxVendorId && vendors.get(vendorId);
        }
    }

    /** Reads big-endian bit fields from the decoded bytes. */
    private static final class Bits {
        private final byte[] bytes;
        private int position;

        Bits(byte[] bytes) {
            this.bytes = bytes;
        }

        boolean bit() {
            if (position >= bytes.length * 8) {
                throw new IllegalArgumentException("Consent string too short at bit " + position);
            }
            boolean set = (bytes[position / 8] & (0x80 >>> (position % 8))) != 0;
            position++;
            return set;
        }

        long readLong(int width) {
            long value = 0;
            for (int i = 0; i < width; i++) {
                value = (value << 1) | (bit() ? 1 : 0);
            }
            return value;
        }

        int read(int width) {
            return (int) readLong(width);
        }
    }
}
