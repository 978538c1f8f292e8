/*
 * Adds a duration, sent as "duration" and zero unless set, to the base connection event and names
 * the event connection_start.
 */
package app.connection;

import android.os.Bundle;

public class ConnectionStartEvent extends ConnectionEvent {

    public long duration = 0;

    public ConnectionStartEvent() {
        this.eventName = "connection_start";
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putLong("duration", this.duration);
        return bundle;
    }

    public long getDuration() {
        return this.duration;
    }

    public ConnectionStartEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
