/*
 * Runnable created by ExecutingStringCallback.onMessage; when run, it passes the captured message
 * to the delegate's onMessage.
 */
package app.vpn.service;

public final class StringCallbackTask implements Runnable {
    public final ExecutingStringCallback wrapper;
    public final String value;
    public StringCallbackTask(ExecutingStringCallback wrapper, String value) {
        this.wrapper = wrapper;
        this.value = value;
    }
    @Override
    public final void run() {
        wrapper.delegate.onMessage(value);
    }
}
