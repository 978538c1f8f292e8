package app.vpn.dispatch;

import app.vpn.service.VpnControl;
import app.task.AsyncTask;
import app.task.Task;

/**
 * Stateless disconnect step; a faulted task is ignored because it has no control to disconnect.
 */
public final class StopTask implements AsyncTask {

    public static final StopTask INSTANCE = new StopTask();

    @Override
    public final Object apply(Task task) {

        if (!task.isFaulted()) {
            VpnControl control = (VpnControl) task.getResult();
            control.disconnect();
        }

        return null;
    }
}
