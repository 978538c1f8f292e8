/*
 * Creates the ServiceEvents handler for a VpnService from a socket protector and context.
 */
package app.hydra.core;

import android.content.Context;
import android.net.VpnService;

import app.vpn.service.ServiceEvents;
import app.net.socket.SocketProtector;

public interface VpnServiceFactory {

	ServiceEvents create(SocketProtector protector, Context context, VpnService vpn);
}
