/*
 * Routes each connection event, as its name plus its bundle, to one replaceable listener, which
 * discards events until another listener is assigned.
 */
package app.connection;

import android.os.Bundle;

public class EventBus {
    public static final EventBus instance = new EventBus();
    public EventListener listener;

    public interface EventListener {
        void onEvent(String tag, Bundle tcd);
    }

    public EventBus() {
        this.listener = SilentListener.INSTANCE;
    }

    public void dispatch(ConnectionEvent e) {
        this.listener.onEvent(e.eventName, e.toBundle());
    }
}
