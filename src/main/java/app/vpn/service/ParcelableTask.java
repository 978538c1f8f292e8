/*
 * Runnable queued by ExecutingParcelableCallback.deliver; it holds the wrapper and the value and,
 * when run on the executor, calls the delegate's deliver with that value.
 */
package app.vpn.service;

import android.os.Parcelable;

public final class ParcelableTask implements Runnable {
    public final ExecutingParcelableCallback wrapper;
    public final Parcelable value;

    public ParcelableTask(ExecutingParcelableCallback wrapper, Parcelable value) {
        this.wrapper = wrapper;
        this.value = value;
    }

    @Override
    public final void run() {
        wrapper.delegate.deliver(value);
    }
}
