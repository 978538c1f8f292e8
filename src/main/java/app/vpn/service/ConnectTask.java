/*
 * Bolts continuation that, once the preceding task finishes, hands the stored target, reason,
 * parameters and extras, plus that finished task, to the VPN service's connect method.
 */
package app.vpn.service;

import android.os.Bundle;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import app.vpn.service.model.ConnectParams;
import bolts.Continuation;
import bolts.Task;

public final class ConnectTask implements Continuation {
    public final AFVpnService vpnService;
    public final String target;
    public final String reason;
    public final ConnectParams params;
    public final Bundle extras;
    public ConnectTask(AFVpnService vpnService, String target, String reason,
                ConnectParams params, Bundle extras) {
        this.vpnService = vpnService;
        this.target = target;
        this.reason = reason;
        this.params = params;
        this.extras = extras;
    }

    @Override
    public final Object then(Task task) {
        // connect receives the finished task whatever its outcome, because this continuation makes
        // no fault or cancellation check of its own.
        vpnService.connect(target, reason, params, extras, task);
        return null;
    }
}
