/*
 * Hostname verifier that passes every check to OkHttp's default verifier, which matches the host
 * against the names in the server certificate.
 */
package app.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class PlatformHostnameVerifier implements HostnameVerifier {

    public PlatformHostnameVerifier(OkHttpNetworkLayer outer) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

}
