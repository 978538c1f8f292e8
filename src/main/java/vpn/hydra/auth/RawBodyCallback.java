/*
 * Unwraps a RawResponse on success and passes only its body string to the wrapped callback.
 * Failures are forwarded unchanged.
 */
package vpn.hydra.auth;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;

public class RawBodyCallback implements ResponseCallback {

    public final ResponseCallback delegate;

    public RawBodyCallback(SessionManager mgr, ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(ApiRequest request, Object result) {
        // The result must be a RawResponse, or this cast throws before the delegate is called.
        RawResponse rawResponse = (RawResponse) result;
        delegate.onSuccess(request, rawResponse.body);
    }

    @Override
    public void onFailure(BaseHydraException error) {
        delegate.onFailure(error);
    }
}
