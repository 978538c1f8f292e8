/*
 * Runnable that passes a parsed result to the owning handler's delegate, so JsonResponseHandler
 * can send success delivery through its executor.
 */
package vpn.hydra.auth;

import app.api.ApiRequest;

public class DeliverResultTask implements Runnable {
    public final ApiRequest request;
    public final Object response;
    public final JsonResponseHandler owner;

    public DeliverResultTask(JsonResponseHandler owner, ApiRequest request, Object response) {
        this.owner = owner;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        owner.delegate.onSuccess(request, response);
    }
}
