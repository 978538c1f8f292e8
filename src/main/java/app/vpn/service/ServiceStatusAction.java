package app.vpn.service;

import app.vpn.status.HydraException;
import d.d.a.g_2;
import d.d.a.i_2;

/**
 * Reports completion or error to the callback. The two checks are independent, so the task decides
 * which ones fire.
 */
public final class ServiceStatusAction implements g_2 {
    public final SessionCallback state;

    public ServiceStatusAction(SessionCallback state) {
        this.state = state;
    }

    @Override
    public final Object a(i_2 task) {
        SessionCallback state = this.state;
        if (task.p()) {
            state.onComplete();
        }
        // The task's error is wrapped as a HydraException before it is reported.
        if (task.q()) {
            state.onError(new VpnStateEvent(HydraException.asHydraException(task.m())));
        }
        return null;
    }
}
