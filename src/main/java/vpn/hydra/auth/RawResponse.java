/*
 * Holds a response body as text together with its status code, which JsonResponseHandler copies
 * into RequestException errors.
 */
package vpn.hydra.auth;

import java.io.Serializable;

public class RawResponse implements Serializable{
    public String body;
    public int code;

    public RawResponse(String body, int code) {
        this.body = body;
        this.code = code;
    }
}
