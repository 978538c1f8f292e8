/*
 * Runnable created by ExecutingEventCallback.onError; when run on the executor, it calls the
 * delegate's onError with the captured code and message.
 */
package app.vpn.service;

public final class IntStringTask implements Runnable {
    public final ExecutingEventCallback wrapper;
    public final int code;
    public final String message;

    public IntStringTask(ExecutingEventCallback wrapper, int code, String message) {
        this.wrapper = wrapper;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        wrapper.delegate.onError(code, message);
    }
}
