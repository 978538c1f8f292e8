/*
 * Narrows an AvailableCountries response to just its country list before passing it to the wrapped
 * callback, so the delegate gets whatever getCountries returns rather than the whole response;
 * failures are forwarded as they are.
 */
package vpn.hydra.auth;

import com.anchorfree.hydrasdk.api.response.AvailableCountries;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;

public class CountriesCallback implements ResponseCallback {
    public final ResponseCallback delegate;
    public CountriesCallback(SessionManager mgr, ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(ApiRequest request, Object response) {
        AvailableCountries resp = (AvailableCountries) response;
        delegate.onSuccess(request, resp.getCountries());
    }

    @Override
    public void onFailure(BaseHydraException error) {
        delegate.onFailure(error);
    }
}
