/*
 * Runnable that calls complete on the listener of a UserCallbackAdapter, which posts it to the
 * main handler.
 */
package app.hydra.core;

public class OuterNotifier implements Runnable {
    public final UserCallbackAdapter outer;

    public OuterNotifier(UserCallbackAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.listener.complete();
    }
}
