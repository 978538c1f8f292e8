package app.vpn.service;

import d.d.a.g_2;
import d.d.a.i_2;

/**
 * Continuation that reports completion whatever the task's outcome.
 */
public final class ServiceRouteAction implements g_2 {
    public final SessionCallback service;

    public ServiceRouteAction(SessionCallback service) {
        this.service = service;
    }

    @Override
    public final Object a(i_2 task) {
        service.onComplete();
        return null;
    }
}
