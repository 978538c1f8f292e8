/*
 * Bolts continuation that, once the preceding task finishes, calls the VPN service's join with the
 * stored observer, target and extras plus the finished task, and returns null.
 */
package app.vpn.service;

import android.os.Bundle;

import com.anchorfree.hydrasdk.vpnservice.AFVpnService;

import d.d.b.callback.ResponseObserver;
import bolts.Continuation;
import bolts.Task;

public final class ServiceJoinAction implements Continuation {
    public final AFVpnService vpnService;
    public final ResponseObserver observer;
    public final String target;
    public final Bundle extras;

    public ServiceJoinAction(AFVpnService vpnService, ResponseObserver observer, String target, Bundle extras) {
        this.vpnService = vpnService;
        this.observer = observer;
        this.target = target;
        this.extras = extras;
    }

    @Override
    public final Object then(Task task) {
        // The task is passed whatever its outcome, because this continuation makes no fault or
        // cancellation check of its own.
        vpnService.join(observer, target, extras, task);
        return null;
    }
}
