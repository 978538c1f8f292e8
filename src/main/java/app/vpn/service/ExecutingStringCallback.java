/*
 * Message listener decorator that forwards each message to the delegate on the given executor, via
 * a StringCallbackTask holding this wrapper and the text.
 */
package app.vpn.service;

import app.vpn.client.MessageListener;

import java.util.concurrent.Executor;

/**
 * Forwards messages to the delegate on the executor
 */
public class ExecutingStringCallback implements MessageListener {
    public final MessageListener delegate;
    public final Executor executor;
    public ExecutingStringCallback(MessageListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }
    @Override
    public void onMessage(String value) {
        // A null message is passed through unchanged.
        executor.execute(new StringCallbackTask(this, value));
    }
}
