package app.vpn.dispatch;

import android.os.Bundle;

import app.vpn.service.VpnControl;
import bolts.Continuation;
import bolts.TaskCompletionSource;
import bolts.Task;

import java.util.Objects;

/**
 * Sends the config update (virtual location, reason and extras) to the connected service and
 * exposes the result as a task.
 */
public final class RemoteUpdateTask implements Continuation<VpnControl, Task<Object>> {

    public final UpdateVpnCallback callback;

    public final String targetLocation;

    public final String requestReason;

    public final Bundle extras;

    public RemoteUpdateTask(
            UpdateVpnCallback callback,
            String targetLocation,
            String requestReason,
            Bundle extras) {
        this.callback = callback;
        this.targetLocation = targetLocation;
        this.requestReason = requestReason;
        this.extras = extras;
    }

    @Override
    public final Task<Object> then(Task<VpnControl> vpnControlTask) {

        UpdateVpnCallback updateVpnCallback = this.callback;
        String targetLocation = this.targetLocation;
        String requestReason = this.requestReason;
        Bundle extras = this.extras;

        TaskRunner taskRunner = updateVpnCallback.owner;
        Objects.requireNonNull(taskRunner);

        TaskCompletionSource completionSource = new TaskCompletionSource();

        // getResult is only reached when the earlier task succeeded, because UpdateVpnCallback
        // wraps this step in an on-success continuation.
        vpnControlTask.getResult()
                .updateSession(targetLocation, requestReason, extras, new UpdateSessionCallback(taskRunner, completionSource));

        // The returned task stays pending until the service callback reports an error or the
        // update's completion.
        return completionSource.getTask();
    }
}
