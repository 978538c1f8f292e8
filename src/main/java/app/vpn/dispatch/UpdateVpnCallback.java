/*
 * Handles the VPN state fetched before an update. Any state other than CONNECTED is rejected with
 * a ServiceException. When connected, it takes the control task from the runner's holder and
 * chains two steps: RemoteUpdateTask sends the location, reason and extras, then UpdateCompletion
 * reports to the observer. A failed state query goes straight to the observer.
 */
package app.vpn.dispatch;

import android.os.Bundle;

import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import app.vpn.service.VpnControl;
import app.vpn.service.VpnState;
import app.vpn.status.HydraException;
import app.vpn.status.ServiceException;
import bolts.Task;


public class UpdateVpnCallback implements ResultListener {

    public final TaskRunner owner;

    public final ResponseObserver callback;

    public final String targetLocation;

    public final String requestReason;

    public final Bundle extras;

    public UpdateVpnCallback(
            TaskRunner owner,
            ResponseObserver callback,
            String targetLocation,
            String requestReason,
            Bundle extras) {

        this.owner = owner;
        this.callback = callback;
        this.targetLocation = targetLocation;
        this.requestReason = requestReason;
        this.extras = extras;
    }

    @Override
    public void onResult(Object response) {
        // The response must be a VpnState. A null response is not CONNECTED and so gets the
        // wrong-state error.
        VpnState state = (VpnState) response;
        if (state != VpnState.CONNECTED) {
            callback.onError(new ServiceException("Wrong state to call update"));
            return;
        }

        Task<VpnControl> session = owner.holder.get(owner.context);
        RemoteUpdateTask updateTask = new RemoteUpdateTask(this, targetLocation, requestReason, extras);
        // Each continuation runs on whichever thread completes the previous task; the update only
        // runs when the service connection task succeeded
        session
                .onSuccessTask(updateTask)
                .continueWith(new UpdateCompletion(this, callback));
    }

    /**
     * Errors from the state query reach the observer unchanged.
     */
    @Override
    public void onError(HydraException exception) {
        callback.onError(exception);
    }

}
