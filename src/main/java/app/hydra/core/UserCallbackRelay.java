/*
 * Relays a ResultListener outcome to a ResponseObserver through HydraSdk.mainHandler. Any result
 * becomes complete via InnerNotifier, with the value discarded, and an error becomes onError with
 * the same exception.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ResponseObserver;
import d.d.b.callback.ResultListener;
import app.vpn.status.HydraException;

public final class UserCallbackRelay implements ResultListener {
    public final ResponseObserver listener;

    public UserCallbackRelay(ResponseObserver listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object user) {
        HydraSdk.mainHandler.post(new InnerNotifier(this));
    }

    @Override
    public void onError(HydraException ex) {
        HydraSdk.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ex);
            }
        });
    }
}
