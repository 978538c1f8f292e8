/*
 * Adapts a ResponseCallback to an ApiListener: a successful response signals completion without
 * passing any payload on, and a failure goes to the listener's error path.
 */
package vpn.hydra.auth;

import com.anchorfree.hydrasdk.api.response.BaseResponse;

import app.api.ApiListener;
import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;

public class CompletionCallback implements ResponseCallback {

    public final ApiListener completer;

    public CompletionCallback(SessionManager mgr, ApiListener completer) {
        this.completer = completer;
    }

    @Override
    public void onSuccess(ApiRequest request, Object result) {
        // The cast only checks that the result is a BaseResponse; any other type throws here and
        // complete() is never called.
        BaseResponse resp = (BaseResponse)result;
        completer.complete();
    }

    @Override
    public void onFailure(BaseHydraException error) {
        completer.onError(error);
    }
}
