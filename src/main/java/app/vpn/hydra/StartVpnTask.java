/*
 * Final continuation of the connect chain. It takes the tunnel descriptor from EstablishTunTask,
 * substitutes it into the config template and starts native Hydra, returning a task that
 * StartListener completes on connect or failure. Cancellation is checked before the owner's lock
 * and again inside it. Past that check it installs StartListener, registers CancelStartTask on the
 * gate, notifies StatusListeners onStart, switches to CONNECTING_VPN and calls NativeA.
 */
package app.vpn.hydra;

import com.anchorfree.hdr.AFHydra;

import d.d.b.callback.StatusListener;
import app.vpn.logging.Logger;
import app.vpn.service.VpnState;
import app.vpn.sdk.service.config.Details;
import bolts.Continuation;
import bolts.CancellationToken;
import bolts.TaskCompletionSource;
import bolts.Task;

public final class StartVpnTask implements Continuation {
    public final HydraTransport owner;
    public final CancellationToken connectionGate;
    public final Details config;

    public StartVpnTask(HydraTransport owner, CancellationToken connectionGate, Details config) {
        this.owner = owner;
        this.connectionGate = connectionGate;
        this.config = config;
    }

    @Override
    public final Object then(Task task) {
        Task result;
        if (connectionGate.isCancellationRequested()) {
            result = Task.cancelled();
        } else if (task.isFaulted()) {
            result = Task.forError(task.getError());
        } else {
            // The predecessor's result is the int descriptor returned by EstablishTunTask; for fd
            // 42 each %FD% in the template becomes 42.
            int fd = (Integer) task.getResult();
            synchronized (owner) {
                // Rechecked under the lock so that a cancellation racing with the first check does
                // not start Hydra.
                if (connectionGate.isCancellationRequested()) {
                    result = Task.cancelled();
                } else {
                    Logger.sink.debug(owner.logger.tag, "startVpnActually entered");
                    TaskCompletionSource completion = new TaskCompletionSource<>();
                    // The template holds a %FD% placeholder for the tunnel descriptor
                    String hydraConfig = config.configTemplate.replaceAll("%FD%", String.valueOf(fd));
                    Logger.sink.debug(owner.logger.tag, "startHydra: AFHydra.NativeA");
                    owner.startListener = new StartListener(owner, completion);
                    CancelStartTask cancelTask = new CancelStartTask(owner, completion);
                    // If the gate is already cancelled at this point, Bolts runs CancelStartTask
                    // at once, clearing startListener and cancelling completion before NativeA is
                    // called.
                    connectionGate.register(cancelTask);
                    for (StatusListener listener : owner.listeners) {
                        listener.onStart();
                    }
                    String options = config.nativeOptions;
                    synchronized (owner) {
                        owner.changeState(VpnState.CONNECTING_VPN);
                        owner.log("Called start");
                        AFHydra.NativeA(owner, hydraConfig, true, false, false, owner.startOptions, options);
                        owner.isHydraRunning = true;
                    }
                    // Returning the completion's task makes the chain wait for StartListener or
                    // CancelStartTask rather than finishing when NativeA returns.
                    result = completion.getTask();
                }
            }
        }
        return result;
    }
}
