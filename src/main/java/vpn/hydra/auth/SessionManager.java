/*
 * Gives access to the stored VPN session and fetches new credentials from the API. Its storage and
 * session fields are typed as marker interfaces and cast to AccessTokenProvider and AppComponents
 * where used, so the objects passed in must be of those classes or the casts throw.
 * requestCredentials clears the stored session, sends a GET to "/user/provide" through a
 * JsonResponseHandler, and on success writes the new credentials to local storage before telling
 * the caller.
 */
package vpn.hydra.auth;

import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.hydra.core.AccessTokenProvider;
import app.hydra.core.AppComponents;
import app.api.ApiRequest;
import app.api.ApiSettings;
import app.api.GsonHolder;
import app.api.NetworkLayer;
import app.api.OkHttpNetworkLayer;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import app.hydra.core.storage.LocalStorage;

import java.util.HashMap;
import java.util.Map;

public class SessionManager implements ApiSettings {

    public final NetworkLayer apiService;
    public final GsonHolder jsonCodec;
    public final ClientInfo clientInfo;
    public final StorageHolder storage;
    public final SessionHolder sessionStore;
    public final String appVersion;
    public final String sdkVersion;

    public SessionManager(NetworkLayer apiService,
                          GsonHolder jsonCodec,
                          ClientInfo clientInfo,
                          StorageHolder storage,
                          SessionHolder sessionStore,
                          String appVersion,
                          String sdkVersion) {
        this.apiService = apiService;
        this.jsonCodec = jsonCodec;
        this.clientInfo = clientInfo;
        this.storage = storage;
        this.sessionStore = sessionStore;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns stored credentials only while the session is valid. Otherwise it wipes the stored
     * session and returns null, so callers must handle null.
     */
    public Credentials getCredentials() {
        AppComponents store = (AppComponents) sessionStore;
        Credentials credentials = null;
        if (store.isSessionValid()) {
            credentials = store.loadCredentials();
        } else {
            store.clear();
        }
        return credentials;
    }

    public boolean hasAccessToken() {
        // True only when the stored token is neither null nor empty, since TextUtils.isEmpty
        // treats both alike.
        return !TextUtils.isEmpty(((AccessTokenProvider) storage).getAccessToken());
    }

    public final void requestCredentials(final String country,
                                         final TransportType type,
                                         final ResponseCallback<Credentials> callback) {
        ((AppComponents) sessionStore).clear();
        // Persists the credentials before the caller hears of them, so a caller that reads the
        // store inside its callback finds the new values.
        ResponseCallback listener = new ResponseCallback() {
            @Override
            public void onSuccess(ApiRequest request, Object response) {
                Credentials credentials = (Credentials) response;
                AppComponents store = (AppComponents) sessionStore;
                LocalStorage localStorage = store.storage;
                LocalStorage.Editor editor = localStorage.edit();
                long expireTime = credentials.getExpireTime();
                editor.longs.put("com.anchorfree.hydrasdk.credentials.EXP_DATE", expireTime);
                String serialized = store.gson.toJson(credentials);
                editor.strings.put("com.anchorfree.hydrasdk.credentials.CREDENTIALS", serialized);
                String credentialsCountry = credentials.getCountry();
                editor.strings.put("com.anchorfree.hydrasdk.credentials.COUNTRY", credentialsCountry);
                // The requested country saved here comes from the session store's own field, not
                // from this call's country argument.
                String requestedCountry = store.requestedCountry;
                editor.strings.put("com.anchorfree.hydrasdk.credentials.REQ_COUNTRY", requestedCountry);
                // A format version is written as the constant 3 alongside the data.
                editor.longs.put("com.anchorfree.hydrasdk.credentials.VERSION", 3L);
                String connectionType = type.value;
                editor.strings.put("com.anchorfree.hydrasdk.credentials.CONNECTION_TYPE", connectionType);
                editor.apply();
                callback.onSuccess(request, credentials);
            }

            @Override
            public void onFailure(BaseHydraException error) {
                callback.onFailure(error);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ((AccessTokenProvider) storage).getAccessToken());
        // Sent as the string "true".
        params.put("ipaddr", Boolean.toString(true));
        // A null or empty country is left out of the query entirely rather than sent blank.
        if (!TextUtils.isEmpty(country)) {
            params.put("country", country);
        }
        params.put("type", type.value);
        params.put("app_version", appVersion);
        params.put("sdk_version", sdkVersion);

        // The listener above runs only after the reply parses and its result code is OK or
        // UNLIMITED. Every other code, and any parse failure, goes to the caller's onFailure.
        JsonResponseHandler<Credentials> handler = new JsonResponseHandler<>(jsonCodec, Credentials.class, listener);
        ((OkHttpNetworkLayer) apiService).getAsync("/user/provide", params, handler);
    }


}
