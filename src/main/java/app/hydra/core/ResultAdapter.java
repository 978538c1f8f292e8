package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import d.d.b.callback.ResultListener;

/**
 * Passes a request's response to a result listener, and its failure as a HydraException; the
 * name labels the request in the log.
 */
public final class ResultAdapter implements ResponseCallback {
    public final String name;
    public final ResultListener callback;

    public ResultAdapter(ResultListener callback) {
        // Requests without a name are logged as "request".
        this("request", callback);
    }

    public ResultAdapter(String name, ResultListener callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ApiRequest request, Object response) {
        callback.onResult(response);
    }

    @Override
    public void onFailure(BaseHydraException exception) {
        HydraSdk.logger.debug("%s failed: %s", name, exception);
        // The raw exception is logged, and the listener receives it converted by
        // HydraSdk.wrapError.
        callback.onError(HydraSdk.wrapError(exception));
    }
}
