/*
 * Runnable that registers the VPN service's client controller when run.
 */
package app.vpn.service;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.client.ClientController;

public final class EnableMessagesTask implements Runnable {
    public final AFVpnService service;
    public EnableMessagesTask(AFVpnService service) {
        this.service = service;
    }
    @Override
    public final void run() {
        ClientController controller = service.clientController;
        // The controller may be null, and then nothing is registered; reading it once into a local
        // makes the check and the call use the same object.
        if (controller != null) {
            controller.register();
        }
    }
}
