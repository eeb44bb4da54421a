/*
 * Holds process-wide user state. Static credential strings live in memory and are mirrored to
 * WPrefs through setters. A lazily created singleton carries the session count, banlist, puid and
 * replayed conversation tokens. ttlogin() builds and caches a Base64 key:secret string, filling
 * missing values first from prefs and then from a synchronous remote call. user() creates the
 * instance; init() then loads the banlist and puid and bumps the counters. onComplete chains
 * follow-up remote work by request id.
 */
package sh.whisper;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.Conversation;
import sh.whisper.data.WPrefs;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.WFCMRegistrar;
import sh.whisper.remote.WRemote;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.tracking.Analytics;
import sh.whisper.util.Logger2;

public class WUser implements WRequestListener {

    /**
     * Volatile so writes from one thread are visible to others; once ttlogin() sets ttlogin, it is
     * returned unchanged.
     */
    public static volatile String ttlogin; //base64 encoded
    public static volatile String ttkey;
    public static volatile String ttsecret;
    public static volatile String tttoken;
    private static WUser instance = null;
    /**
     * Becomes true after request id 17 completes.
     */
    public volatile boolean grabbedTT = false;
    public int sessions = 0;
    public boolean isPush = false;
    public String pushType = null;
    public String puid;
    ArrayList<String> banlist;
    /**
     * Holds group tokens appended by addReplayedConversation; setReplayedConversations replaces
     * the whole list.
     */
    private List<String> replayedConversations = new ArrayList<String>();

    private static void loadTTKeysFromPrefs() {
        String tmpKey = WPrefs.ttkey();
        // Only non-empty stored values overwrite memory, so an in-memory value survives an empty
        // prefs entry.
        if (!TextUtils.isEmpty(tmpKey)) {
            WUser.ttkey = tmpKey;
        }

        String tmpSecret = WPrefs.ttsecret();
        if (!TextUtils.isEmpty(tmpSecret)) {
            WUser.ttsecret = tmpSecret;
        }

        String tmpToken = WPrefs.tttoken();
        if (!TextUtils.isEmpty(tmpToken)) {
            WUser.tttoken = tmpToken;
        }

        Logger2.d("WTTKey", "key:" + ttkey);
    }

    public static void setTTKey(String ttkey) {
        Logger2.v("WUser", "Set ttkey " + ttkey);
        // Null or empty values are ignored, which leaves both the memory copy and prefs unchanged.
        if (null != ttkey && !TextUtils.isEmpty(ttkey)) {
            WUser.ttkey = ttkey;
            WPrefs.ttkey(ttkey);
        }
    }

    public static void setTTSecret(String ttsecret) {
        Logger2.v("WUser", "Set ttsecret");
        if (null != ttsecret && !TextUtils.isEmpty(ttsecret)) {
            WUser.ttsecret = ttsecret;
            WPrefs.ttsecret(ttsecret);
        }
    }

    public static void setTTToken(String token) {
        Logger2.v("WUser", "Set tttoken");
        if (null != token && !TextUtils.isEmpty(token)) {
            WUser.tttoken = token;
            WPrefs.tttoken(token);
        }
    }


    public static String ttlogin() {
        if (ttlogin != null) {
            return ttlogin;
        }

        // Prefs are consulted only when the key or the secret is empty.
        if (TextUtils.isEmpty(ttkey) || TextUtils.isEmpty(ttsecret)) {
            loadTTKeysFromPrefs();
        }

        if (!TextUtils.isEmpty(ttkey) && !TextUtils.isEmpty(ttsecret)) {
            // NO_WRAP keeps the encoded string on one line, with no trailing newline.
            ttlogin = Base64.encodeToString((ttkey + ":" + ttsecret).getBytes(), Base64.NO_WRAP);
        } else { // Keys still missing: fetch them synchronously

            // ttauth_sync runs on the calling thread; both static fields are checked again once it
            // returns.
            WRemote.remote().ttauth_sync();
            // If the keys are still missing, the login stays null and is not cached.
            if (!TextUtils.isEmpty(ttkey) && !TextUtils.isEmpty(ttsecret)) {
                ttlogin = Base64.encodeToString((ttkey + ":" + ttsecret).getBytes(), Base64.NO_WRAP);
            }
            // Nothing is cached on failure, so every later call repeats the remote attempt and the
            // Crashlytics report.
            if (ttlogin == null) {
                Exception e = new Exception("No keys for ttauth");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return ttlogin;
    }

    /**
     * Lazily created; the session count is loaded from prefs only at creation.
     */
    public static WUser user() {
        if (instance == null) {
            instance = new WUser();
            instance.sessions = WPrefs.getSessions();
        }
        return instance;
    }

    public void addReplayedConversation(Conversation c) {
        Logger2.i("WReplayedConvos", "adding convo: " + c.groupToken);
        // Only the group token is stored, and duplicates are not checked.
        replayedConversations.add(c.groupToken);
    }

    public ArrayList<String> getBanlist() {
        return banlist;
    }

    public List<String> getReplayedConversations() {
        return replayedConversations;
    }

    public void init() {
        int nowVersion = Whisper.versionCode;
        // The stored version is updated only when the running one is higher, so a downgrade keeps
        // the higher stored value.
        if (nowVersion > WPrefs.lastVersion()) WPrefs.updateVersion(nowVersion);
        // Writes go through the static instance, so user() must already have created it before
        // init() runs.
        instance.setBanlist(WPrefs.banlist(Whisper.getAppContext()));
        puid = WPrefs.puid();
        // Memory and prefs are incremented together, keeping sessions in step with the value
        // loaded at creation.
        instance.sessions += 1;
        WPrefs.incrementSessions();
        WPrefs.incrementLogins();
    }

    public boolean isBannedBy(String puid) {
        Logger2.v("WBanlist", "id: " + puid);
        // A null banlist yields false, and logging happens only when a list exists.
        boolean contained = banlist != null && banlist.contains(puid);
        if (banlist != null) {
            Logger2.v("WBanlist", "contains puid: " + contained);
        }
        return contained;
    }

    @Override
    public void onComplete(int id, boolean success, Bundle extras) {

        // Ids other than 15, 16 and 17 are ignored, and the success flag is never checked.
        switch (id) {
            case 16:
                Analytics.trackEvent("Unexpected call to CREATE_USER");
                break;
            case 15:
                // Passes itself as the listener, so the ttauth completion returns through this
                // method.
                WRemote.remote().ttauth(this);
                WhisperAddManager.getInstance().scheduleRetry();
                break;
            case 17:
                WFCMRegistrar.registerPushTokenWithServers();
                grabbedTT = true;
                ChatSocket.getInstance().restart();
                break;
        }
    }

    public void persist() {
    }

    public void setBanlist(ArrayList<String> banlist) {
        this.banlist = banlist;
    }

    public void setReplayedConversations(List<String> replayList) {
        this.replayedConversations = replayList;

    }

}
