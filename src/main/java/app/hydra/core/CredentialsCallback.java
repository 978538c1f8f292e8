package app.hydra.core;

import com.anchorfree.hydrasdk.api.response.Credentials;

import app.api.ApiRequest;
import app.api.ResponseCallback;
import app.vpn.status.BaseHydraException;
import bolts.TaskCompletionSource;

/**
 * Completes the credentials task of a session start with the credentials a request delivers, or
 * with its error; an I/O error stays a WrappedIOException so that the start can retry it.
 */
public final class CredentialsCallback implements ResponseCallback<Credentials> {
    public final SessionManager manager;
    public final TaskCompletionSource<Credentials> source;

    public CredentialsCallback(SessionManager manager, TaskCompletionSource<Credentials> source) {
        this.manager = manager;
        this.source = source;
    }

    @Override
    public void onSuccess(ApiRequest request, Credentials credentials) {
        // trySetResult leaves an already completed task unchanged, so a late or repeated callback
        // is ignored.
        source.trySetResult(credentials);
    }

    @Override
    public void onFailure(BaseHydraException exception) {
        // The exception is passed on unchanged, so its type still decides whether the start
        // retries.
        source.trySetError(exception);
    }
}
