/*
 * Keeps one RSA key pair as Base64 strings in WPrefs, mirrored to two files under the whisper
 * folder of external storage, and uses it to sign and verify strings with SHA1WithRSA. The
 * constructor of the lazily created singleton reconciles the two stores, copying prefs to files or
 * files to prefs. Every accessor goes through ensureKeyPair, which loads from the files or
 * generates a new pair, so callers need not prepare keys first. keyPairReady tracks whether both
 * prefs strings are non-empty.
 */
package sh.whisper.data;

import android.os.Environment;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import sh.whisper.util.WUtil;

/**
 * Generates and stores an RSA key pair and uses it for signing and verifying.
 */
public class WKeyPairManager {
	static final int KEY_SIZE = 1024;  // size of the key in bits
	private static final String TAG = "WKeyPairManager";
	private static final String PUBLIC_KEY_FILE_NAME = "xrj11";
	private static final String PRIVATE_KEY_FILE_NAME = "xrj21";

	private static WKeyPairManager instance;

	private static final char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', };

	private boolean keyPairReady;

	public static WKeyPairManager singleton() {
		if (instance == null)
			instance = new WKeyPairManager();
		return instance;
	}
	private WKeyPairManager() {
		this.keyPairReady = false;
		this.keyPairReady = hasStoredKeys();

		// Prefs win when both stores hold keys; files are written only when missing and read only
		// when prefs are empty.
		if (keyPairReady && !keyFilesExist())
			writeKeysToExternalStorage();
		if (!keyPairReady && keyFilesExist()) {
			loadKeysFromExternalStorage();
			// Rechecked because a file read that returns null is stored as an empty string, which
			// hasStoredKeys treats as absent.
			this.keyPairReady = hasStoredKeys();
		}
	}

