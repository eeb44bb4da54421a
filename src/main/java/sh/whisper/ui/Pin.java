/*
 * Keeps the lock state of the whole process in one static flag, which starts false.
 */
package sh.whisper.ui;

import android.content.Context;

import sh.whisper.data.WhisperPreferences;

/**
 * The PIN lock's state. A PIN is in force when one has been set and it is enabled; the PIN screen
 * marks the session validated once the user has entered it.
 */
public class Pin
{
	/**
	 * Volatile so a validation on the UI thread is seen by checks on any thread; a new process
	 * starts unvalidated.
	 */
	private static volatile boolean validated;

	public static boolean isValidated(Context context)
	{
		return validated;
	}

	public static void setValidated(boolean isValidated)
	{
		validated = isValidated;
	}

	public static boolean pinDisabledOrValidated(Context context)
	{
		boolean pinInForce = WhisperPreferences.isPinExists() && WhisperPreferences.isPinEnabled();
		// Example: a PIN that is set but disabled gives true; set, enabled and not yet entered
		// gives false.
		return !pinInForce || validated;
	}
}
