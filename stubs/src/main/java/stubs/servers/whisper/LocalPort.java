package stubs.servers.whisper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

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
 * which (22 opens a TLS handshake), and the connection is relayed to an HttpServer or an
 * HttpsServer running the same handler. The app builds http and https URLs on the same host:port,
 * depending on the caller.
 */
final class LocalPort implements AutoCloseable {
    private final HttpServer plain;
    private final HttpsServer secure;
    private final ServerSocket front;

    LocalPort(HttpHandler handler) throws IOException {
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", handler);
        plain.setExecutor(Executors.newCachedThreadPool(daemon("local-http")));
        plain.start();
        secure = LocalTls.bind(0);
        secure.createContext("/", handler);
        secure.start();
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
            int target = first == 22 ? secure.getAddress().getPort() : plain.getAddress().getPort();
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
                Thread up = daemon("local-relay-up").newThread(() -> pipe(in, outOf(server), server));
                up.start();
                pipe(server.getInputStream(), c.getOutputStream(), c);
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

    private static void pipe(InputStream from, OutputStream to, Socket closeOnEnd) {
        byte[] buffer = new byte[16 * 1024];
        try {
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
        secure.stop(0);
    }
}
