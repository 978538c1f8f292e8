/*
 * Continuation on the service-control task that hands the control's config to a result listener.
 * If the task faulted, it instead passes the fault, converted by HydraException.asHydraException,
 * to onError.
 */
package app.vpn.dispatch;

import d.d.b.callback.ResultListener;
import app.vpn.service.VpnControl;
import app.vpn.status.HydraException;
import bolts.Continuation;
import bolts.Task;

public final class FetchConfigTask implements Continuation<VpnControl, Object> {

    public final ResultListener callback;

    public FetchConfigTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object then(Task<VpnControl> task) {

        ResultListener callback = this.callback;
        if (task.isFaulted()) {
            Exception error = task.getError();
            HydraException exception = HydraException.asHydraException(error);
            callback.onError(exception);
        } else {
            VpnControl vpnControl = task.getResult();
            callback.onResult(vpnControl.getConfig());
        }
        // Nothing is returned, so the chained task carries a null result.
        return null;
    }
}
