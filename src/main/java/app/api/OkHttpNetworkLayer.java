/*
 * Wraps an OkHttp client that sends asynchronous GET and form-POST calls against one base URL and
 * hands the results to a ResponseCallback. The constructor parses the base URL and then calls
 * configure. configure builds the client either with a platform-backed trust manager and hostname
 * verifier, or with optional certificate pins, and then adds optional logging and the retry flag.
 * getAsync and postAsync build a Request relative to baseUrl and pass it to enqueue. enqueue reads
 * the response body on OkHttp's callback thread and wraps it as a RawResponse.
 */
package app.api;

import android.util.Log;

import vpn.hydra.auth.RawResponse;
import app.vpn.status.ServerException;
import app.vpn.status.WrappedIOException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
public class OkHttpNetworkLayer implements NetworkLayer {

    private static final String TAG = "api.OkHttpNetworkLayer";

    public final boolean trustAll;
    public final boolean retryOnFailure;
    public final HttpUrl baseUrl;
    public boolean loggingEnabled;
    /**
     * Maps each host to its set of pin strings; configure reads it only when trustAll is false.
     */
    public final Map<String, Set<String>> pins;
    /**
     * configure replaces this each time it runs; calls already created keep the client they were
     * made from.
     */
    public OkHttpClient client;

    public OkHttpNetworkLayer(String apiUrl,
                              boolean loggingEnabled,
                              boolean verifyCertificates,
                              Map<String, Set<String>> pins,
                              boolean trustAll,
                              boolean retryOnFailure) {
        // An unparseable apiUrl leaves baseUrl null instead of failing construction. A later
        // getAsync or postAsync then throws inside its try block and reports a ServerException.
        HttpUrl baseUrl;
        try {
            baseUrl = HttpUrl.get(apiUrl);
        } catch (IllegalArgumentException e) {
            baseUrl = null;
        }
        this.baseUrl = baseUrl;
        this.loggingEnabled = loggingEnabled;
        this.pins = pins;
        this.trustAll = trustAll;
        this.retryOnFailure = retryOnFailure;
        // configure runs inside the constructor, so a subclass override of customize executes
        // before the subclass's own field initializers.
        configure();
    }

