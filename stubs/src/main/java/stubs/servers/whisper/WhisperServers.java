package stubs.servers.whisper;

import java.io.IOException;

/**
 * Starts the stand-ins of the app's own servers together: the {@link MessagingServer} and the
 * {@link WhisperApiServer} that hands out its credentials. The app is pointed at them with
 * WhisperRemoteClient.API_BASE_URL = {@link WhisperApiServer#host()}, the prefs
 * remote_messaging_server_name / _port = {@link MessagingServer#name()} / {@link MessagingServer#port()},
 * and the version, header-list and GIF URLs = {@link WhisperApiServer#baseUrl()}.
 */
public final class WhisperServers implements AutoCloseable {
    public final MessagingServer messaging;
    public final WhisperApiServer api;

    public WhisperServers() throws IOException {
        messaging = new MessagingServer();
        api = new WhisperApiServer(messaging);
    }

    @Override
    public void close() {
        api.close();
        messaging.close();
    }
}
