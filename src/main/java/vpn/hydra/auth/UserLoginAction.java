/*
 * Performs a user login once device information is available. onSuccess receives the DeviceInfo,
 * builds the login parameters and posts them to "/user/login". The reply passes through a
 * JsonResponseHandler parsing User, then a UserTokenSaver that stores the access token, and
 * finally reaches the caller's callback. If device info cannot be obtained, no request is made and
 * the error goes straight to the callback.
 */
package vpn.hydra.auth;

import com.anchorfree.hydrasdk.api.response.User;

import app.api.AuthMethod;
import app.api.DataCallback;
import app.api.OkHttpNetworkLayer;
import app.api.ResponseCallback;
import d.d.b.m1.device.DeviceInfo;
import app.vpn.status.BaseHydraException;

import java.util.HashMap;
import java.util.Map;

public class UserLoginAction implements DataCallback {

    public final SessionManager session;
    public final AuthMethod authParams;
    public final ResponseCallback callback;

    public UserLoginAction(SessionManager session,
                           AuthMethod authParams,
                           ResponseCallback callback) {
        this.session = session;
        this.authParams = authParams;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        DeviceInfo info = (DeviceInfo) data;
        doLogin(authParams, info, callback);
    }

    @Override
    public void onError(BaseHydraException error) {
        callback.onFailure(error);
    }

    private void doLogin(AuthMethod authParams,
                         DeviceInfo deviceInfo,
                         ResponseCallback completer) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", authParams.accessToken);

        params.put("auth_method", authParams.type);
        // Maps are merged in order, so a key from clientInfo replaces the same key set above, and
        // device params replace both.
        params.putAll(session.clientInfo.asMap());
        params.putAll(deviceInfo.buildParams(session.clientInfo.getCarrierId()));

        final ResponseCallback callback = new UserTokenSaver(session, completer);

        JsonResponseHandler loginHandler = new JsonResponseHandler<User>(session.jsonCodec,
                User.class,
                callback);
        ((OkHttpNetworkLayer) session.apiService).postAsync("/user/login", params, loginHandler);
    }
}
