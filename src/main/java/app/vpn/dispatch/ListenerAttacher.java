/*
 * Takes a newly delivered control and registers the runner's state, status, service-callback and
 * event listeners on it. It then copies the control's current state into the runner and hands the
 * control over with attachControl.
 */
package app.vpn.dispatch;

import android.os.RemoteException;

import d.d.b.callback.RemoteCallback;
import app.vpn.service.VpnControl;

public final class ListenerAttacher implements RemoteCallback {

    public final TaskRunner owner;

    public ListenerAttacher(TaskRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void deliver(Object item) throws RemoteException {

        TaskRunner owner = this.owner;
        VpnControl control = (VpnControl) item;

        // A RemoteException from any add call leaves this method early, so listeners added before
        // it stay registered and attachControl is not reached.
        control.addStateListener(owner.stateListener);
        control.addStatusListener(owner.statusListener);
        control.addCallback(owner.serviceCallback);
        control.addEventListener(owner.eventListener);
        // The state is read after the listeners are in place, so later changes reach the runner
        // through stateListener.
        owner.updateState(control.getState());

        owner.attachControl(control);
    }
}
