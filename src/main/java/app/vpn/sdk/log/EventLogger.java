package app.vpn.sdk.log;

import app.vpn.logging.Logger;

/**
 * The logger of a connection event, tagged with the event's name.
 */
public class EventLogger extends Logger {

    public EventLogger(String eventName) {
        // The event name is the tag of every message this logger writes.
        super(eventName);
    }
}
