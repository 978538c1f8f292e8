/*
 * Continuation on the service-control task that reads the control's current VPN state and gives it
 * to the result listener. A faulted task is reported instead through onError as a HydraException.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnControl;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

public final class StateQueryTask implements Continuation<VpnControl, Object> {

    public final ResultListener callback;

    public StateQueryTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        final ResultListener callback = this.callback;

        // The success branch comes first here, but the split is the same as in the other fetch
        // continuations.
        if (!task.isFaulted()) {
            VpnControl vpnControl = (VpnControl)task.getResult();
            VpnState state = vpnControl.getState();
            callback.onResult(state);
        } else {
            Exception error = task.getError();

            HydraException hydraException = HydraException.asHydraException(error);
            callback.onError(hydraException);
        }
        return null;
    }
}
