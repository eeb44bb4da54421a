// Part of the consent server stand-in: an IAB TCF v1 consent string writer for the consent page.
package stubs.servers.consent;

import java.util.Base64;
import java.util.Set;

/**
 * Part of the consent server stand-in: writes IAB TCF v1 consent strings (web-safe Base64 of the
 * v1 bit layout: version, created, last updated, CMP id and version, consent screen, language,
 * vendor list version, 24 purpose bits, max vendor id, then a vendor bit field or a range section).
 */
public final class ConsentStrings {
    private ConsentStrings() {
    }

    /**
     * @param purposes allowed purpose ids (1..24)
     * @param vendors vendor ids whose consent differs from the default: allowed ones for a bit
     *        field or a range with default 0, refused ones for a range with default 1
     * @param useRange write a range section instead of a bit field
     * @param defaultConsent the range section's default consent bit
     */
    public static String encode(long createdMillis, int cmpId, int cmpVersion, int vendorListVersion,
                                Set<Integer> purposes, int maxVendorId, Set<Integer> vendors,
                                boolean useRange, boolean defaultConsent) {
        StringBuilder bits = new StringBuilder();
        long deciseconds = createdMillis / 100;
        put(bits, 1, 6);
        // Created and last updated always get the same time, and the lines below always write
        // consent screen 1 and consent language EN, whatever the caller passes; TCF v1 keeps each
        // of these as a separate field that a real CMP can set to other values.
        put(bits, deciseconds, 36);
        put(bits, deciseconds, 36);
        put(bits, cmpId, 12);
        put(bits, cmpVersion, 12);
        put(bits, 1, 6);
        put(bits, 'E' - 'A', 6);
        put(bits, 'N' - 'A', 6);
        put(bits, vendorListVersion, 12);
        for (int purpose = 1; purpose <= 24; purpose++) {
            bits.append(purposes.contains(purpose) ? '1' : '0');
        }
        put(bits, maxVendorId, 16);
        if (!useRange) {
            bits.append('0');
            for (int vendor = 1; vendor <= maxVendorId; vendor++) {
                bits.append(vendors.contains(vendor) ? '1' : '0');
            }
        } else {
            bits.append('1');
            bits.append(defaultConsent ? '1' : '0');
            int[] sorted = vendors.stream().mapToInt(Integer::intValue).sorted().toArray();
            StringBuilder entries = new StringBuilder();
            int count = 0;
            for (int i = 0; i < sorted.length; ) {
                int end = i;
                while (end + 1 < sorted.length && sorted[end + 1] == sorted[end] + 1) {
                    end++;
                }
                if (end == i) {
                    entries.append('0');
                    put(entries, sorted[i], 16);
                } else {
                    entries.append('1');
                    put(entries, sorted[i], 16);
                    put(entries, sorted[end], 16);
                }
                count++;
                i = end + 1;
            }
            put(bits, count, 12);
            bits.append(entries);
        }
        while (bits.length() % 8 != 0) {
            bits.append('0');
        }
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The version field of a consent string, or -1 when it is not web-safe Base64. */
    public static int version(String consentString) {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(consentString);
            return bytes.length < 22 ? -1 : (bytes[0] & 0xFF) >> 2;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    private static void put(StringBuilder bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            bits.append(((value >> i) & 1) == 1 ? '1' : '0');
        }
    }
}
