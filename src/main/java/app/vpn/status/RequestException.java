/*
 * Records the status code, response body and URL of a failed request. The message joins the
 * request's toString with the URL, while the code stays a separate field, as when 401 is passed by
 * a subclass.
 */
package app.vpn.status;

import app.api.ApiRequest;

public class RequestException extends BaseHydraException {

	public final int statusCode;
    public final String body;
    public final String url;

    public RequestException(ApiRequest request, int statusCode, String url, String body) {
        super("Error on request " + request.toString() + " " + url);
        this.statusCode = statusCode;
        this.body = body;
        this.url = url;
    }
}
