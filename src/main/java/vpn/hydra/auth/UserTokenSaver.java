/*
 * Stores the access token from a successful login reply in local storage and only then passes the
 * User on, so the delegate can rely on the token being saved already. Failures are forwarded
 * untouched.
 */
package vpn.hydra.auth;

import com.anchorfree.hydrasdk.api.response.User;

import app.hydra.core.AccessTokenProvider;
import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import app.hydra.core.storage.LocalStorage;

public class UserTokenSaver implements ResponseCallback {
    public final SessionManager session;
    public final ResponseCallback delegate;

    public UserTokenSaver(SessionManager session, ResponseCallback callback) {
        this.session = session;
        this.delegate = callback;
    }

    @Override
    public void onSuccess(ApiRequest request, Object response) {
        User user = (User)response;
        StorageHolder storage = session.storage;
        String accessToken = user.getAccessToken();
        // Requires the session's storage to be an AccessTokenProvider; otherwise the cast throws.
        LocalStorage localStorage = ((AccessTokenProvider) storage).storage;
        LocalStorage.Editor editor = localStorage.edit();
        editor.strings.put("com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN", accessToken);
        // Applied before the delegate is called; the User passed on is the same object whose token
        // was just written.
        editor.apply();
        delegate.onSuccess(request, user);
    }

    @Override
    public void onFailure(BaseHydraException error) {
        delegate.onFailure(error);
    }
}