	/**
	 * Both files must exist; one alone counts as no keys on disk.
	 */
	private static boolean keyFilesExist() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "/whisper/" + PUBLIC_KEY_FILE_NAME).exists() &&
				new File(android.os.Environment.getExternalStorageDirectory(), "/whisper/" + PRIVATE_KEY_FILE_NAME).exists();
	}

	private boolean hasStoredKeys() {
		String privateKeyStr = WPrefs.getPrivateKeyAsString();
		String publicKeyStr = WPrefs.getPublicKeyAsString();
		return !"".equals(privateKeyStr) && !"".equals(publicKeyStr);
	}

	private void writeKeysToExternalStorage() {
		WUtil.saveExternalFile("/whisper", PUBLIC_KEY_FILE_NAME, WPrefs.getPublicKeyAsString());
		WUtil.saveExternalFile("/whisper", PRIVATE_KEY_FILE_NAME, WPrefs.getPrivateKeyAsString());
	}

	/**
	 * Clears both stores; the next accessor finds nothing and generates a fresh pair through
	 * ensureKeyPair.
	 */
	public void deleteKeypair() {
		this.keyPairReady = false;
		WPrefs.setPublicKeyAsString("");
		WPrefs.setPrivateKeyAsString("");

		File root = android.os.Environment.getExternalStorageDirectory();
		File dir = new File (root.getAbsolutePath() + "/whisper");
		WUtil.deleteExternalFile(dir, PUBLIC_KEY_FILE_NAME);
		WUtil.deleteExternalFile(dir, PRIVATE_KEY_FILE_NAME);
	}
	private void loadKeysFromExternalStorage() {
		String publicKey = WUtil.readExternalFile("/whisper/" + PUBLIC_KEY_FILE_NAME);
		WPrefs.setPublicKeyAsString((publicKey != null) ? publicKey : "");

		String privateKey = WUtil.readExternalFile("/whisper/" + PRIVATE_KEY_FILE_NAME);
		WPrefs.setPrivateKeyAsString((privateKey != null) ? privateKey : "");
	}

	public boolean haveKeyPair() {
		return keyPairReady;
	}

	/**
	 * Expects X.509-encoded bytes and returns null when they do not parse or RSA is unavailable.
	 */
	public PublicKey publicKey(byte[] publicKeyBytes) {
		PublicKey publicKey = null;
		try {
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKeyBytes);
			publicKey = keyFactory.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException e) {
			Crashlytics.logException(e);
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		}
		return publicKey;
	}
	public PublicKey getPublicKey() {
		ensureKeyPair();

		String publicB64Str =  WPrefs.getPublicKeyAsString();

		// decode public key from storage first
		byte[] keyBytes = Base64.decode(publicB64Str, Base64.DEFAULT);
		// The stored string is Base64 of the public key's encoded form, which decodes to the X.509
		// bytes publicKey expects.
		return publicKey(keyBytes);
	}

	public PrivateKey getPrivateKey() {
		ensureKeyPair();

		String privateB64Str =  WPrefs.getPrivateKeyAsString();

		// decode private key from storage first
		byte[] keyBytes = Base64.decode(privateB64Str, Base64.DEFAULT);
		PKCS8EncodedKeySpec privateKeySpec  = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory;
		try {
			// Parsed as PKCS#8 through the BC provider; any caught failure is logged and null is
			// returned.
			keyFactory = KeyFactory.getInstance("RSA", "BC");
			return keyFactory.generatePrivate(privateKeySpec);
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		} catch (NoSuchProviderException e) {
			Crashlytics.logException(e);
		} catch (InvalidKeySpecException e) {
			Crashlytics.logException(e);
		}
		return null;
	}

	private void ensureKeyPair() {
		// Files are tried before generating, so a pair kept on external storage survives cleared
		// prefs. If generation fails, keyPairReady stays false and the next call tries again.
		if (!keyPairReady && keyFilesExist()) {
			loadKeysFromExternalStorage();
			keyPairReady = hasStoredKeys();
		}
		if (!keyPairReady)
			generateKeyPair();
	}

	/**
	 * Generates unconditionally, overwriting prefs and files, so signatures made with the old key
	 * no longer verify here.
	 */
	public void resetKeyPair() {
		generateKeyPair();
	}

	private void generateKeyPair() {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "BC");
			SecureRandom random = new SecureRandom();
			keyGen.initialize(KEY_SIZE, random);
			KeyPair keyPair = keyGen.generateKeyPair();

			storeKeyPair(keyPair);
			// Set only after storeKeyPair returns, so a provider failure leaves the pair not
			// ready.
			this.keyPairReady = true;
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		} catch (NoSuchProviderException e) {
			Crashlytics.logException(e);
		}
	}
	public String publicKeyAsBase64EncodedString() {
		ensureKeyPair();
		return WPrefs.getPublicKeyAsString();
	}
	private void storeKeyPair(KeyPair keyPair) {
		PublicKey publicKey = keyPair.getPublic();
		PrivateKey privateKey = keyPair.getPrivate();

		byte[] publicKeyBytes = publicKey.getEncoded();
		// Base64.DEFAULT inserts line breaks; decoding with DEFAULT accepts them when read back.
		WPrefs.setPublicKeyAsString(new String(Base64.encodeToString(publicKeyBytes, Base64.DEFAULT)));

		byte[] privateKeyBytes = privateKey.getEncoded();
		WPrefs.setPrivateKeyAsString(new String(Base64.encodeToString(privateKeyBytes, Base64.DEFAULT)));

		// Prefs are written first because writeKeysToExternalStorage reads the strings back from
		// WPrefs.
		writeKeysToExternalStorage();
	}

	public String signWithPrivateKeyAndBase64Encode(final String secret) {
		try {
			Signature sig = Signature.getInstance("SHA1WithRSA");
			sig.initSign(getPrivateKey());
			// getBytes uses the platform default charset, so a verifier must encode the same text
			// the same way. Returns null if signing fails.
			sig.update(secret.getBytes());
			byte[] signatureBytes = sig.sign();
			return new String(Base64.encodeToString(signatureBytes, Base64.DEFAULT));
		} catch (InvalidKeyException e) {
			Crashlytics.logException(e);
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		} catch (SignatureException e) {
			Crashlytics.logException(e);
		}
		return null;
	}

	public boolean verifyWithPublicKeyFromBase64EncodedSig(final String secret, final String sigString) {
		try {
			// Checks against this instance's own public key, generating one if none exists, and
			// returns false on any caught failure.
			byte[] signatureBytes = Base64.decode(sigString, Base64.DEFAULT);
			Signature sig = Signature.getInstance("SHA1WithRSA");
			sig.initVerify(getPublicKey());
			sig.update(secret.getBytes());
			return sig.verify(signatureBytes);
		} catch (InvalidKeyException e) {
			Crashlytics.logException(e);
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		} catch (SignatureException e) {
			Crashlytics.logException(e);
		}
		return false;
	}

	/**
	 * Converts a byte array to a hex definition.
	 */
	private static String toHex(byte[] bytes)
	{
		// Each byte yields two hex characters, hence the capacity.
		final StringBuilder builder = new StringBuilder(bytes.length * 2);

		for (byte b : bytes)
		{
			// Masking after promotion to int drops the sign extension: byte -89 (0xA7) gives (0xA7
			// & 0xF0) >> 4 = 10, 'a', then 0x07, '7', so "a7".
			builder.append(HEX_DIGITS[(b & 0xF0) >> 4]);  // high nibble
			builder.append(HEX_DIGITS[b & 0x0F]);         // low nibble
		}

		return builder.toString();
	}
}
