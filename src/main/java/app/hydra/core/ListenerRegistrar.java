/*
 * Completion handler that registers each observer by passing it straight to
 * HydraSdk.whenInitialized.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResponseObserver;
import app.vpn.service.ServiceContracts;

public class ListenerRegistrar implements ServiceContracts.CompletionHandler {
    @Override
    public void register(ResponseObserver observer) {
        HydraSdk.whenInitialized(observer);
    }
}
