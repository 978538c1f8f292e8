/*
 * Stateless continuation shared through INSTANCE that calls disconnect on the control when the
 * task is not faulted. Faults are ignored without any report, and null is returned either way.
 */
package app.vpn.dispatch;

import app.vpn.service.VpnControl;
import bolts.Continuation;
import bolts.Task;

public final class StopTask implements Continuation {

    public static final StopTask INSTANCE = new StopTask();

    @Override
    public final Object then(Task task) {

        if (!task.isFaulted()) {
            VpnControl control = (VpnControl) task.getResult();
            control.disconnect();
        }

        return null;
    }
}