    public final class LoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Timing uses nanoTime divided by 1e6, so 12,345,678 ns is logged as 12.3ms.
            long t1 = System.nanoTime();
            Log.d(TAG, String.format("Requesting %s", withoutQuery(request.url())));
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // This logs response.request().url(), which can differ from the URL logged before
            // proceed when redirects were followed.
            Log.d(TAG, String.format("Response received for %s in %.1fms code: %s",
                    withoutQuery(response.request().url()),
                    (t2 - t1) / 1e6d,
                    response.code()));
            return response;
        }
    }

    // Query parameters may carry the access token, so they are kept out of the log
    private static String withoutQuery(Object url) {
        // String.valueOf accepts any object and turns null into the text null. Everything from the
        // first question mark on is dropped, so a URL ending in /p?x=1 is logged ending in /p.
        String value = String.valueOf(url);
        int queryStart = value.indexOf('?');
        return queryStart < 0 ? value : value.substring(0, queryStart);
    }

    public void configure() {
        // In this branch pins are not applied; certificate and hostname checks go through
        // PlatformTrustManager and PlatformHostnameVerifier.
        if (trustAll) {
            try {
                // Create a trust manager that checks certificate chains against the platform's trusted ones
                final TrustManager[] trustManagers = new TrustManager[]{
                        new PlatformTrustManager(this)
                };

                // Install that trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory with that manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // OkHttp needs the same X509TrustManager that backs the socket factory, so the
                // first array element is passed along with it.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                builder.sslSocketFactory(sslSocketFactory, trustManager);
                builder.hostnameVerifier(new PlatformHostnameVerifier(this));
                builder.retryOnConnectionFailure(retryOnFailure);
                if (loggingEnabled) {
                    builder.addInterceptor(new LoggingInterceptor());
                }

                customize(builder);

                client = builder.build();
            } catch (Exception e) {
                // Any setup failure, such as an unavailable SSL protocol, is rethrown unchecked,
                // which aborts construction.
                throw new RuntimeException(e);
            }
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each pin is added for its host, so a host with two pins accepts a chain that matches
            // either one.
            if (pins != null && !pins.isEmpty()) {
                CertificatePinner.Builder pinner = new CertificatePinner.Builder();
                for (String host : pins.keySet()) {
                    for (String pin : pins.get(host)) {
                        pinner.add(host, pin);
                    }
                }
                builder.certificatePinner(pinner.build());
            }

            if (loggingEnabled) {
                builder.addInterceptor(new LoggingInterceptor());
            }

            builder.retryOnConnectionFailure(retryOnFailure);
            customize(builder);
            client = builder.build();
        }
    }

    /**
     * Entries whose key or value is null are skipped, so {a=1, b=null} produces the body a=1.
     */
    public final FormBody toFormBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                String key = param.getKey();
                String value = param.getValue();
                form.add(key, value);
            }
        }
        return form.build();
    }

    public final HttpUrl buildUrl(String url, Map<String, String> params) {
        // newBuilder resolves url relative to baseUrl, so a leading slash replaces the base path.
        // If url cannot be resolved it returns null, and the next call on it throws.
        HttpUrl.Builder urlBuilder = baseUrl.newBuilder(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            urlBuilder.addQueryParameter(key, value);
        }
        return urlBuilder.build();
    }

    /**
     * Interceptor for customization in inheritance
     * @param builder builder object
     */
    public void customize(OkHttpClient.Builder builder) {
    }

    /**
     * Parameters travel in the query string, so the access token that ConfigRepository passes ends
     * up in the URL. Errors while building or enqueueing are reported on the caller's thread as a
     * new ServerException, and the original Throwable is dropped.
     */
    public void getAsync(String url, Map<String, String> params, final ResponseCallback<RawResponse> callback) {
        try {
            Request.Builder request = new Request.Builder();
            HttpUrl requestUrl = buildUrl(url, params);
            request.url(requestUrl);
            request.get();
            enqueue(request.build(), callback);
        } catch (Throwable th) {
            callback.onFailure(new ServerException());
        }

    }

    public void postAsync(String url, Map<String, String> params, final ResponseCallback<RawResponse> callback) {
        try {
            Request.Builder request = new Request.Builder();

            // Unlike getAsync, params go into the form body and the URL carries no query.
            HttpUrl.Builder requestUrlBuilder = this.baseUrl.newBuilder(url);
            request.url(requestUrlBuilder.build());
            FormBody formBody = toFormBody(params);
            request.post(formBody);
            enqueue(request.build(), callback);
        } catch (Throwable th) {
            callback.onFailure(new ServerException());
        }
    }

    /**
     * The callbacks below run on OkHttp's dispatcher thread, not on the caller's thread, so
     * ResponseCallback implementations must switch threads themselves if they need to.
     */
    public final void enqueue(final Request request, final ResponseCallback<RawResponse> callback) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // Called if we fail to make a request
            @Override
            public void onFailure(Call call, IOException err) {
                callback.onFailure(new WrappedIOException(err));
            }

            // Called if the request is sent successfully and there is a response
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // We successfully made a request
                if (response.code() >= HttpURLConnection.HTTP_OK
                        && (response.code() < HttpURLConnection.HTTP_MULT_CHOICE)
                        ) {
                    // Codes 200 to 299 take this branch. The whole body is read into memory before
                    // the callback runs, and it is closed in finally even if the callback throws.
                    final ResponseBody body = response.body();
                    try {
                        String content = body.string();
                        callback.onSuccess(
                                ApiRequest.fromRequest(request, content),
                                new RawResponse(content, response.code())
                        );
                    } finally {
                        if (body != null) {
                            body.close();
                        }
                    }
                } else {
                    // Non-2xx responses follow the same path and also reach onSuccess, with the
                    // status code kept in the RawResponse for the caller to check; a 401, for
                    // example, arrives as onSuccess with code 401.
                    final ResponseBody body = response.body();
                    try {
                        String content = body.string();
                        callback.onSuccess(
                                ApiRequest.fromRequest(request, content),
                                new RawResponse(content, response.code())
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
