/*
 * Logs the user in once a preceding Bolts task finishes. then saves the auth method's token and
 * type to local storage and builds a login action whose callback is LoginCallback. It then starts
 * a new thread that gathers device info and runs that action. The outcome reaches the caller's
 * listener through LoginCallback, not through the task result, which is always null.
 */
package app.hydra.core;

import android.content.Context;

import com.anchorfree.hydrasdk.HydraSdk;

import app.api.ApiSettings;
import app.api.AuthMethod;
import d.d.b.m1.device.DeviceInfoTask;
import d.d.b.m1.device.RequestContext;
import d.d.b.callback.ResultListener;
import app.hydra.core.storage.LocalStorage;
import bolts.Continuation;
import bolts.Task;
import vpn.hydra.auth.SessionManager;
import vpn.hydra.auth.UserLoginAction;

import java.util.Objects;

public final class LoginTask implements Continuation {
    public final AuthMethod authMethod;
    public final String token;
    public final ResultListener callback;

    public LoginTask(AuthMethod authMethod, String token, ResultListener callback) {
        this.authMethod = authMethod;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {
        AuthMethod authMethod = this.authMethod;
        String token = this.token;
        ResultListener callback = this.callback;
        LocalStorage storage = HydraSdk.storage;
        // Both values are saved and applied before the login starts; RetryLoginCallable reads the
        // same two keys to log in again after a 401.
        LocalStorage.Editor edit = storage.edit();
        edit.values.put("hydra_login_token", authMethod.accessToken);
        edit.values.put("hydra_login_type", authMethod.type);
        edit.apply();
        HydraSdk.logger.log("Try to login with " + authMethod);
        ApiSettings settings = HydraSdk.apiClient;
        Context context = HydraSdk.appContext;
        StorageHolder storageHolder = new StorageHolder(HydraSdk.storage);
        LoginCallback loginCallback = new LoginCallback(token, callback, authMethod);
        SessionManager sessionManager = (SessionManager) settings;
        // Throws NullPointerException if the SDK has no api client, before any storage object or
        // thread for the login is created.
        Objects.requireNonNull(sessionManager);
        UserLoginAction loginAction = new UserLoginAction(sessionManager, authMethod, loginCallback);
        RequestContext requestContext = new RequestContext(context, storageHolder);
        // Runs on a plain new thread, so then returns at once and the login finishes
        // asynchronously.
        new Thread(new DeviceInfoTask(requestContext, loginAction)).start();
        return null;
    }
}
