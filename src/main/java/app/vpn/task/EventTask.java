/*
 * Runnable that passes its stored exception and level to a LevelFilter's handle(). It then
 * increments the manager's handledCount while holding the manager's lock, so increments from
 * different threads are not lost.
 */
package app.vpn.task;

import app.vpn.status.HydraException;

public final class EventTask implements Runnable {
    public final ReconnectManager manager;
    public final LevelFilter   handler;
    public final HydraException       message;
    public final int           level;
    public EventTask(ReconnectManager manager, LevelFilter handler, HydraException message, int level) {
        this.manager = manager;
        this.handler = handler;
        this.message = message;
        this.level = level;
    }

    @Override public final void run() {
        handler.handle(message, level);
        synchronized (manager) {
            manager.handledCount++;
        }
    }
}
