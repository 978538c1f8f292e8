package app.api;

import android.util.Log;

import vpn.hydra.auth.RawResponse;
import app.vpn.status.ServerException;
import app.vpn.status.WrappedIOException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import k.a0;
import k.c0;
import k.p;
import k.s;
import k.t;
import k.v;
import k.x;
import k.y;

@SuppressWarnings("WeakerAccess")
public class OkHttpNetworkLayer implements NetworkLayer {

    private static final String TAG = "api.OkHttpNetworkLayer";

    public final boolean trustAll;
    public final boolean retryOnFailure;
    public final s baseUrl;
    public boolean loggingEnabled;
    public final Map<String, Set<String>> pins;
    public v client;

    public OkHttpNetworkLayer(String apiUrl,
                              boolean loggingEnabled,
                              boolean verifyCertificates,
                              Map<String, Set<String>> pins,
                              boolean trustAll,
                              boolean retryOnFailure) {
        s baseUrl;
        try {
            baseUrl = s.j(apiUrl);
        } catch (IllegalArgumentException e) {
            baseUrl = null;
        }
        this.baseUrl = baseUrl;
        this.loggingEnabled = loggingEnabled;
        this.pins = pins;
        this.trustAll = trustAll;
        this.retryOnFailure = retryOnFailure;
        configure();
    }

    public final class LoggingInterceptor implements t {

        @Override
        public a0 a(t.a_2 chain) {
            k.f0.g.f_2 rchain = (k.f0.g.f_2) chain;
            y request = rchain.f;
            long t1 = System.nanoTime();
            Log.d(TAG, String.format("Requesting %s", withoutQuery(request.a.r())));
            a0 response = rchain.b(request, rchain.b, rchain.c, rchain.d_4);
            long t2 = System.nanoTime();
            Log.d(TAG, String.format("Response received for %s in %.1fms code: %s",
                    withoutQuery(response.b.a),
                    (t2 - t1) / 1e6d,
                    response.d_4));
            return response;
        }
    }

    // Query parameters may carry the access token, so they are kept out of the log
    private static String withoutQuery(Object url) {
        String value = String.valueOf(url);
        int queryStart = value.indexOf('?');
        return queryStart < 0 ? value : value.substring(0, queryStart);
    }

    public void configure() {
        if (trustAll) {
            try {
                // Create a trust manager that does not validate certificate chains
                final TrustManager[] trustAllCerts = new TrustManager[]{
                        new TrustAllManager(this)
                };

                // Install the all-trusting trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                // Create an ssl socket factory with our all-trusting manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                v.b_2 builder = new v.b_2();
                X509TrustManager trustManager = (X509TrustManager) trustAllCerts[0];
                Objects.requireNonNull(sslSocketFactory, "sslSocketFactory == null");
                Objects.requireNonNull(trustManager, "trustManager == null");
                builder.k_3 = sslSocketFactory;
                builder.l = k.f0.j.f_2.a.c(trustManager);
                builder.m = new AcceptAllHostnameVerifier(this);
                builder.u = retryOnFailure;
                if (loggingEnabled) {
                    builder.e.add(new LoggingInterceptor());
                }

                customize(builder);

                client = new v(builder);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            v.b_2 builder = new v.b_2();
            if (pins != null && !pins.isEmpty()) {
                ArrayList<k.f_2.a_2> list = new ArrayList<>();
                for (String host : pins.keySet()) {
                    for (String pin : pins.get(host)) {
                        Objects.requireNonNull(host, "pattern == null");
                        list.add(new k.f_2.a_2(host, pin));
                    }
                }
                builder.n = new k.f_2(new LinkedHashSet(list), null);
            }

            if (loggingEnabled) {
                builder.e.add(new LoggingInterceptor());
            }

            builder.u = retryOnFailure;
            customize(builder);
            client = new v(builder);
        }
    }

    public final p toFormBody(Map<String, String> params) {
        List<String> params1 = new ArrayList<>();
        List<String> params2 = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                String key = param.getKey();
                String value = param.getValue();
                Objects.requireNonNull(key, "name == null");
                Objects.requireNonNull(value, "value == null");
                params1.add(s.c(key, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
                params2.add(s.c(value, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
            }
        }
        p formBody = new p(params1, params2);
        return formBody;
    }

    public final s buildUrl(String url, Map<String, String> params) {
        s.a_2 urlBuilder = baseUrl.l(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            Objects.requireNonNull(key, "name == null");
            if (urlBuilder.g == null) {
                urlBuilder.g = new ArrayList<>();
            }
            urlBuilder.g.add(s.b(key, " !\"#$&'(),/:;<=>?@[]\\^`{|}~", false, false, true, true));
            urlBuilder.g.add(value != null ? s.b(value, " !\"#$&'(),/:;<=>?@[]\\^`{|}~", false, false, true, true) : null);
        }
        return urlBuilder.a();
    }

    /**
     * Interceptor for customization in inheritance
     * @param builder builder object
     */
    public void customize(v.b_2 builder) {
    }

    public void getAsync(String url, Map<String, String> params, final ResponseCallback<RawResponse> callback) {
        try {
            y.a_2 request = new y.a_2();
            s url1 = buildUrl(url, params);
            request.e(url1);
            request.c("GET", null);
            enqueue(request.a(), callback);
        } catch (Throwable th) {
            callback.onFailure(new ServerException());
        }

    }

    public void postAsync(String url, Map<String, String> params, final ResponseCallback<RawResponse> callback) {
        try {
            y.a_2 request = new y.a_2();

            s.a_2 url1 = this.baseUrl.l(url);
            request.e(url1.a());
            p formBody = toFormBody(params);
            request.c("POST", formBody);
            enqueue(request.a(), callback);
        } catch (Throwable th) {
            callback.onFailure(new ServerException());
        }
    }

    public final void enqueue(final y request, final ResponseCallback<RawResponse> callback) {
        k.d_2 call = client.a(request);
        ((x) call).a(new k.e_2() {
            // Called if we fail to make a request
            @Override
            public void b(k.d_2 call, IOException err) {
                callback.onFailure(new WrappedIOException(err));
            }

            // Called if the request is sent successfully and there is a response
            @Override
            public void a(k.d_2 call, a0 response) {
                // We successfully made a request
                if (response.d_4 >= HttpURLConnection.HTTP_OK
                        && (response.d_4 < HttpURLConnection.HTTP_MULT_CHOICE)
                        ) {
                    final c0 body = response.h;
                    try {
                        String content = body.u();
                        callback.onResponse(
                                ApiRequest.fromRequest(request, content),
                                new RawResponse(content, response.d_4)
                        );
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                } else {
                    final c0 body = response.h;
                    try {
                        String content = body.u();
                        callback.onResponse(
                                ApiRequest.fromRequest(request, content),
                                new RawResponse(content, response.d_4)
                        );
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                }
            }
        });
    }
}
