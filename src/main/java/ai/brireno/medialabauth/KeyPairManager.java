/*
 * Keeps one RSA 2048 key pair for the whole process, stored Base64-encoded in PrefsStore.
 * keyPairReady records whether both stored keys are present; the getters generate a new pair on
 * demand when it is false. sign and verify use SHA1withRSA over the message bytes. The eager
 * singleton reads PrefsStore when the class loads, so PrefsStore must be usable before the first
 * getInstance.
 */
package ai.brireno.medialabauth;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

class KeyPairManager {
    private static final KeyPairManager instance = new KeyPairManager();
    /**
     * Refreshed only by the constructor, generation, clearKeys and updateKeyState, so stored keys
     * changed elsewhere are not noticed until updateKeyState runs.
     */
    private boolean keyPairReady;

    private KeyPairManager() {
        updateKeyState();
    }

    private boolean hasStoredKeys() {
        String privateKeyEncoded = PrefsStore.getPrivateKey();
        String publicKeyEncoded = PrefsStore.getPublicKey();
        // clearKeys stores empty strings, so empty counts as missing.
        return (!"".equals(privateKeyEncoded) && !"".equals(publicKeyEncoded));
    }

    void clearKeys() {
        keyPairReady = false;
        PrefsStore.setPublicKey("");
        PrefsStore.setPrivateKey("");
    }

    PublicKey getPublicKey() {
        ensureKeyPair();
        // Flag 0 is Base64.DEFAULT, matching the encoding used in storeKeyPair.
        return decodePublicKey(Base64.decode(PrefsStore.getPublicKey(), 0));
    }

    private void ensureKeyPair() {
        if (!keyPairReady) {
            generateKeyPair();
        }
    }

    void updateKeyState() {
        keyPairReady = hasStoredKeys();
    }

    String getEncodedPublicKey() {
        ensureKeyPair();
        return PrefsStore.getPublicKey();
    }

    void regenerateKeys() {
        // Unconditional: any existing pair is overwritten, even a valid one.
        generateKeyPair();
    }

    private void generateKeyPair() {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048, new SecureRandom());
            storeKeyPair(keyGen.generateKeyPair());
            // If RSA is unavailable, the error is only printed and keyPairReady stays as it was.
            keyPairReady = true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    PublicKey decodePublicKey(byte[] keyEncoded) {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyEncoded);
            return KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e("WKeyPairManager", e.getMessage());
            // Malformed key bytes yield null instead of an exception.
            return null;
        }
    }

    PrivateKey getPrivateKey() {
        ensureKeyPair();

        byte[] privateKeyEncoded = Base64.decode(PrefsStore.getPrivateKey(), 0);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyEncoded);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (InvalidKeySpecException e3) {
            e3.printStackTrace();
        }
        // Returns null when the stored bytes cannot be decoded.
        return null;
    }

    private void storeKeyPair(KeyPair kp) {
        Key publicKey = kp.getPublic();
        Key privateKey = kp.getPrivate();

        byte[] publicKeyEncoded = publicKey.getEncoded();
        // Encoded with flag 0 (DEFAULT), which wraps long output across lines.
        PrefsStore.setPublicKey(new String(Base64.encodeToString(publicKeyEncoded, 0)));
        byte[] privateKeyEncoded = privateKey.getEncoded();
        PrefsStore.setPrivateKey(new String(Base64.encodeToString(privateKeyEncoded, 0)));
    }

    /**
     * Returns null when signing fails; the message bytes use the platform default charset, as in
     * verify.
     */
    String sign(String message) {
        String base64Signature = null;
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(getPrivateKey());
            signature.update(message.getBytes());
            return new String(Base64.encodeToString(signature.sign(), 0));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (SignatureException e3) {
            e3.printStackTrace();
        }
        return base64Signature;
    }

    /**
     * Returns false on any signing error. With an unchanged pair, verify(m, sign(m)) is true.
     */
    boolean verify(String message, String base64Signature) {
        try {
            byte[] decodedSignature = Base64.decode(base64Signature, 0);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(getPublicKey());
            signature.update(message.getBytes());
            return signature.verify(decodedSignature);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (SignatureException e3) {
            e3.printStackTrace();
        }
        return false;
    }

    static KeyPairManager getInstance() {
        return instance;
    }

    boolean hasKeyPair() {
        return keyPairReady;
    }
}
