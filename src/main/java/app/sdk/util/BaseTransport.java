package app.sdk.util;

import d.d.b.callback.ResponseObserver;

/**
 * Base of a transport that reports its outcome to one observer.
 */
public class BaseTransport {
    /**
     * The one observer this transport reports to, fixed at construction.
     */
    public final ResponseObserver callback;

    public BaseTransport(ResponseObserver callback) {
        this.callback = callback;
    }
}
