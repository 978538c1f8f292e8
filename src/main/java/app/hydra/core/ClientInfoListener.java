/*
 * Receives device details asynchronously and merges the parameters they build for the client's
 * carrier id into the tracker's shared extras map; errors are ignored.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.api.ClientInfo;

import app.api.DataCallback;
import d.d.b.m1.device.DeviceInfo;
import app.vpn.status.BaseHydraException;

public class ClientInfoListener implements DataCallback {
    public final ClientInfo clientInfo;

    public final TelemetryTracker outer;

    public ClientInfoListener(TelemetryTracker outer, ClientInfo info) {
        this.outer = outer;
        this.clientInfo = info;
    }

    @Override
    public void onError(BaseHydraException ex) {
    }

    @Override
    public void onSuccess(Object result) {
        DeviceInfo deviceInfo = (DeviceInfo) result;
        // The tracker's monitor is held during putAll, so writers that lock the same object cannot
        // interleave with it.
        synchronized (this.outer) {
            this.outer.extras.putAll(deviceInfo.buildParams(clientInfo.getCarrierId()));
        }
    }
}
