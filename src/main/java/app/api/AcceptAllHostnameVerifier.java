package app.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

    public AcceptAllHostnameVerifier(OkHttpNetworkLayer outer) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }

}
