/*
 * Runnable that delivers a fixed HydraException to a ResponseObserver's onError, so the error can
 * be posted and reported later on another thread.
 */
package app.hydra.core;

import d.d.b.callback.ResponseObserver;
import app.vpn.status.HydraException;

public final class ObserverErrorNotifier implements Runnable {
    public final ResponseObserver callback;
    public final HydraException error;

    public ObserverErrorNotifier(ResponseObserver callback, HydraException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onError(this.error);
    }
}
