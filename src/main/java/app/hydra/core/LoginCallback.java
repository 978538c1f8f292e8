/*
 * Handles the response of a login request. Success clears the token from pending tokens, resets
 * the backoff delay and posts a LoginRunnable on the main thread. Failure logs the error and then
 * logs out with the same token. A completed logout starts a new login with the same token, method
 * and listener, while a failed logout tracks an sdk_auth event and reports the error to the
 * listener.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.User;

import app.api.ApiRequest;
import app.api.AuthMethod;
import app.api.ResponseCallback;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import app.vpn.logging.Logger;
import app.vpn.status.BaseHydraException;
import app.vpn.status.HydraException;

import java.util.Objects;

public final class LoginCallback implements ResponseCallback {

    public final String token;
    public final ResultListener callback;
    public final AuthMethod authMethod;

    public LoginCallback(String token, ResultListener authCompletion, AuthMethod authMethod) {
        this.token = token;
        this.callback = authCompletion;
        this.authMethod = authMethod;
    }

    @Override
    public void onFailure(final BaseHydraException error) {
        Logger logger = HydraSdk.logger;
        Logger.sink.error(logger.tag, "Login");
        logger.logException(error);
        ResponseObserver logOutCallback = new ResponseObserver() {
            @Override
            public void onError(HydraException e) {
                // Telemetry and the listener callback run on the main handler's thread.
                HydraSdk.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TelemetryTracker telemetry = HydraSdk.telemetry;
                        HydraException failure = HydraSdk.wrapError(error);
                        Objects.requireNonNull(telemetry);
                        // A telemetry failure is swallowed so the listener still gets its error.
                        try {
                            telemetry.track("sdk_auth", new ErrorParams(telemetry, failure));
                        } catch (Throwable ignored) {
                        }
                        callback.onError(HydraSdk.wrapError(error));
                    }
                });

            }

            @Override
            public void complete() {
                // Retries login after logout; each later failure repeats this logout-and-login
                // cycle.
                HydraSdk.login(token, authMethod, callback);
            }
        };
        HydraSdk.logout(token, HydraSdk.wrapError(error), logOutCallback);

    }

    @Override
    public void onSuccess(ApiRequest request, Object o) {
        User user = (User) o;
        HydraSdk.pendingTokens.remove(token);
        HydraSdk.backoff.setDelay(0L);
        HydraSdk.logger.infoFormat("User: %s", user.toString());
        HydraSdk.mainHandler.post(new LoginRunnable(this, user));
    }

}
