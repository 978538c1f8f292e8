package app.vpn.dispatch;

import app.vpn.service.SessionCallback;
import app.vpn.service.VpnStateEvent;
import bolts.TaskCompletionSource;

/**
 * Bridges service session callbacks into a completion source, so an error fails the task and the
 * update's completion completes it with null.
 */
public class UpdateSessionCallback extends SessionCallback.SessionCallbackStub {

    public final TaskCompletionSource listener;

    public UpdateSessionCallback(
            TaskRunner owner,
            TaskCompletionSource listener) {

        this.listener = listener;
    }

    @Override
    public void onError(VpnStateEvent stateEvent) {
        // A completion source settles only once, so onError after onComplete, or either one twice,
        // throws IllegalStateException.
        listener.setError(stateEvent.error);
    }

    @Override
    public void onComplete() {
        listener.setResult(null);
    }

}
