/*
 * Parcelable callback decorator that hands each delivered value to the delegate through the given
 * executor, using a ParcelableTask holding this wrapper and the value.
 */
package app.vpn.service;

import android.os.Parcelable;

import d.d.b.callback.ParcelableCallback;

import java.util.concurrent.Executor;

/**
 * Forwards parcelables to the delegate on the executor
 */
public class ExecutingParcelableCallback<T extends Parcelable> implements ParcelableCallback<T> {
    public final ParcelableCallback<T> delegate;
    public final Executor executor;
    public ExecutingParcelableCallback(ParcelableCallback<T> delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }
    @Override
    public void deliver(T value) {
        // When and on which thread the delegate sees the value is up to the executor.
        executor.execute(new ParcelableTask(this, value));
    }
}
