/*
 * Delivers one payload to every registered callback, holding the HydraSdk class lock so code
 * synchronized on that class cannot change the callbacks during delivery.
 */
package app.hydra.core;

import com.anchorfree.hydrasdk.HydraSdk;

import d.d.b.callback.ParcelableCallback;
import app.vpn.hydra.Payload;

public class NotifyListenersTask implements Runnable {

    public final Payload payload;

    public NotifyListenersTask(HydraSdk.CallbackDispatcher sdk, Payload payload) {
        this.payload = payload;
    }

    @Override
    public void run() {
        synchronized (HydraSdk.class) {
            for (final ParcelableCallback payloadCallback : HydraSdk.callbacks) {
                payloadCallback.deliver(payload);
            }
        }
    }
}
