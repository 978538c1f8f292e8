package app.hydra.core;

/**
 * Runnable that calls complete on the listener held by a UserCallbackRelay, which posts it to the
 * main handler.
 */
public class InnerNotifier implements Runnable {
    public final UserCallbackRelay outer;

    public InnerNotifier(UserCallbackRelay outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.listener.complete();
    }
}
