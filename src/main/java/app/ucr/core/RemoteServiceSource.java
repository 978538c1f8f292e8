/*
 * Turns Android bind callbacks into a bolts task. The Connection completes serviceHolder with an
 * interface for the bound binder, and a disconnect cancels and clears it. Callbacks from any
 * Connection other than the current one are dropped.
 */
package app.ucr.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import app.vpn.logging.Logger;
import bolts.TaskCompletionSource;

import java.util.Objects;

/**
 * Tracks the bound remote service through a TaskCompletionSource that is replaced on each connection.
 */
public class RemoteServiceSource {

    public final Logger log = new Logger("RemoteServiceSource");
    public final ServiceHolder<UcrServiceApi> nullTarget = NullHolder.EMPTY;
    public final ServiceHolder<UcrServiceApi> defaultTarget = nullTarget;
    public TaskCompletionSource<UcrServiceApi> serviceHolder;
    public Connection connection;

    public RemoteServiceSource(ConnectionOptions opts) {
        // The first connection completes this source; the Connection is the one to bind with.
        serviceHolder = new TaskCompletionSource<>();
        connection = new Connection();
    }

    /**
     * Acts only while a source exists and its task holds a non-null service. Failures inside are
     * logged rather than thrown.
     */
    public void dispatch(ServiceHolder<UcrServiceApi> token) {
        if (serviceHolder == null) {
            return;
        }

        final UcrServiceApi service = serviceHolder.getTask().getResult();
        if (service != null) {
            try {
                Objects.requireNonNull((NullHolder) token);
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    public static final class ConnectionOptions {

        public ConnectionOptions() {

        }
    }

    public class Connection implements ServiceConnection {

        public Connection() {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (connection != this || serviceHolder == null) {
                return;
            }

            UcrServiceApi service;
            // A null binder completes the task with null instead of failing it.
            if (binder == null) {
                service = null;
            } else {
                // A binder in the same process hands back its local object directly. Otherwise
                // calls go through the parcel proxy.
                IInterface local = binder.queryLocalInterface("com.northghost.ucr.IUCRService");
                if (local != null && local instanceof UcrServiceApi) {
                    service = (UcrServiceApi) local;
                } else {
                    service = new UcrServiceApi.UcrServiceStub.UcrServiceProxy(binder);
                }
            }
            // trySetResult fails if this source already completed, for example after an earlier
            // connection. A fresh source is then made so the new service replaces the old result.
            if (!serviceHolder.trySetResult(service)) {
                serviceHolder = new TaskCompletionSource<>();
                serviceHolder.setResult(service);
            }
            dispatch(defaultTarget);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (connection != this || serviceHolder == null) {
                return;
            }

            // The no-service target is dispatched first, then the task is cancelled and dropped.
            // After that, dispatch and both callbacks return early.
            dispatch(nullTarget);
            serviceHolder.setCancelled();
            serviceHolder = null;
        }
    }
}
