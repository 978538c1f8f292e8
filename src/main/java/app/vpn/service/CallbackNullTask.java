package app.vpn.service;

import d.d.a.o;

/**
 * Empty answer
 */
public final class CallbackNullTask implements Runnable {
    /**
     * Runnable that answers the callback with null.
     */
    public final o callback;
    public CallbackNullTask(o callback) {
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.g(null);
    }
}
