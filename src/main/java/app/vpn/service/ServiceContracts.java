package app.vpn.service;

import d.d.b.callback.ResponseObserver;

/**
 * The hooks of the VPN service.
 */
public final class ServiceContracts {

    private ServiceContracts() {
    }

    /**
     * The service's completion hook under its registering name: handle hands the observer to
     * register.
     */
    public interface CompletionHandler extends app.vpn.service.contracts.CompletionHandler {
        /**
         * Implementations supply only register; the inherited handle reaches it through the
         * default method.
         */
        void register(ResponseObserver observer);

        @Override
        default void handle(ResponseObserver observer) {
            register(observer);
        }
    }
}
