/*
 * Requests the list of countries available to the logged-in user once a preceding Bolts task
 * finishes. then does not inspect the finished task. It reads the access token from the session
 * manager's storage and sends an asynchronous GET to /user/countries with type hydra-tcp. The JSON
 * reply is decoded as AvailableCountries and handed back through CountriesCallback and
 * ResultAdapter to the caller's listener.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.AvailableCountries;

import app.api.ApiSettings;
import app.api.NetworkLayer;
import app.api.OkHttpNetworkLayer;
import d.d.b.callback.ResultListener;
import bolts.Continuation;
import bolts.Task;
import vpn.hydra.auth.CountriesCallback;
import vpn.hydra.auth.JsonResponseHandler;
import vpn.hydra.auth.SessionManager;

import java.util.HashMap;

public final class AvailableCountriesFetcher implements Continuation {
    public final ResultListener callback;

    public AvailableCountriesFetcher(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {
        ResultListener callback = this.callback;
        ApiSettings settings = HydraSdk.apiClient;
        ResultAdapter adapter = new ResultAdapter(callback);
        // The SDK's apiClient must be a SessionManager, and its storage an AccessTokenProvider, or
        // these casts throw ClassCastException.
        SessionManager sessionManager = (SessionManager) settings;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", ((AccessTokenProvider) sessionManager.storage).getAccessToken());
        params.put("type", "hydra-tcp");
        CountriesCallback countriesCallback = new CountriesCallback(sessionManager, adapter);
        NetworkLayer networkLayer = sessionManager.apiService;
        // Replies flow from handler to countriesCallback to adapter to callback; nothing is
        // returned synchronously, so the continuation's own result is always null.
        JsonResponseHandler handler = new JsonResponseHandler<>(sessionManager.jsonCodec, AvailableCountries.class, countriesCallback);
        ((OkHttpNetworkLayer) networkLayer).getAsync("/user/countries", params, handler);
        return null;
    }
}
