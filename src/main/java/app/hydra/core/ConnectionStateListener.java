/*
 * Reacts to VPN session state changes by reconfiguring the network layer and, once connected,
 * gathering session details for telemetry. On CONNECTED it asks the SDK task runner for the
 * current state, which arrives as a SessionInfo. Its server lists update the stored success and
 * failed sets before a connection-start event is sent. It may then start a background ping for the
 * session's virtual location and credentials.
 */
package app.hydra.core;

import android.content.Context;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.Credentials;

import app.common.util.CredentialsKey;
import app.api.ApiListener;
import app.api.OkHttpNetworkLayer;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;
import app.vpn.status.HydraException;
import app.hydra.core.utils.ConnectivityUtils;
import app.vpn.service.Report;
import app.hydra.core.vpn.ServerInfo;
import app.vpn.service.VpnState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ConnectionStateListener implements SessionListener {
	public final TelemetryTracker telemetry;
	public NodePingManager pingSession;
	public OkHttpNetworkLayer networkLayer;
	public final Context context;

	public ConnectionStateListener(
			Context context,
			TelemetryTracker telemetry,
			NodePingManager pingSession,
			OkHttpNetworkLayer networkLayer) {
		this.context = context;
		this.telemetry = telemetry;
		this.pingSession = pingSession;
		this.networkLayer = networkLayer;
	}

	@Override
	public void onSessionStarted(VpnState state) {
		// Only IDLE and CONNECTED are handled.
		switch (state) {
			case IDLE:
				networkLayer.configure();
				break;
			case CONNECTED:
				networkLayer.configure();
				ResultListener listener = new ResultListener() {
							@Override
							public void onResult(Object result) {
								SessionInfo sessionState = (SessionInfo) result;
								// Nothing is recorded or pinged while the device is offline.
								if (ConnectivityUtils.isOnline(context)) {
									String defServer = "";
									Report settings = sessionState.settings;
									if (settings != null) {
										// Each server adds its IPs to the stored success set, and
										// defServer ends up as the IP of the last server in the
										// list, or stays empty when settings is null or has no
										// servers.
										for (ServerInfo serverInfo : settings.servers) {
											defServer = serverInfo.getIp();
											List<String> ips = serverInfo.ips;
											// The stored set is copied because Android forbids
											// changing the set that getStringSet returns.
											Set<String> successServers = new HashSet<>(
													telemetry.prefs.getStringSet("pref_servers_success", new HashSet<>()));
											if (ips != null) {
												successServers.addAll(ips);
											}
											telemetry.prefs.edit().putStringSet("pref_servers_success", successServers).apply();
										}
										for (ServerInfo serverInfo : settings.failedServers) {
											telemetry.addFailedServers(serverInfo.ips);
										}
									}
									telemetry.sendConnectionStart(sessionState.token, defServer, null,
											sessionState.config.getReason());
									NodePingManager session = pingSession;
									String virtualLocation = sessionState.config.getVirtualLocation();
									Credentials credentials = sessionState.credentials;
									ApiListener apiListener = ApiListener.EMPTY;
									String credentialsKey = CredentialsKey.toKey(credentials);
									// With no stored time the default 0 makes the gap larger than
									// 24 hours, so the first connection for a location and
									// credentials always pings.
									long lastPingTime = session.storage.getLong(
											session.keyFor(virtualLocation, credentialsKey), 0L);
									// Pings are repeated at most once every 24 hours for a location and credentials
									if (Math.abs(System.currentTimeMillis() - lastPingTime) > TimeUnit.HOURS.toMillis(24L)) {
										new Thread(new ServerPingTask(session, credentialsKey, apiListener, credentials,
												virtualLocation)).start();
									}
								}
							}

							@Override
							public void onError(HydraException exception) {
							}
						};
				HydraSdk.checkInit();
				HydraSdk.taskRunner.getState(new StateCallbackWrapper(listener));
				break;
		}
	}

	@Override
	public void onSessionFailed(HydraException error) {
	}
}
