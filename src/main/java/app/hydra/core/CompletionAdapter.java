/*
 * Completes a response observer by casting it to the VPN service's completion callback, so any
 * other observer type fails with ClassCastException.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.b.callback.ResponseObserver;
import app.vpn.service.contracts.CompletionHandler;

public class CompletionAdapter implements CompletionHandler {
    @Override
    public void handle(ResponseObserver completion) {
        ((AFVpnService.CompletionCallback) completion).complete();
    }
}
