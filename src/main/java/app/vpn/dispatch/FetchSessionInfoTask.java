/*
 * Continuation on the service-control task that passes the control's session info to the result
 * listener. A faulted task instead yields onError with the fault converted to HydraException.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnControl;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

public final class FetchSessionInfoTask implements Continuation {

    public final ResultListener callback;

    public FetchSessionInfoTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task task) {

        final ResultListener callback = this.callback;

        if (task.isFaulted()) {
            Exception error = task.getError();

            HydraException hydraException = HydraException.asHydraException(error);
            callback.onError(hydraException);
        } else {
            // The raw Task needs this cast; the result must be a VpnControl or a
            // ClassCastException is thrown.
            VpnControl vpnControl = (VpnControl)task.getResult();
            callback.onResult(vpnControl.getSessionInfo());
        }
        return null;
    }
}
