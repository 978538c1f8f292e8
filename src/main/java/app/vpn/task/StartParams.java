package app.vpn.task;

import android.os.Bundle;

import app.vpn.service.model.ConnectParams;

/**
 * The arguments of a VPN start, kept so a reconnect can start again with them; stored as JSON.
 */
public class StartParams {
    public final String virtualLocation;
    public final String reason;
    public final ConnectParams appPolicy;
    /**
     * May be null; ReconnectManager.start then starts with an empty bundle.
     */
    public final Bundle extras;

    public StartParams(String virtualLocation, String reason, ConnectParams appPolicy, Bundle extras) {
        this.virtualLocation = virtualLocation;
        this.reason = reason;
        this.appPolicy = appPolicy;
        this.extras = extras;
    }
}
