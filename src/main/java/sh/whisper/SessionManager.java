/*
 * Keeps session state for the whole process: the request credentials held in static fields, the
 * ban list, the tokens of replayed conversations, the connection flag and the session counter. The
 * setters save non-empty credentials to WhisperPreferences and loadTtKeys reads them back.
 * getTtAuth combines key and secret into a cached Base64 value, and fetches them remotely when
 * neither memory nor preferences holds both. getInstance must run before saveSession, which works
 * through the static instance. onComplete starts follow-up work when a remote request finishes.
 */
package sh.whisper;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import sh.whisper.data.Conversation;
import sh.whisper.data.WhisperPreferences;
import sh.whisper.remote.ChatSocket;
import sh.whisper.remote.PushRegistrar;
import sh.whisper.remote.WRequestListener;
import sh.whisper.remote.WhisperAddManager;
import sh.whisper.remote.WhisperRemoteClient;
import sh.whisper.tracking.WhisperAnalytics;
import sh.whisper.util.Logger2;

public class SessionManager implements WRequestListener {
    /**
     * Shared across threads through volatile static fields; the setters skip null or empty input,
     * so a value once set is only ever replaced, never cleared.
     */
    public static volatile String ttKey;

    public static volatile String ttSecret;

    public static volatile String ttToken;

    /**
     * Built once by getTtAuth and then returned as is; nothing in this class resets it, so a later
     * setTtKey or setTtSecret does not change a value already built.
     */
    public static volatile String ttAuth;

    ArrayList<String> banlist;

    private static SessionManager instance;

    public volatile boolean connected = false;

    public int sessionCount = 0;

    public String puid;
    public boolean syncing = false;

    public String pendingUser = null;
    private List<String> replayedConvos = new ArrayList<>();

    public static void setTtKey(String key) {
        Logger2.d("WUser", "Set ttkey " + key);
        // Null or empty input is ignored, leaving the earlier value in place both in memory and in
        // preferences.
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        ttKey = key;
        WhisperPreferences.setTtKey(ttKey);
    }

    public static void setTtSecret(String secret) {
        Logger2.d("WUser", "Set ttsecret");
        if (secret == null || TextUtils.isEmpty(secret)) {
            return;
        }
        ttSecret = secret;
        WhisperPreferences.setTtSecret(ttSecret);
    }

    public static void setTtToken(String token) {
        Logger2.d("WUser", "Set tttoken");
        if (token == null || TextUtils.isEmpty(token)) {
            return;
        }
        ttToken = token;
        WhisperPreferences.setTtToken(ttToken);
    }

    /**
     * Empty stored values are skipped, so a value already in memory is not replaced with nothing.
     */
    private static void loadTtKeys() {
        String tmp = WhisperPreferences.getTtKey();
        if (!TextUtils.isEmpty(tmp)) {
            ttKey = tmp;
        }
        tmp = WhisperPreferences.getTtSecret();
        if (!TextUtils.isEmpty(tmp)) {
            ttSecret = tmp;
        }
        tmp = WhisperPreferences.getTtToken();
        if (!TextUtils.isEmpty(tmp)) {
            ttToken = tmp;
        }
        Logger2.a("WTTKey","key:"+ttKey);
    }

    /**
     * Sources are tried in order: the cached value, then memory, then preferences, then a remote
     * fetch that waits for its reply; null is returned when every source leaves a part missing.
     */
    public static String getTtAuth() {
        if (ttAuth != null) {
            return ttAuth;
        }
        if (TextUtils.isEmpty(ttKey) || TextUtils.isEmpty(ttSecret)) {
            loadTtKeys();
        }
        // Checked again after loadTtKeys, so the remote fetch runs only when preferences also
        // lacked a part; afterwards ttKey and ttSecret are read as they stand once the call
        // returns.
        if (TextUtils.isEmpty(ttKey) || TextUtils.isEmpty(ttSecret)) {
            WhisperRemoteClient.getInstance().fetchTtAuthBlocking();
            // Base64 of "key:secret" with no line breaks; for example, key "a" and secret "b" give
            // "YTpi". Without both parts there is no ttAuth, so a later call fetches again.
            if (!TextUtils.isEmpty(ttKey) && !TextUtils.isEmpty(ttSecret)) {
                ttAuth = Base64.encodeToString((ttKey + ":" + ttSecret).getBytes(), Base64.NO_WRAP);
            }
            if (ttAuth == null) {
                // The failure is recorded but not thrown, so callers receive null.
                FirebaseCrashlytics.getInstance().recordException(new Exception("No keys for ttauth"));
            }
        } else {
            ttAuth = Base64.encodeToString((ttKey + ":" + ttSecret).getBytes(), Base64.NO_WRAP);
        }
        return ttAuth;
    }

    /**
     * The first call creates the instance and seeds sessionCount from the stored count, so the
     * in-memory counter continues from earlier runs.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
            instance.sessionCount = WhisperPreferences.getSessions();
        }
        return instance;
    }

    public void addReplayedConvo(Conversation convo) {
        Logger2.c("WReplayedConvos", "adding convo: " + convo.groupToken);
        replayedConvos.add(convo.groupToken);
    }

    public ArrayList<String> getBanlist() {
        return banlist;
    }

    public List<String> getReplayedConvos() {
        return replayedConvos;
    }

    public void onLogout() {
    }

    public void saveSession() {
        if (Whisper.versionCode > WhisperPreferences.getLastVersion()) {
            WhisperPreferences.setLastVersion(Whisper.versionCode);
        }

        // Goes through the static instance, so getInstance must already have run; the ban list is
        // reloaded on every call.
        instance.setBanlist(WhisperPreferences.loadBlockList(Whisper.getAppContext()));
        this.puid = WhisperPreferences.getPuid();
        instance.sessionCount += 1;
        WhisperPreferences.incrementSessions();
        WhisperPreferences.incrementLogins();
    }

    public boolean isBanned(String id) {
        Logger2.d("WBanlist", "id: " + id);

        if (banlist != null) {
            boolean containsPuid = banlist.contains(id);
            Logger2.d("WBanlist", "contains puid: " + containsPuid);
            return containsPuid;
        }

        return false;
    }

    public void setBanlist(ArrayList<String> banlist) {
        this.banlist = banlist;
    }

    public void setReplayedConvos(List<String> replayedConvos) {
        this.replayedConvos = replayedConvos;
    }

    @Override
    public void onComplete(int requestType, boolean result, Bundle data) {
        // Only request types 15, 16 and 17 lead to any work; the result flag and the data bundle
        // are not read for any type.
        switch (requestType) {
            case 15:
                // This object is passed as the listener, so the completion of that fetch comes
                // back into onComplete.
                WhisperRemoteClient.getInstance().fetchTtAuth(this);
                WhisperAddManager.getInstance().scheduleRetry();
                break;
            case 16:
                WhisperAnalytics.trackEvent2("Unexpected call to CREATE_USER");
                break;
            case 17:
                PushRegistrar.fetchToken();
                connected = true;
                ChatSocket.getInstance().restart();
                break;
            default:
                break;
        }
    }
}
