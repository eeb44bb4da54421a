/*
 * Gives the device a server identity and a session token. resolveUid reuses the stored uid when a
 * key pair exists. Otherwise it generates a fresh RSA pair, solves a proof of work on a server
 * token and registers, or re-registers, the public key. authenticate then fetches a nonce for that
 * uid, signs nonce plus hmacSalt with the private key and posts the signature to get a session
 * token, which is kept in the field, PrefsStore, apiClient and the listener. A 412 answer wipes
 * the keys and token, and keyRegenerated allows one rebuild-and-retry before giving up. All calls
 * run synchronously and block the calling thread, except the settings upload.
 */
package ai.brireno.medialabauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AuthRepository {
    private String sessionToken;
    private String uid;
    private SecurityUtils credentials;
    private String deviceId;
    /**
     * Set by reAuthAsync with getAndSet and cleared at the end of getNewSessionToken, so only one
     * background reauth thread runs at a time; a direct getNewSessionToken call also clears it.
     */
    private volatile AtomicBoolean inFlight;
    /**
     * Allows exactly one credential rebuild after a 412; shouldRetryFor412 sets it and only a
     * newly received session token resets it.
     */
    private boolean keyRegenerated;
    /**
     * Set only by saveNewUid, after a successful create call, and reported in the BrireNoUser that
     * startAuth returns.
     */
    private boolean newUser;
    private JsonParser parser;
    private AuthClient apiClient;
    /**
     * Two string resources joined by readResourceKey; appended to nonces for the registration hmac
     * and for the signed auth message, and null if either resource is absent.
     */
    private String hmacSalt;
    private AuthCallback listener;
    private String clientId;
    private String clientSecret;

    private static boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    AuthRepository(String clientId, String clientSecret, AuthCallback authCallback, Context context) {
        parser = new JsonParser();
        credentials = new SecurityUtils();
        inFlight = new AtomicBoolean(false);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        listener = authCallback;

        String installer;
        PackageManager pm = context.getPackageManager();
        String installerId = pm.getInstallerPackageName(context.getPackageName());
        // The installer lookup returns null when no installer is recorded; the literal "null"
        // keeps the value passed to AuthClient non-null.
        if (installerId == null) {
            installer = "null";
        } else {
            installer = installerId;
        }

        apiClient = new AuthClient(this.clientId, this.clientSecret, installer, credentials.getDeviceId(context));
        apiClient.addHeaders(RequestUtils.getDeviceInfo(context));
        hmacSalt = readResourceKey(context);

        // Build.SERIAL reads as empty or Build.UNKNOWN on platforms that hide it, so ANDROID_ID is
        // used instead; this value only goes into the registration field device_id.
        deviceId = Build.SERIAL;
        if (TextUtils.isEmpty(deviceId) || Build.UNKNOWN.equalsIgnoreCase(deviceId)){
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    private String readResourceKey(Context context) {
        String c1;
        String c2;
        // Resources are looked up by name at runtime, and getIdentifier returns 0 when one is
        // missing, so both must exist or the salt is null.
        int id1 = context.getResources().getIdentifier("brireno_c1", "string", context.getPackageName());
        int id2 = context.getResources().getIdentifier("brireno_c2", "string", context.getPackageName());
        if (id1 > 0 && id2 > 0) {
            c1 = context.getString(id1);
            c2 = context.getString(id2);
            return c1 + c2;
        } else {
            return null;
        }
    }

    /**
     * Posts uid and the signed token. A success with a token in the body replaces the session
     * everywhere; a 412 wipes credentials and throws Http412Exception; any other status becomes
     * AUTHENTICATE_FAIL with that code.
     */
    private void postAuthentication(String authToken) throws Http412Exception, AuthException {
        DebugLog.verbose("AuthController", "postAuthentication");
        // An empty token returns silently, leaving the current session token untouched.
        if (authToken == null || authToken.isEmpty()) {
            return;
        }

        try {
            Response<AuthenticateResponse> res = apiClient.getService().authenticate(uid, authToken).execute();
            if (res.isSuccessful()) {
                DebugLog.info("AuthController", "AUTH POST SC: " + res.code());
                String authToken2 = null;
                if (res.body() != null) {
                    authToken2 = res.body().sessionToken;
                }
                if (authToken2 != null) {
                    DebugLog.verbose("AuthController", "Setting up new token");
                    // If there was previous session token, then New token received.
                    if (!TextUtils.isEmpty(sessionToken)) {
                        notifyEvent("Auth new token");
                    }
                    sessionToken = authToken2;
                    // Re-arms the single 412 retry now that authentication has succeeded again.
                    keyRegenerated = false;
                    listener.onSessionToken(authToken2);
                    PrefsStore.setSessionToken(sessionToken);
                    apiClient.setSessionToken(sessionToken);
                    DebugLog.info("AuthController", "Session token updated");
                }
            } else if (res.code() == 412) {
                throwFor412();
                return;
            } else {
                throw new AuthException(AuthException.Reason.AUTHENTICATE_FAIL, res.code());
            }
        } catch (IOException | ClassCastException e) {
            throwNetworkError(e);
        }
    }

    private String loadExistingUid() {
        String storedUid = PrefsStore.getWhisperUid();
        DebugLog.verbose("AuthController", "loadExistingUid: " + storedUid);
        return storedUid;
    }

    private void clearAuthParams() {
        apiClient.removeQueryParam("nonce");
        apiClient.removeQueryParam("auth_token");
    }

    /**
     * Runs after a 412 during reauth. throwFor412 has cleared the keys, so resolveUid regenerates
     * and re-registers them, and then a new token is requested. The recursion stops because a
     * second 412 makes shouldRetryFor412 return false.
     */
    private void restartValues() {
        DebugLog.verbose("AuthController", "restartValues");
        try {
            resolveUid();
            getNewSessionToken();
        } catch (AuthException e) {
            reportAuthFailure(e);

            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * The first call since the last successful token sets the flag and returns true. The next call
     * reports REGENEREATE_KEY_FAIL to the listener and returns false, so a 412, then a rebuild,
     * then a 412 ends after one retry.
     */
    private boolean shouldRetryFor412() {
        if (!keyRegenerated) {
            notifyEvent("Auth key regeneration");
            keyRegenerated = true;
            DebugLog.verbose("AuthController", "shouldRetryFor412 - true");
            return true;
        }

        notifyEvent("Auth key regen fail");
        listener.onError(new AuthException(AuthException.Reason.REGENEREATE_KEY_FAIL));
        DebugLog.verbose("AuthController", "shouldRetryFor412 - false");
        return false;
    }

    private void throwFor412() throws Http412Exception {
        DebugLog.verbose("AuthController", "throwFor412");
        // Passing true keeps the stored uid, so the rebuild re-registers the same uid through the
        // update path instead of creating a user.
        removeGeneratedCredentialsIfPostFails(true);
        throw new Http412Exception();
    }

    void saveNewUid(String newUid) {
        DebugLog.verbose("AuthController", "saveNewUid");
        setUid(newUid, true);
        notifyEvent("Auth new user");
        newUser = true;
    }

    /**
     * Changes only memory and apiClient; unlike postAuthentication it does not write the token to
     * PrefsStore.
     */
    void setSessionToken(String token) {
        sessionToken = token;
        apiClient.setSessionToken(token);
    }

    /**
     * Makes no network call: a user is returned only when both the stored uid and the stored token
     * are non-empty, and otherwise null with no state changed.
     */
    BrireNoUser restoreUser() {
        String uid = getStoredUid();
        String token = PrefsStore.getSessionToken();
        BrireNoUser result = null;
        if (isNonEmpty(uid) && !TextUtils.isEmpty(token)) {
            this.uid = uid;
            sessionToken = token;
            apiClient.setSessionToken(token);
            setAuthParams();
            result = new BrireNoUser(this.uid, sessionToken, false);
        }
        return result;
    }

    /**
     * Reports failures to the listener instead of throwing, and returns whatever sessionToken
     * holds afterwards, which is unchanged after most failures or null once credentials were
     * wiped.
     */
    String getNewSessionToken() {
        DebugLog.verbose("AuthController", "getNewSessionToken");
        notifyEvent("Auth reauth");
        try {
            authenticate();
        } catch (AuthException e) {
            reportAuthFailure(e);
            Log.e("AuthController", "AUTH THREAD WAS INTERRUPTED: " + e.toDetailString());

            if (listener != null) {
                listener.onError(e);
            }
        } catch (Http412Exception e) {
            e.printStackTrace();
            if (shouldRetryFor412()) {
                restartValues();
            }
        } catch (Exception e) {
            DebugLog.error("AuthController", "420 AUTH THREAD WAS INTERRUPTED: " + e.toString());
        }
        // Cleared on every path, including after the nested restartValues retry, so a later
        // reAuthAsync can start a thread again.
        inFlight.set(false);
        return sessionToken;
    }

    void resolveUid() throws AuthException {
        // The uid field must hold the stored value before postNewOrUpdateUser, which chooses
        // update or create by whether uid is empty.
        uid = getStoredUid();
        boolean haveKeyPair = KeyPairManager.getInstance().hasKeyPair();
        DebugLog.verbose("AuthController", "getUID - haveKeyPair: " + haveKeyPair);
        // For example, after a 412 the uid is still stored but hasKeyPair is false, so new keys
        // are generated and sent with the existing uid.
        if (uid == null || "".equals(uid) || !haveKeyPair) {
            DebugLog.verbose("AuthController", "getUID - resetting keypair");
            KeyPairManager.getInstance().regenerateKeys();
            postNewOrUpdateUser(fetchNewUser());
        }

        if (!TextUtils.isEmpty(uid)) {
            DebugLog.verbose("AuthController", "getUID - mUid = " + uid);
            listener.onUidChanged(uid);
        }
    }

    void reAuthAsync() {
        DebugLog.verbose("AuthController", "reAuthAsync");
        // Callers arriving while a reauth is running return at once without waiting for its
        // result.
        if (!inFlight.getAndSet(true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getNewSessionToken();
                }
            }).start();
        }
    }

    /**
     * The order is fixed: the nonce needs uid, the signature covers that nonce, and the post sends
     * the signature.
     */
    private void authenticate() throws Http412Exception, AuthException {
        DebugLog.verbose("AuthController", "authenticate");
        String nonce = getAuthenticationNonce();
        String authToken = computeAuthenticationToken(nonce);
        postAuthentication(authToken);
    }

    private String getStoredUid() {
        String uid = loadExistingUid();
        // deleteUid stores an empty string, so empty is treated the same as absent.
        if (isNonEmpty(uid)) {
            return uid;
        }
        return null;
    }

    /**
     * Returns the token and expected values used for the proof of work. A non-success status is
     * rethrown as NEW_USER_FAILED by the first catch instead of being turned into a network error,
     * and a success with an empty body yields null, which postNewOrUpdateUser rejects as
     * NEW_USER_NULL.
     */
    private NewUserResponse fetchNewUser() throws AuthException {
        DebugLog.verbose("AuthController", "getUserNew");
        try {
            Response<NewUserResponse> res = apiClient.getService().fetchNewUser().execute();
            if (res.isSuccessful()) {
                return res.body();
            }
            throw new AuthException(AuthException.Reason.NEW_USER_FAILED, res.code());
        } catch (AuthException e) {
            throw e;
        } catch (ProtocolException e) {
            throwNetworkError(e);
        } catch (IOException e) {
            throwNetworkError(e);
        } catch (Exception e) {
            throwNetworkError(e);
        }
        return null;
    }

    void setUid(String newUid, boolean passive) {
        // passive is only logged; empty ids are refused and reported as an event, leaving the
        // stored uid as it was.
        DebugLog.verbose("AuthController", "setUid: " + passive);
        if (TextUtils.isEmpty(newUid)) {
            DebugLog.error("AuthController", "Can't save empty uid");
            listener.onEvent("Auth Empty Uid Attempt", PairUtils.withDefaults());
            return;
        }
        PrefsStore.setWhisperUid(newUid);
        uid = newUid;
        listener.onUidChanged(newUid);
    }

    /**
     * A stored token is reused without contacting the server, and authenticate runs only when none
     * exists. A 412 rebuilds credentials and recurses once; a second 412 rethrows
     * Http412Exception, while an AuthException is reported to the listener and rethrown.
     */
    BrireNoUser startAuth() throws Exception {
        DebugLog.verbose("AuthController", "startAuth");

        sessionToken = PrefsStore.getSessionToken();

        try {
            resolveUid();

            if (!TextUtils.isEmpty(sessionToken)) {
                apiClient.setSessionToken(sessionToken);
                listener.onSessionToken(sessionToken);
            }
            // Attaches nonce and auth_token query parameters from credentials to apiClient;
            // throwFor412 and the other credential wipes remove them again.
            setAuthParams();

            if (sessionToken == null || sessionToken.equals("")) {
                authenticate();
            }

            return new BrireNoUser(uid, sessionToken, newUser);
        } catch (AuthException excp) {
            reportAuthFailure(excp);

            Log.e("AuthController", excp.toDetailString());
            if (listener != null) {
                listener.onError(excp);
            }

            // Rethrow to the caller
            throw excp;
        } catch (Http412Exception e) {
            e.printStackTrace();
            if (shouldRetryFor412()) {
                return startAuth();
            } else {
                // We were unable to authenticate user for any reason.
                throw e;
            }
        }
    }

    /**
     * Asks for a nonce for the current uid and reads the "nonce" field of the JSON reply. A
     * missing field or body surfaces as a NullPointerException, which wipes credentials like a 412
     * and is reported as a network error.
     */
    private String getAuthenticationNonce() throws Http412Exception, AuthException {
        DebugLog.verbose("AuthController", "getAuthenticationNonce");
        try {
            // The call is a raw Response, so the body is cast to ResponseBody before reading.
            Response res = apiClient.getService().verifyAuthentication(uid, credentials.getRandomId(), credentials.computeHmac()).execute();
            if (res.isSuccessful()) {
                DebugLog.info("AuthController", "AUTH GET SC: " + res.code() + " " + res.toString());
                String strResp = ((ResponseBody) res.body()).string();
                JsonObject root = parser.parse(strResp).getAsJsonObject();
                String nonce = root.get("nonce").getAsString();
                if (nonce != null) {
                    DebugLog.info("AuthController", "nonce is " + nonce);
                    return nonce;
                }
            } else if (res.code() == 412) {
                throwFor412();
                return null;
            } else {
                throw new AuthException(AuthException.Reason.NONCE_FAIL, res.code());
            }
        } catch (IOException e) {
            throwNetworkError(e);
        } catch (NullPointerException e) {
            removeGeneratedCredentialsIfPostFails(true);
            throwNetworkError(e);
        }
        return null;
    }

    /**
     * Sends the advertising id under the key "ifa" through the same filtered settings upload.
     */
    void setAdvertisingId(String adId) {
        Map<String, String> settings = new HashMap<>();
        settings.put("ifa", adId);
        updateSettings(settings);
    }

    /**
     * Changes the caller's map: entries equal to the stored value are removed and uid is added.
     * For example, {"ifa":"x"} with "x" already stored becomes empty and nothing is sent. Values
     * are saved locally only after the server accepts them, so a failure, which is only reported
     * as an event, lets the next call resend them.
     */
    void updateSettings(final Map<String, String> settings) {
        // Without a uid the settings are dropped, not queued.
        if (uid == null) {
            DebugLog.error("AuthController", "Empty uid, can't update settings");
            return;
        }

        // Skip settings whose stored value is already the same
        Iterator iterator = settings.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = (Map.Entry) iterator.next();
            String storedValue = PrefsStore.getSetting(next.getKey());
            if (storedValue != null && storedValue.equals(next.getValue())) {
                iterator.remove();
            }
        }
        if (settings.isEmpty()) {
            DebugLog.info("AuthController", "All settings had been stored");
            return;
        }
        // uid is added after filtering so it is never compared with stored settings, and it is
        // removed again before saving.
        settings.put("uid", uid);
        apiClient.getService().updateSettings(settings).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    DebugLog.info("AuthController", "Successfully updated settings");
                    settings.remove("uid");
                    PrefsStore.saveSettings(settings);
                    return;
                }
                reportAuthFailure(new AuthException(AuthException.Reason.UPDATE_SETTINGS_ERROR, response.code()));
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                reportAuthFailure(new AuthException(AuthException.Reason.UPDATE_SETTINGS_ERROR));
            }
        });
    }

    /**
     * Same filtered upload as setAdvertisingId, under its own key.
     */
    void setAppsflyerId(String appsflyerId) {
        Map<String, String> settings = new HashMap<>();
        settings.put("appsflyer_id", appsflyerId);
        updateSettings(settings);
    }

    /**
     * Stores an empty string, which getStoredUid reads as no uid.
     */
    private static void deleteUid() {
        DebugLog.verbose("AuthController", "deleteUid");
        PrefsStore.setWhisperUid("");
    }

    private void setAuthParams() {
        apiClient.addQueryParam("nonce", credentials.getRandomId());
        apiClient.addQueryParam("auth_token", credentials.computeHmac());
    }

    /**
     * Registers the current public key, sent in a header, together with a proof of work, an hmac
     * of nonce plus hmacSalt and device_id. A non-empty uid sends an update carrying that uid;
     * otherwise a create is sent with the locale header. A failure wipes credentials, and the uid
     * too on create. A successful create saves the uid from the reply.
     */
    private void postNewOrUpdateUser(NewUserResponse newUser) throws AuthException {
        DebugLog.verbose("AuthController", "postUserNewOrUpdate");
        if (newUser == null) {
            throw new AuthException(AuthException.Reason.NEW_USER_NULL);
        }
        Response<ResponseBody> res;
        DebugLog.debug("user", newUser.token);
        String token = newUser.token;
        int expected = newUser.expected;
        boolean isUpdate = false;
        Map<String, String> headers = new HashMap();
        headers.put("public_key", KeyPairManager.getInstance().getEncodedPublicKey());

        Map<String, String> fields = new HashMap();
        // work is derived from the server token and expected value, so fetchNewUser must have
        // succeeded first.
        String work = credentials.solveProofOfWork(token, expected);
        String nonce = credentials.getRandomId();
        String hmac = credentials.sha1(nonce + hmacSalt);
        fields.put("work", work);
        fields.put("token", token);
        fields.put("nonce", nonce);
        fields.put("hmac", hmac);
        fields.put("device_id", deviceId == null ? "" : deviceId);

        Call<ResponseBody> call = null;
        if (!TextUtils.isEmpty(uid)) {
            DebugLog.verbose("AuthController", "postUserNewOrUpdate - isUpdate");
            isUpdate = true;
            fields.put("uid", uid);
            call = apiClient.getService().updateUser(fields, headers);
        } else {
            DebugLog.verbose("AuthController", "postUserNewOrUpdate - newUser");
            // Lower-cased locale string, for example "en_US" becomes "en_us".
            headers.put("locale", Locale.getDefault().toString().toLowerCase());
            call = apiClient.getService().createUser(fields, headers);
        }
        try {
            res = call.execute();
            if (!res.isSuccessful()) {
                DebugLog.verbose("AuthController", "postUserNewOrUpdate - failed");
                removeGeneratedCredentialsIfPostFails(isUpdate);
                throw new AuthException(isUpdate ? AuthException.Reason.UPDATE_USER_POST_FAILED : AuthException.Reason.NEW_USER_POST_FAILED, res.code());
            }
            DebugLog.verbose("AuthController", "postUserNewOrUpdate - success");
            // An update keeps the existing uid and ignores the reply body.
            if (isUpdate) {
                return;
            }
            String strResp = ((ResponseBody) res.body()).string();
            JsonObject root = parser.parse(strResp).getAsJsonObject();
            // If the reply has no uid field, uid stays empty and no new-user event is raised.
            if (root.has("uid")) {
                uid = root.get("uid").getAsString();
                DebugLog.verbose("AuthController", "postUserNewOrUpdate - new uid");
                saveNewUid(uid);
            }
        } catch (IOException e) {
            removeGeneratedCredentialsIfPostFails(isUpdate);
            throwNetworkError(e);
        }
    }

    /**
     * Keeps the stored uid when isUpdate is true, so the next resolveUid re-registers under the
     * same uid. It always clears keys, query params, the session token in memory and in
     * PrefsStore, and credentials.
     */
    private void removeGeneratedCredentialsIfPostFails(boolean isUpdate) {
        DebugLog.verbose("AuthController", "removeGeneratedCredentialsIfPostFails");

        if (!isUpdate) {
            deleteUid();
        }
        KeyPairManager.getInstance().clearKeys();
        // Recomputes readiness from the now-blank storage, so hasKeyPair reports false and the
        // next resolveUid regenerates keys.
        KeyPairManager.getInstance().updateKeyState();
        clearAuthParams();
        sessionToken = null;
        PrefsStore.setSessionToken(null);
        credentials.clear();
    }

    /**
     * Signs nonce plus hmacSalt with the private key, then checks the signature with the stored
     * public key before sending it. A mismatch or a null signature from a signing error ends in
     * VERIFY_KEY_FAIL, and an empty nonce in NONCE_EMPTY.
     */
    private String computeAuthenticationToken(String nonce) throws AuthException {
        DebugLog.verbose("AuthController", "computeAuthenticationToken");
        if (nonce == null || nonce.isEmpty()) {
            throw new AuthException(AuthException.Reason.NONCE_EMPTY);
        } else {
            String message = nonce + hmacSalt;
            String authToken = KeyPairManager.getInstance().sign(message);
            if (KeyPairManager.getInstance().verify(message, authToken)) {
                return authToken;
            }
            DebugLog.error("420Auth", "Failed to verify signature using public key. Aborting authentication");
            DebugLog.error("420Auth", "signature=" + authToken);
            throw new AuthException(AuthException.Reason.VERIFY_KEY_FAIL);
        }
    }

    /**
     * Always throws, keeping only the cause's message as a NETWORK_ERROR.
     */
    private void throwNetworkError(Throwable e) throws AuthException {
        throw new AuthException(AuthException.Reason.NETWORK_ERROR, e.getMessage());
    }

    /**
     * Every event carries the default pairs from PairUtils first, followed by any extras.
     */
    private void notifyEvent(String eventName, Pair<String, String>... additionalPairs) {
        if (listener != null) {
            listener.onEvent(eventName, PairUtils.withDefaults(additionalPairs));
        }
    }

    private void reportAuthFailure(AuthException e) {
        // Network errors raise no event; any other reason is sent with its name and status code as
        // extra pairs.
        if (listener != null && e.getReason() != AuthException.Reason.NETWORK_ERROR) {
            listener.onEvent("Auth authorization fail",
                    PairUtils.withDefaults(
                            new Pair<>("extra", e.getReason().getName()),
                            new Pair<>("Status Code", String.valueOf(e.getCode()))
                    )
            );
        }
    }

    /**
     * Receives uid changes, new tokens, events and errors; calls can arrive on the background
     * thread started by reAuthAsync.
     */
    interface AuthCallback {
        void onUidChanged(String uid);

        void onSessionToken(String token);

        void onEvent(String eventName, Pair<String, String>... params);

        void onError(AuthException exception);
    }

    // Thrown when the server answers with status code 412
    private class Http412Exception extends Exception {

        Http412Exception() {
            super("412 code received");
        }
    }

}
