/*
 * Extends the end event with a network availability figure and its own event name.
 */
package app.connection;

import android.os.Bundle;

public class DetailedConnectionEndEvent extends ConnectionEndEvent {
    public float networkAvailability = -1.0f;

    public DetailedConnectionEndEvent() {
        this.eventName = "connection_end_detailed";
    }

    public DetailedConnectionEndEvent setNetworkAvailability(float networkAvailability) {
        this.networkAvailability = networkAvailability;
        return this;
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        // -1 marks availability as unset; only other values are written as network_availability.
        if (this.networkAvailability != -1.0f) {
            b.putFloat("network_availability", this.networkAvailability);
        }
        return b;
    }
}
