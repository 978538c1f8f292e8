package app.api;

import app.vpn.status.BaseHydraException;

/**
 * Simple callback interface for a single operation.
 *
 * @param <T> type of the data that the callback can handle
 */
public interface DataCallback<T> {
    /**
     * Called when this operation completes successfully.
     * @param data model object representing successful request
     */
    void onSuccess(T data);

    /**
     * Called when this operation completes with an error.
     * @param exception instance of {@link BaseHydraException}
     */
    void onError(BaseHydraException exception);
}
