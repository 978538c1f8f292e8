/*
 * Runnable that delivers one Parcelable to each of the runner's parcelable callbacks whose
 * declared class accepts it, skipping the others.
 */
package app.vpn.dispatch;

import android.os.Parcelable;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.BaseParcelableCallback;

public final class ParcelableDispatcher implements Runnable {

    public final TaskRunner owner;

    public final Parcelable payload;

    public ParcelableDispatcher(TaskRunner owner, Parcelable payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {

        final TaskRunner taskRunner = owner;
        final Parcelable item = payload;

        for (BaseParcelableCallback handler : taskRunner.parcelableCallbacks) {

            // A callback declared for Parcelable itself receives every payload. A null payload
            // reaches no callback, since isInstance returns false for null.
            if (handler.parcelableClass.isInstance(item)) {
                handler.deliver(item);
            }
        }
    }
}
