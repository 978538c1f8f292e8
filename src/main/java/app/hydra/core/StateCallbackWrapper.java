/*
 * Defers a VPN state result until the SDK's control task finishes, then runs a FetchConfigTask on
 * the background executor with a StateCallback that carries this wrapper and the state; errors go
 * straight to the delegate.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResultListener;
import bolts.Task;
import app.vpn.dispatch.FetchConfigTask;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;

public final class StateCallbackWrapper implements ResultListener<VpnState> {

    public final ResultListener delegate;

    public StateCallbackWrapper(ResultListener cb) {
        this.delegate = cb;
    }

    @Override
    public void onResult(VpnState data) {
        HydraSdk.taskRunner.getControlTask().continueWith(new FetchConfigTask(new StateCallback(this, data)), Task.BACKGROUND_EXECUTOR, null);
    }

    @Override
    public void onError(HydraException e) {
        delegate.onError(e);
    }
}
