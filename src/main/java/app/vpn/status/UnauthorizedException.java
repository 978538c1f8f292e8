package app.vpn.status;

import app.api.ApiRequest;

/**
 * A request failed with the HTTP status 401 Unauthorized.
 */
public class UnauthorizedException extends RequestException {
	public UnauthorizedException(ApiRequest request, String url, String body) {
        // Fixes the status at 401.
        super(request, 401, url, body);

    }
}
