/*
 * Backs up the app's shared preferences file through the platform backup framework. On restore it
 * pulls only the user id and two PIN flags out of the backed-up XML instead of restoring the whole
 * file. onCreate registers one SharedPreferencesBackupHelper, which super.onBackup uses to write
 * the file; onBackup then stamps a first backup time and sends an analytics event. onRestore does
 * not call super, so the helper never writes the file back. Instead each entity is scanned line by
 * line, preferences are cleared and the uid set, and the PIN flags, restore time and token flag
 * are saved only when a uid was found.
 */
package sh.whisper.data;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import sh.whisper.Whisper;
import sh.whisper.tracking.WhisperAnalytics;

public class WBackupAgent extends BackupAgentHelper {
    private static final String TAG = "WBackupAgent";
    /**
     * These prefixes are matched as plain substrings of each line of the preferences XML, not
     * parsed as XML, so a match depends on the exact quoting and spacing in the written file.
     */
    private static final String UID_TAG_PREFIX = "<string name=\"uid\">";
    private static final String UID_KEY = "ai.brireno.medialabauth.uid";
    private static final String BRIRENO_UID_TAG_PREFIX = "<string name=\"" + UID_KEY + "\">";
    private static final String PIN_EXISTS_TAG_PREFIX = "<boolean name=\"pin_exists\"";
    private static final String PIN_ENABLED_TAG_PREFIX = "<boolean name=\"pin_enabled\"";
    private static final String VALUE_ATTR_PREFIX = "value=\"";
    private static final String XML_ATTR_END = "\" />";
    private static final String STRING_CLOSE_TAG = "</string>";
    private static final String TAG_END = ">";

    /**
     * Used as the preferences file name below API 24. PREFS_BACKUP_KEY is the key the helper is
     * registered under, while onRestore reads every entity whatever its key.
     */
    static final String PREFS_NAME = "sh.whisper_preferences";
    static final String PREFS_BACKUP_KEY = "sh.whisper_preferences";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        super.onBackup(oldState, data, newState);

        // Set only when no time is stored yet, so this keeps the first backup time rather than the
        // latest one.
        if (WhisperPreferences.getLastBackupTime() <= 0) {
            WhisperPreferences.setLastBackupTime(System.currentTimeMillis());
        }

