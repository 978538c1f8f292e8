/*
 * Handles a failed connect attempt. The error is converted to a HydraException. For an
 * ApiException with HTTP 401 and a stored login type, it logs in again with the stored token and
 * type and passes the original connect arguments along in a ConnectContext. Any other error is
 * logged with its stack trace, sent as a report with the config's reason, and passed to the
 * callback's onError; call always returns null.
 */
package app.hydra.core;

import android.text.TextUtils;
import android.util.Log;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.api.AuthMethod;
import d.d.b.callback.ResultListener;
import app.vpn.service.SessionState;
import app.vpn.status.ApiException;
import app.vpn.status.BaseHydraException;
import app.vpn.status.HydraException;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

public final class RetryLoginCallable implements Callable {
    public final SessionManager owner;
    public final Exception error;
    public final boolean useCachedConfig;
    public final SessionConfig config;
    public final Credentials credentials;
    public final SessionState options;
    public final ResultListener callback;


    public RetryLoginCallable(SessionManager owner,
                              Exception error,
                              boolean useCachedConfig,
                              SessionConfig config,
                              Credentials credentials,
                              SessionState options,
                              ResultListener callback) {
        this.owner = owner;
        this.error = error;
        this.useCachedConfig = useCachedConfig;
        this.config = config;
        this.credentials = credentials;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        SessionManager manager = this.owner;
        Exception error = this.error;
        boolean useCachedConfig = this.useCachedConfig;
        SessionConfig config = this.config;
        Credentials credentials = this.credentials;
        SessionState sessionOptions = this.options;
        ResultListener callback = this.callback;
        // Exceptions from outside the SDK keep this plain conversion and skip the 401 check; SDK
        // exceptions are re-wrapped by HydraSdk.wrapError first.
        HydraException hydraException = HydraException.asHydraException(error);
        if (error instanceof BaseHydraException) {
            hydraException = HydraSdk.wrapError((BaseHydraException) error);
            // an expired login is retried once with the stored credentials
            if (hydraException instanceof ApiException && ((ApiException) hydraException).code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // These are the keys LoginTask writes. Only an empty type blocks the new login; an
                // empty token does not.
                String token = manager.storage.getString("hydra_login_token", "");
                String type = manager.storage.getString("hydra_login_type", "");
                if (!TextUtils.isEmpty(type)) {
                    // The callback is not called on this path; it is handed on inside the
                    // ConnectContext.
                    HydraSdk.login(new AuthMethod(type, token), new ConnectContext(manager, useCachedConfig, config, credentials, sessionOptions, callback));
                    return null;
                }
            }
        }
        // Reached for errors from outside the SDK, for SDK errors other than a 401, and for a 401
        // with no stored login type.
        SessionManager.LOG.log("failure: " + hydraException.toString() + "\n" + Log.getStackTraceString(hydraException));
        // config must be non-null here because its reason is read for the report.
        manager.sessionStore.sendSdReport(hydraException, null, config.getReason(), "");
        callback.onError(hydraException);
        return null;
    }
}
