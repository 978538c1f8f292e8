/*
 * Links a ConnectionDeathRecipient to the control's binder before calling stopSession. If the
 * service dies while the stop is pending, the returned task fails with RemoteServiceException.
 * Otherwise StopResultHandler, given the binder, recipient and source, completes it.
 */
package app.vpn.dispatch;

import android.os.IBinder;
import android.os.RemoteException;

import app.vpn.service.VpnControl;
import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.TaskCompletionSource;
import bolts.Task;

/**
 * Asks the control service to stop the VPN for the given reason and returns a task that the
 * service's callback or binder death completes.
 */
public final class StopVpnTask implements Continuation<VpnControl, Task<Object>> {

    public final TaskRunner owner;

    public final String stopReason;

    public StopVpnTask(
            TaskRunner owner,
            String stopReason) {

        this.owner = owner;
        this.stopReason = stopReason;
    }

    @Override
    public final Task<Object> then(Task<VpnControl> task) {

        TaskRunner taskRunner = owner;
        String stopReason = this.stopReason;

        Logger logger = taskRunner.logger;
        Logger.delegate.debug(logger.tag, "remoteVpn stopVpn");

        // The task returned below stays pending until the stop handler or the death recipient
        // completes this source, or the catch fails it.
        final TaskCompletionSource completionSource = new TaskCompletionSource<Object>();

        ConnectionDeathRecipient deathRecipient = new ConnectionDeathRecipient(taskRunner, completionSource);

        // These calls are outside the try block, so the control must come from a task that
        // succeeded.
        VpnControl vpnControl = task.getResult();
        IBinder binder = vpnControl.asBinder();

        try {
            // The link comes before stopSession, so a service death during the request still ends
            // the task.
            binder.linkToDeath(deathRecipient, 0);
            vpnControl.stopSession(stopReason, new StopResultHandler(taskRunner, binder, deathRecipient, completionSource));
        } catch (RemoteException e) {
            // Only RemoteException is caught. The recipient is unlinked first, then the task is
            // failed with that exception.
            binder.unlinkToDeath(deathRecipient, 0);
            completionSource.setError(e);
        }

        return completionSource.getTask();
    }
}
