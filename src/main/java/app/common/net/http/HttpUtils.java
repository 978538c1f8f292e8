package app.common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Plain HttpURLConnection helpers. The trusted-domain set is what the callers hold for the
 * request; the connection itself uses the platform's usual certificate and host checks.
 */
public final class HttpUtils {

    /**
     * Used as both the connect and the read timeout, so each phase waits at most 10 s.
     */
    public static final int TIMEOUT_MS = 10000;

    /**
     * Opens a GET connection to the url; the caller reads its stream and disconnects it.
     */
    public static HttpURLConnection openConnection(String url, Set<String> trustedDomains) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("GET");
        return connection;
    }

    /**
     * POSTs the json body to the url and returns the connection, whose response code the caller
     * reads.
     */
    public static HttpURLConnection postJson(String url, String json, Set<String> trustedDomains) throws IOException {
        HttpURLConnection connection = openConnection(url, trustedDomains);
        // Replaces the GET set by openConnection; the timeouts it set stay.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length is in bytes, not chars: a body of "é" is 2 bytes in UTF-8.
        connection.setFixedLengthStreamingMode(body.length);
        // Writing the body sends the request; the try closes only the stream, and the caller still
        // disconnects.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decodes once at the end, so a multi-byte character split across two reads stays
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Disconnects the connection; null, for a connection that was never opened, is ignored.
     */
    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
