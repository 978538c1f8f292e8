package app.vpn.hydra;

import android.content.Context;
import android.net.VpnService;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.net.socket.SocketProtector;
import app.vpn.service.ServiceEvents;

/**
 * The SDK's default VPN service: the one whose transport is the Hydra transport.
 */
public class SdkServiceImpl extends AFVpnService {

    @Override
    public ServiceEvents create(SocketProtector protector, Context context, VpnService vpn) {
        return new HydraTransport(context, protector);
    }
}
