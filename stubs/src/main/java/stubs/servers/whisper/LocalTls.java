// Part of the stand-ins for the app's own servers: TLS on localhost for them (a keytool certificate this JVM trusts).
package stubs.servers.whisper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS for the local stand-ins of the app's servers, which the app reaches only over https (its
 * message send and its chat event socket are https-only). A certificate for localhost is made once
 * per JVM with the JDK's keytool, and this JVM's default trust store is pointed at it, so the app's
 * HTTPS clients in the same process trust the stand-ins. {@link #install()} must run before the app
 * first opens a TLS connection (the JDK keeps its default SSL context once made).
 */
public final class LocalTls {
    private static final String PASSWORD = "localtls";
    private static SSLContext serverContext;

    private LocalTls() {
    }

    /** Makes the certificate if needed, and trusts it for this JVM. */
    public static synchronized SSLContext install() throws IOException {
        if (serverContext != null) {
            return serverContext;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "whisper-local-tls-" + ProcessHandle.current().pid());
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "trust.p12");
        if (!keyStore.exists() || !trustStore.exists()) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File cert = new File(dir, "server.cer");
            keytool("-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", "local", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "local", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try (InputStream in = new FileInputStream(keyStore); InputStream trustIn = new FileInputStream(trustStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            serverContext = context;

            // The JDK's TLS clients too, in case they were made before the properties were set:
            // the app's chat socket (SSLSocketFactory.getDefault) and its HttpsURLConnections.
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(trustIn, PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            // The chat socket checks the host with HttpsURLConnection's default verifier, which on
            // a desktop JVM refuses every host: let it accept localhost when the peer shows this
            // certificate, and ask the previous verifier otherwise.
            Certificate local = ks.getCertificate("local");
            HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> isLocal(host, session, local) || previous.verify(host, session));
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("local TLS", e);
        }
    }

    private static boolean isLocal(String host, SSLSession session, Certificate local) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            return "localhost".equals(host) && chain.length > 0 && chain[0].equals(local);
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }
}
