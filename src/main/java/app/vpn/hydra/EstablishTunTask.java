/*
 * Builds or reuses the VPN tunnel interface and returns its file descriptor number as the task
 * result, which StartVpnTask then substitutes into the Hydra config. It applies the app policy, a
 * fixed MTU, the session's two DNS servers and routes, and a local address. establish is called
 * only when no interface is open yet.
 */
package app.vpn.hydra;

import android.net.VpnService;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.logging.Logger;
import app.vpn.service.Route;
import app.vpn.service.ServiceCallbacks;
import app.vpn.service.SessionState;
import app.vpn.sdk.service.config.Details;
import app.vpn.status.HydraException;
import app.vpn.status.VpnException;

import java.util.List;
import java.util.concurrent.Callable;

public final class EstablishTunTask implements Callable {
    public final HydraTransport owner;
    public final Details config;

    public EstablishTunTask(HydraTransport owner, Details config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final Object call() throws VpnException {
        SessionState params = config.vpnParams;
        owner.logger.debug("Apply vpn params " + params);
        ServiceCallbacks tunFactory = owner.vpnTunFactory;
        if (tunFactory == null) {
            // A null factory means init was never called; nothing is built in that case.
            throw new IllegalStateException("vpnTunFactory was not initiated. Call VpnTransport.init(VpnTunFactory, Bundle) first.");
        }
        // The factory must be an AFVpnService because its inner Builder, app policy and
        // vpnInterface are used; any other type throws ClassCastException here.
        AFVpnService service = (AFVpnService) tunFactory;
        VpnService.Builder builder = service.new Builder();
        service.applyAppPolicy(config.tunnelSettings, builder);
        builder.setMtu(1500);
        builder.addDnsServer(params.primaryDns);
        builder.addDnsServer(params.secondaryDns);
        List<Route> routes = params.routes;
        for (Route route : routes) {
            builder.addRoute(route.address, route.mask);
        }
        owner.logger.debug("Routes added: " + routes);
        // Fixed local tunnel address with a /30 prefix; it does not come from the session
        // parameters.
        builder.addAddress("10.254.0.1", 30);
        builder.setConfigureIntent(null);
        // When a tunnel is already open, all builder settings above are discarded and the existing
        // descriptor is returned.
        if (service.vpnInterface == null) {
            // establish returns null when the VPN is not prepared or permission was revoked, which
            // is reported as Hydra VPN error -4.
            if ((service.vpnInterface = builder.establish()) == null) {
                throw HydraException.vpnError(-4, "VPN permissions were not granted. Try to reboot device");
            }
        } else {
            Logger serviceLogger = service.logger;
            Logger.sink.debug(serviceLogger.tag,
                    "Vpn tun is already open. Vpn tunnel params was ignored and FD for existing tunnel was returned.");
        }
        // Returns the raw int from getFd; the descriptor itself stays owned by the service's
        // vpnInterface.
        return service.vpnInterface.getFd();
    }
}
