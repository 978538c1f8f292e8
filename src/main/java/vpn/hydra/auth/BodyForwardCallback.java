/*
 * Unwraps a RawResponse on success and hands only its body string to the wrapped callback.
 * Failures pass through unchanged.
 */
package vpn.hydra.auth;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;

public class BodyForwardCallback implements ResponseCallback {

    public final ResponseCallback delegate;

    public BodyForwardCallback(SessionManager mgr, ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(ApiRequest request, Object response) {
        // The response must be a RawResponse, or this cast throws ClassCastException before the
        // delegate hears anything.
        RawResponse rawResponse = (RawResponse) response;
        delegate.onSuccess(request, rawResponse.body);
    }

    @Override
    public void onFailure(BaseHydraException error) {
        delegate.onFailure(error);
    }
}
