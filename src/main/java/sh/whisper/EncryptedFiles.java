/*
 * Two static calls round-trip a string through one file. writeEncrypted seals the string under a
 * fresh IV and overwrites the file. readDecrypted reverses those steps and returns null on any
 * failure. The key is rebuilt on every call, so a change of device ID makes older files
 * unreadable.
 */
package sh.whisper;

import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sh.whisper.util.Logger2;

/**
 * Strings kept in files outside the app's private storage, encrypted with AES-GCM under a key
 * derived from this device's Android ID and the app's package, so the files outlive a reinstall on
 * the same device and are unreadable elsewhere. File layout: base64 of the 12-byte IV followed by
 * the ciphertext.
 */
public class EncryptedFiles
{
	private static final String TAG = "EncryptedFiles";
	/**
	 * 12 bytes is the standard GCM nonce length.
	 */
	private static final int IV_BYTES = 12;
	private static final int TAG_BITS = 128;

	private static SecretKeySpec key() throws GeneralSecurityException
	{
		String androidId = Settings.Secure.getString(Whisper.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = (androidId == null ? "" : androidId) + ":" + Whisper.getAppContext().getPackageName();
		// SHA-256 yields 32 bytes, so the key is AES-256.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}

	public static void writeEncrypted(String value, File file) throws IOException
	{
		try
		{
			byte[] iv = new byte[IV_BYTES];
			// A fresh random IV on every write means writing the same value twice gives different
			// files.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			// doFinal appends the 16-byte tag: a 5-byte value gives 12 + 5 + 16 = 33 bytes, stored
			// as 44 base64 characters.
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			// FileOutputStream truncates, so each write replaces the whole file.
			try (FileOutputStream stream = new FileOutputStream(file))
			{
				stream.write(Base64.encode(out, Base64.NO_WRAP));
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException("encrypt " + file, e);
		}
	}

	/** Null when the file is missing, unreadable or was not written by this device. */
	public static String readDecrypted(File file)
	{
		try (FileInputStream stream = new FileInputStream(file))
		{
			byte[] raw = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked, hence the loop; a file that shrank ends it
			// early at EOF.
			while (read < raw.length)
			{
				int n = stream.read(raw, read, raw.length - read);
				if (n < 0) break;
				read += n;
			}
			byte[] in = Base64.decode(raw, 0, read, Base64.NO_WRAP);
			// Input no longer than the IV returns null; a tail shorter than the tag fails in
			// doFinal and ends in the catch.
			if (in.length <= IV_BYTES) return null;
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
			// Tag verification throws AEADBadTagException for a wrong key or altered bytes.
			byte[] plain = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
			return new String(plain, StandardCharsets.UTF_8);
		}
		catch (IOException | GeneralSecurityException | IllegalArgumentException e)
		{
			// Base64 errors arrive as IllegalArgumentException, so every failure is logged and
			// turned into null.
			Logger2.e(TAG, "read " + file + ": " + e);
			return null;
		}
	}
}
