package app.vpn.service.contracts;

import d.d.b.callback.ResponseObserver;

/**
 * A step the VPN service waits on before it goes on with a start: the handler ends it by
 * completing or failing the observer.
 */
public interface CompletionHandler {
    /**
     * The handler must end the observer once, by complete or by onError.
     */
    void handle(ResponseObserver observer);
}
