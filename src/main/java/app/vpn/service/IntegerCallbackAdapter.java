/*
 * Remote callback that forwards each delivered value to the VPN service's onNetworkChanged.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.b.callback.RemoteCallback;

public final class IntegerCallbackAdapter implements RemoteCallback {
    public final AFVpnService service;
    public IntegerCallbackAdapter(AFVpnService service) {
        this.service = service;
    }
    @Override
    public final void deliver(Object integer) {
        // The value must be an Integer or null; any other type makes the cast throw
        // ClassCastException.
        service.onNetworkChanged((Integer)integer);
    }
}
