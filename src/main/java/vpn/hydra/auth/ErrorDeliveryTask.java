/*
 * Runnable that reports an error to the handler's delegate, so JsonResponseHandler routes failures
 * through the same executor as results.
 */
package vpn.hydra.auth;

import app.vpn.status.BaseHydraException;

public class ErrorDeliveryTask implements Runnable {
    public final JsonResponseHandler handler;
    public final BaseHydraException error;

    public ErrorDeliveryTask(JsonResponseHandler handler, BaseHydraException error) {
        this.handler = handler;
        this.error = error;
    }

    @Override
    public void run() {
        handler.delegate.onFailure(error);
    }
}
