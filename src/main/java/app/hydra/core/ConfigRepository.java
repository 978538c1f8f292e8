/*
 * Fetches the current user's remote config and caches the raw response as JSON in LocalStorage,
 * together with a timestamp. getRemoteConfig returns a Bolts Task that resolves in one of three
 * ways. A fresh cache entry resolves it at once, and a missing access token resolves it to an
 * empty 200 response. Otherwise a GET goes through the session's OkHttpNetworkLayer, and a
 * successful result is stored. The constructor's suffix is appended to every preference key, so
 * different suffixes keep separate caches.
 */
package app.hydra.core;

import android.content.Context;

import app.api.ApiRequest;
import app.api.ApiSettings;
import app.api.OkHttpNetworkLayer;
import app.api.ResponseCallback;
import vpn.hydra.auth.RawResponse;
import vpn.hydra.auth.SessionManager;
import app.vpn.status.BaseHydraException;
import app.hydra.core.storage.LocalStorage;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ConfigRepository {
    /**
     * Equals 86,400,000 ms; callers pass this or another value as ttlCacheMillis.
     */
    public static final long CACHE_TTL_MS = TimeUnit.HOURS.toMillis(24L);

    public final LocalStorage prefs;
    public final Gson gson;
    public final ApiSettings apiClient;
    public final String suffix;

    public ConfigRepository(Context ctx, ApiSettings apiClient, String suffix) {
        this.prefs = LocalStorage.getInstance(ctx);
        this.apiClient = apiClient;
        this.suffix = suffix;
        this.gson = new Gson();
    }

    public Task<RawResponse> getRemoteConfig(long ttlCacheMillis) {
        String json = prefs.getString(prefKey("pref:config:remote"), "");
        // When nothing is stored, the parse yields null and the cache check below fails.
        RawResponse cachedResponse = gson.fromJson(json, RawResponse.class);
        long cachedTimeMillis = prefs.getLong(prefKey("pref:config:remote:time:"), 0L);
        // The age check uses the absolute difference, so a stored time ahead of the clock also
        // counts as fresh. With a 24-hour TTL, a response saved 23 hours ago is returned, while
        // one saved 25 hours ago triggers a fetch.
        if (cachedResponse != null
                && Math.abs(System.currentTimeMillis() - cachedTimeMillis) < ttlCacheMillis) {
            return Task.forResult(cachedResponse);
        }
        if (!((SessionManager) apiClient).hasAccessToken()) {
            // This empty response is not written to the cache, so a later call made with a token
            // still fetches.
            return Task.forResult(new RawResponse("", HttpURLConnection.HTTP_OK));
        }
        final TaskCompletionSource<RawResponse> source = new TaskCompletionSource<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(BaseHydraException exception) {
                // On failure any stored response is used, whatever its age; the Task fails only
                // when nothing is cached.
                String existJson = prefs.getString(prefKey("pref:config:remote"), "");
                RawResponse existCachedResponse = gson.fromJson(existJson, RawResponse.class);
                if (existCachedResponse != null) {
                    source.setResult(existCachedResponse);
                } else {
                    source.setError(exception);
                }
            }

            @Override
            public void onSuccess(ApiRequest request, Object response) {
                final RawResponse rawResponse = (RawResponse) response;
                LocalStorage.Editor editor = prefs.edit();
                // The response and its time go into one edit and are written by a single apply,
                // under the same suffixed keys read above.
                editor.values.put(prefKey("pref:config:remote"), gson.toJson(rawResponse));
                editor.putLong(prefKey("pref:config:remote:time:"), System.currentTimeMillis());
                editor.apply();
                source.setResult(rawResponse);
            }
        };
        SessionManager sessionManager = (SessionManager) apiClient;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", ((AccessTokenProvider) sessionManager.storage).getAccessToken());
        params.put("carrier_id", sessionManager.clientInfo.getCarrierId());
        params.put("device_type", "android");
        ((OkHttpNetworkLayer) sessionManager.apiService).getAsync("/user/remoteConfig", params, callback);
        return source.getTask();
    }

    public final String prefKey(String key) {
        // For example, key pref:config:remote with suffix x becomes pref:config:remote1x.
        return key + "1" + suffix;
    }

    public static class ConfigMarker {
        /** The name of the remote bypass-list file. */
        public String bpl;
    }
}
