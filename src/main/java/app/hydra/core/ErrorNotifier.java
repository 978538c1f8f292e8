/*
 * Runnable that delivers a fixed HydraException to a ResultListener's onError, so the error can be
 * posted and reported later on another thread.
 */
package app.hydra.core;

import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;

public final class ErrorNotifier implements Runnable {
    public final ResultListener callback;

    public final HydraException error;

    public ErrorNotifier(ResultListener callback, HydraException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onError(this.error);
    }
}
