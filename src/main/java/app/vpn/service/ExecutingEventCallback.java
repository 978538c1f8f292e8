/*
 * Status listener decorator: each event is forwarded to the delegate as a task on the given
 * executor, so the delegate runs wherever that executor runs tasks.
 */
package app.vpn.service;

import d.d.b.callback.StatusListener;

import java.util.concurrent.Executor;

/**
 * Vpn service callback executor
 */
public class ExecutingEventCallback implements StatusListener {
    public final StatusListener delegate;
    public final Executor executor;
    public ExecutingEventCallback(StatusListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }
    @Override
    public void onError(int code, String message) {
        // The error is wrapped in an IntStringTask holding the code and message; the other events
        // pass method references bound to the delegate.
        executor.execute(new IntStringTask(this, code, message));
    }
    @Override
    public void onStart() {
        executor.execute(delegate::onStart);
    }
    @Override
    public void onStop() {
        executor.execute(delegate::onStop);
    }
    @Override
    public void onLibraryLoaded() {
        executor.execute(delegate::onLibraryLoaded);
    }
}
