// Starts the stand-ins for the app's own servers (API, messaging, S3 files, GIF search) on localhost.
package stubs.servers.whisper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the stand-ins of the app's own servers together: the {@link MessagingServer} and the
 * {@link WhisperApiServer} that hands out its credentials (and also serves the version and
 * header-list files and the GIF search). The app is pointed at them with
 * WhisperRemoteClient.API_BASE_URL = {@link WhisperApiServer#host()}, the prefs
 * remote_messaging_server_name / _port = {@link MessagingServer#name()} / {@link MessagingServer#port()},
 * and WhisperRemoteClient.S3_HOST and GIPHY_HOST = {@link WhisperApiServer#host()}; see {@link #settings()}.
 */
public final class WhisperServers implements AutoCloseable {
    public final MessagingServer messaging;
    public final WhisperApiServer api;

    public WhisperServers() throws IOException {
        messaging = new MessagingServer();
        api = new WhisperApiServer(messaging);
    }

    /**
     * Trusts the stand-ins' certificate in this JVM and starts them: what the start command and the
     * tests call, before the app opens its first TLS connection.
     */
    public static WhisperServers start() throws IOException {
        LocalTls.install();
        return new WhisperServers();
    }

    /** Each setting of the app and the value that points it at these servers. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("WhisperRemoteClient.API_BASE_URL", api.host());
        s.put("WhisperRemoteClient.S3_HOST", api.host());
        s.put("WhisperRemoteClient.GIPHY_HOST", api.host());
        s.put("pref remote_messaging_server_name", messaging.name());
        s.put("pref remote_messaging_server_port", String.valueOf(messaging.port()));
        return s;
    }

    @Override
    public void close() {
        api.close();
        messaging.close();
    }

    /** Runs the stand-ins until the process ends, printing the settings that reach them. */
    public static void main(String[] args) throws Exception {
        WhisperServers servers = start();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::close));
        servers.settings().forEach((k, v) -> System.out.println(k + " = " + v));
        Thread.currentThread().join();
    }
}
