/*
 * Session listener tied to one pending Hydra start. It completes that start's TaskCompletionSource
 * with success on CONNECTED, or with the error on failure. Before completing, it clears the
 * owner's startListener under the owner's lock so the start is no longer pending.
 */
package app.vpn.hydra;

import android.util.Log;

import d.d.b.callback.SessionListener;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import bolts.TaskCompletionSource;

public class StartListener implements SessionListener {
    public final HydraTransport owner;
    public final TaskCompletionSource callback;

    public StartListener(HydraTransport owner, TaskCompletionSource callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSessionStarted(VpnState state) {
        owner.logger.logf("startListener stateChanged to %s", state);
        // States other than CONNECTED are only logged and leave the start pending.
        if (state == VpnState.CONNECTED) {
            synchronized (owner) {
                owner.startListener = null;
            }
            // setResult throws if the task has already completed, for example after
            // CancelStartTask cancelled it.
            callback.setResult(null);
        }
    }

    @Override
    public void onSessionFailed(HydraException e) {
        try {
            HydraTransport owner;
            synchronized (this.owner) {
                owner = this.owner;
                owner.startListener = null;
            }
            owner.logger.warn(String.format("startListener vpnError with %s", Log.getStackTraceString(e)));
            // Any exception here, including the one setError throws on an already completed task,
            // is swallowed by the catch below.
            callback.setError(e);
        } catch (Exception e2) {
        }
    }
}
