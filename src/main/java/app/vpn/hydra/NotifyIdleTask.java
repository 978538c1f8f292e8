/*
 * Handles Hydra going idle under the owner's lock. If Hydra is marked running, it notifies each
 * StatusListener onStop, stops Hydra and clears isHydraRunning. Otherwise it only logs. Either way
 * it then logs the running flag and whether a start is still pending.
 */
package app.vpn.hydra;

import d.d.b.callback.StatusListener;
import app.vpn.logging.Logger;

import java.util.concurrent.Callable;

public final class NotifyIdleTask implements Callable {
    public final HydraTransport owner;

    public NotifyIdleTask(HydraTransport owner) {
        this.owner = owner;
    }

    @Override
    public final Object call() {
        synchronized (owner) {
            boolean running = owner.isHydraRunning;
            if (running) {
                for (StatusListener listener : owner.listeners) {
                    listener.onStop();
                }
                Logger.sink.debug(owner.logger.tag, "Real connection notifyStopped");
                // This nested lock on owner is re-entrant and already held, so it adds no further
                // exclusion.
                synchronized (owner) {
                    owner.stopHydra();
                    // Cleared after stopHydra, so the log below reports false in this branch.
                    owner.isHydraRunning = false;
                }
            } else {
                Logger.sink.debug(owner.logger.tag, "Hydra stopped. Skip");
            }
            owner.logger.logf("Notify idle state with isHydraRunning: %s hasStartListener: %s", owner.isHydraRunning, owner.startListener != null);
            return null;
        }
    }
}
