/*
 * Requests the user's remaining traffic once a preceding Bolts task finishes. then does not
 * inspect that task. It sends an asynchronous GET to /user/remainingTraffic with the stored access
 * token and decodes the JSON reply as RemainingTraffic for a ResultAdapter labelled
 * remainingTraffic, which passes it to the caller's listener.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;

import app.api.ApiSettings;
import app.api.NetworkLayer;
import app.api.OkHttpNetworkLayer;
import d.d.b.callback.ResultListener;
import bolts.Continuation;
import bolts.Task;
import vpn.hydra.auth.JsonResponseHandler;
import vpn.hydra.auth.SessionManager;

import java.util.HashMap;

public final class RemainingTrafficTask implements Continuation {
    public final ResultListener callback;

    public RemainingTrafficTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {
        ResultListener callback = this.callback;
        ApiSettings settings = HydraSdk.apiClient;
        ResultAdapter adapter = new ResultAdapter("remainingTraffic", callback);
        SessionManager sessionManager = (SessionManager) settings;
        HashMap<String, String> params = new HashMap<>();
        // Unlike the countries request, only the access token is sent; the cast requires the
        // session manager's storage to provide access tokens.
        params.put("access_token", ((AccessTokenProvider) sessionManager.storage).getAccessToken());
        NetworkLayer networkLayer = sessionManager.apiService;
        JsonResponseHandler handler = new JsonResponseHandler<>(sessionManager.jsonCodec, RemainingTraffic.class, adapter);
        ((OkHttpNetworkLayer) networkLayer).getAsync("/user/remainingTraffic", params, handler);
        return null;
    }
}
