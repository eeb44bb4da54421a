// Stand-in for the auth SDK's account server (api.example, user/new, user/update, user/authenticate, user/settings), on localhost.
package stubs.servers.auth;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.servers.SdkHttp;

/**
 * Stands in for the auth SDK's account server (ai.brireno.medialabauth, production host api.example,
 * paths user/*), on localhost, with the anonymous device-account flow kept in memory:
 * <ul>
 * <li>GET user/new: a fresh proof-of-work token and the number of '0' hex digits the SHA-1 of the
 * answer must hold ({token, expected}).</li>
 * <li>POST user/new: checks the work (token + suffix, exact zero count), the hmac (SHA-1 of nonce +
 * shared salt) and the RSA public key, then creates the account ({uid}). POST user/update does the
 * same checks for a known uid and replaces its key.</li>
 * <li>GET user/authenticate?uid&amp;nonce&amp;auth_token: checks auth_token, the HMAC-SHA1 of the
 * client nonce keyed by the MD5 device key derived from the uid, and answers a one-time server
 * nonce ({nonce}); an unknown uid gets 412.</li>
 * <li>POST user/authenticate?uid, form sig: checks the SHA1withRSA signature of server nonce + salt
 * against the account's key and issues a session token ({session_token}) that lives
 * {@link #setSessionTtlMillis(long) a while}.</li>
 * <li>POST user/settings: needs a live session_token header of that uid (else 401) and stores the
 * posted settings (ifa, appsflyer_id ...).</li>
 * </ul>
 * The salt is the app's brireno_c1 + brireno_c2 strings. The SDK reaches this server through the
 * default-preferences key ai.brireno.medialabauth.base_url set to {@link #baseUrl()} + "/".
 */
public final class AuthServer implements AutoCloseable {
    /** Fixed parts of the device key, as the SDK's SecurityUtils builds it. */
    private static final String DEVICE_KEY_PREFIX = "SALT_PREFIX_PLACEHOLDER";
    private static final String DEVICE_KEY_SUFFIX = "SALT_SUFFIX_PLACEHOLDER";
    private static final int EXPECTED_ZEROS = 2;

    private static final class Account {
        PublicKey publicKey;
        String serverNonce;
        final Map<String, String> settings = new ConcurrentHashMap<>();
    }

    private static final class Session {
        final String uid;
        final long expiresAt;

        Session(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private final HttpServer server;
    private final String salt;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> workTokens = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private volatile long sessionTtlMillis = 60 * 60 * 1000L;

    private AuthServer(int port, String salt) throws IOException {
        this.salt = salt;
        server = SdkHttp.bind(port);
        server.createContext("/user/new", this::userNew);
        server.createContext("/user/update", this::userUpdate);
        server.createContext("/user/authenticate", this::authenticate);
        server.createContext("/user/settings", this::settings);
        server.start();
    }

    /** Starts a server on localhost (port 0 picks a free port) sharing the app's hmac salt. */
    public static AuthServer start(int port, String salt) throws IOException {
        return new AuthServer(port, salt);
    }

    private static AuthServer shared;

    /** One server per class loader (per test sandbox), started on first use. */
    public static synchronized AuthServer shared(String salt) throws IOException {
        if (shared == null) {
            shared = start(0, salt);
        }
        return shared;
    }

    public String baseUrl() {
        return SdkHttp.baseUrl(server);
    }

    /** Lifetime of session tokens issued from now on. */
    public void setSessionTtlMillis(long millis) {
        sessionTtlMillis = millis;
    }

    /** Ends every live session, as when tokens run out; clients must authenticate again. */
    public void expireSessions() {
        sessions.clear();
    }

    public boolean hasAccount(String uid) {
        return uid != null && accounts.containsKey(uid);
    }

    /** The uid a session token belongs to while it is live, else null. */
    public String sessionUid(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session != null && session.expiresAt > System.currentTimeMillis() ? session.uid : null;
    }

    /** Settings stored for an account (empty when none). */
    public Map<String, String> settings(String uid) {
        Account account = accounts.get(uid);
        return account == null ? new HashMap<>() : new HashMap<>(account.settings);
    }

    private void userNew(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String token = randomHex(16);
            workTokens.put(token, EXPECTED_ZEROS);
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            reply.addProperty("expected", EXPECTED_ZEROS);
            SdkHttp.json(exchange, 200, reply.toString());
            return;
        }
        Map<String, String> params = SdkHttp.params(exchange);
        PublicKey key = checkRegistration(params);
        if (key == null) {
            SdkHttp.reply(exchange, 400, null, null);
            return;
        }
        Account account = new Account();
        account.publicKey = key;
        String uid = randomHex(12);
        accounts.put(uid, account);
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", uid);
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void userUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> params = SdkHttp.params(exchange);
        Account account = params.get("uid") == null ? null : accounts.get(params.get("uid"));
        if (account == null) {
            SdkHttp.reply(exchange, 412, null, null);
            return;
        }
        PublicKey key = checkRegistration(params);
        if (key == null) {
            SdkHttp.reply(exchange, 400, null, null);
            return;
        }
        account.publicKey = key;
        SdkHttp.reply(exchange, 200, null, null);
    }

