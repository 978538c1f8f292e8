/*
 * Reverses ListenerAttacher's registrations on a control. Each removal sits in its own try block
 * and only logs its exception, so one failed removal does not skip the rest.
 */
package app.vpn.dispatch;

import d.d.b.callback.RemoteCallback;
import app.vpn.service.VpnControl;
import app.vpn.service.VpnState;

/**
 * Detaches this runner's callbacks, its event listener among them, from a control, then resets the
 * state to IDLE.
 */
public final class ListenerDetacher implements RemoteCallback {

    public final TaskRunner owner;

    public ListenerDetacher(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void deliver(Object item) {

        TaskRunner taskRunner = owner;
        VpnControl control = (VpnControl) item;

        try {
            // The service callback is removed first; the order differs from attachment but each
            // step is independent.
            control.removeCallback(taskRunner.serviceCallback);
        } catch (Exception e) {
            taskRunner.logger.error(e);
        }

        try {
            control.removeStateListener(taskRunner.stateListener);
        } catch (Exception e) {
            taskRunner.logger.error(e);
        }

        try {
            control.removeStatusListener(taskRunner.statusListener);
        } catch (Exception e) {
            taskRunner.logger.error(e);
        }

        try {
            control.removeEventListener(taskRunner.eventListener);
        } catch (Exception e) {
            taskRunner.logger.error(e);
        }

        // Reached even when every removal threw, because each catch only logs.
        taskRunner.updateState(VpnState.IDLE);
    }
}
