package app.vpn.dispatch;

import android.os.IBinder;

import app.vpn.service.AppCallback;
import app.vpn.service.VpnStateEvent;
import bolts.TaskCompletionSource;

/**
 * Ends a stop request: unlinks the death recipient, then completes the source with null or fails
 * it with the service's error.
 */
public class StopResultHandler extends AppCallback.AppCallbackStub {

    public final IBinder binder;

    public final IBinder.DeathRecipient deathRecipient;

    public final TaskCompletionSource listener;

    public StopResultHandler(
            TaskRunner owner,
            IBinder binder,
            IBinder.DeathRecipient deathRecipient,
            TaskCompletionSource listener) {

        this.binder = binder;
        this.deathRecipient = deathRecipient;
        this.listener = listener;
    }

    @Override
    public void onError(VpnStateEvent stateEvent) {
        // Unlinked first, so the death of the service after this answer no longer reaches the
        // recipient.
        binder.unlinkToDeath(deathRecipient, 0);
        listener.setError(stateEvent.error);
    }

    @Override
    public void complete() {
        binder.unlinkToDeath(deathRecipient, 0);
        // Null marks success; the task carries no value.
        listener.setResult(null);
    }
}
