// Stand-in for com.iabtcf.decoder.d, an obfuscated entry point of a build of the IAB TCF v2 decoder (the served
// com.iabtcf:iabtcf-decoder has no class d and is not in this build): a working decoder of the core segment of a
// TCF v2 "TC string", written from the public format spec; d.a(String) decodes one.
//
// Core segment (the part before the first '.'), bits most significant first: Version 6, Created 36, LastUpdated 36,
// CmpId 12, CmpVersion 12, ConsentScreen 6, ConsentLanguage 12, VendorListVersion 12, TcfPolicyVersion 6,
// IsServiceSpecific 1, UseNonStandardTexts 1, SpecialFeatureOptIns 12, PurposesConsent 24, PurposesLITransparency 24,
// PurposeOneTreatment 1, PublisherCC 12, then the vendor consents: MaxVendorId 16, IsRangeEncoding 1 and either a
// bit field of MaxVendorId bits or NumEntries 12 and entries of IsARange 1, StartOrOnlyVendorId 16
// (+ EndVendorId 16 for a range), each naming consenting vendors.
package com.iabtcf.decoder;

import com.iabtcf.utils.IntIterable;

import java.util.Base64;
import java.util.BitSet;

public final class TCString {
    private static final int BITS_BEFORE_VENDORS = 6 + 36 + 36 + 12 + 12 + 6 + 12 + 12 + 6 + 1 + 1 + 12 + 24 + 24 + 1 + 12;

    private final IntIterable vendorConsent;

    private TCString(IntIterable vendorConsent) {
        this.vendorConsent = vendorConsent;
    }

    public IntIterable getVendorConsent() {
        return vendorConsent;
    }

    /**
     * Package-private here and only the core segment's vendor consents are kept; the library's
     * TCString.decode is public, also decodes version 1 strings, and exposes the other fields.
     */
    static TCString decode(String tcString) {
        if (tcString == null || tcString.isEmpty()) {
            throw new IllegalArgumentException("Empty TC string");
        }
        String core = tcString.trim().split("\\.", -1)[0];
        byte[] bytes = Base64.getUrlDecoder().decode(core.replace('+', '-').replace('/', '_'));
        int position = 0;
        int version = (int) read(bytes, position, 6);
        if (version != 2) {
            throw new IllegalArgumentException("Not a version 2 TC string: version " + version);
        }
        position = BITS_BEFORE_VENDORS;
        int maxVendorId = (int) read(bytes, position, 16);
        position += 16;
        boolean rangeEncoding = read(bytes, position++, 1) == 1;
        BitSet vendors = new BitSet();
        if (!rangeEncoding) {
            for (int id = 1; id <= maxVendorId; id++) {
                vendors.set(id, read(bytes, position++, 1) == 1);
            }
        } else {
            int entries = (int) read(bytes, position, 12);
            position += 12;
            for (int i = 0; i < entries; i++) {
                boolean range = read(bytes, position++, 1) == 1;
                int start = (int) read(bytes, position, 16);
                position += 16;
                int end = start;
                if (range) {
                    end = (int) read(bytes, position, 16);
                    position += 16;
                }
                if (start < 1 || end < start || end > maxVendorId) {
                    throw new IllegalArgumentException("Bad vendor range " + start + "-" + end);
                }
                vendors.set(start, end + 1);
            }
        }
        return new TCString(new IntIterable(vendors));
    }

    /** Reads width bits starting at bit position, most significant first. */
    private static long read(byte[] bytes, int position, int width) {
        if (position + width > bytes.length * 8) {
            throw new IllegalArgumentException("TC string too short at bit " + position);
        }
        long value = 0;
        for (int i = position; i < position + width; i++) {
            value = (value << 1) | ((bytes[i / 8] >>> (7 - i % 8)) & 1);
        }
        return value;
    }
}
