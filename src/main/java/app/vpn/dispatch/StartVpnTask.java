/*
 * Continuation that starts a VPN session on the connected control service and returns a task for
 * the outcome. It refuses if the service already reports CONNECTED. Otherwise it links a
 * ServiceDeathRecipient to the service binder and calls startSession with a StartSessionCallback.
 * That callback holds the binder, the recipient and the completion source. Exceptions raised
 * inside the try block fail the returned task instead of escaping.
 */
package app.vpn.dispatch;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.vpn.service.VpnControl;
import app.vpn.service.VpnState;
import app.vpn.service.model.ConnectParams;
import app.vpn.status.ServiceException;
import app.vpn.logging.Logger;
import bolts.Continuation;
import bolts.TaskCompletionSource;
import bolts.Task;

import java.util.Objects;

public final class StartVpnTask implements Continuation<VpnControl, Task<Object>> {

    public final TaskRunner owner;

    public final String targetLocation;

    public final String requestReason;

    public final ConnectParams config;

    public final Bundle extras;

    public StartVpnTask(
            TaskRunner owner,
            String targetLocation,
            String requestReason,
            ConnectParams config,
            Bundle extras) {
        this.owner = owner;
        this.targetLocation = targetLocation;
        this.requestReason = requestReason;
        this.config = config;
        this.extras = extras;
    }

    @Override
    public final Task<Object> then(Task<VpnControl> task) {

        TaskRunner taskRunner = owner;
        String targetLocation = this.targetLocation;
        String requestReason = this.requestReason;
        ConnectParams config = this.config;
        Bundle extras = this.extras;

        Objects.requireNonNull(taskRunner);

        // A null result is not checked here; it leads to a NullPointerException at getState, which
        // the outer catch turns into the task's error.
        VpnControl service = task.getResult();

        // The returned task stays pending until an error is set here, or until the session
        // callback or death recipient completes this source.
        TaskCompletionSource listener = new TaskCompletionSource();

        try {
            VpnState state = service.getState();

            // Only CONNECTED is rejected; any other state, IDLE included, goes on to start.
            if (state == VpnState.CONNECTED) {
                listener.setError(new ServiceException("Wrong state to call start"));
            } else {
                ServiceDeathRecipient deathRecipient = new ServiceDeathRecipient(taskRunner, listener);

                IBinder binder = service.asBinder();
                try {
                    // Request the service to start the VPN
                    Logger logger = taskRunner.logger;
                    Logger.delegate.debug(logger.tag, "Call remote service to start");
                    // The link is made before startSession, so a service that dies during or after
                    // the call still fails the pending task.
                    binder.linkToDeath(deathRecipient, 0);

                    StartSessionCallback callback = new StartSessionCallback(taskRunner, binder, deathRecipient, listener);

                    service.startSession(targetLocation, requestReason, config, extras, callback);

                } catch (RemoteException e) {
                    // On a remote failure the recipient is unlinked and the task is failed, so
                    // binder death can no longer touch this source.
                    binder.unlinkToDeath(deathRecipient, 0);
                    listener.setError(e);
                }
            }


        } catch (Exception e) {
            // Catches failures outside the inner block, such as from getState or runtime
            // exceptions from startSession; a RemoteException already handled above does not reach
            // here.
            listener.setError(e);
        }

        return listener.getTask();
    }

}
