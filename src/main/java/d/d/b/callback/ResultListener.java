package d.d.b.callback;

import app.vpn.status.HydraException;

/**
 * Listener with two paths: a typed value through onResult, failures as HydraException.
 */
public interface ResultListener<T> {
    void onResult(T value);

    void onError(HydraException e);
}
