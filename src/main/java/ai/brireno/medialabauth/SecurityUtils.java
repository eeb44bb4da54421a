/*
 * Produces hashes and signatures. These are a hashed device id kept in PrefsStore, a random id, an
 * MD5 device key derived from the stored uid, an HMAC-SHA1 of the random id under that key, and
 * proof-of-work strings. The random id and device key are cached in fields until clear(). Until
 * then, repeated computeHmac calls give the same result while the stored uid stays the same.
 */
package ai.brireno.medialabauth;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SecurityUtils {

    private Random random;
    /**
     * Length of the 34-character alphabet randomChar picks from, computed once.
     */
    private static final int CHARSET_SIZE;

    private String lastDeviceId = null;
    private String cachedHmac;
    private String cachedDeviceKey;
    private String randomId;

    static {
        CHARSET_SIZE = "1234567890abcdefghijklmnopqrstwxyz".length();
    }

    private char randomChar() {
        return "1234567890abcdefghijklmnopqrstwxyz".charAt(random.nextInt(CHARSET_SIZE));
    }

    SecurityUtils() {
        random = new Random();
    }

    void clear() {
        cachedHmac = null;
        cachedDeviceKey = null;
        randomId = null;
    }

    String md5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes(), 0, input.length());
            byte messageDigest[] = digest.digest();

            Formatter formatter = new Formatter();
            // An MD5 digest is 16 bytes, giving 32 lowercase hex characters.
            for (int i = 0; i < 16; i++) {
                formatter.format("%02x", messageDigest[i]);
            }
            String s = formatter.toString();
            formatter.close();
            return s;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so the caller gets an empty string.
        return "";
    }

    String getRandomId() {
        if (randomId == null) {
            // 130 random bits written in base 32 give at most 26 characters. Uppercasing uses
            // Locale.US so the result does not depend on the device locale, and the id stays fixed
            // until clear().
            randomId = new BigInteger(130, new SecureRandom()).toString(32).replace("/", "w").toUpperCase(Locale.US);
        }
        return randomId;
    }

    String getDeviceKey() {
        String deviceId = PrefsStore.getWhisperUid();
        // The cache is used only for a non-null uid equal to the last one hashed. A null uid is
        // concatenated as the text null and is hashed again on every call.
        if (deviceId != null && deviceId.equals(lastDeviceId) && cachedDeviceKey != null) {
            return cachedDeviceKey;
        }
        lastDeviceId = deviceId;
        String toDigest = "SALT_PREFIX_PLACEHOLDER" + lastDeviceId + "SALT_SUFFIX_PLACEHOLDER";
        cachedDeviceKey = md5(toDigest);
        return cachedDeviceKey;
    }

    String sha1(String input) {
        if (input != null) {
            try {
                MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
                mDigest.reset();
                byte[] result = mDigest.digest(input.getBytes("UTF-8"));
                return toHex(result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (java.io.UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counts every '0' anywhere in the hex string, not only leading ones, so a 40-character SHA-1
     * gives a count from 0 to 40.
     */
    private int countZeros(String sha1) {
        int count = 0;
        for (int i = 0; i < sha1.length(); i++) {
            if (sha1.charAt(i) == '0') {
                count++;
            }
        }
        return count;
    }

    private String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // The first pass takes the high nibble and the second the low one. Adding 48 maps 0-9
            // to '0'-'9' and adding 87 maps 10-15 to 'a'-'f', so byte 0x3c yields "3c".
            int low = (((int) buf[i]) >>> 4) & 0xF;
            for (int j = 0; j < 2; j++) {
                if (low >= 0 && low <= 9) {
                    low += 48;
                    result.append((char) low);
                } else {
                    low += 87;
                    result.append((char) low);
                }
                low = ((int) buf[i]) & 0xF;
            }
        }
        return result.toString();
    }

    /**
     * Uses the bytes of getDeviceKey as the HMAC-SHA1 key and signs the UTF-8 random id. The
     * 20-byte result becomes 40 hex characters. After a caught exception the previously cached
     * value, or null, is returned.
     */
    String computeHmac() {
        try {
            // Get an hmac_sha1 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(getDeviceKey().getBytes(), "HMacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(getRandomId().getBytes("UTF-8"));

            Formatter formatter = new Formatter();
            for (int i = 0; i < 20; i++) {
                formatter.format("%02x", rawHmac[i]);
            }
            cachedHmac = formatter.toString();
            formatter.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            DebugLog.error("WSecure", "exception: " + e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.error("WSecure", "exception: " + e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            DebugLog.error("WSecure", "exception: " + e);
        }
        return cachedHmac;
    }

    /**
     * Appends one random character at a time to the same buffer and hashes the whole string until
     * the SHA-1 hex holds exactly zerosRequired '0' characters. zerosRequired must be from 0 to
     * 40, since a 40-character hash cannot match outside that range.
     */
    String solveProofOfWork(String signatureToSign, int zerosRequired) {
        StringBuffer stringBuffer = new StringBuffer(signatureToSign);
        boolean isSolved = false;
        while (!isSolved) {
            stringBuffer.append(randomChar());
            if (countZeros(sha1(stringBuffer.toString())) == zerosRequired) {
                isSolved = true;
            }
        }
        return stringBuffer.toString();
    }

    String getDeviceId(Context context) {
        String deviceSha1 = PrefsStore.getDeviceSha1();
        // The hashed ANDROID_ID is stored once and reused. If ANDROID_ID is null, sha1 returns
        // null, nothing is stored and null is returned.
        if (null == deviceSha1) {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceSha1 = sha1(android_id);
            if (null != deviceSha1) {
                PrefsStore.setDeviceSha1(deviceSha1);
            }
        }
        return deviceSha1;
    }

}
