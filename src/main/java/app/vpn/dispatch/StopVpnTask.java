package app.vpn.dispatch;

import android.os.IBinder;
import android.os.RemoteException;

import app.vpn.service.VpnControl;
import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.TaskCompletionSource;
import bolts.Task;

/**
 * Registers a callback for the given session id on the control service and returns a task that the
 * callback or binder death completes.
 */
public final class StopVpnTask implements Continuation<VpnControl, Task<Object>> {

    public final TaskRunner owner;

    public final String sessionId;

    public StopVpnTask(
            TaskRunner owner,
            String sessionId) {

        this.owner = owner;
        this.sessionId = sessionId;
    }

    @Override
    public final Task<Object> then(Task<VpnControl> task) {

        TaskRunner taskRunner = owner;
        String sessionId = this.sessionId;

        Logger logger = taskRunner.logger;
        Logger.delegate.debug(logger.tag, "remoteVpn stopVpn");

        final TaskCompletionSource completionSource = new TaskCompletionSource<Object>();

        ConnectionDeathRecipient deathRecipient = new ConnectionDeathRecipient(taskRunner, completionSource);

        VpnControl vpnControl = (VpnControl) task.getResult();
        IBinder binder = vpnControl.asBinder();

        try {
            binder.linkToDeath(deathRecipient, 0);
            vpnControl.stopSession(sessionId, new StopResultHandler(taskRunner, binder, deathRecipient, completionSource));
        } catch (RemoteException e) {
            binder.unlinkToDeath(deathRecipient, 0);
            completionSource.setError(e);
        }

        return completionSource.getTask();
    }
}
