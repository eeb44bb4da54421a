/*
 * Produces lowercase hex digests of strings with MD5, SHA-1 and HMAC-SHA1, and solves a
 * proof-of-work puzzle built on them. solveProofOfWork keeps extending a string with characters
 * drawn by randomChar from the shared random source, hashes each candidate through sha1Hex and
 * toHex, and scores it with countZeros. When a digest fails, the exception is reported to
 * Crashlytics and the method returns an empty string or null instead of throwing.
 */
package sh.whisper.util;

import android.text.format.Time;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sh.whisper.Whisper;

public class Hashes {

    private static String userToken = null;
    private static String sessionId = null;
    private static String deviceKey = null;

    /**
     * Created once and shared by all calls, with the default seed, so repeated proof-of-work runs
     * give different suffixes for the same guid.
     */
    static Random random = new Random();
    static String alphabet = "1234567890abcdefghijklmnopqrstwxyz";
    static int alphabetLength = alphabet.length();

    // Appends random characters until the SHA-1 hex of the string contains exactly `level` zeros
    public static String solveProofOfWork(String guid, int level) {
        boolean success = false;
        StringBuffer sb = new StringBuffer(guid);
        // Each pass keeps the characters already appended, so the answer is the guid plus the
        // whole random run; level must lie between 0 and 40, the length of a SHA-1 hex string, or
        // no candidate can ever match.
        while (!success) {
            sb.append(randomChar());
            // countZeros counts every '0' anywhere in the hash, not just leading ones, and the
            // test is equality, so a hash with more zeros than level is rejected too.
            int zeroA = countZeros(Hashes.sha1Hex(sb.toString()));
            if (zeroA == level)
                success = true;
        }
        return sb.toString();
    }


    /**
     * Writes two characters per byte, high nibble first: for the byte 0xA7 the first pass gives
     * 'a' and the second gives '7'.
     */
    private static String toHex(byte[] raw) {
        StringBuffer sb = new StringBuffer();
        int two_halfs;
        for (int i = 0; i < raw.length; i++) {
            // The mask after the shift drops the sign bits copied in when a negative byte is
            // widened to int, so the nibble is always 0..15.
            int halfbyte = (raw[i] >>> 4) & 0x0F;
            two_halfs = 0;
            // The do-while runs exactly twice per byte: two_halfs++ < 1 is true after the first
            // pass (0 < 1) and false after the second (1 < 1).
            do {
                if (halfbyte >= 0 && halfbyte <= 9)
                    sb.append((char) ('0' + halfbyte));
                else
                    sb.append((char) ('a' + (halfbyte - 10)));
                halfbyte = raw[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return sb.toString();
    }

    public static String md5Hex(String message) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // All encoded bytes of the message are hashed, including for non-ASCII input.
            digest.update(message.getBytes());
            byte[] md5bytes = digest.digest();
            Formatter hashFormatter = new Formatter();
            // An MD5 digest is always 16 bytes, and %02x prints a byte as its unsigned value, so
            // the result is 32 hex characters.
            for (int i = 0; i < 16; i++) {
                hashFormatter.format("%02x", md5bytes[i]);
            }
            String md5Hash = hashFormatter.toString();
            hashFormatter.close();
            return md5Hash;
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";

    }

    private static int countZeros(String hash) {
        int z = 0;
        for (int i = 0; i < hash.length(); i++) {
            if (hash.charAt(i) == '0') {
                z++;
            }
        }
        return z;

    }

    private static char randomChar() {
        return alphabet.charAt(random.nextInt(alphabetLength));
    }

    public static String sha1Hex(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            byte[] input = null;
            // The message is encoded as UTF-8 here, while md5Hex and hmacSha1Hex use the platform
            // default charset.
            input = digest.digest(message.getBytes("UTF-8"));
            return Hashes.toHex(input);
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public static String hmacSha1Hex(String message, String key) {
        String answer = null;
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HMacSHA1");
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            Time ts = new Time();
            ts.setToNow();
            // The MAC covers the 32-character MD5 hex of the current uid concatenated with the
            // message, not the message itself.
            byte[] rawHmac = mac.doFinal(Hashes.md5Hex(Whisper.getCurrentUid() + message).getBytes());
            Formatter hmacFormatter = new Formatter();
            // HMAC-SHA1 output is 20 bytes, giving 40 hex characters; if either exception is
            // caught, answer stays null.
            for (int i = 0; i < 20; i++) {
                hmacFormatter.format("%02x", rawHmac[i]);
            }
            answer = hmacFormatter.toString();
            hmacFormatter.close();
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.log("WSecure", "exception: " + e);
        } catch (InvalidKeyException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Logger2.log("WSecure", "exception: " + e);
        }
        return answer;
    }

}
