package app.api;

import app.vpn.status.BaseHydraException;

public interface ResponseCallback<T> {
    void onFailure(final BaseHydraException exception);

    void onResponse(ApiRequest request, T response);
}
