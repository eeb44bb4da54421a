// Part of the stand-ins for the app's own servers (API, messaging): one localhost port that answers their http and https.
package stubs.servers.whisper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;

/**
 * One localhost port that speaks both plain HTTP and HTTPS: the first byte of each connection says
 * which (22 opens a TLS handshake, which this side answers), and the plain HTTP is relayed to an
 * HttpServer. The app builds http and https URLs on the same host:port, depending on the caller.
 * The request line may end in a bare LF, as a server may take it (RFC 9112, 2.2) and the app's
 * chat socket sends it (println); the JDK's HttpServer waits for a CR, so the relay adds it.
 */
final class LocalPort implements AutoCloseable {
    private final HttpServer plain;
    private final ServerSocket front;

    LocalPort(HttpHandler handler) throws IOException {
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", handler);
        plain.setExecutor(Executors.newCachedThreadPool(daemon("local-http")));
        plain.start();
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = daemon("local-port").newThread(this::accept);
        acceptor.start();
    }

    int port() {
        return front.getLocalPort();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon("local-relay").newThread(() -> relay(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            PushbackInputStream in = new PushbackInputStream(c.getInputStream(), 1);
            int first = in.read();
            if (first < 0) return;
            in.unread(first);
            // A TLS connection is answered here (server mode; the byte read is handed back as consumed).
            Socket peer = first == 22 ? LocalTls.install().getSocketFactory().createSocket(c, new ByteArrayInputStream(new byte[] {22}), true) : c;
            InputStream from = first == 22 ? peer.getInputStream() : in;
            try (peer; Socket server = new Socket(InetAddress.getLoopbackAddress(), plain.getAddress().getPort())) {
                Thread up = daemon("local-relay-up").newThread(() -> pipe(from, outOf(server), server, true));
                up.start();
                pipe(server.getInputStream(), peer.getOutputStream(), peer, false);
                up.join(1000);
            }
        } catch (IOException | InterruptedException ignored) {
            // either side closed
        }
    }

    private static OutputStream outOf(Socket s) {
        try {
            return s.getOutputStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket closeOnEnd, boolean requestLine) {
        byte[] buffer = new byte[16 * 1024];
        try {
            for (int b, last = -1; requestLine && (b = from.read()) >= 0; last = b) {
                if (b == '\n' && last != '\r') to.write('\r');
                to.write(b);
                requestLine = b != '\n';
            }
            int n;
            while ((n = from.read(buffer)) >= 0) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException ignored) {
            // the other side went away
        } finally {
            try {
                closeOnEnd.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    @Override
    public void close() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        plain.stop(0);
    }
}