    /** The posted public key when the work, token and hmac hold; the work token is used up. */
    private PublicKey checkRegistration(Map<String, String> params) {
        String token = params.get("token");
        String work = params.get("work");
        String nonce = params.get("nonce");
        String hmac = params.get("hmac");
        Integer expected = token == null ? null : workTokens.remove(token);
        if (expected == null || work == null || !work.startsWith(token) || zeros(sha1Hex(work)) != expected
                || nonce == null || hmac == null || !hmac.equals(sha1Hex(nonce + salt))) {
            return null;
        }
        try {
            byte[] encoded = Base64.getMimeDecoder().decode(params.get("public_key"));
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> params = SdkHttp.params(exchange);
        String uid = params.get("uid");
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null) {
            SdkHttp.reply(exchange, 412, null, null);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            String nonce = params.get("nonce");
            String authToken = params.get("auth_token");
            if (nonce == null || authToken == null
                    || !authToken.equals(hmacSha1Hex(md5Hex(DEVICE_KEY_PREFIX + uid + DEVICE_KEY_SUFFIX), nonce))) {
                SdkHttp.reply(exchange, 403, null, null);
                return;
            }
            account.serverNonce = randomHex(16);
            JsonObject reply = new JsonObject();
            reply.addProperty("nonce", account.serverNonce);
            SdkHttp.json(exchange, 200, reply.toString());
            return;
        }
        String serverNonce = account.serverNonce;
        account.serverNonce = null;
        String sig = params.get("sig");
        if (serverNonce == null || sig == null || !verify(account.publicKey, serverNonce + salt, sig)) {
            SdkHttp.reply(exchange, 403, null, null);
            return;
        }
        String token = randomHex(20);
        sessions.put(token, new Session(uid, System.currentTimeMillis() + sessionTtlMillis));
        JsonObject reply = new JsonObject();
        reply.addProperty("session_token", token);
        SdkHttp.json(exchange, 200, reply.toString());
    }

    private void settings(HttpExchange exchange) throws IOException {
        Map<String, String> form = SdkHttp.parseForm(SdkHttp.body(exchange));
        String uid = form.remove("uid");
        String sessionUid = sessionUid(exchange.getRequestHeaders().getFirst("session_token"));
        if (sessionUid == null || !sessionUid.equals(uid)) {
            SdkHttp.reply(exchange, 401, null, null);
            return;
        }
        accounts.get(uid).settings.putAll(form);
        SdkHttp.reply(exchange, 200, null, null);
    }

    private static boolean verify(PublicKey key, String message, String base64Signature) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static int zeros(String hex) {
        int count = 0;
        for (int i = 0; i < hex.length(); i++) {
            if (hex.charAt(i) == '0') {
                count++;
            }
        }
        return count;
    }

    private static String sha1Hex(String input) {
        return digestHex("SHA-1", input);
    }

    private static String md5Hex(String input) {
        return digestHex("MD5", input);
    }

    private static String digestHex(String algorithm, String input) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha1Hex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
