/*
 * Receives either a BaseHydraException, or the ApiRequest together with its typed response.
 */
package app.api;

import app.vpn.status.BaseHydraException;

public interface ResponseCallback<T> {
    void onFailure(final BaseHydraException exception);

    void onSuccess(ApiRequest request, T response);
}
