package app.vpn.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;

import app.vpn.client.MessageListener;
import app.vpn.logging.Logger;
import app.vpn.service.ClientCallback;
import app.vpn.service.EventListener;
import app.vpn.service.RemoteVpnStateListener;
import app.vpn.service.StatusListener;
import app.vpn.service.VpnControl;
import app.vpn.service.VpnState;
import app.vpn.service.VpnStateEvent;
import app.vpn.service.model.ConnectParams;
import app.vpn.status.ServiceException;
import bolts.Task;
import bolts.TaskCompletionSource;
import d.d.b.callback.BaseParcelableCallback;
import d.d.b.callback.ProgressCallback;
import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import d.d.b.callback.SessionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client of the VPN service: it binds the service on first use, hands its VpnControl to the
 * dispatch steps, and passes the service's states, errors, traffic, messages and events to the
 * listeners on the main thread.
 */
public class TaskRunner {
    public final Logger logger = new Logger("TaskRunner");
    public final Context context;
    /** The binding of the service; its monitor guards it. */
    public final Binding holder;
    /**
     * Every dispatch is posted here, so listeners always run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists: listeners may be added or removed while a dispatch iterates over them.
     */
    public final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    public final List<ProgressCallback> progressCallbacks = new CopyOnWriteArrayList<>();
    public final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    public final List<BaseParcelableCallback> parcelableCallbacks = new CopyOnWriteArrayList<>();
    /** The last state the service told. */
    public VpnState state = VpnState.IDLE;
    /** The bound service's control; null while unbound. */
    public VpnControl control;

    /**
     * The service calls these on binder threads; each call only hands its work to the main thread.
     */
    public final RemoteVpnStateListener stateListener = new RemoteVpnStateListener.Stub() {
        @Override
        public void onStateChanged(VpnState state) {
            updateState(state);
        }

        @Override
        public void onStatusUpdate(VpnStateEvent event) {
            // Only the event's error is passed on; updateState carries the state.
            handler.post(new ErrorDispatcher(TaskRunner.this, event.error));
        }
    };

    public final StatusListener statusListener = new StatusListener.StatusListenerStub() {
        @Override
        public void onTrafficUpdate(long bytesRx, long bytesTx) {
            handler.post(new TrafficDispatcher(TaskRunner.this, bytesRx, bytesTx));
        }
    };

    public final ClientCallback serviceCallback = new ClientCallback.ClientCallbackStub() {
        @Override
        public void onMessage(String message) {
            handler.post(new MessageDispatcher(TaskRunner.this, message));
        }
    };

    public final EventListener eventListener = new EventListener.EventListenerStub() {
        @Override
        public void onEvent(Parcelable event) {
            handler.post(new ParcelableDispatcher(TaskRunner.this, event));
        }
    };

    /**
     * A client of the service of the class, in the context's package; nothing is bound yet.
     */
    public TaskRunner(Context context, String serviceClassName) {
        this.context = context;
        this.holder = new Binding(this, new ComponentName(context, serviceClassName));
    }

    /**
     * The task of the bound service's control; the first call binds it.
     */
    public Task<VpnControl> getControlTask() {
        // Same monitor as Binding's synchronized methods and unbind, so a bind and an unbind never
        // interleave.
        synchronized (holder) {
            return holder.get(context);
        }
    }

    public void getState(ResultListener<VpnState> callback) {
        getControlTask().continueWith(new StateQueryTask(callback));
    }

    /**
     * Runs the update command once the state query shows the VPN connected.
     */
    public void execute(UpdateVpnCallback command) {
        // The command doubles as the result listener of the state query.
        getState(command);
    }

    public void start(String virtualLocation, String reason, ConnectParams appPolicy, Bundle startBundle,
                      ResponseObserver callback) {
        // onSuccessTask: when binding fails, StartVpnTask never runs and the error goes straight
        // to the result handler.
        getControlTask().onSuccessTask(new StartVpnTask(this, virtualLocation, reason, appPolicy, startBundle))
                .continueWith(new StartResultHandler(this, callback));
    }

    public void stop(String reason, ResponseObserver callback) {
        // onSuccessTask: when binding fails, StopVpnTask never runs and the observer gets the
        // error.
        getControlTask().onSuccessTask(new StopVpnTask(this, reason)).continueWith(new ReportOutcomeTask(callback));
    }

    /**
     * The socket protector that works through the service's binder.
     */
    public void protector(ResultListener<SocketProtector> callback) {
        getControlTask().continueWith(new SocketProtectorTask(this, callback));
    }

    /**
     * Takes the listeners off the service and unbinds it; the next call binds it again.
     */
    public void unbind() {
        synchronized (holder) {
            // A bind still pending has no control to detach; its source is dropped by
            // holder.unbind and left uncompleted here.
            if (control != null) {
                new ListenerDetacher(this).deliver(control);
                control = null;
            }
            holder.unbind(context);
        }
    }

    /**
     * Keeps the state the service told and passes a change to the session listeners.
     */
    public void updateState(VpnState state) {
        // Compared and set under the runner's lock, so two threads reporting the same state post
        // only one change.
        synchronized (this) {
            if (state == this.state) {
                return;
            }
            this.state = state;
        }
        // Posted outside the lock; the listeners get the change on the main thread.
        handler.post(new StateChangeDispatcher(this, state));
    }

    public void attachControl(VpnControl control) {
        this.control = control;
    }

    /**
     * The connection to the service: bound once, it keeps the task of the service's control.
     */
    public static class Binding implements ServiceConnection {
        public final TaskRunner owner;
        public final ComponentName service;
        public TaskCompletionSource<VpnControl> source;

        public Binding(TaskRunner owner, ComponentName service) {
            this.owner = owner;
            this.service = service;
        }

        public synchronized Task<VpnControl> get(Context context) {
            // Only the first call binds; later calls share its task, pending or done, until unbind
            // or a refused bind clears it.
            if (source == null) {
                source = new TaskCompletionSource<>();
                if (!context.bindService(new Intent().setComponent(service), this, Context.BIND_AUTO_CREATE)) {
                    // A refused bind clears the source so that the next call tries again; this
                    // caller still gets a failed task.
                    TaskCompletionSource<VpnControl> failed = source;
                    source = null;
                    failed.setError(new ServiceException("Cannot bind " + service.getClassName()));
                    return failed.getTask();
                }
            }
            return source.getTask();
        }

        public synchronized void unbind(Context context) {
            // Unbinds only while bound, so a second unbind does nothing; unbindService throws for
            // a connection it does not hold.
            if (source != null) {
                source = null;
                context.unbindService(this);
            }
        }

        /**
         * Puts the runner's listeners on the service, then hands out its control.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            VpnControl control = new VpnControl.VpnControlStub.VpnControlProxy(binder);
            try {
                // Listeners go on before the task completes, so no caller gets a control without
                // them; a failed attach is only logged and the control is still handed out.
                new ListenerAttacher(owner).deliver(control);
            } catch (RemoteException e) {
                owner.logger.error(e);
            }
            synchronized (this) {
                // Null after unbind, and then the control is not handed out; trySetResult ignores
                // a source that has already completed.
                if (source != null) {
                    source.trySetResult(control);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                // still bound: the system connects it again when the service is back
                if (source != null) {
                    // A fresh source makes callers wait for the reconnect instead of getting the
                    // dead control.
                    source = new TaskCompletionSource<>();
                }
            }
            owner.control = null;
            // Listeners see IDLE at once; on reconnect ListenerAttacher syncs the real state.
            owner.updateState(VpnState.IDLE);
        }
    }
}