        WhisperAnalytics.trackEvent2("Saving To Backup");
        WhisperAnalytics.flushEventsQueue2();
        Log.v(TAG, "onBackup");
    }

    @Override
    public void onCreate() {
        // getDefaultSharedPreferencesName exists only from API 24 (N), so older devices fall back
        // to the fixed name.
        String prefsFilename = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PreferenceManager.getDefaultSharedPreferencesName(Whisper.getAppContext()) : PREFS_NAME;
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, prefsFilename);
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    /**
     * Parses the backed-up XML by hand. Values are picked up wherever they appear across all
     * entities.
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
        try {
            // These flags accumulate across all entities and lines, and for each value the last
            // matching line wins.
            boolean uidRestored = false, restoredPushTokenLessUser = false, pin_exists = false, pin_enabled = false;
            while (data.readNextHeader()) {
                int dataSize = data.getDataSize();
                byte[] contents = new byte[dataSize];
                data.readEntityData(contents, 0, dataSize);

                ByteArrayInputStream byteIS = null;
                BufferedReader reader = null;
                try {
                    byteIS = new ByteArrayInputStream(contents);
                    reader = new BufferedReader(new InputStreamReader(byteIS));
                    // Scan the backed-up preferences XML line by line for the uid and pin flags
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Either the plain uid key or the brireno key is accepted. If both
                        // appear, each match clears preferences again, and the last matching line
                        // wins.
                        if (line.contains(UID_TAG_PREFIX) || line.contains(BRIRENO_UID_TAG_PREFIX)) {
                            // The uid starts after the first '>' on the line. For `<string
                            // name="uid">abc</string>` with no indentation, '>' is at 18, so
                            // indexForUid is 19, "</string>" starts at 22, and the substring is
                            // "abc".
                            int indexForUid = line.indexOf(TAG_END)+1;
                            int indexForClosedStringTag = line.indexOf(STRING_CLOSE_TAG);
                            if ((indexForUid >= 0) && (indexForClosedStringTag > indexForUid)) {
                                Log.v(TAG, "Found UID: " + line.substring(indexForUid, indexForClosedStringTag));
                                // Both stored push tokens are read before clearAll runs. If either
                                // is non-empty, the restored user is flagged so that
                                // setPostedTokenForDiscardedUser records it after the loop.
                                String tokenForWhisper = WhisperPreferences.getLastUpdatedFcmPushTokenForWhisper();
                                String tokenForTigerText = WhisperPreferences.getLastUpdatedFcmPushTokenForTigerText();
                                if (!TextUtils.isEmpty(tokenForWhisper) || !TextUtils.isEmpty(tokenForTigerText)) {
                                    restoredPushTokenLessUser = true;
                                }

                                WhisperPreferences.clearAll();
                                WhisperPreferences.setUid(line.substring(indexForUid, indexForClosedStringTag));

                                uidRestored = true;
                            }
                        }
                        if (line.contains(PIN_EXISTS_TAG_PREFIX)) {
                            // For `<boolean name="pin_exists" value="true" />` the value runs from
                            // just after value=" up to the `" />` ending, giving "true".
                            // Boolean.valueOf yields true only for "true" in any letter case and
                            // false for anything else.
                            int indexForValue = line.indexOf(VALUE_ATTR_PREFIX) + VALUE_ATTR_PREFIX.length();
                            int indexForClosedValueTag = line.indexOf(XML_ATTR_END);
                            if (indexForValue >= 0  && (indexForClosedValueTag > indexForValue)) {
                                Log.v(TAG, "Found pin_exists: " + line.substring(indexForValue, indexForClosedValueTag));
                                pin_exists = Boolean.valueOf(line.substring(indexForValue, indexForClosedValueTag));
                            }
                        }
                        if (line.contains(PIN_ENABLED_TAG_PREFIX)) {
                            int indexForValue = line.indexOf(VALUE_ATTR_PREFIX) + VALUE_ATTR_PREFIX.length();
                            int indexForClosedValueTag = line.indexOf(XML_ATTR_END);
                            if (indexForValue >= 0  && (indexForClosedValueTag > indexForValue)) {
                                Log.v(TAG, "Found pin_enabled: " + line.substring(indexForValue, indexForClosedValueTag));
                                pin_enabled = Boolean.valueOf(line.substring(indexForValue, indexForClosedValueTag));
                            }
                        }
                    }
                } catch (IOException e1) {
                    // The top stack frame's file name and line number are stored with the message,
                    // for example "X.java (42): java.io.IOException: ...". The outer loop then
                    // goes on to the next entity.
                    String className = "";
                    int lineNumber = 0;
                    if (e1.getStackTrace() != null && e1.getStackTrace().length > 0) {
                        className = e1.getStackTrace()[0].getFileName();
                        lineNumber = e1.getStackTrace()[0].getLineNumber();
                    }

                    Log.e(TAG, e1.toString());
                    WhisperPreferences.setAppRestoreException(className + " (" + String.valueOf(lineNumber) + "): " + e1.toString());
                } finally {
                    // Close failures are only logged, so they cannot stop the remaining entities
                    // from being read.
                    try {
                        if (byteIS != null) {
                            byteIS.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e2) {
                        Log.e(TAG, "" + e2.toString());
                    }
                }
            }

            // The PIN flags are applied only together with a uid. Without one, the restore is
            // marked failed and nothing else is written here.
            if (uidRestored) {
                WhisperPreferences.setLastRestoreTime(System.currentTimeMillis());
                WhisperPreferences.setPostedTokenForDiscardedUser(restoredPushTokenLessUser);
                WhisperPreferences.setPinExists(pin_exists);
                WhisperPreferences.setPinEnabled(pin_enabled);
            } else {
                Log.e(TAG, "Failed to restore UID");
                WhisperPreferences.setAppRestoreFailed(true);
            }
        } catch (Throwable t) {
            // Any throwable, including one from readNextHeader, ends the restore here with only a
            // log line and skips the success or failure bookkeeping above.
            Log.e(TAG, "Restore error: " + t.toString());
        }
    }
}
