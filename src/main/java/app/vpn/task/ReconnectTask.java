/*
 * Runnable that restarts the manager with its stored start parameters and does nothing when there
 * are none.
 */
package app.vpn.task;

public final class ReconnectTask implements Runnable {

    public final ReconnectManager manager;

    public ReconnectTask(ReconnectManager manager) {
        this.manager = manager;
    }

    @Override public final void run() {
        StartParams params = manager.startParams;
        if (params != null) {
            manager.start(params);
        }
    }
}
