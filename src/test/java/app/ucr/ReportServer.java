/*
 * Serves an HTTPS configuration and report endpoint on a free loopback port for the tracking
 * tests. Constructing it replaces the JVM-wide default SSL socket factory for HttpsURLConnection,
 * so every later HTTPS connection in the process trusts only this run's certificate. Handler
 * threads fill the recorded lists while test threads read them and change reportStatus.
 */
package app.ucr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test fixture: the report side of the tracking service on 127.0.0.1 over HTTPS, with a
 * certificate made for the run that this JVM's HttpsURLConnection is set to trust. It serves the
 * report configuration at /default.conf, naming itself as the report domain, and records every
 * report POST; reports other than the "hello" probe are answered with {@link #reportStatus}.
 */
public class ReportServer {

    public final HttpsServer server;
    /**
     * CopyOnWriteArrayList because handler threads add while a test thread iterates and counts.
     */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final List<String> configGets = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a change made by the test thread is seen by the next report handled on a server
     * thread.
     */
    public volatile int reportStatus = 200;

    public ReportServer() throws Exception {
        SSLContext ssl = sslContext();
        // Set before any client connects, so HttpsURLConnection instances using the default
        // factory get this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Port 0 picks a free port and domain() reads the bound one back; backlog 0 uses the
        // system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/default.conf", exchange -> {
            configGets.add(exchange.getRequestMethod());
            answer(exchange, 200, "{\"configVersion\":\"1\",\"reportName\":\"hydra\",\"country\":\"US\",\"domains\":[\""
                    + domain() + "\"]}");
        });
        server.createContext("/api/report/hydra", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reports.add(body);
            // The hello probe always gets 200, so configuration probes succeed even while
            // reportStatus makes reports fail.
            answer(exchange, body.contains("\"event\":\"hello\"") ? 200 : reportStatus, "");
        });
        server.start();
    }

    public String domain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return "https://" + domain() + "/default.conf";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A key pair and self-signed certificate for 127.0.0.1, made with the JDK's keytool.
     */
    private static SSLContext sslContext() throws Exception {
        // keytool refuses an existing empty file as a keystore, so the temp file is deleted and
        // only its unique path is kept.
        File store = File.createTempFile("report-server", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "report", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        // Reading the merged output to the end keeps keytool from blocking on a full pipe before
        // waitFor.
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // A separate trust store holding just the generated certificate, which is enough because
        // the certificate is self-signed.
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("report", keys.getCertificate("report"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }
}
