package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResultListener;
import app.logging.Logger;
import app.task.AsyncTask;
import app.task.Task;
import app.vpn.status.HydraException;

public final class AvailableCountriesTask implements AsyncTask {
    public final ResultListener callback;

    public AvailableCountriesTask(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object execute(Task task) {
        ResultListener callback = this.callback;
        Logger logger = HydraSdk.a;
        if (task.isFailed()) {
            // The task error is converted to a HydraException first.
            callback.onError(HydraException.asHydraException(task.getError()));
        } else {
            callback.onResult(Boolean.TRUE);
        }

        return null;
    }
}
