/*
 * Handles the outcome of checking credentials that are already held. On success it reports those
 * held credentials to the delegate; on certain failures it asks the session manager for new ones,
 * reusing the same delegate so the caller sees a single result either way.
 */
package vpn.hydra.auth;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.VerifyResponse;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import app.vpn.status.RequestException;

public class CredentialsVerifier implements ResponseCallback {
    public final SessionManager session;
    public final ResponseCallback delegate;
    public final Credentials credentials;
    public final String country;
    public final TransportType type;

    public CredentialsVerifier(SessionManager session,
                               ResponseCallback callback,
                               Credentials credentials,
                               String country,
                               TransportType type) {
        this.session = session;
        this.delegate = callback;
        this.credentials = credentials;
        this.country = country;
        this.type = type;
    }

    @Override
    public void onSuccess(ApiRequest request, Object result) {
        VerifyResponse response = (VerifyResponse) result;
        // The verify response is not passed on; the delegate gets the held credentials with a
        // newly built request for "/user/credentials" instead of the verify request.
        ApiRequest req = new ApiRequest("/user/credentials", "cache", "");
        delegate.onSuccess(req, credentials);
    }

    @Override
    public void onFailure(BaseHydraException error) {
        // Invalid or unavailable credentials are replaced by freshly requested ones
        boolean mustInvalidate = false;
        if (error instanceof RequestException) {
            // The string compared is the exception's url field. For example "INVALID" triggers a
            // new request, while any other value, or any error that is not a RequestException,
            // goes straight to the delegate's onFailure.
            String result = ((RequestException) error).url;
            if ("INVALID".equals(result) || "SERVER_UNAVAILABLE".equals(result)) {
                mustInvalidate = true;
            }
        }
        if (mustInvalidate) {
            // The delegate then receives the outcome of that new request, success or failure, in
            // place of this error.
            session.requestCredentials(country, type, delegate);
        } else {
            delegate.onFailure(error);
        }
    }
}
