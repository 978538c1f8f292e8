package d.d.b.callback;

import android.os.RemoteException;

/**
 * Generic delivery callback whose implementations may throw an Android RemoteException.
 */
public interface RemoteCallback<T> {
    void deliver(T arg) throws RemoteException;
}
